/*
 * Lets the user pick which item fields are printed on bills, using rows from t_sys_config.
 * onCreate builds a three-column TableAdapter and fills it from getListData, one row per print
 * option with a check box for its stored value. Nothing is written until the save menu item runs
 * save. save refuses an empty selection, writes every row back through setConfig in one
 * transaction and closes the screen.
 */
package com.nordenia.wlbcommon.sysmanagement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单据打印配置
 * 
 */
public class BillPrintFieldConfig extends ActivitySupport {

	private ListView listView;
	private TableAdapter tableAdapter;
	/**
	 * Starts true and is cleared by getListData when the server version is below 15.8. It is only
	 * read inside that method's row mapper.
	 */
	private boolean hasSN = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_printconfig);
		
		getActionBar().setTitle(R.string.userconfig_printconfig);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		listView = (ListView) findViewById(R.id.billconfig_list);
		tableAdapter = new TableAdapter(BillPrintFieldConfig.this, listView, false);
		// Column keys must match the map keys built in getListData. "visible" is the editable
		// check box, "diplayname" is the label, and "name" is the config key. The key is kept with
		// width 0 so save can write each row back to its own setting.
		tableAdapter.addField(TableAdapter.ColType.CHECK, "visible", "", 70, true);
		tableAdapter.addField("diplayname", getRString(R.string.printconfig_displayfield), 300);
		tableAdapter.addField(TableAdapter.ColType.STRING, "name", "", 0, false);
		tableAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		
		// The data is set after initAdapter has laid out the title row and before the adapter is
		// attached to the list.
		tableAdapter.setTableData(getListData());
		
		listView.setAdapter(tableAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater= new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_billconfig, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == R.id.actionbar_billconfig_save){
			save();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private List<Map<String, Object>> getListData(){

		// The name list decides which rows appear. A name with no row in t_sys_config simply
		// produces no line in the table.
		String sql="select name,value from t_sys_config where name in ('printcode','printname','printbarcode','printstandard','printblockno', 'printprodate','printptypecomment','printsn')";
        float version=(float) getServerConfigByFloat("CMGMVersion");
		// With a version such as 15.5 the query drops 'printsn', so the serial number row never
		// appears. With 15.8 or higher it is kept.
		if(version<15.8){//老版本没有序列号
            hasSN=false;
            sql="select name,value from t_sys_config where name in ('printcode','printname','printbarcode','printstandard','printblockno', 'printprodate','printptypecomment')";
        }
		List<Map<String, Object>> data = db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {

			@Override
			public Map<String, Object> mapRow(Cursor cursor, int position) {
				Map<String, Object> mapItem = new HashMap<String, Object>();
				
				// The comparison is exact and case sensitive. A stored "true" gives a ticked box,
				// while "TRUE", "1" or "false" all give an unticked one.
				mapItem.put("visible", cursor.getString(cursor.getColumnIndex("value")).equals("true"));
				
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (name.equals("printcode")) {mapItem.put("diplayname", "存货编码");}
				else if (name.equals("printname")) {mapItem.put("diplayname", "存货名称");}
				else if (name.equals("printbarcode")) {mapItem.put("diplayname", "存货条码");}
				else if (name.equals("printstandard")) {mapItem.put("diplayname", "存货规格");}
				else if (name.equals("printblockno")) {mapItem.put("diplayname", "存货批号");}
				else if (name.equals("printprodate")) {mapItem.put("diplayname", "到期日期");}
				else if (name.equals("printptypecomment")) {mapItem.put("diplayname", "备注");}
				else if (name.equals("printsn") && hasSN) {mapItem.put("diplayname", "序列号");}
				
				mapItem.put("name", name);
				
				return mapItem;
			}
		}, sql, null);

		return data;
	}
	
	
	private void save(){
		
		// String.valueOf followed by Boolean.valueOf accepts either a Boolean or a "true" string
		// in the cell. Anything else counts as unticked, including a missing value, which becomes
		// "null".
		int SelectedCount = 0;
		for (Map<String, Object> map : tableAdapter.getListItem()) {
			if (Boolean.valueOf(String.valueOf(map.get("visible")))) {
				SelectedCount++;
			}
		}
		
		// With nothing ticked the method stops before touching the database, so the stored
		// settings and the screen stay as they were.
		if (SelectedCount == 0) {
			showToast(getRString(R.string.printconfig_msg_noselected_displayfield));
			return;
		}
		
		SQLiteDatabase database = SQLiteTemplate.getDBInstance().getDatabase();
		// Sync is turned off only for this batch of writes and is set back to NORMAL in the
		// finally block.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();//手动设置开始事务
		
		try
		{
			// Every row is written whether ticked or not, so unticked fields are saved as "false".
			for (Map<String, Object> map : tableAdapter.getListItem()) {

		        setConfig(String.valueOf(map.get("name")), 
		        	String.valueOf(map.get("visible")));
			}
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
			database.execSQL("PRAGMA synchronous=NORMAL");
		}
		
		finish();
	}
	 
	 /**
	    * UI进入分析模块    
	    */

	public  void onResume(){
	           super.onResume();
	           // This page name must match the one passed to onPageEnd in onPause so the start and
	           // end calls pair up.
	           StatService.onPageStart(this, "BillPrintFieldConfigp");
	   }

	 /**
	    * UI离开分析模块
	    */

	public  void onPause(){
	           super.onPause();
	           StatService.onPageEnd(this, "BillPrintFieldConfigp");
	   }


}
