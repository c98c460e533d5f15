/*
 * Sale bill screen that adds wipe-zero and received totals to the shared bill form. RefreshTotal
 * sums the line totals from listItem into fSumTotal, and afterTextChanged keeps the two editable
 * totals in step so that received plus wipe-zero equals that sum. The isCanChange flag is cleared
 * around programmatic setText calls so the watcher does not react to its own writes. Loading paths
 * cache the wipe-zero value, saving writes all three totals to the header, and the receive account
 * is read from and written back to preferences.
 */
package com.nordenia.wlbcommon.bills;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleBill extends AllBillParent implements TextWatcher {


	/**
	 * Guards the watcher: false while code itself writes the total fields, so a setText does not
	 * start another round of recalculation.
	 */
	Boolean isCanChange = true;
	/**
	 * Sum of all line totals, rebuilt by RefreshTotal; both derived totals are measured against
	 * it.
	 */
	Double fSumTotal = 0.0;
	Double fWipezeroTotal = 0.0;
	Double fRealTotal = 0.0;
	private LinearLayout ll_wipezerototal,ll_realtotal;//抹零合计、实收合计
	private EditText textview_wipezerototal,textview_realtotal;
	private boolean fromChooseBill = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromChooseBill = getIntent().getBooleanExtra("fromChooseBill",false);

	}

	@Override
	protected void dealFormChooseBill() {
		super.dealFormChooseBill();
		if(fromChooseBill){
			//保存一个值，标记需要清空选择状态
			SharePreferenceUtil util = new SharePreferenceUtil(this, WlbMiddlewareApplication.SAVE_FILENAME);
			util.save("shouldclearcheckstate",true);
		}
	}

	@Override
	protected void initDifferentView() {
		super.initDifferentView();
		ll_wipezerototal = (LinearLayout)findViewById(R.id.ll_wipezerototal);
		ll_realtotal = (LinearLayout)findViewById(R.id.ll_realtotal);
		textview_wipezerototal = (EditText)findViewById(R.id.textview_wipezerototal);
		textview_realtotal=(EditText)findViewById(R.id.textview_realtotal);

		// One listener serves both fields; afterTextChanged tells them apart by comparing the
		// Editable it receives with each field's Editable.
		textview_wipezerototal.addTextChangedListener(this);//监听抹零合计变化
		textview_realtotal.addTextChangedListener(this);//监听实收合计变化
	}

	@Override
	protected void setBillTitleVisible(int datatype, boolean isvisible) {
		// Only ever shows rows, never hides them; the wipe-zero and received rows also need the
		// server config AllowWipeZero to be true, while the account total row does not.
		if(isvisible)
		{
			boolean allowwipezero=getServerConfigByBoolean("AllowWipeZero");
			if (datatype==14){//合计
				ll_accounttotal.setVisibility(View.VISIBLE);
			}else if(datatype==15 && allowwipezero){//抹零合计
				ll_wipezerototal.setVisibility(View.VISIBLE);
			}else if(datatype==16 && allowwipezero){//实收合计
				ll_realtotal.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected boolean isSupportRemotePrint() {
		// Remote printing needs both the server switch and the local setting; when the server
		// switch is off the local one is not read.
		boolean serverconfig = getServerConfigByBoolean("useremoteprint");
		if (!serverconfig) {
			return false;
		} else {
			return getConfigByBoolean("useprompteprint");
		}
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		// Writing the other field from here fires this watcher again synchronously; clearing
		// isCanChange first makes that nested call a no-op, and the finally block restores it even
		// if parsing throws.
		if(isCanChange)
		{
			isCanChange = false;
			try {
				if(s == textview_realtotal.getEditableText())
				{
					// Editing the received total derives wipe-zero from the sum, e.g. a sum of
					// 100.00 with received 95.00 gives wipe-zero 5.00.
					fRealTotal = editStringToDouble(s, 2);
					fWipezeroTotal = fSumTotal - fRealTotal;
					textview_wipezerototal.setText(ComFunc.TotalZeroToEmpty(fWipezeroTotal));
				}else if(s==textview_wipezerototal.getEditableText())
				{
					// Editing wipe-zero derives the received total the other way, e.g. a sum of
					// 100.00 with wipe-zero 3.50 gives received 96.50.
					fWipezeroTotal = editStringToDouble(s, 2);
					fRealTotal = fSumTotal - fWipezeroTotal;
					textview_realtotal.setText(ComFunc.TotalZeroToEmpty(fRealTotal));
				}
				
			} finally {
				isCanChange = true;
				// Set in finally, so any edit that reaches this block marks the bill as changed,
				// even one whose parse threw.
				isChanged = true;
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

	@Override
	protected void RefreshTotal() {
		super.RefreshTotal();
		// The discounted total column is summed when discounts are shown, otherwise the plain
		// total column.
		String totalname = "";
		if(discountVisible)
			totalname = "discounttotal";
		else
			totalname = "total";
		fSumTotal = 0D;
		for (HashMap<String, Object> m : listItem) {
			fSumTotal += ComFunc.StringToDouble(m.get(totalname).toString());
		}
		// Wipe-zero is held fixed and received is recomputed, e.g. wipe-zero 5 with lines now
		// summing 120 gives received 115; the flag stops the watcher from turning that write back
		// into a new wipe-zero.
		isCanChange = false;
		fRealTotal = fSumTotal-fWipezeroTotal;
		textview_realtotal.setText(ComFunc.TotalZeroToEmpty(fRealTotal));
		isCanChange = true;
	}

	@Override
	protected boolean checkTitleData() {
		// Checks run in order and the first failure shows a toast and returns false; each visible
		// amount may not exceed 1,000,000,000, and only when all pass does the parent's check
		// decide the result.
		boolean result = false;
		// 往来单位检查
		if (ll_customer.getVisibility() == View.VISIBLE
				&& btypeid.compareTo("") == 0) {
			showToast(getRString(R.string.BillParent_msg_enterctype));// 请录入客户/供应商
		} 
		// 本次收款范围检查
		else if (ll_accounttotal.getVisibility() == View.VISIBLE
				&& ComFunc.StringToDouble(textview_accounttotal.getText().toString())>1000000000) {
			showToast(getRString(R.string.BillParent_msg_artotalmaxerror));
		}
        // 抹零总金额
		else if(ll_wipezerototal.getVisibility() == View.VISIBLE
				&& fWipezeroTotal>1000000000)
		{
			showToast(getRString(R.string.BillParent_msg_wztotalmaxerror));
		}else if(ll_realtotal.getVisibility() == View.VISIBLE
				&& fRealTotal>1000000000)
		{
			showToast(getRString(R.string.BillParent_msg_rtotalmaxerror));
		}else
			result=super.checkTitleData();

		return result;
	}

	@Override
	protected void insertDataBaseNdxData(ContentValues ndx) {
		// Stores the receive account id kept in the view's tag, plus the account, wipe-zero and
		// received totals, into the header values.
		ndx.put("account", textview_receiveaccount.getTag().toString());
		ndx.put("accounttotal", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(textview_accounttotal.getText().toString())));
		ndx.put("wipezerototal", ComFunc.TotalZeroToEmpty(fWipezeroTotal));
		ndx.put("realtotal",ComFunc.TotalZeroToEmpty(fRealTotal));
	}

	@Override
	protected void clearDifferentData() {
		// The setText calls fire the watcher, so the cached values are zeroed after them to
		// overwrite whatever it derived from the empty text.
		fSumTotal = 0D;
		textview_wipezerototal.setText("");
		textview_realtotal.setText("");
		fWipezeroTotal = 0D;
		fRealTotal = 0D;
	}

	@Override
	protected void displaySelfBillTitle(Cursor cursor) {
		// Fields are filled with the watcher off so the stored totals show as saved rather than
		// recomputed; wipe-zero is cached because RefreshTotal derives received from it.
		isCanChange = false;
		textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("accounttotal"))));
		textview_wipezerototal.setText(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("wipezerototal"))));
		textview_realtotal.setText(ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("realtotal"))));
		fWipezeroTotal = cursor.getDouble(cursor.getColumnIndex("wipezerototal"));
		isCanChange = true;
	}

	@Override
	protected void displaySelfBillTitleFrom(JSONObject title) {
		// Same as the cursor path, but the totals are shown exactly as the strings stored in the
		// JSON.
		isCanChange = false;
		try{
			textview_accounttotal.setText(title.getString("accounttotal"));
			textview_wipezerototal.setText(title.getString("wipezerototal"));
			textview_realtotal.setText(title.getString("realtotal"));
			fWipezeroTotal = ComFunc.StringToDouble(title.getString("wipezerototal"));
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
		isCanChange = true;
	}

	@Override
	protected void displayDifferentNdxData(JSONObject title) {
		try{
			// Here the amounts are read as numbers and formatted, unlike displaySelfBillTitleFrom,
			// which shows the JSON strings as they are.
			isCanChange = false;
			textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("accounttotal")));
			textview_wipezerototal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("wipezerototal")));
			textview_realtotal.setText(ComFunc.TotalZeroToEmpty(title.getDouble("realtotal")));
			fWipezeroTotal = title.getDouble("wipezerototal");
			isCanChange = true;
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void setDifferentReadonly() {
		textview_wipezerototal.setEnabled(false);
		textview_realtotal.setEnabled(false);
	}

	/**
	 * The saved sale receive account is assigned before the parent's defaults run.
	 */
	@Override
	protected void setSelfDefaultData() {

		//重新加载收款账户
		this.receiveatypeid=util.getSaleBillReceiveAccount();
		super.setSelfDefaultData();
	}

	@Override
	protected void SaveReceiveAccount() {
		super.SaveReceiveAccount();
		//保存收款账户
		util.setSaleBillReceiveAccount(this.receiveatypeid);
	}

	/**
	 * 百度统计
	 */
	public void onResume() {

		super.onResume();
		// Starts a statistics page view; onPause ends it with the same page name, so both strings
		// must match.
		StatService.onPageStart(this, "SaleBillp");
	}
	/**
	 * 百度统计
	 */
	public void onPause() {

		super.onPause();
		StatService.onPageEnd(this,"SaleBillp");
	}
}
