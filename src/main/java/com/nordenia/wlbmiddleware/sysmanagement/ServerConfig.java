/*
 * Edits one entry of the t_sys_serverlist table (name, address, port), either creating a new row
 * or changing or deleting the one whose _id arrives in the intent. onCreate binds the views before
 * IniParams fills them, and IniParams keeps the loaded address and port in addressOld and portOld.
 * Saving and deleting compare those stored values with the login server held in preferences, and
 * set the clearlogininfo flag when they match. After a save the server is asked for its database
 * GUID, which is written back to the row, and the activity closes once that request succeeds or
 * fails.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig extends ActivitySupportParent {

	private EditText edtServerName; // 名称
	private EditText edtServerAddress; // 地址
	private EditText edtServerPort; // 端口
	private Button btnOk;
	private Button btnDelete;

	/**
	 * Zero in add mode; after an insert it is replaced by the new row's id so the later GUID
	 * update targets that row.
	 */
	private int serverId = 0; // 服务器ID
	/**
	 * Taken from the "isAdd" intent extra, true when the extra is missing; decides between INSERT
	 * and UPDATE and whether the delete button is shown.
	 */
	private boolean isAdd = true; // 是否添加
	/**
	 * Cleared once a save is submitted, so a second press of OK only closes the screen instead of
	 * running the SQL and the request again.
	 */
	private boolean isEnable = true;

	/**
	 * Values as loaded from the database, not as edited; delete and save compare them with the
	 * login server. Both stay empty in add mode.
	 */
	private String addressOld = ""; // 原来地址
	private String portOld = ""; // 原来端口
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.server_config);
		if (WlbMiddlewareApplication.DEFINED_ACTIONBAR) {
			Title(R.string.menu_detail_linkset);
		} else {
			getActionBar().setTitle(R.string.menu_detail_linkset);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// setupViews must run first because IniParams writes into the edit fields and hides the
		// delete button.
		setupViews();
		IniParams();
	}

	// 初始化控件值
	private void IniParams() {
		isAdd = getIntent().getBooleanExtra("isAdd", true);
		serverId = getIntent().getIntExtra("id", 0);
		if (!isAdd) {
			// Only rows whose sys column is not 'no' are loaded; ifnull turns a null sys into an
			// empty string so such rows still match. The fields and the old values are set only
			// inside mapRow.
			sysDb.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
				@Override
				public Cursor mapRow(Cursor cursor, int row) {
					edtServerName.setText(cursor.getString(cursor
							.getColumnIndex("name")));
					addressOld = cursor.getString(cursor
							.getColumnIndex("address"));
					portOld = cursor.getString(cursor
							.getColumnIndex("port"));
					edtServerAddress.setText(addressOld);
					edtServerPort.setText(portOld);
					return cursor;
				}
			},
					"select name, address, port from [t_sys_serverlist] where _id = ? and ifnull(sys,'') <> 'no' ",
					new String[] { String.valueOf(serverId) });
		} else {
			// A new entry has nothing to delete; INVISIBLE keeps the button's space in the layout.
			btnDelete.setVisibility(View.INVISIBLE);
		}
	}

	// 初始化控件
	private void setupViews() {
		edtServerName = (EditText) findViewById(R.id.webconfigure_name);
		edtServerName.addTextChangedListener(new InputTextWatcher(
				edtServerName));
		edtServerAddress = (EditText) findViewById(R.id.webconfigure_address);
		edtServerAddress.addTextChangedListener(new InputTextWatcher(
				edtServerAddress));
		edtServerPort = (EditText) findViewById(R.id.webconfigure_port);

		btnOk = (Button) findViewById(R.id.webconfigure_Ok);
		btnOk.setOnClickListener(new SaveOnClick());

		btnDelete = (Button) findViewById(R.id.webconfigure_delete);
		btnDelete.setOnClickListener(new DeleteOnClick());
	}

	// 判断是否是IP地址
	private boolean isIpAddress(String value) {
		int start = 0;
		int end = value.indexOf('.');
		int numBlocks = 0;

		while (start < value.length()) {

			if (end == -1) {
				end = value.length();
			}

			try {
				int block = Integer.parseInt(value.substring(start, end));
				if ((block > 255) || (block < 0)) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}

			numBlocks++;

			start = end + 1;
			end = value.indexOf('.', start);
		}
		return numBlocks == 4 ? true : false;
	}

	// SQL 字符串中的单引号转义
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a '%s' literal of the formatted
		// SQL, e.g. it's becomes it''s; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onResume() {
		super.onResume(); // 统计
		// The page name must match the one passed to onPageEnd in onPause so the two calls pair
		// up.
		StatService.onPageStart(this, "ServerConfigp");
	}

	@Override
	public void onPause() {
		super.onPause(); // 分析
		StatService.onPageEnd(this, "ServerConfigp");
	}


	// ---------------------------------------自定义控件事件-------------------------------------//
	// 删除按钮
	class DeleteOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Deletion happens only after the user confirms; the cancel button just closes the
			// dialog.
			AlertDialog dlg = new AlertDialog.Builder(mContext)
					.setTitle(R.string.deleteserver_hint)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.confirm,
							new DialogInterfaceOnOkClick()).create();
			dlg.show();
		}
	}

	class DialogInterfaceOnOkClick implements DialogInterface.OnClickListener {
		/**
		 * A row whose _id, address and port all match the demo server constants is kept: the
		 * message is shown and the screen closes without deleting.
		 */
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {

			// 假使是演示链接，就不让删除
			if (sysDb
					.isExistsBySQL(
							"select * from t_sys_serverlist  where _id=? and address=? and port=? ",
							new String[] {
									String.valueOf(serverId),
									WlbMiddlewareApplication.TESTSERVERIP,
									WlbMiddlewareApplication.TESTSERVERPORT })) {
				ToastUtil.showMessage(mContext, "演示服务器不能删除。");
				dialog.dismiss();
				finish();
			} else {
				sysDb.deleteByField("t_sys_serverlist", "_id",
						String.valueOf(serverId));

				// 清除服务器相关的登录信息
				SharePreferenceUtil spu = new SharePreferenceUtil(mContext,
						WlbMiddlewareApplication.SAVE_FILENAME);
				// Uses addressOld and portOld, so the check matches the server as stored, whatever
				// is typed in the fields; when it is the server chosen for login, clearlogininfo
				// is set to true.
				if (spu.loginchooseserverip().equals(addressOld)
						&& spu.loginchooseserverport().equals(portOld)) {
					spu.save("clearlogininfo", true);
				}
				dialog.dismiss();
				finish();
			}
		}
	}

	// 保存按钮
	class SaveOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// False only after an earlier save, whose HTTP request may still be pending.
			if (isEnable == false) {
				finish(); // 已提交保存，直接关闭Activity
				return;
			} else {
				// All three inputs are trimmed, so input of only spaces counts as empty.
				String sName = edtServerName.getText().toString().trim(); // 名称
				String sIp = edtServerAddress.getText().toString().trim(); // ip地址
				String sPort = edtServerPort.getText().toString().trim(); // 端口号

				// 校验合法性
				if (sName.length() == 0) {
					// Checks run in order name, address, port, then the two uniqueness queries;
					// only the first failure is reported.
					Toast.makeText(mContext, R.string.ServerConfig_msg_wrongnullname, Toast.LENGTH_LONG).show();
					edtServerName.setFocusable(true);
				} else if (sIp.length() == 0) {
					Toast.makeText(mContext, R.string.ServerConfig_msg_wrongnulladdress, Toast.LENGTH_LONG).show();
					edtServerAddress.setFocusable(true);
				} else if (sPort.length() == 0) {
					Toast.makeText(mContext, R.string.ServerConfig_msg_wrongnullport, Toast.LENGTH_LONG).show();
					edtServerPort.setFocusable(true);
				} else
					// 名称不能重复
					if (sysDb
							.isExistsBySQL(
									"select * from t_sys_serverlist where name=? and _id<>? ",
									new String[] { sName,
											String.valueOf(serverId) })) {
						// The query excludes the edited row through _id<>?, so an entry may keep
						// its own name; in add mode serverId is 0, so all rows with a nonzero _id
						// are compared.
						Toast.makeText(mContext, R.string.ServerConfig_msg_existssamename, Toast.LENGTH_LONG).show();
						edtServerName.setFocusable(true);
					} else
						// 同一个地址与端口不能重复
						if (sysDb
								.isExistsBySQL(
										"select * from t_sys_serverlist where address=? and port=? and _id<>?",
										new String[] { sIp, sPort,
												String.valueOf(serverId) })) {
							// Address and port are compared as exact strings, so the same host
							// written two different ways is not caught.
							Toast.makeText(mContext, R.string.ServerConfig_msg_existsipandport, Toast.LENGTH_LONG).show();
							edtServerAddress.setFocusable(true);
						} else {
							// Cleared before the SQL runs, so after a failed save the next OK
							// press closes the screen.
							isEnable = false;
							String sSql = "";
							if (isAdd) {
								// Values pass through escapeSql and are formatted into the
								// statement text rather than bound as arguments.
								sSql = String
										.format("INSERT INTO [t_sys_serverlist]"
												+ "([name], [address], [port]) Values"
												+ "('%s','%s','%s')", escapeSql(sName),
												escapeSql(sIp), escapeSql(sPort));
							} else {
								// 假使登录的服务器被修改了或者被删除了，就需要清除登录信息
								SharePreferenceUtil spu = new SharePreferenceUtil(
										mContext,
										WlbMiddlewareApplication.SAVE_FILENAME);
								// In edit mode the flag is set before the UPDATE runs and whenever
								// the edited row was the login server, even if address and port
								// are left unchanged.
								if (spu.loginchooseserverip().equals(addressOld)
										&& spu.loginchooseserverport().equals(
												portOld)) {
									spu.save("clearlogininfo", true);
								}
								sSql = String
										.format("update [t_sys_serverlist] set"
												+ " [name]='%s', [address]='%s', [port]='%s'"
												+ " where _id=%s", escapeSql(sName), escapeSql(sIp),
												escapeSql(sPort), serverId);
							}
							try {
								sysDb.execSQL(sSql); // 执行sql保存
								// last_insert_rowid gives the id of the row just inserted on this
								// connection, so serverId now points at the new entry.
								if (isAdd)
									serverId = sysDb
											.getIntFromSQL(
													"select last_insert_rowid() from t_sys_serverlist",
													null);

								// 更换后的地址
								String httpUrl = String.format(
										"http://%s:%s/uPhoneServer.pas", sIp,
										sPort);

								HttpUtils.httpGetObject(mContext, httpUrl,
										new String[] { "FuncType" },
										new String[] { "DbGuid" }, 0,
										new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

											@Override
											public void doHttpSucess(
													JSONObject res) {
												try {
													// 根据地址写入db gui
													String guid = res
															.getString("dbguid");
													// An empty dbguid leaves the row untouched;
													// otherwise guid and deletebaseinfo, the latter from
													// the oldversion key, are written to the row at
													// serverId.
													if (!guid.equals(""))
														sysDb.execSQL(String
																.format("update [t_sys_serverlist] set"
																		+ " [guid]='%s',[deletebaseinfo]='%s' where _id=%d",
																		escapeSql(guid),
																		escapeSql(res.getString(
																				"oldversion")),
																		serverId));
												} catch (JSONException e) {
													// A missing dbguid or oldversion key ends here;
													// finish below still runs.
													e.printStackTrace();
												}
												finish();
											}
										}, null, new HttpAsyncTaskBase.OnHttpErroListener() {

											@Override
											public void doHttpError() {
												finish();
											}
										}, false);
							} catch (SQLException ex) {
								// When the statement fails, no request is sent and the screen
								// stays open.
								String e = ex.getMessage();
							}
						}
			}
		}
	}
}
