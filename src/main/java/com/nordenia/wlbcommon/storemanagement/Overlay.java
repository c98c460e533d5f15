/*
 * Shows check-in records from the t_store_signin table on a map. onCreate sets up the map, then
 * initOverlayData reads the loginid, startDate, endDate and lastPoints extras and draws either
 * tracks (start and end markers plus a red polyline) or latest check-in markers. The drawing
 * methods share the startDate and endDate fields, which must be set before any query binds them,
 * and they write the start field, which onCreate then uses as the camera target. Tapping a marker
 * shows its title in a button info window, and tapping that button hides it. Back and home go to a
 * screen chosen by WlbMiddlewareApplication.CONNECTSYS.
 */
package com.nordenia.wlbcommon.storemanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.SignInModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ResourceAsColor")
public class Overlay extends ActivitySupportParent {
	/**
	 * Its pause, resume and destroy calls are forwarded from this activity's lifecycle methods
	 * below.
	 */
	private MapView mMapView = null;

	private BaiduMap mBaiduMap;
	private TextView popupText = null;
	private View viewCache = null;
	private View popupInfo = null;
	/**
	 * One descriptor is reused for every marker drawn by this class.
	 */
	BitmapDescriptor bdgcode = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	/**
	 * Written by whichever drawing method last found a row with coordinates; a later person
	 * overwrites an earlier one.
	 */
	private LatLng start; //起点
	/**
	 * Compared to the date column as strings in every query, so stored dates and these bounds need
	 * the same text format.
	 */
	private String startDate;//开始时间
	private String endDate;//结束时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_overlay);
		getActionBar().setTitle(R.string.menu_detailOverlay_signin);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		//初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// Temporary zoom; the status set after loading replaces it with zoom 18 centred on start.
		MapStatusUpdate msus= MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(msus);

		initOverlayData();
		// start is set only when a query returns a row with coordinates. Otherwise it is still
		// null here and the map is centred on a null target.
		MapStatus mMapStatus = new MapStatus.Builder().target(start).zoom(18).build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(msu);


		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			@Override
			public boolean onMarkerClick(final Marker marker){
				Log.v("----------dian wo le ","qiandao");
				Button button = new Button(getApplicationContext());
				button.setTextColor(getResources().getColor(R.color.black));
				button.setBackgroundResource(R.drawable.popup3);

				button.setTextSize(14);
				// Title text comes from the marker options built in initOneOverlay or
				// initallLastPointData.
				button.setText(" "+marker.getTitle()+" ");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mBaiduMap.hideInfoWindow();
					}
				});
				LatLng ll = marker.getPosition();
				// The info window is anchored at the marker's position with a vertical offset of
				// -47.
				InfoWindow mInfoWindow = new InfoWindow(button, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);

				// Returning true marks the click as handled by this listener.
				return true;

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				//  返回短信签到
				if(WlbMiddlewareApplication.CONNECTSYS.equals("oa")){
					Intent intent = new Intent();
					intent.setClassName(mContext, "com.nordenia.wlboamenu.OAMainActivity");
					intent.putExtra("type", 6);
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
				if(WlbMiddlewareApplication.CONNECTSYS.equals("carsale")){
					//  返回短信签到
					Intent intent = new Intent();
					intent.setClassName(mContext, "com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity");
					mContext.startActivity(intent);
					((Activity)mContext).finish();
				}
				break;
		}
		// Reached for every item, including home after a redirect has already called finish.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed(){
		// super.onBackPressed is never called, so when CONNECTSYS is neither value, back does
		// nothing.
		if(WlbMiddlewareApplication.CONNECTSYS.equals("oa")){
			Intent intent = new Intent();
			intent.setClassName(mContext, "com.nordenia.wlboamenu.OAMainActivity");
			intent.putExtra("type", 6);
			mContext.startActivity(intent);
			((Activity)mContext).finish();
		}
		if(WlbMiddlewareApplication.CONNECTSYS.equals("carsale")){
			//  返回短信签到
			Intent intent = new Intent();
			intent.setClassName(mContext, "com.nordenia.wlbcommon.storemanagement.LocationOverlayActivity");
			mContext.startActivity(intent);
			((Activity)mContext).finish();
		}
	}
	//去重复list
	public static List<SignInModel> removeDuplicate(List<SignInModel> list) {
		// LinkedHashSet keeps first occurrences in order; what counts as a duplicate depends on
		// SignInModel's equals and hashCode. The input list itself is cleared, refilled and
		// returned.
		Set<SignInModel> set = new LinkedHashSet<SignInModel>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
		return list;
	}
	private static boolean hasPoint(SignInModel model) {
		// TextUtils.isEmpty treats null as empty, so both null and "" fail; a non-numeric value
		// still passes and makes the Double.valueOf calls below throw NumberFormatException.
		return !TextUtils.isEmpty(model.baiduy) && !TextUtils.isEmpty(model.baidux);
	}
	/**
	 * 查询客户是否在时间段内签到  ， 是，返回最近签到点  不是：提示
	 */
	private void initallLastPointData() {
		List<SignInModel> list = new ArrayList<SignInModel>();
		// The subquery finds each loginid's latest date within the range; the join keeps rows at
		// that date, and the outer group by with max() collapses them to one row per loginid and
		// loginname.
		String sql = "select distinct a.loginid,a.loginname,max(a.details) as details,max(a.address) as address,max(a.date) as date,max(a.mobileno) as mobileno,max(a.baidux) as baidux,max(a.baiduy) as baiduy from t_store_signin a inner join (select distinct loginid,max(date) as date from t_store_signin where date >=? and date<=? group by loginid) b on a.loginid = b.loginid and a.date = b.date group by a.loginid,a.loginname ";

		list = (List<SignInModel>) db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
			@Override
			public SignInModel mapRow(Cursor cursor, int index) {

				SignInModel model = new SignInModel();
				model.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
				model.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
				model.details = cursor.getString(cursor.getColumnIndex("details"));
				model.address = cursor.getString(cursor.getColumnIndex("address"));
				model.date = cursor.getString(cursor.getColumnIndex("date"));
				model.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
				model.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
				model.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
				return model;
			}
		}, sql,new String[]{startDate,endDate});
		Log.v("--------listsize",String.valueOf(list.size()));
		// No one checked in within the range, so nothing is drawn and start is left unchanged.
		if(list.size() == 0){
			showToast(R.string.notrajectory);

		}else{
			// Like initOneOverlay, rows with empty or null baidux or baiduy are skipped.
			int first = 0;
			while(first < list.size() && !hasPoint(list.get(first))){
				++first;
			}
			// If no row has coordinates, start keeps its earlier value.
			if(first < list.size()){
				// baiduy is used as latitude and baidux as longitude, matching LatLng's argument
				// order.
				start = new LatLng(Double.valueOf(list.get(first).baiduy), Double.valueOf(list.get(first).baidux));
			}
			for(int i=0;i<list.size();++i){
				if(!hasPoint(list.get(i))){
					continue;
				}
				LatLng p1 = new LatLng(Double.valueOf(list.get(i).baiduy), Double.valueOf(list.get(i).baidux));
				MarkerOptions ooA = new MarkerOptions().position(p1).icon(bdgcode).zIndex(9).draggable(true);
				ooA.animateType(MarkerOptions.MarkerAnimateType.grow);

				// Each marker's title holds the person's name and check-in date, shown later by
				// the click listener.
				ooA.title("[" + list.get(i).loginname + "]" + list.get(i).date+"最近签到点");

				Marker marker1 = (Marker) (mBaiduMap.addOverlay(ooA));
			}
		}
	}
	/**
	 * 点击某次指定查询时间中的签到明细 ， 单个人的轨迹，根据查询时间获得轨迹。
	 */
	private void initOverlayData() {
		// A null loginid selects the many-person mode below.
		String loginid = getIntent().getStringExtra("loginid");

		startDate = getIntent().getStringExtra("startDate");//返回筛选时间（开始时间）
		if(startDate == null){
			// Missing bounds default to a range wide enough to cover the stored dates, e.g. with
			// no extras the queries use 1900-01-01 00:00 to 2300-01-01 23:59.
			startDate ="1900-01-01 00:00";
		}
		endDate = getIntent().getStringExtra("endDate");
		if(endDate == null){
			endDate  = "2300-01-01 23:59";
		}
		if(loginid==null){
			//点击客户最近点  ，多个人最新的轨迹点
			List<SignInModel> loginidList = new ArrayList<SignInModel>();
			// One row per loginid that has any check-in inside the range.
			String sql5 = "select loginid from t_store_signin where date >=? and date<=? group by loginid order by loginid,date ";

			/* get Signin list */
			loginidList = (List<SignInModel>) db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
				@Override
				public SignInModel mapRow(Cursor cursor, int index) {

					SignInModel model = new SignInModel();
					model.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
					return model;
				}
			}, sql5,new String[]{startDate,endDate});

			for(int i=0;i<loginidList.size();++i){
				String lastPoints;
				// Only ShowOverlayLastPoints puts this extra, with the value "true"; anything else
				// draws each person's track.
				if(getIntent().hasExtra("lastPoints")){
					lastPoints = getIntent().getStringExtra("lastPoints");
				}else{
					lastPoints = "";
				}
				if(lastPoints.equals("true")){
					initallLastPointData();
				}else{
					initOneOverlay(loginidList.get(i).loginid);
				}
			}
		}else{
			// A given loginid draws just that person's track.
			initOneOverlay(loginid);
		}

		//初始化overlay
		initOverlay();
	}
	/**
	 * 从数据库读取某个人的轨迹点，划线
	 */
	private void initOneOverlay(String loginid) {
		List<SignInModel> list = new ArrayList<SignInModel>();
		// Ordering by date makes the polyline follow time order and puts the earliest and latest
		// rows at the ends of the list.
		String sql = "select loginid,loginname,details,address,date,mobileno,baidux,baiduy from t_store_signin where loginid=? and date >=? and date<=? order by loginid,date ";

		list = (List<SignInModel>) db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
			@Override
			public SignInModel mapRow(Cursor cursor, int index) {

				SignInModel model = new SignInModel();
				model.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
				model.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
				model.details = cursor.getString(cursor.getColumnIndex("details"));
				model.address = cursor.getString(cursor.getColumnIndex("address"));
				model.date = cursor.getString(cursor.getColumnIndex("date"));
				model.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
				model.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
				model.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
				return model;
			}
		}, sql,new String[]{loginid,startDate,endDate});//对比UI层时间查询

		if(list.size()==0){
			showToast(R.string.notrajectory);
		}else{
			{
				List<LatLng> points1 = new ArrayList<LatLng>();
				// The start and end markers use the first and last rows that have coordinates.
				int first = 0;
				// Scans forward for the first row with coordinates.
				while(first < list.size() && !hasPoint(list.get(first))){
					++first;
				}
				int last = list.size()-1;
				// Scans backward but never past first; e.g. rows [no point, A, B, no point] give
				// first=1 and last=2.
				while(last >= first && !hasPoint(list.get(last))){
					--last;
				}
				// False when no row has coordinates; when only one row does, first equals last and
				// both markers sit on the same spot.
				if(first <= last){
					start = new LatLng(Double.valueOf(list.get(first).baiduy), Double.valueOf(list.get(first).baidux));
					MarkerOptions ooA = new MarkerOptions().position(start).icon(bdgcode).zIndex(9).draggable(true);
					ooA.animateType(MarkerOptions.MarkerAnimateType.grow);

					ooA.title("[" + list.get(first).loginname + "]" + list.get(first).date+"签到起点");

					Marker marker1 = (Marker) (mBaiduMap.addOverlay(ooA));

					LatLng  stop = new LatLng(Double.valueOf(list.get(last).baiduy), Double.valueOf(list.get(last).baidux));
					MarkerOptions ooB = new MarkerOptions().position(stop).icon(bdgcode).zIndex(9).draggable(true);
					ooB.animateType(MarkerOptions.MarkerAnimateType.grow);

					ooB.title("[" + list.get(last).loginname + "]" + list.get(last).date+"签到终点");

					Marker marker2 = (Marker) (mBaiduMap.addOverlay(ooB));
				}
				for(int i=0;i<list.size();++i){
					// Rows with missing coordinates are left out of the line and the markers.
					if(TextUtils.isEmpty(list.get(i).baiduy) || TextUtils.isEmpty(list.get(i).baidux)){
						continue;
					}
					LatLng p1 = new LatLng(Double.valueOf(list.get(i).baiduy), Double.valueOf(list.get(i).baidux));//纬度，经度
						points1.add(p1);

				}
				// A polyline needs at least two points, so a single located check-in shows only
				// the markers.
				if(points1.size()>1){
					List<Integer> colorValue = new ArrayList<Integer>();//加入各点颜色
					// 0xAAFF0000 is ARGB: partly transparent red, the same as the line colour.
					colorValue.add(0xAAFF0000);
					OverlayOptions ooPolyline1 = new PolylineOptions().width(10).color(0xAAFF0000).points(points1).colorsValues(colorValue);

					mBaiduMap.addOverlay(ooPolyline1);
				}

			}
		}
	}
	public void initOverlay() {
		//create PopupView
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);

		// Fills the popup fields from a freshly inflated layout each time it runs.
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupText = (TextView)viewCache.findViewById(R.id.textcache);
	}

	/**
	 * 清除所有Overlay
	 *
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Removes every overlay on the map, including markers and polylines.
		mBaiduMap.clear();
	}

	/**
	 * 重新添加Overlay
	 *
	 * @param view
	 */
	public void resetOverlay(View view) {
		// Redraws from the same intent extras, since initOverlayData re-reads them.
		clearOverlay(null);
		initOverlayData();
	}
	@Override
	protected void onPause() {
		// The map view is paused before the activity's own pause runs.
		mMapView.onPause();
		super.onPause();

		// Paired with onPageStart in onResume under the same page name so the statistics record
		// one visit span.
		StatService.onPageEnd(this, "Overlayp");//调用页面流程统计,context参数填入相应的Activity即可

	}
	@Override
	protected void onResume() {
		// The map view resumes before the activity's own resume.
		mMapView.onResume();
		super.onResume();

		StatService.onPageStart(this, "Overlayp");//调用页面流程统计,context参数填入相应的Activity即可

	}

	@Override
	protected void onDestroy() {
		// 退出时销毁地图
		mMapView.onDestroy();
		super.onDestroy();


	}

}
