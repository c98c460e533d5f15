package com.nordenia.wlbmiddleware;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录程序界面的前后台状态：已开始（started）的界面数大于0时程序在前台
 */
public class WLBLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	private static int started;
	private static int stopped;

	public static boolean isApplicationInForeground() {
		return started > stopped;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		++started;
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		++stopped;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
