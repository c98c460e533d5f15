/*
 * Plain holder for one custom-field record with six String properties (rec, typeId, parId, sonnum,
 * usercode and fullname), each with a getter and a setter that store the value unchanged. No value
 * is checked, and each field reads null until it is set.
 */
package com.nordenia.wlbfastcode.baseinfo;

/**
 * 自定义字段信息类
 */
public class CustomDefine {
	/**
	 * 流水
	 */
	private String rec;
	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
	}

	// 主键
	private String typeId;

	// 父ID
	private String parId;

	// 子项
	private String sonnum;

	// 简码
	private String usercode;

	// 自定义名称
	private String fullname;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getParId() {
		return parId;
	}

	public void setParId(String parId) {
		this.parId = parId;
	}

	public String getSonnum() {
		return sonnum;
	}

	public void setSonnum(String sonnum) {
		this.sonnum = sonnum;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

}
