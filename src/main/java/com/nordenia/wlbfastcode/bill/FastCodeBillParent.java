/*
 * Abstract base for screens that load a source bill from a scanned QR code and submit quantities
 * against it. onCreate clears the shared source fields in WlbMiddlewareApplication and lets the
 * subclass build its views. It then wires the plus/minus buttons and the text watcher, and loads
 * the bill named by the barcode extra. Subclasses supply the request parameters, the result
 * display, the accepted vchtypes and the submit FuncType. The base validates the QR JSON, fetches
 * the bill, rescans through BillScanCode (request 12) and posts the packed JSON, resending with
 * checkdb false after the user confirms a warning (request 47).
 */
package com.nordenia.wlbfastcode.bill;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FastCodeBillParent extends ActivitySupportParent
		implements TextWatcher {

	protected EditText editText_Qty1;
	protected Button button_Minus1;
	protected Button button_Plus1;

	protected EditText editText_Qty2;
	protected Button button_Minus2;
	protected Button button_Plus2;

	protected EditText edtWasteQty;
	protected Button btnPlusWaste;
	protected Button btnMinusWaste;

	protected SharePreferenceUtil shareUtil;

	/**
	 * Upper bound for the plus/minus step, applied only while bControlMaxQty is set.
	 */
	protected double mMaxQty = 0;
	/**
	 * Re-entrancy guard for afterTextChanged, shared by every field that uses this watcher.
	 */
	private boolean mCanChange = true;
	protected int mVchtype = 0;
	protected boolean bControlMaxQty = false;
	/**
	 * When set, checkSubmitData also rejects two quantities whose sum exceeds 100,000,000.
	 */
	protected boolean bControlTwoQtyPlusMax = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// These static fields outlive this screen, so they are cleared before a new bill loads;
		// checkData, doSubmit and askSave read them later.
		WlbMiddlewareApplication.etypeid_static = "";
		WlbMiddlewareApplication.sourceVchtype = 0;
		WlbMiddlewareApplication.sourceVchcode = 0;
		WlbMiddlewareApplication.sourceDlyorder = 0;
		shareUtil = new SharePreferenceUtil(mContext,
				CommonUtil.getCurrentWorkProcessKey(mContext));

		// initView must assign the quantity fields and buttons, because the lines below
		// dereference them.
		initView();

		// Each button carries its target field as a tag, so one shared listener serves all of
		// them.
		button_Minus1.setTag(editText_Qty1);
		button_Plus1.setTag(editText_Qty1);
		button_Minus2.setTag(editText_Qty2);
		button_Plus2.setTag(editText_Qty2);

		button_Minus1.setOnClickListener(plusMinusHander);
		button_Minus2.setOnClickListener(plusMinusHander);
		button_Plus1.setOnClickListener(plusMinusHander);
		button_Plus2.setOnClickListener(plusMinusHander);

		editText_Qty1.addTextChangedListener(this);
		editText_Qty2.addTextChangedListener(this);

		String barcode = getIntent().getStringExtra("barcode");
		// reset is true on this first load, so a failed fetch clears the source bill fields.
		getBillDataByQRCode(barcode, true);
	}

	protected void initCheckAcceptView() {
		float CMGMVersion = (float) this.getServerConfigByFloat("CMGMVersion");
		// Below 16.5 the waste row is hidden. Otherwise the waste buttons and field get the same
		// listener and watcher as the quantity rows.
		if (CMGMVersion < 16.5f) {
			findViewById(R.id.dividerWaste).setVisibility(View.GONE);
			findViewById(R.id.layoutWaste).setVisibility(View.GONE);
		} else {
			btnMinusWaste.setTag(edtWasteQty);
			btnPlusWaste.setTag(edtWasteQty);

			btnMinusWaste.setOnClickListener(plusMinusHander);
			btnPlusWaste.setOnClickListener(plusMinusHander);

			edtWasteQty.addTextChangedListener(this);
		}
	}

	protected void setEditReadonly(EditText edit) {
		setEditReadonly(edit, true);
	}

	protected void setEditReadonly(EditText edit, boolean readonly) {
		edit.setCursorVisible(!readonly);
		edit.setFocusable(!readonly);
		edit.setFocusableInTouchMode(!readonly);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater supportMenuInflater = new MenuInflater(
				this.getApplicationContext());
		supportMenuInflater.inflate(R.menu.menu_fastcodebill, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 处理item选择
		switch (item.getItemId()) {
		case R.id.btn_barcode:
			doScanQRCode();
			break;
		case R.id.btn_submit:
			doSubmit(true);
			break;
		case android.R.id.home:
			askSave();
			break;
		}
		return true;
	}

	@Override
	protected void BackTitleClick() {
		askSave();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key is consumed; any other key returns false without reaching the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askSave();
			result = true;
		}
		return result;
	}

	View.OnClickListener plusMinusHander = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Minus buttons are recognised by identity; any other view is treated as plus for the
			// field in its tag.
			if (v == button_Minus1 || v == button_Minus2
					|| v == btnMinusWaste) {
				plusOrMinusQty((EditText) v.getTag(), false);
			} else {
				plusOrMinusQty((EditText) v.getTag(), true);
			}
		}

	};

	private void doScanQRCode() {
		Intent i = new Intent();
		i.setClass(mContext, BillScanCode.class);
		i.putExtra("flog", this.getActionBar().getTitle());
		i.putExtra("prompt", getRString(R.string.scancode_hint));
		i.putExtra("vchtype", mVchtype);
		i.putExtra("fastcodebillscan", true);
		// onActivityResult matches TO_GET_BARCODE to load the newly scanned bill.
		startActivityForResult(i, TO_GET_BARCODE);
	}

	private void doSubmit(final boolean checkdb) {
		// With checkdb false the local checks are skipped; that path is taken only after the user
		// confirms the server's warning.
		if (!checkdb || checkData()) {
			JSONObject jo = new JSONObject();
			try {
				packgeBillData(jo);

				jo.put("checkdb", checkdb);

				// The packed bill is posted compressed as the json parameter, with
				// makeBillFuncType naming the server function.
				HttpUtils.httpPostObject(
						mContext,
						new String[] { "FuncType", "json" },
						new String[] { makeBillFuncType(),
								CompressUtils.compressString(jo.toString()) },
						0, 0,
						new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
							@Override
							public void doHttpSucess(JSONObject result) {
								try {
									int ret = result.getInt("code");
									String message = result
											.getString("message");
									// -10 shows the message with no confirm choice. -20 asks for
									// confirmation under TO_BILL_MESSAGE_RESULT, which resubmits
									// with checkdb false. Any other negative code is a plain toast.
									// Zero or above is success: it clears the source fields and
									// closes the screen.
									if (ret == -10) {
										Intent intent = new Intent();
										intent.setClass(mContext,
												BatchMessage.class);
										intent.putExtra("isConfirm", false);
										intent.putExtra("msg", message);
										startActivity(intent);
									} else if (ret == -20) {
										Intent intent = new Intent();
										intent.setClass(mContext,
												BatchMessage.class);
										intent.putExtra("isConfirm", true);
										intent.putExtra("msg", message);
										startActivityForResult(intent, TO_BILL_MESSAGE_RESULT);
									} else if (ret < 0) {
										ToastUtil.showMessage(mContext, message);
									} else {
										ToastUtil
												.showMessage(mContext,
														R.string.submit_successful);
										WlbMiddlewareApplication.sourceVchtype = 0;
										WlbMiddlewareApplication.sourceVchcode = 0;
										WlbMiddlewareApplication.sourceDlyorder = 0;
										finish();
									}
								} catch (JSONException e) {
									ToastUtil.showMessage(mContext,
											R.string.submit_faield);
								}
							}
						}, null, false);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean checkData() {
		// If either source field is still 0, no bill has been loaded, so nothing is sent.
		if (WlbMiddlewareApplication.sourceVchtype == 0
				|| WlbMiddlewareApplication.sourceVchcode == 0) {
			ToastUtil.showMessage(mContext,
					R.string.submit_data_is_empty);
			return false;
		}

		StringBuilder sBuilder = new StringBuilder();
		checkSubmitData(sBuilder);

		// Each failed check appends one line, so an empty builder means every check passed;
		// otherwise all messages are shown together.
		if (sBuilder.length() == 0)
			return true;

		// 显示错误信息，退出
		Intent intent = new Intent();
		intent.setClass(mContext, BatchMessage.class);
		intent.putExtra("isConfirm", false);
		intent.putExtra("msg", sBuilder.toString());
		startActivity(intent);

		return false;
	}

	/**
	 * Rejects both quantities at 0, or either one above 100,000,000. With bControlTwoQtyPlusMax,
	 * 60,000,000 and 50,000,000 also fail, since their sum is 110,000,000; because && binds before
	 * ||, the sum is only tested when that flag is set.
	 */
	protected void checkSubmitData(StringBuilder sBuilder) {
		// 检查输入框的内容
		if (ComFunc.StringToDouble(editText_Qty1.getText().toString()) == 0
				&& ComFunc.StringToDouble(editText_Qty2.getText().toString()) == 0)
			sBuilder.append(getRString(R.string.qty_is_zero) + "\n");

		// 检查输入框的内容: 超过1亿
		if (ComFunc.StringToDouble(editText_Qty1.getText().toString()) > 100000000d
				|| ComFunc.StringToDouble(editText_Qty2.getText().toString()) > 100000000d
				|| bControlTwoQtyPlusMax
				&& (ComFunc.StringToDouble(editText_Qty1.getText().toString()) + ComFunc
						.StringToDouble(editText_Qty2.getText().toString())) > 100000000d)
			sBuilder.append(getRString(R.string.qty_too_large) + "\n");
	}

	/**
	 * 检查字符串（备注），是否有特殊字符，以及长度
	 * 
	 * @param sBuilder
	 * @param caption
	 * @param text
	 * @param length
	 */
	protected void checkSpecialCharsAndLength(StringBuilder sBuilder,
			String caption, String text, int length) {
		// Rejects any double quote in the text; a length of 0 or less turns off the length test.
		if (text.contains("\""))
			sBuilder.append(String.format("[%s]不能包含特殊字符：\"。", caption) + "\n");

		if (length > 0 && text.length() > length)
			sBuilder.append(
					String.format("[%s]录入太长，不能超过[%d]个字符。", caption, length)
							+ "\n");
	}

	protected void clearRecevier() {

	}

	protected void clearHandOver() {
	}

	protected abstract String[] getBillDataParams();

	protected abstract String[] getBillDataValues(String barcode);

	protected abstract void displayBillData(JSONObject jo) throws JSONException;

	protected abstract boolean checkSourceVchtype(int vchtype);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_GET_BARCODE) {
			if (resultCode == RESULT_OK) {
				// The receiver is cleared before the new code loads. reset is false, so a failed
				// rescan keeps the earlier source fields.
				clearRecevier();

				String barcode = data.getStringExtra("barcode");
				getBillDataByQRCode(barcode, false);
			}
		} else if (requestCode == TO_BILL_MESSAGE_RESULT) {
			if (resultCode == RESULT_OK)
				doSubmit(false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void setMsg() {
		// The temporary gx values replace the working ones only when a temporary type id exists;
		// with none, the saved values stay.
		if (!TextUtils.isEmpty(shareUtil.get("gxtypeidtemp"))) {
			shareUtil.save("gxtypeid", shareUtil.get("gxtypeidtemp"));
			shareUtil.save("gxfullname", shareUtil.get("gxfullnametemp"));
			shareUtil.save("gxusercode", shareUtil.get("gxusercodetemp"));
		}
	}


	private void getBillDataByQRCode(String barcode, final boolean reset) {
		setMsg();
			if (checkQRCode(barcode)) {
				HttpUtils.httpGetObject(
						mContext,
						getBillDataParams(),
						getBillDataValues(barcode),
						0,
						new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
							@Override
							public void doHttpSucess(JSONObject result) {
								try {
									int ret = result.getInt("code");
									// A negative code clears the hand-over view and, on the first
									// load only, the source fields.
									if (ret < 0) {
										clearHandOver();
										if (reset) {
											WlbMiddlewareApplication.sourceVchtype = 0;
											WlbMiddlewareApplication.sourceVchcode = 0;
										}
										ToastUtil.showMessage(mContext,
												result.getString("message"));
									} else {
										// The bakserialno table is emptied before the new bill is
										// displayed, so its rows do not carry over into the new
										// bill.
										db.execSQL("delete from bakserialno");
										displayBillData(result
												.getJSONObject("data"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil
											.showMessage(
													mContext,
													R.string.received_bill_data_failed);
								}
							}
						}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
							@Override
							public void doHttpError() {
								ToastUtil.showMessage(mContext,
										R.string.connect_error);
								if (reset) {
									WlbMiddlewareApplication.sourceVchtype = 0;
									WlbMiddlewareApplication.sourceVchcode = 0;
								}
							}
						}, false);
			}
	}
	
	protected void ShowErrorToast(){
		
	}

	private boolean checkQRCode(String str) {
		boolean result = false;
		try {
			// The code must be JSON with functype, dbname, vchtype and vchcode keys; a missing key
			// or non-JSON text lands in the catch and shows the error toast hook.
			JSONObject jo = new JSONObject(str);
			String functype = jo.getString("functype");
			String account = jo.getString("dbname");
			int vchtype = jo.getInt("vchtype");
			int vchcode = jo.getInt("vchcode");

			SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(
					mContext, WlbMiddlewareApplication.SAVE_FILENAME);
			String dbname = sharePreferenceUtil.getAccountName();
			// dbname must equal the saved account name, functype must be bill and vchcode must be
			// positive; only then does the subclass decide whether the vchtype is accepted.
			if (!account.equals(dbname)) {
				ToastUtil.showMessage(mContext,
						R.string.scan_code_failed_account);
			} else if (!functype.equals("bill") || vchcode <= 0) {
				ShowErrorToast();
			} else if (checkSourceVchtype(vchtype)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorToast();
		}
		return result;
	}

	protected abstract String makeBillFuncType();

	protected void initView() {
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private double editStringToDouble(Editable edit, int digit) {
		double value = 0;
		String temp = edit.toString();
		if (temp.compareTo("") == 0) {
			value = 0;
		} else {
			int posDot = temp.indexOf(".");
			// A leading dot such as .12345 has its fifth decimal removed, leaving .1234. The text
			// is then parsed as 0.12340 so that it reads as a number.
			if (posDot == 0) {
				if (temp.length() - 1 > digit) {
					edit.delete(digit + 1, digit + 2);
				}
				value = ComFunc.StringToDouble(String.format("0%s0",
						edit.toString()));

			} else {
				// Deletes the one character just past the allowed decimals: with digit 4, 1.23456
				// loses position 6 and becomes 1.2345.
				if (posDot > 0 && (temp.length() - posDot - 1) > digit) {
					edit.delete(posDot + digit + 1, posDot + digit + 2);
				}
				value = ComFunc.StringToDouble((edit.toString()));
			}

		}
		return value;
	}

	// 右侧 加减按钮的响应事件处理
	private void plusOrMinusQty(EditText edtQty, boolean isPlus) {
		// Steps by one and clamps. From 0.5, minus gives -0.5, stored as 0. With bControlMaxQty
		// and mMaxQty 10, 9.5 plus gives 10.5, stored as 10.
		double qty = ComFunc.StringToDouble(edtQty.getText().toString());
		if (isPlus)
			qty++;
		else
			qty--;

		if (qty < 0)
			qty = 0;
		else if (bControlMaxQty && qty > mMaxQty)
			qty = mMaxQty;

		edtQty.setText(ComFunc.RemoveZero(qty));
		edtQty.setSelection(edtQty.getText().toString().length());
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The delete inside editStringToDouble fires this watcher again; the flag blocks that
		// nested call, and finally restores it even if trimming throws.
		if (mCanChange) {
			mCanChange = false;
			try {
				editStringToDouble(s, 4);
			} finally {
				mCanChange = true;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	protected void packgeBillData(JSONObject jo) throws JSONException {
		jo.put("sourcevchtype", WlbMiddlewareApplication.sourceVchtype);
		jo.put("sourcevchcode", WlbMiddlewareApplication.sourceVchcode);
		jo.put("sourcedlyorder", WlbMiddlewareApplication.sourceDlyorder);
		// Ties the submission to the loaded bill; subclasses can add their own data by overriding
		// this method.
		jo.put("devicename", Build.MODEL);
	}

	private void askSave() {
		// A loaded bill brings up a confirm before leaving; with no source bill the screen closes
		// at once.
		if (WlbMiddlewareApplication.sourceVchtype > 0) {
			DialogFactory.confirm(mContext,
					getRString(R.string.BillParent_sub_svaeexit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else {
			finish();
		}
	}
}
