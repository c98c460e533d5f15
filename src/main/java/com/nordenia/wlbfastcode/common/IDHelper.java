package com.nordenia.wlbfastcode.common;

import android.content.Context;

/**
 * 根据控件名称取得控件ID
 */
public class IDHelper {

	/**
	 * Looks the name up among the "id" resources of the application package; an unknown name
	 * gives 0.
	 */
	public static int getViewID(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}
}
