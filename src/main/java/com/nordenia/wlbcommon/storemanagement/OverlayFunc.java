/*
 * Static launchers that start Overlay with date-range extras and then finish the calling screen,
 * whose context must be an Activity because it is cast for finish. Passing a loginid shows that
 * person's track, omitting it shows tracks for everyone in the range, and the lastPoints extra
 * shows only latest check-in points.
 */
package com.nordenia.wlbcommon.storemanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 轨迹类，启动-传参数（开始时间，结束时间）
 */
public  class OverlayFunc {

	/**
	 * A null loginid leaves the extra null, so Overlay behaves as if ShowOverlay had been called.
	 */
	public static void ShowOverlayByOperater(Context mContext, String loginid, String startDate, String endDate){//轨迹

		Intent intent = new Intent();
		intent.putExtra("loginid", loginid);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);

		// Null dates are stored as null extras, which Overlay replaces with its default bounds.
		intent.setClass(mContext, Overlay.class);
//		下次操作UI务必注意此步骤，mContext为执行Actiivty
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}
	public static void ShowOverlay(Context mContext, String startDate, String endDate){//所有人的轨迹
		Intent intent = new Intent();
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);

		intent.setClass(mContext, Overlay.class);
//		下次操作UI务必注意此步骤，mContext为执行Actiivty
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}

	public static void ShowOverlayLastPoints(Context mContext, String startDate, String endDate){//最近签到点（客户最新点）

		Intent intent = new Intent();
		// Overlay compares this value with equals("true"), so the exact string matters.
		intent.putExtra("lastPoints","true");
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);

		intent.setClass(mContext, Overlay.class);
//		下次操作UI务必注意此步骤，mContext为执行Actiivty
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}

}
