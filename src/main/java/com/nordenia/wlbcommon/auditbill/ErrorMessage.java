/*
 * Shows an audit failure message passed in through intent extras, which SubmitAudit supplies when
 * the server answers with code "3" or "4". For code "4" the title bar gets a scan button, and
 * clicking it resubmits the same voucher with audit type "4", then closes this screen. Other codes
 * get a plain title. Page start and end statistics are recorded under one page name in onResume
 * and onPause.
 */
package com.nordenia.wlbcommon.auditbill;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

public class ErrorMessage extends ActivitySupportParent implements View.OnClickListener {
	private String code = "";
	private String vchtype = "";
	private String vchcode = "";
	private String type = "";
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String themes = WlbMiddlewareApplication.THEMES;
		// Called before super.onCreate and setContentView so the layout is built under the BO
		// setting; the OA setting is restored afterwards only when the application theme read just
		// above is "oathemes".
		ComFunc.ChangeToBO();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_errormessage);
		code = getIntent().getStringExtra("code");
		vchtype = getIntent().getStringExtra("vchtype");
		vchcode = getIntent().getStringExtra("vchcode");
		type = getIntent().getStringExtra("type");
		content = getIntent().getStringExtra("content");
		// The "code" extra is required, because a missing one makes equals throw before any view
		// is set up.
		if (code.equals("4")) {
			FlatTitleWithScan(R.string.error);
			getScanButton().setOnClickListener(this);
		} else {
			FlatTitle(R.string.error);
		}
		Button scan = (Button) findViewById(R.id.ptype_button_scan);
		scan.setBackgroundResource(R.drawable.selector_titlebar_audit_click);
		TextView msg=(TextView) findViewById(R.id.msg);
		// Replaces the literal two-character sequence backslash-n in the server message with the
		// nextrow string resource; a missing "msg" extra would throw here.
		msg.setText(getIntent().getStringExtra("msg").replace("\\n", WlbMiddlewareApplication.getInstance().getApplicationContext().getResources().getString(R.string.nextrow)));
		if(themes.equals("oathemes")){
			ComFunc.ChangeToOA();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ptype_button_scan) {
			// The resubmission always uses type "4" rather than the type this screen received,
			// while keeping the original content. The screen finishes at once, and the response is
			// handled through SubmitAudit's callbacks.
			SubmitAudit.submitAudit(mContext, String.valueOf(vchtype), String.valueOf(vchcode), "4", content);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "ErrorMessagep");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "ErrorMessagep");
	}

}
