/*
 * Plain holder for one stock row as filled by SelectStockActivity.setListData. Each field is a
 * String copied as-is from the JSON key of the same name (rec, typeid, parid, sonnum, usercode,
 * fullname), with no checks on the values.
 */
package com.nordenia.wlbfastcode.stock;

public class Stock {
	
	private String rec;
	private String typeId;
	private String parId;
	private String sonnum;
	private String usercode;
	private String fullname;
	
	public String getRec() {
		return rec;
	}
	
	public void setRec(String rec) {
		this.rec = rec;
	}
	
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
