/*
 * Lists work processes from the server one page at a time so the user can pick one, on top of the
 * list, search and parent navigation inherited from BaseInfoActivity. The intent extra
 * handovertype picks the mode. "selecthandover" reads its query inputs from intent extras and
 * shows no options menu. Any other value reads gxtypeid from preferences and also stores the
 * picked entry there. iniParams reruns before every page load, buildBaseData fetches a page,
 * setListData fills mList, and returnPre moves up one parent level through the server.
 */
package com.nordenia.wlbfastcode.workprocess;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.baseinfo.BaseInfoActivity;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进度交接管理Activity
 * 
 */
public class HandOverOnlineActivity extends BaseInfoActivity {

	/**
	 * Sent as FuncType; stays GetWorkProcess unless selecthandover mode replaces it with one of
	 * the two InBill queries.
	 */
	protected String FuncType = "GetWorkProcess";
	protected String gxtypeid = "";
	protected String gxtypeidCurrent = "";
	protected String vchcode = "";
	SharePreferenceUtil shareUtil;
	/**
	 * Read from the intent in iniParams; the selecthandover value changes the menu, stored state
	 * and request body.
	 */
	public String HandOverType = "";

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Enter is consumed for both key down and key up, so it never reaches the focused view; it
		// only hides the soft keyboard when one is active and a view has focus.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive() && getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iniParams();
		// Any mode other than "sethandover", selecthandover included, gets the select title.
		if (HandOverType.equalsIgnoreCase("sethandover")) {

			getActionBar().setTitle(R.string.title_handover_workprocess);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			getActionBar().setTitle(R.string.title_select_workprocess);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (HandOverType.equalsIgnoreCase("selecthandover")) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		mtxtSearch.setHint("名称||编号");
	}

	protected void iniParams() {
		// getStringExtra returns null when an extra is absent, so callers must pass handovertype,
		// and in selecthandover mode transferwp too, before the equalsIgnoreCase calls.
		HandOverType = getIntent().getStringExtra("handovertype");
		if (HandOverType.equalsIgnoreCase("selecthandover")) {
			if (getIntent().getStringExtra("transferwp")
					.equalsIgnoreCase("true")) {
				FuncType = "GetTransferWorkProcessInBill";
			} else {
				FuncType = "GetWorkProcessInBill";
			}
			gxtypeid = getIntent().getStringExtra("gxtypeidSelected"); 
			gxtypeidCurrent = getIntent().getStringExtra("gxtypeidCurrent"); 
			vchcode = getIntent().getStringExtra("vchcode");
		} else {
			// Preferences are opened in the file named for the current work process, so each one
			// keeps its own gxtypeid.
			shareUtil = new SharePreferenceUtil(mContext,
					CommonUtil.getCurrentWorkProcessKey(mContext));
			gxtypeid = shareUtil.get("gxtypeid"); 
		}
	}

	@Override
	protected void DoOkClick(String typeid, String cname, String userdefined01) {
		// In selecthandover mode nothing is persisted; the pick goes back only through the result
		// intent.
		if(HandOverType.equalsIgnoreCase("selecthandover"))
		{
	  		
		}else
		{
		  shareUtil=new SharePreferenceUtil(mContext,
				  CommonUtil.getCurrentWorkProcessKey(mContext));
           // changedGX flags a pending temporary choice; the three temp keys hold its id, name and
           // user code.
           shareUtil.save("changedGX", true);   
           shareUtil.save("gxtypeidtemp", typeid);
           shareUtil.save("gxfullnametemp", cname);
           shareUtil.save("gxusercodetemp", userdefined01);
		}  
		lastIntent.putExtra("typeid", typeid);
		lastIntent.putExtra("fullname", cname);
		lastIntent.putExtra("usercode", userdefined01);
		setResult(RESULT_OK, lastIntent);
		finish();
	}

	protected void setListData(JSONArray result, int count) {
		int recordcount = 0;
		for (int i = 0; i < result.length(); i++) {
			JSONObject jsonObject;
			try {
				jsonObject = result.getJSONObject(i);
				BaseInfo wp = new BaseInfo();
				String basetypeid = jsonObject.getString("typeid");
				wp.setBaseTypeid(basetypeid);
				wp.setBaseParid(jsonObject.getString("parid"));
				wp.setBaseSonnum(jsonObject.getString("sonnum"));
				wp.setBaseUserCode(jsonObject.getString("usercode"));
				// A sonnum of "0" marks an entry with no children; any other value prefixes the
				// name with "+" so parents stand out.
				if (jsonObject.getString("sonnum").equals("0")) 
				{
					wp.setBaseFullName(jsonObject.getString("fullname"));
				} else 
				{
					wp.setBaseFullName("+"+jsonObject.getString("fullname"));
				}
				// recordcount takes the server total only once an entry parses, so an empty array,
				// or one where every entry fails, reports 0; three parsed entries with a count of
				// 57 report 57.
				recordcount = count;
				mList.add(wp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mListView.loadComplete(recordcount);
	}

	protected String postParams() {
		JSONObject row = new JSONObject();
		try {
			if ("selecthandover".equals(HandOverType)) {
				row.put("gxtypeidcurrent", gxtypeidCurrent);
				row.put("vchcode", vchcode);
			}
			// Drops the first and last character of SearchStr, so a five-character value sends its
			// middle three; SearchStr needs at least two characters or substring throws.
			row.put("searchstr",SearchStr.substring(1,SearchStr.length()-1));
			row.put("partypeid", parid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row.toString();
	}

	public void buildBaseData(final int offset) {
		iniParams();
		HttpUtils.httpGetObject(mContext,
				new String[] { "FuncType" },
				new String[] { FuncType }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						JSONArray arr;
						try {
							arr = new JSONArray(result.getString("list")
									.toString());
							int count = result.getInt("recordcount");
							setListData(arr, count);
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed list or missing recordcount still ends the loading
							// state, with a total of 0.
							mListView.loadComplete(0);
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						// offset is sent as the page index, with a fixed page size of 20.
						nameValuePairs.add(new BasicNameValuePair("json",
								postParams()));
						nameValuePairs.add(new BasicNameValuePair("pagesize",
								"20"));
						nameValuePairs.add(new BasicNameValuePair("pageindex",
								"" + offset));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener(){
					
					public void doHttpError() {
						ToastUtil.showMessage(HandOverOnlineActivity.this.mContext,
								R.string.connect_error);
						mListView.loadComplete(0);
					}
				}, false);
	}
// 替换返回
	protected void returnPre() 
	{
		// While isList is set, going up is refused with a notice and no request is made.
		if (isList)
		{
			ToastUtil.showMessage(mContext,
					getRString(R.string.BaseInfoActivity_msg_fuzzy_noback));
			return;
			
		}
		// A parid of exactly "00000" gets the no-back notice instead of a request.
		if (parid.compareTo( "00000") == 0) {
			ToastUtil.showMessage(mContext,
					getRString(R.string.BaseInfoActivity_msg_noback));
		} else {
			HttpUtils.httpGetObject(mContext,
					new String[] { "FuncType" },
					new String[] { "GetPreParid" }, -1,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

						@Override
						public void doHttpSucess(JSONObject result) {
							try {
								// The server returns the parent's parid; the list reloads from it
								// and scrolls back to the top.
								parid = result.getString("parid").toString();
								refreshListView();
								mListView.setSelection(0);
							} catch (JSONException e) {
								// On a bad response or a connection error, parid is cleared and
								// the list reloads rather than staying on the old level.
								parid = "";
								refreshListView();
								mListView.setSelection(0);
								e.printStackTrace();
							}
						}
					}, new HttpAsyncTaskBase.OnHttpProcessListener() {
						public boolean doHttpProcess(
								List<NameValuePair> nameValuePairs) {
							nameValuePairs.add(new BasicNameValuePair("type",
									"handover"));
							nameValuePairs.add(new BasicNameValuePair("parid", parid));
							return true;
						}

					}, new HttpAsyncTaskBase.OnHttpErroListener(){
						
						public void doHttpError() {
							ToastUtil.showMessage(mContext,
									R.string.connect_error);
							parid = "";
							refreshListView();
							mListView.setSelection(0);
						}
					}, false);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		StatService.onPageStart(this,"HandOverOnlineActivityp"); 
	}
	@Override
	public void onPause(){
		super.onPause();
		StatService.onPageEnd(this,"HandOverOnlineActivityp"); 
	}
}
