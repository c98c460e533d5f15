/*
 * Confirmation screen for logging out. Cancel just closes it, while logout switches the user, logs
 * out, and reopens the activity whose class name arrived in the login extra, marking it with
 * isReload.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;

/**
 * 注销
 */
 
public class LogoutActivity extends ActivitySupportParent  {
	private String className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_logout);
		
		Intent intent = getIntent();
		className = intent.getStringExtra("login");
		
	}

	@Override  
	protected void hideTitle() {
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 点击取消按钮
	 */
	public void cancel(View v) {
		finish();
	}
	
	/**
	 * 点击注销按钮
	 */
	public void logout(View v) {
		changeUser();
		doLogOut();
		// With no class name in the intent, the screen only finishes after logging out.
		if (className != null) {
			Intent intent = new Intent();
			
			try {
				// An unknown class name only prints the stack trace; the screen still finishes.
				intent.setClass(mContext.getApplicationContext(), Class.forName(className));
				intent.putExtra("isReload", true);
				mContext.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "LogoutActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "LogoutActivityp");
	}
}
