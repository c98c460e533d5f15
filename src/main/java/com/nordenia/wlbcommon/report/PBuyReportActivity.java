/*
 * Shows a purchase summary per ptypeid as a drill-down table. FuncType names the server function,
 * getCound reads the conditions from intent extras, and postParams sends them with the current
 * ptypeid and the paging values. Clicking a row replaces ptypeid, which is mirrored into the
 * inherited parid, with that row's id. Going back drops its last five characters, so the next
 * query runs for the changed id. setListData fills the rows and a summary line of running sums
 * plus grand totals.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.report.ReportParentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBuyReportActivity extends ReportParentActivity {

	private String startDate;
	private String endDate;
	private String etypeid;
	private String ctypeid;
	private String ktypeid;
	private String ptypeid;
	private Boolean showzero;
	private String blockno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the function name is already in place when base-class code
		// runs.
		FuncType = "GetPtypeBuyTotal";
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.report_pbuy);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	protected void getCound(){
		ptypeid = getIntent().getStringExtra("ptypeid");
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		etypeid = getIntent().getStringExtra("etypeid");
		// The btypeid extra is held as ctypeid and sent back under the btypeid key.
		ctypeid = getIntent().getStringExtra("btypeid");
		ktypeid = getIntent().getStringExtra("ktypeid");
		showzero= getIntent().getBooleanExtra("showzero", false);
		blockno= getIntent().getStringExtra("blockno");
		// parid mirrors ptypeid; every method here that changes ptypeid reassigns it too.
		parid = ptypeid;
	}
	
	/**
	 * 加入表列
	 */
	@Override
	protected void addTableField() {
		mAdapter.addField(TableAdapter.ColType.STRING, "ptypeid", getRString(R.string.field_ptypeid), 120, false);
		mAdapter.addField("pusercode", getRString(R.string.field_pusercode));
		mAdapter.addField("pfullname", getRString(R.string.field_pfullname));
		mAdapter.addField(TableAdapter.ColType.STRING, "sonnum", getRString(R.string.field_sonnum), 80, false);
		mAdapter.addField("unit1",getRString(R.string.field_unit1),80);
		mAdapter.addField("standard",getRString(R.string.field_standard),120);
		mAdapter.addField("type",getRString(R.string.field_type));
		mAdapter.addField("qty",getRString(R.string.field_qty));
		mAdapter.addField("price",getRString(R.string.field_price));
		mAdapter.addField("total",getRString(R.string.field_total));
		mAdapter.addField(TableAdapter.ColType.STRING, "recordcount", getRString(R.string.field_recordcount), 80, false);
			
	}
	
	/**
	 * 表单点击事件
	 */
	@Override
	protected void dealCoundOnItemClick(int i) {
		super.dealCoundOnItemClick(i);
		// The row's ptypeid is the string that setListData stored.
		ptypeid = mList.get(i).get("ptypeid").toString();
		parid = ptypeid;

	}

	@Override
	protected void dealCoundOnBackClick() {
		// Drops the last five characters; for example, an id of length 10 becomes its first 5. An
		// id shorter than five characters throws StringIndexOutOfBoundsException, and a null id
		// throws NullPointerException.
		ptypeid = ptypeid.substring(0, ptypeid.length() - 5);
		parid = ptypeid;
	}
	/**
	 * 填充列表数据与合计栏
	 */
	@Override
	protected void setListData(JSONArray result){
		int recordcount = 0;
		// 记录集合小计和总计
		double grandqty=0;
		double grandtotal=0;
		for(int i = 0; i < result.length(); i++) {
    		try {
				JSONObject jsonObject = result.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("ptypeid",jsonObject.getString("ptypeid"));
				map.put("pusercode",jsonObject.getString("pusercode"));
				map.put("pfullname",jsonObject.getString("pfullname"));
				map.put("sonnum",jsonObject.getString("sonnum"));
				map.put("unit1",jsonObject.getString("unit1"));
				map.put("standard",jsonObject.getString("standard"));
				map.put("type",jsonObject.getString("type"));
				// subqty and subtotal are inherited running sums that this method only adds to and
				// never resets. The raw double is summed, while the cell shows the formatted
				// string.
				map.put("qty",ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.getString("qty"))));
				map.put("price",ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.getString("price"))));
				map.put("total",ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(jsonObject.getString("total"))));
				
				recordcount = jsonObject.getInt("recordcount");
				map.put("recordcount", jsonObject.getString("recordcount"));
				// Every row carries the grand totals, so the values from the last parsed row are
				// kept.
				grandqty = jsonObject.getDouble("qtytotal");
				grandtotal = jsonObject.getDouble("totaltotal");
				subqty +=jsonObject.getDouble("qty");
				subtotal +=jsonObject.getDouble("total");
				mList.add(map);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		// Summary line order: label, summed quantity, label, summed total, then label, grand
		// quantity, label, grand total. Each number is formatted by the ZeroToEmpty helpers.
		tv_sum.setText(new StringBuilder().append(getRString(R.string.PSaleReportActivity_sub_sumnumber)).append(ComFunc.QtyZeroToEmpty(subqty)).append(getRString(R.string.PSaleReportActivity_sub_sumtotal)).append(ComFunc.TotalZeroToEmpty(subtotal))
				.append(getRString(R.string.PSaleReportActivity_sub_sumqty)).append(ComFunc.QtyZeroToEmpty(grandqty)).append(getRString(R.string.PSaleReportActivity_sub_sumtotal)).append(ComFunc.TotalZeroToEmpty(grandtotal)).toString());
		mListView.loadComplete(recordcount);
	}
	
	/**
	 * 拼接查询Json
	 */
	@Override
	protected String postParams() {

		JSONObject row = new JSONObject();
		try {
			row.put("begindate", startDate);
			row.put("enddate", endDate);
			row.put("btypeid",ctypeid);
			row.put("ktypeid", ktypeid);
			row.put("etypeid",etypeid);
			row.put("ptypeid", ptypeid);
			// The showzero extra, false when absent, is sent under the key displayzero.
			row.put("displayzero", showzero);			
			row.put("pagesize",pageSize);
			row.put("pageindex",pageIndex);
			row.put("blockno",blockno);
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		return row.toString();

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "PBuyReportActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "PBuyReportActivityp");
	}
}
