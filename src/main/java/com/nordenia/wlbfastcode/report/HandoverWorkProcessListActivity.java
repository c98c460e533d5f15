/*
 * Shows handover work-process bills in a load-more list filtered by the shared search box.
 * setupListView binds mList to the adapter and the LoadMoreListView, then refreshes. Each
 * load-more callback sets pageIndex and calls getListData, which posts FuncType
 * GetHandoverWorkProcessList with the search text and paging. Returned JSON rows become
 * HandoverWorkProcess objects appended to mList, and the count from the rows goes to loadComplete.
 * The adapter joins each row's two process names with "-", and onResume and onPause report the
 * page to StatService.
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

public class HandoverWorkProcessListActivity extends BillListParentActivity {

    /**
     * The same list instance is given to mListView via setListItem and read by the adapter, so
     * rows appended here show up in both.
     */
    protected List<HandoverWorkProcess> mList = new ArrayList<HandoverWorkProcess>();
    protected CustomListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.bill_handover_list_title);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Safe to call here because super.onCreate has already assigned mtxtSearch in setupViews.
        mtxtSearch.setHint("交接单号/派工单号/移交工序/存货");

    }

    /**
     * Returning true with no inflation overrides the base menu, so the action bar gets no
     * R.menu.menu_tc items.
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

        // Called from the base setupViews while super.onCreate is still running, so the title is
        // not yet set.
        mAdapter = new CustomListAdapter(HandoverWorkProcessListActivity.this);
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

                // The page number is stored first because the request parameters are built from
                // pageIndex when getListData runs.
                pageIndex = currentPage;
                getListData();

            }
        });

        refreshListView();
    }

    protected void setListData(JSONArray result) {

        // Stays 0 for an empty array; otherwise it holds recordcount from the last row parsed
        // without error.
        int recordcount = 0;
        for (int i = 0; i < result.length(); i++) {

            // Any missing key throws before mList.add, so that row is dropped and the count from
            // an earlier row stands.
            try {

                JSONObject jsonObject = result.getJSONObject(i);

                HandoverWorkProcess hwp = new HandoverWorkProcess();

                hwp.setVchcode(jsonObject.getString("vchcode"));
                hwp.setVchtype(jsonObject.getString("vchtype"));
                hwp.setGxjjnumber(jsonObject.getString("gxjjnumber"));
                hwp.setDate(jsonObject.getString("date"));
                hwp.setPtypeid(jsonObject.getString("ptypeid"));
                hwp.setPusercode(jsonObject.getString("pusercode"));
                hwp.setPfullname(jsonObject.getString("pfullname"));
                hwp.setGxtypeid(jsonObject.getString("gxtypeid"));
                hwp.setGxfullname(jsonObject.getString("gxfullname"));
                hwp.setGxtypeid2(jsonObject.getString("gxtypeid2"));
                hwp.setGxfullname2(jsonObject.getString("gxfullname2"));
                hwp.setQty(jsonObject.getString("qty"));

                recordcount = jsonObject.getInt("recordcount");

                mList.add(hwp);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mListView.loadComplete(recordcount);

    }

    protected void getListData() {

        // Sends the paging values both as pagesize and pageindex form fields and inside the json
        // field. For page 3, each carries pageindex 3 with pagesize 20.
        HttpUtils.httpGetArray(mContext, new String[]{"FuncType"}, new String[]{"GetHandoverWorkProcessList"},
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

                        ToastUtil.showMessage(mContext, R.string.connect_error);

                        // Calls loadComplete with 0 on failure, mirroring the success path's call
                        // with recordcount.
                        mListView.loadComplete(0);
                    }
                }, false);


    }

    protected String postParams() {

        JSONObject JObj = new JSONObject();
        try {

            // SearchStr is passed through ComFunc.sqliteEscapeOther before it is put in the JSON.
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
        public HandoverWorkProcess getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // The position is returned as the id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated and its TextViews cached in a ViewHolder tag; recycled rows
            // reuse that holder instead of calling findViewById again.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.handoverworkprocess_item, null);

                holder = new ViewHolder();

                holder.tvPfullname = (TextView) convertView.findViewById(R.id.tvPfullname);
                holder.tvPusercode = (TextView) convertView.findViewById(R.id.tvPusercode);
                holder.tvGXJJNumber = (TextView)convertView.findViewById(R.id.tvGXJJNumber);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvHandover = (TextView)convertView.findViewById(R.id.tvHandover);
                holder.tvQty = (TextView) convertView.findViewById(R.id.tvQty);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }
            HandoverWorkProcess hwp = mList.get(position);
            holder.tvPfullname.setText(hwp.getPfullname());
            holder.tvPusercode.setText(hwp.getPusercode());
            holder.tvGXJJNumber.setText(hwp.getGxjjnumber());
            holder.tvDate.setText(hwp.getDate());
            // Append the receiving process only when one is given
            String linkgx2="";
            // Rows in mList always have gxfullname2 set, because setListData drops any row whose
            // getString for it throws.
            if (!hwp.getGxfullname2().isEmpty()){
                linkgx2="-"+hwp.getGxfullname2();
            }
            // With gxfullname "A" and gxfullname2 "B" the label reads "A-B"; with an empty
            // gxfullname2 it reads "A".
            holder.tvHandover.setText(hwp.getGxfullname()+linkgx2);
            holder.tvQty.setText("数量:"+hwp.getQty());

            return convertView;
        }
    }

    public static class ViewHolder {

        private TextView tvPfullname , tvPusercode,tvGXJJNumber, tvDate, tvHandover,tvQty;

    }

    @Override
    public void onResume() {
        super.onResume();
        // This name must equal the one passed to onPageEnd in onPause for StatService to pair the
        // two calls.
        StatService.onPageStart(this, "HandoverWorkProcessListActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"HandoverWorkProcessListActivityp");
    }
}
