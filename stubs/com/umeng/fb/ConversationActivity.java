/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.ConversationActivity): the SDK's own feedback
 * screen, which FeedbackAgent.startFeedbackActivity opens. It lists the replies of the local
 * conversation and sends the user's message (an empty one is not sent) and contact through
 * Conversation (addUserReply, sync) and FeedbackAgent.setUserInfo. Its views are built in code.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

public class ConversationActivity extends Activity {

	private FeedbackAgent agent;
	private ArrayAdapter<String> adapter;
	private EditText message;
	private EditText contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agent = new FeedbackAgent(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		list.setAdapter(adapter);
		message = new EditText(this);
		message.setId(android.R.id.message);
		message.setHint("请输入您的意见或建议");
		contact = new EditText(this);
		contact.setId(android.R.id.input);
		contact.setHint("联系方式");
		Button send = new Button(this);
		send.setId(android.R.id.button1);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(message);
		layout.addView(contact);
		layout.addView(send);
		setContentView(layout);
		showReplies();
	}

	private void showReplies() {
		adapter.clear();
		for (Reply reply : agent.getDefaultConversation().getReplyList())
			adapter.add(reply.getContent());
	}

	private void send() {
		String text = message.getText().toString().trim();
		if (text.length() == 0)
			return;
		UserInfo userInfo = new UserInfo();
		userInfo.getContact().put("phone", contact.getText().toString().trim());
		agent.setUserInfo(userInfo);
		Conversation conversation = agent.getDefaultConversation();
		conversation.addUserReply(text);
		conversation.sync(null);
		message.setText("");
		showReplies();
	}
}
