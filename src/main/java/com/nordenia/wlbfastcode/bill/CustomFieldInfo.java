/*
 * Serializable record of one custom field: its type id, names, visibility flag and sort order.
 */
package com.nordenia.wlbfastcode.bill;

import java.io.Serializable;

public class CustomFieldInfo implements Serializable {
	private static final long serialVersionUID = -2552083305876508313L;

	public String typeId;
	public String fullName;
	public String displayname;
	public boolean visible;
	public int order;
	
}
