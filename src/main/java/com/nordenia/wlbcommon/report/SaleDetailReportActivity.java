/*
 * Shows a paged sales-detail table that is fetched from the server under FuncType GetSaleDetail.
 * getCound copies the filter extras from the launching intent into fields. postParams turns those
 * fields, plus the page size and index, into the JSON request body. setListData maps each returned
 * row into mList and writes the subtotal and grand-total line. addTableField declares columns
 * whose keys match the map keys that setListData fills, and tapping a row opens its bill by
 * vchtype and vchcode.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;
import android.view.MenuItem;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.report.ReportParentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleDetailReportActivity extends ReportParentActivity {

	/**
	 * Filter values read from intent extras in getCound; each is null when its extra is absent and
	 * is sent as is by postParams.
	 */
	private String ptypeid, startDate, endDate, etypeid, ctypeid, ktypeid,blockno;
	/**
	 * Static, so the value last read by getCound is shared by every instance; it is sent as
	 * displayzero.
	 */
	private static Boolean showzero;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the parent class
		// creates the activity.
		this.FuncType="GetSaleDetail";
		super.onCreate(savedInstanceState);
		// type 1 selects report_psales as the title; any other value, including the default 0 from
		// getCound, selects report_csales.
		if (type == 1) {
			getActionBar().setTitle(R.string.report_psales);
		} else {
			getActionBar().setTitle(R.string.report_csales);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void getCound() {
		ptypeid = getIntent().getStringExtra("ptypeid");
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		etypeid = getIntent().getStringExtra("etypeid");
		ctypeid = getIntent().getStringExtra("ctypeid");
		ktypeid = getIntent().getStringExtra("ktypeid");
		showzero = getIntent().getBooleanExtra("showzero", false);
		type = getIntent().getIntExtra("type", 0);
		blockno=getIntent().getStringExtra("blockno");
	}

	@Override
	protected void addTableField() {
		// vchcode and vchtype use the STRING type with a trailing false flag, unlike the display
		// columns; their row values are what onListItemClick parses to open a bill.
		mAdapter.addField(TableAdapter.ColType.STRING, "vchcode", "vchcode", 80, false);
		mAdapter.addField(TableAdapter.ColType.STRING, "vchtype", "vchtype", 80, false);
		mAdapter.addField("vchname",
				getRString(R.string.field_vchtypename));
		mAdapter.addField("date", getRString(R.string.billdate), 250);
		mAdapter.addField("number", getRString(R.string.billnumber));
		mAdapter.addField("bfullname",
				getRString(R.string.field_cfullname));
		mAdapter.addField("pusercode",
				getRString(R.string.field_pusercode));
		mAdapter.addField("pfullname",
				getRString(R.string.field_pfullname));
		mAdapter.addField("unit1", getRString(R.string.field_unit1), 80);
		mAdapter.addField("kfullname",
				getRString(R.string.field_kfullname));
		mAdapter.addField("efullname",
				getRString(R.string.userconfig_etype));
		mAdapter.addField("blockno",
				getRString(R.string.title_blockno),200);
		mAdapter.addField("prodate", getRString(R.string.prodate), 250);
		mAdapter.addField("qty", getRString(R.string.field_qty));
		mAdapter.addField("price", getRString(R.string.field_price));
		mAdapter.addField("total", getRString(R.string.field_total));
		
		// recordcount is declared the same way as vchcode and vchtype rather than as a plain
		// display column.
		mAdapter.addField(TableAdapter.ColType.STRING, "recordcount", getRString(R.string.field_recordcount), 80, false);
	}

	@Override
	protected void onListItemClick(int listLocation) {

		// listLocation indexes mList directly, so it must fall within the rows already added by
		// setListData.
		Map<String, Object> map = mList.get(listLocation);
		
		BillFactory billFactory = new BillFactory(mContext, db);
		// setListData stores these values as strings, so they are parsed back here; a non-numeric
		// value throws NumberFormatException.
		Integer vchtype = Integer.valueOf(map.get("vchtype").toString());
		Integer vchcode = Integer.valueOf(map.get("vchcode").toString());
		billFactory.viewRemoteBill(vchtype, vchcode, false);
		
	}

	@Override
	protected void setListData(JSONArray jarray) {
		int recordcount = 0;
		double allqty = 0;
		double alltotal = 0;
		for (int i = 0; i < jarray.length(); i++) {
			try {
				JSONObject job = jarray.getJSONObject(i);
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("vchcode", job.getString("vchcode"));
				listItem.put("vchtype", job.getString("vchtype"));
				listItem.put("vchname", job.getString("vchname"));
				listItem.put("date", job.getString("date"));
				listItem.put("number", job.getString("number"));
				listItem.put("bfullname", job.getString("bfullname"));
				listItem.put("pusercode", job.getString("pusercode"));
				listItem.put("pfullname", job.getString("pfullname"));
				listItem.put("unit1", job.getString("unit1"));
				listItem.put("kfullname", job.getString("kfullname"));
				listItem.put("efullname", job.getString("efullname"));
				listItem.put("blockno", job.getString("blockno"));
				listItem.put("prodate", job.getString("prodate"));
				// subqty and subtotal are not declared or reset here, so they keep growing on
				// every call; a row adds its qty only after all its keys are read.
				double qty = job.getDouble("qty");
				// Quantity is read twice: as a double for the running sum, and as a string passed
				// through StringToDouble and RemoveZero for display.
				listItem.put("qty", ComFunc.RemoveZero(ComFunc.StringToDouble(job.getString("qty"))));
				listItem.put("price", ComFunc.RemoveZero(ComFunc.StringToDouble(job.getString("price"))));
				double total = job.getDouble("total");
				listItem.put("total", ComFunc.keep2digits(ComFunc.StringToDouble(job
						.getString("total"))));
				// recordcount, qtytotal and totaltotal are overwritten by each row, so the last
				// parsed row wins; with an empty array all stay 0 and loadComplete receives 0.
				recordcount = job.getInt("recordcount");
				listItem.put("recordcount", job.getString("recordcount"));
				allqty=job.getDouble("qtytotal");
				alltotal=job.getDouble("totaltotal");
				subqty+=qty;
				subtotal+=total;
				mList.add(listItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// 小计与合计
		tv_sum.setText("小计:数量"+ComFunc.RemoveZero(subqty)+"  金额"+ComFunc.keep2digits(subtotal)+
				"\n合计:数量"+ComFunc.RemoveZero(allqty)+"  金额"+ComFunc.keep2digits(alltotal));
		mListView.loadComplete(recordcount);
	}


	@Override
	protected String postParams() {

		JSONObject job = new JSONObject();
		try {
			job.put("begindate", startDate);
			job.put("enddate", endDate);
			// ctypeid is sent under the key btypeid, the same b prefix as the bfullname column
			// shown in the table.
			job.put("btypeid", ctypeid);
			job.put("ktypeid", ktypeid);
			job.put("etypeid", etypeid);
			job.put("ptypeid", ptypeid);
			job.put("displayzero", showzero);
			// pageSize and pageIndex come from the parent class and select which page of rows the
			// server returns.
			job.put("pagesize", pageSize);
			job.put("pageindex", pageIndex);
			job.put("blockno", blockno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return job.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart here and to onPageEnd in onPause, so the two
		// calls form one pair.
		StatService.onPageStart(this, "SaleDetailReportActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "SaleDetailReportActivityp");
	}
}
