/*
 * Adapts the shared online login screen to this app: the parent class runs the login, and these
 * overrides set the connect label, take the account name and user record from the login JSON, and
 * open MainActivity with from=login when toMain is called.
 */
package com.nordenia.wlbfastcode;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.LoginOnlineParentActivity;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LoginOnlineParentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WlbMiddlewareApplication.getInstance().addActivity(this);
		getActionBar().hide();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		tv_conectsys.setText(getResources().getString(
				R.string.tv_connectsys_fastcode));
	}
	
	@Override
	protected void toMain(boolean isDemoServer) {
		super.toMain(isDemoServer);
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("from", "login");
		startActivity(intent);
	}
	
	
	@Override
	protected void saveAccountName(JSONObject jObj) {
		super.saveAccountName(jObj);
		try {
			util.setAccountName(jObj.getString("dbname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WLBOnlineUserInfo userinfo(JSONObject jObj) throws JSONException {
		// Only the string "1" marks a manager; a missing key throws JSONException to the caller,
		// while saveAccountName only prints that error.
		boolean ismanager = jObj.getString("ismanager").equals("1") ? true : false;

		WLBOnlineUserInfo info = new WLBOnlineUserInfo(jObj.getString("loginid"),
				jObj.getString("username"), jObj.getString("logincode"), ismanager);

		return info;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one passed to onPageEnd in onPause so that the statistics
		// service can pair the two calls.
		StatService.onPageStart(this, "LoginActivityp");
	}

	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "LoginActivityp");
	}
}
