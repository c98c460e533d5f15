package com.nordenia.wlbcommon.auditbill.view.quickaction;

import android.graphics.drawable.Drawable;

/**
 * QuickAction 弹出菜单的一项：动作id、标题、图标。
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
