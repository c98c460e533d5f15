/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent): keeps the feedback
 * conversation and the user's contact details locally (SharedPreferences) instead of on the Umeng
 * server. startFeedbackActivity opens the stand-in's own conversation screen, ConversationActivity.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(context);
	}

	public void setUserInfo(UserInfo userInfo) {
		context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE).edit()
				.putString("user_info", new JSONObject(userInfo.getContact()).toString()).commit();
	}

	public void sync() {
		getDefaultConversation().sync(null);
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, ConversationActivity.class));
	}
}
