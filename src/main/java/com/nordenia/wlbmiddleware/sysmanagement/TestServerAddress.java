/*
 * Tests a stored server entry: IniParams loads the address and port for the _id in the intent and
 * shows them, and the Test button sends a DbGuid request carrying the app's version. The reply's
 * version field picks the outcome: a server message, an update notice, a client download check, or
 * recording the returned GUID in t_sys_serverlist. Before the GUID is written it is compared with
 * the one already stored for that address and port, and login information is flagged for clearing
 * only when the tested server is the login server and the GUID differs. Outcomes that record a
 * result write it with the current date into the result field.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.update.DownloadManage;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TestServerAddress extends ActivitySupportParent {

	private TextView tvAddress; // 测试地址
	private EditText edtResult;
	private Button btnTest; // 测试
	private Button btnClear; // 清空
	     
	/**
	 * From the "id" extra, 0 when missing; used as the row key for the GUID update.
	 */
	private int serverId = 0;
	/**
	 * Set in mapRow and reused by the test request, the login-server comparison and the GUID
	 * lookup.
	 */
	private String address;
	private String port;
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.test_server);
		if (WlbMiddlewareApplication.DEFINED_ACTIONBAR) {
			Title(R.string.menu_detail_linkset);
		} else {
			getActionBar().setTitle(R.string.menu_detail_linkset);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setupViews();
		IniParams();
	}
	
	// 初始化控件
	private void setupViews() {
		tvAddress = (TextView) findViewById(R.id.testserver_tvtestaddress);
		edtResult = (EditText) findViewById(R.id.testserver_edttestresult);
		btnTest = (Button) findViewById(R.id.testserver_btntest);
		btnTest.setOnClickListener(new TestOnClick());
		btnClear = (Button) findViewById(R.id.testserver_btnclear);
		btnClear.setOnClickListener(new ClearOnClick());
	}
	
	private void IniParams() {
		serverId = getIntent().getIntExtra("id", 0);

		// Unlike the edit screen, no filter on the sys column is applied here.
		sysDb.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int row) {
				address = cursor.getString(cursor.getColumnIndex("address"));
				port = cursor.getString(cursor.getColumnIndex("port"));
				// The resource text is joined into the format pattern, so it must contain no %
				// characters; the result reads label：address:port.
				tvAddress
						.setText(String.format(
								getRString(R.string.TestServerAddress_sub_testaddress)
										+ "：%s:%s", address, port));
				return cursor;
			}
		}, "select address, port from [t_sys_serverlist] where _id = ?",
				new String[] { String.valueOf(serverId) });
	}

	// 查看服务器GUID的值
	private String guidWithAddressAndIP(String address, String port) {
		// Reads through the instance from getSysDBInstancetemp rather than sysDb, keyed by address
		// and port instead of _id; ServerConfig rejects duplicate address and port pairs, so one
		// row is expected.
		SQLiteTemplate sysDB = SQLiteTemplate
				.getSysDBInstancetemp(mContext);
		String guid = sysDB.getStringFromSQL(
				"select guid from t_sys_serverlist where address=? and port=?",
				new String[] { address, port });
		return guid;
	}

	// SQL 字符串中的单引号转义
	private static String escapeSql(String value) {
		// Doubles single quotes so the GUID and oldversion text fit inside the quoted literals of
		// the formatted UPDATE, e.g. it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "TestServerAddressp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "TestServerAddressp");
	}

	// ---------------------------------------自定义控件事件-------------------------------------//
	// 清空按钮
	class ClearOnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Only clears the result text; the stored row and preferences are unchanged.
			edtResult.setText("");
		}
	}
	
	// 测试按钮
	class TestOnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// 测试地址
			String httpUrl = String.format(
					"http://%s:%s/uPhoneServer.pas",
					address, port);

			// Sends FuncType=DbGuid to the stored host and port; the process listener below adds
			// the version parameter to the request.
			HttpUtils
					.httpGetObject(
							mContext,
							httpUrl,
							new String[] { "FuncType"					},
									new String[] { "DbGuid"									},
									0,
									new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

										@Override
										public void doHttpSucess(JSONObject res) {
											
											// Stays empty if dbguid is missing, which later
											// selects the failure text.
											String guid ="";
											
											try {
												// guid is assigned before timeout is read, so a
												// missing timeout key keeps the GUID but skips
												// saving the timeout.
												guid = res.getString("dbguid");
												
												SharePreferenceUtil spu = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
												
												//获得MIS的超时时间
												spu.setSyncDataTimeOut(res.getString("timeout"));
												
											} catch (JSONException e) {
												e.printStackTrace();
											}
											
											try {
												//验证结果
												if(res.getString("version").equals("accountbigger")){
													
													// accountbigger: only the server's msg is shown;
													// nothing is stored and the result field is left as
													// it was.
													ToastUtil.showMessage(mContext, res.getString("msg"));
													
												}else if(res.getString("version").equals("mobilebigger")){
													
													// mobilebigger: a missing isupdate counts as "false"
													// and shows the fixed mobilebigger text; any other
													// value shows the server's msg and then records the
													// GUID as the default branch does.
													String isupdate ="";
													if(res.has("isupdate")){
														isupdate = res.getString("isupdate");
													}else{
														isupdate = "false";
													}
													
													if(isupdate.equals("false"))
														ToastUtil.showMessage(mContext, R.string.mobilebigger);
													else{
														ToastUtil.showMessage(mContext, res.getString("msg"));
														
														if (!guid.equals("")) {
															// 有改动才需要清除登录信息
															SharePreferenceUtil spu = new SharePreferenceUtil(
																	mContext,
																	WlbMiddlewareApplication.SAVE_FILENAME);
															if (spu.loginchooseserverip().equals(
																	address)
																	&& spu.loginchooseserverport()
																			.equals(port)) {
																// Read before the UPDATE below, since afterwards the
																// stored GUID would equal the new one and the flag
																// would always be false. Example: stored A, returned
																// B gives clearlogininfo true; stored B, returned B
																// gives false.
																String guidOld = guidWithAddressAndIP(
																		address, port);
																spu.save(
																		"clearlogininfo",
																		!guid.equals(guidOld));
															}
															// Writes by serverId while guidOld was read by
															// address and port; deletebaseinfo takes the reply's
															// oldversion.
															sysDb.execSQL(String
																	.format("update [t_sys_serverlist] set [guid]='%s',[deletebaseinfo]='%s' where _id=%d",
																			escapeSql(guid),
																			escapeSql(res.getString("oldversion")),
																			serverId));

															edtResult
																	.setText(String
																			.format("%s "
																					+ getRString(R.string.TestServerAddress_sub_testsuccess),
																					ComFunc.getNowDate()));
														} else
															edtResult
																	.setText(String
																			.format("%s "
																					+ getRString(R.string.TestServerAddress_sub_testfail),
																					ComFunc.getNowDate()));
													}
												} // 服务器需要升级
												else if (res.getString("version")
														.equals("serverbigger")) {
													// Uses the address and port loaded for this row, the
													// same ones the test request was sent to.
													WlbMiddlewareApplication.SERVERPORT = port;
													// serverbigger: sets the application-wide address
													// and port to the tested server, then DownloadManage
													// checks for and downloads a newer client. No GUID
													// is recorded.
													WlbMiddlewareApplication.SERVERADDRESS = address;
													
													// 检测是否有新版本，并且下载
													DownloadManage downManger = new DownloadManage(
															mContext, true);
													downManger.checkDownload();
												} else {
													// Any other version value records the GUID the same
													// way as the mobilebigger update path.
													if (!guid.equals("")) {
														// 有改动才需要清除登录信息
														SharePreferenceUtil spu = new SharePreferenceUtil(
																mContext,
																WlbMiddlewareApplication.SAVE_FILENAME);
														if (spu.loginchooseserverip().equals(
																address)
																&& spu.loginchooseserverport()
																		.equals(port)) {
															String guidOld = guidWithAddressAndIP(
																	address, port);
															spu.save(
																	"clearlogininfo",
																	!guid.equals(guidOld));
														}
														sysDb.execSQL(String
																.format("update [t_sys_serverlist] set [guid]='%s',[deletebaseinfo]='%s' where _id=%d",
																		escapeSql(guid),
																		escapeSql(res.getString("oldversion")),
																		serverId));

														edtResult
																.setText(String
																		.format("%s "
																				+ getRString(R.string.TestServerAddress_sub_testsuccess),
																				ComFunc.getNowDate()));
													} else
														edtResult
																.setText(String
																		.format("%s "
																				+ getRString(R.string.TestServerAddress_sub_testfail),
																				ComFunc.getNowDate()));
												}
												
											} catch (JSONException e) {
												
												// Reached when version, msg, isupdate or oldversion
												// is missing; steps done before the missing key,
												// such as saving clearlogininfo, stay in effect.
												edtResult
												.setText(String
														.format("%s "
																+ getRString(R.string.testfailorversionwrong),
																ComFunc.getNowDate()));
												
												return;
											}
										}
									},
									new HttpAsyncTaskBase.OnHttpProcessListener() {

										@Override
										public boolean doHttpProcess(
												List<NameValuePair> nvps) {
											// Appends the client version from VERSION_TOSERVER to
											// the request parameters.
											nvps.add(new BasicNameValuePair("version",WlbMiddlewareApplication.VERSION_TOSERVER));
											return true;
										}
									}, new HttpAsyncTaskBase.OnHttpErroListener() {

										@Override
										public void doHttpError() {
											// A failed request shows the failure text with the
											// current date; nothing is stored.
											edtResult
													.setText(String
															.format("%s "
																	+ getRString(R.string.TestServerAddress_sub_testfail),
																	ComFunc.getNowDate()));
										}
									}, false);
		}
	}
}
