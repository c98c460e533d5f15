package com.nordenia.wlbmiddleware.model;

/**
 * 基础资料选择列表的一行（往来单位、商品、仓库、科目、部门、职员等）
 */
public class BaseInfo {
	private String baseFullName;
	private String baseUserCode;
	private String baseCustom1;
	private String baseStandard;
	private String baseType;
	private String baseArea;
	private String baseSonnum;
	private String baseParid;
	private String baseTypeid;
	private String userDefined01;
	private String img;
	private boolean checking;

	/** 单价、折扣（商品选择时由服务器取回） */
	public double price;
	public double discount;
	/** 取价格库存期间暂存的规格 */
	public String temp;

	public String getBaseFullName() {
		return baseFullName;
	}

	public void setBaseFullName(String baseFullName) {
		this.baseFullName = baseFullName;
	}

	public String getBaseUserCode() {
		return baseUserCode;
	}

	public void setBaseUserCode(String baseUserCode) {
		this.baseUserCode = baseUserCode;
	}

	public String getBaseCustom1() {
		return baseCustom1;
	}

	public void setBaseCustom1(String baseCustom1) {
		this.baseCustom1 = baseCustom1;
	}

	public String getBaseStandard() {
		return baseStandard;
	}

	public void setBaseStandard(String baseStandard) {
		this.baseStandard = baseStandard;
	}

	public String getBaseType() {
		return baseType;
	}

	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}

	public String getBaseArea() {
		return baseArea;
	}

	public void setBaseArea(String baseArea) {
		this.baseArea = baseArea;
	}

	public String getBaseSonnum() {
		return baseSonnum;
	}

	public void setBaseSonnum(String baseSonnum) {
		this.baseSonnum = baseSonnum;
	}

	public String getBaseParid() {
		return baseParid;
	}

	public void setBaseParid(String baseParid) {
		this.baseParid = baseParid;
	}

	public String getBaseTypeid() {
		return baseTypeid;
	}

	public void setBaseTypeid(String baseTypeid) {
		this.baseTypeid = baseTypeid;
	}

	public String getuserDefined01() {
		return userDefined01;
	}

	public void setuserDefined01(String userDefined01) {
		this.userDefined01 = userDefined01;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public boolean isChecking() {
		return checking;
	}

	public void setChecking(boolean checking) {
		this.checking = checking;
	}

	/** 规格、型号、地区中不为空的部分，以空格分开；都为空时返回"" */
	public String getTypeStandardArea() {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { baseStandard, baseType, baseArea }) {
			if (s != null && !s.trim().equals("")) {
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(s.trim());
			}
		}
		return sb.toString();
	}
}
