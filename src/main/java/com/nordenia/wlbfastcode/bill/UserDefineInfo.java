/*
 * Serializable record of one custom field, passed in and returned through the activity's "data"
 * extra.
 */
package com.nordenia.wlbfastcode.bill;

import java.io.Serializable;

/**
 * 单据自定义信息
 */
public class UserDefineInfo implements Serializable{

	private static final long serialVersionUID = -7330333545422068016L;
	
	public int order;		// 字段序号
	public String name;		// 名称
	public String value;	// 值
	public boolean visible;	// 可见
	public boolean mustInput;	// 必输
}
