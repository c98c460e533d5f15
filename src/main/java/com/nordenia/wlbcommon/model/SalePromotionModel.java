/*
 * Serializable record of one sales promotion with public string fields, plus a TAG interface of
 * key names for them.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

public class SalePromotionModel implements Serializable
{
	
	public interface TAG
	{
		public final static String ID="id";
		public final static String TITLE="title";
		public final static String DATE="date";
		public final static String CONTEXT="context";
		public final static String URL="";
	}

	private static final long serialVersionUID = 1257060457091510887L;
	/**
	 * SalesPromotionInfo.deleteItemInfo matches this value against the rec column when it deletes
	 * a row.
	 */
	public String id;   
	public String title;	
	public String date; 
	public String context;
	public String url;
	
	
}
