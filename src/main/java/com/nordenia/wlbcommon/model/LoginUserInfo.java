/*
 * Serializable value object holding one user's record as twelve string fields plus two boolean
 * flags, with one plain getter and one setter per field. It can be built empty, or from all twelve
 * strings with flag either set to false or supplied by the caller. commonFlag is never taken from
 * a constructor argument and changes only through setCommonFlag.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

public class LoginUserInfo implements Serializable{

	/**
	 * A fixed ID keeps serialized instances readable as long as it stays the same. Changing it
	 * makes earlier serialized forms fail with InvalidClassException on reading.
	 */
	private static final long serialVersionUID = -4856001144262777793L;
	
	private String rec;
	private String usercode;
	private String fullname;
	private String dfullname;
	private String comment;
	private String dtypeid;
	private String tel;
	private String email;
	private String picname;
	private String picpath;
	private String py;
	private String dpy;
	
	/**
	 * Is false after the no-argument and twelve-argument constructors, and takes the caller's
	 * value in the thirteen-argument one.
	 */
	private boolean flag;
	/**
	 * Every constructor leaves this false.
	 */
	private boolean commonFlag;

	/**
	 * Leaves every string null and both flags false.
	 */
	public LoginUserInfo() {
		super();
	}

	/**
	 * Stores each argument as given, with no checks, so any field may be null. flag is set to
	 * false explicitly, and commonFlag keeps its default of false.
	 */
	public LoginUserInfo(String rec, String usercode, String fullname,
			String dfullname, String comment, String dtypeid, String tel,
			String email, String picname, String picpath, String py, String dpy) {
		super();
		this.rec = rec;
		this.usercode = usercode;
		this.fullname = fullname;
		this.dfullname = dfullname;
		this.comment = comment;
		this.dtypeid = dtypeid;
		this.tel = tel;
		this.email = email;
		this.picname = picname;
		this.picpath = picpath;
		this.py = py;
		this.dpy = dpy;
		this.flag = false;
	}

	/**
	 * Identical to the twelve-argument form except that flag comes from the caller. commonFlag is
	 * reset to false explicitly.
	 */
	public LoginUserInfo(String rec, String usercode, String fullname,
			String dfullname, String comment, String dtypeid, String tel,
			String email, String picname, String picpath, String py,
			String dpy, boolean flag) {
		super();
		this.rec = rec;
		this.usercode = usercode;
		this.fullname = fullname;
		this.dfullname = dfullname;
		this.comment = comment;
		this.dtypeid = dtypeid;
		this.tel = tel;
		this.email = email;
		this.picname = picname;
		this.picpath = picpath;
		this.py = py;
		this.dpy = dpy;
		this.flag = flag;
		this.commonFlag = false;
	}

	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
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

	public String getDfullname() {
		return dfullname;
	}

	public void setDfullname(String dfullname) {
		this.dfullname = dfullname;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDtypeid() {
		return dtypeid;
	}

	public void setDtypeid(String dtypeid) {
		this.dtypeid = dtypeid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPicname() {
		return picname;
	}

	public void setPicname(String picname) {
		this.picname = picname;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getDpy() {
		return dpy;
	}

	public void setDpy(String dpy) {
		this.dpy = dpy;
	}

	/**
	 * Uses the "is" prefix of bean getters for boolean fields, as isCommonFlag does below.
	 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isCommonFlag() {
		return commonFlag;
	}

	public void setCommonFlag(boolean commonFlag) {
		this.commonFlag = commonFlag;
	}
	
}
