/*
 * Sends the user to the feedback library's own screen: onCreate builds a FeedbackAgent, syncs it,
 * opens its feedback activity and finishes this one. The class also serves as the conversation's
 * sync listener, and has a send handler that checks a phone number and suggestion text and adds
 * them to the default conversation.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.util.ToastManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.List;
import java.util.Map;

public class UserFreedBack extends ActivitySupportParent implements
		Conversation.SyncListener {

	EditText edtSuggest;
	EditText edtPhone;
	Button btnSend;
	private FeedbackAgent agent;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);

		// The agent is created with this context, synced, then its feedback screen is opened; this
		// activity finishes straight away without setting a layout.
		agent = new FeedbackAgent(mContext);

		agent.sync();

		agent.startFeedbackActivity();
		finish();
	}

	private void setupViews() {
		edtSuggest = (EditText) findViewById(R.id.userfreedback_suggest);
		edtPhone = (EditText) findViewById(R.id.userfreedback_phone);
		btnSend = (Button) findViewById(R.id.userfreedback_btnsend);
		btnSend.setOnClickListener(new SendOnClick());
	}

	@Override
	public void onReceiveDevReply(List<DevReply> arg0) {
	}

	@Override
	public void onSendUserReply(List<Reply> replies) {
		// Called once a sync started from SendOnClick has sent the user's reply; shows a
		// confirmation toast.
		ToastManager.show(this, R.string.userfeedback_over_hint);
	}

	// 点击发送
	class SendOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The phone is trimmed but the suggestion is not, so a suggestion of only spaces
			// passes the empty check.
			String sPhone = edtPhone.getText().toString().trim();
			String sSuggest = edtSuggest.getText().toString();

			if (TextUtils.isEmpty(sPhone)) {
				ToastManager.show(UserFreedBack.this,
						getRString(R.string.userfeedback_no_phone));
			} else {
				if (TextUtils.isEmpty(sSuggest)) {
					ToastManager.show(UserFreedBack.this,
							getRString(R.string.userfeedback_no_suggest));
				} else {
					UserInfo userInfo = new UserInfo();
					// The phone goes into the contact map under the key phone before the user info
					// is set on the agent.
					Map<String, String> contactMap = userInfo.getContact();
					contactMap.put("phone", sPhone);
					userInfo.setContact(contactMap);

					agent.setUserInfo(userInfo);
					Conversation conversation = agent
							.getDefaultConversation();
					conversation.addUserReply(sSuggest);

					// This activity is passed as the sync listener, so onSendUserReply reports the
					// result; the input is cleared right after the sync starts.
					conversation.sync(UserFreedBack.this);
					edtSuggest.setText("");
				}
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume(); // 统计
		StatService.onPageStart(this, "UserFreedBackp");
	}

	@Override
	public void onPause() {
		super.onPause(); // 分析
		StatService.onPageEnd(this, "UserFreedBackp");
	}

}
