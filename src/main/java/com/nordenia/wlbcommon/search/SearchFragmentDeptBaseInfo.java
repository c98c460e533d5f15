/*
 * Displays one unit's basic details, taken from a JSON object, and lets the user send a new
 * address with coordinates to the server. getInstance hands out one shared fragment. onCreateView
 * binds the text views and routes the address button to the host activity, which the code casts to
 * SearchBTypeActivity, so the fragment only works inside that activity. The host calls setAddress
 * with the chosen location. setAddress sends a modifyctypeaddress request and, on a non-negative
 * code, reports the server's updatetag back to the host and shows the new address. updateView
 * fills every field through handleNoData.
 */
package com.nordenia.wlbcommon.search;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ToastManager;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentDeptBaseInfo extends BaseFragment {
	/**
	 * Created on first getInstance call and kept in a static, so every caller receives the same
	 * fragment object.
	 */
	private static SearchFragmentDeptBaseInfo f;
	View v;
	/**
	 * Static, so it refers to the address view bound by the most recent onCreateView; setAddress's
	 * success callback writes to it.
	 */
	private static TextView tv_address;
	private TextView tv_email,tv_id,tv_remark,tv_fax,tv_phone,tv_contacts,tv_name;
	private Button btn_getAddress;
	public static SearchFragmentDeptBaseInfo getInstance(){
		if(f==null){
			f=new SearchFragmentDeptBaseInfo();
		}
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.wlb_layout_searchdept_baseinfo,
				null);
		
		tv_id = (TextView) v.findViewById(R.id.tv_id);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_address = (TextView) v.findViewById(R.id.tv_address);
		tv_email = (TextView) v.findViewById(R.id.tv_email);
		tv_contacts = (TextView) v.findViewById(R.id.tv_contancts);
		tv_remark = (TextView) v.findViewById(R.id.tv_remark);
		tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		tv_fax = (TextView) v.findViewById(R.id.tv_fax);
		btn_getAddress = (Button) v.findViewById(R.id.btn_getaddress);
		// The click only asks the host activity to fetch a location; the result comes back later
		// through setAddress.
		btn_getAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((SearchBTypeActivity) getActivity()).getAddress();
			}
		});
		// Must run after btn_getAddress is bound above, because showLocView dereferences it.
		showLocView(((SearchBTypeActivity) getActivity()).getHasLocLimit());
		return v;
	}

	/**
	 * Returns the key's value as text, but turns a missing key, an empty value or the text "null"
	 * into a single space. For example, {"fax":null} reads as "null" and becomes " ", so every
	 * field shows something.
	 */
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
	 * 获取地点权限，如果为true，则显示获取坐标按钮
	 * @param show
	 */
	public void showLocView(boolean show){
		if(show){
			btn_getAddress.setVisibility(View.VISIBLE);
		}else{
			btn_getAddress.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置新的地址
	 * @param address
	 * @param latitude
	 * @param longitude
	 * @param typeid
	 * @param mobileNum
	 */
	public void setAddress(final String address,final String latitude, final String longitude, final String typeid, final String mobileNum) {
			// When offline, only a toast is shown and no request is sent.
			if(!ComFunc.isNetworkAvailable(getActivity())){
					Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
			}else{
				// FuncType selects the server operation; the location fields are added in
				// doHttpProcess below.
				String[] keys = {"FuncType"};
				String[] values = {"modifyctypeaddress"};
				HttpUtils.httpGetObject(getActivity(), keys, values, -1,	new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						Log.e("--------//**/*000", "result = "+result.toString());
						try {
							// A code of zero or more means success. If "code" or "updatetag" is
							// missing, the JSONException is caught and no toast appears.
							if(result.getInt("code")>=0){
								String updateTag = result.getString("updatetag");
								((SearchBTypeActivity) getActivity()).updateAddress(address, updateTag, typeid);
								// Updated only after the host has recorded the new address and
								// tag, so the screen and host data agree.
								tv_address.setText(address);//设置界面上的地址
								ToastManager.show(getActivity(), "修改地址成功");
							}else{
								ToastManager.show(getActivity(), "更改地址失败");
							}
						} catch (JSONException e) {
							e.printStackTrace(); 
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// All five values come from the captured final parameters of setAddress,
						// so the request carries exactly what the caller passed.
						nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
						nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
						nameValuePairs.add(new BasicNameValuePair("mobileno", mobileNum));
						nameValuePairs.add(new BasicNameValuePair("ctypeid", typeid));
						nameValuePairs.add(new BasicNameValuePair("address", address));
					return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					
					@Override
					public void doHttpError() {
							Toast.makeText(getActivity(), R.string.connect_error,
							Toast.LENGTH_SHORT).show();
					}
				}, false);
				
			}
	}
	
	@Override
	void updateView(Object obj){
		// The caller must pass a JSONObject, or the cast throws; each view is filled from its own
		// key.
		JSONObject jObj=(JSONObject) obj;
		tv_id.setText(handleNoData(jObj, "usercode"));
		tv_name.setText(handleNoData(jObj, "fullname"));
		tv_address.setText(handleNoData(jObj, "telandaddress"));
		tv_phone.setText(handleNoData(jObj, "area"));
		tv_fax.setText(handleNoData(jObj, "fax"));
		tv_contacts.setText(handleNoData(jObj, "person"));
		tv_email.setText(handleNoData(jObj, "email"));
		tv_remark.setText(handleNoData(jObj, "comment"));
	}
	
}
