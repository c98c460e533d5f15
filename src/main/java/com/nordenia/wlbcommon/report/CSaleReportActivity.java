/*
 * Shows a paged sales summary per customer that can be drilled into one level at a time. The
 * current customer id (ctypeid) is the shared state. It is set from the intent in getCound,
 * replaced by a tapped row's id, shortened on back, and kept mirrored into the inherited parid
 * after every change. postParams sends that id with the other filters, and setListData maps each
 * result row into table columns and builds subtotal and grand-total lines.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;
import android.view.MenuItem;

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
 * 客户销售统计表
 */
public class CSaleReportActivity extends ReportParentActivity {

    private String ptypeid;
    private String startDate;
    private String endDate;
    private String etypeid;
    private String ctypeid;
    private String ktypeid;
    private Boolean showzero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the parent's setup
        // runs.
        FuncType = "GetCSaleTotal";//客户销售统计表
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.report_csale);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the report, and super is still called afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void getCound() {
        // The parent's getCound runs first. The last step copies the starting customer id into
        // parid.
        super.getCound();
        ptypeid = getIntent().getStringExtra("ptypeid");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        etypeid = getIntent().getStringExtra("etypeid");
        ctypeid = getIntent().getStringExtra("ctypeid");
        ktypeid = getIntent().getStringExtra("ktypeid");
        showzero = getIntent().getBooleanExtra("showzero", false);
        parid = ctypeid;
    }

    @Override
    protected void addTableField() {
        // btypeid is registered through the typed form with a false last argument. It is stored in
        // each row so dealCoundOnItemClick can read the tapped customer's id.
        mAdapter.addField(TableAdapter.ColType.STRING, "btypeid", "btypeid", 120, false);
        mAdapter.addField("cusercode", getRString(R.string.field_cusercode), 200);
        mAdapter.addField("cfullname", getRString(R.string.field_cfullname), 300);
        mAdapter.addField(TableAdapter.ColType.STRING, "sonnum", getRString(R.string.field_sonnum), 100, false);
        mAdapter.addField("qty", getRString(R.string.field_qty));//数量
        mAdapter.addField("price", getRString(R.string.field_price),200);//单价
        mAdapter.addField("total", getRString(R.string.field_total),200);//金额
        mAdapter.addField("", "",300);
        mAdapter.addField(TableAdapter.ColType.STRING, "recordcount", getRString(R.string.field_recordcount), 80, false);
    }

    @Override
    protected void dealCoundOnItemClick(int listLocation) {
        super.dealCoundOnItemClick(listLocation);
        // The tapped row's id becomes the filter for the next request, which moves the report one
        // level down. parid is kept equal to it.
        ctypeid = mList.get(listLocation).get("btypeid").toString();
        parid = ctypeid;
    }

    // 返回上一级：去掉客户id末尾的一级（5位）
    @Override
    protected void dealCoundOnBackClick() {
        // Drops the last five characters. For example, "0000100002" becomes "00001", which returns
        // to the parent level. parid follows.
        ctypeid = ctypeid.substring(0, ctypeid.length() - 5);
        parid = ctypeid;
    }

    @Override
    protected void setListData(JSONArray result) {
        int recordcount = 0;
        double grandqty = 0;
        double grandtotal = 0;
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject jsonObject = result.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("btypeid", jsonObject.getString("btypeid"));
                // The server sends busercode and bfullname, and they are stored under the column
                // keys cusercode and cfullname.
                map.put("cusercode", jsonObject.getString("busercode"));
                map.put("cfullname", jsonObject.getString("bfullname"));
                map.put("sonnum", jsonObject.getString("sonnum"));
                // subqty and subtotal are inherited and only added to here, so they grow with
                // every page loaded. Their display uses RemoveZero for quantities and keep2digits
                // for amounts.
                map.put("qty", ComFunc.RemoveZero(ComFunc.StringToDouble(jsonObject.getString("qty"))));
                map.put("price", ComFunc.RemoveZero(ComFunc.StringToDouble(jsonObject.getString("price"))));
                map.put("total", ComFunc.keep2digits(ComFunc.StringToDouble(jsonObject.getString("total"))));

                // These totals repeat on each row, and the last parsed row's values are used. An
                // empty page leaves them at 0.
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


        // The first line is the sum of the rows loaded so far; after "\n" the second line is the
        // server's grand total.
        tv_sum.setText(getRString(R.string.StockReportActivity_sub_sumnumber) + ComFunc.RemoveZero(subqty) +
                getRString(R.string.CSaleReportActivity_sub_sumtotal) + ComFunc.keep2digits(subtotal) + "\n" +
                getRString(R.string.StockReportActivity_sub_sumqty) + ComFunc.RemoveZero(grandqty) +
                getRString(R.string.CSaleReportActivity_sub_sumtotal) + ComFunc.keep2digits(grandtotal));

        mListView.loadComplete(recordcount);
    }

    @Override
    protected String postParams() {
        JSONObject row = new JSONObject();
        try {
            row.put("begindate", startDate);
            row.put("enddate", endDate);
            // The current drill level is sent as btypeid, so every drill-down or back step changes
            // the query.
            row.put("btypeid", ctypeid);
            row.put("ktypeid", ktypeid);
            row.put("etypeid", etypeid);
            row.put("ptypeid", ptypeid);
            row.put("displayzero", showzero);
            row.put("pagesize", pageSize);
            row.put("pageindex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(this, "CSaleReportActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "CSaleReportActivityp");
    }
}
