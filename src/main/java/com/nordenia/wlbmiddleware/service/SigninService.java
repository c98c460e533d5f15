package com.nordenia.wlbmiddleware.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动签到服务：到自动签到时间(t_store_signintimer，登录或下载基础信息时取得)时定位一次，定位结果保存到本地签到表
 * (t_store_signin)并上传服务器(SubmitSign)
 */
public class SigninService extends Service {

	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private Handler handler = new Handler();

	/** 到签到时间：开始定位，取到位置后签到并等下一个签到时间 */
	private Runnable signTime = new Runnable() {
		@Override
		public void run() {
			mLocClient.start();
		}
	};

	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, SigninService.class);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, SigninService.class);
		ctx.stopService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(WlbMiddlewareApplication.ScanSpan);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		scheduleNext();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(signTime);
		mLocClient.stop();
		super.onDestroy();
	}

	/** 等到下一个自动签到时间(时:分，今天已过的算明天) */
	private void scheduleNext() {
		handler.removeCallbacks(signTime);
		List<String> times = SQLiteTemplate.getDBInstance().queryForList(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(0);
			}
		}, "select autosigntime from t_store_signintimer", null);
		Calendar now = Calendar.getInstance();
		long next = -1;
		for (String time : times) {
			Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(time == null ? "" : time);
			if (!m.find())
				continue;
			Calendar at = (Calendar) now.clone();
			at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
			at.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
			at.set(Calendar.SECOND, 0);
			at.set(Calendar.MILLISECOND, 0);
			if (!at.after(now))
				at.add(Calendar.DAY_OF_MONTH, 1);
			long delay = at.getTimeInMillis() - now.getTimeInMillis();
			if (next < 0 || delay < next)
				next = delay;
		}
		if (next >= 0) {
			handler.postDelayed(signTime, next);
		}
	}

	private void signin(BDLocation location) {
		// 未登录时不签到
		if (WlbMiddlewareApplication.OPERATORID == null || WlbMiddlewareApplication.OPERATORID.equals("")) {
			return;
		}
		String modileno = getString(R.string.SigninService_msg_wrongnumber);
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			modileno = tm.getDeviceId().toString();
		} catch (Exception e) {
		}
		String details = getString(R.string.SigninService_sub_details);
		String date = ComFunc.getNowDate();
		String baidux = Double.toString(location.getLongitude());
		String baiduy = Double.toString(location.getLatitude());

		ContentValues contentValues = new ContentValues();
		contentValues.put("loginid", WlbMiddlewareApplication.OPERATORID);
		contentValues.put("loginname", WlbMiddlewareApplication.LOGINNAME);
		contentValues.put("details", details);
		contentValues.put("address", location.getAddrStr());
		contentValues.put("date", date);
		contentValues.put("mobileno", modileno);
		contentValues.put("baidux", baidux);
		contentValues.put("baiduy", baiduy);
		contentValues.put("ctypeid", "");
		contentValues.put("signfrom", WlbMiddlewareApplication.SIGN_AUTO);
		contentValues.put("vchcode", 0);
		contentValues.put("vchtype", 0);
		SQLiteTemplate.getDBInstance().insert("t_store_signin", contentValues);

		final JSONArray listArr = new JSONArray();
		try {
			JSONObject row = new JSONObject();
			row.put("loginid", WlbMiddlewareApplication.OPERATORID);
			row.put("loginname", WlbMiddlewareApplication.LOGINNAME);
			row.put("details", details);
			row.put("address", location.getAddrStr());
			row.put("date", date);
			row.put("mobileno", modileno);
			row.put("baidux", baidux);
			row.put("baiduy", baiduy);
			row.put("ctypeid", "");
			row.put("signfrom", WlbMiddlewareApplication.SIGN_AUTO);
			row.put("vchcode", 0);
			row.put("vchtype", 0);
			listArr.put(row);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// 上传签到数据，失败时只保留本地记录
		HttpUtils.httpPostObject(this, new String[] { "FuncType" }, new String[] { "SubmitSign" }, -1, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						try {
							nameValuePairs.add(new BasicNameValuePair("jsonparam",
									CompressUtils.compressString(listArr.toString())));
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					}
				}, false);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 每个签到时间只取一次定位结果
			mLocClient.stop();
			scheduleNext();
			if (location == null)
				return;
			signin(location);
		}
	}
}
