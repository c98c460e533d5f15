/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.model.Reply): one message of the feedback
 * conversation, kept locally by Conversation.
 */
package com.umeng.fb.model;

public class Reply {
	final String content;
	final long createdAt;

	Reply(String content, long createdAt) {
		this.content = content;
		this.createdAt = createdAt;
	}

	public String getContent() {
		return content;
	}
}
