/*
 * Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat.StatService).
 * Analytics only: page and session events are accepted and dropped; nothing is collected or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
