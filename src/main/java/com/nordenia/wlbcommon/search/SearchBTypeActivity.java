/*
 * Lets the user pick a customer from the t_base_btype table, show it in a two-tab pager, and
 * attach the device location to it. The picker's result comes back through onActivityResult.
 * searchMsg then loads the row into dataObj and the typeid field, and the row is pushed to the
 * first tab's fragment. Selecting the second tab passes typeid to the other fragment. The pager
 * adapter keeps the fragments it creates in activity fields, so both paths reach the same
 * instances. getAddress starts a location request only once a customer is loaded, and the location
 * callback hands the address, coordinates, typeid and device id to the base-info fragment.
 */
package com.nordenia.wlbcommon.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.slidingpager.PagerSlidingTabStrip;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBTypeActivity extends ActivitySupport implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	private PagerSlidingTabStrip pagerSliding;
	private DisplayMetrics dm;

	private EditText baseinfo_edittext_key;
	private Button baseinfo_button_search;
	private Button baseinfo_button_delete;
	private SearchFragmentDeptBaseInfo deptBaseInfo;
	private SearchFragmentDeptFundMsg deptFundMsg;
	ViewPager viewpager;
	/**
	 * Key of the customer on screen, empty until one is picked. It is set by onActivityResult and
	 * also as a side effect of the row mapper in searchMsg, and it is sent to the account tab when
	 * that tab is selected.
	 */
	String typeid = "";
	/**
	 * JSON row of the loaded customer. onActivityResult never leaves it null, and an empty object
	 * means no customer, which getAddress checks before asking for a location.
	 */
	JSONObject dataObj = new JSONObject();
	private LocationClient mLocClient;// 百度地图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlb_layout_searchproject);
		mContext = this;
		
		getActionBar().setTitle(R.string.menu_detail_searchdepartment);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.ll_blockno).setVisibility(View.GONE);

		baseinfo_button_delete = (Button) findViewById(R.id.baseinfo_button_delete);
		baseinfo_button_search = (Button) findViewById(R.id.baseinfo_button_search);
		baseinfo_button_delete.setOnClickListener(this);
		baseinfo_button_search.setOnClickListener(this);

		baseinfo_edittext_key = (EditText) findViewById(R.id.baseinfo_edittext_key);
		baseinfo_edittext_key.setHint(getRString(R.string.wlb_searchdept_searchcondition));
		dm = getResources().getDisplayMetrics();
		pagerSliding = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewpager = (ViewPager) findViewById(R.id.pager);
		SearchDeptPagerAdapter adapter = new SearchDeptPagerAdapter(
				getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		pagerSliding.setViewPager(viewpager);
		pagerSliding.setOnPageChangeListener(new SearchDeptPagerListener());

		setTabsValue();
		
		// 获取位置
		mLocClient = initLocationGetAddress(new ActivitySupportParent.OnMyLocationListenner() {

			@Override
			public void doReceiveLocation(BDLocation location) {

				// Only GPS or network fixes are used. The client is stopped on the first fix so
				// later fixes do not resend the address. Any other result shows a toast that
				// separates a missing network from other failures.
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
					if (mLocClient.isStarted()) {
						mLocClient.stop();
					}
					Address add = location.getAddress();
					String address = add.province + add.city + add.district
							+ add.street;
					String lgi = String.valueOf(location.getLongitude());
					String lat = String.valueOf(location.getLatitude());
					// This local shadows the typeid field and is read from dataObj instead, so it
					// stays empty, with the exception printed, when dataObj has no typeid key.
					String typeid = "";
					try {
						typeid = dataObj.getString("typeid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String mobileno = getMobileNO();
					((SearchFragmentDeptBaseInfo) SearchFragmentDeptBaseInfo
							.getInstance()).setAddress(address, lat, lgi,
							typeid, mobileno);
				} else {
					if (!ComFunc.isNetworkAvailable(SearchBTypeActivity.this)) {
						Toast.makeText(SearchBTypeActivity.this,
								R.string.baidu_neterror, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(SearchBTypeActivity.this,
								R.string.baidu_unknowerror, Toast.LENGTH_SHORT)
								.show();
					}
				}

			}

		});
	}
	public boolean getHasLocLimit(){
		// Delegates to the inherited permission check, passing the permission name for editing a
		// customer address.
		return getHasLimit("允许修改客户地址");
	}
	/**
	 * 获取MobileNO,唯一标识用户使用手机的标识码
	 */
	private String getMobileNO() {

		TelephonyManager tm = (TelephonyManager) SearchBTypeActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Requires phone-state permission; getDeviceId can return null on devices without
		// telephony, in which case an empty string is returned.
		String deviceId = tm.getDeviceId();
		return deviceId == null ? "" : deviceId;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
	}
	/**
	 * 开始获取地址
	 */
	public void getAddress() {
		// A customer must be loaded first; otherwise only a prompt is shown and no location
		// request is made.
		if(dataObj == null ||dataObj.length()==0){
			showToast("请先选择客户");
		}else{
		showToast("正在获取位置...");
	    requestLocClick(mLocClient);
		}
	}
	/**
	 * 更新address 、updatetag 最后更新时间标志
	 */
	public void updateAddress(String address,String updatetag,String typeid){
		// Address and typeid are placed inside quotes and escaped, while updatetag goes in without
		// quotes, so callers must pass it as a plain SQL literal such as a number.
		db.execSQL(String.format(
				"update t_base_btype set telandaddress='%s',updatetag=%s where typeid='%s'",
				escapeSql(address), updatetag, escapeSql(typeid)));
	}

	// 转义单引号，防止拼接的SQL被篡改
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted literal, for example a'b
		// becomes a''b; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sizes are given in dp or sp and converted to pixels with the screen metrics. For example, at
	 * density 2.0 the 4 dp indicator becomes 8 px, and the int cast drops any fraction.
	 */
	private void setTabsValue() {
		// 设置Tab的分割线是透明的
		pagerSliding.setDividerColor(Color.TRANSPARENT);

		// 设置Tab底部线的高度
		pagerSliding.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));

		// 设置Tab Indicator的高度
		pagerSliding.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));

		// 设置Tab标题文字的大小
		pagerSliding.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));

		// 取消点击Tab时的背景色
		pagerSliding.setTabBackground(0);

	}

	public class SearchDeptPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order of these titles fixes the tab positions, which must match the cases in
		 * getItem.
		 */
		private final String[] titles = { "基础档案", "账户信息" };

		public SearchDeptPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public BaseFragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (deptBaseInfo == null)
					deptBaseInfo = SearchFragmentDeptBaseInfo.getInstance();
				fragment = deptBaseInfo;
				break;

			case 1:
				if (deptFundMsg == null)
					deptFundMsg = SearchFragmentDeptFundMsg.getInstance();
				fragment = deptFundMsg;
				break;
			}

			return fragment;
		}

	}

	class SearchDeptPagerListener implements ViewPager.OnPageChangeListener {

		public SearchDeptPagerListener() {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			// The account tab is refreshed on every selection with the current typeid, which is
			// still empty before a customer is picked. If the adapter has not made the fragment
			// yet, instantiateItem returns or creates it through getItem.
			if (position == 1) {
				if (deptFundMsg == null)
					deptFundMsg = (SearchFragmentDeptFundMsg) viewpager.getAdapter()
							.instantiateItem(viewpager, 1);
				deptFundMsg.updateView(typeid);
			}
		}
	}
	/**
	 * Looks up the t_base_btype row where the given column equals value. The value is bound as a
	 * parameter, but key is written into the SQL text, so key must be a column name. The mapper
	 * copies nine columns into a JSON object and overwrites the typeid field.
	 */
	protected JSONObject searchMsg(String key, String value) {
		JSONObject jObj = db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>() {

			@Override
			public JSONObject mapRow(Cursor cursor, int index) {
				JSONObject jObj = new JSONObject();
				typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				String fullname = cursor.getString(cursor
						.getColumnIndex("fullname"));
				String usercode = cursor
						.getString(cursor.getColumnIndex("usercode"));
				String telandaddress = cursor.getString(cursor
						.getColumnIndex("telandaddress"));
				String area = cursor.getString(cursor.getColumnIndex("area"));
				String fax = cursor.getString(cursor.getColumnIndex("fax"));
				String person = cursor.getString(cursor.getColumnIndex("person"));
				String email = cursor.getString(cursor.getColumnIndex("email"));
				String comment = cursor.getString(cursor
						.getColumnIndex("comment"));
				try {
					jObj.put("typeid", typeid);
					jObj.put("usercode", usercode);
					jObj.put("fullname", fullname);
					jObj.put("telandaddress", telandaddress);
					jObj.put("area", area);
					jObj.put("fax", fax);
					jObj.put("person", person);
					jObj.put("email", email);
					jObj.put("comment", comment);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jObj;
			}

		},
				"SELECT [typeid],[fullname],[usercode],[telandaddress],[area],[fax],[person],[email],[comment] FROM [t_base_btype] WHERE "
						+ key + " = ?", new String[] { value });
		return jObj;

	}
	/**
	 * Returns a single space for a missing key, an empty string or the text null, so shown fields
	 * are never blank; for example {"fullname":""} yields " ". If getString throws, the empty
	 * string is returned.
	 */
	private String handleNoData(JSONObject jObj,String str){
		String temp="";
		try {
			if(jObj.has(str)){
				temp=jObj.getString(str);
			}else{
				temp=" ";
			}
			if("".equals(temp)){
				temp=" ";
			}
			if("null".equals(temp)){
				temp=" ";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so a cancelled picker leaves the current customer
		// in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The customer picker returns the chosen typeid as an extra.
			case TO_SELECT_CUSTOMER:
				typeid = data.getStringExtra("typeid");
				dataObj = searchMsg("typeid", typeid);
				// A lookup with no result resets dataObj to an empty object, so getAddress refuses
				// to start, but the typeid field keeps the picked id.
				if (dataObj == null || dataObj.length() == 0) {
					dataObj = new JSONObject();
					showToast(R.string.search_nodata);
				} else {
					baseinfo_edittext_key.setText(handleNoData(dataObj, "fullname"));
					// Switches to the first tab before updating it; if that fragment has not been
					// created yet, instantiateItem supplies it.
					pagerSliding.slidingTo(0);
					if (deptBaseInfo == null)
						deptBaseInfo = (SearchFragmentDeptBaseInfo) viewpager.getAdapter().instantiateItem(viewpager, 0);
					deptBaseInfo.updateView(dataObj);
				}

				break;

			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.baseinfo_button_search) {
			// The search button passes the trimmed text to Ctype, while the delete button clears
			// only the text and leaves the loaded customer as it is.
			Ctype(baseinfo_edittext_key.getText().toString().trim());
		} else if (viewId == R.id.baseinfo_button_delete) {
			baseinfo_edittext_key.setText("");
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page label is used in onPause so the start and end calls pair up.
		StatService.onPageStart(this, "SearchBTypeActivityp");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "SearchBTypeActivityp");
	}

}
