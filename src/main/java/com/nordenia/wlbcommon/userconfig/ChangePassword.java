/*
 * Activity that changes the user's login password. On create it shows either the platform action
 * bar or a flat title bar with a save button, and it binds the three password fields and a message
 * label. The save button and the submit/confirm menu items both lead to changePassword.
 * changePassword checks the network and that the two new entries match, then updateData posts MD5
 * digests of the old and new passwords. On success the new hash can also be written to preferences
 * and the local t_sys_loginuser table. Errors reach tv_message through the handler, which worker
 * threads post to.
 */
package com.nordenia.wlbcommon.userconfig;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改变密码界面
 */
public class ChangePassword extends ActivitySupportParent implements
		View.OnClickListener {
	/**
	 * Created on the activity's thread, so worker threads can update tv_message through it.
	 * msg.what is ignored and only msg.obj is shown; the ""+ concatenation turns a null obj into
	 * the text "null".
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tv_message.setVisibility(View.VISIBLE);
		    tv_message.setText(""+msg.obj);
		}
	};
	private EditText et_before_password;
	private EditText et_password;
	private EditText et_password2;
	private TextView tv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// The platform action bar is used only when no custom action bar is defined and the theme
		// is not "flattheme". In every other case the flat title bar, with its save button,
		// supplies the submit action.
		if(!WlbMiddlewareApplication.DEFINED_ACTIONBAR&&!WlbMiddlewareApplication.THEMES.equals("flattheme")){
			getActionBar().setTitle("修改密码");
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}else{
			initBOTitleBar();
		}
		InitView();
	}
	
	private void initBOTitleBar(){
		//title
				FlatTitleWithScan(getResources().getString(R.string.menu_detail_changepssword));
		//提交
		this.getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_save_flattheme);
		// Hides the soft keyboard, then runs the same checks and upload as the submit and confirm
		// menu items.
		this.getScanButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeybord();
				changePassword();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// loading the menu from xml
		MenuInflater inflater = new MenuInflater(this);
		// menu_reply supplies the items that onOptionsItemSelected checks for action_submit and
		// action_confirm.
		inflater.inflate(R.menu.menu_reply, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Must run after setContentView, because findViewById searches the change_password layout.
	 * changePassword, updateData and updatePwd later read these fields.
	 */
	private void InitView() {
		et_before_password = (EditText) findViewById(R.id.et_before_password);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		tv_message = (TextView) findViewById(R.id.tv_message);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	// 修改密码
	private void changePassword() {
		
		// Without a network only a toast appears, and neither field is checked.
		if (!ComFunc.isNetworkAvailable(ChangePassword.this)) {
			Toast.makeText(ChangePassword.this,
					R.string.netserverwork_error, Toast.LENGTH_SHORT).show();
		} else {
			// The two new-password entries must match exactly, so "abc" and "abc " count as
			// different. The old password is not checked locally.
			if (!et_password.getText().toString()
					.equals(et_password2.getText().toString())) {
				// A short worker thread sends the mismatch text through handler with what=1, and
				// it shows in tv_message.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						message.obj = "两次新密码不一致!";
						handler.sendMessage(message);
					}
				}).start();
			} else {
				// 上传修改密码的Post数据到服务器
				updateData();
			}
		}
		
	}

	// 上传修改密码的Post数据到服务器
	private void updateData() {
		// Posts FuncType=UserPwdModify. The two string resources are the progress text and the
		// failure text handed to HttpUtils.
		HttpUtils.httpPostObject(mContext, new String[] { "FuncType" },
				new String[] { "UserPwdModify" },
				R.string.uploading, R.string.submit_serverfail,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(final JSONObject result) {
						try {
							// A "code" of "0" means success; any other value sends the server's
							// "message" to tv_message. A missing key throws JSONException, which
							// is only printed.
							if (result.getString("code").equals("0")) {
								// peekDecorView can return null, so the keyboard is hidden only
								// when a decor view and its window token exist.
								View view = getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(
											view.getWindowToken(), 0);
								}
								showToast(result.getString("message"));
								SharePreferenceUtil util = new SharePreferenceUtil(
										mContext,
										WlbMiddlewareApplication.SAVE_FILENAME);
								// The saved login password is replaced only when auto password is
								// on. The new value is hashed with the same stringToMD5 used for
								// newpwd, so preferences, the local table and the request all hold
								// the same digest.
								if(util.getIsAutoPasswd()){
									util.setLoginPassword(ComFunc.stringToMD5(et_password.getText().toString()));
									updatePwd(util.getOperatorid());
								}
								// On success the screen closes whether or not the auto-password
								// update ran; on failure it stays open.
								finish();
							} else {
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message message = new Message();
										message.what = 2;
										// If "message" is missing, obj stays null and the label
										// shows "null".
										try {
											message.obj = result.getString("message");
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
						// Both passwords go into the POST body only as stringToMD5 digests, under
						// the names originalpwd and newpwd.
						nameValuePairs.add(new BasicNameValuePair(
								"originalpwd", ComFunc
										.stringToMD5(et_before_password
												.getText().toString())));
						nameValuePairs.add(new BasicNameValuePair("newpwd",
								ComFunc.stringToMD5(et_password.getText()
										.toString())));
						return true;
					}
				}, false);
	}
	
	/**
	 * Writes the MD5 of the new password into the t_sys_loginuser row whose loginid matches; if no
	 * row matches, nothing changes.
	 */
	private void updatePwd(String loginid){
		SQLiteDatabase database = SQLiteTemplate.getDBInstance().getDatabase();
		// Synchronous writes are off only for this update. The finally block ends the transaction
		// and restores NORMAL even if update throws, and without setTransactionSuccessful the
		// change is rolled back.
		database.execSQL("PRAGMA synchronous=OFF");// 关闭写同步机制，加快写入速度
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("password", ComFunc.stringToMD5(et_password.getText()
					.toString()));
			database.update("t_sys_loginuser", values, "loginid=?",
					new String[] { loginid });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.execSQL("PRAGMA synchronous=NORMAL");// 恢复写同步机制
		}
	}
	
	/**
	 * Home closes the activity, while submit and confirm run the same path as the flat save
	 * button; the super result is returned in every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// app icon in action bar clicked; go home
			finish();
		} else if (id == R.id.action_submit || id == R.id.action_confirm) {
			changePassword();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		// Page statistics start here and end in onPause under the same page name, so each visit is
		// timed as one page.
		super.onResume();
		// 在onResume()中调用页面统计接口
		StatService.onPageStart(this, "ChangePasswordp");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在onPause()中调用页面统计接口
		StatService.onPageEnd(this, "ChangePasswordp");
	}

}
