/*
 * Serializable record of one schedule entry, exposed as public fields. Every field is a string,
 * including the times and type values. The TAG interface gives one key per field, and each key
 * equals that field's name.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;

public class ScheduleDetailModel implements Serializable {

	private static final long serialVersionUID = 2874239286850071983L;
	public String rec;
	public String sourceid;
	public String schedulefrom;
	public String title;
	public String content;
	public String username;
	public String operatorid;
	public String createtime;
	public String modifyid;
	public String modifytime;
	/**
	 * Start and end are strings that are neither parsed nor compared here, so an end earlier than
	 * the start is not rejected.
	 */
	public String starttime;
	public String endtime;
	public String repeattype;
	public String repeatenddate;
	public String remindtype;
	public String idtag;
	public String iscmsend;
	public String userpicname;
	public String userpicpath;
	
	/**
	 * Keys match field names one to one, so a field that is added or renamed needs its key kept in
	 * step.
	 */
	public interface TAG {
		public final static String REC = "rec";
		public final static String SOURCEID = "sourceid";
		public final static String SCHEDULEFROM = "schedulefrom";
		public final static String TITLE = "title";
		public final static String CONTENT = "content";
		public final static String USERNAME = "username";
		public final static String OPERATORID = "operatorid";
		public final static String CREATETIME = "createtime";
		public final static String MODIFYID = "modifyid";
		public final static String MODIFYTIME = "modifytime";
		public final static String STARTTIME = "starttime";
		public final static String ENDTIME = "endtime";
		public final static String REPEATTYPE = "repeattype";
		public final static String REPEATENDDATE = "repeatenddate";
		public final static String REMINDTYPE = "remindtype";
		public final static String IDTAG = "idtag";
		public final static String ISCMSEND = "iscmsend";
		public final static String USERPICNAME = "userpicname";
		public final static String USERPICPATH = "userpicpath";
	}
	
}
