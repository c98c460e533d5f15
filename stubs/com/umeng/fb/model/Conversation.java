/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.model.Conversation): the feedback conversation,
 * kept locally in SharedPreferences instead of on the Umeng server. getReplyList lists its messages
 * (for ConversationActivity); addUserReply stores a message
 * as not yet sent; sync marks the unsent messages as sent and reports them to the listener
 * (onSendUserReply), together with the developer replies received (onReceiveDevReply: none, as
 * there is no server to answer).
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	private static final String KEY_REPLIES = "conversation";

	private final SharedPreferences prefs;

	/** the app's conversation, kept in the "umeng_feedback" preferences */
	public Conversation(Context context) {
		this.prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	private JSONArray load() {
		try {
			return new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	public List<Reply> getReplyList() {
		JSONArray replies = load();
		List<Reply> list = new ArrayList<Reply>();
		for (int i = 0; i < replies.length(); i++) {
			JSONObject reply = replies.optJSONObject(i);
			list.add(new Reply(reply.optString("content"), reply.optLong("created_at")));
		}
		return list;
	}

	public void addUserReply(String content) {
		JSONArray replies = load();
		try {
			JSONObject reply = new JSONObject();
			reply.put("content", content);
			reply.put("created_at", System.currentTimeMillis());
			reply.put("sent", false);
			replies.put(reply);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString(KEY_REPLIES, replies.toString()).commit();
	}

	public void sync(SyncListener listener) {
		JSONArray replies = load();
		List<Reply> sent = new ArrayList<Reply>();
		try {
			for (int i = 0; i < replies.length(); i++) {
				JSONObject reply = replies.getJSONObject(i);
				if (!reply.optBoolean("sent")) {
					reply.put("sent", true);
					sent.add(new Reply(reply.getString("content"), reply.getLong("created_at")));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString(KEY_REPLIES, replies.toString()).commit();
		if (listener != null) {
			listener.onReceiveDevReply(new ArrayList<DevReply>());
			listener.onSendUserReply(sent);
		}
	}
}
