/*
 * Records a sign-in with the device's location. The constructor starts a Baidu location client,
 * and its listener copies the first fix it receives into this helper's fields. SigninDeal writes
 * one row to table t_store_signin and returns the same values as a one-element JSON array. The
 * listener stops the client on its first callback, so only one fix is taken. A SigninDeal call
 * made before that callback records 0.0 coordinates and a null address. SigninDestroy stops the
 * client if no fix has arrived.
 */
package com.nordenia.wlbmiddleware.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninHelper {
	Activity mActivity;
	private WlbMiddlewareApplication industrytradeApplication;
	
	/**
	 * The listener writes straight into this helper's latitude, longitude, accuracy, direction and
	 * mkAddr fields, which SigninDeal later reads.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	
	LocationClient mLocClient;

	double latitude;
	double longitude;
	float accuracy;
	float direction;
	private String mkAddr;
	
	private JSONArray listArr;
	
	public SigninHelper(Activity activity){
		this.mActivity = activity;
		
		initSignin();
	}
	
	/**
	 * The application must be cast first, because initLocationClient builds the client on that
	 * application context.
	 */
	public void initSignin() {
		industrytradeApplication = (WlbMiddlewareApplication) mActivity.getApplication();
		
		// 定位坐标初始化
		initLocationClient();
		// 启动定位服务
		mLocClient.start();
	}
	
	private void initLocationClient() {
		// 定位初始化
		mLocClient = new LocationClient(
				industrytradeApplication);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan interval comes from a shared application constant rather than being fixed here.
		option.setScanSpan(WlbMiddlewareApplication.ScanSpan);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * Builds the same twelve values twice, once as ContentValues for the local insert and once as
	 * JSON for the caller; baidux carries longitude and baiduy carries latitude.
	 */
	public JSONArray SigninDeal(long vchcode, int vchtype, String ctypeid, String signform, String details) {
		ContentValues initialValues = new ContentValues();
		
		// This fallback text is stored as mobileno when the telephony lookup throws for any
		// reason, since the catch swallows every exception.
		String modileno = "未获取到设备信息";
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

			modileno = TelephonyMgr.getDeviceId().toString();
			

		} catch (Exception e) {
		}

		initialValues.put("loginid", WlbMiddlewareApplication.OPERATORID);
		initialValues.put("loginname", WlbMiddlewareApplication.LOGINNAME);
		initialValues.put("details", details);
		initialValues.put("address", this.mkAddr);
		initialValues.put("date", ComFunc.getNowDate());
		initialValues.put("mobileno", modileno);
		initialValues.put("baidux", Double.toString(this.longitude));
		initialValues.put("baiduy", Double.toString(this.latitude));
		initialValues.put("vchcode", vchcode);
		initialValues.put("vchtype", vchtype);
		initialValues.put("ctypeid", ctypeid);
		initialValues.put("signfrom", signform);
		
		SQLiteTemplate.getDBInstance().insert("t_store_signin", initialValues);
		
		// A new array is made on each call, so it never holds more than the one record built here.
		listArr = new JSONArray();
		try {
			JSONObject obj = new JSONObject();
			obj.put("loginid", WlbMiddlewareApplication.OPERATORID);
			obj.put("loginname", WlbMiddlewareApplication.LOGINNAME);
			obj.put("details", details);
			obj.put("address", this.mkAddr);
			obj.put("date", ComFunc.getNowDate());
			obj.put("mobileno", modileno);
			obj.put("baidux", Double.toString(this.longitude));
			obj.put("baiduy", Double.toString(this.latitude));
			obj.put("vchcode", vchcode);
			obj.put("vchtype", vchtype);
			obj.put("ctypeid", ctypeid);
			obj.put("signfrom", signform);
			
			listArr.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return listArr;
	}
	
	public void SigninDestroy(){
		mLocClient.stop();
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 只取一次定位结果
			mLocClient.stop();
			// The client was already stopped above, so a null result leaves the previous values in
			// place and no further fix is requested.
			if (location == null)
				return;
			

			// Coordinates are in the bd09ll system chosen in initLocationClient.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			accuracy = location.getRadius();
			direction = location.getDerect();
			mkAddr = location.getAddrStr();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
