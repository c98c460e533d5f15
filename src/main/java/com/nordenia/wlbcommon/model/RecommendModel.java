/*
 * Serializable record of one recommended item. Every field is a string, and the TAG interface
 * gives keys equal to the field names.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

public class RecommendModel implements Serializable
{
	
	public interface TAG
	{
		public final static String TITLE="title";
		public final static String PFULLNAME="pfullname";
		public final static String CONTEXT="context";
		public final static String PRICE="price";
		public final static String IMAGEURL="imageurl";
		public final static String URL="url";
		public final static String ID="id";
	}

	private static final long serialVersionUID = -8033776923604870843L;
	public String title;   
	public String pfullname;	
	public String context; 
	/**
	 * Kept as text, so any formatting or arithmetic on the price happens outside this class.
	 */
	public String price;   
	public String imageurl;
	public String url;
	public String id;
}
