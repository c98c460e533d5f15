/*
 * Routes two broadcast actions to a host activity. An "auditFinish" broadcast whose "fun" extra is
 * "finishActivity" closes the activity. An "auditUpdate" broadcast whose "fun" extra is
 * "updateData" asks it to refresh, but only when it is an AuditBillMain. The caller registers this
 * receiver with the filters from the two getters, which are built from the same action strings
 * that onReceive compares against.
 */
package com.nordenia.wlbcommon.auditbill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * A receiver  class
 * @ClassName: AuditUpdateReceiver
 *
 */
public class AuditUpdateReceiver extends BroadcastReceiver {
	private String finishName = "auditFinish";
	private String updateName = "auditUpdate";
	private IntentFilter auditFinishFilter = new IntentFilter(finishName);
	private IntentFilter auditUpdateFilter = new IntentFilter(updateName);
	private ActivitySupportParent mActivity;

	public AuditUpdateReceiver(ActivitySupportParent activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both the action and the "fun" extra must match, so an intent with an unknown or missing
		// extra is silently ignored.
		if (finishName.equals(intent.getAction())) {
			String opFun = intent.getStringExtra("fun");
			if ("finishActivity".equals(opFun)) {
				this.finishActivity();
			}
		} else if (updateName.equals(intent.getAction())) {
			String opFun = intent.getStringExtra("fun");
			if ("updateData".equals(opFun)) {
				this.updataData();
			}
		}
	}

	/**
	 * 
	 * From Activity finish
	 *
	 */
	public void finishActivity() {
		if(mActivity != null) {
			mActivity.finish();
		}
	}

	/**
	 * A null activity also fails the instanceof test, so this does nothing unless the host is an
	 * AuditBillMain.
	 */
	public void updataData() {
		if(mActivity instanceof AuditBillMain) {
			((AuditBillMain)mActivity).updataData();
		}
	}

	public IntentFilter getFinishIntentFilter() {
		return this.auditFinishFilter;
	}
	public IntentFilter getUpdateIntentFilter() {
		return this.auditUpdateFilter;
	}
}
