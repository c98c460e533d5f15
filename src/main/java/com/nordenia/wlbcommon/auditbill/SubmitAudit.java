/*
 * Sends an "auditingbill" request carrying the voucher type, voucher code, audit type and content,
 * then acts on the "code" field of the response. Every parsed response is broadcast as
 * "auditResult" with its code. Codes "1" and "2" show the message as a toast. Codes "3" and "4"
 * open ErrorMessage with the request values plus the code and message, and ErrorMessage can call
 * submitAudit again for code "4". A network failure shows the connect_error toast.
 */
package com.nordenia.wlbcommon.auditbill;

import android.content.Context;
import android.content.Intent;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核提交，失败调页面
 * @ClassName: SubmitAudit
 *
 */
public class SubmitAudit {

	/**
	 * Static, so it keeps the application context from the latest call; each request's callbacks
	 * use the context passed with that request.
	 */
	static Context mContext;

	public static void submitAudit(final Context context, final String vchtype, final String vchcode,
			final String type, final String content) {
		// Only the static field keeps the application context, while the callbacks below use the
		// context passed to this call.
		mContext = context.getApplicationContext();
		HttpUtils.httpGetObject(context, new String[] { "FuncType" }, new String[] { "auditingbill" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					public void doHttpSucess(JSONObject result) {
						try {
							Intent intent2Reciver = new Intent();
							intent2Reciver.setAction("auditResult");
							intent2Reciver.putExtra("code", result.getString("code"));
							// The broadcast goes out before the code branches, so receivers learn
							// of every code, including codes that produce no toast or screen.
							context.sendBroadcast(intent2Reciver);
							if (result.getString("code").equals("1") || result.getString("code").equals("2")) {
								ToastUtil.showMessage(context, result.getString("msg"));
							} else if (result.getString("code").equals("3")
									|| result.getString("code").equals("4")) {
								Intent intent2 = new Intent();
								intent2.putExtra("vchtype", vchtype);
								intent2.putExtra("vchcode", vchcode);
								intent2.putExtra("type", type);
								intent2.putExtra("content", content);
								intent2.putExtra("code", result.getString("code"));
								intent2.putExtra("msg", result.getString("msg"));
								intent2.setClass(context, ErrorMessage.class);
								context.startActivity(intent2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// These four form fields are appended to the request parameters alongside
						// FuncType.
						nameValuePairs.add(new BasicNameValuePair("vchtype", vchtype));
						nameValuePairs.add(new BasicNameValuePair("vchcode", vchcode));
						nameValuePairs.add(new BasicNameValuePair("type", type));
						nameValuePairs.add(new BasicNameValuePair("content", content));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						ToastUtil.showMessage(context, R.string.connect_error);
					}
				}, false);

	}
}
