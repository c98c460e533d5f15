/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.model.DevReply): a reply of the developer in
 * the feedback conversation. With no feedback server none arrives, so the stand-in never makes one.
 */
package com.umeng.fb.model;

public class DevReply extends Reply {

	DevReply(String content, long createdAt) {
		super(content, createdAt);
	}
}
