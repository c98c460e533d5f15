/*
 * Serializable record of one reply, made of string fields and a haspicture flag. The TAG interface
 * gives keys equal to the field names.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

public class ReplayModel implements Serializable
{
	
	public interface TAG
	{
		public final static String ID="id";
		public final static String SOURCEID="sourceid";
		public final static String DATE="date";
		public final static String AUTHOR="author";
		public final static String AUTHORID="authorid";
		public final static String PICNAME="picname";
		public final static String PICPATH="picpath";
		public final static String HASPICTURE="haspicture";
		public final static String CONTEXT="context";
		public final static String AUTHORPICURL="authorpicurl";
	}
	
	private static final long serialVersionUID = -5454296837674252136L;
	
	public String id;   
	public String sourceid;	
	/**
	 * The date is stored as text and is not parsed or checked here.
	 */
	public String date; 
	public String author;
	public String authorid;   
	public String picname;	
	public String picpath; 
	/**
	 * Defaults to false when not set, independent of whether picname or picpath are filled.
	 */
	public boolean haspicture;
	public String context;
	public String authorpicurl;
	
}
