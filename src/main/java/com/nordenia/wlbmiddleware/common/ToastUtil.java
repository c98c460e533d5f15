/*
 * Shows toasts from any thread: each showMessage call starts a new thread that posts a shower
 * runnable to a main-looper Handler, and all showers share one Toast guarded by synObj. The
 * two-argument forms use Toast.LENGTH_SHORT, and the int forms take a string resource id.
 */
package com.nordenia.wlbmiddleware.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	static Handler handler = new Handler(Looper.getMainLooper());
	static Toast toast = null;
	static Object synObj = new Object();


	public static void showMessage(Context act, String msg) {
			showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context act, int msg) {
		 	showMessage(act, msg, Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(Context act, String msg, int len) {
		   new Thread(new TextToastPoster(msg, len, act)).start();
	}

	public static void showMessage(Context act, int msg, int len) {
		   new Thread(new ResToastPoster(msg, len, act)).start();
	}
	
}
