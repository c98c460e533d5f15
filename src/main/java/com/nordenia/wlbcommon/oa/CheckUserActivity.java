/*
 * Lets the user pick operators from a contact list fetched over HTTP and returns their usercodes
 * and full names to the caller. onCreate reads a comma-separated "usercodes" pre-selection and a
 * "type" extra. setUserInfoList posts the search text and builds LoginUserInfo records,
 * pre-checking those in the pre-selection. getUserInfo sorts them by pinyin, and
 * addCommonLoginUser puts up to four of this user's most-picked entries first. Row taps flip the
 * flag on loginUserInfoFrist, the list the adapter shows. Confirming runs SelectedData, which
 * gathers the flagged users and bumps their counts in t_common_loginuser, then backToActivity,
 * which returns them.
 */
package com.nordenia.wlbcommon.oa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.LoginUserInfo;
import com.nordenia.wlbcommon.util.PinyinComparator;
import com.nordenia.wlbcommon.util.PinyinUtils;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【选择操作员】
 */

public class CheckUserActivity extends ActivitySupportParent implements
		android.view.View.OnClickListener {
	
	private Button checkuser_button_delete;
	private Button checkuser_button_search;
	private EditText checkuser_edittext_key;

	private ListView lv;
	private CheckUserAdapter mAdapter;
	private Context mContext;
	private String hasUsercode = "";
	private String Type = "";
	/**
	 * Static, so it is shared by every instance; onCreate resets it so a new screen does not start
	 * with an old search.
	 */
	private static String SearchStr = "";
	/**
	 * Usercodes passed in by the caller; a fetched user whose usercode is in here starts checked.
	 */
	private ArrayList<String> hasUsercodes = new ArrayList<String>();
	private List<LoginUserInfo> loginUserInfos;
	LoginUserInfo[] loginUserInfoArray;
	/**
	 * Holds the fetched, unsorted users until getUserInfo sorts them; SelectedData later reuses it
	 * for the checked users that backToActivity returns.
	 */
	private List<LoginUserInfo> loginUserInfosTemp; 
	/**
	 * The list the adapter is built on: common users first, then everyone else in pinyin order;
	 * row positions index straight into it.
	 */
	private List<LoginUserInfo> loginUserInfoFrist = new ArrayList<LoginUserInfo>();
	private List<LoginUserInfo> loginUserInfoSecond;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = "选择操作员";
		if(getIntent().hasExtra("title"))
		{
			title = getIntent().getStringExtra("title");
		}
		SearchStr = "";

		this.setContentView(R.layout.checkuser_main);
		
		if(WlbMiddlewareApplication.THEMES.equals("flattheme")){
			initBOTitleBar(title);
		}else{
			this.getActionBar().setTitle(title);
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		mContext = CheckUserActivity.this;
		
		checkuser_button_delete = (Button)findViewById(R.id.checkuser_button_delete);
		checkuser_button_search = (Button)findViewById(R.id.checkuser_button_search);
		checkuser_edittext_key = (EditText)findViewById(R.id.checkuser_edittext_key);
		checkuser_edittext_key.setHint("搜索");
		checkuser_button_delete.setOnClickListener(this);
		checkuser_button_search.setOnClickListener(this);
		
		lv = (ListView) findViewById(R.id.lv_users);
		hasUsercode = this.getIntent().getStringExtra("usercodes");
		Type = this.getIntent().getStringExtra("type");
		
		// For example "a,b" yields entries a and b; an empty string yields one empty entry.
		String[] arr = hasUsercode.split(",");
		for(int i = 0;i<arr.length;i++)
		{
			hasUsercodes.add(arr[i]);
		}
		loginUserInfos = new ArrayList<LoginUserInfo>();
		setUserInfoList();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// The holder was attached to the row in CheckUserAdapter.getView and gives access
				// to the row's checkbox.
				CheckUserAdapter.ViewHolder holder = (CheckUserAdapter.ViewHolder) arg1.getTag();
				// 任务类型下不能取消选择当前登录用户
				if(Type.equals("task") && loginUserInfoFrist.get(arg2).getUsercode().equals(WlbMiddlewareApplication.LOGINCODE)){
					return;
				}else{
					holder.cb.toggle();
					// The flag is kept on the model so it survives row recycling and is what
					// SelectedData reads.
					loginUserInfoFrist.get(arg2).setFlag(holder.cb.isChecked());  
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void initBOTitleBar(String title){
		
		FlatTitleWithScan(title);
		this.getScanButton().setBackgroundDrawable(null);
		this.getScanButton().setText("确定");
		this.getScanButton().setTextColor(getResources().getColor(R.color.black));
		this.getScanButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// SelectedData has to run first because it fills loginUserInfosTemp, which
				// backToActivity turns into the result.
				SelectedData();
				backToActivity();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu_confirm, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == R.id.action_confirm) {

			// Same order as the flat title bar's confirm button: collect the selection first, then
			// return it.
			SelectedData();
			backToActivity();
		}

		return super.onOptionsItemSelected(item);
	}

	private void getUserInfo() {

		 // Copies to an array so it can be sorted with PinyinComparator; the list from
		 // Arrays.asList is fixed-size but is only read afterwards.
		 loginUserInfoArray = new LoginUserInfo[loginUserInfosTemp.size()];  
	     loginUserInfoArray = loginUserInfosTemp.toArray(loginUserInfoArray);  
	     Arrays.sort(loginUserInfoArray, new PinyinComparator());  
	     loginUserInfos = Arrays.asList(loginUserInfoArray);  
	    
	     // Needs the sorted loginUserInfos; it rebuilds loginUserInfoFrist and loginUserInfoSecond
	     // from scratch.
	     addCommonLoginUser();
	     // After this, loginUserInfoFrist holds the common users followed by the rest, and the new
	     // adapter is bound to that same list object.
	     loginUserInfoFrist.addAll(loginUserInfoSecond);
	  
		mAdapter = new CheckUserAdapter(loginUserInfoFrist, mContext);
		lv.setAdapter(mAdapter);
		dataChanged();
	}

	// 常用协作人员排在前面，其余人员排在后面
	private void addCommonLoginUser() {
		
		final ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		// Fetches at most four rows for this type and the logged-in operator, highest count first,
		// ties broken by larger rec.
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cs, int arg1) {
				
				ArrayList<String> item = new ArrayList<String>();
				item.add(cs.getString(cs.getColumnIndex("rec")));	//rec
				item.add(cs.getString(cs.getColumnIndex("usercode")));	//usercode
				item.add(cs.getString(cs.getColumnIndex("type")));	//type
				item.add(cs.getString(cs.getColumnIndex("count")));	//count
				list.add(item);
				
				return cs;
			}
		}, new StringBuilder()
				.append("select ")
				.append("rec,usercode,type,count ")
				.append("from ")
				.append("t_common_loginuser ")
				.append("where ")
				.append("type = ? ")
	 			.append("and ")
	 			.append("operator =? ")
	 			.append("order by count desc,rec desc limit 0,4")
				.toString(),new String[] {Type,WlbMiddlewareApplication.LOGINCODE});
		loginUserInfoFrist = new ArrayList<LoginUserInfo>();
		loginUserInfoSecond = new ArrayList<LoginUserInfo>();
		// Each common row marks and adds at most one user (the break), so the list keeps the count
		// ranking; a row whose rec was not fetched, for example because a search filtered it out,
		// adds nothing.
		for(int i = 0 ;i < list.size();i++){
			for(int j = 0 ;j < loginUserInfos.size();j++){
				LoginUserInfo m = loginUserInfos.get(j);
				if(m.getRec().equals(list.get(i).get(0))){
					m.setCommonFlag(true);
					loginUserInfoFrist.add(m);
					break;
				}
			}
		}
		// Users not marked common keep their pinyin order and go after the common group.
		for(int k = 0 ;k < loginUserInfos.size();k++){
			
			LoginUserInfo n = loginUserInfos.get(k);
			if(!n.isCommonFlag()){
				loginUserInfoSecond.add(n);
			}
		}
	}

	private void setUserInfoList() {
		
		// Fresh lists on every call, so a search replaces the previous result rather than
		// appending to it. Check flags are rebuilt from the original pre-selection only.
		loginUserInfos = new ArrayList<LoginUserInfo>();  
		loginUserInfosTemp = new ArrayList<LoginUserInfo>(); 
		final List<LoginUserInfo> fetched = loginUserInfosTemp;
		HttpUtils.httpGetArray(mContext,
				new String[] { "FuncType" }, new String[] { "GetContactsList"},
				R.string.load_more,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

					@Override
					public void doHttpSucess(JSONArray result) {

						JSONObject jObj = null;
						if (result.length() > 0) {

							for(int i = 0;i < result.length();i++){
								
								try {
									// A record missing any key throws here and is skipped; the
									// other records are still added.
									jObj = result.getJSONObject(i);
									LoginUserInfo user = new LoginUserInfo(
											jObj.getString("rec"),
											jObj.getString("usercode"),
											jObj.getString("fullname"),
											jObj.getString("dfullname"),
											jObj.getString("comment"),
											jObj.getString("dtypeid"), 
											jObj.getString("tel"),
											jObj.getString("email"), 
											jObj.getString("picname"), 
											jObj.getString("picpath"), 
											PinyinUtils.getAlpha(jObj.getString("fullname")),
											PinyinUtils.getAlpha(jObj.getString("dfullname")),
											hasUsercodes.contains(jObj.getString("usercode")));
									fetched.add(user);
								} catch (JSONException e) {
									
									e.printStackTrace();
								}	
							}
							// Sorting, grouping and binding run only after every record has been
							// read.
							loginUserInfosTemp = fetched;
							getUserInfo();
						} else {
							
							ToastUtil.showMessage(mContext,R.string.nodatafound);
							if(mAdapter != null){
								if(loginUserInfoFrist.size()>0){
									// Removing the list from itself empties it; the adapter holds
									// this same list, so the refresh shows an empty screen.
									loginUserInfoFrist.removeAll(loginUserInfoFrist);
								}
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> mlistNameValuePair) {
						
						// The search text travels as a JSON string in the "json" form parameter.
						mlistNameValuePair.add(new BasicNameValuePair("json", postParams()));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						
						// loginUserInfosTemp was just reset to empty by setUserInfoList, so this
						// shows an empty list before the error toast.
						getUserInfo();
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}


	protected String postParams() {
		
		JSONObject outEntity = new JSONObject();
		try {
			// For example SearchStr "li" gives {"searchstr":"li"}; an empty SearchStr asks for the
			// unfiltered list.
			outEntity.put("searchstr", SearchStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outEntity.toString();
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.checkuser_button_search) {

			// The trimmed text is kept in the static SearchStr because postParams reads it when
			// the request is built.
			SearchStr = checkuser_edittext_key.getText().toString().trim();
			setUserInfoList();
		}
		if (id == R.id.checkuser_button_delete) {

			// Clearing the text does not reload the list; the next search press sends the empty
			// string.
			checkuser_edittext_key.setText("");
		}
	}
	
	// 收集已选用户并更新常用协作人员计数
	private void SelectedData() {

		// From here loginUserInfosTemp holds only the users whose flag is set, in list order.
		loginUserInfosTemp = new ArrayList<LoginUserInfo>();  
		for (Iterator<LoginUserInfo> iterator = loginUserInfoFrist.iterator(); iterator.hasNext();) {
			LoginUserInfo user = iterator.next();
			if (user.isFlag()) {
				loginUserInfosTemp.add(user);
				// An existing row for this user, type and operator has its count raised by one;
				// otherwise a row starts at 1. For example, a user picked in three confirmations
				// reaches count 3 and ranks higher in addCommonLoginUser.
				if(db.isExistsBySQL( new StringBuilder()
				.append("select 1 from t_common_loginuser ")
				.append("where ")
				.append("rec = ? ")
				.append("and ")
				.append("type = ? ")
	 			.append("and ")
	 			.append("operator =? ")
				.toString(), new String[] {user.getRec(),Type,WlbMiddlewareApplication.LOGINCODE})){
					db.execSQL(new StringBuilder()
					.append("update t_common_loginuser set count = count +1 ")
					.append("where ")
					.append("rec = ? ")
					.append("and ")
					.append("type = ? ")
		 			.append("and ")
		 			.append("operator =?")
		 			.toString(), new String[] { user.getRec(),Type,WlbMiddlewareApplication.LOGINCODE });
				}else{
					db.execSQL(new StringBuilder()
					.append("insert into t_common_loginuser(rec,usercode,type,operator,count) ")
					.append("values(?, ?, ?, ?,?) ").toString(),
							new Object[] { user.getRec(),user.getUsercode(),Type,WlbMiddlewareApplication.LOGINCODE,1 });
				}
			}
		}
	}
	
	private void dataChanged() {

		mAdapter.notifyDataSetChanged();
	}
	
	//返回Activity
	public void backToActivity() {
		String usercodes = "";
		String usernames = "";
		// Before the first list has loaded there is no selection to return; the screen stays open.
		if (mAdapter == null) {
			return;
		}
		// For the "activity" type at least one user must be chosen; otherwise a toast is shown and
		// the screen stays open.
		if(Type.equals("activity") && loginUserInfosTemp.size() <= 0){
			
			ToastUtil.showMessage(mContext, R.string.selectauditor);
		}else{
			for (int i = 0; i < loginUserInfosTemp.size(); i++) {
				LoginUserInfo user = loginUserInfosTemp.get(i);
				usercodes += (user.getUsercode()+",");
				usernames += (user.getFullname()+",");
			}
			if (loginUserInfosTemp.size() > 0) {
				// Drops the trailing comma, e.g. "a,b," becomes "a,b"; the size check skips this
				// when both strings are empty.
				usercodes = usercodes.substring(0, usercodes.length()-1);
				usernames = usernames.substring(0, usernames.length()-1);
			}
			Intent intent = new Intent();
			intent.putExtra("usercodes", usercodes);// 返回用户usercodes到调用者
			intent.putExtra("usernames", usernames);// 返回用户usernames到调用者
			setResult(RESULT_OK, intent);// 设置回传结果码
			finish(); // 销毁Activity
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page statistics under the same page name that onPause passes to onPageEnd.
		StatService.onPageStart(this, "CheckUserActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CheckUserActivityp");
	}
}
