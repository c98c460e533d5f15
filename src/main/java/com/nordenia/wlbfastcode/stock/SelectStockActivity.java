/*
 * Shows a pageable single-choice list of stocks fetched from the server and returns the chosen one
 * to the caller. setupListView builds the adapter over mList, wires row clicks and load-more, then
 * calls refreshListView. Each page request goes through getListData, which sends postParams() plus
 * pageSize and pageIndex, and setListData appends the parsed Stock rows to mList and passes the
 * total count to the list. The current choice lives in selectedIndex, which the click handler
 * writes and the adapter's getView reads. DoOkClick reads mList at selectedIndex and returns
 * typeid, fullname and usercode in lastIntent.
 */
package com.nordenia.wlbfastcode.stock;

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

public class SelectStockActivity extends SelectBaseParentActivity {
	
	protected CustomListAdapter mAdapter;

	/**
	 * Backs both the adapter and the list view; setListData only appends to it, so each loaded
	 * page adds to the rows already shown.
	 */
	protected List<Stock> mList = new ArrayList<Stock>();
	//上一次选中项ViewHolder
	protected ViewHolder lastViewHolder;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.title_select_stock);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		currentWPLayout.setVisibility(View.GONE);
		mtxtSearch.setHint("选择仓库");			
	}
	
	//将菜单布局xml中定义的菜单项添加到android中去
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_confirmpicture, menu);
		
		return true;
	}	
	
	//选择菜单项事件处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    
		switch (item.getItemId()) {
	    
	    	//点击ActionBar返回按钮 关闭页面
	    	case android.R.id.home:
	        	finish();
	        	break;

	        //点击确定按钮事件
	        case R.id.action_confirmpicture:
	        	DoOkClick();
	        	break;         
		}
	    
		// After handling home or confirm, the item is still passed to the base class, and its
		// return value is used.
		return super.onOptionsItemSelected(item);
	}		

	@Override
	public void setupListView(){
		
		mAdapter = new CustomListAdapter(SelectStockActivity.this);
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		
		// 设置listview的选择模式
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		//绑定仓库数据列表mList
		mListView.setListItem(mList);
		mListView.setAdapter(mAdapter);	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Every row view carries the ViewHolder that getView stored as its tag when the
				// row was inflated.
				ViewHolder holder = (ViewHolder) view.getTag();				
				// Tapping the selected row again toggles it: a checked row becomes unchecked and
				// selectedIndex drops to -1, meaning nothing is chosen.
				if (selectedIndex == position){
					// 点击的和上次选择相同
					holder.setChecked(!holder.selectBtn.isChecked());
					
					// 选中
					if (holder.selectBtn.isChecked()){
						selectedIndex = position;				
					} else {
						selectedIndex = -1;
					}
					
				}else{
					// 点击的和上次选择不同
					if (isFristQuery){
						// 新的单据、重新开始查询数据的时候
						int last = mListView.getLastVisiblePosition();
						int first = mListView.getFirstVisiblePosition();
						for (int index = 0; index <= last - first; index++) {
							View tempView = mListView.getChildAt(index);
							ViewHolder tempHolder = (ViewHolder) tempView.getTag();
							tempHolder.setChecked(false);
						}
						isFristQuery = false;
					}
					// 上次点击的如果不是null,则将ViewHolder选择状态改为false
					if (lastViewHolder != null) {
						lastViewHolder.setChecked(false);
					}
					
					holder.setChecked(true);
					selectedIndex = position;
				}
				
				// 记录本次ViewHolder
				lastViewHolder = holder;
			}
		});
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int offset) {
				// The offset is stored as pageIndex before the request, so both postParams and the
				// form fields send this page.
				pageIndex = offset;
				getListData();
			}
		});
		
		refreshListView();
	}
	
	protected void setListData(JSONArray result){
		// Keeps the count from the last parsed row; an empty array leaves it at 0.
		int recordcount = 0;
		// A row missing any key throws JSONException and is skipped, while the remaining rows are
		// still parsed.
		for (int i = 0; i < result.length(); i++) {
			try {
		        JSONObject jsonObject = result.getJSONObject(i); 
		        Stock stock = new Stock();
			    stock.setRec(jsonObject.getString("rec"));
			    stock.setTypeId(jsonObject.getString("typeid"));
			    stock.setParId(jsonObject.getString("parid"));
			    stock.setSonnum(jsonObject.getString("sonnum"));
			    stock.setUsercode(jsonObject.getString("usercode"));
			    stock.setFullname(jsonObject.getString("fullname"));
			    // The total is read from every row, so the server is expected to repeat
			    // recordcount in each one.
			    recordcount = jsonObject.getInt("recordcount");
			    
				mList.add(stock);
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
		}
		mListView.loadComplete(recordcount);
	}
	
	protected void getListData(){
		
			// The request is named by FuncType=GetStocks, and the reply is handled as a JSON
			// array.
			HttpUtils.httpGetArray(
					mContext, new String[] { "FuncType" },
					new String[] { "GetStocks" }, 
					-1,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
						@Override
						public void doHttpSucess(JSONArray result) {
							setListData(result);
							Log.v("result------------", result.toString());
						}
					},
					new HttpAsyncTaskBase.OnHttpProcessListener() {
						@Override
						public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {	
							// pagesize and pageindex go both inside the json value and as separate
							// form fields.
							nameValuePairs.add(new BasicNameValuePair("json", postParams()));
							nameValuePairs.add(new BasicNameValuePair("pagesize", pageSize+""));
							nameValuePairs.add(new BasicNameValuePair("pageindex", pageIndex+""));
							return true;
						}
					},
					new HttpAsyncTaskBase.OnHttpErroListener() {
						@Override
						public void doHttpError() {
							ToastUtil.showMessage(mContext, R.string.connect_error);					
							// Calls loadComplete with 0 so this load ends just as it would for an
							// empty page.
							mListView.loadComplete(0);
						}
					}, 
					false);
	}
	
	/**
	 * Builds the query JSON from SearchStr, pageSize and pageIndex; for example "a", 20 and 0 give
	 * searchstr "a", pagesize 20 and pageindex 0. Each put has its own try, so one failure does
	 * not drop the other keys.
	 */
	protected String postParams()
	{
		JSONObject row = new JSONObject();
		
		try {
			row.put("searchstr", SearchStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		try {
			row.put("pagesize", pageSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			row.put("pageindex", pageIndex);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return row.toString();
	}
	
	/**
	 * Reads the activity's mList and selectedIndex directly, so changes to either show up the next
	 * time rows are bound.
	 */
	public class CustomListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		Context context;

		public CustomListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Stock getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			// A recycled row keeps its ViewHolder; a new holder is made only when a row is
			// inflated.
			if (convertView == null) {
				
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.workprocess_item, null);
				
				holder.tvFullName = (TextView) convertView.findViewById(R.id.tvFullName);
				holder.selectBtn = (CheckBox) convertView.findViewById(R.id.radio);
				convertView.setTag(holder);
				
			} else {
				
				holder = (ViewHolder) convertView.getTag();
			}

			Stock stock = mList.get(position);
			holder.setName(stock.getFullname());
			
			// The check state is reset from selectedIndex on every bind, so a recycled view does
			// not keep the check of the row it showed before.
			if (position == selectedIndex) {
				holder.setChecked(true);
				
			} else {
				holder.setChecked(false);
			}			

			return convertView;
		}
	}

	class ViewHolder {
		private TextView tvFullName;
		private CheckBox selectBtn;

		public void setName(String text){
			tvFullName.setText(text);				
		}

		public boolean isChecked() {
			return selectBtn.isChecked();
		}

		/**
		 * An unchecked box is hidden but keeps its space, because it is INVISIBLE rather than
		 * GONE; a checked box is shown with the selected drawable.
		 */
		public void setChecked(boolean checked) {

			selectBtn.setChecked(checked);
			if (checked){
				selectBtn.setVisibility(View.VISIBLE);
				selectBtn.setBackgroundResource(R.drawable.selected);
				
			}else{
				selectBtn.setVisibility(View.INVISIBLE);
			}
		}

		public void toggle() {
			selectBtn.toggle();
		}
	}

	@Override
	public void DoOkClick() {
		// -1 is the value set when the last choice is unchecked.
		if (selectedIndex == -1){
			showToast("没有数据");
		}else{
			// The extra keys match those set by StockOnlineActivity.DoOkClick.
			Stock selectedK = mList.get(selectedIndex);
			lastIntent.putExtra("typeid", selectedK.getTypeId());
			lastIntent.putExtra("fullname", selectedK.getFullname());
			lastIntent.putExtra("usercode", selectedK.getUsercode());
			this.setResult(RESULT_OK, lastIntent);
			finish();
		}
	}
	
	//百度统计
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with onPageEnd in onPause under the same page name.
	    StatService.onPageStart(this, "SelectStockActivityp");
	}
	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPageEnd(this, "SelectStockActivityp");
	}
}
