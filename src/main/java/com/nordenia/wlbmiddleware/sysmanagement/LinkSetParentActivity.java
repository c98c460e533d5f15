/*
 * Manages the server connections stored in the system database: the user can test, add, edit or
 * refresh data from a server, and each action picks a row of t_sys_serverlist through a
 * single-choice dialog. getData fills the shared intlist and strlist so that a dialog position
 * maps to a server _id. Test and edit pass that _id on to other activities, while update uses it
 * to look up the address, port and guid. A refresh sends the highest local updatetag of each base
 * table to the server, then hands the returned stream to BaseInfoAsyncLoaderParent. Every exit
 * path saves the fromlinkset preference before closing.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.BaseInfoAsyncLoaderParent;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.EverInstallUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class LinkSetParentActivity extends ActivitySupportParent {
	private Button btnTestserver;
	private Button btnAddserver;
	private Button btnEditserver;
	private Button btnUpdateserver;
	protected SharePreferenceUtil util;
		

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_linkset);              
       
        
        // There are three layouts. The isBo case uses the custom title bar, and fastcode uses the
        // action bar; both hide the update button. Any other system keeps the button visible and
        // uses the action bar title with an up arrow.
        if (ComFunc.isBo()) {
        	Title(R.string.menu_detail_linkset);       	
        	findViewById(R.id.btn_updateserver).setVisibility(android.view.View.INVISIBLE);
        } else if (WlbMiddlewareApplication.CONNECTSYS.equals("fastcode")) {
    		getActionBar().setTitle(R.string.menu_detail_linkset);
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        	findViewById(R.id.btn_updateserver).setVisibility(android.view.View.INVISIBLE);
        } else {
    		getActionBar().setTitle(R.string.menu_detail_linkset);
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Views are wired before InitParams runs, so util stays null until onCreate finishes; the
        // exit handlers that use util rely on that order.
        setupViews();
        InitParams();
	}

	@Override
	protected  void BackTitleClick() {
		// Each exit path (title back, home arrow, back key) records fromlinkset as true before the
		// screen closes.
		util.save("fromlinkset", true);
		finish();
	}	
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			util.save("fromlinkset", true);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onBackPressed() {
        	util.save("fromlinkset", true);
            super.onBackPressed();
    }
  

	/**
	 * 创建默认服务器
	 * 
	 * @param aSysDb
	 * @param aUtil
	 */
    public void initDemoServer(SQLiteTemplate aSysDb, SharePreferenceUtil aUtil) {

		
		String name = WlbMiddlewareApplication.TESTSERVERNAME;
		String address =  WlbMiddlewareApplication.TESTSERVERIP;
		String port = WlbMiddlewareApplication. TESTSERVERPORT;
		String guid = WlbMiddlewareApplication.TESTSERVERGUID;
		// The default test server is the row marked sys='no'. It is inserted only when no such row
		// exists, and the SQL repeats that guard with not exists.
		boolean hasDemoServer=aSysDb.getBooleanFromSQL("select 1 from t_sys_serverlist where sys=?", new String[]{"no"});
		if(!hasDemoServer){
			aSysDb.execSQL("insert into t_sys_serverlist (name,address,port,guid,current,sys,deletebaseinfo) select '"+name+"','"+address+"','"+port+"','"+guid+"',0,'no','False' where not exists (select 1 from t_sys_serverlist where sys='no')");

			// The test server's own database, looked up by its guid, gets a manager login with id
			// '1' and code '00000'. The insert is skipped when that database instance is null.
			SQLiteTemplate db=SQLiteTemplate.getDBInstance(WlbMiddlewareApplication.TESTSERVERGUID);
			if(db!=null){
				db.execSQL("insert into t_sys_loginuser (loginid,loginname,password,logincode,ismanager) select '1','超级管理员','d4703f297aedf447c7dd85db46a3d075','00000',1");			
			}
		}
	}
    /**
     * 保存信息到配置文件
     * @param aUtil
     */
    protected void saveInfoToshare(SharePreferenceUtil aUtil){
    	// Writes the test server's connection values, and the same manager login used by
    	// initDemoServer, into the preferences.
    	aUtil.setServerName(WlbMiddlewareApplication.TESTSERVERNAME);
    	aUtil.setServerAddress(WlbMiddlewareApplication.TESTSERVERIP);
    	aUtil.setServerPort(WlbMiddlewareApplication.TESTSERVERPORT);
    	aUtil.setServerGUID(WlbMiddlewareApplication.TESTSERVERGUID);
    	aUtil.setServerID(WlbMiddlewareApplication.TESTSERVERID);
    	aUtil.setLoginName("超级管理员");
    	aUtil.setOperatorid("1");
    	aUtil.setLoginCode("00000");
    	aUtil.setIsManager(true);
    	aUtil.setLoginPassword("d4703f297aedf447c7dd85db46a3d075");
    }

	/**
	 * Clears the button labels and swaps in image backgrounds for the three server buttons.
	 */
	private void changeToFlatthmeBackground() {
    	
		btnTestserver.setText("");
		btnAddserver.setText("");
		btnEditserver.setText("");
		btnTestserver.setBackgroundResource(R.drawable.flattheme_linkset_testserver);
		btnAddserver.setBackgroundResource(R.drawable.flattheme_linkset_addserver);
		btnEditserver.setBackgroundResource(R.drawable.flattheme_linkset_editserver);
	}

	private void setupViews() {

		 btnTestserver = (Button)this.findViewById(R.id.btn_testserver);
		 btnTestserver.setOnClickListener(new TestserverOnClick());
		 btnAddserver = (Button)this.findViewById(R.id.btn_addserver);
		 btnAddserver.setOnClickListener(new AddserverOnClick());
		 btnEditserver = (Button)this.findViewById(R.id.btn_editserver);
		 btnEditserver.setOnClickListener(new EditserverOnClick());
		 btnUpdateserver = (Button)this.findViewById(R.id.btn_updateserver);
		 // When isOAorBo holds, the update button is hidden and gets no listener, on top of any
		 // hiding done in onCreate.
		 if(!ComFunc.isOAorBo()){
			 btnUpdateserver.setOnClickListener(new UpdateserverOnClick());			 			 
		 }else{
			 btnUpdateserver.setVisibility(View.INVISIBLE);
		 }
	}
	private void InitParams() {
		// A missing isLogin extra reads as false, which replaces the field's initial true.
		isLogin=getIntent().getBooleanExtra("isLogin", false);
		util = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
	}

	class TestserverOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			testServer();
		}
	
	}

	class AddserverOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			andServer();
		}
	}

	class EditserverOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			editServer();
		}

	}

	class UpdateserverOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			updateServerData();
		}
	}	
	

	protected void testServer() {
		// 测试服务器
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.selectserver)
				.setSingleChoiceItems(getData(false,false), 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// whichButton is a position in the list built by getData(false,false), so
						// intlist at that position is the chosen server's _id, which is passed on
						// as the id extra.
						int id = intlist.get(whichButton);
						Intent intent = new Intent();
						intent.setClass(mContext, TestServerAddress.class);
						intent.putExtra("id", id);
						mContext.startActivity(intent);
						dialog.dismiss();
					}
				}).create();
		dlg.show();
	}

	protected void andServer() {
		// 添加服务器
		Intent intent = new Intent();
		intent.setClass(mContext, ServerConfig.class);
		// Opens ServerConfig with isAdd true and id 0, whereas editServer passes isAdd false and a
		// real _id.
		intent.putExtra("isAdd", true);
		intent.putExtra("id", 0);
		mContext.startActivity(intent);
	}

	protected void editServer() {
		// Editing is refused when the only row is the default server. For example, one row with
		// sys='no' gives demoExits true and count 1, so the toast shows and no dialog opens.
		boolean demoExits= sysDb.isExistsBySQL("select * from t_sys_serverlist where sys=?",new String[]{"no"});
		int count=sysDb.getCount("select * from t_sys_serverlist ",new String[]{});		
		if(demoExits&&count<=1){
			//只有一条默认服务器客户端不允许修改
			ToastUtil.showMessage(mContext,getRString(R.string.linkset_noservercanedit));
			return;			
		}
		// The edit list comes from getData(false,true), which lists only rows with a null sys, so
		// the default server never appears.
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.selectserver)
		.setSingleChoiceItems(getData(false,true), 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int id= intlist.get(whichButton);
				// When the screen was opened without a login, the server currently in use cannot
				// be picked; the toast shows and the dialog stays open.
				if(!isLogin && WlbMiddlewareApplication.CURRSERVERID==id){
					Toast.makeText(mContext, R.string.ServerConfig_msg_wrongdelete, Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, ServerConfig.class);
					intent.putExtra("isAdd", false);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			}
		}).create();
		dlg.show();
}


	/**
	 * Parallel lists rebuilt by each getData call: index i holds the _id and name of the same row,
	 * matching dialog item i.
	 */
	ArrayList<Integer> intlist = new ArrayList<Integer>();
	ArrayList<String> strlist = new ArrayList<String>();

	private boolean isLogin=true;
	/**
	 * Set by downloadDiff and read later in the onLoaded callback, so it carries the caller's
	 * choice across the asynchronous load.
	 */
	private boolean loginFlag=false;
	/**
	 * 查询服务器列表，填充 intlist 和 strlist
	 * @param update 只查询有 guid 的服务器
	 * @param edit 只查询非默认服务器
	 * @return 服务器名称数组
	 */
	private String[] getData(Boolean update,boolean edit) {
		
		// Clearing first keeps the positions aligned with the new dialog; stale rows would
		// otherwise shift every index.
		intlist.clear();
		strlist.clear();
		String guidState="";
		// update takes precedence over edit. update lists only rows with a non-empty guid, edit
		// lists only rows with a null sys, and with both false every row is listed.
		if(update){
			guidState=" where guid<>'' " ;
		}else if(edit){
			guidState=" where sys is null";
		}
		sysDb.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {

			@Override
			public Cursor mapRow(Cursor cursor, int index) {

				intlist.add(cursor.getInt(cursor.getColumnIndex("_id")));
				strlist.add(cursor.getString(cursor.getColumnIndex("name")));
				return cursor;
			}
		}, "select _id, name, address, port from t_sys_serverlist  "+guidState,
				new String[] {});

		final int size = strlist.size();
		String test[] = strlist.toArray(new String[size]);
		return test;
	
	}

	/**
	 * 检查服务器
	 */
	protected void updateServerData() {

		
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.selectserver)
				.setSingleChoiceItems(getData(true,false), 0, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int whichButton) {
						
						// Looks up the guid, address and port of the chosen _id; dismissing the
						// dialog happens inside the row mapper.
						sysDb.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
							
							@Override
							public Cursor mapRow(Cursor cursor, int index) {
								String guid = cursor.getString(cursor.getColumnIndex("guid"));
								String address = cursor.getString(cursor.getColumnIndex("address"));
								String port = cursor.getString(cursor.getColumnIndex("port"));
								String url = String.format("http://%s:%s/uPhoneServer.pas", address, port);
								// A server without a guid cannot be refreshed, so a toast is shown
								// instead. Passing false as the login flag means onLoaded only
								// records the update time.
								if (guid != null && !guid.equals("")) {									
									downloadDiff(url,guid,false);
								}
								else {
									showToast(R.string.LinkSetActivity_msg_testserver);
								}
								dialog.dismiss();
								return cursor;
							}
						},"select guid, address, port,deletebaseinfo from t_sys_serverlist where _id = ? ",new String[]{String.valueOf(intlist.get(whichButton))});
					}
				}).create();
		dlg.show();
	}	
	/**
	 * Protected hook that resolves the per-server database by its guid; both downloadDiff and the
	 * success callback go through it.
	 */
	protected SQLiteTemplate getDatabase(String dbguid){		
		return SQLiteTemplate.getDBInstance(dbguid);		
	}
	
	/**
	 * 下载差异数据
	 */
	protected void downloadDiff(String url,final String dbguid,boolean aLoginFlag) {
		
		loginFlag=aLoginFlag;	
		SQLiteTemplate database=getDatabase(dbguid);
		// usediffupdate 为 true 时使用差异数据更新，否则全部数据更新
		final boolean diffupdate= database.getStringFromSQL("select value from t_sys_config where name=?", new String[]{"usediffupdate"}).equals("true")?true:false;
		String funType="GetAllData";
		int ptypeunitcount=0;
		if(diffupdate){
			funType="GetDiffData";
			ptypeunitcount= database.getIntFromSQL("select count(*) from t_base_ptypeunit", new String[]{});
		}
	            
	    
        
		// Names and values are matched by position, eleven of each. The six table parameters carry
		// the highest local updatetag of t_base_ptype, t_base_btype, t_base_employee,
		// t_base_stock, t_base_department and t_base_atypecw, in that order.
		HttpUtils.httpGetDownloadDiffStream(this,url,
				new String[] { "connectsys", "FuncType","guid", "version", "Ptype", "Btype", "Etype", "Stock", "Department", "Atypecw", "ptypeunitcount" },
				new String[] { WlbMiddlewareApplication.CONNECTSYS,
						funType, 
						dbguid, WlbMiddlewareApplication.VERSION_TOSERVER, 
						database.getStringFromSQL("select max(updatetag) from t_base_ptype", new String[]{}), 
						database.getStringFromSQL("select max(updatetag) from t_base_btype", new String[]{}),
						database.getStringFromSQL("select max(updatetag) from t_base_employee", new String[]{}), 
						database.getStringFromSQL("select max(updatetag) from t_base_stock", new String[]{}),
						database.getStringFromSQL("select max(updatetag) from t_base_department", new String[]{}),
						database.getStringFromSQL("select max(updatetag) from t_base_atypecw", new String[]{}),
						Integer.toString(ptypeunitcount)
						}, 0, 0,new HttpAsyncTaskBase.OnHttpSucessListener<InputStream>() {

					@Override
					public void doHttpSucess(InputStream result) {
						// dbguid and diffupdate are final so the callback can pass them on to the
						// loader.
						doDownloadDiffSuccess(dbguid,diffupdate,result);
					}
				}, null,false);
    
	}

	
	protected void doDownloadDiffSuccess(final String dbguid,final boolean diffupdate,InputStream result) {
		
		//解析数据，并初始化本地数据库相关的表
		new BaseInfoAsyncLoaderParent(mContext,dbguid,diffupdate,new BaseInfoAsyncLoaderParent.OnLoaded() {
			
			@Override
			public void onLoaded() {												
				// 更新成功，设置最新的更新时间
				WlbMiddlewareApplication.NEWUPDATETIME= ComFunc.getNowDate();
				util.setNewUpdateTime(WlbMiddlewareApplication.NEWUPDATETIME);
																	
				// Only carsale or stockmanage builds that have loginFlag true and a saved address
				// equal to the test server IP go on to the main screen.
				if((WlbMiddlewareApplication.CONNECTSYS.equals("carsale")||WlbMiddlewareApplication.CONNECTSYS.equals("stockmanage"))&&loginFlag){
					//针对 公司测试服务器 做特殊处理，即对 移动开单与移动盘点进行处理			
					EverInstallUtil everinstallUtil=new EverInstallUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME+"everinstall");
					boolean isTestServer=util.getServerAddress().equals( WlbMiddlewareApplication.TESTSERVERIP);					 
					if(isTestServer){
						//是否有服务器上传的数据库可供本地数据库更新
						if(getDatabase(dbguid).getCount("select 1 from t_sys_serverconfig", null)==0){
							ToastUtil.showMessage(mContext, "升级服务器数据失败，请检查网络或稍后重试");
							return ;
						}
						util.save("updatesuccess", true);
						everinstallUtil.setEverInstall(true);						
				
						showToast(R.string.login_success);
						Intent intent = new Intent();								
						// The main activity is chosen by class name; the outer condition already
						// limits CONNECTSYS to these two values.
						if(WlbMiddlewareApplication.CONNECTSYS.equals("stockmanage")){
							intent.setClassName(mContext, "com.nordenia.wlbstockmanage.StockManageMainActivity");
							
						}else if(WlbMiddlewareApplication.CONNECTSYS.equals("carsale")){
							intent.setClassName(mContext, "com.nordenia.wlbcarsale.CarSaleMainActivity");
						}
						mContext.startActivity(intent);
					}
				} 	
				
			}						
		}).execute(result);	
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	
    	StatService.onPageStart(this, "LinkSetParentActivityp");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	StatService.onPageEnd(this, "LinkSetParentActivityp");
    }

	class SeverInfo {
		private String address;
		private String guid;
		private int id;
		private String name;
		private String port;
	}

}
