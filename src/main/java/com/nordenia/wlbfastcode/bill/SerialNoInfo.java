/*
 * Serializable holder for one serial number with its serial note, type and comment text.
 */
package com.nordenia.wlbfastcode.bill;

import java.io.Serializable;

public class SerialNoInfo implements Serializable {
	private static final long serialVersionUID = 2142376564845469539L;

	public String serialNo;

	public String sncomment;

	public String type;

	public String comment;
}
