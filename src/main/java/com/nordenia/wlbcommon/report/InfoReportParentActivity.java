/*
 * Base for bill-list reports that turns search conditions passed as intent extras into a paged
 * JSON query, and the returned JSON rows back into table rows. getCound copies the extras into
 * fields, and postParams sends them with the inherited pageSize and pageIndex. setListData maps
 * each returned object onto the columns that addTableField declares, and the keys must match on
 * both sides.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;
import android.util.Log;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.report.ReportParentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoReportParentActivity extends ReportParentActivity {
	
	protected boolean isDraft = false;
	protected String begindate;
	protected String enddate;
	protected String btypeid;
	protected String ktypeid;
	protected Integer vchtype;
	protected String number;
	protected String summary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void getCound(){
		
		// Missing string extras stay null. org.json's put drops a null value, so postParams then
		// leaves those keys out. vchtype defaults to 0.
		begindate = getIntent().getStringExtra("begindate");
		enddate = getIntent().getStringExtra("enddate");
		btypeid = getIntent().getStringExtra("btypeid");
		ktypeid = getIntent().getStringExtra("ktypeid");
		vchtype = getIntent().getIntExtra("vchtype",0);
		number = getIntent().getStringExtra("number");
		summary = getIntent().getStringExtra("summary");
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("vchname", getRString(R.string.billtype));
		mAdapter.addField("number", getRString(R.string.billnumber));
		mAdapter.addField("date",getRString(R.string.billdate));
		// Only the label of this column depends on the connected system; its data key is bfullname
		// either way.
		if (WlbMiddlewareApplication.CONNECTSYS == "stockmanage" || WlbMiddlewareApplication.CONNECTSYS == "carsale") {
			mAdapter.addField("bfullname", getRString(R.string.field_bcfullname));
		} else {
			mAdapter.addField("bfullname", getRString(R.string.field_cfullname));
		}
		mAdapter.addField("efullname", getRString(R.string.field_efullname2));
		mAdapter.addField("kfullname", getRString(R.string.field_kfullname));
		mAdapter.addField("inputname", getRString(R.string.field_inputname));
		mAdapter.addField("total", getRString(R.string.field_total));
		mAdapter.addField("summary", getRString(R.string.field_summary),500);
		// These three columns get an explicit STRING type, width 80 and a false flag, unlike the
		// label-only columns above.
		mAdapter.addField(TableAdapter.ColType.STRING, "vchcode", getRString(R.string.field_vchcode), 80, false);
		mAdapter.addField(TableAdapter.ColType.STRING, "vchtype", getRString(R.string.field_vchtype), 80, false);
		mAdapter.addField(TableAdapter.ColType.STRING, "recordcount", getRString(R.string.field_recordcount), 80, false);
			
	}
	

	@Override
	protected void setListData(JSONArray result){
		// Ends as the recordcount of the last parsed row, or stays 0 for an empty result, and that
		// value goes to loadComplete.
		int recordcount = 0;
		for(int i = 0; i < result.length(); i++) {
    		// A row missing any key throws JSONException and is skipped, because the map is added
    		// to mList only at the end of the try.
    		try {
				JSONObject jsonObject = result.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("vchname", jsonObject.getString("vchname"));
				map.put("number",jsonObject.getString("number"));
				map.put("date",jsonObject.getString("date"));
				map.put("bfullname",jsonObject.getString("bfullname"));
				map.put("efullname",jsonObject.getString("efullname"));
				map.put("kfullname",jsonObject.getString("kfullname"));
				map.put("inputname",jsonObject.getString("inputname"));
				String summary =jsonObject.getString("summary");
				// Summaries longer than 59 characters are cut to 59 plus "..."; for example, 80
				// characters become 62.
				if (summary.length()>59){
					summary = summary.substring(0, 59)+"...";
				}
				map.put("summary",summary);
				map.put("total",jsonObject.getString("total"));
				map.put("vchcode", jsonObject.getString("vchcode")); 
				map.put("vchtype", jsonObject.getString("vchtype"));
				
				// Rows whose vchtype is the string "21" show a total of "0" instead of the server
				// value.
				if(jsonObject.getString("vchtype").equals("21"))
					map.put("total","0");
				
				recordcount = jsonObject.getInt("recordcount");
				map.put("recordcount", jsonObject.getString("recordcount"));
				mList.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		mListView.loadComplete(recordcount);
	}
	
	/**
	 * 拼接查询Json
	 */
	@Override
	protected String postParams() {
		JSONObject row = new JSONObject();
		try {
			row.put("begindate",begindate);
			row.put("enddate", enddate);
			row.put("btypeid", btypeid);
			row.put("ktypeid", ktypeid);
			row.put("vchtype", vchtype);
			row.put("number", number);
			row.put("summary",summary);
			row.put("pagesize", pageSize);
			row.put("pageindex",pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(WlbMiddlewareApplication.CONNECTSYS, "-- parmas = " + row.toString());
		
		return row.toString();
	}


}
