/*
 * Shows a unit's bank, tax and receivable figures, loaded from the server. updateView receives the
 * unit's typeid string and, when it is non-empty, getDataFromNet posts a GetOneAR request whose
 * "json" parameter comes from postParams. The returned array passes through a Handler to
 * jsonToDataAccount, which fills the five views from the first element. If parsing fails, the
 * views are cleared and a no-data message is shown.
 */
package com.nordenia.wlbcommon.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentDeptFundMsg extends BaseFragment {
	private static SearchFragmentDeptFundMsg f;
	View v;
	private TextView tv_bank,tv_account,tv_taxnumber,tv_preartotal,tv_artotal;
	public static SearchFragmentDeptFundMsg getInstance(){
		if(f==null){
			f=new SearchFragmentDeptFundMsg();
		}
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.wlb_layout_searchdept_fundmsg,
				null);
		
		tv_bank			= (TextView) v.findViewById(R.id.tv_bank);
		tv_account		= (TextView) v.findViewById(R.id.tv_account);
		tv_taxnumber	= (TextView) v.findViewById(R.id.tv_taxnumber);
		tv_preartotal	= (TextView) v.findViewById(R.id.tv_preartotal);
		tv_artotal		= (TextView) v.findViewById(R.id.tv_artotal);
		return v;

	}
	
	private String handleNoData(JSONObject jObj, String str) {
		String temp = "";
		try {
			if (jObj.has(str)) {
				temp = jObj.getString(str);
			} else {
				temp = " ";
			}
			if ("".equals(temp)) {
				temp = " ";
			}
			if ("null".equals(temp)) {
				temp = " ";
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return temp;
	}

	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * jsonToDataAccount runs there. The array arrives as msg.obj and is turned into text by string
	 * concatenation, then parsed again.
	 */
	private Handler handleResult = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// json数据转换并显示到界面
			jsonToDataAccount("" + msg.obj);
		}
	};
	
	private void getDataFromNet() {
		String[] keys = {"FuncType"};
		String[] values = {"GetOneAR"};
		HttpUtils.httpPostArray(getActivity(), keys, values, R.string.loading, R.string.connect_error, 
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
			@Override
			public void doHttpSucess(JSONArray result) {
				android.os.Message msg = handleResult.obtainMessage();
				// 消息类型
				msg.what = 2;
				// 消息携带的数据
				msg.obj = result;
				// 发送消息给Handle，让它去处理
				handleResult.sendMessage(msg);
			}
		}, new HttpAsyncTaskBase.OnHttpProcessListener() {
			@Override
			public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
				// The whole query travels as one "json" parameter. For typeid "B01", postParams
				// yields {"btypeid":"B01"}.
				nameValuePairs.add(new BasicNameValuePair("json", postParams()));
				return true;
			}
		}, false);
	}
	
	/**
	 * Reads the typeid field when the request is built, so it uses the value stored by the latest
	 * updateView.
	 */
	protected String postParams() {
		JSONObject row = new JSONObject();
		try {
			row.put("btypeid", typeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row.toString();
	}
	
	private void jsonToDataAccount(String result) {
		JSONObject Json;
		try {
			// Only the first element of the returned array is shown; an empty array throws and the
			// views are cleared.
			Json = new JSONArray(result).getJSONObject(0);
			tv_bank.setText(handleNoData(Json, "bankandacount"));
			tv_account.setText(handleNoData(Json, "BankAcount"));
			tv_taxnumber.setText(handleNoData(Json, "taxnumber"));
			tv_preartotal.setText(handleNoData(Json, "preartotal"));
			tv_artotal.setText(handleNoData(Json, "artotal"));
		} catch (JSONException e) {
			e.printStackTrace();
			tv_bank.setText(" ");
			tv_account.setText(" ");
			tv_taxnumber.setText(" ");
			tv_preartotal.setText(" ");
			tv_artotal.setText(" ");
			ToastUtil.showMessage(getActivity(), R.string.search_nodata);
		}
	}
	
	/**
	 * Empty until updateView stores the value passed to it; the cast there requires a String.
	 */
	String typeid = "";
	@Override
	void updateView(Object obj){
		typeid = (String) obj;
		// An empty id sends no request, and the views keep whatever they last showed.
		if(!"".equals(typeid)){
			getDataFromNet();
		}
	}
}
