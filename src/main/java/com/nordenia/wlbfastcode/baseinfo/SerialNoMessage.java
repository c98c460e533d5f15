/*
 * Displays the problem report passed in the "msg" extra by SerialNoActivity's submit check, with
 * up navigation, and reports page start and end to StatService under one matching name.
 */
package com.nordenia.wlbfastcode.baseinfo;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

public class SerialNoMessage extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serialnomessage);
		getActionBar().setTitle(R.string.error);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		TextView msg = (TextView) findViewById(R.id.msg);
		msg.setText(getIntent().getStringExtra("msg"));

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "SerialNoMessagep");

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "SerialNoMessagep");

	}

}
