/*
 * Lists purchase totals grouped by business unit and lets the user drill down through that unit
 * hierarchy. getCound reads the date range and the filters from the intent. btypeid holds the
 * current level and is mirrored into the inherited parid at each step: it starts from the intent,
 * a tapped row replaces it with that row's id, and going back cuts off the last five characters.
 * postParams sends the current btypeid with the other filters and paging. setListData turns each
 * row into a map in mList, adds to the inherited subtotals, and writes the summary line.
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
 * 采购供应商表 查询界面Activity 报表类
 */
public class VBuyReportActivity extends ReportParentActivity {

    /**
     * The dates are kept as the strings from the intent and sent unchanged.
     */
    private String ptypeid, startDate, endDate, etypeid, btypeid, ktypeid;
    private Boolean showzero;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FuncType = "GetBtypeBuyTotal";
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.report_vbuy); // 设置标题
        getActionBar().setDisplayHomeAsUpEnabled(true);     // 回退按钮
    }

    @Override
    protected void getCound() {
        ptypeid = getIntent().getStringExtra("ptypeid");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        etypeid = getIntent().getStringExtra("etypeid");
        btypeid = getIntent().getStringExtra("btypeid");
        ktypeid = getIntent().getStringExtra("ktypeid");
        showzero = getIntent().getBooleanExtra("showzero", false);
        // parid is kept equal to btypeid here and in both navigation methods.
        parid = btypeid;
    }

    // 添加列表字段
    @Override
    protected void addTableField() {
        // This column's title is the literal "btypeid", not a resource string; it holds the id
        // that dealCoundOnItemClick reads back.
        mAdapter.addField(TableAdapter.ColType.STRING, "btypeid", "btypeid",120,false);		// 往来单位id
        mAdapter.addField("busercode", getRString(R.string.field_busercode),300); // 往来单位编号
        mAdapter.addField("bfullname", getRString(R.string.field_bfullname),300); // 往来单位名称

        mAdapter.addField(TableAdapter.ColType.STRING,"sonnum", getRString(R.string.field_sonnum),80 , false); // 有下属单位
        mAdapter.addField("qty", getRString(R.string.field_qty),200);	//数量
        mAdapter.addField("price", getRString(R.string.field_price),200);	//单价
        mAdapter.addField("total", getRString(R.string.field_total),300);	//金额

        mAdapter.addField(TableAdapter.ColType.STRING,"recordcount",getRString(R.string.field_recordcount),80 , false); // 记录数
    }

    @Override
    protected void dealCoundOnItemClick(int listLocation) {
        super.dealCoundOnItemClick(listLocation);
        // listLocation indexes mList, so the tapped row's map must have a "btypeid" entry, which
        // setListData always puts.
        btypeid = mList.get(listLocation).get("btypeid").toString();
        parid = btypeid;
    }

    // 返回上一级：去掉末尾一级的5位编号
    @Override
    protected void dealCoundOnBackClick() {
        // Example: "0000100002" becomes "00001". An id of exactly 5 characters becomes an empty
        // string, and a shorter one makes substring throw StringIndexOutOfBoundsException.
        btypeid = btypeid.substring(0, btypeid.length() - 5);
        parid = btypeid;
    }

    // 设置数据
    @Override
    protected void setListData(JSONArray result) {
        int recordcount=0;
        double grandqty = 0;
        double grandtotal = 0;
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject jsonObject = result.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("btypeid", jsonObject.getString("btypeid"));
                map.put("busercode", jsonObject.getString("busercode"));
                map.put("bfullname", jsonObject.getString("bfullname"));

                map.put("sonnum", jsonObject.getString("sonnum"));

                // Display values are formatted here, but the subtotals below are summed from the
                // raw JSON numbers, not from these strings.
                map.put("qty",ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.getString("qty"))));
                map.put("price", ComFunc.DataToEmptyFourPoint(ComFunc.StringToDouble(jsonObject.getString("price"))));
                map.put("total", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(jsonObject.getString("total"))));

                // As with the grand totals, this is overwritten by each row, so the last row's
                // value reaches loadComplete.
                recordcount = jsonObject.getInt("recordcount");
                map.put("recordcount", jsonObject.getString("recordcount"));
                grandqty = jsonObject.getDouble("qtytotal");
                grandtotal = jsonObject.getDouble("totaltotal");
                // These add to inherited fields that this method never resets.
                subqty = subqty + jsonObject.getDouble("qty");
                subtotal = subtotal + jsonObject.getDouble("total");
                mList.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The CSaleReportActivity_sub_sumtotal label is used twice, once before the subtotal
        // amount and once before the grand amount.
        tv_sum.setText(getRString(R.string.CSaleReportActivity_sub_sumnumber) + ComFunc.QtyZeroToEmpty(Double.valueOf(subqty))
                + getRString(R.string.CSaleReportActivity_sub_sumtotal) + ComFunc.TotalZeroToEmpty(Double.valueOf(subtotal))
                + getRString(R.string.CSaleReportActivity_sub_sumqty) + ComFunc.QtyZeroToEmpty(Double.valueOf(grandqty))
                + getRString(R.string.CSaleReportActivity_sub_sumtotal) + ComFunc.TotalZeroToEmpty(Double.valueOf(grandtotal)));
        mListView.loadComplete(recordcount);
    }

    @Override
    protected String postParams() {
        JSONObject row = new JSONObject();
        try {
            // The request keys are "begindate" and "enddate", while the intent keys are
            // "startDate" and "endDate".
            row.put("begindate", startDate);
            row.put("enddate", endDate);
            // This sends the current drill level, which item taps and back steps change between
            // requests.
            row.put("btypeid", btypeid);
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
        // The page name matches the one in onPause so the Baidu statistics service can pair the
        // start and end of the visit.
        StatService.onPageStart(this,"VBuyReportActivityp");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"VBuyReportActivityp");
    }

}
