/*
 * Edits two remote-print switches stored in t_sys_config: whether remote printing is prompted, and
 * whether it prints at once. onCreate loads both values into fields and check boxes. The listeners
 * keep the rule that printing at once is only allowed while prompting is on. The save menu item
 * writes the fields back and closes the screen, so unsaved changes are lost.
 */
package com.nordenia.wlbcommon.sysmanagement;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 *@ClassName com.nordenia.wlbcommon.sysmanagement PrintRemoteConfig.java
 * @Description 远程打印设置
 */
public class PrintRemoteConfig extends ActivitySupportParent implements
		CompoundButton.OnCheckedChangeListener,View.OnClickListener {
	private CheckBox ck_enableprintremote;//允许提示远程打印
	private CheckBox ck_printinmmediately;//立即打印 
	/**
	 * save writes these fields, not the check boxes, so every change has to pass through
	 * onCheckedChanged to be stored.
	 */
	private boolean checkedEnableprintremote=false;
	private boolean checkedPrintinmmediately=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.userconfig_printremote);
		setContentView(R.layout.activity_printremoteconfig);
		ck_enableprintremote=(CheckBox) findViewById(R.id.ck_enableprintremote);
		ck_printinmmediately=(CheckBox) findViewById(R.id.ck_printinmmediately);
		//提示远程打印
		checkedEnableprintremote=db.getBooleanFromSQL("select value from t_sys_config where name=? ", new String[]{"useprompteprint"});
		//立即打印
		checkedPrintinmmediately=db.getBooleanFromSQL("select value from t_sys_config where name=? ", new String[]{"prompteprintimmediately"});		
		ck_enableprintremote.setChecked(checkedEnableprintremote);
		ck_printinmmediately.setChecked(checkedPrintinmmediately);
		// Listeners are attached after the initial setChecked calls, so loading the stored values
		// does not run the linking rule in onCheckedChanged.
		ck_enableprintremote.setOnCheckedChangeListener(this);
		ck_printinmmediately.setOnCheckedChangeListener(this);
		ck_enableprintremote.setOnClickListener(this);
		ck_printinmmediately.setOnClickListener(this);
	}
	/*保存配置信息*/
	private void  saveCheckedToDB(String name,String value){
		// This only updates an existing row. If no row has that name, nothing is stored.
		db.execSQL("update t_sys_config set value =? where name=? ", new String[]{value,name});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater= new MenuInflater(mContext);
		// Reuses the bill config menu, so its save item id is the one handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.menu_billconfig, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void save() {
		saveCheckedToDB("useprompteprint", String.valueOf(checkedEnableprintremote));
		saveCheckedToDB("prompteprintimmediately", String.valueOf(checkedPrintinmmediately));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == R.id.actionbar_billconfig_save){
			save();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id=buttonView.getId();
		if(id==R.id.ck_enableprintremote){
			checkedEnableprintremote = isChecked;
			//如果不提示远程打印，则立即打印无效
			if(!checkedEnableprintremote&&checkedPrintinmmediately){
				checkedPrintinmmediately=false;
				ck_printinmmediately.setChecked(false);
			}
				
		}else if(id==R.id.ck_printinmmediately){
			// Ticking the second box while prompting is off is undone at once and its field stays
			// false. onClick then shows a toast explaining why.
			if(!checkedEnableprintremote){
				ck_printinmmediately.setChecked(false);
			}else
			checkedPrintinmmediately = isChecked;
		}
		
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.ck_printinmmediately){
			if(!checkedEnableprintremote){
				Toast.makeText(this, getResources().getString(R.string.remind_enableprintremote), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	 /**
	    * UI进入分析模块    
	    */

	public  void onResume(){
	           super.onResume();
	           StatService.onPageStart(this, "PrintRemoteConfigp");
	   }

	 /**
	    * UI离开分析模块
	    */

	public  void onPause(){
	           super.onPause();
	           StatService.onPageEnd(this, "PrintRemoteConfigp");
	   }

	

}
