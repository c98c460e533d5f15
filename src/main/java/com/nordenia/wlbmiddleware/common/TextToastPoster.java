/*
 * Runs on a background thread and only posts a text toast to the main-looper handler, where
 * TextToastShower shows it.
 */
package com.nordenia.wlbmiddleware.common;

import android.content.Context;

/**
 * 
 * 以线程方式调用文本
 * 
 */
class TextToastPoster implements Runnable {
	private final String msg;
	private final int len;
	private final Context act;

	TextToastPoster(String msg, int len, Context act) {
		super();
		this.msg = msg;
		this.len = len;
		this.act = act;
	}

	@Override
	public void run() {
		ToastUtil.handler.post(new TextToastShower(this, msg, len, act));
	}
}
