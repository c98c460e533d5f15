/*
 * Shows one product looked up by typed code, picked product or scanned barcode, using the local
 * t_base_ptype table for its base fields and prices and server requests for its stock. searchMsg
 * runs the query, stores typeid and fullname in fields and posts the row to handleResult, which
 * fills the form and calls setQty. setQty fetches the current quantity and hands it to
 * handleStock, which shows it in the unit chosen in the spinner. The price tab is built locally
 * from the preprice columns. The stock tab asks the server per warehouse for the current typeid,
 * and the page field decides which loader a load-more event calls.
 */
package com.nordenia.wlbcommon.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.scanner.CaptureActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and the item-selected listener for the unit spinner,
 * so onClick and onItemSelected route by view id.
 */
public class SearchProjectActivityOLd extends ActivitySupport implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Button btn_report_basefile, btn_report_pricemsg, btn_report_stockspread;
	private LinearLayout ll_special_basefile, ll_pricemsg, ll_stockspread;
	private EditText et_projectnum, et_projectname, et_projectstandard, et_projectstock;
	private Spinner spinner_projectunit; 
	private Button btn_projectsearchnum, btn_delete_projectnum, btn_projectsearchidbycode, et_projectsearchunitbycode;
	
	private TableAdapter mAdapterPriceMsg,mAdapterStockSpread;
	private LoadMoreListView mListViewPriceMsg,mListViewStockSpread;
	
	private List<Map<String, Object>> mListPriceMsg = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mListStockSpread = new ArrayList<Map<String, Object>>();
	
	/**
	 * When true, both product queries only return products that have a t_base_ptypelimit row for
	 * the logged-in operator.
	 */
	private boolean isContorlPtype = false;
	
	private enum Page {PRICEMSG,STOCKSPREAD};
	/**
	 * Set when a list tab is opened and read in onLoadMore to choose between the price loader and
	 * the stock-spread loader.
	 */
	Page page;

	/**
	 * Written inside searchMsg's row mapper, not returned. An empty typeid means no product has
	 * been found yet, and onClick uses that to skip list loading. An empty fullname blocks the
	 * picture screen.
	 */
	String typeid = "", fullname = "";

	/**
	 * For what 1, fills the base fields from the searchMsg JSON, starts the stock request and
	 * loads the spinner with unit1 at position 0 and unit2 at position 1. An empty unit name is
	 * shown as placeholder text, so the spinner always has two entries. What -1 blanks the fields
	 * and the two tab lists and leaves a single empty spinner item.
	 */
	private Handler handleResult = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case -1:
				et_projectnum.setText("");
				et_projectname.setText("");
				et_projectstandard.setText("");
				et_projectstock.setText("");
				setAdapter(new String[]{""});
				spinner_projectunit.setClickable(false);
				mListPriceMsg.clear();
				mListStockSpread.clear();
				mAdapterPriceMsg.notifyDataSetChanged();
				mAdapterStockSpread.notifyDataSetChanged();
				break;
			case 1:
				JSONObject jObj = (JSONObject)msg.obj;
				try {
					et_projectnum.setText(jObj.getString("usercode"));	
					et_projectname.setText(jObj.getString("fullname"));	
					et_projectstandard.setText(jObj.getString("standard"));
					setQty();
					String[] unitItem = new String[]{(jObj.getString("unit1").equals("")?"未设置基本单位":jObj.getString("unit1")),
							(jObj.getString("unit2").equals("")?"未设置辅助单位":jObj.getString("unit2"))};
					setAdapter(unitItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			};
		};
	};
	
	/**
	 * stockqty holds the quantity returned by the server in the base unit. unitrate1 is the
	 * divisor for the second unit and starts at 1, so a division done before any lookup leaves the
	 * quantity unchanged.
	 */
	private double stockqty = 0,unitrate1 = 1;
	/**
	 * These two values form the stock request. Only one of them identifies the product, depending
	 * on whether it came from the picker or the scanner.
	 */
	private String qtytypeid;
	private String qtybarcode;
	/**
	 * Position 0 shows the base quantity. Any other position divides by unitrate1, so stockqty 24
	 * with unitrate1 12 shows 2; a rate of 0 (no second unit) leaves the field blank. keep4digits
	 * formats the result.
	 */
	private Handler handleStock = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(spinner_projectunit.getSelectedItemPosition() == 0){
				et_projectstock.setText(ComFunc.keep4digits(Double.valueOf(stockqty)));
			}else if(unitrate1 == 0){
				et_projectstock.setText("");
			}else {
				et_projectstock.setText(ComFunc.keep4digits(Double.valueOf(stockqty/unitrate1)));
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchproject);
		mContext = SearchProjectActivityOLd.this;
		getActionBar().setTitle(R.string.menu_detail_searchproject);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initWidget();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_search_barcode, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Home closes the screen, and the barcode action opens the scanner, whose result arrives
		// in onActivityResult.
		if(itemId == android.R.id.home){
			finish();
		}else if(itemId == R.id.abtn_search_barcode){
			toScanBarcode();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 从XML界面布局文件中找到组件
	 */
	private void initWidget(){
		btn_report_basefile = (Button)findViewById(R.id.btn_report_basefile);
		btn_report_pricemsg = (Button)findViewById(R.id.btn_report_pricemsg);
		
		//stockmanage 系统下隐藏商品零售价Tab
		if(WlbMiddlewareApplication.CONNECTSYS == "stockmanage")
			btn_report_pricemsg.setVisibility(View.GONE);
		
		btn_report_stockspread = (Button)findViewById(R.id.btn_report_stockspread);
		
		btn_report_basefile.setOnClickListener(this);
		btn_report_pricemsg.setOnClickListener(this);
		btn_report_stockspread.setOnClickListener(this);
		
		ll_special_basefile = (LinearLayout)findViewById(R.id.ll_special_basefile);
		ll_pricemsg = (LinearLayout)findViewById(R.id.ll_pricemsg);
		ll_stockspread = (LinearLayout)findViewById(R.id.ll_stockspread);
		
		et_projectnum = (EditText)findViewById(R.id.et_projectnum);
		btn_projectsearchnum = (Button)findViewById(R.id.btn_projectsearchnum);
		et_projectname = (EditText)ll_special_basefile.findViewById(R.id.et_projectname);
		et_projectstandard = (EditText)ll_special_basefile.findViewById(R.id.et_projectstandard);
		et_projectstock = (EditText)ll_special_basefile.findViewById(R.id.et_projectstock);
		spinner_projectunit = (Spinner)ll_special_basefile.findViewById(R.id.spinner_projectunit);
		et_projectsearchunitbycode = (Button)findViewById(R.id.et_projectsearchunitbycode);
		et_projectsearchunitbycode.setOnClickListener(this);
		
		spinner_projectunit.setOnItemSelectedListener(this);
		
		btn_projectsearchnum.setOnClickListener(this);
		
		// The two tabs use different list and title view ids inside their own containers.
		mListViewPriceMsg = (LoadMoreListView)ll_pricemsg.findViewById(R.id.listView);
		mListViewStockSpread = (LoadMoreListView)ll_stockspread.findViewById(R.id.listView1);
		
		mAdapterPriceMsg= new TableAdapter(this,mListViewPriceMsg,false);
		mAdapterStockSpread = new TableAdapter(this,mListViewStockSpread,false);
		
		// Columns are registered before initAdapter receives the title layout, and the backing
		// lists are attached after that.
		addTableFiled(mAdapterPriceMsg,Page.PRICEMSG);
		addTableFiled(mAdapterStockSpread,Page.STOCKSPREAD);
		
		mAdapterPriceMsg.initAdapter((LinearLayout)ll_pricemsg.findViewById(R.id.title_layout));
		mAdapterStockSpread.initAdapter((LinearLayout)ll_stockspread.findViewById(R.id.title_layout1));
		
		initListView(mListViewPriceMsg,mAdapterPriceMsg,mListPriceMsg);
		initListView(mListViewStockSpread,mAdapterStockSpread,mListStockSpread);

		// Reads the server switch that sets the operator product limit for both SQL queries.
		isContorlPtype = getServerConfigByBoolean(getString(R.string.basic_cunhuo));
	}

	/**
	 * The adapter and the list view share the same list instance, so the loaders only append to it
	 * and call notifyDataSetChanged.
	 */
	private void initListView(LoadMoreListView listView,TableAdapter adapter,List<Map<String,Object>> list){
		adapter.setTableData(list);
		listView.setAdapter(adapter);
		listView.setListItem(list);
	}
	
	/**
	 * Both tables start with a row-number column 80 wide. The price table adds price type and
	 * price, and the stock table adds warehouse and quantity.
	 */
	private void addTableFiled(TableAdapter adapter ,Page page){
		adapter.addField("rownum",getRString(R.string.searchproject_row),80);
		if(page == Page.PRICEMSG){
			adapter.addField("pricetype",getRString(R.string.searchproject_pricetype), 300);
			adapter.addField("price",getRString(R.string.recommend_price));
		}else{
			adapter.addField("stock",getRString(R.string.stock));
			adapter.addField("number",getRString(R.string.searchproject_amount), 120);
		}
	}	
	
	/**
	 * The empty item-click listener is kept only to satisfy the setter. Each load-more event
	 * reloads the table of whichever tab page currently names.
	 */
	private void setupListView(LoadMoreListView listView){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}			
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore(int pageIndex) {
				if(page == Page.PRICEMSG){
					getListData();
				}else{
					getListData1();
				}
			}
		});
		refreshListView(listView);
	}
	
	private void refreshListView(LoadMoreListView listView){
		listView.refresh();
	}
	
	/**
	 * 获取商品零售价列表数据
	 */
	private List<Map<String, Object>> getListData(){
		// With no code typed there is nothing to look up, and the list is returned unchanged.
		if("".equals(et_projectnum.getText().toString().trim()))
			return mListPriceMsg;
		// Maps row numbers to price-type labels. Row 1 takes array element 5, and rows 2 to 6 take
		// elements 0 to 4.
		String[] listPrice=getResources().getStringArray(R.array.wholesale);
		Map<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put("1", listPrice[5]);
		tempMap.put("2", listPrice[0]);
		tempMap.put("3", listPrice[1]);
		tempMap.put("4", listPrice[2]);
		tempMap.put("5", listPrice[3]);
		tempMap.put("6", listPrice[4]);
		// searchMsg also posts the row to handleResult, so loading prices refreshes the base
		// fields and starts another stock request.
		JSONObject jObj = searchMsg("usercode",et_projectnum.getText().toString().trim());
		if(jObj == null){
			mListViewPriceMsg.loadComplete(0);
			return mListPriceMsg;
		}
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			// Row 1 shows preprice4, the price matched to the array element 5 label.
			map.put("rownum", 1);
			map.put("pricetype", tempMap.get("1"));
			map.put("price", jObj.getString("preprice4"));
			mListPriceMsg.add(map);
			// Rows 2 to 4 read preprice1 to preprice3, and rows 5 and 6 read preprice5 and
			// preprice6. For example, i=3 reads preprice2 and i=5 reads preprice5.
			for(int i=2;i<=6;i++){
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("rownum", i);
				map1.put("pricetype",tempMap.get(i+""));
				if(i<5)
					map1.put("price",jObj.getString("preprice"+(i-1)));
				else
					map1.put("price",jObj.getString("preprice"+i));
				mListPriceMsg.add(map1);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		mAdapterPriceMsg.notifyDataSetChanged();
		mListViewPriceMsg.loadComplete(0);
		return mListPriceMsg;
	}
	
	private void getListData1(){
		// Sends FuncType GetOneStorage with a json body from postParams. On failure it ends the
		// loading state and shows a no-data message.
		HttpUtils.httpGetArray(mContext,new String[]{"FuncType"},new String[]{"GetOneStorage"} 
		, R.string.uploading,new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>(){

			@Override
			public void doHttpSucess(JSONArray result) {
				setListData(result);
			}
			
		},new HttpAsyncTaskBase.OnHttpProcessListener(){

			@Override
			public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
				nameValuePairs.add(new BasicNameValuePair("json", postParams()));
				return true;
			}
			
		},new HttpAsyncTaskBase.OnHttpErroListener(){

			@Override
			public void doHttpError() {
				mListViewStockSpread.loadComplete(0);
				ToastUtil.showMessage(mContext, R.string.nodatafound);
			}
			
		},false);
	}
	/**
	 * Builds the request body {"ptypeid": typeid} from the product last found by searchMsg.
	 */
	protected String postParams(){
		JSONObject row = new JSONObject();
		try {				
			row.put("ptypeid", typeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row.toString();
	}

	/**
	 * Turns each array element into a row with a 1-based rownum, the warehouse name from kfullname
	 * and qty. An element that fails to parse is skipped, but its index still uses up a row
	 * number.
	 */
	protected void setListData(JSONArray result){
		int recordcount = 0;
		for(int i=0;i<result.length();i++){
			try {
				JSONObject jsonObject = result.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("rownum", i+1);
				map.put("stock", jsonObject.getString("kfullname"));
				map.put("number", jsonObject.getString("qty"));
				mListStockSpread.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mAdapterStockSpread.notifyDataSetChanged();
		// recordcount is never raised, so the list always reports 0.
		mListViewStockSpread.loadComplete(recordcount);
	}
	
	private void setAdapter(String[] list){
    	// An empty array leaves the spinner and its current adapter as they are.
    	if(list.length > 0){
    		spinner_projectunit.setClickable(true);
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner_common, list);
        	adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        	spinner_projectunit.setAdapter(adapter);
    	}
    }
	
	/**
	 * 查询本地数据表t_base_ptype，获取商品信息
	 */
	protected JSONObject searchMsg(String key,String value){
		JSONObject jObj = this.db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>(){
			@Override
			public JSONObject mapRow(Cursor cursor, int index) {
				JSONObject jObj = new JSONObject();
				Double price1 = 0.00, price2 = 0.00, price3 = 0.00, price4 = 0.00
						, price5 = 0.00, price6 = 0.00, qty = 0.00;
				String barcode = "", usercode = "", unit1 = "", unit2 = "", standard = "";
				int sonnum = 0;
				// typeid and fullname are assigned to the activity fields, so a match overwrites
				// the product that later tab loads and the picture button use.
				typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				barcode = cursor.getString(cursor.getColumnIndex("barcode"));
				usercode = cursor.getString(cursor.getColumnIndex("usercode"));
				fullname = cursor.getString(cursor.getColumnIndex("fullname"));
				unit1 = cursor.getString(cursor.getColumnIndex("unit1"));
				unit2 = cursor.getString(cursor.getColumnIndex("unit2"));
				standard = cursor.getString(cursor.getColumnIndex("standard"));
				sonnum = cursor.getInt(cursor.getColumnIndex("sonnum"));
				qty = cursor.getDouble(cursor.getColumnIndex("qty"));
				price1 = cursor.getDouble(cursor.getColumnIndex("preprice1"));
				price2 = cursor.getDouble(cursor.getColumnIndex("preprice2"));
				price3 = cursor.getDouble(cursor.getColumnIndex("preprice3"));
				price4 = cursor.getDouble(cursor.getColumnIndex("preprice4"));
				price5 = cursor.getDouble(cursor.getColumnIndex("preprice5"));
				price6 = cursor.getDouble(cursor.getColumnIndex("preprice6"));
				
				try {
					jObj.put("typeid", typeid);
					jObj.put("barcode", barcode);
					jObj.put("usercode", usercode);
					jObj.put("fullname", fullname);
					jObj.put("unit1", unit1);
					jObj.put("unit2", unit2);
					jObj.put("standard", standard);
					jObj.put("sonnum", sonnum);
					jObj.put("qty", qty);
					jObj.put("preprice1", price1);
					jObj.put("preprice2", price2);
					jObj.put("preprice3", price3);
					jObj.put("preprice4", price4);
					jObj.put("preprice5", price5);
					jObj.put("preprice6", price6);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return jObj;
			}
		},"SELECT a.[typeid],a.[barcode],a.[usercode],a.[fullname],a.[standard],a.[sonnum],a.[qty],a.[unit1],a.[unit2],"
				+ "a.[preprice1],a.[preprice2],a.[preprice3],a.[preprice4],a.[preprice5],a.[preprice6] "
				+ "FROM [t_base_ptype] a "
				+ "left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=? "
				+ "WHERE a.deleted = 0 and a.sonnum = 0 and a." + key + " = ? and (?='0' or not pl.rowid is null)",new String[]{WlbMiddlewareApplication.OPERATORID,value,isContorlPtype?"1":"0"});

		// No match clears the stock request keys and the found product, blanks the form and shows
		// a message. A match is handed to
		// handleResult, so the form fills only after this call returns.
		if(jObj == null || jObj.length() == 0){
			qtytypeid = "";
			qtybarcode = "";
			typeid = "";
			fullname = "";
			handleResult.sendEmptyMessage(-1);
			showToast(Integer.valueOf(R.string.search_nodata));
		}else {
			Message msg = handleResult.obtainMessage();
			msg.what = 1;
			msg.obj = jObj;
			handleResult.sendMessage(msg);
		}
    	return jObj;
	}
	
	/**
	 * 处理选择商品或扫描条码后的返回结果
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == RESULT_OK)
    	{
    		// Product selection returns a typeid, and the scanner returns a barcode. The message
    		// posted by searchMsg runs only after this method returns, so the qtytypeid set here
    		// is already in place when handleResult calls setQty.
    		switch(requestCode) {
    		case TO_SELECT_PTYPE:
    			qtytypeid = data.hasExtra("typeid")?data.getStringExtra("typeid"):"";
    			qtybarcode = "";
    			searchMsg("typeid", qtytypeid);
    			if(!qtytypeid.equals(""))
    				setQty();
    			break;
    		case TO_GET_BARCODE:
    			qtybarcode = data.getStringExtra("barcode");
    			qtytypeid = "";
    			searchMsg("barcode", qtybarcode);
    			if(!qtybarcode.equals("")){
    				// The barcode is also resolved to a typeid, because getUnitrate in setQty
    				// looks up the unit rate by typeid.
    				qtytypeid = getPtypeIdByBarcode(qtybarcode);
    				setQty();
    			}
    			break;
    		}
    	}
    }
    
    /**
     * Uses the same deleted, leaf-product and operator-limit filters as searchMsg, and returns the
     * matching typeid.
     */
    protected String getPtypeIdByBarcode(String barcode) {
    	String ptypeid = this.db.getStringFromSQL("select a.typeid from t_base_ptype a left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=? where a.barcode = ? and a.deleted = 0 and a.sonnum = 0 and (?='0' or not pl.rowid is null)",
				new String[]{WlbMiddlewareApplication.OPERATORID,barcode,isContorlPtype?"1":"0"});
		return ptypeid;
	}
    
    
	/**
	 * The mapper writes the unitrate1 field directly. If typeid matches no row, the previous rate
	 * stays and is returned.
	 */
	private double getUnitrate(String key){
    	db.queryForList(new SQLiteTemplate.RowMapper<Double>(){
			@Override
			public Double mapRow(Cursor cursor, int index) {
				unitrate1 = cursor.getDouble(cursor.getColumnIndex("unitrate1"));
				return unitrate1;
			}
    	},"select unitrate1 from t_base_ptype  where typeid= ?"	
    	, new String[] { key });
    	return unitrate1;
    }
	private void setQty(){
		// Sends GetCurrentQty with both typeid and barcode. On success it stores qty, refreshes
		// the unit rate from the local table and then signals handleStock, so the division uses
		// the new rate.
		HttpUtils.httpGetObject(mContext,new String[]{"FuncType"},new String[]{"GetCurrentQty"}
    	, -1,new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>(){

			@Override
			public void doHttpSucess(JSONObject result) {
				Log.v("result------------", result.toString());
				try {
					stockqty = result.getDouble("qty");
					unitrate1 = getUnitrate(qtytypeid);
					handleStock.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    		
    	},new HttpAsyncTaskBase.OnHttpProcessListener(){

			@Override
			public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
				nameValuePairs.add(new BasicNameValuePair("typeid", qtytypeid));
				nameValuePairs.add(new BasicNameValuePair("barcode", qtybarcode));
				return true;
			}
    		
    	},new HttpAsyncTaskBase.OnHttpErroListener(){

			@Override
			public void doHttpError() {
				ToastUtil.showMessage(mContext, R.string.nodatafound);				
			}
    		
    	},false);
	}
	/**
	 * 转到扫一扫界面
	 */
	private void toScanBarcode(){
		Intent intent = new Intent();
		intent.setClass(mContext, CaptureActivity.class);
		startActivityForResult(intent,TO_GET_BARCODE);
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId==R.id.btn_projectsearchnum){
			Ptype(et_projectnum.getText().toString().trim(),"fromSearchProject");
		}else if(viewId==R.id.et_projectsearchunitbycode){
			// The picture screen is opened only after a product has been found, and it receives
			// that product's typeid.
			if("".equals(fullname))
				return;
			Intent intentToPic = new Intent(this,GoodsPictureActivity.class);
			intentToPic.putExtra("typeid", typeid);
			startActivity(intentToPic);
		}else if(viewId==R.id.btn_report_basefile){
			ll_special_basefile.setVisibility(View.VISIBLE);
			ll_pricemsg.setVisibility(View.INVISIBLE);
			ll_stockspread.setVisibility(View.INVISIBLE);
		}else if(viewId==R.id.btn_report_pricemsg){
			ll_special_basefile.setVisibility(View.INVISIBLE);
			ll_pricemsg.setVisibility(View.VISIBLE);
			ll_stockspread.setVisibility(View.INVISIBLE);
			page = Page.PRICEMSG;
			// With no product loaded, the tab only ends its loading state instead of fetching
			// data.
			if("".equals(typeid)){
				mListViewPriceMsg.loadComplete(0);
			}else{
				setupListView(mListViewPriceMsg);
			}
		}else if(viewId==R.id.btn_report_stockspread){
			ll_special_basefile.setVisibility(View.INVISIBLE);
			ll_pricemsg.setVisibility(View.INVISIBLE);
			ll_stockspread.setVisibility(View.VISIBLE);
			page = Page.STOCKSPREAD;
			if("".equals(typeid)){
				mListViewStockSpread.loadComplete(0);
			}else{
				setupListView(mListViewStockSpread);
			}
		}	
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Redisplays the stock in the newly chosen unit through handleStock.
		spinner_projectunit.setSelection(position);
		handleStock.sendEmptyMessage(0);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
