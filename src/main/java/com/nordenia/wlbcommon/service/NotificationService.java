package com.nordenia.wlbcommon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面消息服务：定时向服务器取当前用户的新消息(审批、命令、日程)，
 * 每条消息以有序广播com.nordenia.wlb.service.MESSAGE_AUDIT/_TASK/_SCHEDULE发出(extra: title, message)，
 * 由ServiceHelper.MessageReceiver生成通知
 */
public class NotificationService extends Service {

	private static final String ACTION_PREFIX = "com.nordenia.wlb.service.MESSAGE_";

	/** 取消息间隔：1分钟 */
	private static final long INTERVAL = 60 * 1000;

	private Handler mHandler = new Handler();

	private Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			getNewMessage();
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, NotificationService.class);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, NotificationService.class);
		ctx.stopService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler.post(mPoll);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mPoll);
		super.onDestroy();
	}

	private void getNewMessage() {
		// 未登录时不取消息
		if (WlbMiddlewareApplication.OPERATORID == null || WlbMiddlewareApplication.OPERATORID.equals("")) {
			return;
		}
		HttpUtils.httpGetArray(this, new String[] { "FuncType" }, new String[] { "getnewmsg" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						for (int i = 0; i < result.length(); i++) {
							try {
								JSONObject row = result.getJSONObject(i);
								// msgtype: audit / task / schedule
								Intent intent = new Intent(ACTION_PREFIX + row.getString("msgtype").toUpperCase());
								intent.putExtra("title", row.getString("title"));
								intent.putExtra("message", row.getJSONObject("message").toString());
								sendOrderedBroadcast(intent, WlbMiddlewareApplication.MESSAGE_PERMISSION);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						params.add(new BasicNameValuePair("operatorid", WlbMiddlewareApplication.OPERATORID));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
					}
				}, false);
	}
}
