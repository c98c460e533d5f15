/*
 * Shows the personal center layout with the action bar hidden, and reports page start and end to
 * the statistics service under one label as the activity resumes and pauses.
 */
package com.nordenia.wlbfastcode.userconfig;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

//个人中心页面
public class UserCenterActivity extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);
		getActionBar().hide();
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this,"UserCenterActivityp");  //  数据统计
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"UserCenterActivityp");    //  数据统计
	}
}
