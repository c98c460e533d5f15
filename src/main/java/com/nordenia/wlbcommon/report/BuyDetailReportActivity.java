/*
 * Shows a paged purchase detail report: one row per voucher line, with product, warehouse,
 * employee, batch, quantity, price and amount. Filters arrive as intent extras in getCound, are
 * posted as JSON by postParams, and each page of results is turned into row maps by setListData.
 * The footer shows running subtotals of the loaded rows next to the grand totals reported by the
 * server.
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

/**
 * 购货明细表
 */
public class BuyDetailReportActivity extends ReportParentActivity {

    /**
     * These filter values are filled from the intent in getCound and sent unchanged in postParams.
     */
    private String ptypeid;
    private String startDate;
    private String endDate;
    private String etypeid;
    private String ctypeid;
    private String ktypeid;
    private String blockno;

    /**
     * Static, so the value is shared by every instance of this activity and overwritten by each
     * getCound.
     */
    private static Boolean showzero;

    /**
     * The title is chosen from the "type" extra: 1 selects report_pbuys and any other value,
     * including the default 0, selects report_vbuys.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the parent's setup
        // runs.
        FuncType = "GetPtypeBuyDetail";
        super.onCreate(savedInstanceState);

        // type holds whatever getCound stored by this point; before that it is still 0.
        if(type == 1){
            getActionBar().setTitle(R.string.report_pbuys);
        }
        else{
            getActionBar().setTitle(R.string.report_vbuys);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    protected void getCound() {
        ptypeid = getIntent().getStringExtra("ptypeid");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        etypeid = getIntent().getStringExtra("etypeid");
        // The customer filter is read from the "btypeid" extra into ctypeid and posted back under
        // "btypeid".
        ctypeid = getIntent().getStringExtra("btypeid");
        ktypeid = getIntent().getStringExtra("ktypeid");
        showzero = getIntent().getBooleanExtra("showzero", false);
        type = getIntent().getIntExtra("type", 0);
        blockno = getIntent().getStringExtra("blockno");
    }

    @Override
    protected void addTableField() {
        // vchcode and vchtype are registered through the typed five-argument form with a false
        // last argument, and setListData fills them in every row map.
        mAdapter.addField(TableAdapter.ColType.STRING, "vchcode", "vchcode", 80, false);
        mAdapter.addField(TableAdapter.ColType.STRING, "vchtype", "vchtype", 80, false);
        mAdapter.addField("vchname", getRString(R.string.field_vchtypename));
        mAdapter.addField("date", getRString(R.string.billdate), 250);
        mAdapter.addField("number", getRString(R.string.billnumber));
        mAdapter.addField("bfullname", getRString(R.string.field_bfullname));
        mAdapter.addField("pusercode", getRString(R.string.field_pusercode));
        mAdapter.addField("pfullname", getRString(R.string.field_pfullname));
        mAdapter.addField("unit1", getRString(R.string.field_unit1), 80);
        mAdapter.addField("kfullname", getRString(R.string.field_kfullname));
        mAdapter.addField("efullname", getRString(R.string.userconfig_etype));

        mAdapter.addField("blockno", getRString(R.string.title_blockno), 200);

        mAdapter.addField("prodate", getRString(R.string.prodate), 250);
        mAdapter.addField("qty", getRString(R.string.field_qty));
        mAdapter.addField("price", getRString(R.string.field_price));
        mAdapter.addField("total", getRString(R.string.field_total));

        mAdapter.addField(TableAdapter.ColType.STRING, "recordcount", getRString(R.string.field_recordcount), 80, false);
    }

    @Override
    protected void onListItemClick(int listLocation) {

    }

    @Override
    protected void setListData(JSONArray result) {
        // The counters start at 0, so an empty page calls loadComplete(0) and the footer shows
        // grand totals of 0.
        int recordcount = 0;
        double grandqty = 0;
        double grandtotal = 0;
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject jsonObject = result.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("vchcode", jsonObject.getString("vchcode"));
                map.put("vchtype", jsonObject.getString("vchtype"));
                map.put("vchname", jsonObject.getString("vchname"));
                map.put("date", jsonObject.getString("date"));
                map.put("number", jsonObject.getString("number"));
                map.put("bfullname", jsonObject.getString("bfullname"));
                map.put("pusercode", jsonObject.getString("pusercode"));
                map.put("pfullname", jsonObject.getString("pfullname"));
                map.put("unit1", jsonObject.getString("unit1"));
                map.put("kfullname", jsonObject.getString("kfullname"));
                map.put("efullname", jsonObject.getString("efullname"));
                map.put("blockno", jsonObject.getString("blockno"));
                map.put("prodate", jsonObject.getString("prodate"));
                // subqty and subtotal are inherited and only added to here, never reset, so they
                // accumulate across every page loaded into mList.
                // Only the display strings are formatted: qty and price through
                // DataToEmptyFourPoint, total through TotalZeroToEmpty. The running sums use the
                // raw doubles.
                map.put("qty", ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.getString("qty"))));
                map.put("price", ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.getString("price"))));
                map.put("total", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(jsonObject.getString("total"))));

                // recordcount, qtytotal and totaltotal repeat on every row, and each row
                // overwrites them, so the last parsed row's values are used.
                recordcount = jsonObject.getInt("recordcount");
                map.put("recordcount", jsonObject.getString("recordcount"));
                grandqty = jsonObject.getDouble("qtytotal");
                grandtotal = jsonObject.getDouble("totaltotal");
                subqty += jsonObject.getDouble("qty");
                subtotal += jsonObject.getDouble("total");
                mList.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The subtotal covers the rows loaded so far, while the grand total is the server's figure
        // for the whole query.
        tv_sum.setText("小计:数量" + ComFunc.QtyZeroToEmpty(subqty) + "  金额" + ComFunc.TotalZeroToEmpty(subtotal) + "  合计:数量" +
                ComFunc.QtyZeroToEmpty(grandqty) + "金额" + ComFunc.TotalZeroToEmpty(grandtotal));
        mListView.loadComplete(recordcount);
    }

    @Override
    protected String postParams() {
        JSONObject row = new JSONObject();
        try {
            row.put("begindate", startDate);
            row.put("enddate", endDate);
            row.put("btypeid", ctypeid);
            row.put("ktypeid", ktypeid);
            row.put("etypeid", etypeid);
            row.put("ptypeid", ptypeid);
            row.put("displayzero", showzero);
            // pageSize and pageIndex are inherited, and the parent's paging decides which page
            // this body requests.
            row.put("pagesize", pageSize);
            row.put("pageindex", pageIndex);
            row.put("blockno", blockno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(this, "BuyDetailReportActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "BuyDetailReportActivityp");
    }
}
