/*
 * Screen for creating a new client record. The user fills in the fields, may pick a parent
 * category on another screen, picks a price level from a dialog and can fill the address from a
 * single location fix. Submitting compresses the form to JSON and posts it, and on success the
 * returned ids are written into the local t_base_btype and t_base_btypelimit tables. Launched with
 * frombtype, it then returns the new record to the caller; otherwise it fetches default parent
 * values and resets the form for the next entry. The parent fields are shared state written by
 * intent extras, the picker result, the clear button and the defaults call, and read by
 * packageData.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建客户界面
 */
public class AddCtypeActivity extends ActivitySupportParent {
	private EditText et_usercode, et_fullname, et_address, et_person, et_mobile, et_tel, et_email, et_ctypememo;

	private TextView tv_partype, tv_price;

	private Button btn_autogetAddress, btn_deletepar;

	private LinearLayout ll_mobile;

	/**
	 * Parent category id, code and name, overwritten from the intent extras in onCreate and sent
	 * with every submit.
	 */
	private String cpartypeid = "", cparcode = "", cpartype = "";

	public LocationClient mLocationClient = null;

	/**
	 * Registered on the client in onCreate and unregistered in finish.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Decides whether a successful submit returns a result and closes, or resets the form through
	 * NewCtype.
	 */
	private boolean frombtype = false;

	/**
	 * Parallel to priceCodes: the dialog shows priceItems[i] and stores priceCodes[i] as the tag
	 * of tv_price, so choosing index 2 stores 19; both arrays must keep the same length and order.
	 */
	private String[] priceItems = { "最新售价", "本客户最新售价", "客户协议价", "参考零售价", "一级批发价", "二级批发价", "三级批发价", "四级批发价",
			"五级批发价", "不使用预设售价" };
	private int[] priceCodes = { 0, 1, 19, 7, 2, 3, 4, 5, 6, 8 };

	/**
	 * Sent as isaskdialog in the payload; it is "false" on the first try and "true" when the user
	 * confirms the server's question.
	 */
	String isaskdialog = "false";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addctype);
		mContext = this;

		getActionBar().setTitle(R.string.addctype);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The client is created and configured before initView wires the address button that
		// starts it.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		initLocation();

		// initView must run before getCParInfo, because setCParInfo writes into tv_partype and
		// et_usercode.
		initView();

		frombtype = getIntent().getBooleanExtra("frombtype", false);

		getCParInfo();

		// 权限控制
		if (db.getIntFromSQL("select 1 from t_base_menulimit where menuid = ? and loginid = ? ",
				new String[] { "106", WlbMiddlewareApplication.OPERATORID }) != 1) {
			// If the operator has no permission row, the category picker and the clear button are
			// disabled, so the parent stays as the intent supplied it.
			tv_partype.setEnabled(false);
			btn_deletepar.setEnabled(false);
		}

		try {
			// The mobile row is hidden when the server config value is below 14.5, and also when
			// reading that value throws for any reason.
			if (db.getDoubleFromSQL("select value from t_sys_serverconfig where name = 'CMGMVersion' ", null) < 14.5) {
				ll_mobile.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ll_mobile.setVisibility(View.GONE);
		}

	}

	/**
	 * 清空内容
	 */
	private void ClearData() {
		// Resets every input and the parent state; the price goes back to its default label with
		// tag 1, which matches priceCodes index 1 and the fallback in packageData.
		tv_partype.setText("");
		et_fullname.setText("");
		et_usercode.setText("");
		et_address.setText("");
		et_person.setText("");
		et_mobile.setText("");
		et_tel.setText("");
		et_email.setText("");
		tv_price.setText("本客户最新售价");
		tv_price.setTag(1);
		et_ctypememo.setText("");
		cpartypeid = "";
		cparcode = "";
		cpartype = "";
	}

	private void initLocation() {
		// Asks for high-accuracy GPS fixes in bd09ll coordinates with address details and no
		// cache, because MyLocationListener reads location.getAddress().
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		option.setNeedDeviceDirect(true);

		option.disableCache(true);// 禁止启用缓存定位

		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void finish() {
		// Also stops and unregisters the location listener, so no late fix writes into the address
		// field after the screen closes.
		super.finish();
		mLocationClient.unRegisterLocationListener(myListener);
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the client again for the case where the activity is destroyed without going
		// through finish.
		super.onDestroy();
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * Asks the server for default parent values for the next client, then clears the form and
	 * shows them; runs after each successful submit when the screen is not returning to a caller.
	 */
	private void NewCtype() {
		if (!ComFunc.isNetworkAvailable(mContext)) {
			showToast(R.string.network_error);
			return;
		}

		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" }, new String[] { "getaddctypedefaultvalue" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// The form is cleared first; setCParInfo shows the parent only after
							// all three values have been read without a JSONException.
							ClearData();
							cpartype = result.getString("cpartype");
							cparcode = result.getString("cparcode");
							cpartypeid = result.getString("cpartypeid");
							setCParInfo();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// Adds no parameters beyond FuncType.
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						showToast(R.string.connect_error);
					}
				}, false);
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		tv_partype = (TextView) findViewById(R.id.tv_partype);
		// The picker starts with TO_SELECT_CUSTOMERCLASS, which onActivityResult handles.
		tv_partype.setOnClickListener(new OnPartypeClickListener());

		et_fullname = (EditText) findViewById(R.id.et_fullname);
		et_fullname.addTextChangedListener(new InputTextWatcher(et_fullname));
		et_usercode = (EditText) findViewById(R.id.et_usercode);
		et_usercode.addTextChangedListener(new InputTextWatcher(et_usercode));
		et_address = (EditText) findViewById(R.id.et_address);
		et_address.addTextChangedListener(new InputTextWatcher(et_address));

		btn_autogetAddress = (Button) findViewById(R.id.btn_autogetAddress);
		btn_autogetAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					// Starts the client and asks for one fix; MyLocationListener stops it after
					// the first result, so each tap gives a single fix.
					mLocationClient.start();
					mLocationClient.requestLocation();
				}
			}
		});

		et_person = (EditText) findViewById(R.id.et_person);
		et_person.addTextChangedListener(new InputTextWatcher(et_person));
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_mobile.addTextChangedListener(new InputTextWatcher(et_mobile));

		ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);

		et_tel = (EditText) findViewById(R.id.et_tel);
		et_tel.addTextChangedListener(new InputTextWatcher(et_tel));
		et_email = (EditText) findViewById(R.id.et_email);
		et_email.addTextChangedListener(new InputTextWatcher(et_email));
		et_ctypememo = (EditText) findViewById(R.id.et_ctypememo);
		et_ctypememo.addTextChangedListener(new InputTextWatcher(et_ctypememo));
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.setText("本客户最新售价");
		tv_price.setOnClickListener(new OnPriceClickListener());
		btn_deletepar = (Button) findViewById(R.id.btn_deletepar);
		btn_deletepar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the parent sets the id to "00000" rather than leaving it empty, and
				// generates a new user code under that id from isclient = 1 rows.
				cpartypeid = "00000";
				cparcode = "";
				cpartype = "";

				et_usercode.setText(ComFunc.AutoBaseUserCode("t_base_btype", "00000", "isclient = 1"));

				// 设置光标到末尾
				CharSequence text = et_usercode.getText();
				// Moves the cursor to the end, so further typing is added after the generated
				// code.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}

				tv_partype.setText("");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the category picker's result is handled; its partypeid, code and name extras
		// replace the parent, and the code becomes the new user code.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_CUSTOMERCLASS) {
			cpartypeid = data.getExtras().getString("partypeid");
			cparcode = data.getExtras().getString("code");
			cpartype = data.getExtras().getString("name");
			setCParInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getCParInfo() {
		// setCParInfo calls toString on cpartype and cparcode, so the launching intent must supply
		// those extras.
		cpartype = getIntent().getStringExtra("cpartype");
		cparcode = getIntent().getStringExtra("cparcode");
		cpartypeid = getIntent().getStringExtra("cpartypeid");
		setCParInfo();
	}

	private void setCParInfo() {
		// Shows the parent name and fills the user code with the parent code, replacing anything
		// already typed.
		tv_partype.setText(cpartype.toString());
		et_usercode.setText(cparcode.toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_submit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeKeybord();
			finish();
			break;

		case R.id.action_submit:
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard through the window token of the view that currently has focus.
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// A full name that is blank after trimming is rejected here; otherwise the first
			// submit goes out with isaskdialog "false".
			if (et_fullname.getText().toString().trim().equals("")) {
				ToastUtil.showMessage(mContext, "全名不能为空");
			} else
				Submit("false");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		closeKeybord();

		super.onBackPressed();
	}

	/**
	 * Posts the form and handles the result code: 0 saves the client locally and moves on; -1000
	 * shows the server message as a yes/no question and resubmits with "true" on yes; any other
	 * code shows the server message or a generic failure.
	 */
	private void Submit(final String askDialog) {

		// Kept in a field because packageData, which runs later inside doHttpProcess, reads it
		// from there.
		this.isaskdialog = askDialog;

		HttpUtils.httpPostObject(mContext, new String[] { "FuncType" }, new String[] { "addctypesubmit" },
				R.string.submiting, 0, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							int code = result.getInt("code");
							if (code == 0) {
								String message = result.getString("message");
								// An empty server message falls back to the generic success
								// string.
								if (message.compareTo("") != 0) {
									ToastUtil.showMessage(mContext, result.getString("message"));
								} else
									ToastUtil.showMessage(mContext, R.string.submit_success);

								// insert sql
								ContentValues contentvalues = new ContentValues();
								// Copies the new client into t_base_btype as a leaf (sonnum 0)
								// under the returned partypeid, from the returned ids and the
								// current inputs; area takes the telephone input and telandaddress
								// the address input.
								contentvalues.put("typeid", result.getString("typeid"));
								contentvalues.put("parid", result.getString("partypeid"));
								contentvalues.put("sonnum", 0);
								contentvalues.put("usercode", et_usercode.getText().toString());
								contentvalues.put("fullname", et_fullname.getText().toString());
								contentvalues.put("name", "");
								contentvalues.put("isclient", 1);
								contentvalues.put("area", et_tel.getText().toString());
								contentvalues.put("updatetag", 0);
								contentvalues.put("deleted", 0);
								contentvalues.put("preprice", result.getString("preprice"));
								contentvalues.put("telandaddress", et_address.getText().toString());
								contentvalues.put("fax", "");
								contentvalues.put("person", et_person.getText().toString());
								contentvalues.put("email", et_email.getText().toString());
								contentvalues.put("comment", et_ctypememo.getText().toString());
								contentvalues.put("namepy", result.getString("namepy"));

								db.insert("t_base_btype", contentvalues);

								// update sonnum
								db.execSQL("update t_base_btype set sonnum=sonnum+1 where typeid=?", new Object[] { result.getString("partypeid") });

								// add limit
								ContentValues values = new ContentValues();
								// After the parent's sonnum has gone up by one for the new child,
								// this grants the current operator access to the new client.
								values.put("typeid", result.getString("typeid"));
								values.put("loginid", WlbMiddlewareApplication.OPERATORID);
								db.insert("t_base_btypelimit", values);

								String managerrec = result.getString("managerrec");

								// A second access row for managerrec is added only when it differs
								// from the operator, so managerrec "5" with operator "5" gives a
								// single row.
								if (!managerrec.equals(WlbMiddlewareApplication.OPERATORID)) {
									ContentValues values1 = new ContentValues();
									values1.put("typeid", result.getString("typeid"));
									values1.put("loginid", result.getInt("managerrec"));
									db.insert("t_base_btypelimit", values1);
								}

								// A caller receives the typeid, parid and usercode and the screen
								// closes; otherwise the form is reset for another client.
								if (frombtype) {
									Intent intent = new Intent();
									intent.putExtra("typeid", result.getString("typeid"));
									intent.putExtra("parid", result.getString("partypeid"));
									intent.putExtra("usercode", et_usercode.getText().toString());

									AddCtypeActivity.this.setResult(RESULT_OK, intent);
									finish();
								} else
									NewCtype();
							} else if (code == -1000) {
								// Code -1000 asks for confirmation; choosing yes posts the same
								// form again, now with isaskdialog "true", and choosing no does
								// nothing.
								new AlertDialog.Builder(mContext).setTitle(result.getString("message"))
										.setPositiveButton(getRString(R.string.yes), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												Submit("true");
											}
										}).setNegativeButton(getRString(R.string.no), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
							} else {
								String message = result.getString("message");
								if (message.compareTo("") != 0) {
									ToastUtil.showMessage(mContext, result.getString("message"));
								} else
									ToastUtil.showMessage(mContext, R.string.submit_fail);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						try {
							// The payload is packageData's JSON string, compressed and sent as the
							// single json field; if compression throws, no json field is added.
							nameValuePairs.add(new BasicNameValuePair("json", CompressUtils.compressString(packageData().toString())));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return true;
					}
				}, false);
	}

	/**
	 * Builds the submit payload from the parent fields, the text inputs, the price code on the tag
	 * of tv_price and isaskdialog.
	 */
	private JSONObject packageData() {
		JSONObject data = new JSONObject();
		try {
			data.put("cpartypeid", cpartypeid);
			data.put("cpartype", cpartype);
			data.put("fullname", et_fullname.getText().toString());
			data.put("usercode", et_usercode.getText().toString());
			data.put("address", et_address.getText().toString());
			data.put("person", et_person.getText().toString());
			data.put("mobile", et_mobile.getText().toString());
			data.put("tel", et_tel.getText().toString());
			data.put("email", et_email.getText().toString());
			// The tag stays null until a price is picked or ClearData runs; it then defaults to 1,
			// the code of the initial label, and is stored back on the view.
			if (tv_price.getTag() == null)
				tv_price.setTag(1);
			data.put("ipreprice", String.valueOf(tv_price.getTag()));
			data.put("ctypememo", et_ctypememo.getText().toString());
			data.put("isaskdialog", isaskdialog);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/*
	 * 监听选择往来单位类别
	 */
	class OnPartypeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens BtypeInfoActivity in class-selection mode for client categories with an empty
			// search.
			Intent intent = new Intent(mContext, BtypeInfoActivity.class);
			intent.putExtra("isclient", "1");
			intent.putExtra("isSelectClass", true);
			intent.putExtra("searchtext", "");
			startActivityForResult(intent, TO_SELECT_CUSTOMERCLASS);
		}
	}

	// 选择售价
	class OnPriceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.select_price)
					.setItems(priceItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// whichButton indexes both arrays, so the label and the code always
							// come from the same entry.
							dialog.dismiss();
							tv_price.setText(priceItems[whichButton]);
							tv_price.setTag(priceCodes[whichButton]);
						}
					}).setNegativeButton("取消", null).create();
			dlg.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one passed to onPageEnd in onPause.
		StatService.onPageStart(this, "AddCtypeActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "AddCtypeActivityp");
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// Stops the client first, so one tap produces one fix.
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}

			// Only GPS and network fixes are used; province, city, district and street are joined
			// with no separators. Any other result type shows a network error or an unknown error
			// toast, depending on connectivity.
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
				Address address = location.getAddress();
				et_address.setText(new StringBuilder().append(address.province).append(address.city).append(address.district)
						.append(address.street).toString());
			} else {
				if (!ComFunc.isNetworkAvailable(AddCtypeActivity.this))
					Toast.makeText(AddCtypeActivity.this, R.string.baidu_neterror, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(AddCtypeActivity.this, R.string.baidu_unknowerror, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
