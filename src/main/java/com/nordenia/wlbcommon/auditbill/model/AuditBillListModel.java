/*
 * Holds one row of the audit bill list: strings for voucher code, type, title, left and right
 * text, price and total, plus four int indexes. TAG gives the string keys, spelled like their
 * fields.
 */
package com.nordenia.wlbcommon.auditbill.model;

import java.io.Serializable;

public class AuditBillListModel implements Serializable{
	
	private static final long serialVersionUID = -7564715081203879592L;
	
	public String vchcode;
	public String vchtype;
	public String title;
	public String left;
	public String right;
	public String price;
	public String total;
	public int lblcolorbgnidx;
	public int lblcolorendidx;
	public int valuecolorbgnidx;
	public int valuecolorendidx;
	
	public interface TAG{
		String VCHCODE = "vchcode";
		String VCHTYPE = "vchtype";
		String TITLE = "title";
		String LEFT = "left";
		String RIGHT = "right";
		String PRICE = "price";
		String TOTAL = "total";
        int LBLCOLORBGNIDX = 0;
        int LBLCOLORENDIDX = 0;
        int VALUECOLORBGNIDX = 0;
        int VALUECOLORENDIDX = 0;
	}
}
