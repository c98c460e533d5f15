/*
 * Carries the labelled index data for one bill under audit: names and detail text for the bill,
 * its btype and the employee, all as public strings. The TAG constants give the key for each
 * field, spelled exactly like the field.
 */
package com.nordenia.wlbcommon.auditbill.model;

import java.io.Serializable;

public class AuditBillNdxModel implements Serializable{

	private static final long serialVersionUID = -1671851160988383623L;
	
	public String billname;
	public String billdetail;
	public String btypename;
	public String btypedetailinfo;
	public String btypedetail;
	public String employee;
	public String employeedetail;
	public String billdetailinfo;
	public String employeedetailinfo;
	
	public interface TAG{
		String BILLNAME = "billname";
		String BILLDETAIL = "billdetail";
		String BTYPENAME = "btypename";
		String BTYPEDETAILINFO = "btypedetailinfo";
		String BTYPEDETAIL = "btypedetail";
		String EMPLOYEE = "employee";
		String EMPLOYEEDETAIL = "employeedetail";
		String BILLDETAILINFO = "billdetailinfo";
		String EMPLOYEEDETAILINFO = "employeedetailinfo";
	}
}
