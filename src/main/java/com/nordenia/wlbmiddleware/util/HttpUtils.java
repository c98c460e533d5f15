/*
 * Turns arrays of parameter names and values into a name/value list, then starts an HttpAsyncTask
 * variant with the method, URL, list, message ids and listeners. Most overloads target the web
 * service URL from WlbMiddlewareApplication and prepend five default fields. The overloads that
 * take an explicit url leave those fields out, except the httpGetArray overload whose url comes
 * first. Overloads that take an OnHttpErroListener pass -1 as err and hand the listener on; the
 * others pass null for it.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.provider.Settings;

import com.nordenia.wlbmiddleware.common.HttpRequestMethod;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpErroListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpProcessListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetArray;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetArrayPublic;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetDownloadDiffStream;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetObject;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetStream;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskGetString;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Package com.nordenia.wlbmiddleware.util
 * 
 * @Description 专门为HttpAsyncTask封装的 ，因为每次调用HttpAsyncTask太繁琐，这次封装了
 */
public class HttpUtils {

	private static String getFullUrl() {

		// The URL is read from WlbMiddlewareApplication on each call, not cached here.
		String url = WlbMiddlewareApplication.GetWebService();

		return url;
	}

	private static List<NameValuePair> getNameValuePair(Context mContext,
			String[] paramsName, String[] paramsValue, boolean defaultPair) {
		// A new list is built for every request, so calls never share pairs.
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		

		// The five defaults go first, ahead of the caller's fields. connectsys, guid, loginid and
		// version are read from static WlbMiddlewareApplication fields at call time, so later
		// changes reach the next request. deviceid is the device's ANDROID_ID from
		// Settings.Secure.
		if(defaultPair){
			pair.add(new BasicNameValuePair("connectsys", WlbMiddlewareApplication.CONNECTSYS));
			pair.add(new BasicNameValuePair("guid", WlbMiddlewareApplication.CURRSERVERGUID));
			pair.add(new BasicNameValuePair("loginid", WlbMiddlewareApplication.OPERATORID));
			pair.add(new BasicNameValuePair("version", WlbMiddlewareApplication.VERSION_TOSERVER));
			pair.add(new BasicNameValuePair("deviceid", Settings.Secure.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
		}

		// paramsValue must be at least as long as paramsName, or the loop throws
		// ArrayIndexOutOfBoundsException; extra values are ignored, a repeated name is added
		// twice, and if either array is null only the defaults (or nothing) are sent. Example:
		// names {"a","b"} with values {"1","2"} gives the defaults, then a=1, then b=2.
		if (paramsName != null && paramsValue != null) {
			for (int i = 0; i < paramsName.length; i++) {
				pair.add(new BasicNameValuePair(paramsName[i], paramsValue[i]));
			}
		}

		return pair;
	}

	private static List<NameValuePair> getNameValuePair(Context context,
			String[] paramsName, String[] paramsValue) {
		// The default-including form, used by every overload that targets getFullUrl and by the
		// url-first httpGetArray.
		return getNameValuePair(context, paramsName, paramsValue, true);
	}

	/**
	 * 更一般的重载（如果是WLB自己的一般不调用这个，因为这个没有默认connectsys,loginid等，和自带当前guid参数）。
	 * 
	 * 
	 * @param mContext
	 * @param url
	 * @param paramsName
	 * @param paramsValue
	 * @param showProgressbar
	 * @param wait
	 * @param err
	 * @param OnSucesslistener
	 * @param OnProcesslistener
	 */
	public static void httpGetObject(Context mContext, String url,
			String[] paramsName, String[] paramsValue, int wait, int err,
			OnHttpSucessListener<JSONObject> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {

		// The false flag keeps the five default fields out, so only the caller's pairs go to url;
		// null is passed for the error listener.
		new HttpAsyncTaskGetObject(mContext, HttpRequestMethod.GET, url,
				getNameValuePair(mContext, paramsName, paramsValue, false),
				wait, err, OnSucesslistener, OnProcesslistener, null,
				showProgressbar).execute();
	}
	
    /**
	 * 如果是wlb的biz的必须调用这里
	 * 
	 * @param mContext
	 * @param paramsName
	 * @param paramsValue
	 * @param showProgressbar
	 * @param wait 等待信息，当开始执行时显示的信息
	 * @param err 错误信息，当执行错误时显示的信息
	 * @param OnSucesslistener  成功完成后进行的操作
	 * @param OnProcesslistener  执行后显示的进度信息
	 */
	public static void httpGetObject(Context mContext, String[] paramsName,
			String[] paramsValue, int wait, int err,
			OnHttpSucessListener<JSONObject> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {

		// GET to the configured service with the default fields prepended; err is passed through
		// and no error listener is set.
		new HttpAsyncTaskGetObject(mContext, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue),
				wait, err, OnSucesslistener, OnProcesslistener, null,
				showProgressbar).execute();
	}
	
	/**
	 * 更一般的重载（如果是WLB自己的一般不调用这个，因为这个没有默认connectsys,loginid等，和自带当前guid参数）。
	 * 
	 * 
	 * @param mContext
	 * @param url
	 * @param paramsName
	 * @param paramsValue
	 * @param showProgressbar
	 * @param wait
	 * @param OnSucesslistener
	 * @param OnProcesslistener
	 * @param errlistener
	 */
	public static void httpGetObject(Context mContext, String url,
			String[] paramsName, String[] paramsValue, int wait,
			OnHttpSucessListener<JSONObject> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener,
			OnHttpErroListener errlistener, boolean showProgressbar) {

		// err is fixed at -1 and errlistener is passed in its place.
		new HttpAsyncTaskGetObject(mContext, HttpRequestMethod.GET, url,
				getNameValuePair(mContext, paramsName, paramsValue, false),
				wait, -1, OnSucesslistener, OnProcesslistener, errlistener,
				showProgressbar).execute();
	}

	public static void httpGetObject(Context mContext, String[] paramsName,
			String[] paramsValue, int wait,
			OnHttpSucessListener<JSONObject> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener,
			OnHttpErroListener errlistener, boolean showProgressbar) {
		// Configured-service form of the previous overload: defaults prepended, -1 for err,
		// errlistener passed on.
		new HttpAsyncTaskGetObject(mContext, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue), wait,
				-1, OnSucesslistener, OnProcesslistener, errlistener,
				showProgressbar).execute();
	}

	public static void httpGetArray(Context mContext, String[] paramsName,
			String[] paramsValue, int wait, int err,
			OnHttpSucessListener<JSONArray> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {

		// Same as the JSONObject GET but through HttpAsyncTaskGetArray, typed for a JSONArray
		// result.
		new HttpAsyncTaskGetArray(mContext, HttpRequestMethod.GET, getFullUrl(),
				getNameValuePair(mContext, paramsName, paramsValue), wait, err,
				OnSucesslistener, OnProcesslistener, null, showProgressbar)
				.execute();
	}

	public static void httpGetArray(Context mContext, String[] paramsName,
			String[] paramsValue, int wait,
			OnHttpSucessListener<JSONArray> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener,
			OnHttpErroListener errlistener, boolean showProgressbar) {

		// errlistener variant of the array GET, with err set to -1.
		new HttpAsyncTaskGetArray(mContext, HttpRequestMethod.GET, getFullUrl(),
				getNameValuePair(mContext, paramsName, paramsValue), wait, -1,
				OnSucesslistener, OnProcesslistener, errlistener,
				showProgressbar).execute();
	}

	public static void httpGetArray(String url, Context mContext,
			String[] paramsName, String[] paramsValue, int wait,
			OnHttpSucessListener<JSONArray> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener,
			OnHttpErroListener errlistener, boolean showProgressbar) {

		// Unlike the other url-taking overloads, this one uses the three-argument
		// getNameValuePair, so the five default fields also go to the explicit url; it uses
		// HttpAsyncTaskGetArrayPublic rather than HttpAsyncTaskGetArray.
		new HttpAsyncTaskGetArrayPublic(mContext, HttpRequestMethod.GET, url,
				getNameValuePair(mContext, paramsName, paramsValue), wait, -1,
				OnSucesslistener, OnProcesslistener, errlistener,
				showProgressbar).execute();
	}

	public static void httpPostObject(Context mContext, String[] paramsName,
			String[] paramsValue, int wait, int err,
			OnHttpSucessListener<JSONObject> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {

		// POST goes through the same HttpAsyncTaskGetObject class as GET; only the
		// HttpRequestMethod argument differs.
		new HttpAsyncTaskGetObject(mContext, HttpRequestMethod.POST,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue),
				wait, err, OnSucesslistener, OnProcesslistener, null,
				showProgressbar).execute();

	}

	public static void httpPostArray(Context mContext, String[] paramsName,
			String[] paramsValue, int wait, int err,
			OnHttpSucessListener<JSONArray> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {

		// POST counterpart of httpGetArray; again only the method argument changes.
		new HttpAsyncTaskGetArray(mContext, HttpRequestMethod.POST,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue),
				wait, err, OnSucesslistener, OnProcesslistener, null,
				showProgressbar).execute();
	}

	public static void httpGetStream(Context mContext, String[] paramsName,
			String[] paramsValue, int wait, int err,
			OnHttpSucessListener<InputStream> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {

		// Stream result: the success listener receives an InputStream instead of parsed JSON.
		new HttpAsyncTaskGetStream(mContext, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue),
				wait, err, OnSucesslistener, OnProcesslistener, null,
				showProgressbar).execute();
	}

	public static void httpGetStream(Context mContext, String[] paramsName,
			String[] paramsValue, int wait,
			OnHttpSucessListener<InputStream> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener,
			OnHttpErroListener errlistener, boolean showProgressbar) {

		// errlistener variant, with err fixed at -1.
		new HttpAsyncTaskGetStream(mContext, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue),
				wait, -1, OnSucesslistener, OnProcesslistener, errlistener,
				showProgressbar).execute();
	}

	public static void httpGetStream(Context mContext, String url,
			String[] paramsName, String[] paramsValue, int wait, int err,
			OnHttpSucessListener<InputStream> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {
		// Explicit url without the default fields, so the caller must put any needed fields in the
		// arrays.
		new HttpAsyncTaskGetStream(mContext, HttpRequestMethod.GET, url,
				getNameValuePair(mContext, paramsName, paramsValue, false), wait, err,
				OnSucesslistener, OnProcesslistener, null, showProgressbar)
				.execute();
	}

	public static void httpGetDownloadDiffStream(Context mContext, String url,
			String[] paramsName, String[] paramsValue, int wait, int err,
			OnHttpSucessListener<InputStream> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {
		// Same parameters as the url stream GET but through HttpAsyncTaskGetDownloadDiffStream;
		// the defaults are left out here too.
		new HttpAsyncTaskGetDownloadDiffStream(mContext, HttpRequestMethod.GET,
				url, getNameValuePair(mContext, paramsName, paramsValue, false), wait,
				err, OnSucesslistener, OnProcesslistener, null, showProgressbar)
				.execute();
	}

	public static void httpPostStream(Context mContext, String[] paramsName,
			String[] paramsValue, int wait, int err,
			OnHttpSucessListener<InputStream> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {
		// POST form of the configured-service stream request.
		new HttpAsyncTaskGetStream(mContext, HttpRequestMethod.POST,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue),
				wait, err, OnSucesslistener, OnProcesslistener, null,
				showProgressbar).execute();
	}

	public static void httpGetString(Context mContext, String[] paramsName,
			String[] paramsValue, int wait, int err,
			OnHttpSucessListener<String> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {

		// String result variant; the listener gets the response as a String.
		new HttpAsyncTaskGetString(mContext, HttpRequestMethod.GET,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue),
				wait, err, OnSucesslistener, OnProcesslistener, null,
				showProgressbar).execute();
	}

	public static void httpPostString(Context mContext, String[] paramsName,
			String[] paramsValue, int wait, int err,
			OnHttpSucessListener<String> OnSucesslistener,
			OnHttpProcessListener OnProcesslistener, boolean showProgressbar) {

		// POST form of httpGetString, with the same defaults and listeners.
		new HttpAsyncTaskGetString(mContext, HttpRequestMethod.POST,
				getFullUrl(), getNameValuePair(mContext, paramsName, paramsValue),
				wait, err, OnSucesslistener, OnProcesslistener, null,
				showProgressbar).execute();

	}
}
