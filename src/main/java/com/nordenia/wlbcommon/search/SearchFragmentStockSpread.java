/*
 * Loads stock rows for the current typeid and blockno from the server into a five-column table. A
 * caller passes a JSON object to updateView, which stores both values; a non-empty typeid wires
 * the list's listeners and refreshes it, while an empty one clears the rows. The load-more
 * listener calls getListData1, which sends postParams as the json parameter, and on success
 * setListData turns each array element into a row map keyed like the columns from addTableFiled.
 * The views, adapter, row list and query fields are shared across these calls, so updateView must
 * run after onCreateView has built the views.
 */
package com.nordenia.wlbcommon.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;
import com.nordenia.wlbmiddleware.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货品查询  库存分布 Fragment
 */
public class SearchFragmentStockSpread extends BaseFragment {

    /**
     * Handed out by getInstance; being static, the same fragment object and its fields are reused
     * by every caller.
     */
    private static SearchFragmentStockSpread instance;

    View rootView;
    private LoadMoreListView mListViewStockSpread ;
    private TableAdapter mAdapterStockSpread;
    private List<Map<String, Object>> mListStockSpread = new ArrayList<>();

    /**
     * Set by updateView and read by postParams; an empty typeid makes updateView clear the table
     * instead of querying.
     */
    String typeid="";
    String blockno ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Creates the fragment on the first call only and returns that same object afterwards.
     */
    public static SearchFragmentStockSpread getInstance() {
        if (instance == null) {
            instance = new SearchFragmentStockSpread();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.wlb_layout_search_stockspread, null);
        mListViewStockSpread = (LoadMoreListView) rootView.findViewById(R.id.listView1);
        MyHorizontalScrollView sView = (MyHorizontalScrollView) rootView.findViewById(R.id.HorizontalScrollView01);
        // The scroll view may be absent from the layout, so sliding is turned off only when it is
        // found.
        if (sView != null) {
            sView.canSlide(false);
        }
        // The adapter gets its columns and is bound to title_layout1 before initListView attaches
        // the row list that setListData later fills.
        mAdapterStockSpread = new TableAdapter(getActivity(),mListViewStockSpread,false);
        addTableFiled(mAdapterStockSpread);
        mAdapterStockSpread.initAdapter(
                (LinearLayout) rootView.findViewById(R.id.title_layout1));
        initListView(mListViewStockSpread, mAdapterStockSpread,
                mListStockSpread);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Hands the same List object to the adapter and the list view, so rows added to
     * mListStockSpread show in both once notifyDataSetChanged runs.
     */
    private void initListView(final LoadMoreListView listView, TableAdapter adapter, List<Map<String, Object>> list) {
        adapter.setTableData(list);
        listView.setAdapter(adapter);
        listView.setListItem(list);
    }

    private void addTableFiled(TableAdapter adapter) {
        // Each key must match a key put into the row maps in setListData; the third argument is
        // passed to the adapter as given.
        adapter.addField("rownum", getActivity().getString(R.string.searchproject_row), 100);
        adapter.addField("stock", getActivity().getString(R.string.stock), 200);
        adapter.addField("blockno", getActivity().getString(R.string.title_blockno), 200);
        adapter.addField("prodate", getActivity().getString(R.string.prodate), 250);
        adapter.addField("number", getActivity().getString(R.string.searchproject_amount), 100);
    }

    /**
     * Runs on each updateView with a non-empty typeid; the click listener does nothing and the
     * load-more listener ignores the page number and repeats the same request.
     */
    private void setupListView(final LoadMoreListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int page) {
                getListData1();
            }
        });

        refreshListView(listView);
    }

    private void refreshListView(LoadMoreListView listView) {
        listView.refresh();
    }

    private void getListData1() {
        // Sends FuncType GetOneStorage plus the json parameter added in the process callback;
        // failure ends loading with 0 and shows a connection error toast.
        HttpUtils.httpGetArray(getActivity(), new String[]{"FuncType"},
                new String[]{"GetOneStorage"}, R.string.loading,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

                    @Override
                    public void doHttpSucess(JSONArray result) {
                        System.out.println("库存分布--"+result);
                        setListData(result);
                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                        nameValuePairs.add(new BasicNameValuePair("json", postParams()));
                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {

                    @Override
                    public void doHttpError() {
                        mListViewStockSpread.loadComplete(0);
                        ToastUtil.showMessage(getActivity(), R.string.connect_error);
                    }
                }, false);
    }

    /**
     * 参数
     */
    protected String postParams() {
        // Built from the current fields, e.g. typeid T1 and blockno B7 give an object with ptypeid
        // T1 and blockno B7; a JSONException is only printed and what was put so far is still
        // returned.
        JSONObject row = new JSONObject();
        try {
            row.put("ptypeid",typeid  );
            row.put("blockno",blockno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void setListData(JSONArray result) {
        int recordcount = 0;
        for (int i = 0; i < result.length(); i++) {
            try {
                // A bad element or missing key skips only that element; rownum still uses i, so
                // the third element is row 3 even if the second failed.
                JSONObject jsonObject = result.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                map.put("rownum", (i + 1));
                map.put("stock", (jsonObject.getString("kfullname")));
                map.put("number", (jsonObject.getString("qty")));
                map.put("blockno", (jsonObject.getString("blockno")));
                map.put("prodate", (jsonObject.getString("prodate")));
                // Rows are appended here; every search goes through setupListView and
                // LoadMoreListView.refresh(), which empties the list first.
                mListStockSpread.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter redraws once after the whole array is appended.
        mAdapterStockSpread.notifyDataSetChanged();
        mListViewStockSpread.loadComplete(recordcount);
    }

    @Override
    void updateView(Object obj) {
        try {
            // A null obj raises NullPointerException at getString, and a missing key raises
            // JSONException after any earlier field was already stored; both are only printed.
            JSONObject jObj = (JSONObject) obj;
            typeid = jObj.getString("typeid");
            blockno = jObj.getString("blockno");
            if (!typeid.equals("")){
                setupListView(mListViewStockSpread);
            }else {
                // Removing the list from itself empties it while the same List object stays bound
                // to the adapter and list view.
                mListStockSpread.removeAll(mListStockSpread);
                mListViewStockSpread.loadComplete(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

}
