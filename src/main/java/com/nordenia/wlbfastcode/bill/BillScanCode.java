/*
 * Scanner screen that the bill screens open with a vchtype extra and that returns a scan result to
 * them. The vchtype read in onCreate drives three things: which menu is inflated, which option
 * dialog the codeOk button shows, and the extra added to the result intent. For 191, the menu and
 * the dialog both offer HandOverOnlineActivity in switch mode or the
 * HandoverWorkProcessListActivity list. For 174 they offer the CompleteCheckListActivity list, and
 * any other value adds neither. Page timing is reported through StatService between resume and
 * pause.
 */
package com.nordenia.wlbfastcode.bill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbfastcode.report.CompleteCheckListActivity;
import com.nordenia.wlbfastcode.report.HandoverWorkProcessListActivity;
import com.nordenia.wlbfastcode.workprocess.HandOverOnlineActivity;
import com.nordenia.wlbmiddleware.scanner.CaptureActivity;

public class BillScanCode extends CaptureActivity {
	private int vchtype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the caller passes no vchtype. That leaves out both bill menus and
		// makes a codeOk tap do only the inherited work.
		vchtype = getIntent().getIntExtra("vchtype", 0);
		// Replaces the listener on codeOk so that its taps are routed through onClick below.
		codeOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The inherited handling runs first for every view; the option dialog is only added on top
		// of it for codeOk.
		super.onClick(v);
		if (v == codeOk) {
			if (vchtype == 191) {
				new AlertDialog.Builder(this)
						.setTitle(txtTitle.getText())
						.setSingleChoiceItems(new String[] { "切换工序", "交接单列表" }, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (which == 0) {
											Intent intent = new Intent();
											// Uses the same extras as the btn_changeworkprocess
											// menu action below, so the dialog and the menu open
											// the hand-over screen the same way.
											intent.putExtra("select", "true");
											intent.setClass(mContext,
													HandOverOnlineActivity.class);
											intent.putExtra("handovertype",
													"switchhandover");
											startActivity(intent);
											dialog.dismiss();
										} else if (which == 1) {
											Intent intent = new Intent();
											intent.setClass(
													mContext,
													HandoverWorkProcessListActivity.class);
											startActivity(intent);
											dialog.dismiss();
										}
									}
								}).show();
			} else if (vchtype == 174) {
				new AlertDialog.Builder(this)
						.setTitle(txtTitle.getText())
						.setSingleChoiceItems(new String[] { "验收单列表" }, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (which == 0) {
											Intent intent = new Intent();
											intent.setClass(
													mContext,
													CompleteCheckListActivity.class);
											startActivity(intent);
											dialog.dismiss();
										}
									}
								}).show();
			}
		}
	}

	protected void backWithoutScan() {
	}

	@Override
	protected void setResultIntent(Intent inten) {
		super.setResultIntent(inten);
		// Added after the base class fills the intent, so the caller's onActivityResult receives
		// the vchtype together with the scan data.
		inten.putExtra("vchtype", vchtype);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater supportMenuInflater = new MenuInflater(
				this.getApplicationContext());
		if (vchtype == 191)
			supportMenuInflater.inflate(R.menu.menu_handoverscancode, menu);
		else if (vchtype == 174) {
			supportMenuInflater.inflate(R.menu.menu_checkacceptscancode, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 处理item选择
		switch (item.getItemId()) {
		case R.id.btn_changeworkprocess:
			Intent intent = new Intent();
			intent.putExtra("select", "true");
			intent.setClass(BillScanCode.this, HandOverOnlineActivity.class);
			intent.putExtra("handovertype", "switchhandover");
			startActivity(intent);
			break;
		case R.id.btn_handover_list:
			Intent intent1 = new Intent();
			intent1.setClass(BillScanCode.this,
					HandoverWorkProcessListActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_checkaccept_list:
			Intent intent2 = new Intent();
			intent2.setClass(BillScanCode.this,
					CompleteCheckListActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "BillScanCodep");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BillScanCodep");
	}
}
