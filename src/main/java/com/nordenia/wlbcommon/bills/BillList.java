/*
 * Shows a paged, checkable table of locally stored bills (rows of dlyndx with their detail lines
 * in bakdly summed per bill), filtered by bill type, submit state, the operator and per-login
 * customer, stock and product limits. onCreate reads the permission and config flags, builds the
 * tax map, sets up the TableAdapter and LoadMoreListView, then fills billMap. Pages of 20 rows
 * come from getBillListData, which binds one parameter array to both the page query and the count
 * query. Menu actions work on the checked rows or the tapped row, check module rights through
 * menulimit, and open bill screens with request code TO_ADD_BILL so onActivityResult reloads the
 * list. Subclasses change the title, columns, SQL and totals through the protected hooks.
 */
package com.nordenia.wlbcommon.bills;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;
import com.nordenia.wlbmiddleware.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillList extends ActivitySupport implements View.OnClickListener {

	protected LoadMoreListView listView;
	protected Button btnNew;
	protected Button btnView;
	private Button btnSubmit;
	private Button btnDelete;
	protected CheckBox checkbox_All;
	protected Map<Integer, Class<?>> billMap; //所有单据的class和界面的映射表
	protected boolean canViewOther = false; //查看非本人录单的权限
	/**
	 * Backing rows shared by the adapter and the list view; each row is a map keyed by the names
	 * getBillListData writes, and pages are appended to it.
	 */
	protected List<Map<String, Object>> mListItem = new ArrayList<Map<String, Object>>();
	protected TableAdapter tableAdapter;
	/**
	 * Spliced straight into the SQL IN clause, so it only takes effect when vchtype is 0;
	 * subclasses replace it to change which types the mixed list shows.
	 */
	protected String vchtypeStr = "150,151,11,45,21"; //采购下单,销售下单,销售单,销售退货单,调拨单
	/**
	 * Taken from the "pageparam" extra, 0 when absent; 0 selects every type in vchtypeStr, any
	 * other value selects just that type.
	 */
	protected Integer vchtype;
	/**
	 * Bill type to whether the bill config shows the tax-inclusive total; types with no entry get
	 * null here.
	 */
	protected HashMap<Integer,Boolean> includetaxList;
	protected boolean controlPtypeLimit = false; //商品限制
	protected boolean controlCtypeLimit = false; //客户限制
	protected boolean controlVtypeLimit = false; //供应商限制
	protected boolean controlKtypeLimit = false; //仓库限制

	/**
	 * Called from onCreate before vchtype is read, so an override can't rely on vchtype yet.
	 */
	protected void setViewTitle() {
		this.getActionBar().setTitle(R.string.billlist);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this.getApplicationContext());
		inflater.inflate(R.menu.menu_billlist, menu);
		// billMap has no key 0, so in the mixed list the add action could not open anything
		// anyway.
		if (this.vchtype == 0)
		{
			menu.findItem(R.id.abtn_add).setVisible(false);
			menu.findItem(R.id.abtn_overflowmenu_djpz).setVisible(false);
		}
		if (this.vchtype == 500)
		{
			menu.findItem(R.id.abtn_overflowmenu_djpz).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.abtn_add) {
			newBill();
		} else if (id == R.id.abtn_overflowmenu_commit) {
			doSubmit();
		} else if (id == R.id.abtn_overflowmenu_print) {
			// Printing needs at least one checked row and no checked row still unsubmitted; these
			// early returns give false without calling super.
			if (tableAdapter.getHasItemChecked() == false ){
				ToastUtil.showMessage(mContext, R.string.nobilltoprint);
				return result;
			}else if (this.isAllCheckedBillUploaded() == false){
				ToastUtil.showMessage(mContext, R.string.unuploadbillcannotbeprint);
				return result;
			}else {
				toBillListPrint();
			}
		} else if (id == R.id.abtn_overflowmenu_djpz) {
			toBillConfig();
		} else if (id == R.id.abtn_overflowmenu_delete) {
			deleteBill();
		}
		
		// Every handled branch except the blocked print falls through here, so the returned value
		// always comes from the base class.
		result = super.onOptionsItemSelected(item);
		return result;
	}

	protected void toBillListPrint() {
		Intent i = new Intent(this, BillListPrint.class);
		i.putExtra("vchtype", this.vchtype);
		// Checked rows are flattened into groups of four lists per bill; see billlistToPrint.
		i.putExtra("billlist", this.billlistToPrint());
		this.startActivity(i);
	}

	protected void toBillConfig() {
		Intent i = new Intent();
		i.setClass(mContext, BillConfig.class);
		i.putExtra("vchtype", this.vchtype);
		this.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list);
		this.setViewTitle();
		vchtype = getIntent().getIntExtra("pageparam", 0);
		checkbox_All = (CheckBox) findViewById(R.id.checkBox_all);
		// The all checkbox is a SQL parameter, so toggling it reloads: checked passes "1" and
		// lists submitted bills too, unchecked passes "0" and keeps only bills with submitcount 0.
		checkbox_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshList();
			}
		});
		// These flags are read once per creation; sqlParams turns each into "1" or "0" for the
		// queries.
		canViewOther = getHasLimit(getRString(R.string.BillList_permission_scanbill));
		controlPtypeLimit = getServerConfigByBoolean(getRString(R.string.basic_cunhuo));
		controlCtypeLimit = getServerConfigByBoolean(getRString(R.string.basic_kehu));
		controlVtypeLimit = getServerConfigByBoolean(getRString(R.string.basic_gongyingshang));
		controlKtypeLimit = getServerConfigByBoolean(getRString(R.string.basic_cangku));
		// Must run before initListView, because that method loads the first page and dealWithTotal
		// reads includetaxList for every row.
		initIncludeTaxList();
		initListView();
		// Built last; nothing in initListView or the loading path reads billMap, only the new and
		// view actions do.
		initBillDictionary();
	}
	
	//初始化包含税总额
	protected void initIncludeTaxList(){
		// An entry is true only when t_base_vchconfigdetail holds visible "1" for the title 价税合计
		// and that type; types such as 21 are left out and later use discounttotal.
		includetaxList = new HashMap<Integer,Boolean>();
		includetaxList.put(150,checkedInBillConfig("价税合计",150)); //采购下单
		includetaxList.put(34, checkedInBillConfig("价税合计",34));//采购单
		includetaxList.put(6, checkedInBillConfig("价税合计",6));//采购退购
		includetaxList.put(151, checkedInBillConfig("价税合计",151));//销售下单
		includetaxList.put(11, checkedInBillConfig("价税合计",11));//销售单
		includetaxList.put(45, checkedInBillConfig("价税合计",45));//销售退回单
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void initBillDictionary() {
		// Types without an entry can be listed but never created or opened from this screen; the
		// view methods skip them without a message.
		billMap = new HashMap<Integer, Class<?>>();
		billMap.put(150, PurchasesOrderBill.class); // 采购下单
		billMap.put(151, SaleOrderBill.class); // 销售下单
		billMap.put(11, SaleBill.class); // 销售单
		billMap.put(45, SaleBackBill.class); // 销售退货单
		billMap.put(21, TransferringBill.class);//调拨单
	}

	/**
	 * Overridable column set; the keys must match the keys written in getBillListData, and
	 * billlistToPrint reads date, qty, discounttotal, vchname, bfullname and summary by these same
	 * keys.
	 */
	protected void initTableAdapterField() {
		tableAdapter.addField("date",  getRString( R.string.BillList_sub_fielddate),170);
		tableAdapter.addField("bfullname",   getRString(R.string.BillList_sub_fieldbfullname)); 
		tableAdapter.addField("status",   getRString(R.string.BillList_sub_fieldstatus) ,150);
		tableAdapter.addField("qty",  getRString(R.string.BillList_sub_fieldqty),80);
		// The "discounttotal" column shows whichever total dealWithTotal picked, not always the
		// discounted total.
		tableAdapter.addField("discounttotal",  getRString(R.string.BillList_sub_fieldtotal),150);
		tableAdapter.addField("vchname",  getRString(R.string.BillList_sub_fieldvchname),200);
		tableAdapter.addField("loginname",  getRString(R.string.BillList_sub_fieldloginname),160);
		tableAdapter.addField("summary",  getRString(R.string.BillList_sub_fieldsummary),500);
	}
	
	private void initListView() { 
		listView = (LoadMoreListView) findViewById(R.id.ListView01);
		tableAdapter = new TableAdapter(this, listView,true);
		// Added before the overridable fields, so the check column always comes first; it reads
		// each row's "checked" key.
		tableAdapter.addField(TableAdapter.ColType.CHECK, "checked", "", 70,true);
		
		initTableAdapterField();
		
		// Called after every field is added, and the footer width below is taken from the finished
		// table.
		tableAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		tableAdapter.setTableData(mListItem);
		listView.setListItem(mListItem);
		listView.setAdapter(tableAdapter);
		
		listView.setHorizontalScrollView((MyHorizontalScrollView) findViewById(R.id.HorizontalScrollView01));
		listView.setFootViewWidth(tableAdapter.getViewWidth());
		// Each load-more request passes the current offset, and getBillListData appends the next
		// 20 rows from it.
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					public void onLoadMore(int offset) {
						getBillListData(offset);
					}
				});
		refreshList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// The position indexes mListItem directly, the same list the adapter shows.
				viewBill(position);
			}
		});
	}
	
	/**
	 * Bill k of the checked rows fills entries 4k to 4k+3: [vchname], [date, qty, total],
	 * [bfullname], [summary]. Two checked rows give eight entries; no checked rows give an empty
	 * list.
	 */
	protected ArrayList<ArrayList<String>> billlistToPrint(){
		ArrayList<ArrayList<String>> billlist = new ArrayList<ArrayList<String>>();	
		for(int i=0; i<tableAdapter.getCount(); i++)
		{
			if(tableAdapter.getRowIsChecked(i))
			{
				ArrayList<String> list1 = new ArrayList<String>(); 
				String vchname = tableAdapter.getCellValueByString("vchname",i);
				list1.add(vchname);
				
				ArrayList<String> list2 = new ArrayList<String>();
				String date = tableAdapter.getCellValueByString("date",i);
				list2.add(date);
				String qty = tableAdapter.getCellValueByString("qty",i);
				list2.add(qty);
				String total = tableAdapter.getCellValueByString("discounttotal",i);			
	            list2.add(total);
				
				ArrayList<String> list3 = new ArrayList<String>();
				String bfullname = tableAdapter.getCellValueByString("bfullname",i);
				list3.add(bfullname);
				
				ArrayList<String> list4 = new ArrayList<String>();
				String summary = tableAdapter.getCellValueByString("summary", i);
				list4.add(summary);
				

				billlist.add(list1);
				billlist.add(list2);
				billlist.add(list3);
				billlist.add(list4);
			}
		}
		return billlist;
	}
	
	protected boolean checkedInBillConfig(String string,int vchtype){		
	    String visible = db.getStringFromSQL("select [visible] from t_base_vchconfigdetail where vchtype=? and [titlename] = ?", new String[] { String.valueOf(vchtype),string});		  	   
	    // Only the exact text "1" counts as shown; any other value gives false.
	    return visible.equals("1")?true:false;		
	}

	/**
	 * Repeats the joins and WHERE clause of sqlForList with the same 14 placeholders in the same
	 * order, because both queries are bound with one sqlParams array; a filter changed in one must
	 * be changed in the other.
	 */
	protected String sqlForListCount() {
		// The bak subquery picks bills with at least one product line that has no
		// t_base_ptypelimit row for this login, and the last condition drops those bills when the
		// product limit is on. The second stock check is skipped for type 21.
		return "select a.vchcode "
			+ "from dlyndx a "
			+ "left join t_base_vchtype d on a.vchtype=d.vchtype "
			+ "left join t_base_btypelimit bl on a.btypeid = bl.typeid and bl.loginid=? "
			+ "left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid=? "
			+ "left join t_base_stocklimit sl2 on a.ktypeid2 = sl2.typeid and sl2.loginid=? "
			+ "left join (select distinct vchcode from bakdly dly " 
			+ "           left join t_base_ptypelimit pl "  
			+ "           on dly.ptypeid = pl.typeid and pl.loginid=? "
			+ "           where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode "
			+ "where ((?='0' and a.vchtype in (" + vchtypeStr + ")) or ?=a.vchtype) "
			+ "and (?='1' or a.submitcount=0) "
			+ "and (?='1' or a.loginid = ?) "
			+ "and (d.saletype=0 or (d.saletype=1 and (?='0' or a.btypeid = '' or not bl.rowid is null)) or "
			+ "	 (d.saletype=-1 and (?='0' or a.btypeid = '' or not bl.rowid is null))) "
			+ "and (?='0' or a.ktypeid = '' or not sl.rowid is null) "
			+ "and (a.vchtype = 21 or (a.vchtype <> 21 and (?='0' or a.ktypeid2 = '' or not sl2.rowid is null)) ) "
			+ "and (?='0' or bak.vchcode is null)";
	}

	/**
	 * Subquery c sums qty and all three totals over every bakdly line of a bill, giving one row
	 * per bill; the remaining joins and filters match sqlForListCount.
	 */
	protected String sqlForList() {
		return "select a.date,a.vchtype,a.vchcode,b.fullname as bfullname,a.submitcount,c.qty,c.total,c.discounttotal,c.tax_total,d.vchname,f.loginname,a.summary "
				+ "from dlyndx a "
				+ "left join t_base_btype b on a.btypeid=b.typeid "
				+ "left join (select vchcode,sum(qty) as qty,sum(total) as total,sum(discounttotal) as discounttotal,sum(tax_total) as tax_total  from bakdly group by vchcode) c on c.vchcode=a.vchcode "
				+ "left join t_base_vchtype d on a.vchtype=d.vchtype "
				+ "left join t_sys_loginuser f on a.loginid=f.loginid "
				+ "left join t_base_btypelimit bl on a.btypeid = bl.typeid and bl.loginid=? "
				+ "left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid=? "
				+ "left join t_base_stocklimit sl2 on a.ktypeid2 = sl2.typeid and sl2.loginid=? "
				+ "left join (select distinct vchcode from bakdly dly " 
				+ "           left join t_base_ptypelimit pl "  
				+ "           on dly.ptypeid = pl.typeid and pl.loginid=? "
				+ "           where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode "
				+ "where ((?='0' and a.vchtype in (" + vchtypeStr + ")) or ?=a.vchtype) "
				+ "and (?='1' or a.submitcount=0) "
				+ "and (?='1' or a.loginid = ?) "
				+ "and (d.saletype=0 or (d.saletype=1 and (?='0' or a.btypeid = '' or not bl.rowid is null)) or "
				+ "	 (d.saletype=-1 and (?='0' or a.btypeid = '' or not bl.rowid is null))) "
				+ "and (?='0' or a.ktypeid = '' or not sl.rowid is null) "
				+ "and (a.vchtype = 21 or (a.vchtype <> 21 and (?='0' or a.ktypeid2 = '' or not sl2.rowid is null)) ) "
				+ "and (?='0' or bak.vchcode is null)";
	}

	/**
	 * Order matters: four operator ids for the limit joins, vchtype twice for the type test, the
	 * all flag, canViewOther, the operator for the owner test, then the customer flag for saletype
	 * 1, the supplier flag for saletype -1, the stock flag twice for ktypeid and ktypeid2, and the
	 * product flag.
	 */
	protected String[] sqlParams() {
		return new String[] {WlbMiddlewareApplication.OPERATORID,WlbMiddlewareApplication.OPERATORID,
				WlbMiddlewareApplication.OPERATORID,WlbMiddlewareApplication.OPERATORID,String.valueOf(this.vchtype),String.valueOf(this.vchtype),
				checkbox_All.isChecked() ? "1" : "0",canViewOther ? "1" : "0",WlbMiddlewareApplication.OPERATORID,
				controlCtypeLimit ? "1" : "0", controlVtypeLimit ? "1" : "0", 
				controlKtypeLimit ? "1" : "0", controlKtypeLimit ? "1" : "0", controlPtypeLimit ? "1" : "0"};
	}
	
	/**
	 * Type 4 uses total. A type mapped to true in includetaxList uses tax_total. Any other type
	 * uses discounttotal. For example, type 11 with visible "1" shows tax_total, while type 21 has
	 * no entry and shows discounttotal.
	 */
	protected String dealWithTotal(Cursor cursor,int i,int rowvchtype){
        String total;
	    if(rowvchtype == 4){ //组装单		  
	    	total = ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("total")));
	    }else{
	    	// The null check is needed because unboxing a missing map entry into boolean would
	    	// throw a NullPointerException.
	    	if(includetaxList.get(rowvchtype)!=null){
		    	boolean includeTax = includetaxList.get(rowvchtype);
			    if(includeTax){		
			    	total = ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("tax_total")));
			    }else{
			    	total = ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("discounttotal")));
			    }	    	
	    	}else{
	    		total = ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("discounttotal")));
	    	}
	    }
	    return total;
	}

	@SuppressWarnings("unchecked")
	protected void getBillListData(int offset) { 
		String[] params = sqlParams();		
		mListItem.addAll(db.queryForList(new SQLiteTemplate.RowMapper<HashMap<String, Object>>() {
							public HashMap<String, Object> mapRow( Cursor cursor, int i) { 
								HashMap<String, Object> map = new HashMap<String, Object>();
								// Every loaded row starts unchecked.
								map.put("checked", false);
								map.put("date",cursor.getString(cursor.getColumnIndex("date"))); 
								map.put("bfullname", cursor.getString(cursor.getColumnIndex("bfullname")));
								
								// A count of 0 shows the unsubmitted text; any other count is
								// formatted into the submit-times string.
								int count = cursor.getInt(cursor.getColumnIndex("submitcount"));
								if(count==0)
									map.put("status",getRString(R.string.BillList_sub_unsubmit));
								else
									map.put("status", String.format(getRString(R.string.BillList_sub_submittimes),count));
								
								map.put("qty",ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("qty"))));			
								int rowvchtype = cursor.getInt(cursor.getColumnIndex("vchtype"));
								String total = dealWithTotal(cursor, i, rowvchtype);								
								
								map.put("discounttotal", total );
								
								map.put("vchtype", rowvchtype);
								
								map.put("vchname", cursor.getString(cursor.getColumnIndex("vchname")));
                                map.put("loginname", cursor.getString(cursor.getColumnIndex("loginname")));
								String summary = cursor.getString(cursor.getColumnIndex("summary"));
								// Summaries over 59 characters are cut to 59 and given "...", so
								// an 80-character summary becomes 62 characters.
								if(summary.length()>59)
									summary = summary.substring(0, 59)+"...";
								map.put("summary", summary);
								// vchtype and vchcode are stored in the row even though they are
								// not columns; the view, submit, delete and permission code read
								// them from here.
								map.put("vchcode", cursor.getInt(cursor.getColumnIndex("vchcode")));
								return map;
							}
						}, sqlForList(),
						params, offset, 20));
		// The total row count, from the same parameters, goes to the list view after each page.
		listView.loadComplete(db.getCount(sqlForListCount(), params));
	}

	@Override
	public void onClick(View v) {
		if (v == btnNew) {
			newBill();
		} else if (v == btnView) {
			viewBill();
		} else if (v == btnSubmit) {
			doSubmit();
		} else if (v == btnDelete) {
			deleteBill();
		}
	}

	/**
	 * Does nothing when the current vchtype has no screen in billMap; request code TO_ADD_BILL makes
	 * the list reload on return.
	 */
	protected void newBill() {
		if (billMap.containsKey(vchtype)) {
			Intent i = new Intent();
			i.setClass(mContext, billMap.get(vchtype));
			i.putExtra("vchtype", vchtype);
			startActivityForResult(i, TO_ADD_BILL);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any return from a bill screen reloads the list, whatever the result code.
		if(requestCode==TO_ADD_BILL)
			refreshList();
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Maps a bill type to a module menu id; types not in the switch keep "0" and always pass.
	 * Others pass only when t_base_menulimit has a row for that id and the current operator.
	 */
	private boolean menulimit(int vchtype){
		String menuid = "0";
		switch (vchtype) {
		case 6:
			menuid = "3"; //采购退货
			break;
		case 34:
			menuid = "2"; //采购单
			break;
		case 150:
			menuid = "1"; //采购下单
			break;
		case 151:
			menuid = "4"; //销售下单
			break;
		case 10000:
			menuid = "11";
			break;
		case 10001:
			menuid = "12";
			break;
		case 10002:
			menuid = "13";
			break;
		case 10003:
			menuid = "14";
			break;
		case 10004:
			menuid = "15";
			break;
		case 10005:
			menuid = "16";
			break;
		case 4:
			menuid = "7"; //组装单
			break;
		case 11:
			menuid = "5"; //销售单
			break;
		case 45:
			menuid = "6"; //销售退货单
			break;
		case 21:
			menuid = "8"; //调拨单
			break;
		}
		if(menuid.equals("0"))
		{
			//没有权限限制的单据直接过掉
			return true;
		}
		else
		{
			if(db.isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?", new String[]{menuid,WlbMiddlewareApplication.OPERATORID}))
				return true;
			else
				return false;
		}
	}

	private void viewBill() {
		// Works on the adapter's selected row, unlike viewBill(int), which takes a list position.
		Map<String, Object> map = tableAdapter.getSelectedRowData();
		if (map == null) {
			ToastUtil.showMessage(mContext, R.string.chooseonebill);
			return;
		}
		if (billMap.containsKey((Integer) map.get("vchtype")))
		{
			// 检查权限
			if (menulimit(Integer.parseInt(map.get("vchtype").toString())) == false)
			{
				ToastUtil.showMessage(mContext, WlbMiddlewareApplication.getInstance().getString(R.string.BillFactory_msg_no_limit));
			}
			else
			{
				Intent i = new Intent();
				i.setClass(mContext, billMap.get((Integer) map.get("vchtype")));
				i.putExtra("vchtype", Integer.parseInt(map.get("vchtype").toString()));
				i.putExtra("vchcode", Integer.parseInt(map.get("vchcode").toString()));
				// Subclass hook called just before the screen starts, so it can add extras to the
				// same intent.
				this.diffViewBillParam(map, i);
				startActivityForResult(i, TO_ADD_BILL);
			}
		}
	}
	
	/**
	 * Tap path: same checks and extras as viewBill(), but the row is taken from mListItem by
	 * position.
	 */
	private void viewBill(int index) {
		Map<String, Object> map = mListItem.get(index);
		if (map == null) {
			ToastUtil.showMessage(mContext, R.string.chooseonebill);
			return;
		}
		if (billMap.containsKey((Integer) map.get("vchtype")))
		{
			// 检查权限
			if (menulimit(Integer.parseInt(map.get("vchtype").toString())) == false)
			{
				ToastUtil.showMessage(mContext, WlbMiddlewareApplication.getInstance().getString(R.string.BillFactory_msg_no_limit));
			}
			else
			{
				Intent i = new Intent();
				i.setClass(mContext, billMap.get((Integer) map.get("vchtype")));
				i.putExtra("vchtype", Integer.parseInt(map.get("vchtype").toString()));
				i.putExtra("vchcode", Integer.parseInt(map.get("vchcode").toString()));
				this.diffViewBillParam(map, i);
				startActivityForResult(i, TO_ADD_BILL);
			}
		}
	}

	/**
	 * Default adds no extras.
	 */
	protected void diffViewBillParam(Map<String, Object> map, Intent i) {
		return;
	}
	
	/**
	 * Steps run in order: something must be checked, every checked type must pass menulimit, then
	 * either the largess permission is held or BillFactory.checkBillDetail accepts the checked
	 * bills, and only then is anything sent.
	 */
	protected void doSubmit() {
		if (tableAdapter.getHasItemChecked() == false) {
			ToastUtil.showMessage(mContext, R.string.nobilltosumbit);
			return;
		}	
		
			// 检查所选单据的模块权限
			String message = getSubmitMessage("提交");
			// Any message means at least one checked type lacks rights; it is shown on its own
			// screen and nothing is submitted.
			if(!message.equals("")){
				Intent intent = new Intent();
				intent.setClass(mContext, BillSubmitMessage.class);
				intent.putExtra("msg", message);
				this.startActivity(intent);    	
			}else{
				boolean allowLargess = getHasLimit(mContext.getString(R.string.Bill_permission_allowsalelargess));			
				// checkBillDetail is only called when the operator lacks the largess permission.
				if (allowLargess || (!allowLargess && new BillFactory(mContext, db).checkBillDetail(getCheckedRowVchcode())))
				{
					submitToServer();						
				}
				else{
					showToast("存在金额为0的单据行，请检查后再提交");
				}		
			}
			
	}
	
	/**
	 * Adds one line per distinct checked type that fails menulimit, with existvchtype preventing
	 * repeats. Three checked rows of types 150, 150 and 151 with no rights give two lines. An
	 * empty string means every checked row passes.
	 */
	private String getSubmitMessage(String actionname)
	{
		String message = "";
		ArrayList<String> existvchtype = new ArrayList<String>();
		for (int i = 0; i < tableAdapter.getCount(); i++) {
			Integer vchtype = tableAdapter.getCellValueByInt("vchtype", i);
			if (!tableAdapter.getRowIsChecked(i) || menulimit(vchtype) == true || existvchtype.contains(vchtype.toString()))
			{
				continue;
			}
			existvchtype.add(vchtype.toString());
			message = String.format("%s没有%s模块权限,不能%s。\n", message, tableAdapter.getCellValueByString("vchname", i), actionname);
		}
		return message;
	}
	
	protected void submitToServer(){
		// Sends the checked vchcodes as "SubmitBill"; SubmitSuccess reloads the list once
		// BillFactory reports success.
		new BillFactory(mContext, db).submitBill(getCheckedRowVchcode(), "SubmitBill",false, new SubmitSuccess());
	}
	
	/**
	 * Non-static inner class so its callback can call refreshList on this activity.
	 */
	public class SubmitSuccess implements  BillFactory.OnSumbitSuccsessListener
	{
		@Override
		public void OnSumbitSuccsess() {
			refreshList();
		}		
	}
	
	protected void refreshList() {
		listView.refresh();
	}

	/**
	 * Uses the same permission check as submit, then asks for confirmation before anything is
	 * removed.
	 */
	private void deleteBill() {
		if (tableAdapter.getHasItemChecked() == false) {
			ToastUtil.showMessage(mContext, R.string.nobilltodelete);
			return;
		}
		
		 
		String message = getSubmitMessage("删除");
		if(!message.equals("")){
			Intent intent = new Intent();
			intent.setClass(mContext, BillSubmitMessage.class);
			intent.putExtra("msg", message);
			this.startActivity(intent);    	
		}else{
			DialogFactory.confirm(mContext, getRString(R.string.BillList_sub_delete),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletion and the reload both happen inside the dialog callback, so
							// the list only reloads after the user confirms.
							deleteSelectBill();
							refreshList();
						}
					});
		}
	}
	
	protected void deleteSelectBill()
	{
		BillFactory f = new BillFactory(mContext, db);
		f.deleteBill(getCheckedRowVchcode());
	}

	/**
	 * A checked row counts as not uploaded only when its status cell is exactly 未提交; stops at the
	 * first such row.
	 */
	protected boolean isAllCheckedBillUploaded() {
		boolean isAllCheckedBillUploaded = true;
		for (int i = 0; i < tableAdapter.getCount(); i++) {
			if (tableAdapter.getRowIsChecked(i) && tableAdapter.getCellValueByString("status", i).equals("未提交")) {
				isAllCheckedBillUploaded = false;
				break;
			}
		}
		
		return isAllCheckedBillUploaded;
	}
	
	/**
	 * vchcodes come in table row order, one per checked row; the list is empty when nothing is
	 * checked.
	 */
	protected List<Integer> getCheckedRowVchcode(){
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < tableAdapter.getCount(); i++) {
			if(tableAdapter.getRowIsChecked(i)){
				list.add(tableAdapter.getCellValueByInt("vchcode", i));
			}
		}
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking under "BillListp"; onPause ends it under the same name, so the two
		// names must stay equal.
		StatService.onPageStart(this, "BillListp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BillListp");
	}
}
