/*
 * Collects search conditions for a bill query and lets the user pick each one. initView reads the
 * pageparam extra, picks one of two titles and wires the picker views to onClick. onClick opens a
 * type chooser, a date picker or a bill-type dialog. Choices come back through the dialog
 * listener, onActivityResult and SetSelectDate into the id fields and the static dates, and
 * clearQueryCound resets everything except the dates. The search menu item only calls the empty
 * onSelectClickListener hook, so running a query needs a subclass override that reads these
 * fields.
 */
package com.nordenia.wlbcommon.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.util.ArrayList;

public class DraftReportCound extends ActivitySupport implements View.OnClickListener {
	
	/**
	 * Static, so the chosen dates are shared by every instance and kept after the screen closes,
	 * for the life of the process. They start from the application-wide STARTDATE and ENDDATE.
	 */
	protected static String startDate = WlbMiddlewareApplication.STARTDATE;
	protected static String endDate = WlbMiddlewareApplication.ENDDATE;
	protected TextView tvBtype;
	protected TextView tvKtype;
	protected TextView tvBillType;
	protected TextView tvStartDate;
	protected TextView tvEndDate;
	protected EditText edtBillNumber;
	protected EditText edtMemo;
	protected Integer vchtype = 0;
	protected Integer pageparam = 0;
	protected String etypeid="";
	protected String btypeid="";
	protected String ktypeid="";
	protected String billnumber="";
	protected String memo="";
	/**
	 * intlist and strlist run parallel to billtypeArray: picking dialog position i stores
	 * intlist[i] as vchtype and shows strlist[i]. All three must share one order, and the lists
	 * need at least as many entries as the array. Nothing in this class fills them.
	 */
	protected ArrayList<Integer> intlist = new ArrayList<Integer>();
	protected ArrayList<String> strlist = new ArrayList<String>();
	protected String[] billtypeArray ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draftreportcound);

		initView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_billsearch, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		int id = item.getItemId();
		if (id == R.id.actionbutton_clearsearchcondition) {
			clearQueryCound();
		} else if (id == R.id.actionbutton_search) {
			onSelectClickListener();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		// A missing extra counts as 0, so only a nonzero value selects the second title.
		pageparam = getIntent().getIntExtra("pageparam", 0);
		
		if (pageparam==0){
		getActionBar().setTitle(R.string.menu_detail_search_draft);
		}
		else{
			getActionBar().setTitle(R.string.menu_detail_search_process);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		tvBtype = (TextView) findViewById(R.id.textview_bfullname);
		tvBtype.setOnClickListener(this);
		tvKtype = (TextView) findViewById(R.id.textview_kfullname);
		tvKtype.setOnClickListener(this);
		tvBillType = (TextView) findViewById(R.id.textview_billtype);
		tvBillType.setOnClickListener(this);
		tvStartDate = (TextView) findViewById(R.id.textview_startdate);
		tvEndDate = (TextView) findViewById(R.id.textview_enddate);
		SelectDataInit();
		tvStartDate.setOnClickListener(this);
		tvEndDate.setOnClickListener(this);
		edtBillNumber = (EditText) findViewById(R.id.edit_billnumber);
		edtMemo = (EditText) findViewById(R.id.edit_memo);
	}

	/**
	 * 进入功能
	 */
	protected void onSelectClickListener() {
	}

	/**
	 * 清除查询条件
	 */
	private void clearQueryCound() {
		// Clears the visible text and the query fields together so they stay in step. The dates
		// and the view tags set in onActivityResult are left unchanged.
		tvBtype.setText("");
		tvKtype.setText("");
		tvBillType.setText("");
		edtBillNumber.setText("");
		edtMemo.setText("");
		vchtype = 0;
		btypeid = "";
		ktypeid = "";
		billnumber = "";
		memo = "";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_bfullname) {    //单位类别选择
			// The chooser for this view depends on the connected system name: BCtype for the two
			// listed systems, Ctype for any other.
			if (WlbMiddlewareApplication.CONNECTSYS == "stockmanage" || WlbMiddlewareApplication.CONNECTSYS == "carsale") {
				BCtype();
			} else {
				Ctype();
			}
		} else if (id == R.id.textview_efullname) {
			Etype();
		} else if (id == R.id.textview_kfullname) { //仓库类别选择
			Ktype();
		} else if (id == R.id.textview_startdate) {   //进入开始日期
			// The first argument, 1 or 2, matches the dateTag branches in SetSelectDate.
			SelectDateOnClick(1,startDate);
		} else if (id == R.id.textview_enddate) { //进入截至日期
			SelectDateOnClick(2,endDate);
		} else if (id == R.id.textview_billtype) {  //单据类别选择
			AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.billtype)
					.setSingleChoiceItems(billtypeArray, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							vchtype = intlist.get(whichButton);
							tvBillType.setText(strlist.get(whichButton));
							dialog.dismiss();
						}
					}).create();
			dlg.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled pick keeps the previous choice. Each
		// result must carry typeid and name extras.
		if(resultCode == RESULT_OK ) { 
			// Both customer pickers fill the first type view the same way; the stock picker fills
			// the second.
			if(requestCode == TO_SELECT_BUESS_CUSTOMER ) {
				tvBtype.setTag(data.getExtras().getString("typeid"));
				tvBtype.setText(data.getExtras().getString("name"));
				btypeid = data.getExtras().getString("typeid");
			}	
			if(requestCode == TO_SELECT_CUSTOMER ) {
				tvBtype.setTag(data.getExtras().getString("typeid"));
				tvBtype.setText(data.getExtras().getString("name"));
				btypeid = data.getExtras().getString("typeid");
			} else if(requestCode == TO_SELECT_STOCK ) {  //仓库选择
				tvKtype.setTag(data.getExtras().getString("typeid"));
				tvKtype.setText(data.getExtras().getString("name"));
				ktypeid = data.getExtras().getString("typeid");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void SetSelectDate() {
		// Builds year-month-day with the month and day zero-padded; for example, month 3 and day 7
		// end in -03-07.
		String date =new StringBuilder().append(mYear).append("-")
			 							.append(String.format("%02d", mMonthOfYear)).append("-")
			 							.append(String.format("%02d", mDayOfMonth)).toString();
		
		if (dateTag == 1)
	    {
			startDate=date;
	    }
	    else if(dateTag == 2)
	    {
	    	endDate=date;
	    }
	    else{
	    	
	    	// Any other dateTag sets a whole month, from day 01 to mLastDay. For example, month 2
	    	// with mLastDay 28 gives -02-01 to -02-28; mLastDay is appended unpadded.
	    	startDate=new StringBuilder().append(mYear).append("-").append(String.format("%02d", mMonthOfYear)).append("-01").toString();
	    	endDate=new StringBuilder().append(mYear).append("-").append(String.format("%02d", mMonthOfYear)).append("-").append(mLastDay).toString();
	    	
	    }
		tvStartDate.setText(startDate);
		tvEndDate.setText(endDate);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "DraftReportCoundp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "DraftReportCoundp");
	}
}
