/*
 * Lets the user type audit remarks for one bill and submit them. vchtype, vchcode and type are
 * read from the launching intent as strings and passed with the typed text to
 * SubmitAudit.submitAudit, and the activity then finishes.
 */
package com.nordenia.wlbcommon.auditbill;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

public class AuditContent extends ActivitySupportParent {
	TextView content;
	String vchtype;
	String vchcode;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String themes = WlbMiddlewareApplication.THEMES;
		ComFunc.ChangeToBO();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auditcontent);

		FlatTitleWithScan(R.string.auditcontent);

		preData();
		initWidget();
		// The title bar built with FlatTitleWithScan includes a scan button, which this screen
		// hides.
		hideScanButton();

		if (themes.equals("oathemes")) {
			ComFunc.ChangeToOA();
		}

	}

	protected void preData() {
		vchtype = getIntent().getStringExtra("vchtype");
		vchcode = getIntent().getStringExtra("vchcode");
		type = getIntent().getStringExtra("type");
	}

	protected void initWidget() {
		content = (TextView) findViewById(R.id.content);
	}

	public void clearText(View v) {
		content.setText("");
	}

	public void submitAudit(View v) {
		SubmitAudit.submitAudit(mContext, vchtype, vchcode, type, content.getText().toString());
		// The screen closes right after submitAudit returns.
		finish();
	}

	protected void hideScanButton() {
		this.findViewById(R.id.ptype_button_scan).setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "AuditContentp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "AuditContentp");
	}

}
