/*
 * Home screen with two scanning tasks: handover (menu 18) and check-accept (menu 19). Each task
 * needs a row in t_base_menulimit for the current operator. Both tasks start BillScanCode for a
 * result under TO_GET_BARCODE and pass vchtype 191 or 174. onActivityResult expects that vchtype
 * in the returned data and uses it to open BillHandOver or BillCheckAccept with the scanned
 * barcode. When no work process is stored, handover first opens work-process setup, and that
 * result under TO_SELECT_WORKPROCESS leads straight into the handover scan. onCreate also makes
 * sure the local bakserialno table exists and has a type column.
 */
package com.nordenia.wlbfastcode;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbfastcode.bill.BillCheckAccept;
import com.nordenia.wlbfastcode.bill.BillHandOver;
import com.nordenia.wlbfastcode.bill.BillScanCode;
import com.nordenia.wlbfastcode.userconfig.UserConfigActivity;
import com.nordenia.wlbfastcode.workprocess.HandOverOnlineActivity;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

public class MainActivity extends ActivitySupportParent {

	/** 判断菜单是否有权限使用 */
	private boolean hasPermission(String menuid) {
		boolean havePermission = false;// 权限标志
		System.out.println(WlbMiddlewareApplication.OPERATORID);
		if (WlbMiddlewareApplication.getInstance() != null) {
			// Freeing the shared instance and clearing db gets a new database instance for each
			// check, so the null test below always takes the reopen branch.
			SQLiteTemplate.freeDBInstance();
			db = null;
			if (db == null || db.getDatabase() == null) {
				db = SQLiteTemplate.getDBInstance();
			}
			if (db != null && db.getDatabase() != null) {
				String sql = "select * from t_base_menulimit where menuid=? and loginid=?";
				String[] selectArgs = new String[]{menuid, WlbMiddlewareApplication.OPERATORID};
				// True when at least one row matches both the menu id and OPERATORID. With no
				// application instance or no open database, the result stays false and the caller
				// shows the no-permission toast.
				havePermission = db.isExistsBySQL(sql, selectArgs);
			}
		}
		return havePermission;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().hide();
		TextView accountname = (TextView) findViewById(R.id.accountname);
		SharePreferenceUtil util = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
		// Shows the account name kept in the SAVE_FILENAME preferences.
		accountname.setText(util.getAccountName());
		// 进入设置userconfigactivity
		Button btn_title_menu = (Button) findViewById(R.id.btn_title_menu);
		btn_title_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(MainActivity.this,
						UserConfigActivity.class);
				startActivity(mIntent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});

		// 交接事件监听
		Button handover = (Button) findViewById(R.id.handover);
		handover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasPermission("18")) {
					// 判断是否已选择过工序
					SharePreferenceUtil util = new SharePreferenceUtil(
							mContext,
							CommonUtil.getCurrentWorkProcessKey(mContext));
					// An empty process type id means no work process has been chosen yet, so setup
					// runs first and scanning starts from its result under TO_SELECT_WORKPROCESS.
					if (util.get("gxtypeid").compareTo("") == 0) {
						// 进入工序设置界面
						Intent intent = new Intent();
						intent.setClass(mContext, HandOverOnlineActivity.class);
						intent.putExtra("handovertype", "sethandover");
						startActivityForResult(intent, TO_SELECT_WORKPROCESS);
					} else {
						// 进入扫描二维码交接界面
						scanCodeForHandOver();
					}
				} else {
					ToastUtil.showMessage(mContext, getRString(R.string.menu_nolimite));
				}
			}
		});

		// 验货事件监听
		findViewById(R.id.completiontest).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasPermission("19")) {
							Intent intent = new Intent();
							intent.setClass(mContext, BillScanCode.class);
							intent.putExtra("flog",
									getRString(R.string.bill_checkaccept));
							intent.putExtra("prompt",
									getRString(R.string.scancode_hint));
							// onActivityResult maps 174 to BillCheckAccept.
							intent.putExtra("vchtype", 174);
							intent.putExtra("fastcodebillscan", true);
							startActivityForResult(intent, TO_GET_BARCODE);
						} else {
							ToastUtil.showMessage(mContext, getRString(R.string.menu_nolimite));
						}
					}

				});
		// The "if not exists" clause makes this step do nothing after the first launch.
		db.execSQL("create table if not exists [bakserialno] (id int default 0, [serialno] nvarchar(100) default '', [sncomment] nvarchar(255) default '')");
		// The check is a substring match on the table's stored CREATE text, so any "type" in that
		// text counts as present; the ALTER runs only for a table created without it.
		if (!checkColumnExists(db.getDatabase(), "bakserialno", "type")) {
			db.execSQL("alter table bakserialno add [type] nvarchar(4) default '' ");
		}
	}

	/***
	 * 判断某一张表中是否存在指定的字段
	 * 
	 * @param db
	 *            数据库
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            列名
	 * @return 如果存在返回true，否则返回false
	 */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// Finds the sqlite_master row for the table whose SQL contains the column name, for
			// example name bakserialno with sql like '%type%'.
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
					new String[]{tableName, "%" + columnName + "%"});
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}

		} catch (Exception e) {
			// A failed query is printed and reported as false, and the finally block closes the
			// cursor in both cases.
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 开始扫描条形码(交接)
	 */
	private void scanCodeForHandOver() {
		Intent intent = new Intent();
		intent.setClass(mContext, BillScanCode.class);
		intent.putExtra("flog", getRString(R.string.bill_handover));
		intent.putExtra("prompt", getRString(R.string.scancode_hint));
		// onActivityResult maps 191 to BillHandOver.
		intent.putExtra("vchtype", 191);
		intent.putExtra("fastcodebillscan", true);
		startActivityForResult(intent, TO_GET_BARCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all routing and go only to super.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TO_GET_BARCODE) {
				// A missing vchtype reads as 0, which matches neither known type, so the method
				// returns without starting anything and without calling super.
				int vchtype = data.getIntExtra("vchtype", 0);
				Intent intent = new Intent();
				intent.putExtra("barcode", data.getStringExtra("barcode"));
				if (vchtype == 191) {
					intent.setClass(mContext, BillHandOver.class);
				} else if (vchtype == 174) {
					intent.setClass(mContext, BillCheckAccept.class);
				} else {
					return;
				}
				startActivity(intent);
			} else if (requestCode == TO_SELECT_WORKPROCESS) {
				scanCodeForHandOver();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "MainActivityp");
	}
	
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "MainActivityp");
	}
}
