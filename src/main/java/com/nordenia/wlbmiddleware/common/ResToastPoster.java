/*
 * Runs on a background thread and only hands a string-resource toast to the main-looper handler,
 * where ResToastShower displays it.
 */
package com.nordenia.wlbmiddleware.common;

import android.content.Context;

/**
 * 
 * 以线程方式调用资源
 * 
 */
class ResToastPoster implements Runnable {
	private final int msg;
	private final int len;
	private final Context act;

	ResToastPoster(int msg, int len, Context act) {
		super();
		this.msg = msg;
		this.len = len;
		this.act = act;
	}

	@Override
	public void run() {
		ToastUtil.handler.post(new ResToastShower(this, msg, len, act));
	}
}
