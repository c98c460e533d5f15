/*
 * String keys naming notice, task and activity items and their replies, as plain lowercase tokens.
 */
package com.nordenia.wlbcommon.util;

public class CommonDefine {
	public static final String NOTICE= "notice";
	public static final String NOTICEREPLY="noticereply";
	public static final String TASK="task";
	public static final String TASKREPLY="taskreply";
	public static final String ACTIVITY="activity"; 
	public static final String ACTIVITYREPLY="activityreply";
}
