/*
 * Sale order bill screen that can also edit a saved bill template. A template's header lives in
 * dlyndxtemplet and its lines in bakdlytemplet, keyed by vchcode; the isBillTemplet flag from the
 * launching intent switches the load queries to those tables, blocks printing and skips the
 * parent's clear-before-save step. The options menu offers saving the current bill as a named
 * template, at most five per voucher type with unique names, and deleting the opened template;
 * both finish the screen with RESULT_OK. A template save runs in one transaction, while a normal
 * save turns the screen back into an ordinary bill.
 */
package com.nordenia.wlbcommon.bills;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.Date;
import java.util.HashMap;

public class SaleOrderBill extends AllBillParent {
	/**
	 * Name offered in the save dialog; empty unless the intent supplied one, and replaced by the
	 * accepted name on save.
	 */
	private String templetName;
	/**
	 * True while the screen edits an existing template; saving as an ordinary bill clears it.
	 */
	private boolean isBillTemplet = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In view mode no template menu is added; the delete item only shows while a template is
		// open.
		if (!isView) {
            MenuInflater mMenuInflater = new MenuInflater(getApplicationContext());
            mMenuInflater.inflate(R.menu.menu_billtemplet, menu);

            if (!isBillTemplet) {
                MenuItem deletebillmenu = menu.findItem(R.id.abtn_overflowmenu_deletetemplet);
                deletebillmenu.setVisible(false);
            }
        }

		return true;
	}

	@Override
	protected void aftersavetolocal() {
		// A normal save means the screen now holds a bill, not a template; invalidating the menu
		// rebuilds it so the delete item is hidden.
		isBillTemplet = false;
		invalidateOptionsMenu();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

        if (id == R.id.abtn_overflowmenu_savetemplet) {
			saveTemplet();
		} else if (id == R.id.abtn_overflowmenu_deletetemplet) {
			deleteTemplet();
		}
		// Both template actions still fall through to the parent's handler.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so they are already set if the parent's setup
		// calls the overridden query methods.
		isBillTemplet = getIntent().getBooleanExtra("isBillTemplet", false);
		templetName = getIntent().hasExtra("templetName") ? getIntent().getStringExtra("templetName") : "";

		super.onCreate(savedInstanceState);
		
		// Cleared after setup so the freshly loaded bill starts out as unmodified.
		isChanged = false;
	}

	@Override
	protected boolean isSupportRemotePrint() {
		// Remote printing needs both the server switch and the local setting.
		boolean serverconfig = getServerConfigByBoolean("useremoteprint");
		if (!serverconfig) {
			return false;
		} else {
			return getConfigByBoolean("useprompteprint");
		}
	}

	private void deleteTemplet(){
		// After confirmation, the detail and header rows of the open template are deleted by
		// vchcode, the form is cleared, and the screen closes reporting RESULT_OK with its launch
		// intent.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.deletebilltemplet_hint_message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								//删除单据模板
								db.deleteByField("bakdlytemplet", "vchcode",
										String.valueOf(vchcode));
								db.deleteByField("dlyndxtemplet", "vchcode",
										String.valueOf(vchcode));
								clearData();
								submitOver();
								ToastUtil.showMessage(mContext, R.string.deletesuccess);
								setResult(RESULT_OK,getIntent());
								finish();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	private void saveTemplet() {
		restoreGatherCheckBox();

        // checkSavetemplet enforces the template limit and the header and detail checks before the
        // name dialog opens.
        if (checkSavetemplet()) {
			final EditText editer = new EditText(this);
			// Names are limited to 15 characters on one line; the action listener returns true for
			// Enter key events, consuming them.
			editer.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			editer.setMaxLines(1);
			editer.setText(templetName);
			editer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });

			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			final AlertDialog.Builder ad = new AlertDialog.Builder(this);

			ad.setTitle("模板名称");
			ad.setView(editer);
			ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The name is trimmed, must be non-empty and must not match another template
                    // of the same voucher type; on failure only a toast shows, and because alert
                    // buttons dismiss the dialog the user has to start the save again.
                    String name = editer.getText().toString().trim();
                    if (name.equals("")) {
                        ToastUtil.showMessage(mContext, R.string.billtempletnameisempty);
                    } else if (isExistBillTempletName(name)) {
                        ToastUtil.showMessage(mContext, R.string.billtempletnameisexist);
                    } else {
                        // Stored before saving because insertDataBaseTempletNdxData and
                        // updateDataBaseTempletNdxData both write templetName into the header.
                        templetName = name;
                        if(saveTempletToLocal()){
							clearData();
							submitOver();
							ToastUtil.showMessage(mContext, R.string.savesuccess);
							setResult(RESULT_OK,getIntent());
							finish();
							imm.showSoftInput(editer, InputMethodManager.SHOW_FORCED);
						}
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    imm.hideSoftInputFromWindow(editer.getWindowToken(), 0);
                }
            });

			final AlertDialog dialog = ad.create();
			// The keyboard is requested only once the dialog is showing, when the editor is
			// attached to a window.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    imm.showSoftInput(editer, InputMethodManager.SHOW_IMPLICIT);
                }
            });
			dialog.show();
			editer.requestFocus();
		}
	}

	private boolean saveTempletToLocal() {
		SQLiteDatabase database = SQLiteTemplate.getDBInstance().getDatabase();
		long billvchcode = vchcode; // the insert below moves vchcode to the template's row
		// Synchronous writes are turned off for the batch and set back to NORMAL in finally, on
		// success or failure.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		try {
			// save ndx data
			if (isBillTemplet && vchcode > 0) {
				updateDataBaseTempletNdxData(database);
				database.delete("bakdlytemplet", "vchcode = ?", new String[] {String.valueOf(vchcode)});
			}else{//insert
				insertDataBaseNdxData(database,true);
			}
			// save detail data
			for (HashMap<String, Object> map : listItem) {
				insertDatabaseRowData(database, map,true);
			}

			isChanged = false;
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// A failure skips setTransactionSuccessful, so endTransaction rolls everything back;
			// vchcode is restored and returning false keeps the screen open.
			e.printStackTrace();
			vchcode = billvchcode;
			ToastUtil.showMessage(mContext, R.string.error);
			return false;
		} finally {
			// endTransaction always runs, so a failed write rolls back instead of leaving the
			// transaction open.
			database.endTransaction();
			database.execSQL("PRAGMA synchronous=NORMAL");
		}
		return true;
	}

	@Override
	protected void insertDataBaseTempletNdxData(ContentValues ndx) {
		// Adds the chosen template name to the header values passed in.
		ndx.put("templetname", templetName);
	}

	@Override
	protected String getDisplayNdxDataSQL() {
		String ndxsql = "";
		// Templates read the header from dlyndxtemplet, joined to the customer, stock, department,
		// employee and account tables for display names; the single placeholder takes the voucher
		// code. Ordinary bills use the parent's query.
		if(isBillTemplet)
		{
		    ndxsql = "select a.guid,a.date, a.arrivedate,a.btypeid,b.fullname as bfullname,a.ktypeid,c.fullname as kfullname,a.userdefined01,a.userdefined02,a.userdefined03,a.summary,a.account,ifnull(g.fullname, '') as accountname,a.accounttotal,a.wipezerototal,a.realtotal,isar,a.submitcount,a.printed,"
					+ "a.ktypeid2,d.fullname as kfullname2,a.dtypeid,e.fullname as dfullname,a.etypeid,f.fullname as efullname from dlyndxtemplet a left join t_base_btype b on a.btypeid=b.typeid left join t_base_stock c on c.typeid=a.ktypeid "
					+ "left join t_base_stock d on d.typeid=a.ktypeid2 left join t_base_department e on e.typeid=a.dtypeid left join t_base_employee f on f.typeid=a.etypeid left join t_base_atypecw g on a.account = g.typeid where a.vchcode = ?";
		}else
		{
			ndxsql = super.getDisplayNdxDataSQL();
		}
		return ndxsql;
	}

	@Override
	protected String getDetailDataSQL() {
		String detailsql="";
		// Template lines come from bakdlytemplet, joined to product and account tables for codes
		// and names.
		if(isBillTemplet)
		{
			detailsql="select a.ptypeid,a.atypeid,b.usercode as pusercode,b.fullname as pfullname,c.usercode as ausercode,c.fullname as afullname,b.comment as pcomment,a.total,a.price,a.taxprice,a.tax_total,a.taxtotal,a.tax,a.qty,a.discount,a.discounttotal,a.discountprice,"
					+ "a.unit,a.comment,b.unit1,b.unit2,b.unit3,b.unitrate1,b.unitrate2,b.barcode,b.barcode1,b.barcode2,b.standard,b.type, a.blockno,a.prodate,a.goodsno,a.userdefined01,a.userdefined02,b.bblockno,a.freedom01,a.freedom02,a.freedom03  from "
					+ "bakdlytemplet a left join t_base_ptype b on a.ptypeid=b.typeid left join t_base_atypecw c on c.typeid=a.atypeid where a.vchcode = ?";
		}else
		{
			detailsql=super.getDetailDataSQL();
		}
		return detailsql;
	}

	@Override
	protected void beforeSaveClearData(SQLiteDatabase database){
		// Templates skip the parent's clearing step before save.
		if(!isBillTemplet)
			super.beforeSaveClearData(database);
   }

	@Override
	protected void print() {
		if(isBillTemplet){
			showToast("单据模板不支持打印，请先保存");
			return;
		}
		super.print();
	}

	private void updateDataBaseTempletNdxData(SQLiteDatabase database) {
		// Rebuilds the template header from the current form, resetting the date to now and
		// submitcount to 0, and updates only the row whose vchcode matches.
		ContentValues ndx = new ContentValues();
		ndx.put("vchtype", vchtype);
		ndx.put("date", ComFunc.DateToString(new Date()));
		ndx.put("arrivedate",textview_arivedate.getText().toString());
		ndx.put("loginid", WlbMiddlewareApplication.OPERATORID);
		ndx.put("btypeid", btypeid);
		ndx.put("dtypeid", dtypeid);
		ndx.put("etypeid", etypeid);
		ndx.put("ktypeid", outktypeid);
		ndx.put("ktypeid2", inktypeid);
		ndx.put("userdefined01", textview_userdefined01.getText().toString());
		ndx.put("userdefined02", textview_userdefined02.getText().toString());
		ndx.put("userdefined03", textview_userdefined03.getText().toString());
		ndx.put("submitcount", 0);
		ndx.put("summary", textview_summary.getText().toString());
		ndx.put("system", WlbMiddlewareApplication.CONNECTSYS);
		ndx.put("templetname", templetName);
		database.update("dlyndxtemplet", ndx, "vchcode = ?", new String[] { String.valueOf(vchcode) });
	}

	private boolean checkSavetemplet(){
        boolean result = false;
		// Example: with five templates of this voucher type a new one is refused, but editing one
		// of those five counts only the other four and passes.
		if(getBillTempletCount()<5){
			result = checkTitleData();
		}else{
			ToastUtil.showMessage(mContext, getRString(R.string.overMaxbilltemplet));
		}
		return result;
	}

	private Integer getBillTempletCount(){
		// While editing a template its own row is excluded by vchcode; a new template passes "0"
		// as the excluded code.
		return db.getIntFromSQL("select COUNT(1) FROM dlyndxtemplet where vchtype=? and vchcode<>?",new String[]{String.valueOf(vchtype),isBillTemplet?String.valueOf(vchcode):"0"});
	}

	private boolean isExistBillTempletName(String billTempletName){
		// Uses the same exclusion, so re-saving a template under its own name is not flagged as a
		// duplicate.
		return db.getIntFromSQL("select COUNT(1) FROM dlyndxtemplet where vchtype=? and vchcode<>? and templetname=?",new String[]{String.valueOf(vchtype),isBillTemplet?String.valueOf(vchcode):"0",billTempletName}) > 0;
	}

	@Override
	protected void displaySelfBillTitle(Cursor cursor) {
		// Only the arrival date is loaded here: the tag keeps the parsed Date and the text keeps
		// the stored string.
		textview_arivedate.setTag(ComFunc.StringToDate(cursor.getString(cursor.getColumnIndex("arrivedate"))));
		textview_arivedate.setText(cursor.getString(cursor.getColumnIndex("arrivedate")));
	}

	/**
	 * Defaults are today's arrival date and no inbound stock; the previous customer and outbound
	 * stock are kept only while the limit checks still allow them, with their full names shown,
	 * and are cleared otherwise.
	 */
	@Override
	protected void setSelfDefaultData() {
		/* 设置默认的单据日期 */
		mDate = new Date();
		SetAriveDate(mDate);

		/* 设置默认的仓库 */
		inktypeid = "";

		/* 设置默认的商品往来单位 */
		if (btypeid.compareTo("") != 0) {
			if (CommonUtil.hasCtypeLimit(db, btypeid, isContorlBtype)){
				String fullname = db.getStringFromSQL("select fullname from t_base_btype where typeid = ?",new String[]{btypeid});
				textview_bfullname.setText(fullname);
			}else{
				btypeid = "";
			}
		}
		/* 设置默认的出库仓库 */
		if (outktypeid.compareTo("") != 0) {
			if (CommonUtil.hasKtypeLimit(db, outktypeid, isContorlKtype)){
				String fullname = db.getStringFromSQL("select fullname from t_base_stock where typeid = ?",new String[]{outktypeid});
				textview_kfullname.setText(fullname);
			}else{
				outktypeid = "";
			}
		}
	}

	@Override
	protected void setSelfVisible() {
		// The inbound stock row is hidden, matching setSelfDefaultData clearing inktypeid.
		ll_kfullname2.setVisibility(View.GONE);//入方仓库
	}

	@Override
	protected boolean checkTitleData() {
		// The customer check comes first; then, when the date row is visible, an arrival date
		// earlier than 1989-12-30 blocks saving; otherwise the detail checks decide the result.
		boolean result = false;
		// 往来单位检查
		if (ll_customer.getVisibility() == View.VISIBLE && btypeid.compareTo("") == 0) {
			showToast(getRString(R.string.BillParent_msg_enterctype));// 请录入客户/供应商
		}else{
			//到货日期早于1989-12-30时提示
			try {
				Date mindate = ComFunc.StringToDate("1989-12-30");
				Date date = ComFunc.StringToDate(textview_arivedate.getText().toString());
				if (ll_date.getVisibility() == View.VISIBLE && ComFunc.daysBetween(mindate,date) < 0 ) {
					showToast(getRString(R.string.BillParent_msg_dateerror));
					return result;
				}
			} catch (Exception e) {
				// A date that fails to parse is only logged, so the detail check still runs.
				e.printStackTrace();
			}
			result = checkDetailData();
		}
		return result;
	}

	/**
	 * 百度统计
	 */
	public void onResume() {

		super.onResume();
		// Starts a statistics page view, ended under the same name in onPause.
		StatService.onPageStart(this, "SaleOrderBillp");
	}
	/**
	 * 百度统计
	 */
	public void onPause() {

		super.onPause();
		StatService.onPageEnd(this,"SaleOrderBillp");
	}
}
