/*
 * Shows a paged stock report by product type for one warehouse. It is fetched through the parent
 * report activity using the GetStorage function. getCound reads the warehouse, parent type and
 * zero-stock flag from the intent. postParams turns these, together with the paging state, into
 * the JSON request body, and setListData turns each JSON page into table rows and summary lines.
 * Tapping a row drills into that row's type by making its ptypeid the new parent, and going back
 * trims the id by one level. parid is kept equal to ptypeid at every change.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

public class StockReportActivity extends ReportParentActivity {
    private String ptypeid;
    private String ktypeid;
    private Boolean showzero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the function name is already set when the parent's
        // creation code runs.
        FuncType = "GetStorage";
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.report_stock);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Hides the ll_backpar view from the parent layout.
        findViewById(R.id.ll_backpar).setVisibility(View.GONE);
    }

    @Override
    protected void getCound() {
        ktypeid = getIntent().getStringExtra("ktypeid");
        ptypeid = getIntent().getStringExtra("ptypeid");
        // If the caller sends no showzero extra, it defaults to false.
        showzero = getIntent().getBooleanExtra("showzero", false);
        // parid is the parent's copy of the current type id; every place that changes ptypeid also
        // updates it.
        parid=ptypeid;
    }

    @Override
    protected void addTableField() {
        mAdapter.addField("pusercode", getRString(R.string.field_pusercode));
        mAdapter.addField("pfullname", getRString(R.string.field_pfullname));
        mAdapter.addField("unit1", getRString(R.string.field_unit1), 80);
        mAdapter.addField("standard", getRString(R.string.field_standard), 120);
        mAdapter.addField("type", getRString(R.string.field_type));
        mAdapter.addField("qty", getRString(R.string.field_qty));
        // The price and total columns are added only with permission, and the same flag picks the
        // summary format in setListData.
        if (hasPermission) {
            mAdapter.addField("price", getRString(R.string.field_price));
            mAdapter.addField("total", getRString(R.string.field_total));
        }
        mAdapter.addField("inorderqty", getRString(R.string.field_inorderqty));
        mAdapter.addField("outorderqty", getRString(R.string.field_outorderqty));
        mAdapter.addField("virtualqty",getRString(R.string.field_virtualqty));
        // These three columns are added with a trailing false; ptypeid is the value the row click
        // reads when drilling down.
        mAdapter.addField(TableAdapter.ColType.STRING, "ptypeid", getRString(R.string.field_ptypeid), 80, false);
        mAdapter.addField(TableAdapter.ColType.STRING, "sonnum", getRString(R.string.field_sonnum), 80, false);
        mAdapter.addField(TableAdapter.ColType.STRING, "recordcount", getRString(R.string.field_recordcount), 80, false);
    }

    @Override
    protected void dealCoundOnItemClick(int listLocation){
        super.dealCoundOnItemClick(listLocation);
        // The tapped row's type becomes the new parent for the next request, after the parent's
        // own click handling.
        ptypeid = mList.get(listLocation).get("ptypeid").toString();
        parid=ptypeid;
    }

    @Override
    protected void dealCoundOnBackClick(){
        // Go up one level by dropping the last 5 characters of the type id
        ptypeid = ptypeid.substring(0, ptypeid.length() - 5);
        // Keeps parid in step with the shortened id, as on every other change.
        parid=ptypeid;
    }

    @Override
    protected void setListData(JSONArray result) {
        TextView hj = (TextView) findViewById(R.id.tv_hj);
        hj.setVisibility(View.VISIBLE);
        // recordcount and the grand totals stay at 0 when the page is empty.
        int recordcount = 0;
        double qty = 0, total = 0, inorderqtytotal = 0, outorderqtytotal = 0, virtualqtytotal = 0;

        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject jsonObject = result.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ptypeid", jsonObject.getString("ptypeid"));
                map.put("pusercode", jsonObject.getString("pusercode"));
                map.put("pfullname", jsonObject.getString("pfullname"));
                map.put("sonnum", jsonObject.getString("sonnum"));
                map.put("unit1", jsonObject.getString("unit1"));
                map.put("standard", jsonObject.getString("standard"));
                map.put("type", jsonObject.getString("type"));

                // The running subtotals add the raw JSON number, while the cell shows the same
                // value formatted through StringToDouble, so a blank cell can still count as 0.
                subqty += jsonObject.optDouble("qty", 0);
                map.put("qty", ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.optString("qty"))));
                map.put("price", ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.optString("price"))));
                subtotal += jsonObject.optDouble("total", 0);
                map.put("total", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(jsonObject.optString("total"))));

                inorderqty+=jsonObject.optDouble("inorderqty", 0);
                map.put("inorderqty", ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.optString("inorderqty"))));

                outorderqty += jsonObject.optDouble("outorderqty", 0);
                map.put("outorderqty", ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.optString("outorderqty"))));

                virtualqty += jsonObject.optDouble("virtualqty", 0);
                map.put("virtualqty", ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.optString("virtualqty"))));
                // Grand totals come repeated in every row and are overwritten each time, so the
                // last row's values are the ones shown.
                virtualqtytotal = jsonObject.optDouble("virtualqtytotal", virtualqtytotal);

                // The total record count also comes with each row; the last one read is passed to
                // loadComplete.
                recordcount = jsonObject.optInt("recordcount", recordcount);
                map.put("recordcount", jsonObject.optString("recordcount"));

                qty = jsonObject.optDouble("qtytotal", qty);
                total = jsonObject.optDouble("totaltotal", total);
                inorderqtytotal=jsonObject.optDouble("inorderqtytotal", inorderqtytotal);
                outorderqtytotal=jsonObject.optDouble("outorderqtytotal", outorderqtytotal);

                // Rows are appended, so successive pages accumulate in mList.
                mList.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (hasPermission) {
            // tv_sum shows the summed values of the loaded rows, and hj shows the server's grand
            // totals; amounts are left out without permission.
            tv_sum.setText(String.format(getRString(R.string.StockReportActivity_sub_sumnumber) + "%s" +
                            getRString(R.string.StockReportActivity_sub_sumtotal) + "%s" +
                            getRString(R.string.StockReportActivity_sub_inorderqty) + "%s" +
                            getRString(R.string.StockReportActivity_sub_outorderqty) + "%s" +
                            getRString(R.string.field_virtualqty) + "%s",
                    ComFunc.RemoveZero(subqty), ComFunc.keep2digits(subtotal), ComFunc.RemoveZero(inorderqty),
                    ComFunc.RemoveZero(outorderqty),ComFunc.RemoveZero(virtualqty)));
            hj.setText(String.format(getRString(R.string.StockReportActivity_sub_sumqty) + "%s" +
                            getRString(R.string.StockReportActivity_sub_sumtotal) + "%s" +
                            getRString(R.string.StockReportActivity_sub_inorderqty) + "%s" +
                            getRString(R.string.StockReportActivity_sub_outorderqty) + "%s" +
                            getRString(R.string.field_virtualqty) + "%s",
                    ComFunc.RemoveZero(qty), ComFunc.keep2digits(total), ComFunc.RemoveZero(inorderqtytotal),
                    ComFunc.RemoveZero(outorderqtytotal),ComFunc.RemoveZero(virtualqtytotal)));
        } else {
            tv_sum.setText(String.format(getRString(R.string.StockReportActivity_sub_sumnumber) + "%s" +
                            getRString(R.string.StockReportActivity_sub_inorderqty) + "%s" +
                            getRString(R.string.StockReportActivity_sub_outorderqty) + "%s" +
                    getRString(R.string.field_virtualqty) + "%s",
                    ComFunc.RemoveZero(subqty), ComFunc.RemoveZero(inorderqty),
                    ComFunc.RemoveZero(outorderqty),ComFunc.RemoveZero(virtualqty)));
            hj.setText(String.format(getRString(R.string.StockReportActivity_sub_sumqty) +
                            "%s" + getRString(R.string.StockReportActivity_sub_inorderqty) +
                            "%s" + getRString(R.string.StockReportActivity_sub_outorderqty) + "%s" +
                            getRString(R.string.field_virtualqty) + "%s",
                    ComFunc.RemoveZero(qty), ComFunc.RemoveZero(inorderqtytotal),
                    ComFunc.RemoveZero(outorderqtytotal),ComFunc.RemoveZero(virtualqtytotal)));
        }
        // Gives the list the server's total record count once the page's rows are added.
        mListView.loadComplete(recordcount);
    }

    @Override
    protected String postParams() {
        // The request body is a JSON object holding the current parent type, the warehouse, the
        // zero-stock flag as displayzero, and the parent's pageSize and pageIndex.
        JSONObject row = new JSONObject();
        try {
            row.put("ptypeid", ptypeid);
            row.put("ktypeid", ktypeid);
            row.put("displayzero", showzero);
            row.put("pagesize", pageSize);
            row.put("pageindex", pageIndex);
        } catch (JSONException e) {
            // If a put fails, the object built so far is still returned as the request body.
            e.printStackTrace();
        }
        return row.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the stats service pairs start and end.
        StatService.onPageStart(this, "StockReportActivityp");
    }

    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "StockReportActivityp");
    }
}
