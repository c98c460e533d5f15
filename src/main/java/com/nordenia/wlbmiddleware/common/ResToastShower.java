/*
 * Displays a toast for a string resource id on the main thread, replacing the shared
 * ToastUtil.toast while holding the synObj lock.
 */
package com.nordenia.wlbmiddleware.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * 以线程方式调用资源
 * 
 */
class ResToastShower implements Runnable {
	private final int msg;
	private final int len;
	private final Context act;

	ResToastShower(ResToastPoster outer, int msg, int len, Context act) {
		super();
		this.msg = msg;
		this.len = len;
		this.act = act;
	}

	@Override
	public void run() {
		// Holding synObj keeps this cancel, replace and show sequence from interleaving with any
		// other holder of the lock that touches the same field.
		synchronized (ToastUtil.synObj) {
			if (ToastUtil.toast != null) {
				ToastUtil.toast.cancel();
				ToastUtil.toast.setText(msg);
				ToastUtil.toast.setDuration(len);
			}
			try {
				// A new Toast is built on every call, after any earlier one was cancelled above,
				// so the shared field then refers to the toast about to be shown.
				ToastUtil.toast = Toast.makeText(act, msg, len);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ToastUtil.toast.show();

		}
	}
}
