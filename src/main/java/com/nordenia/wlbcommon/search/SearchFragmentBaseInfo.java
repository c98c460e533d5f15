/*
 * Shows one product's name, specification and current stock, and lets the user pick the unit the
 * stock is shown in. updateView takes the product as a JSONObject, fills the text fields, requests
 * the quantity from the server and builds the unit spinner from unit1 to unit3. The quantity lands
 * in stockqty, and an empty message to handleStock divides it by the rate of the selected unit,
 * read from t_base_ptype. Choosing a spinner item saves the unit number in shared preferences and
 * triggers the same recomputation. getInstance hands out one static instance, and currentPosition
 * and adapter let a recreated view restore the spinner.
 */
package com.nordenia.wlbcommon.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.baseinfo.GoodsPictureActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentBaseInfo extends BaseFragment implements
		View.OnClickListener,AdapterView.OnItemSelectedListener {

	
	private EditText et_projectname, et_projectstandard, et_projectstock;
	private Button btn_projectsearchunitbycode;
	private Spinner spinner_projectunit;

	/**
	 * Last quantity returned by the server, divided by unitrate before display.
	 */
	private double stockqty = 0;
	// 保存选择的单位名称与类型标识类型
	
	private String ptypeid = "";
	/**
	 * Rate of the selected unit, with 1 for the first unit; getUnitrate also writes into this
	 * field while mapping rows.
	 */
	private double unitrate = 1;
	SharePreferenceUtil util;
	/**
	 * Created lazily by getInstance and then handed to every caller.
	 */
	private static SearchFragmentBaseInfo f;

	public static SearchFragmentBaseInfo getInstance() {
		if (f == null) {
			f = new SearchFragmentBaseInfo();
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The preference store must exist before setAdapter or getUnitrate run, since both read
		// util.getunit().
		util = new SharePreferenceUtil(activity,(WlbMiddlewareApplication.SAVE_FILENAME));
		SQLiteTemplate.getDBInstance();
		super.onAttach(activity);
	}

	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.wlb_layout_search_baseinfo, null);
		 
		et_projectname = (EditText) v.findViewById(R.id.et_projectname);
		et_projectstandard = (EditText) v
				.findViewById(R.id.et_projectstandard);
		et_projectstock = (EditText) v.findViewById(R.id.et_projectstock);
		spinner_projectunit = (Spinner) v.findViewById(R.id.spinner_projectunit);
		spinner_projectunit.setOnItemSelectedListener(this);
		
		btn_projectsearchunitbycode = (Button) v
				.findViewById(R.id.btn_projectsearchunitbycode);
		// The picture button stays disabled until updateView loads a product or the spinner is
		// restored below.
		btn_projectsearchunitbycode.setEnabled(false);
		btn_projectsearchunitbycode.setOnClickListener(this);
		// currentPosition of -1 means no unit has been selected yet, so only a view recreated
		// after a selection gets its old adapter and position back.
		if (currentPosition != -1 && adapter != null) {
			spinner_projectunit.setClickable(true);
			spinner_projectunit.setAdapter(adapter);
			spinner_projectunit.setSelection(currentPosition);
			btn_projectsearchunitbycode.setEnabled(true);
		}
		return v;
	}
	
	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDetach() {
		// Dropping the adapter means a view created after reattaching skips the restore until
		// updateView builds a new one.
		adapter = null;
		super.onDetach();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}
	/**
	 * Both the server success callback and a spinner selection post an empty message here to
	 * redraw the stock. A rate of 0 clears the field instead of dividing. For example, stockqty 24
	 * with unit 2 and unitrate1 12 gives 24 / 12 = 2 before ComFunc.keep4digits formats it.
	 */
	private Handler handleStock = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty first item is one of the placeholders updateView sets for missing data, so
			// the stock field is left alone.
			if (spinner_projectunit.getItemAtPosition(0).equals("")) {
				return;
			} else {

				unitrate = getUnitrate(ptypeid);
				if (unitrate == 0) {
					et_projectstock.setText("");
					return;
				}
				et_projectstock.setText(ComFunc.keep4digits(stockqty/ unitrate));
			}
		}
	};

	ArrayAdapter<String> adapter ;
	
	private void setAdapter(String[] list) {
		// The selection is the saved unit number minus one, so a preference of "2" selects index
		// 1. The saved number must not exceed the list length.
		if(list.length>0){//当list长度为0时表是选中的条码无信息 不执行
			spinner_projectunit.setClickable(true);
		adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_spinner_common,list); 
		// 设置下拉列表的风格 
		adapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinner_projectunit.setAdapter(adapter);
		// 初始化默认选中单据本次选择的单位
		spinner_projectunit.setSelection(Integer.parseInt(util.getunit()) - 1);
		}

	}

	/**
	 * Picks the rate by the saved unit number: "1" gives 1, "2" gives column unitrate1 and "3"
	 * gives unitrate2. If no row matches ptypeid, the field keeps its previous value and that
	 * value is returned.
	 */
	private double getUnitrate(String unitrate_ptypeid) {
		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		db.queryForList(new SQLiteTemplate.RowMapper<Double>() {

			@Override
			public Double mapRow(Cursor cursor, int index) {
				if (util.getunit().equals("1")) {
					unitrate = 1;
				}
				if (util.getunit().equals("2")) {
					unitrate = cursor.getDouble(cursor
							.getColumnIndex("unitrate1"));

				}

				if (util.getunit().equals("3")) {
					unitrate = cursor.getDouble(cursor
							.getColumnIndex("unitrate2"));

				}
				return unitrate;
			}
		}, "select unitrate1,unitrate2 from t_base_ptype  where typeid= ?",
				new String[] { unitrate_ptypeid });
		return unitrate;
	}

	private void getQtyFromNet(final String qtytypeid, final String qtybarcode) {

		// Sends FuncType GetCurrentQty, and the process listener adds typeid and barcode to the
		// parameters. On success the qty value is stored and the handler redraws the stock; a
		// result without qty only prints the exception.
		HttpUtils.httpGetObject(
				getActivity(), new String[] { "FuncType" },
				new String[] { "GetCurrentQty" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {

						try {
							stockqty =result.getDouble("qty");
							handleStock.sendEmptyMessage(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("typeid",
								qtytypeid));
						nameValuePairs.add(new BasicNameValuePair("barcode",
								qtybarcode));
						return true;
					}

				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						ToastUtil.showMessage(getActivity(),
								R.string.connect_error);

					}
				}, false);
	}

	// 跳获取商品图片
		@Override
		public void onClick(View v) {
			// Opens the picture screen for the loaded product's typeid. Before the first
			// updateView, data is null, and the resulting NullPointerException is caught, so
			// nothing opens.
			try {
				if (data.length() > 0) {
					btn_projectsearchunitbycode.setEnabled(true);
					Intent intentToPic = new Intent(getActivity(),
							GoodsPictureActivity.class);

					intentToPic.putExtra("typeid", data.getString("typeid"));
					startActivity(intentToPic);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}

	/**
	 * Clears only the three text fields; the caller resets the spinner.
	 */
	private void resetData() {
		et_projectname.setText("");
		et_projectstandard.setText("");
		et_projectstock.setText("");
	}
	@Override
	public void updateView(Object data) {
		String[] unitItem;
		
		// The unit list has three entries when the application reports more than two units,
		// otherwise two.
		if (WlbMiddlewareApplication.unitCount > 2)
				unitItem  = new String[3];
			else
				 unitItem  = new String[2];
			this.data = (JSONObject)data;
		try {
			// A missing key throws JSONException and skips every later step. For example, data
			// without barcode leaves the name and standard filled but starts no stock request and
			// builds no unit list. An empty object installs blank placeholder units, which
			// handleStock then ignores.
			if (this.data.length() > 0) {
			 
				et_projectname.setText(this.data.getString("fullname"));
				et_projectstandard.setText(this.data.getString("standard"));
				getQtyFromNet(this.data.getString("typeid"),this.data.getString("barcode"));
				ptypeid = this.data.getString("typeid");
				unitItem[0] = this.data.getString("unit1").equals("") ? "未设置基本单位" : this.data
						.getString("unit1");
				unitItem[1] = this.data.getString("unit2").equals("") ? "未设置辅助单位" : this.data
						.getString("unit2");
				if (WlbMiddlewareApplication.unitCount > 2) {
					unitItem[2] = this.data.getString("unit3").equals("") ? "未设置辅助单位2" : this.data
							.getString("unit3");
				}
				setAdapter(unitItem);
				btn_projectsearchunitbycode.setEnabled(true);
				
			} else {
				resetData();
				if (WlbMiddlewareApplication.unitCount > 2)
					setAdapter(new String[] {"", "" ,""});
				else
					setAdapter(new String[] {"", "" });
			spinner_projectunit.setClickable(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is kept for restoring the view and saved as a 1-based string, so position 2
		// is stored as "3", which getUnitrate maps to unitrate2. The stock is then recomputed for
		// the new unit.
		currentPosition = position;
		spinner_projectunit.setSelection(position);
			util.setunit(String.format("%s", (position + 1)));
			handleStock.sendEmptyMessage(0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Stays -1 until the user first picks a unit.
	 */
	int currentPosition = -1;
	
	

}
