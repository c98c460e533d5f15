/*
 * Shows completed check bills in a load-more list filtered by the shared search box. setupListView
 * binds mList to both the adapter and the LoadMoreListView, then refreshes. Each load-more
 * callback stores the page number in pageIndex and calls getListData, which posts FuncType
 * GetCompleteBillList with the search and paging values. The returned JSON array becomes
 * CompleteCheck rows appended to mList, and the record count from the rows is handed to
 * loadComplete. CustomListAdapter renders mList through a ViewHolder, and onResume and onPause
 * report the page to StatService.
 */
package com.nordenia.wlbfastcode.report;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteCheckListActivity extends BillListParentActivity {

    /**
     * Shared by the adapter and by mListView through setListItem; setListData only appends to it.
     */
    protected List<CompleteCheck> mList = new ArrayList<CompleteCheck>();
    protected CustomListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.bill_checkaccept_list_title);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // mtxtSearch is already set here because super.onCreate ran setupViews first.
        mtxtSearch.setHint("验收单号/任务单号/存货/仓库/车间");

    }

    /**
     * Returns true without inflating anything, which replaces the base class's R.menu.menu_tc
     * inflation, so no menu items are added.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void setupListView() {

        // Runs from the base setupViews during super.onCreate, before this class's onCreate sets
        // the title and hint.
        mAdapter = new CustomListAdapter(CompleteCheckListActivity.this);
        mListView = (LoadMoreListView) findViewById(R.id.listView);
        mListView.setListItem(mList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int currentPage) {

                // pageIndex must be updated before getListData, because both postParams and
                // doHttpProcess read it when the request is built.
                pageIndex = currentPage;
                getListData();

            }
        });

        refreshListView();
    }

    protected void setListData(JSONArray result) {

        // Every row carries recordcount. The value from the last row that parsed is the one kept,
        // and an empty array leaves 0.
        int recordcount = 0;
        for (int i = 0; i < result.length(); i++) {

            // A row missing any key throws, is logged and is not added, and recordcount keeps the
            // previous row's value.
            try {

                JSONObject jsonObject = result.getJSONObject(i);

                CompleteCheck complete = new CompleteCheck();

                complete.setVchcode(jsonObject.getString("vchcode"));
                complete.setVchtype(jsonObject.getString("vchtype"));
                complete.setPtypeid(jsonObject.getString("ptypeid"));
                complete.setPusercode(jsonObject.getString("pusercode"));
                complete.setPfullname(jsonObject.getString("pfullname"));
                complete.setBilldate(jsonObject.getString("billdate"));
                complete.setBillnumber(jsonObject.getString("billnumber"));
                complete.setQty(jsonObject.getString("qty"));

                recordcount = jsonObject.getInt("recordcount");

                mList.add(complete);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mListView.loadComplete(recordcount);

    }

    protected void getListData() {

        // Paging is sent twice: as pagesize and pageindex form values, and inside the json value
        // from postParams. For page 2, both carry pageindex 2 and pagesize 20.
        HttpUtils.httpGetArray(mContext, new String[]{"FuncType"}, new String[]{"GetCompleteBillList"},
                -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                    @Override
                    public void doHttpSucess(JSONArray result) {
                        setListData(result);
                        Log.v("result------------", result.toString());
                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {
                    @Override
                    public boolean doHttpProcess(List<NameValuePair> params) {
                        params.add(new BasicNameValuePair("json", postParams()));
                        params.add(new BasicNameValuePair("pagesize", pageSize + ""));
                        params.add(new BasicNameValuePair("pageindex", pageIndex + ""));
                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {
                    @Override
                    public void doHttpError() {

                        // The error path calls loadComplete with 0, the same method the success
                        // path calls with recordcount.
                        ToastUtil.showMessage(mContext, R.string.connect_error);

                        mListView.loadComplete(0);
                    }
                }, false);


    }

    protected String postParams() {

        JSONObject JObj = new JSONObject();
        try {

            // SearchStr goes through ComFunc.sqliteEscapeOther before it is placed in the JSON.
            JObj.put("searchstr", ComFunc.sqliteEscapeOther(SearchStr));
            JObj.put("pagesize", pageSize);
            JObj.put("pageindex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JObj.toString();
    }


    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CustomListAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public CompleteCheck getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the item id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Views are inflated and looked up only once per recycled row; later calls take the
            // cached TextViews from the tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.completechecklist_item, null);

                holder = new ViewHolder();

                holder.tvPusercode = (TextView) convertView.findViewById(R.id.tvPusercode);
                holder.tvPfullname = (TextView) convertView.findViewById(R.id.tvPfullname);
                holder.tvBillDate = (TextView) convertView.findViewById(R.id.tvBillDate);
                holder.tvBillNumber = (TextView) convertView.findViewById(R.id.tvBillNumber);
                holder.tvQty = (TextView) convertView.findViewById(R.id.tvQty);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }
            CompleteCheck complete = mList.get(position);
            holder.tvPusercode.setText(complete.getPusercode());
            holder.tvPfullname.setText(complete.getPfullname());
            holder.tvBillDate.setText(complete.getBilldate());
            holder.tvBillNumber.setText(complete.getBillnumber());
            holder.tvQty.setText("数量:"+complete.getQty());

            return convertView;
        }
    }

    public static class ViewHolder {

        private TextView tvPusercode , tvPfullname, tvBillDate, tvBillNumber,tvQty;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so that StatService pairs the
        // start and the end.
        StatService.onPageStart(this, "CompleteCheckListActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"CompleteCheckListActivityp");
    }
}
