/*
 * Builds a work-process handover bill from a scanned work-order barcode. getBillDataParams and
 * getBillDataValues supply the GetHandOverData request, checkSourceVchtype admits only type 190
 * sources, and displayBillData fills the product, quantity and process fields while recording the
 * source ids in WlbMiddlewareApplication statics. The receiver and the handover person come from
 * scanned QR codes, and the next and handover processes come from HandOverOnlineActivity.
 * onActivityResult routes each result by request code, and picking a new handover process fetches
 * the bill again. Before submit, checkSubmitData lists missing or conflicting choices and
 * packgeBillData writes the ids, quantities and summary for MakeBillHandOver.
 */
package com.nordenia.wlbfastcode.bill;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbfastcode.workprocess.HandOverOnlineActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.scanner.CaptureActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工序移交单据
 */
public class BillHandOver extends FastCodeBillParent implements View.OnClickListener {
	private TextView txt_PFullName; // 产品名称
	private TextView txt_PStandard; // 产品规格
	private TextView txt_PType; // 产品型号
	private TextView txt_SCNumber; // 生产批号
	private EditText edt_WorkProcess; // 当前工序
	private EditText edt_WorkPerson; // 接收方
	private EditText edtHandoverWorkProcess; // 移交工序
	private EditText edtHandoverPerson; // 移交人
	private EditText edtSummary; // 摘要
	/**
	 * Comes from the source bill. Type 2 lifts the max-quantity limit and is the only type that
	 * can require a next process, while type 1 disables the next-process picker in onClick.
	 */
	private int billType; // 单据类型
	private boolean isLastOrder; // 是否末道工序
	private Button btn_WorkProcess;
	/**
	 * Set true again when request 12 returns, so the next displayBillData compares the bill's
	 * handover process with the saved gxtypeid once more.
	 */
	private boolean isInit = true;// 表示是否第一次进入，如果是的，就比较，否则不比较了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place for anything the parent
		// does while creating.
		mVchtype = 191; // 工序移交单
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		getActionBar().setTitle(R.string.bill_handover); // 设置TITLE
		setContentView(R.layout.activity_bill_handover);

		// 视图绑定
		editText_Qty1 = (EditText) findViewById(R.id.edtHandOverQty);
		editText_Qty2 = (EditText) findViewById(R.id.edtLoseQty);
		button_Minus1 = (Button) findViewById(R.id.btnMinus);
		button_Minus2 = (Button) findViewById(R.id.btnMinus2);
		button_Plus1 = (Button) findViewById(R.id.btnPlus);
		button_Plus2 = (Button) findViewById(R.id.btnPlus2);
		txt_PFullName = (TextView) findViewById(R.id.edtPFullName);
		txt_PStandard = (TextView) findViewById(R.id.edtPStandard);
		txt_PType = (TextView) findViewById(R.id.edtPType);
		txt_SCNumber = (TextView) findViewById(R.id.edtSCNumber);
		edt_WorkProcess = (EditText) findViewById(R.id.edtWorkProcess);
		edt_WorkPerson = (EditText) findViewById(R.id.edtWorkPerson);
		edtHandoverWorkProcess = (EditText) findViewById(R.id.edtHandoverWorkProcess);
		edtHandoverPerson = (EditText) findViewById(R.id.edtHandoverPerson);
		edtSummary = (EditText) findViewById(R.id.edtSummary);
		btn_WorkProcess = (Button) findViewById(R.id.btnWorkProcess);
		// 软键盘事件绑定
		edt_WorkPerson.setOnClickListener(this);
		edt_WorkProcess.setOnClickListener(this);
		edtHandoverWorkProcess.setOnClickListener(this);
		edtHandoverPerson.setOnClickListener(this);
		btn_WorkProcess.setOnClickListener(this);
	
		// 显示初始化
		txt_PFullName.setText("");
		// Tags hold the ids that are submitted and texts hold the names. Tags start as empty
		// strings because later code calls getTag().toString() on them.
		txt_PFullName.setTag("");
		setEditReadonly(edt_WorkProcess);
		setEditReadonly(edt_WorkPerson);
		setEditReadonly(edtHandoverPerson);
		setEditReadonly(edtHandoverWorkProcess);
		
		// The receiver id lives in this shared static and is what packgeBillData sends, so it is
		// cleared here to stop a receiver from an earlier screen carrying over.
		WlbMiddlewareApplication.etypeid_static = "";
		edt_WorkPerson.setText("");
		edt_WorkPerson.setTag("");
		// The handover process defaults to the one stored under gxtypeid and gxfullname in
		// shareUtil.
		setMyWorkProcess(false);
		edt_WorkProcess.setText("");
		edt_WorkProcess.setTag("");
	}

	/**
	 * 检测源单类型
	 */
	protected boolean checkSourceVchtype(int sourcevchtype) {
		// Only source bills of type 190 are accepted; any other type shows a hint and returns
		// false.
		if (sourcevchtype != 190) {
			ToastUtil.showMessage(mContext, R.string.scan_code_only_bill_work_order);
			return false;
		} else {
			return true;
		}

	}

	/**
	 *  显示源单数据
	 * @param dataObj 源单JSON对象
	 */
	protected void displayBillData(JSONObject dataObj) throws JSONException {

		// 记录相应值
		WlbMiddlewareApplication.sourceVchtype = dataObj.getInt("sourcevchtype");
		// The source ids go into shared statics, where onSaveInstanceState, the work-process
		// pickers and getHandOverDataByWorkProcess read them.
		WlbMiddlewareApplication.sourceVchcode = dataObj.getInt("sourcevchcode");
		WlbMiddlewareApplication.sourceDlyorder = dataObj.getInt("sourcedlyorder");
		txt_PFullName.setTag(dataObj.getString("ptypeid"));
		mMaxQty = dataObj.getDouble("qty");
		// A negative quantity from the source bill is clamped to 0 before it becomes both the
		// maximum and the default handover quantity.
		if (mMaxQty < 0) {
			mMaxQty = 0;
		}
		editText_Qty1.setText(ComFunc.QtyZeroToEmpty(mMaxQty));
		// Puts the cursor after the prefilled quantity so typing continues from its end.
		editText_Qty1.setSelection(editText_Qty1.getText().toString().length());
		editText_Qty2.setText("");
		edt_WorkProcess.setTag(dataObj.getString("gxtypeid2"));
		billType = dataObj.getInt("billtype");
		bControlMaxQty = billType == 2 ? false : true;
		isLastOrder = dataObj.getInt("islastorder") == 1 ? true : false;

		// 基本信息赋值
		txt_PFullName.setText(dataObj.getString("pfullname"));
		txt_PStandard.setText(dataObj.getString("pstandard"));
		txt_PType.setText(dataObj.getString("ptype"));
		// The standard and type rows are hidden when the bill leaves them empty.
		txt_PStandard.setVisibility(dataObj.getString("pstandard").compareTo("") == 0 ? View.GONE : View.VISIBLE);
		txt_PType.setVisibility(dataObj.getString("ptype").compareTo("") == 0 ? View.GONE : View.VISIBLE);
		txt_SCNumber.setText(dataObj.getString("scnumber"));
		edt_WorkProcess.setText(dataObj.getString("gxfullname2"));
		edtHandoverPerson.setText(WlbMiddlewareApplication.LOGINNAMEINCMGM);
		edtHandoverPerson.setTag(WlbMiddlewareApplication.LOGINTYPEIDINCMGM);
		// 优化显示当前工序
		String gxfullname=dataObj.getString("gxfullname");
		String processorderstr=dataObj.getString("processorderstr");
		edtHandoverWorkProcess.setTag(dataObj.getString("gxTypeid"));
		if(processorderstr.length()==0)
			edtHandoverWorkProcess.setText(dataObj.getString("gxfullname"));
		else{
			// With gxfullname Cut and processorderstr 2, the text becomes Cut (2). The span runs
			// from 3 to 7, so only the appended order part is colored.
			processorderstr=" ("+processorderstr+")";
			int mSpecialColor = Color.parseColor("#ff6c00");
			SpannableStringBuilder ssb = new SpannableStringBuilder(gxfullname+processorderstr);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					mSpecialColor);
			ssb.setSpan(foregroundColorSpan, gxfullname.length(), (gxfullname+processorderstr).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			edtHandoverWorkProcess.setText(ssb);
		}
		
		edtSummary.setText(dataObj.getString("summary"));
		// Only on the first display after entering, or after request 12 resets isInit, does a
		// mismatch between the bill's handover process and the saved gxtypeid raise a long
		// warning.
		if (isInit) {
			if (!shareUtil.get("gxtypeid").equals(edtHandoverWorkProcess.getTag().toString()))
				ToastUtil.showMessage(mContext, R.string.scan_code_errorwp, Toast.LENGTH_LONG);
			isInit = false;
		}
	}

	/**
	 * 打包单据数据
	 * 
	 * @param dataObj
	 * @throws JSONException
	 */
	protected void packgeBillData(JSONObject dataObj) throws JSONException {
		super.packgeBillData(dataObj);

		// 单据JSONObject对象
		dataObj.put("ptypeid", txt_PFullName.getTag().toString());
		// The receiver comes from the shared etypeid_static rather than from the receiver field's
		// tag; checkAndSetEmployee keeps both in step.
		dataObj.put("receivertypid", WlbMiddlewareApplication.etypeid_static);
		dataObj.put("transferprocessid", edtHandoverWorkProcess.getTag().toString());
		dataObj.put("processtypid", edt_WorkProcess.getTag().toString());
		dataObj.put("transferqty", ComFunc.StringToDouble(editText_Qty1.getText().toString()));
		dataObj.put("scrapqty", ComFunc.StringToDouble(editText_Qty2.getText().toString()));
		// The summary sent is the checkaccept_summary format filled with the login name, followed
		// by whatever the user typed.
		dataObj.put("summary", String.format(getRString(R.string.checkaccept_summary), WlbMiddlewareApplication.LOGINNAME) + edtSummary.getText().toString());
	}

	@Override
	protected void checkSubmitData(StringBuilder sBuilder) {
		// After the parent's checks, each problem adds one line to sBuilder. This method only
		// collects messages and returns nothing.
		super.checkSubmitData(sBuilder);
		if (edtHandoverWorkProcess.getTag().toString().compareTo("") == 0) {
			sBuilder.append(getRString(R.string.current_workprocess_is_empty) + "\n");
		}
		// A next process is required only for a type 2 bill that is not at its last process.
		if (billType == 2 && !isLastOrder && edt_WorkProcess.getTag().toString().compareTo("") == 0) {
			sBuilder.append(getRString(R.string.next_workprocess_is_empty) + "\n");
		}
		// Handing over to the same process id as the current one is rejected; two empty ids also
		// count as equal here.
		if (edt_WorkProcess.getTag().toString().compareTo(edtHandoverWorkProcess.getTag().toString()) == 0) {
			sBuilder.append(getRString(R.string.next_workprocess_is_same_to_current) + "\n");
		}
		// Whether a receiver is set is judged by the shared static written by a receiver scan, not
		// by the field's text.
		if (WlbMiddlewareApplication.etypeid_static.toString().compareTo("") == 0) {
			sBuilder.append(getRString(R.string.receiver_is_empty) + "\n");
		}
	}

	protected String makeBillFuncType() {
		return "MakeBillHandOver";
	}

	/**
	 * These names line up by position with the values from getBillDataValues.
	 */
	protected String[] getBillDataParams() {
		return new String[] { "FuncType", "vchcode", "processtypeid" };
	}

	/**
	 * 获取源单请求数据（GET）
	 * 
	 * @param vchcode
	 *            条码JSON字符串
	 * @return 单据请求数据内容
	 */
	protected String[] getBillDataValues(String vchcode) {
		String[] valueStrings = null;
		try {
			// The scanned barcode is JSON. Its vchcode and the saved gxtypeidtemp become the
			// request values, and a parse failure leaves the result null.
			JSONObject barcodeData = new JSONObject(vchcode);
			valueStrings = new String[] { "GetHandOverData", barcodeData.getString("vchcode"), shareUtil.get("gxtypeidtemp") };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return valueStrings;
	}

	/**
	 * Request codes work as follows: 1 picks the handover process, 3 scans the handover person, 2
	 * scans the receiver and 53 picks the next process. onActivityResult dispatches on these
	 * codes.
	 */
	protected static final int TO_SELECT_HANDOVERWORKPROCESS = 1;
	protected static final int TO_SELECT_HANDOVEREMPLOYEE=3;
	// 跳转到移交工序选择页面

	private void chooseHandoverWorkPorcess() {
		Intent i = new Intent();
		i.setClass(mContext, HandOverOnlineActivity.class);
		i.putExtra("select", "true");
		i.putExtra("handovertype", "selecthandover");
		i.putExtra("transferwp", "true");
		i.putExtra("vchcode", "" + WlbMiddlewareApplication.sourceVchcode);
		// Compared with the next-process picker in onClick, the roles are swapped here. The next
		// process is passed as current and the handover process as selected, with transferwp set
		// to true.
		i.putExtra("gxtypeidCurrent", edt_WorkProcess.getTag().toString());
		i.putExtra("gxtypeidSelected", edtHandoverWorkProcess.getTag().toString());
		startActivityForResult(i, TO_SELECT_HANDOVERWORKPROCESS);
	}

	private void chooseHandoverPerson()
	{
		Intent intent = new Intent();
		intent.putExtra("flog", "移交人");
		intent.putExtra("prompt", getRString(R.string.scancode_hint));
		intent.setClass(mContext, CaptureActivity.class);
		// onActivityResult routes TO_SELECT_HANDOVEREMPLOYEE to checkAndSetEmployee with flog true.
		startActivityForResult(intent, TO_SELECT_HANDOVEREMPLOYEE);
	}
	
	@Override
	public void onClick(View view) {
		if (view == edt_WorkPerson) {
			// 扫码选择接收人
			Intent intent = new Intent();
			intent.putExtra("flog", "接收人");
			intent.putExtra("prompt", getRString(R.string.scancode_hint));
			intent.setClass(mContext, CaptureActivity.class);
			// The receiver is scanned with request code 2, which is handled by checkAndSetEmployee
			// with flog false.
			startActivityForResult(intent, 2);
		} else if ((view == edt_WorkProcess)||(view==btn_WorkProcess)) {
			// 选择下道工序
			if (billType != 1)
			{
				Intent i = new Intent();
				i.setClass(mContext, HandOverOnlineActivity.class);
				i.putExtra("select", "true");
				i.putExtra("handovertype", "selecthandover");
				i.putExtra("transferwp", "false");
				i.putExtra("vchcode", "" + WlbMiddlewareApplication.sourceVchcode);
				i.putExtra("gxtypeidCurrent", edtHandoverWorkProcess.getTag().toString());
				i.putExtra("gxtypeidSelected", edt_WorkProcess.getTag().toString());
				startActivityForResult(i, TO_SELECT_WORKPROCESS);
			}
		}
		else if((view.getId() == R.id.edtHandoverWorkProcess)||(view.getId() == R.id.btnHandoverWorkProcess)) {
			//选择移交工序		
			chooseHandoverWorkPorcess();
		}	
		else if (view.getId() == R.id.edtHandoverPerson) {
			//选择移交人	
			chooseHandoverPerson();
		}
	}

	private void setMyWorkProcess(boolean isNeedClear) {
		// The saved process is shown with its order string appended in the highlight color, the
		// same way displayBillData shows the bill's process.
		edtHandoverWorkProcess.setTag(shareUtil.get("gxtypeid"));
		String gxfullname=shareUtil.get("gxfullname");
		String processorderstr=shareUtil.get("processorderstr");
		if(processorderstr.length()==0)
			edtHandoverWorkProcess.setText(shareUtil.get("gxfullname"));
		else{
			processorderstr=" ("+processorderstr+")";
			int mSpecialColor = Color.parseColor("#ff6c00");
			SpannableStringBuilder ssb = new SpannableStringBuilder(gxfullname+processorderstr);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					mSpecialColor);
			ssb.setSpan(foregroundColorSpan, gxfullname.length(), (gxfullname+processorderstr).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			edtHandoverWorkProcess.setText(ssb);
		}
	}

	private void clearData() {
		// 记录相应值
		WlbMiddlewareApplication.sourceVchtype = 0;
		WlbMiddlewareApplication.sourceVchcode = 0;
		WlbMiddlewareApplication.sourceDlyorder = 0;
		txt_PFullName.setTag("");
		mMaxQty = 0;
		editText_Qty1.setText("");
		editText_Qty2.setText("");
		edt_WorkProcess.setTag("");
		billType = 1;
		bControlMaxQty = true;
		isLastOrder = false;

		// 基本信息赋值
		txt_PFullName.setText("");
		txt_PStandard.setText("");
		txt_PType.setText("");
		txt_PStandard.setVisibility(View.VISIBLE);
		txt_PType.setVisibility(View.VISIBLE);
		txt_SCNumber.setText("");
		edt_WorkProcess.setText("");
		edt_WorkPerson.setText("");
		edtHandoverWorkProcess.setTag("");
		edtHandoverWorkProcess.setText("");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The source ids and the receiver live in statics, which do not survive the process being
		// killed, so they are saved with the screen state. Each key must match the one read in
		// onRestoreInstanceState.
		outState.putInt("sourceVchtype", WlbMiddlewareApplication.sourceVchtype);
		outState.putInt("sourceVchcode", WlbMiddlewareApplication.sourceVchcode);
		outState.putInt("sourceDlyorder", WlbMiddlewareApplication.sourceDlyorder);
		outState.putString("txt_PFullNamegetTag", txt_PFullName.getTag().toString());
		outState.putDouble("mMaxQty", mMaxQty);
		outState.putString("editText_Qty1getText", editText_Qty1.getText().toString());
		outState.putString("editText_Qty2getText", editText_Qty2.getText().toString());
		outState.putString("edt_WorkProcessgetTag", edt_WorkProcess.getTag().toString());
		outState.putInt("billType", billType);
		outState.putBoolean("bControlMaxQty", bControlMaxQty);
		outState.putBoolean("isLastOrder", isLastOrder);
		outState.putString("txt_PFullNamegetText", txt_PFullName.getText().toString());
		outState.putString("txt_PStandardgetText", txt_PStandard.getText().toString());
		outState.putString("txt_PTypegetText", txt_PType.getText().toString());
		outState.putString("txt_SCNumbergetText", txt_SCNumber.getText().toString());
		outState.putString("edt_WorkProcessgetText", edt_WorkProcess.getText().toString());
		outState.putString("etypeid_static", WlbMiddlewareApplication.etypeid_static);
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the bundle in the same shape that onSaveInstanceState writes it, before handing it
		// to the parent.
		WlbMiddlewareApplication.sourceVchtype = savedInstanceState.getInt("sourceVchtype");
		WlbMiddlewareApplication.sourceVchcode = savedInstanceState.getInt("sourceVchcode");
		WlbMiddlewareApplication.sourceDlyorder = savedInstanceState.getInt("sourceDlyorder");
		txt_PFullName.setTag(savedInstanceState.getString("txt_PFullNamegetTag"));
		mMaxQty = savedInstanceState.getDouble("mMaxQty");
		editText_Qty1.setText(savedInstanceState.getString("editText_Qty1getText"));
		editText_Qty2.setText(savedInstanceState.getString("editText_Qty2getText"));
		edt_WorkProcess.setTag(savedInstanceState.getString("edt_WorkProcessgetTag"));
		billType = savedInstanceState.getInt("billType");
		bControlMaxQty = savedInstanceState.getBoolean("bControlMaxQty");
		isLastOrder = savedInstanceState.getBoolean("isLastOrder");
		txt_PFullName.setText(savedInstanceState.getString("txt_PFullNamegetText"));
		txt_PStandard.setText(savedInstanceState.getString("txt_PStandardgetText"));
		txt_PType.setText(savedInstanceState.getString("txt_PTypegetText"));
		txt_SCNumber.setText(savedInstanceState.getString("txt_SCNumbergetText"));
		edt_WorkProcess.setText(savedInstanceState.getString("edt_WorkProcessgetText"));
		WlbMiddlewareApplication.etypeid_static = savedInstanceState.getString("etypeid_static");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void ShowErrorToast() {
		ToastUtil.showMessage(mContext, R.string.scan_code_failed_handover);
	}

	/**
	 * 解析条形码
	 * 
	 * @param data
	 * @param flog
	 *            true 表示移交人 false表示接收人
	 */
	private void checkAndSetEmployee(Intent data, boolean flog) {
		// 获取扫码返回结果
		String result = data.getStringExtra("barcode");
		// A null barcode becomes an empty string, which then fails JSON parsing and ends in the
		// receiver_scan_code_failed message.
		if (result == null) {
			result = "";
		}
		// 解析条码并赋值
		try {

			String custom, userid, username;
			SharePreferenceUtil util = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
			if (result.contains("binding")) {
				// Codes containing binding carry JSON after the json= marker, and adding 5 skips
				// that marker. For example, x?json={...} yields the text starting at the opening
				// brace.
				int startIndex = result.indexOf("json=") + 5;
				String qrcodeString = result.substring(startIndex);
				JSONObject qrcodeObj = new JSONObject(qrcodeString);
				custom = qrcodeObj.getString("custom").trim();
				userid = qrcodeObj.getString("userid").trim();
				username = qrcodeObj.getString("username").trim();
			} else {
				// Other codes must be JSON whose functype is fastcodeuserinfo or bindingoperator,
				// with the account, id and name stored under dbname, _typeid and fullname.
				JSONObject qrcodeObj = new JSONObject(result);
				if (!qrcodeObj.getString("functype").equals("fastcodeuserinfo") && !qrcodeObj.getString("functype").equals("bindingoperator")) {
					ToastUtil.showMessage(mContext, R.string.receiver_scan_code_failed);
					return;
				}
				custom = qrcodeObj.getString("dbname").trim();
				userid = qrcodeObj.getString("_typeid").trim();
				username = qrcodeObj.getString("fullname").trim();
			}
			// 判断帐套是否一致
			if (!custom.equals(util.getAccountName().trim())) {
				ToastUtil.showMessage(mContext, R.string.receiver_errormsg);
				return;
			}

			// 判断从二维码中获取的用户信息是否不全
			if (userid.equals("") || username.equals("")) {
				ToastUtil.showMessage(mContext, R.string.receiver_deletedmsg);
				return;
			}

			// Only the receiver path also writes etypeid_static, which checkSubmitData and
			// packgeBillData read.
			if (flog) {
				edtHandoverPerson.setText(username);
				edtHandoverPerson.setTag(userid);
			} else {
				edt_WorkPerson.setText(username);
				edt_WorkPerson.setTag(userid);
				WlbMiddlewareApplication.etypeid_static = userid;
			}

		} catch (Exception e) {
			// Any parse or lookup failure leaves both person fields unchanged and shows one
			// generic message.
			e.printStackTrace();
			ToastUtil.showMessage(mContext, R.string.receiver_scan_code_failed);
		}
	}

	@Override
	protected void setMsg() {
		super.setMsg();
		// Here the handover process is set from shareUtil without the order suffix that
		// setMyWorkProcess adds.
		edtHandoverWorkProcess.setText(shareUtil.get("gxfullname"));
		edtHandoverWorkProcess.setTag(shareUtil.get("gxtypeid"));
	}
	
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Picker and scan results are applied only on RESULT_OK, so a cancelled picker leaves the
		 // fields as they were.
		 if(resultCode==Activity.RESULT_OK)
		 {
			 if (requestCode == 2) {
					checkAndSetEmployee(data, false);
				} else if (requestCode == TO_SELECT_WORKPROCESS) {
					edt_WorkProcess.setTag(data.getStringExtra("typeid"));
					edt_WorkProcess.setText(data.getStringExtra("fullname"));
				} 
				else if (requestCode == TO_SELECT_HANDOVEREMPLOYEE) {
					checkAndSetEmployee(data, true);
				} 
				else if(requestCode==TO_SELECT_HANDOVERWORKPROCESS)
				{					
					getHandOverDataByWorkProcess(data);
				}
		 }
		 
	
		// TO_GET_BARCODE is handled whatever the result. isInit is always re-armed, and the saved
		// process is reloaded only on RESULT_OK.
		if(requestCode==TO_GET_BARCODE){
			isInit=true;
			if(resultCode==Activity.RESULT_OK)
				setMyWorkProcess(true);
		}
		// The parent always sees the result too, after this class has handled its own codes.
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}
	
	 private void getHandOverDataByWorkProcess(Intent data){
        // Requests the source bill again for the chosen handover process, using the stored source
        // vchcode and the picked typeid.
        HttpUtils.httpGetObject(mContext, new String[]{"FuncType", "vchcode", "processtypeid"}, new String[]{"GetHandOverData", String.valueOf(WlbMiddlewareApplication.sourceVchcode), data.getStringExtra("typeid")}, 0, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
            @Override
            public void doHttpSucess(JSONObject result) {
                try {
                    int ret = result.getInt("code");
                    // A negative code clears the handover process and shows the server's message.
                    // Otherwise the bakserialno table is emptied before the new data is shown.
                    if (ret < 0) {
                    	clearHandOver();
						ToastUtil.showMessage(mContext,result.getString("message"));	                        
                    } else {
                    	db.execSQL("delete from bakserialno");
                        displayBillData(result.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();                
                    ToastUtil.showMessage(mContext, R.string.received_bill_data_failed);
                }
            }
        }, null, new HttpAsyncTaskBase.OnHttpErroListener() {
            @Override
            public void doHttpError() {
                ToastUtil.showMessage(mContext, R.string.connect_error);                
            }
        },false);
	}

	protected void clearHandOver()
	{
		// Clears whatever the parent clears, then clears the handover process text and id.
		super.clearHandOver();
		edtHandoverWorkProcess.setText("");
		edtHandoverWorkProcess.setTag("");
	}
	
	protected void clearRecevier() {
		edt_WorkPerson.setText("");
		edt_WorkPerson.setTag("");
		// The static is cleared too, since it alone decides whether a receiver is set at submit.
		WlbMiddlewareApplication.etypeid_static= "";
	}
	
	@Override
    public void onResume() 
    {
            super.onResume();
            // Page start and page end use the same name, so the statistics can pair them.
            StatService.onPageStart(this, "BillHandOverp");
    }
	@Override
    public void onPause() 
    {
            super.onPause();
            StatService.onPageEnd(this, "BillHandOverp");
    }
	
}
