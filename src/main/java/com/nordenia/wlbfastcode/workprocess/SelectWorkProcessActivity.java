/*
 * Lists work processes fetched page by page from the server and lets the user pick one, saving the
 * pick in shared preferences under a key from CommonUtil. Whether a "gxtypeid" is already stored
 * decides between two modes. With none stored, the search box is hidden and the current pick is
 * shown; with one stored, the search box is shown and the stored row is preselected as pages
 * arrive. Load-more requests call getListData, whose success callback parses rows into mList
 * through setListData, and the adapter draws them. Row clicks move selectedIndex, and DoOkClick
 * saves and returns the chosen typeid, fullname and usercode.
 */
package com.nordenia.wlbfastcode.workprocess;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectWorkProcessActivity extends SelectBaseParentActivity {


    protected List<WorkProcess> mList = new ArrayList<>();
    protected CustomListAdapter mAdapter;
    protected String gxtypeid = "";
    /**
     * Holder of the last clicked row, unchecked when another row is clicked; because rows are
     * recycled it may by then belong to a different position.
     */
    protected ViewHolder lastViewHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which already created the views and called setupListView, so
        // the layouts and search field used below exist; during that setup gxtypeid still held its
        // initial empty value.
        shareUtil = new SharePreferenceUtil(mContext, CommonUtil.getCurrentWorkProcessKey(mContext));
        gxtypeid = shareUtil.get("gxtypeid");
        // No stored pick gives handover mode, with the current-pick panel and no search; a stored
        // pick gives selection mode, with search and no current-pick panel.
        if("".equals(gxtypeid)) {
            getActionBar().setTitle(R.string.title_handover_workprocess);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            searchLayout.setVisibility(View.GONE);
        }else{
            getActionBar().setTitle(R.string.title_select_workprocess);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            currentWPLayout.setVisibility(View.GONE);
            mtxtSearch.setHint("输入加工工序");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        // Returns true without calling super, so only this menu's items appear.
        if("".equals(gxtypeid))
            inflater.inflate(R.menu.menu_savewithoutpicture, menu);
        else
            inflater.inflate(R.menu.menu_confirmpicture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }else{
            // Any item other than the up arrow confirms the pick.
            DoOkClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupListView() {
        mAdapter = new CustomListAdapter(this);
        mListView = (LoadMoreListView) this.findViewById(R.id.listView);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setListItem(mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // Clicking the row that is already picked toggles its check mark instead of
                // keeping it.
                if (selectedIndex == position) {
                    holder.setChecked(!(holder.selectBtn.isChecked()));
                    selectedIndex = !(holder.selectBtn.isChecked()) ? -1 : position;
                } else {
                    // on the first selection after a query, clear any preselected visible rows
                    if(isFristQuery) {
                        int firstVisiblePosition = mListView.getFirstVisiblePosition();
                        int lastVisiblePosition = mListView.getLastVisiblePosition();
                        // Child views are indexed from 0 among the visible rows, so with positions
                        // 5 to 12 on screen the loop visits children 0 to 7; these rows may carry
                        // a check that getView set for a row preselected from the stored gxtypeid.
                        for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
                            ViewHolder vh = (ViewHolder) mListView.getChildAt(i).getTag();
                            vh.setChecked(false);
                        }
                        isFristQuery = false;
                    }
                    if(lastViewHolder != null) lastViewHolder.setChecked(false);
                    holder.setChecked(true);
                    selectedIndex = position;
                }
                lastViewHolder = holder;
                // Shows the picked row's full name in the current-pick panel; nothing changes when
                // the click cleared the pick.
                if (selectedIndex >= 0){
                    WorkProcess selectedWP = mList.get(selectedIndex);
                    currentWP.setText(selectedWP.getFullname());
                }
            }

        });

        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int nextOffset) {
                // The list view supplies the offset of the next page, and the request below sends
                // it as pageindex.
                pageIndex = nextOffset;
                getListData();
            }
        });
        this.refreshListView();

    }

    /**
     * Appends one WorkProcess per JSON object to mList; rows are never removed here, so each page
     * adds to what earlier pages loaded.
     */
    protected void setListData(JSONArray result) {
        int recordcount = 0;
        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = result.getJSONObject(i);
                WorkProcess wp = new WorkProcess();
                wp.setRec(jsonObject.getString("rec"));
                wp.setTypeId(jsonObject.getString("typeid"));
                wp.setParId(jsonObject.getString("parid"));
                wp.setSonnum(jsonObject.getString("sonnum"));
                wp.setUsercode(jsonObject.getString("usercode"));
                wp.setFullname(jsonObject.getString("fullname"));
                // Every row carries the total count; the value from the last parsed row is passed
                // to loadComplete, and an empty array reports 0.
                recordcount = jsonObject.getInt("recordcount");
                mList.add(wp);
                // Preselects the row whose typeid equals the stored gxtypeid while the user has not
                // yet picked a row, so the adapter draws it checked and DoOkClick returns it unless
                // the user picks another row.
                if(isFristQuery && gxtypeid.equals(jsonObject.getString("typeid"))) selectedIndex = mList.size() - 1;

            } catch (JSONException e) {

                // A row that fails to parse is skipped, and rows parsed before it stay in mList.
                e.printStackTrace();
            }
        }
        mListView.loadComplete(recordcount);

    }

    protected void getListData() {
        // Sends FuncType=GetWorkProcess; the process listener adds the form fields, the success
        // listener appends the rows, and the error listener reports 0 records so the list stops
        // waiting.
        HttpUtils.httpGetArray(mContext, new String[]{"FuncType"}, new String[]{"GetWorkProcess"}, -1,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

                    @Override
                    public void doHttpSucess(JSONArray result) {
                        setListData(result);
                        Log.v("result------------", result.toString());
                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                        // The page size and index are sent both inside the json field and as
                        // separate fields.
                        nameValuePairs.add(new BasicNameValuePair("json", postParams()));
                        nameValuePairs.add(new BasicNameValuePair("pagesize", "" + pageSize));
                        nameValuePairs.add(new BasicNameValuePair("pageindex", "" + pageIndex));
                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {

                    @Override
                    public void doHttpError() {
                        ToastUtil.showMessage(mContext, R.string.connect_error);
                        mListView.loadComplete(0);
                    }
                }, false);
    }

    protected String postParams() {
        // Builds the json field from the current search pattern and page counters, e.g.
        // {"searchstr":"%abc%","pagesize":20,"pageindex":40}.
        JSONObject row = new JSONObject();
        try {
            row.put("searchstr", SearchStr);
            row.put("pagesize", pageSize);
            row.put("pageindex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }

    @Override
    public void DoOkClick() {
        // With no row picked and no stored pick there is nothing to return, so only a toast is
        // shown and the screen stays open.
        if(selectedIndex == -1 && "".equals(gxtypeid)) {
            showToast("没有数据");
        }else {
            shareUtil = new SharePreferenceUtil(mContext, CommonUtil.getCurrentWorkProcessKey(mContext));
            String typeid, fullname, usercode;
            // A picked row overwrites the stored pick; without one, the values stored earlier are
            // returned unchanged.
            if (selectedIndex != -1) {
                WorkProcess selectedWP = mList.get(selectedIndex);
                typeid = selectedWP.getTypeId();
                fullname = selectedWP.getFullname();
                usercode = selectedWP.getUsercode();
                shareUtil.save("gxtypeid", selectedWP.getTypeId());
                shareUtil.save("gxfullname", selectedWP.getFullname());
                shareUtil.save("gxusercode", selectedWP.getUsercode());
            } else {
                typeid = shareUtil.get("gxtypeid");
                fullname = shareUtil.get("gxfullname");
                usercode = shareUtil.get("gxusercode");
            }
            // The caller reads these three extras from the result intent.
            lastIntent.putExtra("typeid", typeid);
            lastIntent.putExtra("fullname", fullname);
            lastIntent.putExtra("usercode", usercode);
            setResult(Activity.RESULT_OK, lastIntent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Baidu mobile statistics page end; it pairs with onPageStart in onResume under the same
        // page name.
        StatService.onPageEnd(this,"SelectWorkProcessActivityp");
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(this,"SelectWorkProcessActivityp");
    }

    /**
     * Reads mList directly, so it shows rows as soon as setListData has appended them and the list
     * is redrawn.
     */
    public class CustomListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        Context c;

        public CustomListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            c = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public WorkProcess getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(c).inflate(R.layout.workprocess_item, null);
                holder.tvFullName = (TextView) convertView.findViewById(R.id.tvFullName);
                holder.selectBtn = (CheckBox) convertView.findViewById(R.id.radio);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WorkProcess wp = mList.get(position);
            holder.setName(wp.getFullname());
            // Set on every bind, checked or not, because recycled views keep the previous row's
            // check state.
            if(position == selectedIndex) holder.setChecked(true);
            else holder.setChecked(false);
            return convertView;
        }
    }

    class ViewHolder {
        private TextView tvFullName;
        private CheckBox selectBtn;

        public void setName(String text) {
            tvFullName.setText(text);
        }


        public boolean isChecked() {
            return selectBtn.isChecked();
        }

        public void setChecked(boolean checked) {
            selectBtn.setChecked(checked);
            // Unchecked rows hide the check box but keep its space (INVISIBLE, not GONE), so the
            // row layout does not shift.
            if(checked) {
                selectBtn.setVisibility(View.VISIBLE);
                selectBtn.setBackgroundResource(R.drawable.selected);
            }
            else selectBtn.setVisibility(View.INVISIBLE);
        }

        public void toggle() {
            selectBtn.toggle();
        }
    }

}
