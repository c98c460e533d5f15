package com.nordenia.wlbmiddleware.model;

/**
 * 子菜单项
 */
public class SubmenuModel {
	public String id;
	public String name;
	/** 图标资源id */
	public int image;
}
