package com.nordenia.wlbmiddleware.util;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.ToastUtil;

/**
 * 显示短提示
 */
public class ToastManager {

	public static void show(Context context, String message) {
		ToastUtil.showMessage(context, message);
	}

	public static void show(Context context, int resId) {
		ToastUtil.showMessage(context, resId);
	}
}
