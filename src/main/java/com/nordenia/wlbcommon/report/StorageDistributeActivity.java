/*
 * Shows stock per product, warehouse and batch, with production date, quantity and, with
 * permission, price and amount. The overrides supply ReportParentActivity with the query name
 * "GetStorageDistribute", the columns, the request body and the row conversion. getCound reads the
 * conditions StockReportCound puts in the intent. postParams sends them with the inherited paging
 * values. setListData turns each JSON row into a map in mList, adds to the inherited subtotals,
 * and writes a subtotal and grand-total summary to tv_sum.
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

/***
 * 商品库存查询界面Activity 报表类
 */
public class StorageDistributeActivity extends ReportParentActivity {

    private String ptypeid; //商品
    private String ktypeid; //仓库
    private Boolean showzero; //是否显示零

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place for anything the parent's
        // onCreate does with it.
        FuncType = "GetStorageDistribute";
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.select_stocks); // 设置标题
        getActionBar().setDisplayHomeAsUpEnabled(true);     // 回退按钮
    }

    @Override
    protected void getCound() {
        // A missing string extra gives null, which postParams then puts into the request; a
        // missing showzero extra defaults to false.
        ktypeid = getIntent().getStringExtra("ktypeid");
        ptypeid = getIntent().getStringExtra("ptypeid");
        showzero = getIntent().getBooleanExtra("showzero",false);
    }

    // 添加列表字段
    @Override
    protected void addTableField() {
        mAdapter.addField("pusercode", getRString(R.string.field_pusercode)); // 商品编号
        mAdapter.addField("pfullname", getRString(R.string.field_pfullname)); // 商品名称
        mAdapter.addField("kusercode", getRString(R.string.field_kusercode)); // 仓库编号
        mAdapter.addField("kfullname", getRString(R.string.field_kfullname)); // 仓库名称
        mAdapter.addField("blockno", getRString(R.string.title_blockno), 200); //批号
        mAdapter.addField("prodate", getRString(R.string.prodate), 250); //生产日期
        mAdapter.addField("qty", getRString(R.string.field_qty));	//数量
        // Price and amount columns appear only with hasPermission, which matches the summary below
        // that leaves out amounts without it.
        if(hasPermission){
            mAdapter.addField("price", getRString(R.string.field_price));	//单价
            mAdapter.addField("total", getRString(R.string.field_total));	//金额
        }
        // These two columns use the longer addField form, with a STRING type, width 80 and a false
        // flag; setListData fills them for each row.
        mAdapter.addField(TableAdapter.ColType.STRING,"ptypeid",getRString(R.string.field_ptypeid),80 ,false);
        mAdapter.addField(TableAdapter.ColType.STRING,"recordcount",getRString(R.string.field_recordcount),80 ,false);
    }

    // 设置数据
    @Override
    protected void setListData(JSONArray result) {
        // recordcount and the grand totals are overwritten by every row, so they end up holding
        // the last row's values. On an empty array they stay 0 and the summary shows zero totals.
        int recordcount=0;
        double grandqty = 0;
        double grandtotal = 0;
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject jsonObject = result.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ptypeid", jsonObject.getString("ptypeid"));
                map.put("pusercode", jsonObject.getString("pusercode"));
                map.put("pfullname", jsonObject.getString("pfullname"));
                map.put("kusercode", jsonObject.getString("kusercode"));
                map.put("kfullname", jsonObject.getString("kfullname"));
                map.put("blockno", jsonObject.getString("blockno"));
                map.put("prodate", jsonObject.getString("prodate"));
                // qty goes through RemoveZero, while total goes through keep2digits, so amounts
                // keep a two-decimal form and quantities do not.
                map.put("qty",ComFunc.RemoveZero(ComFunc.StringToDouble(jsonObject.getString("qty"))));
                String price = ComFunc.RemoveZero(ComFunc.StringToDouble(jsonObject.getString("price")));
                String total = ComFunc.keep2digits(ComFunc.StringToDouble(jsonObject.getString("total")));
                map.put("price",price);
                map.put("total", total);
                // If any getString or getInt here throws, the catch skips the row and it is never
                // added to mList.
                recordcount = jsonObject.getInt("recordcount");
                map.put("recordcount", jsonObject.getString("recordcount"));
                grandqty = jsonObject.getDouble("qtytotal");
                grandtotal = jsonObject.getDouble("totaltotal");
                //小计
                subqty = subqty + jsonObject.getDouble("qty");
                subtotal = subtotal + jsonObject.getDouble("total");
                mList.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String summary;
        // Without permission, both summary lines show only quantities.
        if(hasPermission){
            summary = "小计:"
                    + "数量" + ComFunc.RemoveZero(subqty)
                    + "  " + "金额" + ComFunc.keep2digits(subtotal) + "\n"
                    + "合计:"
                    + "数量" + ComFunc.RemoveZero(grandqty)
                    + "  " + "金额" + ComFunc.keep2digits(grandtotal);
        }else {
            summary = "小计:"
                    + "数量" + ComFunc.RemoveZero(subqty) + "\n"
                    + "合计:"
                    + "数量" + ComFunc.RemoveZero(grandqty);
        }
        tv_sum.setText(summary);
        // Passes the last row's recordcount, or 0 when the page came back empty.
        mListView.loadComplete(recordcount);
    }

    /**
     * Rows in this report do nothing when tapped.
     */
    @Override
    protected void onListItemClick(int listLocation) {
    }

    @Override
    protected String postParams() {

        JSONObject row = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a condition missing from the
            // intent is left out of the request rather than sent as null.
            row.put("ptypeid", ptypeid);
            row.put("ktypeid", ktypeid);
            // The flag is sent under "displayzero", not under the intent key "showzero".
            row.put("displayzero", showzero);
            row.put("pagesize", pageSize);
            row.put("pageindex", pageIndex);
            // No batch filter is offered on this screen, so blockno is always sent empty.
            row.put("blockno", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();

    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(this,"StorageDistributeActivityp");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"StorageDistributeActivityp");
    }


}
