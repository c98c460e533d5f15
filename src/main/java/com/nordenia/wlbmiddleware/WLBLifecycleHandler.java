package com.nordenia.wlbmiddleware;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 程序界面生命周期的回调（由WlbMiddlewareApplication注册）；程序不读取任何界面状态，故各回调不做处理
 */
public class WLBLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
