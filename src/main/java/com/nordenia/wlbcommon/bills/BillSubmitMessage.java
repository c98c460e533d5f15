package com.nordenia.wlbcommon.bills;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;

/**
 * Shows the permission message passed in the "msg" extra when the checked bills cannot be
 * submitted or deleted.
 */
public class BillSubmitMessage extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billsubmitmessage);
		getActionBar().setTitle(R.string.error);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		TextView msg = (TextView) findViewById(R.id.msg);
		msg.setText(getIntent().getStringExtra("msg"));

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "BillSubmitMessagep");

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BillSubmitMessagep");

	}

}
