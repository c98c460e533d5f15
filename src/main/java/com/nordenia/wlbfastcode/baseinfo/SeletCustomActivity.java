/*
 * Shows a paged, single-choice list of custom-defined entries and returns the one the user picks.
 * setupListView wires a LoadMoreListView to CustomListAdapter, which reads the shared mList. Each
 * load-more callback sets pageIndex and calls getListData, and setListData appends the reply to
 * mList. A row click only records selectedIndex. The OK menu item calls DoOkClick, which reads
 * mList at that index and returns typeid, fullname, usercode and the received typeorder with
 * RESULT_OK.
 */
package com.nordenia.wlbfastcode.baseinfo;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbfastcode.workprocess.SelectBaseParentActivity;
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

/**
 * 说明：自自定义选择
 */
public class SeletCustomActivity extends SelectBaseParentActivity {
    protected CustomListAdapter mAdapter;
    /**
     * Rows loaded so far, in page order. Positions in this list are the same positions the
     * ListView, the adapter and selectedIndex use.
     */
    protected List<CustomDefine> mList = new ArrayList<CustomDefine>();

	private String customtype = "custom01";
	
	private int typeorder = 1;//自定义项是第几个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!getIntent().hasExtra("title"))
            getActionBar().setTitle(R.string.title_select_custom);
        else
            getActionBar().setTitle(getIntent().getStringExtra("title"));
        // Unlike CustomOnlineActivity, the extras are read after super.onCreate. Anything the base
        // setup requests before this point still uses the default customtype "custom01".
        if(getIntent().hasExtra("type"))
        {
        	customtype = getIntent().getStringExtra("type");        	
        }
        if(getIntent().hasExtra("typeorder"))
        {
        	typeorder = getIntent().getIntExtra("typeorder", 1);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The parent screen's current-position bar is hidden because this screen sends no parent
        // id.
        currentWPLayout.setVisibility(View.GONE);
        mtxtSearch.setHint("助记码||名称||编号");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the OK item is handled here. Every item, OK included, is still passed on to the
        // superclass.
        if (item.getItemId() == R.id.btn_Ok) {
            DoOkClick();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupListView() {

        mAdapter = new CustomListAdapter(this);
        mListView = (LoadMoreListView)findViewById(R.id.listView);
        // Single-choice mode checks one row at a time through the Checkable ViewHolder. The click
        // listener separately keeps selectedIndex, which DoOkClick reads.
        mListView.setChoiceMode(LoadMoreListView.CHOICE_MODE_SINGLE);
        mListView.setListItem(mList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
            }
        });
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int offset) {
                // getListData sends pageIndex as pageindex, so it has to be set before the call.
                pageIndex = offset;
                getListData();
            }
        });

        refreshListView();
    }

    /**
     * Here the total comes from a "recordcount" field inside each row, and the last fully parsed
     * row wins. recordcount is read before mList.add, so a row missing it is skipped. For example,
     * three rows each carrying 45 give loadComplete(45), and an empty array gives loadComplete(0).
     */
    protected void setListData(JSONArray result){
        JSONObject jsonObject;
        CustomDefine wp;
        int recordcount = 0;
        for (int i = 0; i < result.length(); i++) {
            try {
                jsonObject = result.getJSONObject(i);
                wp = new CustomDefine();
                wp.setRec(jsonObject.getString("rec"));
                wp.setTypeId(jsonObject.getString("typeid"));
                wp.setParId(jsonObject.getString("parid"));
                wp.setSonnum(jsonObject.getString("sonnum"));
                wp.setUsercode(jsonObject.getString("usercode"));
                wp.setFullname(jsonObject.getString("fullname"));
                recordcount = jsonObject.getInt("recordcount");
                mList.add(wp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mListView.loadComplete(recordcount);
    }

    protected void getListData(){
        // The reply here is a bare JSON array, not an object holding list and recordcount.
        HttpUtils.httpGetArray(mContext,
                new String[]{"FuncType"},
                new String[]{"GetPtypeCustom"}, -1,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                    @Override
                    public void doHttpSucess(JSONArray result) {
                        setListData(result);
                        Log.v("result------------", result.toString());
                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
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

    protected String postParams(){
        JSONObject row = new JSONObject();
        try {
            // SearchStr is sent whole and no parent id is sent. Each request depends only on the
            // search text, customtype and paging.
            row.put("searchstr",SearchStr);
            row.put("customtype",customtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }

    @Override
    public void DoOkClick(){
        //选择未点击时，default = -1;
        if(selectedIndex==-1){
            showToast("请先勾选自定义项");
        }else{
        // selectedIndex is a position in mList, so it must still point inside mList when OK is
        // pressed.
        CustomDefine selectedK = mList.get(selectedIndex);
        lastIntent.putExtra("typeid",selectedK.getTypeId());
        lastIntent.putExtra("fullname", selectedK.getFullname());
        lastIntent.putExtra("usercode",selectedK.getUsercode());
        lastIntent.putExtra("typeorder",typeorder);
        setResult(RESULT_OK, lastIntent);

        finish();
        }
    }

    /////////////////////////////////////////////////list adapter///////////////////////////////////////
    public class CustomListAdapter extends BaseAdapter{
        Context context;
        private LayoutInflater mInflater;

        public CustomListAdapter(Context context){
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }
        @Override
        public int getCount() {
            // Holds no rows of its own. It counts and reads the activity's mList directly.
            return mList.size();
        }

        @Override
        public CustomDefine getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomDefine wp = mList.get(position);

            // A new ViewHolder is built on every call and convertView is never reused. The checked
            // state is set afterwards by the ListView's choice mode, not here.
            ViewHolder vh = new ViewHolder(context,null);
            vh.setName(wp.getFullname());
            return vh;
        }
    }

    public class ViewHolder extends LinearLayout implements Checkable {
        private TextView tvFullName;
        private CheckBox selectBtn;

        public ViewHolder(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with attachToRoot true, so v is this layout itself and the row views become
            // its children.
            View v = inflater.inflate(R.layout.workprocess_item, this, true);
            tvFullName = (TextView) v.findViewById(R.id.tvFullName);
            selectBtn = (CheckBox) v.findViewById(R.id.radio);
        }

        public void setName(String text){
            tvFullName.setText(text);
        }

        @Override
        public boolean isChecked() {
            return selectBtn.isChecked();
        }

        @Override
        public void setChecked(boolean checked) {
            selectBtn.setChecked(checked);
            // An unchecked row hides the check box as INVISIBLE, which keeps its space. Row text
            // does not shift when the choice moves.
            if(checked){
                selectBtn.setVisibility(View.VISIBLE);
                selectBtn.setBackgroundResource(R.drawable.selected);
            }else{
                selectBtn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void toggle() {
            selectBtn.toggle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name must be used in onPause so the statistics service can pair start and
        // end.
        StatService.onPageStart(this, "SeletCustomActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "SeletCustomActivityp");
    }
}
