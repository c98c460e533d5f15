/*
 * Shows a text toast on the main thread by reusing the shared ToastUtil.toast while holding the
 * synObj lock.
 */
package com.nordenia.wlbmiddleware.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * 以线程方式调用文本
 * 
 */
class TextToastShower implements Runnable {
	private final String msg;
	private final int len;
	private final Context act;

	TextToastShower(TextToastPoster outer, String msg, int len, Context act) {
		super();
		this.msg = msg;
		this.len = len;
		this.act = act;
	}

	@Override
	public void run() {
		synchronized (ToastUtil.synObj) {
			// An existing toast gets the new text and duration instead of being rebuilt, so the
			// Toast object is created only on the first call, from that call's context.
			if (ToastUtil.toast != null) {
				ToastUtil.toast.setText(msg);
				ToastUtil.toast.setDuration(len);
			} else {
				ToastUtil.toast = Toast.makeText(act, msg, len);
			}
			ToastUtil.toast.show();
		}
	}
}
