/*
 * Shows a paged, searchable list of bills of one voucher type that await audit, and opens the
 * detail screen for a tapped bill. onCreate reads vchtype and vchname from the launching intent,
 * builds the title (with a sort menu for most types), binds the adapter to the shared list, then
 * requests the first page. getListData posts the type, sort field, keyword and page index, and
 * setListData appends the parsed rows to list. Tapping a row sets vchtype and vchcode and calls
 * getDetailData; setDetailData parses the reply into models that toDetail passes to
 * AuditBillDetail. A ProgressDialog is shown before requests and hidden in their success and error
 * callbacks.
 */
package com.nordenia.wlbcommon.auditbill;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.auditbill.adapter.AuditBillNdxListAdapter;
import com.nordenia.wlbcommon.auditbill.model.AuditBillHistoryModel;
import com.nordenia.wlbcommon.auditbill.model.AuditBillListModel;
import com.nordenia.wlbcommon.auditbill.model.AuditBillNdxModel;
import com.nordenia.wlbcommon.auditbill.view.quickaction.ActionItem;
import com.nordenia.wlbcommon.auditbill.view.quickaction.QuickAction;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.xlistview.IXListViewRefreshListener;
import com.nordenia.wlbmiddleware.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditBillNdxList extends ActivitySupportParent {
    private AuditBillNdxListAdapter adapter;
    private XListView xListView;
    /**
     * Sent as "pageindex". A new query or sort resets it to 0, while pull-to-refresh sets it to
     * the number of rows the adapter holds.
     */
    private int pageIndex = 0;// 当前页

    /**
     * Sent as "orderrule". It stays empty until a sort item is picked, and then holds "date" or
     * "btypeid".
     */
    private String orderrule = "";// 排序字段

    private EditText et_keyword;

    /**
     * The adapter is built on this same list in initData, so rows that setListData adds are the
     * rows the list view draws from.
     */
    private List<AuditBillListModel> list = Collections.synchronizedList(new ArrayList<AuditBillListModel>());

    /**
     * Rebuilt by setDetailData for every tapped bill and handed to the detail screen as an intent
     * extra by toDetail, along with historyList and ndxModel.
     */
    private ArrayList<AuditBillListModel> detailList = new ArrayList<>();

    private ArrayList<AuditBillHistoryModel> historyList = new ArrayList<>();

    private AuditBillNdxModel ndxModel = new AuditBillNdxModel();

    private ProgressDialog progressDialog;

    private AuditUpdateReceiver receiver;

    private String vchtype;

    private String vchname;

    /**
     * Parsed from the tapped row's vchcode string with Integer.parseInt, which throws
     * NumberFormatException on a non-numeric value.
     */
    private int vchcode;

    /**
     * Stays null for types 21, 144 and 145, because setTitleClickEvent only runs for the other
     * types.
     */
    private QuickAction quickAction;

    /**
     * Set to true by setListData as soon as any row has a non-empty fullname other than "null".
     * Nothing shown sets it back to false, so once true it stays true for this activity.
     */
    private boolean bHaveBtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read before ChangeToBO so that onCreate can switch back with ChangeToOA at
        // the end when it was "oathemes".
        String themes = WlbMiddlewareApplication.THEMES;
        ComFunc.ChangeToBO();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditbillndxlist);

        // preData must run before the type check below, because a missing "vchtype" extra leaves
        // vchtype null and equals would throw.
        preData();
        // Types 21, 144 and 145 get a plain title. Every other type gets a ▼ marker and a tappable
        // sort menu.
        if (vchtype.equals("21") || vchtype.equals("144") || vchtype.equals("145")) {
            FlatTitle(vchname);
        } else {
            FlatTitle(vchname + "▼");
            setTitleClickEvent();
        }
        // initWidget has to come first, because initData uses xListView and getListData uses
        // et_keyword.
        initWidget();
        initData();

        pageIndex = 0;

        // Until this assignment progressDialog is null, so earlier calls to hideOrShowLodingDialog
        // do nothing.
        progressDialog = ProgressDialog.show(this, "", "数据加载中...");
        getListData();

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        receiver = new AuditUpdateReceiver(this);
        registerReceiver(receiver, receiver.getFinishIntentFilter());

        if (themes.equals("oathemes")) {
            ComFunc.ChangeToOA();
        }
    }

    protected void preData() {
        vchtype = getIntent().getStringExtra("vchtype");
        vchname = getIntent().getStringExtra("vchname");
    }

    protected void setTitleClickEvent() {
        // The menu starts with the "时间" item (id 2). Id 3 is added only for the two named bill
        // kinds, and getListData adds id 1 later once rows carry a business unit.
        quickAction = new QuickAction(this, 1);
        addActionItem(2);
        if (vchname.equals("其他入库单") || vchname.equals("其他出库单")) {
            addActionItem(3);
        }
        final TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.show(txt_title);
            }
        });
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Every choice clears the adapter and the list, resets the page to 0 and reloads
                // with the new sort field. Ids 1 and 3 both sort by "btypeid".
                adapter.removeAll();
                if (actionId == 1) {
                    orderrule = "btypeid";
                    hideOrShowLodingDialog(false);
                    pageIndex = 0;
                    list.removeAll(list);
                    getListData();
                } else if (actionId == 2) {
                    orderrule = "date";
                    hideOrShowLodingDialog(false);
                    pageIndex = 0;
                    list.removeAll(list);
                    getListData();
                } else if (actionId == 3) {
                    orderrule = "btypeid";// 仓库列表
                    hideOrShowLodingDialog(false);
                    pageIndex = 0;
                    list.removeAll(list);
                    getListData();
                }
            }
        });
    }

    private void addActionItem(int actionId) {
        ActionItem item = null;
        if (actionId == 1) {
            item = new ActionItem(1, "往来单位", getResources().getDrawable(R.drawable.quick_icon_approve_client));
        } else if (actionId == 2) {
            item = new ActionItem(2, "时间", getResources().getDrawable(R.drawable.quick_icon_approve_date));
        } else if (actionId == 3) {
            item = new ActionItem(3, "仓库", getResources().getDrawable(R.drawable.quick_icon_approve_stock));
        }
        // getListData can call addActionItem(1) after every successful load, so this check keeps
        // the item from being added twice.
        if (!quickAction.isActionIdExist(actionId)) {
            quickAction.addActionItem(item);
        }
    }

    public void initWidget() {
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        xListView = (XListView) findViewById(R.id.xlist);
    }

    private void demodata() {
        AuditBillListModel model = new AuditBillListModel();
        model.left = "单据日期\n金额\n单据编号";
        model.right = "2013-04-01\n100.00元\nsr-2013-04-0002";
        model.title = "北京时代天";
        model.vchtype = "115";
        model.vchcode = "2";
        list.add(model);
    }

    protected void getListData() {

        // Requests FuncType getauditbillndxlist. The process listener below fills in the request
        // parameters from the current fields each time it runs.
        HttpUtils.httpGetArray(mContext, new String[]{"FuncType"}, new String[]{"getauditbillndxlist"},
                -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

                    @Override
                    public void doHttpSucess(JSONArray result) {
                        // The rows are appended first so that bHaveBtype already reflects this
                        // page when the hint and title choice below is made.
                        setListData(result);
                        hideOrShowLodingDialog(true);

                        // Ends the pull-refresh indicator and stamps it with the current time as
                        // HH:mm, for example "14:05".
                        xListView.stopRefresh(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));


                        // Types 144 and 145 get their own search hints. Every other type is sorted
                        // by whether any loaded row named a business unit, which decides the hint
                        // and whether the adapter shows titles.
                        if (vchtype.equals("144") || vchtype.equals("145")) {
                            if (AuditBillNdxList.this.vchtype.equals("144")) {
                                et_keyword.setHint("借款人|部门");
                            } else if (AuditBillNdxList.this.vchtype.equals("145")) {
                                et_keyword.setHint("报销人|部门");
                            }
                            adapter.hideTitle(false);
                        } else if (bHaveBtype) {
                            adapter.hideTitle(false);
                            if (vchname.equals("其他入库单") || vchname.equals("其他出库单")) {
                                et_keyword.setHint("制单人|仓库");
                            } else {
                                // Types 144 and 145 are handled in the branch above, but type 21
                                // can still reach here, with no title menu (quickAction null).
                                if (quickAction != null) {
                                    addActionItem(1);
                                }
                                et_keyword.setHint("制单人|往来单位");

                            }
                        } else {
                            et_keyword.setHint("制单人");
                            adapter.hideTitle(true);
                        }
                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                        nameValuePairs.add(new BasicNameValuePair("vchtype", vchtype));
                        nameValuePairs.add(new BasicNameValuePair("orderrule", orderrule));
                        // Only the plain space character is stripped, so "张 三" is sent as "张三";
                        // tabs and other whitespace stay.
                        nameValuePairs.add(new BasicNameValuePair("query", et_keyword.getText().toString().replaceAll(
                                " ", "")));
                        nameValuePairs.add(new BasicNameValuePair("pagesize", WlbMiddlewareApplication.PAGESIZE));
                        nameValuePairs.add(new BasicNameValuePair("pageindex", Integer.toString(pageIndex)));
                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {

                    @Override
                    public void doHttpError() {
                        ToastUtil.showMessage(mContext, R.string.connect_error);
                        hideOrShowLodingDialog(true);
                        xListView.stopRefresh(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
                    }
                }, false);

    }

    protected void setListData(JSONArray result) {

        // Each object must carry date, total, number, fullname and vchcode. A missing key throws
        // JSONException, which is caught for that object alone, so that row is skipped and the
        // rest still load.
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject jsonObject = result.getJSONObject(i);

                AuditBillListModel model = new AuditBillListModel();
                model.left = "单据日期\n金额\n单据编号";
                // The three lines line up with the three labels in left, for example
                // "2013-04-01\n100.00\nNO-1".
                model.right = jsonObject.getString("date") + "\n" + jsonObject.getString("total") + "\n"
                        + jsonObject.getString("number");
                model.title = jsonObject.getString("fullname");
                // A literal "null" string from the server counts as no business unit.
                if (!TextUtils.isEmpty(model.title) && !"null".equals(model.title)) {
                    bHaveBtype = true;
                }
                // Each row stores the activity's current vchtype, which onItemClick reads back
                // when the row is tapped.
                model.vchtype = vchtype;
                model.vchcode = jsonObject.getString("vchcode");

                list.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void getDetailData() {
        HttpUtils.httpGetObject(mContext, new String[]{"FuncType"}, new String[]{"getauditbilldlylist"},
                -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

                    @Override
                    public void doHttpSucess(JSONObject result) {
                        // The dialog is hidden before parsing, so a parse failure still dismisses
                        // it.
                        hideOrShowLodingDialog(true);
                        setDetailData(result);
                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                        nameValuePairs.add(new BasicNameValuePair("vchtype", vchtype));
                        nameValuePairs.add(new BasicNameValuePair("vchcode", Integer.toString(vchcode)));

                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {

                    @Override
                    public void doHttpError() {
                        hideOrShowLodingDialog(true);
                        ToastUtil.showMessage(mContext, R.string.connect_error);
                    }
                }, false);
    }

    protected void setDetailData(JSONObject result) {

        JSONObject jsonObject;
        try {
            // An empty reply returns without opening the detail screen and without any message.
            if (result.length() < 1) {
                return;
            }
            // ndx
            jsonObject = result.getJSONArray("ndx").getJSONObject(0);
            ndxModel = new AuditBillNdxModel();
            ndxModel.billname = jsonObject.getString("billname");
            ndxModel.btypename = jsonObject.getString("btypename");
            ndxModel.employee = jsonObject.getString("employee");
            // "\\n" in Java is the two characters backslash and n, not a newline. Each such pair
            // in the text is replaced with the nextrow string resource.
            ndxModel.billdetail = jsonObject.getString("billdetail").replace("\\n", getRString(R.string.nextrow));
            ndxModel.btypedetail = jsonObject.getString("btypedetail").replace("\\n", getRString(R.string.nextrow));
            ndxModel.employeedetail = jsonObject.getString("employeedetail").replace("\\n",
                    getRString(R.string.nextrow));

            ndxModel.billdetailinfo = jsonObject.getString("billdetailinfo").replace("\\n", getRString(R.string.nextrow));
            ndxModel.btypedetailinfo = jsonObject.getString("btypedetailinfo").replace("\\n",
                    getRString(R.string.nextrow));
            ndxModel.employeedetailinfo = jsonObject.getString("employeedetailinfo").replace("\\n",
                    getRString(R.string.nextrow));

            // detail
            detailList = new ArrayList<AuditBillListModel>();
            // A JSONException anywhere in the detail or history sections aborts the whole parse,
            // so toDetail is not reached and only a log entry remains.
            for (int i = 0; i < result.getJSONArray("detail").length(); i++) {
                jsonObject = result.getJSONArray("detail").getJSONObject(i);
                AuditBillListModel model = new AuditBillListModel();
                model.left = jsonObject.getString("leftline").replace("\\n", getRString(R.string.nextrow));
                model.right = jsonObject.getString("rightline").replace("\\n", getRString(R.string.nextrow));
                model.title = jsonObject.getString("firstline");
                model.price = jsonObject.getString("price");
                model.total = jsonObject.getString("total");

                // Read with getInt, so a missing or non-numeric value throws and aborts the parse.
                model.valuecolorbgnidx = jsonObject.getInt("valuecolorbgnidx");
                model.valuecolorendidx = jsonObject.getInt("valuecolorendidx");
                detailList.add(model);
            }

            // history
            historyList = new ArrayList<AuditBillHistoryModel>();
            for (int i = 0; i < result.getJSONArray("history").length(); i++) {
                jsonObject = result.getJSONArray("history").getJSONObject(i);
                AuditBillHistoryModel model = new AuditBillHistoryModel();
                model.auditer = jsonObject.getString("auditer");
                model.type = jsonObject.getString("type");
                model.date = jsonObject.getString("date");
                model.content = jsonObject.getString("content");
                historyList.add(model);
            }

            // The detail screen opens only after all three sections have been parsed.
            toDetail();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("--///-/--/--", "exception*------" + e.toString());
        }
    }

    private void toDetail() {

        // Passes the current vchtype, vchcode and vchname with the parsed models. vchcode goes in
        // as an int extra.
        Intent intent = new Intent();
        intent.putExtra("vchtype", vchtype);
        intent.putExtra("vchcode", vchcode);
        intent.putExtra("vchname", vchname);
        intent.putExtra("ndxModel", ndxModel);
        intent.putExtra("detailList", detailList);
        intent.putExtra("historyList", historyList);
        intent.setClass(mContext, AuditBillDetail.class);
        startActivity(intent);
    }

    public void initData() {
        // The adapter gets the same list object this activity appends to.
        adapter = new AuditBillNdxListAdapter(this, list);
        adapter.setShowSpecialColor(false);

        xListView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter's row count is sent as the page index, for example "20" after 20
                // rows have loaded. setListData appends the reply to the existing rows.
                pageIndex = adapter.getCount();
                getListData();
            }
        });
        xListView.setAdapter(adapter);

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long arg3) {
                hideOrShowLodingDialog(false);
                // The click position counts list header views, so they are subtracted. With one
                // header, the first row arrives as position 1 and becomes index 0.
                position = position - xListView.getHeaderViewsCount();
                vchtype = list.get(position).vchtype.toString();
                // The detail request sends this parsed value as a decimal string.
                vchcode = Integer.parseInt(list.get(position).vchcode.toString());
                getDetailData();
            }
        });
        adapter.removeAll();
    }

    // 搜索
    public void search(View v) {
        // A new search starts again from page 0 with the current keyword.
        pageIndex = 0;
        adapter.removeAll();
        hideOrShowLodingDialog(false);
        getListData();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window token of the currently focused view.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

    }

    public void clearText(View v) {
        et_keyword.setText("");

    }

    /**
     * Passing true cancels the dialog only if it is showing, and passing false shows it again.
     * Nothing happens while progressDialog is null.
     */
    private void hideOrShowLodingDialog(boolean isHide) {
        if (progressDialog != null) {
            if (isHide) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } else {
                progressDialog.show();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and end calls use the same page name so that StatService can pair them into
        // one visit.
        StatService.onPageStart(this, "AuditBillNdxListp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "AuditBillNdxListp");
    }

}
