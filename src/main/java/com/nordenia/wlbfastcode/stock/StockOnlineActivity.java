/*
 * Lets the user browse stocks level by level under a parent id and returns the chosen one.
 * buildBaseData requests one page of GetStocks for the current parid and search string, reads list
 * and recordcount from the object reply, and passes them to setListData, which appends BaseInfo
 * rows and marks items that have children. returnPre asks the server (GetPreParid) for the parent
 * of the current parid and reloads the list at that level. DoOkClick returns the chosen typeid,
 * fullname and usercode in lastIntent.
 */
package com.nordenia.wlbfastcode.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.baseinfo.BaseInfoActivity;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockOnlineActivity extends BaseInfoActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.title_select_stock);
	}
	
	@Override
	protected void setupViews() {		
		super.setupViews();
		mtxtSearch.setHint("名称||编号");	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {	
        // Every Enter key event, whether press or release, is consumed here and never reaches the
        // base class; its only effect is hiding the keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive() && getCurrentFocus() != null){
				// The keyboard is only hidden when a view in the window has focus.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			return true;	
		}
        return super.dispatchKeyEvent(event);	        
	}	

	@Override
	protected void DoOkClick(String typeid, String fullname, String shortname) {
		lastIntent.putExtra("typeid", typeid);
		lastIntent.putExtra("fullname", fullname);
		// The shortname argument is returned under the usercode key, the same key
		// SelectStockActivity uses.
		lastIntent.putExtra("usercode", shortname);
		this.setResult(RESULT_OK, lastIntent);
		finish();
	}	
	
	protected void setListData(JSONArray result, int count) {
		// Set to count only once a row has parsed, so an empty or wholly unparsable array reports
		// 0 rather than the server total.
		int recordcount = 0;
		for (int i = 0; i < result.length(); i++) {
			try {
				JSONObject jsonObject = result.getJSONObject(i);
				BaseInfo wp = new BaseInfo();
				
				wp.setBaseTypeid(jsonObject.getString("typeid"));
				wp.setBaseParid(jsonObject.getString("parid"));
				wp.setBaseSonnum(jsonObject.getString("sonnum"));
				wp.setBaseUserCode(jsonObject.getString("usercode"));
				
				// 有下级的项名称前加"+"
				if (jsonObject.getString("sonnum").equals("0")){
					wp.setBaseFullName(jsonObject.getString("fullname"));
				}else{
					wp.setBaseFullName("+" + jsonObject.getString("fullname"));
				}
				
				recordcount = count;
				mList.add(wp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		mListView.loadComplete(recordcount);		
	}
	
	protected String postParams()
	{
		JSONObject row = new JSONObject();
		
		try {
			// Drops the first and last characters of SearchStr, so "xabcx" becomes "abc";
			// SearchStr must hold at least two characters here.
			row.put("searchstr", SearchStr.substring(1, SearchStr.length()-1));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Sends the level being browsed, so the server returns only that parent's children.
			row.put("partypeid", parid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return row.toString();
	}	
	
	@Override
	public void buildBaseData(final int offset) {
		
		HttpUtils.httpGetObject(
				mContext, new String[] { "FuncType" },
				new String[] { "GetStocks" }, 
				-1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						
						try {
							// The list value is read as a string and parsed again into an array; a
							// missing key lands in the catch, which ends the load with 0.
							final JSONArray arr = new JSONArray(result.getString("list").toString());
							int count = result.getInt("recordcount");

							setListData(arr, count);												
						} catch (JSONException e) {
							e.printStackTrace();
							mListView.loadComplete(0);
						}							
					}
				},
				new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {	
						
						nameValuePairs.add(new BasicNameValuePair("json", postParams()));
						// The page size is fixed at 20 here, and the caller's offset is sent as
						// the page index.
						nameValuePairs.add(new BasicNameValuePair("pagesize", "20"));
						nameValuePairs.add(new BasicNameValuePair("pageindex", offset+""));
						
						return true;
					}
				},
				new HttpAsyncTaskBase.OnHttpErroListener() {
	
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);					
						mListView.loadComplete(0);
					}
				}, 
				false);
	}
	
	@Override
	protected void returnPre() {
		
		// While isList is set, going back is refused with a message and no request is made.
		if (isList){
			ToastUtil.showMessage(mContext, getRString(R.string.BaseInfoActivity_msg_fuzzy_noback));
			return;
		}else if (parid.compareTo("00000") == 0){
			ToastUtil.showMessage(mContext,  getRString(R.string.BaseInfoActivity_msg_noback));
			return;
		}else{
			
			HttpUtils.httpGetObject(mContext, new String[] { "FuncType" },
					new String[] { "GetPreParid" },
					-1,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
						@Override
						public void doHttpSucess(JSONObject result) {
							
							try {
								// On success parid becomes the server's parent id and the list
								// reloads from the top; a parse failure or a network error instead
								// clears parid to "" and reloads.
								parid = result.getString("parid").toString();
								refreshListView();
								mListView.setSelection(0);	
							} catch (JSONException e) {
								parid = "";
								refreshListView();
								mListView.setSelection(0);
								e.printStackTrace();
							}
						}
					},
					new HttpAsyncTaskBase.OnHttpProcessListener() {
						@Override
						public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
							// Asks for the parent of the current parid, with type fixed to stock.
							nameValuePairs.add(new BasicNameValuePair("type", "stock"));
							nameValuePairs.add(new BasicNameValuePair("parid", parid));
							return true;
						}
					}, 
					new HttpAsyncTaskBase.OnHttpErroListener() {
						@Override
						public void doHttpError() {
							ToastUtil.showMessage(mContext, R.string.connect_error);
							
							parid = "";
							refreshListView();
							mListView.setSelection(0);							
						}
					},
					false);
		}
	}
	
	//百度统计
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with onPageEnd in onPause under the same page name.
	    StatService.onPageStart(this, "StockOnlineActivityp");
	}
	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPageEnd(this, "StockOnlineActivityp");
	}
}
