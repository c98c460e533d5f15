package com.nordenia.wlbmiddleware.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * 升级用到的网络、版本工具
 */
public class IntentUtil {

	/**
	 * 网络是否可用
	 */
	public static boolean isConnect(Context context) {
		return ActivitySupportParent.isNetworkAvailable(context);
	}

	/**
	 * 当前安装的版本号，取不到时为0
	 */
	public static int getCurrentVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 当前安装的版本名称，取不到时为""
	 */
	public static String getCurrentVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
