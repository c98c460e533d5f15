/*
 * Fetches the plugin list as a JSON array from the plugin server, filtered by the display version,
 * and shows it in a list. Each array element is parsed into an AppListModel and appended to
 * appList. The adapter is built in onResume over that same list instance, so parseData only adds
 * items and calls notifyDataSetChanged. An empty array produces a "no plugin" toast instead.
 */
package com.nordenia.wlbmiddleware.plugin;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.adapter.AppListAdapter;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.model.AppListModel;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginMainActivity extends ActivitySupportParent 
{
	private ArrayList<AppListModel> appList;
	private ListView listView;
	private AppListAdapter mAdapter;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin_main);
		getActionBar().setTitle(R.string.plugin);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mContext  = this;
		listView = (ListView)findViewById(R.id.listview);
		initData();
	}
	
	private void initData()
	{
		// Created once and shared by reference with the adapter, so items added later become
		// visible without rebinding.
		appList = new ArrayList<AppListModel>();
		
		// The display version goes in the query string; the name and value arrays are empty, so no
		// extra parameters are sent.
		HttpUtils.httpGetArray(WlbMiddlewareApplication.PLUGINSERVER 
        		+ "?displayversion=" + WlbMiddlewareApplication.DISPLAYVERSION, mContext, new String[]{}, new String[]{}, R.string.load_more, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>()
		{

			@Override
			public void doHttpSucess(JSONArray result) 
			{
				parseData(result);
			}
		},new HttpAsyncTaskBase.OnHttpProcessListener() 
		{
			@Override
			public boolean doHttpProcess(List<NameValuePair> nameValuePairs) 
			{
				// Returns true without adding any parameters to the request.
				return true;
			}
		},new HttpAsyncTaskBase.OnHttpErroListener()
				{
					@Override
					public void doHttpError() 
					{
						ToastUtil.showMessage(mContext, R.string.netserverwork_error);
					}
				}, false);
	}
	
	/**
	 * 解析数据
	 * @param result
	 */
	private void parseData(JSONArray result)
	{
		// An empty array leaves the list empty and shows the no-plugin message.
		if (result.length() > 0)
		{
			for(int i=0;i<result.length();i++)
			{
				// Each element has its own try, so a JSONException from a missing key drops only
				// that entry and parsing goes on with the next.
				try 
				{
					JSONObject jObj = result.getJSONObject(i);
					AppListModel appModel = new AppListModel();
					appModel.appname = jObj.getString("appname");
					appModel.pakagename = jObj.getString("pakagename");
					appModel.startactivity = jObj.getString("startactivity");
					appModel.downurl = jObj.getString("downurl");
					appModel.imageurl = jObj.getString("imageurl");
					appModel.discription = jObj.getString("discription");
					appModel.backstagerecord = jObj.getString("backstagerecord");
					appModel.version = jObj.getString("version");
					appModel.apksize = jObj.getString("apksize");
					// apkcode arrives as a string and is converted to the int the installer
					// compares.
					appModel.apkcode = Integer.parseInt(jObj.getString("apkcode"));
					appModel.apkname = jObj.getString("apkname");
					appModel.apklog = jObj.getString("apklog");
					appList.add(appModel);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// One notification after the loop covers every entry that parsed.
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			ToastUtil.showMessage(mContext, R.string.noplugin);
		}
	}
	
	private void initAdapter() 
	{
		mAdapter = new AppListAdapter(mContext,appList,listView);
		listView.setAdapter(mAdapter);
	}
	
	@Override
	public void onResume()
	{
		// Runs before super on every resume, binding a fresh adapter to the same list.
		initAdapter();
		super.onResume();
		StatService.onPageStart(this,"PluginMainActivityp");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, "PluginMainActivityp");
	}
}
