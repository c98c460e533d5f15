/*
 * Lets the user change the login password. The confirm menu item calls changePassword, which
 * either reports that the two new entries differ or calls updateData. updateData posts the old and
 * new passwords, each passed through ComFunc.stringToMD5, under FuncType UserPwdModify. Error
 * texts reach tv_message through handler: a short-lived thread builds a Message and sends it, and
 * handleMessage then runs on the main thread, where the Handler was created along with the
 * activity. On success the stored auto-login password is refreshed, RESULT_OK is set and the
 * screen closes.
 */
package com.nordenia.wlbfastcode.userconfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends ActivitySupportParent implements
		View.OnClickListener {
	/**
	 * Old password, new password and its repeat; assigned by InitView, so they stay null until
	 * onCreate has run.
	 */
	private EditText et_before_password, et_password, et_password2;
	/**
	 * Hidden label that handler makes visible to show mismatch or server error text.
	 */
	private TextView tv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("修改密码");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.change_password);
		InitView();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_confirm, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void InitView() {
		et_before_password = (EditText) findViewById(R.id.et_before_password);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		tv_message = (TextView) findViewById(R.id.tv_message);
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	private void changePassword(){
		// Only the two new-password fields are compared; the old password is not checked locally
		// and is sent as entered.
		if(!et_password.getText().toString().equals(et_password2.getText().toString())){
			new Thread(r).start();
		}else{
			updateData();
		}
	}
	
	private void updateData() {
		HttpUtils.httpPostObject(mContext,
				new String[] { "FuncType" },
				new String[] { "UserPwdModify" },
				R.string.uploading, R.string.submit_fail,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// Only a code of exactly "0" counts as success; any other value shows
							// the server's "message" in tv_message instead of a toast.
							if (result.getString("code").equals("0")) {
								View view = getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(
											view.getWindowToken(), 0);
								}
								showToast(result.getString("message"));
								SharePreferenceUtil util =new SharePreferenceUtil(mContext,WlbMiddlewareApplication.SAVE_FILENAME);
								// The stored hashes are replaced only when auto password is on, so
								// the saved credentials keep matching the new password for the
								// next automatic login.
								if(util.getIsAutoPasswd()){
									util.setLoginPassword(ComFunc.stringToMD5(et_password.getText().toString()));
									util.setLoginchoosepassword(ComFunc.stringToMD5(et_password.getText().toString()));
								}
								Intent intent =new Intent();
								intent.setClass(mContext, UserConfigActivity.class);
								setResult(RESULT_OK, intent);
								ChangePassword.this.finish();
							} else {
								// what=2 marks a server rejection and what=1 a local mismatch;
								// handleMessage shows both the same way.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										Message message =new Message();
										message.what=2;
										try {
											message.obj=result.getString("message");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										handler.sendMessage(message);
									}
								}).start();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						// Both passwords go through the same hash before they are sent, the same
						// one used for the values saved after success.
						nameValuePairs.add(new BasicNameValuePair(
								"originalpwd", ComFunc.stringToMD5(et_before_password
										.getText().toString())));
						nameValuePairs.add(new BasicNameValuePair("newpwd",
								ComFunc.stringToMD5(et_password.getText().toString())));
						return true;
					}
				}, false);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			ChangePassword.this.finish();
		} else if (itemId == R.id.action_confirm) {
			changePassword();
		}
		// Home and confirm are handled above, yet every item still falls through to the
		// superclass.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Posts the mismatch notice; changePassword starts it each time the two new entries differ.
	 */
	Runnable r = new Runnable(){    
		
        @Override
        public void run() {
        	Message message =new Message();
			message.what=1;
			message.obj="两次新密码不一致!";
			handler.sendMessage(message);
        }
        
    };    
    
    Handler handler = new Handler(){    
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //以下是实现实时更新UI
            tv_message.setVisibility(View.VISIBLE);
            // Appending "" turns msg.obj into text whatever its type.
            tv_message.setText(msg.obj+"");
        }
    };
    @Override
    public void onResume(){
    	super.onResume();
    	// Starts page tracking; onPause ends the page with the same label so the statistics pair
    	// up.
    	StatService.onPageStart(this,"ChangePasswordp"); 
    }
    @Override
    public void onPause(){
    	super.onPause();
    	StatService.onPageEnd(this,"ChangePasswordp"); 
    }
}
