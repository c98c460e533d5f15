package com.nordenia.wlbmiddleware.util;

import android.widget.ListView;

import com.nordenia.wlbcommon.util.CommonUtil;

/**
 * 布局工具
 */
public class LayoutUtil {

	/** ListView 高度设为全部子项之和，以便放在 ScrollView 中（同 CommonUtil） */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		CommonUtil.setListViewHeightBasedOnChildren(listView);
	}
}
