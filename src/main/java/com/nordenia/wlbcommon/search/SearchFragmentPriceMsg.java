/*
 * Lists a product's price tiers in a three-column table, reading them from the local SQLite
 * database. onAttach takes the preferences helper and the search-key EditText from the host
 * activity, and onCreateView builds the table adapter over the shared mListPriceMsg list.
 * updateView with shouldSearch true calls setupListView, which registers getListData as the
 * load-more handler and refreshes the list. getListData looks up the key as a usercode through
 * searchMsg. It then adds one row per entry of the wholesale string array, taking the price from
 * preprice1, preprice2 and so on.
 */
package com.nordenia.wlbcommon.search;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;
import com.nordenia.wlbmiddleware.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentPriceMsg extends BaseFragment {
	/**
	 * Shared instance created lazily by getInstance, so all callers receive the same fragment.
	 */
	private static SearchFragmentPriceMsg f;
	View v;
	MyHorizontalScrollView sView;
	LoadMoreListView mListViewPriceMsg;
	private TableAdapter mAdapterPriceMsg;
	private List<Map<String, Object>> mListPriceMsg = new ArrayList<Map<String, Object>>();
	SharePreferenceUtil util;
	EditText baseinfo_edittext_key;
	
	

	public static SearchFragmentPriceMsg getInstance() {
		if (f == null) {
			f = new SearchFragmentPriceMsg();
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept so that searchMsg can read the unit that filters the price query.
		util = new SharePreferenceUtil(activity,
				WlbMiddlewareApplication.SAVE_FILENAME);
		// Looked up in the activity's own layout, not the fragment's, so the activity must already
		// contain this view when the fragment attaches.
		baseinfo_edittext_key = (EditText) activity.findViewById(R.id.baseinfo_edittext_key);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.wlb_layout_search_pricemsg, null);
		sView = (MyHorizontalScrollView) v
				.findViewById(R.id.HorizontalScrollView01);
		if (sView != null) {
			sView.canSlide(false);
		}
		
		mListViewPriceMsg = (LoadMoreListView) v.findViewById(R.id.listView);
		mAdapterPriceMsg = new TableAdapter(getActivity(), mListViewPriceMsg, false);
		addTableFiled(mAdapterPriceMsg);// 列表标题
		mAdapterPriceMsg.initAdapter((LinearLayout)v.findViewById(R.id.title_layout));// 设置列的标题和控制部件

		// The adapter and the list view share the same mListPriceMsg list, so rows appended in
		// getListData appear after notifyDataSetChanged.
		initListView(mListViewPriceMsg,mAdapterPriceMsg, mListPriceMsg);//设置界面信息
		
		return v;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}
	private void initListView(LoadMoreListView listView,TableAdapter adapter, List<Map<String, Object>> data) {
		adapter.setTableData(data);
		listView.setAdapter(adapter);
		listView.setListItem(data);
	}
	private void addTableFiled(TableAdapter adapter) {
		adapter.addField("rownum", getActivity()
				.getString(R.string.searchproject_row), 100);
		adapter.addField("pricetype", getActivity()
				.getString(R.string.searchproject_pricetype), 300);
		adapter.addField("price", getActivity().getString(
				R.string.recommend_price), 200);

		
	}
	/**
	 * Runs on each search from updateView; the load-more listener is in place before refresh is
	 * called.
	 */
	private void setupListView(LoadMoreListView listView) {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(int currentPage) {
				getListData();
			}
		});
		
		refreshListView(listView);
	}

	private void refreshListView(LoadMoreListView listView) {

		listView.refresh();
	}
	/**
	 * False sends "0" as the third query argument, which makes (?='0' or ...) true, so the
	 * per-login limit table filters nothing.
	 */
	private boolean isContorlPtype = false;
	private List<Map<String, Object>> getListData() {
		// With a blank key, the list is left unchanged and loading is marked complete.
		if ("".equals(baseinfo_edittext_key.getText().toString().trim())) {
			mListViewPriceMsg.loadComplete(0);
			return mListPriceMsg;
		} else {
			//根据商品编码查找商品信息
			JSONObject jObj = searchMsg("usercode",baseinfo_edittext_key
					.getText().toString().trim());
			
			// A null or empty object means no product matched; the cached quantity fields are
			// cleared, and no rows are added.
			if (jObj != null && jObj.length() != 0) {
				try {
					//得到建议零售价 、批发价格数组
					String[] listPrice = getResources().getStringArray(
							R.array.wholesale);
					//表格数据
					Map<String, Object> map = new HashMap<String, Object>();
					// Row i pairs label listPrice[i-1] with key "preprice"+i. A three-label array
					// gives rows 1 to 3 with preprice1 to preprice3. searchMsg fills only
					// preprice1 to preprice6, so a seventh label makes getString throw; the catch
					// keeps the rows already added.
					for (int i = 1; i <= listPrice.length; i++) {
						map = new HashMap<String, Object>();
						map.put("rownum", i);
						map.put("pricetype", listPrice[i - 1]);
						// getString turns the stored double into text, for example 12.5 becomes
						// "12.5".
						map.put("price", jObj.getString("preprice" + i));
						// Rows are appended here; every search goes through setupListView and
						// LoadMoreListView.refresh(), which empties the list first.
						mListPriceMsg.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				qtytypeid = "";
				qtybarcode = "";
			}
			mAdapterPriceMsg.notifyDataSetChanged();
			mListViewPriceMsg.loadComplete(0);
			return mListPriceMsg;
		}
	}

	/**
	 * 根据商品编码查询信息
	 * 
	 * @param property
	 * @param value
	 * @return
	 */
	public JSONObject searchMsg(String property , String value) {
		// The four arguments bind in order to the login id, the searched value, the control flag
		// and the unit from preferences. The property name is placed into the SQL text itself, and
		// only "usercode" is passed here.
		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		
		JSONObject jObj = db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>() {

			@Override
			public JSONObject mapRow(Cursor cursor, int index) {
				JSONObject jObj = new JSONObject();
				Double preprice1 = 0.0,preprice2 = 0.0,preprice3 = 0.0,preprice4 = 0.0,preprice5 = 0.0,preprice6 = 0.0;
				
				preprice1 = cursor.getDouble(cursor.getColumnIndex("tradeprice1"));
				preprice2 = cursor.getDouble(cursor.getColumnIndex("tradeprice2"));
				preprice3 = cursor.getDouble(cursor.getColumnIndex("tradeprice3"));
				preprice4 = cursor.getDouble(cursor.getColumnIndex("tradeprice4"));
				preprice5 = cursor.getDouble(cursor.getColumnIndex("tradeprice5"));
				// The sixth tier is the retail price, while tiers one to five are trade prices.
				preprice6 = cursor.getDouble(cursor.getColumnIndex("retailprice"));
				
				try {
					jObj.put("preprice1", preprice1);
					jObj.put("preprice2", preprice2);
					jObj.put("preprice3", preprice3);
					jObj.put("preprice4", preprice4);
					jObj.put("preprice5", preprice5);
					jObj.put("preprice6", preprice6);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jObj;
			}

		}, "SELECT u.tradeprice1,u.tradeprice2,u.tradeprice3,u.tradeprice4,u.tradeprice5,u.retailprice "
		+"FROM [t_base_ptype] a "
		+"left join t_base_ptypeunit u on a.typeid = u.ptypeid "
		+"left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=? "
		+"WHERE a.deleted = 0 and a.sonnum = 0 and a."+ property +" = ? and (?='0' or not pl.rowid is null) and u.nunit = ?",
		new String[] { WlbMiddlewareApplication.OPERATORID,value,isContorlPtype?"1":"0",
				util.getunit() });
		return jObj;
	}
	@Override
	void updateView(Object obj){
		JSONObject object = (JSONObject)obj;
		try {
			// A false flag ends loading without searching. A missing "shouldSearch" key throws,
			// which is caught, so nothing happens.
			if(!object.getBoolean("shouldSearch")){
				mListViewPriceMsg.loadComplete(0);
				return;
			}
			setupListView(mListViewPriceMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	String typeid="";
	String fullname="";
	String qtytypeid="";
	String qtybarcode="";
}
