package com.nordenia.wlbmiddleware;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

/**
 * 首次进入界面时盖在界面上的操作引导，每个引导只显示一次（记在 "firstin_" + 键 下）
 */
public class GuideTool {

	/**
	 * 在 anchorViewId（一个 ViewGroup）上盖一层 guideLayoutId，点 iKnowButtonId 关闭
	 */
	public static void addGuideView(Context context, Activity activity, int anchorViewId, int guideLayoutId,
			int iKnowButtonId, String key) {
		final ViewGroup anchor = (ViewGroup) activity.findViewById(anchorViewId);
		final View guide = inflateOnce(context, anchor, guideLayoutId, key);
		if (guide == null)
			return;
		guide.findViewById(iKnowButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anchor.removeView(guide);
			}
		});
	}

	/** 收款单明细的引导 */
	public static void addGuideViewForGathering(Context context, Activity activity) {
		addTapGuide(context, activity, R.layout.layout_guide_billdetail_config, 0);
	}

	/** 商品明细的引导：先讲切换商品，再讲显示设置 */
	public static void addGuideViewForPtypeDetail(Context context, Activity activity) {
		addTapGuide(context, activity, R.layout.layout_guide_billdetail_change, R.layout.layout_guide_billdetail_config);
	}

	/** 盖在整个界面上，点一下关闭，nextLayoutId 不为0时接着显示下一页 */
	private static void addTapGuide(final Context context, Activity activity, int guideLayoutId, final int nextLayoutId) {
		final ViewGroup anchor = (ViewGroup) activity.findViewById(android.R.id.content);
		final View guide = inflateOnce(context, anchor, guideLayoutId, activity.getClass().getName());
		if (guide == null)
			return;
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anchor.removeView(guide);
				if (nextLayoutId != 0) {
					final View next = LayoutInflater.from(context).inflate(nextLayoutId, anchor, false);
					anchor.addView(next);
					next.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							anchor.removeView(next);
						}
					});
				}
			}
		});
	}

	/** 没显示过时把引导加到 anchor 上并记下来，显示过返回 null */
	private static View inflateOnce(Context context, ViewGroup anchor, int guideLayoutId, String key) {
		SharePreferenceUtil util = new SharePreferenceUtil(context, WlbMiddlewareApplication.SAVE_FILENAME);
		if (util.contains("firstin_" + key))
			return null;
		util.save("firstin_" + key, true);
		View guide = LayoutInflater.from(context).inflate(guideLayoutId, anchor, false);
		// 引导层接住点击，不让点到下面的界面
		guide.setClickable(true);
		anchor.addView(guide);
		return guide;
	}
}
