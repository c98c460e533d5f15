package com.nordenia.wlbmiddleware.model;

import java.io.Serializable;

/**
 * 插件应用列表model
 */
public class AppListModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public String appname;
	public String pakagename;
	public String startactivity;
	public String downurl;
	public String imageurl;
	public String discription;
	public String backstagerecord;
	public String version;
	public String apksize;
	public int apkcode;
	public String apkname;
	public String apklog;
}
