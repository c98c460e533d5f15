/*
 * Shows one customer's basic record from a local SQLite table and the same customer's fund details
 * from a server, on two scroll panes that the user switches between. The typeid field is the state
 * they share: the customer picker sets it through onActivityResult, message 1 on handleResult then
 * reads that row locally and fills the basic fields, and tapping the fund button posts typeid to
 * the server, whose reply comes back as message 2 and fills the fund fields. Both panes are filled
 * in handleMessage, and every value passes through handleNoData, so missing, empty or "null"
 * values show as a single space.
 */
package com.nordenia.wlbcommon.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *客户档案查询
 */
public class SearchBTypeActivityOld extends ActivitySupport implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	// 客户编号查询BTYPE码
	private Button btn_searchbtype_search;

	/*************************************************** 顶部切换Button、ScrollView ***************************************************/
	// 基本档案
	private Button btn_report_basefile;

	// 资金信息
	private Button btn_report_fundmsg;

	// 基本档案
	private ScrollView sl_deptsearch_basefile;

	// 资金信息
	private ScrollView sl_deptsearch_fundmsg;

	/*************************************************** 基本档案包含涉及参数 ***************************************************/
	// ID
	private TextView tv_id;
	// 客户名称
	private TextView tv_name;
	// 联系地址
	private TextView tv_address;
	// 电子邮件
	private TextView tv_email;
	// 联系人
	private TextView tv_contacts;
	// 备注
	private TextView tv_remark;
	// 电话
	private TextView tv_phone;
	// 传真
	private TextView tv_fax;

	/*************************************************** 资金信息包含涉及参数 ***************************************************/
	// 开户银行及账号
	private TextView tv_bank;
	// 银行账号
	private TextView tv_account;
	// 纳税登记号
	private TextView tv_taxnumber;
	// 预购款
	private TextView tv_preartotal;
	// 应收款
	private TextView tv_artotal;

	// 客户查询输入框
	private EditText et_btypedept;

	/**
	 * The layout must be set before initWidget, because each findViewById there looks up a view
	 * inside it; mContext is the context that getDataFromNet later passes to HttpUtils.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deptsearch);
		mContext = this;
		getActionBar().setTitle(R.string.menu_detail_searchdepartment);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initWidget();
	}

	/**
	 * Finishes only for the action bar's home (up) arrow; every item, home included, is still
	 * passed on to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	// 控件初始化
	private void initWidget() {

		// 顶部切换button
		btn_report_basefile = (Button) findViewById(R.id.btn_report_basefile);
		btn_report_fundmsg = (Button) findViewById(R.id.btn_report_fundmsg);
		// 设置顶部切换button监听器
		btn_report_basefile.setOnClickListener(this);
		btn_report_fundmsg.setOnClickListener(this);

		// 顶部切换ScrollView
		sl_deptsearch_basefile = (ScrollView) findViewById(R.id.sl_deptsearch_basefile);
		sl_deptsearch_fundmsg = (ScrollView) findViewById(R.id.sl_deptsearch_fundmsg);

		// 客户编号查询Button
		btn_searchbtype_search = (Button) findViewById(R.id.btn_searchbtype_search);
		// 设置客户编号查询button监听器
		btn_searchbtype_search.setOnClickListener(this);

		// 基本档案涉及控件findView
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_email = (TextView) findViewById(R.id.tv_email);
		// The layout id here is spelled tv_contancts, unlike the field name, so a rename must
		// touch both.
		tv_contacts = (TextView) findViewById(R.id.tv_contancts);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_fax = (TextView) findViewById(R.id.tv_fax);

		// 资金信息findView
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_taxnumber = (TextView) findViewById(R.id.tv_taxnumber);
		tv_preartotal = (TextView) findViewById(R.id.tv_preartotal);
		tv_artotal = (TextView) findViewById(R.id.tv_artotal);

		// 客户查询输入框
		et_btypedept = (EditText) findViewById(R.id.et_btypedept);
	}

	/**
	 * 根据字段key的值在本地库中查询客户信息，同时记下查到的typeid。
	 * @return 一个JSONObject对象
	 */
	protected JSONObject searchMsg(String key, String value) {
		// The key is concatenated into the SQL as the column name, so it must be a real column of
		// t_base_btype, while the value is bound through the ? placeholder. The handler treats a
		// null or empty result as no match.
		JSONObject jObj = db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>() {

			@Override
			public JSONObject mapRow(Cursor cursor, int index) {
				JSONObject jObj = new JSONObject();
				// This writes the activity's typeid field as a side effect, so mapping a row
				// replaces whatever typeid held before.
				typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				String fullname = cursor.getString(cursor
						.getColumnIndex("fullname"));
				String usercode = cursor.getString(cursor
						.getColumnIndex("usercode"));
				String telandaddress = cursor.getString(cursor
						.getColumnIndex("telandaddress"));
				String area = cursor.getString(cursor.getColumnIndex("area"));
				String fax = cursor.getString(cursor.getColumnIndex("fax"));
				String person = cursor.getString(cursor
						.getColumnIndex("person"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String comment = cursor.getString(cursor
						.getColumnIndex("comment"));

				try {
					jObj.put("typeid", typeid);// ID
					jObj.put("usercode", usercode);// 编号
					jObj.put("fullname", fullname);// 客户名称
					jObj.put("telandaddress", telandaddress);// 联系地址
					jObj.put("area", area);// 电话
					jObj.put("fax", fax);// 传真
					jObj.put("person", person);// 联系人
					jObj.put("email", email);// 电子邮件
					jObj.put("comment", comment);// 备注
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jObj;
			}
		},
				"SELECT [typeid],[fullname],[usercode],[telandaddress],[area],[fax],[person],[email],[comment] FROM [t_base_btype] WHERE "
						+ key + " = ?", new String[] { value });
		return jObj;
	}

	/**
	 * Starts as "", which onClick takes to mean no customer is chosen yet. onActivityResult and
	 * searchMsg set it, and postParams reads it when the fund request is built.
	 */
	String typeid = "";

	/**
	 * Message 1 comes from onActivityResult after a customer is picked, and message 2 from the
	 * HTTP success listener, with the reply JSONArray in obj.
	 */
	private Handler handleResult = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject jObject = searchMsg("typeid", typeid);
				// On a match the basic pane is shown, the fund pane is hidden with GONE, and the
				// search box is overwritten with the customer's full name.
				if (jObject != null && jObject.length() != 0) {
					sl_deptsearch_basefile.setVisibility(View.VISIBLE);
					sl_deptsearch_fundmsg.setVisibility(View.GONE);
					// 编号
					tv_id.setText(handleNoData(jObject, "usercode"));
					// 名称
					tv_name.setText(handleNoData(jObject, "fullname"));
					// 联系地址
					tv_address.setText(handleNoData(jObject, "telandaddress"));
					// 电话
					tv_phone.setText(handleNoData(jObject, "area"));
					// 传真
					tv_fax.setText(handleNoData(jObject, "fax"));
					// 联系人
					tv_contacts.setText(handleNoData(jObject, "person"));
					// 电子邮件
					tv_email.setText(handleNoData(jObject, "email"));
					// 备注
					tv_remark.setText(handleNoData(jObject, "comment"));
					// 客户名称
					et_btypedept.setText(handleNoData(jObject, "fullname"));
				} else {
					showToast(R.string.search_nodata);
				}
				break;
			case 2:
				// The server reply is an array and only its first element is shown; an empty array
				// throws JSONException, which is caught, and the fund fields are then cleared.
				try {
					// The reply is turned back into text and parsed again. If obj is null, the
					// text is "null", which does not parse as an array, so this also ends in the
					// catch branch.
					JSONObject jObj = new JSONArray("" + msg.obj)
							.getJSONObject(0);
					// 开户银行及账号
					tv_bank.setText(handleNoData(jObj, "bankandacount"));
					// 银行账号
					tv_account.setText(handleNoData(jObj, "BankAcount"));
					// 税务登记号
					tv_taxnumber.setText(handleNoData(jObj, "taxnumber"));
					// 预付款
					tv_preartotal.setText(handleNoData(jObj, "preartotal"));
					// 应收款
					tv_artotal.setText(handleNoData(jObj, "artotal"));
				} catch (JSONException e) {
					e.printStackTrace();
					tv_bank.setText(" ");
					tv_account.setText(" ");
					tv_taxnumber.setText(" ");
					tv_preartotal.setText(" ");
					tv_artotal.setText(" ");
					showToast(R.string.search_nodata);
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 从网络端获取信息
	 */
	private void getDataFromNet() {

		// The request carries FuncType GetOneAR plus a json parameter added in doHttpProcess. The
		// success listener does not touch views itself; it forwards the array to handleResult as
		// message 2.
		HttpUtils.httpPostArray(mContext,

				new String[] { "FuncType" },

				new String[] { "GetOneAR" },

				R.string.uploading,

				R.string.submit_fail,

				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

					@Override
					public void doHttpSucess(JSONArray result) {
						// 更新handler
						Message msg = handleResult.obtainMessage();
						msg.what = 2;
						msg.obj = result;
						handleResult.sendMessage(msg);
					}

				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						// postParams runs while the request parameters are built, so it reads
						// typeid as it is at that moment.
						params.add(new BasicNameValuePair("json", postParams()));
						return true;
					}

				}, false);

	}

	/**
	 * 要上传的参数
	 * @return json字符串
	 */
	protected String postParams() {
		// For example, typeid "15" gives the body {"btypeid":"15"}; an empty typeid gives
		// {"btypeid":""}.
		JSONObject row = new JSONObject();
		try {

			row.put("btypeid", typeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row.toString();
	}

	/**
	 * 字段缺失、为空或为"null"时返回一个空格
	 */
	private String handleNoData(JSONObject jObj, String key) {
		// Trace: a key that is absent gives " "; a value of "" gives " "; a JSON null gives "null"
		// from getString and then " ". If getString throws, temp stays "" and that is what gets
		// returned.
		String temp = "";
		try {
			if (jObj.has(key)) {
				temp = jObj.getString(key);
			} else {
				temp = " ";
			}
			if ("".equals(temp)) {
				temp = " ";
			}
			if ("null".equals(temp)) {
				temp = " ";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results returned with RESULT_OK are handled, so a cancelled picker leaves typeid
		// and the panes as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_CUSTOMER:
				// The customer picker carries the chosen typeid back in the "typeid" extra;
				// data must be non-null when the result is OK.
				typeid = data.getStringExtra("typeid");
				// The lookup is not run here. Message 1 makes handleMessage do it, reading the
				// typeid just stored.
				Message msg = handleResult.obtainMessage();
				msg.what = 1;
				handleResult.sendMessage(msg);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Both spinner callbacks are empty; the class registers no spinner in initWidget.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_searchbtype_search) {
			Ctype(et_btypedept.getText().toString().trim());
		} else if (id == R.id.btn_report_basefile) {
			sl_deptsearch_basefile.setVisibility(View.VISIBLE);
			// Switching panes by hand uses INVISIBLE, while a successful lookup hides the fund
			// pane with GONE.
			sl_deptsearch_fundmsg.setVisibility(View.INVISIBLE);
		} else if (id == R.id.btn_report_fundmsg) {
			sl_deptsearch_basefile.setVisibility(View.INVISIBLE);
			sl_deptsearch_fundmsg.setVisibility(View.VISIBLE);
			// Each tap on the fund button fetches again once a customer is set. Before that, the
			// fund pane keeps whatever it showed last.
			if (!"".equals(typeid)) {
				getDataFromNet();
			}
		}
	}

}
