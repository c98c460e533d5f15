/*
 * Serializable record of one task, exposed as public fields. Most fields are strings, including
 * counts and yes/no values, alongside a list of picture URLs and an int baffix. TAG gives key
 * names for most fields, but has none for userpicurl or picurls.
 */
package com.nordenia.wlbcommon.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskModel implements Serializable {

	/**
	 * A serialVersionUID of 1L still fixes the stream identity, and changing it breaks reading
	 * earlier serialized tasks.
	 */
	private static final long serialVersionUID = 1L;
	public String rec;
	public String sourceid;
	public String taskfrom;
	public String title;
	public String content;
	public String operatorid;
	public String operatorname;
	public String userpicurl;
	public String userpicname;
	public String userpicpath;
	public String executor;
	public String executorname;
	public String createtime;
	public String starttime;
	public String endtime;
	public String leadercode;
	public String leadername;
	/**
	 * Counts are stored as strings here, so they must be parsed before any arithmetic.
	 */
	public String replaycount;
	public String recordcount;
	public String isover;
	public String hasschedule;
	public String picpath;
	public String picname;
	/**
	 * ArrayList is Serializable, so these String URLs travel with the task. The field stays null
	 * until assigned.
	 */
	public ArrayList<String> picurls;
	public String ordertime;
	/**
	 * An int, so it reads 0 when never set.
	 */
	public int baffix;
	public String prioritytype;
	public String modifytime;
	public String remindtype;
	public String updatetime;
	public String iscmsend;
	
	public interface TAG {
		public final static String REC = "rec";
		public final static String SOURCEID = "sourceid";
		public final static String TASKFROM = "taskfrom";
		public final static String TITLE = "title";
		public final static String CONTENT = "content";
		public final static String OPERATORID = "operatorid";
		public final static String OPERATORNAME = "operatorname";
		public final static String USERPICNAME = "userpicname";
		public final static String USERPICPATH = "userpicpath";
		public final static String EXECUTOR = "executor";
		public final static String EXECUTORNAME = "executorname";
		public final static String CREATETIME = "createtime";
		public final static String STARTTIME = "starttime";
		public final static String ENDTIME = "endtime";
		public final static String LEADERCODE = "leadercode";
		public final static String LEADERNAME = "leadername";
		public final static String REPLAYCOUNT = "replaycount";
		public final static String RECORDCOUNT = "recordcount";
		public final static String HASSCHEDULE = "hasschedule";
		public final static String ISOVER = "isover";
		public final static String PICNAME = "picname";
		public final static String PICPATH = "picpath";
		/**
		 * Unlike every other key, this one is not identical to its field name: it uses a capital
		 * A, while the field is baffix.
		 */
		public final static String BAFFIX = "bAffix";
		public final static String ORDERTIME = "ordertime";
		public final static String PRIORITYTYPE = "prioritytype";
		public final static String MODIFYTIME = "modifytime";
		public final static String UPDATETIME = "updatetime";
		public final static String REMINDTYPE = "remindtype";
		public final static String ISCMSEND = "iscmsend";
	}
	
}
