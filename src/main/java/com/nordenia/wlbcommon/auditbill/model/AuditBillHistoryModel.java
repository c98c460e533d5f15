/*
 * Holds one audit-history entry as public string fields; the TAG constants give the matching key
 * for each field, spelled the same.
 */
package com.nordenia.wlbcommon.auditbill.model;

import java.io.Serializable;

public class AuditBillHistoryModel implements Serializable{

	private static final long serialVersionUID = 7403281349669596444L;
	
	public String type;
	public String date;
	public String auditer;
	public String content;
	
	public interface TAG{
		String TYPE = "type";
		String DATE = "date";
		String AUDITER = "auditer";
		String CONTENT = "content";
	}
}
