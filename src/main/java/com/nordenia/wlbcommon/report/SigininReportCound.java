/*
 * Collects sign-in report conditions (a date range, an employee and a sign-in source) and
 * downloads the matching records with FuncType GetSignList. It stores them in the local
 * t_store_signin table, then opens SigninReportActivity or SigninDetailsReportActivity.
 * onlyLookSelf, read from t_base_menulimit at start, decides two things: whether the employee
 * field is locked to the logged-in operator, and whether every local login user can be picked. The
 * search menu item first resolves a typed employee name to an id on the server, then branches on
 * the radiobtn_signin button. Home and back lead to a screen chosen by CONNECTSYS.
 */
package com.nordenia.wlbcommon.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigininReportCound extends ActivitySupportParent implements
		View.OnClickListener {

	/**
	 * Static, so the chosen range survives across instances of this screen; it starts from the
	 * application-wide STARTDATE and ENDDATE.
	 */
	private static String startDate = WlbMiddlewareApplication.STARTDATE,
			endDate = WlbMiddlewareApplication.ENDDATE;
	private TextView textview_startdate, textview_enddate;
	private EditText et_salesman;
	private ImageButton btn_salesmanselcet;
	private Spinner spinner_signfrom;
	private LinearLayout login_ll_user;
	/**
	 * Sent as userrec; an empty value means the summary search is not filtered by employee.
	 */
	public String employeeid = "";// 人员编号
	private List<UserInfo> mLoginUserInfoList = new ArrayList<UserInfo>();
	/**
	 * Sent as signfrom; it starts as "0", but OnSpinnerItemSelect sets an empty string for
	 * position 0.
	 */
	private String spinnerSelect = "0";// 那些地方签到，默认全部
	/**
	 * True when t_base_menulimit has a row for menuid 309 and the current OPERATORID; then all
	 * local login users are offered, otherwise the employee is fixed to the operator.
	 */
	private boolean onlyLookSelf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_signinreportcound);
		// 查看权限
		onlyLookSelf = db.isExistsBySQL(
				"select * from t_base_menulimit  where menuid=? and loginid=? ",
				new String[] { "309", WlbMiddlewareApplication.OPERATORID + "" });
		getActionBar().setTitle(R.string.menu_detail_signinreport);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		textview_startdate = (TextView) findViewById(R.id.textview_startdate);
		textview_enddate = (TextView) findViewById(R.id.textview_enddate);
		SelectDataInit();
		textview_startdate.setOnClickListener(this);
		textview_enddate.setOnClickListener(this);
		et_salesman = (EditText) findViewById(R.id.et_salesman);
		btn_salesmanselcet = (ImageButton) findViewById(R.id.btn_salesmanselcet);
		login_ll_user = (LinearLayout) findViewById(R.id.login_ll_user);
		login_ll_user.setOnClickListener(this);
		btn_salesmanselcet.setOnClickListener(this);

		// Must run after onlyLookSelf is set, because the query depends on it; an empty result
		// hides the selector button.
		setLoginUserInfoList();
		// 无权限隐藏选择人员按钮
		if (mLoginUserInfoList.size() <= 0) {
			btn_salesmanselcet.setVisibility(View.GONE);
		}

		// 选择从哪个地方签到
		spinner_signfrom = (Spinner) findViewById(R.id.spinner_signfrom);
		ArrayAdapter<String> signFromAdapter = new ArrayAdapter<String>(
				mContext,
				R.layout.wlb_item_spinner,
				new String[] { "全部", "单据生成", "手动签到",
						"自动签到" });
		spinner_signfrom.setAdapter(signFromAdapter);
		spinner_signfrom.setOnItemSelectedListener(new OnSpinnerItemSelect());

		// Without the menulimit row, the name and id are preset to the logged-in operator and both
		// controls are disabled, so only the operator's own records can be searched.
		if (!onlyLookSelf) {
			et_salesman.setText(WlbMiddlewareApplication.LOGINNAME);
			employeeid = WlbMiddlewareApplication.OPERATORID;
			login_ll_user.setEnabled(false);
			et_salesman.setEnabled(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 吊起自定义菜单布局
		MenuInflater mi = new MenuInflater(this.mContext);
		mi.inflate(R.menu.menu_signreport, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home opens OAMainActivity with type 6 for "oa", or LocationOverlayActivity for
		// "carsale"; for any other CONNECTSYS only super runs.
		if (id == android.R.id.home) {
			if (WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
				Intent intent = new Intent();
				intent.setClassName(mContext,
						"com.nordenia.wlboamenu.OAMainActivity");
				intent.putExtra("type", 6);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}
			if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale")) {
				Intent intent = new Intent();
				intent.setClassName(mContext,
						"com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity");
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			}

		}
		if (id == R.id.actionbutton_signreport_search) {
			// A typed name is resolved first. employeeid is cleared, getRecByFullName is called,
			// and only the first row's rec is kept; no match or an HTTP error shows nodatafound,
			// and no search runs.
			if (!et_salesman.getText().toString().trim().equals("")) {
				employeeid = "";
				HttpUtils.httpGetArray(
						mContext,
						new String[] { "FuncType", "fullname" },
						new String[] { "getRecByFullName",
								et_salesman.getText().toString().trim() },
						-1,
						new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

							@Override
							public void doHttpSucess(JSONArray result) {
								try {
									if (result.length() <= 0) {
										employeeid = "";
										ToastUtil.showMessage(mContext,
												R.string.nodatafound);
									} else {
										JSONObject jObj = result.getJSONObject(0);
										employeeid = jObj.getString("rec");
										// A checked radiobtn_signin runs the summary report;
										// otherwise the detail report runs.
										if (((RadioButton) findViewById(R.id.radiobtn_signin))
												.isChecked()) {
											searchSignReport();
										} else {
											searchSignReportDetail();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new HttpAsyncTaskBase.OnHttpProcessListener() {

							@Override
							public boolean doHttpProcess(
									List<NameValuePair> nameValuePairs) {
								return true;
							}
						}, new HttpAsyncTaskBase.OnHttpErroListener() {

							@Override
							public void doHttpError() {
								ToastUtil.showMessage(mContext,
										R.string.nodatafound);
							}
						}, false);
			} else {
				// With an empty name, the summary searches all employees, while the detail search
				// stops with a select_emplloyee toast.
				if (((RadioButton) findViewById(R.id.radiobtn_signin))
						.isChecked()) {
					searchSignReport();
				} else {
					searchSignReportDetail();
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * super is not called, so when CONNECTSYS is neither "oa" nor "carsale" the back key does
	 * nothing.
	 */
	@Override
	public void onBackPressed() {

		if (WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
			Intent intent = new Intent();
			intent.setClassName(mContext,
					"com.nordenia.wlboamenu.OAMainActivity");
			intent.putExtra("type", 6);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}
		if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale")) {
			Intent intent = new Intent();
			intent.setClassName(mContext,
					"com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity");
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}

	}

	@Override
	protected void SetSelectDate() {
		// Builds "year-month-day hour:minute" from the picker fields set by the parent class.
		String date = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-"
				+ DisPlayUtil.toDdbit(mDayOfMonth) + " "
				+ DisPlayUtil.toDdbit(mHour) + ":"
				+ DisPlayUtil.toDdbit(mMinute);
		// dateTag 1 and 2 come from the SelectDateOnClick calls in onClick; any other tag sets the
		// whole month, from day 01 00:00 to mLastDay 23:59.
		switch (dateTag) {
		case 1:
			startDate = date;
			break;
		case 2:
			endDate = date;
			break;
		default:
			startDate = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear)
					+ "-01 00:00";
			endDate = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-"
					+ mLastDay + " 23:59";
			break;
		}
		// Both text views are refreshed because toReportActivity and postParams read the dates
		// from them, not from the fields.
		textview_startdate.setText(startDate);
		textview_enddate.setText(endDate);
	}

	/**
	 * Lists loginname in mLoginUserInfoList order with the first entry preselected; a choice fills
	 * the name and employeeid from the same index.
	 */
	private void GetUser() {
		String[] list = new String[mLoginUserInfoList.size()];
		for (int i = 0; i < mLoginUserInfoList.size(); i++) {
			list[i] = mLoginUserInfoList.get(i).loginname;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.SigininReportCound_sub_title)
				.setSingleChoiceItems(list, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								et_salesman
										.setText(mLoginUserInfoList.get(which).loginname);
								employeeid = mLoginUserInfoList.get(which).loginid;
								dialog.dismiss();
							}
						})
				.setNegativeButton(getRString(R.string.label_cancel), null)
				.show();
	}

	// 设置登录用户的名称和编号集合
	private void setLoginUserInfoList() {

		String sql = null;

		// When onlyLookSelf is false, the query is limited to the current operator's loginid; when
		// true, all rows are read.
		if (!onlyLookSelf)
			sql = "select loginid, loginname, password from t_sys_loginuser where loginid="
					+ WlbMiddlewareApplication.OPERATORID;
		else
			sql = "select loginid, loginname, password from t_sys_loginuser";

		// Each cursor row becomes a UserInfo read by column name, and the result replaces the
		// list.
		mLoginUserInfoList = db.queryForList(new SQLiteTemplate.RowMapper<UserInfo>() {
					@Override
					public UserInfo mapRow(Cursor c, int index) {
						UserInfo userInfo = new UserInfo();
						userInfo.loginid = c.getString(c
								.getColumnIndex("loginid"));
						userInfo.loginname = c.getString(c
								.getColumnIndex("loginname"));
						userInfo.password = c.getString(c
								.getColumnIndex("password"));
						return userInfo;
					}
				}, sql, null);
	}

	private void searchSignReport() {

		// Clearing employeeid on an empty name keeps an id picked earlier from being sent.
		if (et_salesman.getText().toString().trim().equals("")) {
			employeeid = "";
		}
		getDataFromServer(false);
	}

	private void searchSignReportDetail() {

		if (et_salesman.getText().toString().trim().equals("")) {
			showToast(R.string.select_emplloyee);
		} else {
			getDataFromServer(true);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_startdate) {
			SelectDateOnClick(1, true, startDate);
		} else if (id == R.id.textview_enddate) {
			SelectDateOnClick(2, true, endDate);
		} else if (id == R.id.btn_salesmanselcet) {
			GetUser();
		} else if (id == R.id.login_ll_user) {
			GetUser();
		}
	}

	// 传参数到签到报表
	private void toReportActivity(Class<?> toActivityClass) {
		Intent intent = new Intent();
		// The intent carries only the dates and employeeid; the records themselves exist only in
		// t_store_signin.
		intent.putExtra("startDate", textview_startdate.getText().toString()
				.trim());
		intent.putExtra("endDate", textview_enddate.getText().toString().trim());
		intent.putExtra("employeeid", employeeid);// 条件不一样，传过去的人员编号不一样
		intent.setClass(mContext, toActivityClass);
		this.mContext.startActivity(intent);
	}

	// 从服务器获取指定日期和人员的签到信息
	private void getDataFromServer(final boolean detailsReportClicked) {
		// The process listener adds the json parameter built by postParams before sending; on
		// success the records are saved, then the report opens.
		HttpUtils.httpGetArray(mContext,
				new String[] { "FuncType" },
				new String[] { "GetSignList" }, R.string.loading,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

					@Override
					public void doHttpSucess(JSONArray result) {
						saveData(result);// 保存数据
						if (result.length() <= 0)
							return;
						if (detailsReportClicked)// 调用具体签到报表或者签到明细报表
							toReportActivity(SigninDetailsReportActivity.class);// 签到明细

						else
							toReportActivity(SigninReportActivity.class);// 签到报表

					}

				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("json",
								postParams()));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.nodatafound);
					}
				}, false);

	}

	// 保存从服务器获取的签到信息
	private void saveData(JSONArray result) {
		if (result.length() <= 0) {
			Toast.makeText(mContext, R.string.nodatafound, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The delete runs before and outside the transaction. A failed row rolls back all
			// inserts but leaves the table empty, and because errors are caught, the caller still
			// opens the report.
			db.execSQL("delete from t_store_signin");
			db.getDatabase().beginTransaction();// 开启事务
			try {
				for (int i = 0; i < result.length(); i++) {
					JSONObject jObj = result.getJSONObject(i);
					ContentValues content = new ContentValues();
					// Server keys map to table columns as follows: userrec to loginid, efullname
					// to loginname, comment to details, and x and y to baidux and baiduy; signdate
					// passes through millisToFormatDate.
					content.put("loginid", jObj.getString("userrec"));
					content.put("loginname", jObj.getString("efullname"));
					content.put("details", jObj.getString("comment"));
					content.put("address", jObj.getString("address"));
					content.put("date",
							DisPlayUtil.millisToFormatDate(jObj
									.getString("signdate")));
					content.put("mobileno", jObj.getString("mobileno"));
					content.put("baidux", jObj.getString("x"));
					content.put("baiduy", jObj.getString("y"));

					// These keys are optional; when absent they default to an empty string or 0.
					content.put("ctypeid",
							jObj.has("ctypeid") ? jObj.getString("ctypeid") : "");
					content.put("vchcode", jObj.has("vchcode") ? jObj.getInt("vchcode") : 0);
					content.put("vchtype", jObj.has("vchtype") ? jObj.getInt("vchtype") : 0);
					content.put("signfrom", jObj.has("signfrom") ? jObj.getString("signfrom") : "");

					db.insert("t_store_signin", content);
				}
				db.getDatabase().setTransactionSuccessful();
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.getDatabase().endTransaction();// 结束事务
			}

		}
	}

	private String postParams() {
		JSONObject job = new JSONObject();
		try {
			job.put("begindate", textview_startdate.getText().toString()
					.trim());
			job.put("enddate", textview_enddate.getText().toString().trim());
			job.put("userrec", employeeid);
			job.put("signfrom", spinnerSelect);// 全部或单据或手动或自动

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return job.toString();
	}

	/**
	 * Positions follow the string order given in onCreate: 0 (all) gives an empty string, and 1 to
	 * 3 give SIGN_BILL, SIGN_MANUAL and SIGN_AUTO.
	 */
	class OnSpinnerItemSelect implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				spinnerSelect = "";
				break;
			case 1:
				spinnerSelect = WlbMiddlewareApplication.SIGN_BILL;
				break;
			case 2:
				spinnerSelect = WlbMiddlewareApplication.SIGN_MANUAL;
				break;
			case 3:
				spinnerSelect = WlbMiddlewareApplication.SIGN_AUTO;
				break;
			default:
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * One t_sys_loginuser row, filled by setLoginUserInfoList through the no-argument constructor.
	 */
	private class UserInfo {

		private String loginid;
		private String loginname;
		private String password;

		private UserInfo(String loginid, String loginname, String password) {
			super();
			this.loginid = loginid;
			this.loginname = loginname;
			this.password = password;
		}

		private UserInfo() {
			super();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPageEnd call in onPause under the same page name.
		StatService.onPageStart(this, "SigininReportCoundp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "SigininReportCoundp");
	}

}
