/*
 * Describes one bill type awaiting audit: vchtype, image URL, name and count. The TAG key for
 * vchname is "name", not the field name.
 */
package com.nordenia.wlbcommon.auditbill.model;

import java.io.Serializable;

/**
 * 单据审核类型model
 */
public class AuditBillMainModel implements Serializable{

	private static final long serialVersionUID = 6457879692997208367L;
	public String vchtype;
	public String imageurl;
	public String vchname;
	public String count;

	
	public interface TAG{
		String VCHTYPE = "vchtype";
		String IMAGEURL = "imageurl";
		String NAME = "name";
		String COUNT = "count";
	}

}
