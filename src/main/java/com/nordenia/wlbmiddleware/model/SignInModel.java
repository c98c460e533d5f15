package com.nordenia.wlbmiddleware.model;

import java.util.Objects;

/**
 * 签到记录model（t_store_signin）
 */
public class SignInModel {
	public String loginid;
	public String loginname;
	public String details;
	public String address;
	public String date;
	public String mobileno;
	/** 经度 */
	public String baidux;
	/** 纬度 */
	public String baiduy;

	/** 字段完全相同的记录视为重复 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SignInModel))
			return false;
		SignInModel m = (SignInModel) o;
		return Objects.equals(loginid, m.loginid) && Objects.equals(loginname, m.loginname)
				&& Objects.equals(details, m.details) && Objects.equals(address, m.address)
				&& Objects.equals(date, m.date) && Objects.equals(mobileno, m.mobileno)
				&& Objects.equals(baidux, m.baidux) && Objects.equals(baiduy, m.baiduy);
	}

	@Override
	public int hashCode() {
		return Objects.hash(loginid, loginname, details, address, date, mobileno, baidux, baiduy);
	}
}
