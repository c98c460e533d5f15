/*
 * Serializable record of one notice, exposed as public fields. The nested TAG interface gives one
 * string key per field, and each key equals that field's name.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;
import java.util.Date;

public class NoticeModel implements Serializable
{
	
	/**
	 * Fields of an interface are implicitly public static final. Here each key matches one field,
	 * so a field that is added or renamed should get a matching key.
	 */
	public interface TAG
	{
		public final static String REC="rec";
		public final static String SOURCEID="sourceid";
		public final static String ANNOUNCEMENTID="announcementid";
		public final static String AUTHOR="author";
		public final static String AUTHORID="authorid";
		public final static String IMAGENAME="imagename";
		public final static String IMAGEPATH="imagepath";
		public final static String TITLE="title";
		public final static String CONTEXT="context";
		public final static String PRIORITYTYPE="prioritytype";
		public final static String AUTHORPICURL="authorpicurl";
		public final static String HASPICTURE="haspicture";
		public final static String ORDERTIME="ordertime";
		public final static String DATEFORMAT="dateformat";
		public final static String REPLAYCOUNT="replaycount";
		public final static String CREATETIME="createtime";
		public final static String NOTICEFROM="noticefrom";
		public final static String NOTICERID="noticerid";
		public final static String NOTICERNAME="noticername";
	}
	
	/**
	 * Serialized instances stay readable only while this value is unchanged.
	 */
	private static final long serialVersionUID = 86527521646701496L;
	public String rec;
	public String sourceid;
	public int announcementid;
	public String author;
	public String authorid;
	public String imagename; 
	public String imagepath; 
	public String title;
	public String context;
	public String prioritytype; 
	public String authorpicurl; 
	public boolean haspicture;
	/**
	 * Date is itself Serializable, so this field serializes along with the rest of the record.
	 */
	public Date ordertime;
	public String dateformat;
	public int replaycount;
	/**
	 * Uses a boxed Long, so the value can be null when unset, unlike the int fields, which default
	 * to 0.
	 */
	public Long createtime; 
	public String noticefrom;
	public String noticerid;
	public String noticername;
	
}
