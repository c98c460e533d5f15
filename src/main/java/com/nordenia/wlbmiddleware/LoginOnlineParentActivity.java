/*
 * Runs the login screen: the user picks a server from the local server list and a user from a list
 * fetched from that server (or types the name), enters a password, and logs in over HTTP.
 * On-screen picks are kept in the "loginchoose" preference entries; saveArgsFromChoose copies them
 * into the committed server and login entries, and setWlbMiddlewareApplicationFromShare then
 * copies those into static fields on WlbMiddlewareApplication, so the two must run in that order
 * before a request. On success, loginSuccess writes menu limits, menus and version config into the
 * per-server database and hands off to toMain. Subclasses supply saveAccountName, userinfo and
 * toMain.
 */
package com.nordenia.wlbmiddleware;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.sysmanagement.LinkSetParentActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.update.DownloadManage;
import com.nordenia.wlbmiddleware.util.EverInstallUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity for the login screen; it shares the db field with its parent class and relies on
 * subclasses for user parsing and the move to the main screen.
 */
public class LoginOnlineParentActivity extends ActivitySupportParent implements View.OnClickListener {
	
	// 服务器信息model
	class WLBOnlineSeverInfo {
		/**
		 * Row of t_sys_serverlist as filled by serverinfoByID and serverinfoList; id is the _id
		 * column, which getAccount stores as the chosen server id.
		 */
		private int id;
		private String name;
		private String address;
		private String port;
		private String guid;
	}
	
	// 取在线用户信息model
	public class WLBOnlineUserInfo {
		/**
		 * Server-side user id; saveLoginUserInfoToShare stores it as the chosen operator id.
		 */
		private String loginid;
		private String username;
		String usercode;
		boolean ismanager;

		/**
		 * Leaves every field at null or false; callers fill the package-visible fields directly.
		 */
		WLBOnlineUserInfo() {
		}
		
		public WLBOnlineUserInfo(String loginid, String username, String usercode, boolean ismanager) {
			this.loginid = loginid;
			this.username = username;
			this.usercode = usercode;
			this.ismanager = ismanager;
		}
	}
	
	class MenuModel {
		//菜单名
		String menuName;
		//菜单id
		String menuId;
	}
		
    class MenuLimitModel {
    	//用户id
    	String loginid;
    	//菜单id
    	String menuId;
    }
	
	// 服务器名称
	protected EditText et_chooseserver;//登录页面上的服务器名称，当前选中的名字
	// 用户名
	protected EditText et_username;//登录页面上的用户名字，当前选中用户的名字
	// 密码
	protected EditText et_password;//登录页面上的密码，当前选中用户的密码
	
	protected LinearLayout ll_chooseserver;//选择服务器区域的布局
	
	protected LinearLayout ll_chooseusername;//选择用户区域的布局
	
	protected Button btn_login_new;//登录按钮
	
	protected ImageButton ib_chooseserver;//选择服务器按钮
	
	protected ImageButton ib_chooseusername;//选择用户按钮
	
	protected TextView tv_linksetting;//连接设置按钮
	
	protected Context mContext;//上下文
	
	protected TextView tv_conectsys;
	
	protected TextView tv_yszt;//查看演示系统
	
	protected SharePreferenceUtil util;//SharedPreferences文件操作工具类
	
	protected EverInstallUtil everinstall;
	
	protected SQLiteTemplate sysDb;//系统数据库处理类
	
	/**
	 * Replaced by getAccount on every open of the server dialog; the dialog's click handler reads
	 * by position, so its order must match the names shown.
	 */
	protected List<WLBOnlineSeverInfo> mServerInfoList = new ArrayList<WLBOnlineSeverInfo>();//服务器列表信息
	
	/**
	 * Reset to a new list before each user-list request, so results from an earlier server are not
	 * mixed in.
	 */
	protected List<WLBOnlineUserInfo> mLoginUserInfoList = new ArrayList<WLBOnlineUserInfo>();//在线用户列表信息
	
	protected String loginid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		WlbMiddlewareApplication.getInstance().addActivity(this);
		//上下文
		mContext = this;
		
		//如果外部文件不可用，表示SD不存在或挂载不成功
		if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
			// Without mounted external storage the app exits and none of the setup below runs.
			Toast.makeText(mContext, R.string.nosd, Toast.LENGTH_SHORT).show();
			WlbMiddlewareApplication.getInstance().exit();
		}else{
			//系统管理的数据库的实例
			sysDb = SQLiteTemplate.getSysDBInstance();
			//具体操作的数据库的实例
			db = SQLiteTemplate.getDBInstance();
			// Stays empty unless the "from" extra is present, so the "setting" check below is
			// false on a normal start.
			String from ="";
			//当前activity的启动方式，设置界面点击系统开启或正常启动
			if(getIntent().hasExtra("from")){
				from = getIntent().getStringExtra("from");		
			}	
			//SharedPreferences操作类
			util = new SharePreferenceUtil(mContext,WlbMiddlewareApplication.SAVE_FILENAME);
			//存储是否第一次加载某些内容
			everinstall = new EverInstallUtil(mContext,WlbMiddlewareApplication.SAVE_FILENAME+"everinstall");
			//查询演示系统，是否已经存在在系统数据库
			if (sysDb.getBooleanFromSQL("select 1 from t_sys_serverlist where sys='no' ", null)) {
				// The demo server row is the one with sys='no', as inserted by initDemoServer.
				everinstall.setEverInstall(true);
			}
			//如果系统数据库中还没有演示系统，则初始化演示系统的基本信息
			initDemoServer();
			//初始界面控件
			initWidget();
			//设置程序为进入过的
			util.setIsEverInstall();
			//初始化服务器名字
			et_chooseserver.setText(util.loginchooseservername());
			//初始用户名
			et_username.setText(util.loginchooseloginname());
			//如果设置了自动登录且保存了密码，并且不是从设置界面进入，则自动登录
			if (util.getIsAutoPasswd() && util.hasLoginPassword() && !("setting".equals(from))) {
				// Auto-login has two paths: the demo address logs in with the fixed demo values
				// from setDemoData, any other server commits the saved picks and logs in with
				// them.
				if (util.getServerAddress().equals(WlbMiddlewareApplication.TESTSERVERIP)) {//演示系统自动登录
					setDemoData();
					setWlbMiddlewareApplicationFromShare();
					login(true);
				} else {
					// Setting this text fires the password watcher, which clears the auto flag on
					// any inserted text; the next line turns the flag back on so preparLoginData
					// sends the stored password rather than hashing the field.
					et_password.setText(util.loginchoosepassword());
					util.setIsAutoPasswd(true);
					saveArgsFromChoose();
					setWlbMiddlewareApplicationFromShare();
					login(false);
				}
			}
		}
	}
	
	/**
	 *   初始化演示系统的数据库信息，系统数据库和具体数据库
	 */
	public void initDemoServer() {
		// Seeds the demo server once: a row in the system database, then an admin user in that
		// server's own database.
		String name = WlbMiddlewareApplication.TESTSERVERNAME;
		String address = WlbMiddlewareApplication.TESTSERVERIP;
		String port = WlbMiddlewareApplication.TESTSERVERPORT;
		String guid = WlbMiddlewareApplication.TESTSERVERGUID;
		//判断系统管理数据库的中否已经存在演示系统
		boolean hasDemoServer = SQLiteTemplate.getSysDBInstance().getBooleanFromSQL("select 1 from t_sys_serverlist where sys=?",
			new String[] {"no"});
		//如果中不存在，初始化系统管理数据
		if (!hasDemoServer) {
			// The "where not exists" guard keeps this insert to a single demo row even if the
			// check above and the insert ever run twice; the row gets current=0, sys='no' and
			// deletebaseinfo 'False'.
			SQLiteTemplate.getSysDBInstance().execSQL(
				"insert into t_sys_serverlist (name,address,port,guid,current,sys,deletebaseinfo) "
					+ "select '" + name + "','" + address + "','" + port + "','" + guid
					+ "',0,'no','False' where not exists "
					+ "(select 1 from t_sys_serverlist where sys='no')");
			//获取演示系统具体操作的数据库
			SQLiteTemplate db = SQLiteTemplate.getDBInstance(WlbMiddlewareApplication.TESTSERVERGUID);
			//初始具体数据库的演示数据
			if (db != null) {
				// Seeds the same loginid, name, code and password value that setDemoData stores,
				// so demo logins match this row.
				db.execSQL("insert into t_sys_loginuser (loginid,loginname,password,logincode,ismanager) "
					+ "select '1','超级管理员','d4703f297aedf447c7dd85db46a3d075','00000',1");
			}
		}
	}
	
	/**
	 *   初始界面控件的设置和事件监听
	 */
	protected void initWidget() {
		// Finds the views and wires listeners; it must run before onCreate writes into
		// et_chooseserver and et_username.
		tv_conectsys = (TextView) findViewById(R.id.tv_conectsys);
		tv_yszt = (TextView) findViewById(R.id.tv_yszt);
		// Demo link: writes the demo values into the committed entries and logs in without
		// touching the on-screen picks.
		tv_yszt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
					setDemoData();
					setWlbMiddlewareApplicationFromShare();
					login(true);
			}
		});
		btn_login_new=(Button) findViewById(R.id.login_btn_login);
		btn_login_new.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Order matters: commit the picks, then correct the chosen address and port if
				// they were edited in link settings, then publish to the static fields that the
				// login request follows.
				if (validate()) {
					saveArgsFromChoose();
					//更新当前选择服务名称的ip和端口号为编辑后的数据
					changeCurrentIPAndPortWhenEditInLinkSet();
					//再存入当前系统中
					setWlbMiddlewareApplicationFromShare();
					//用获得的，正式网登录
					login(false);
				}				
			}
		});
	
	
		ll_chooseserver = (LinearLayout) findViewById(R.id.login_ll_account);
		ll_chooseusername=(LinearLayout) findViewById(R.id.login_ll_user);
		ib_chooseserver = (ImageButton) findViewById(R.id.login_imgbtn_account);
		ib_chooseusername=(ImageButton) findViewById(R.id.login_imgbtn_user);
		et_chooseserver = (EditText) findViewById(R.id.login_edittext_ac);
		tv_linksetting = (TextView) findViewById(R.id.login_btn_settings);
		et_username = (EditText) findViewById(R.id.login_edittext_id);
		et_password = (EditText) findViewById(R.id.login_edittext_psw);
		
		// Keeps loginchooseloginname equal to the typed name after every change; beforeTextChanged
		// has count>0 only when existing characters are replaced or deleted, e.g. deleting one
		// letter of "admin" gives count=1 and turns auto password off.
		et_username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(count>0){			
				util.setIsAutoPasswd(false);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				util.setLoginchooseloginname(s.toString());
			}
		});
		
		// Any insertion or removal (count or after above zero) clears the auto flag, so an edited
		// password is hashed from the field by preparLoginData instead of the stored one being
		// sent.
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(count>0 || after>0){
				util.setIsAutoPasswd(false);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Clicks go to this activity's onClick, which dispatches by view id.
		ll_chooseserver.setOnClickListener(this);
		ll_chooseusername.setOnClickListener(this);
		ib_chooseserver.setOnClickListener(this);
		ib_chooseusername.setOnClickListener(this);
		tv_linksetting.setOnClickListener(this);
	}

	/**
	 *   初始界面的服务器名称，登录用户名，和登录密码，从SharedPreferences取
	 */
	private void initContent() {
		et_chooseserver.setText(util.getServerName());
		et_username.setText(util.getLoginName());
		if (util.getIsAutoPasswd()) {
			et_password.setText(util.getLoginPassword());
		}
	}

	/**
	 *   把当前选择的内容保存到SharedPreferences
	 */
	private void saveArgsFromChoose() {
		// Copies each chosen entry into its committed counterpart, including the chosen password
		// into the login password; nothing is validated here.
		util.setServerName(util.loginchooseservername());
		util.setServerAddress(util.loginchooseserverip());
		util.setServerPort(util.loginchooseserverport());
		util.setServerGUID(util.loginchooseserverguid());
		util.setServerID(util.loginchooseserverid());
		util.setLoginName(util.loginchooseloginname());
		util.setLoginCode(util.loginchooselogincode());	
		util.setOperatorid(util.loginchooseoperatorid());
		util.setLoginPassword(util.loginchoosepassword());
		util.setUsercode(util.loginchooseusercode());
		util.setIsManager(util.loginchooseismanager());
	}
	
	/**
	 * 用从SharedPreferences取的当前系统数据，保存到系统初始化的信息中
	 */
	private void setWlbMiddlewareApplicationFromShare() {
		// Publishes the committed entries as static fields; NEWUPDATETIME has no chosen
		// counterpart and is read as stored.
		WlbMiddlewareApplication.SERVERNAME = util.getServerName();
		WlbMiddlewareApplication.SERVERADDRESS = util.getServerAddress();
		WlbMiddlewareApplication.SERVERPORT = util.getServerPort();
		WlbMiddlewareApplication.CURRSERVERGUID = util.getServerGUID();
		WlbMiddlewareApplication.CURRSERVERID = util.getServerID();
		WlbMiddlewareApplication.OPERATORID = util.getOperatorid();
		WlbMiddlewareApplication.LOGINNAME = util.getLoginName();
		WlbMiddlewareApplication.NEWUPDATETIME = util.getNewUpdateTime();
		WlbMiddlewareApplication.LOGINCODE = util.getLoginCode();
		WlbMiddlewareApplication.ISMANAGER = util.getIsManager();
	}
	
	/**
	 *  设置演示系统的登录信息
	 */
	private void setDemoData(){
		// Writes the committed entries directly and leaves the loginchoose entries alone, so the
		// user's own selection survives a demo login; usercode is not set here.
		util.setServerName(WlbMiddlewareApplication.TESTSERVERNAME);
		util.setServerAddress(WlbMiddlewareApplication.TESTSERVERIP);
		util.setServerPort(WlbMiddlewareApplication.TESTSERVERPORT);
		util.setServerGUID(WlbMiddlewareApplication.TESTSERVERGUID);
		util.setServerID(WlbMiddlewareApplication.TESTSERVERID);
		util.setLoginName("超级管理员");
		util.setLoginCode("00000");	
		util.setOperatorid("1");
		util.setLoginPassword("d4703f297aedf447c7dd85db46a3d075");
		util.setIsManager(true);
	}
	
	/**
	 * @param curAddress  当前iP
	 * @param curPort  当前端口
	 * @return 数据库中存在的GUID(ip和端口都和传入的参数相同的服务器的guid)
	 */
	protected String guidWithAddressAndIP(String curAddress,String curPort){
		// Returns the GUID of a row whose address and port both match; the caller treats an empty
		// result as "the chosen address or port no longer exists".
		String guid =  SQLiteTemplate.getSysDBInstancetemp(mContext).getStringFromSQL("select guid from t_sys_serverlist where address=? and port=?",
				new String[]{curAddress,curPort});
		return guid;
	}
	
	/**
	 * @param serverid   服务器id
	 * @return 服务器信息model
	 */
	protected WLBOnlineSeverInfo serverinfoByID(String serverid){
		// Looks up one server row by _id and maps it; the result is used only when not null.
		WLBOnlineSeverInfo infos = SQLiteTemplate.getSysDBInstancetemp(mContext).queryForObject(
			new SQLiteTemplate.RowMapper<WLBOnlineSeverInfo>() {
				@Override
				public WLBOnlineSeverInfo mapRow(Cursor cursor, int index) {
					WLBOnlineSeverInfo server = new WLBOnlineSeverInfo();
					server.address = cursor.getString(cursor.getColumnIndex("address"));
					server.port = cursor.getString(cursor.getColumnIndex("port"));
					server.guid = cursor.getString(cursor.getColumnIndex("guid"));
					server.id = cursor.getInt(cursor.getColumnIndex("_id"));
					server.name = cursor.getString(cursor.getColumnIndex("name"));
					return server;
				}
			},
			"select _id,name,address,port,guid,current,sys,deletebaseinfo from [t_sys_serverlist] where _id =?",
			new String[] { serverid });
		return infos;
	}
	
	
	/**
	 *  检查当前页面中服务器名称和登录用户名填写的数据是否合法
	 * @return 返回是否合法的boolean变量
	 */
	private boolean validate() {
		// Checks run in order and the first failure shows its message and returns false: empty
		// server name, empty user name, then a server name with no local row. The password is not
		// checked.
		boolean boo = false;
		if ("".equals(et_chooseserver.getText().toString().trim())) { 
			showToast(R.string.pleasechooseserver);
		} else if ("".equals(et_username.getText().toString().trim())) {
			showToast(R.string.pleaseenteryourname);
		} else if (!isServerNameExistsInDatabase(et_chooseserver.getText()
				.toString().trim())) {
			ToastUtil.showMessage(mContext, R.string.nolocalserverfound);
		} else{
			boo = true;
		}
		return boo;
	}

	
	/**
	 *  更新用户编辑过服务器信息下，当前服务器对应的IP和端口，更新到系统中去
	 */
	private void changeCurrentIPAndPortWhenEditInLinkSet() {
		String tempguid = guidWithAddressAndIP(util.loginchooseserverip(),util.loginchooseserverport());
		if (TextUtils.isEmpty(tempguid)) {
			WLBOnlineSeverInfo server = serverinfoByID(String.valueOf(util.loginchooseserverid()));
			if (server!=null) {
				util.setLoginchooseserverip(server.address);
				util.setLoginchooseserverport(server.port);
				util.setServerPort(server.port);
				util.setServerAddress(server.address);
			}
		}
	}

	/**
	 *  把登录数据保存到SharedPreferences
	 */
	private void saveLoginData() {
		// Only when the flag is off, meaning the password was typed, is the MD5 of the field
		// stored as the chosen password; loginSuccess then calls saveArgsFromChoose, which copies
		// it to the login password that the next auto-login sends.
		if (!util.getIsAutoPasswd()) 
			util.setLoginchoosepassword(ComFunc.stringToMD5(et_password.getText().toString()));
		util.setIsAutoPasswd(true);
	}
	
	/**
	 *   执行登录成功后的数据保存操作
	 * @param isDemoServer 是否是演示系统
	 * @param json 登录操作的JSONObject 对象
	 */
	protected void loginSuccess(boolean isDemoServer, JSONObject json) {
		// For the demo server the committed entries already hold the demo values;
		// saveArgsFromChoose here would replace them with the on-screen picks.
		if (!isDemoServer) {
			saveLoginData();
			saveArgsFromChoose();
			setWlbMiddlewareApplicationFromShare();
		}
		//保存账号用户名，由子类实现
		saveAccountName(json);
		//保存权限列表
		saveMenuLimit(json);
		//保存菜单列表
		saveMenu(json);
		//保存版本号
		saveServerConfig(json);
		// CONNECTSYS picks the extra data to keep: auto sign-in settings for "oa", product
		// operator name and type id for "fastcode".
		if (WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
			saveAutoSign(json);
		}else if(WlbMiddlewareApplication.CONNECTSYS.equals("fastcode")){
			try {
				WlbMiddlewareApplication.LOGINNAMEINCMGM = json.getString("productoperatorname");
				WlbMiddlewareApplication.LOGINTYPEIDINCMGM = json.getString("productoperatortypeid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		toMain(isDemoServer);
	}

	/**
	 *  保存账号用户名，由子类实现
	 * @param json 登录操作的JSONObject 对象
	 */
	protected void saveAccountName(JSONObject json) {
	}

	/**
	 * @param json 登录操作的JSONObject 对象
	 */
	private void saveServerConfig(JSONObject json) {
		
		// Deletes and re-inserts the two version rows in one transaction; the same ContentValues
		// is reused, and the second pair of puts overwrites name and value, so the second insert
		// is the Version2 row. If either key is missing, the transaction ends without being marked
		// successful and the delete is rolled back.
		try {
			db = SQLiteTemplate.getDBInstance(WlbMiddlewareApplication.CURRSERVERGUID);
			db.getDatabase().beginTransaction();
			db.execSQL("delete from t_sys_serverconfig where name='Version2' or name='CMGMVersion'");
			ContentValues values=new ContentValues();
			values.put("name", "CMGMVersion");
			values.put("value", json.getString("cmgmversion"));
			db.insert("t_sys_serverconfig", values);
			values.put("name", "Version2");
			values.put("value", json.getString("version2"));
			db.insert("t_sys_serverconfig", values);
			db.getDatabase().setTransactionSuccessful();
			db.getDatabase().endTransaction();
		} catch (JSONException e) {
			if (db.getDatabase().inTransaction()) {
				db.getDatabase().endTransaction();
			}
			e.printStackTrace();
		}	
	}
	
	/**
	 * @return 返回当前用户id
	 */
	private String getLoginid(){
		// Picks the user id in priority order: the static OPERATORID, then the stored operator id,
		// then a lookup by the typed name in the current server's database; "0" is kept only while
		// neither of the first two is set and before the lookup runs.
		String str = "0";
		if(!WlbMiddlewareApplication.OPERATORID.equals("")){
			str = WlbMiddlewareApplication.OPERATORID;
		}else if(!util.getOperatorid().equals("")){
			str = util.getOperatorid();
		}else{
			str = db.getStringFromSQL("select loginid from t_sys_loginuser where loginname=?",
					new String[]{et_username.getText().toString().trim()});
		}
		return str;
	}
	
	/**
	 * @param json 登录操作的JSONObject 对象
	 */
	private void saveMenuLimit(JSONObject json) {
		// Deletes this user's menu limits, then inserts one row per "menulimit" entry with its own
		// loginid and MenuID; the delete runs before the transaction begins, so a bad entry rolls
		// back the inserts but not the delete.
		JSONArray array;
		try {
			array = json.getJSONArray("menulimit");
			db = SQLiteTemplate.getDBInstance(WlbMiddlewareApplication.CURRSERVERGUID);
			// If the cached instance is null, frees it and opens the database again with the
			// context.
			if (db == null) {
				SQLiteTemplate.freeDBInstance();
				db = SQLiteTemplate.getDBInstance(mContext, WlbMiddlewareApplication.CURRSERVERGUID);
			}
			db.execSQL("delete from t_base_menulimit where loginid="
					+ getLoginid());
			db.getDatabase().beginTransaction();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				ContentValues values=new ContentValues();
				values.put("loginid", jObj.getString("loginid"));
				values.put("menuid",jObj.getString("MenuID"));
				db.insert("t_base_menulimit", values);
			}
			db.getDatabase().setTransactionSuccessful();
			db.getDatabase().endTransaction();
		} catch (JSONException e) {
			if (db != null && db.getDatabase().inTransaction()) {
				db.getDatabase().endTransaction();
			}
			e.printStackTrace();
		}	
	}
	
	/**
	 * @param json 登录操作的JSONObject 对象
	 */
	private void saveAutoSign(JSONObject json) {
		try {
			// autosign "0" stores false; any other value stores true and replaces the timer rows,
			// but only when the list has entries, so an empty list leaves the old timers in place.
			if (json.getString("autosign").equals("0")) {
				setConfig("bautosign", "false");
			} else {
				setConfig("bautosign", "true");
				JSONArray array = json.getJSONObject("autosigntime").getJSONArray("List");
				if (array.length() > 0) {
					db.execSQL("delete from t_store_signintimer");
					db.getDatabase().beginTransaction();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jObj = array.getJSONObject(i);
						ContentValues values=new ContentValues();
						values.put("rec", jObj.getString("rec"));
						values.put("autosigntime", jObj.getString("autosigntime"));
						db.insert("t_store_signintimer", values);
					}
					db.getDatabase().setTransactionSuccessful();
					db.getDatabase().endTransaction();
				}
			}
		} catch (JSONException e) {
			if (db.getDatabase().inTransaction()) {
				db.getDatabase().endTransaction();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * @param json 登录操作的JSONObject 对象
	 */
	private void saveMenu(JSONObject json) {
		JSONArray array;
		try {
			// Replaces the whole t_base_menu table with the "menu" array; db is reopened only if
			// the earlier steps left it null.
			array = json.getJSONArray("menu");
			if (db == null) {
				SQLiteTemplate.freeDBInstance();
				db = SQLiteTemplate.getDBInstance(mContext, WlbMiddlewareApplication.CURRSERVERGUID);
			}
			db.execSQL("delete from t_base_menu ");
			db.getDatabase().beginTransaction();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObj = array.getJSONObject(i);
				ContentValues values=new ContentValues();
				values.put("menuname", jObj.getString("MenuName"));
				values.put("menuid", jObj.getString("MenuID"));
				db.insert("t_base_menu", values);
			}
			db.getDatabase().setTransactionSuccessful();
			db.getDatabase().endTransaction();
		} catch (JSONException e) {
			if (db.getDatabase().inTransaction()) {
				db.getDatabase().endTransaction();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * @param isDemoServer
	 *            跳转到主页面，都是定义在子类中的哪个主页面
	 */
	protected void toMain(boolean isDemoServer) {
		// Base version only keeps auto password on; subclasses open their main page.
		util.setIsAutoPasswd(true);
	 }
	
	/**
	 * @param isDemoServer 是否是演示系统
	 *  登录执行方法
	 */
	private void login(final boolean isDemoServer) {
		// Sends FuncType=LoginValidate; username and password are added by preparLoginData through
		// the process listener.
		String[] params = new String[] { "FuncType" };
		String[] vals = new String[] { "LoginValidate" };
		HttpUtils.httpGetObject(mContext, params, vals, R.string.load_more, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject jsresult) {
						JSONObject json = jsresult;
						try {
							// The "version" field is checked first: "accountbigger" or "bolimit"
							// show the server message, "mobilebigger" shows a fixed message,
							// "serverbigger" starts a download check; only other values go on to
							// the "msg" check, where "0" means success.
							if (json.getString("version").equals("accountbigger") || json.getString("version").equals("bolimit")) {
								ToastUtil.showMessage(mContext,json.getString("msg"));
							} else if(json.getString("version").equals("mobilebigger")){
								ToastUtil.showMessage(mContext, R.string.mobilebigger);
							} else if(json.getString("version").equals("serverbigger")){
								DownloadManage downManger = new DownloadManage(mContext, true);
								downManger.checkDownload();
							}else if (json.length() <= 0) {
								ToastUtil.showMessage(mContext, R.string.nodatafound);
							} else {
								if (!json.getString("msg").equals("0")) {	
									ToastUtil.showMessage(mContext, json.getString("msg"));
									// The wrong-credentials text turns auto password off so the
									// stored credentials are not retried on the next start.
									if ("用户名或密码错误".equals(json.getString("msg"))) {
										util.setIsAutoPasswd(false);
									}
									if (json.getString("msg").equals("")) {
										ToastUtil.showMessage(mContext, R.string.errMsg);
									}
								} else {
									// Stores the server's loginid and usercode with the typed name
									// as the chosen user, so the saveArgsFromChoose call in
									// loginSuccess commits them.
									if (!isDemoServer) {//登录成功后，保存登录用户信息到SharedPreferences
										saveLoginUserInfoToShare(json.getString("loginid"),
												et_username.getText().toString().trim(),
												json.getString("usercode"),
												json.getBoolean("ismanager"));
									}
									loginSuccess(isDemoServer, json);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						// Fills the request pairs at request time, so the field and flag values
						// are read then.
						preparLoginData(nameValuePairs, isDemoServer);
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext,R.string.connect_error);
					}
				},false);                              

	}
	
	/**
	 * @param nameValuePairs 请求参数list
	 * @param isDemoserver 是否是demo服务器
	 */
	private void preparLoginData(List<NameValuePair> nameValuePairs,boolean isDemoserver) {
		// Stored credentials go out when auto password is on with a saved password, or for the
		// demo; otherwise the trimmed typed name and the MD5 of the typed password, e.g. "abc" is
		// sent as its MD5 hash.
		String psd = et_password.getText().toString();
		//如果是演示系统 或 使用的是自动登录，则使用保存的登录数据登录，否则用当前填写的信息登录
		if ((util.getIsAutoPasswd() && util.hasLoginPassword()) || isDemoserver) {
			nameValuePairs.add(new BasicNameValuePair("username", util.getLoginName()));
			nameValuePairs.add(new BasicNameValuePair("password", util.getLoginPassword()));
		} else {
			nameValuePairs.add(new BasicNameValuePair("username", et_username.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("password", ComFunc.stringToMD5(psd)));
		}
	}
	
	/**
	 * @param servername 服务器名称
	 * @return  本地是否存在这个服务器名称
	 */
	protected boolean isServerNameExistsInDatabase(String servername) {
		// Exact match on the name column of the system server list.
		boolean bl = SQLiteTemplate.getSysDBInstancetemp(mContext).
				isExistsBySQL("select 1 from t_sys_serverlist where name=?",	new String[] { servername });
		return bl;
	}
	
	/**
	 * @return 有guid，并且不是演示数据的服务器信息列表
	 */
	protected List<WLBOnlineSeverInfo> serverinfoList(){
		// Leaves out rows with an empty guid and the demo address; the empty list made first is
		// replaced by the query result.
		List<WLBOnlineSeverInfo> infos = new ArrayList<WLBOnlineSeverInfo>();
		infos = SQLiteTemplate.getSysDBInstancetemp(mContext).queryForList(
				new SQLiteTemplate.RowMapper<WLBOnlineSeverInfo>() {
					@Override
					public WLBOnlineSeverInfo mapRow(Cursor cursor, int index) {
						WLBOnlineSeverInfo ai = new WLBOnlineSeverInfo();
						ai.id = cursor.getInt(cursor.getColumnIndex("_id"));
						ai.name = cursor.getString(cursor.getColumnIndex("name"));
						ai.address = cursor.getString(cursor.getColumnIndex("address"));
						ai.port = cursor.getString(cursor.getColumnIndex("port"));
						ai.guid = cursor.getString(cursor.getColumnIndex("guid"));
						return ai;
					}
				},
				"select _id, name, address, port, guid, current from t_sys_serverlist where guid<>'' and address<>'"
				+ WlbMiddlewareApplication.TESTSERVERIP + "'", null);
		return infos;

	}
	
	/**
	 * 从登陆页面，中服务器名称编辑框后面选择按钮触发事件 ，选择当前服务器方法（弹出可选的窗口）
	 */
	@SuppressLint("NewApi")
	private void getAccount() {
		// An empty list shows "no local server" instead of a dialog.
		mServerInfoList = serverinfoList();
		//如果本地不存在服务器，则提示没有本地服务器
		if (mServerInfoList.size() != 0) {
			String[] list = new String[mServerInfoList.size()];
			for (int i = 0; i < mServerInfoList.size(); i++) {
				list[i] = mServerInfoList.get(i).name;
			}
			new AlertDialog.Builder(mContext)
					.setTitle(getString(R.string.alert_chooseserver))
					.setSingleChoiceItems(list, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int position) {
									// A pick clears the user name, password, auto flag and chosen
									// login name so the last user's credentials are not sent to
									// the new server, then stores the server in the chosen entries
									// and the static fields at once. Index 0 is only highlighted;
									// nothing is stored until a click.
									et_chooseserver.setText(mServerInfoList
											.get(position).name);
									et_username.setText("");
									et_password.setText("");
									util.setIsAutoPasswd(false);
									util.setLoginName("");
									util.setLoginchooseserverguid(mServerInfoList
											.get(position).guid);
									util.setLoginchooseservername(mServerInfoList
											.get(position).name);
									util.setLoginchooseserverip(mServerInfoList
											.get(position).address);
									util.setLoginchooseserverport(mServerInfoList
											.get(position).port);
									util.setLoginchooseserverid(mServerInfoList
											.get(position).id);
									util.setLoginchooseloginname("");

									WlbMiddlewareApplication.CURRSERVERGUID = mServerInfoList
											.get(position).guid;
									WlbMiddlewareApplication.SERVERNAME = mServerInfoList
											.get(position).name;
									WlbMiddlewareApplication.SERVERADDRESS = mServerInfoList
											.get(position).address;
									WlbMiddlewareApplication.SERVERPORT = mServerInfoList
											.get(position).port;
									WlbMiddlewareApplication.CURRSERVERID = mServerInfoList
											.get(position).id;

									dialog.dismiss();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			ToastUtil.showMessage(mContext, R.string.nolocalserverfound);
		}
	}
	
	/**
	 * 从登陆页面，中登陆用户名编辑框后面选择按钮触发事件 ，获取服务器用户列表信息方法
	 */
	private void getOnlineUser() {
		//如果服务器名称，不为空
		if (et_chooseserver.getText().toString().trim().compareTo("") != 0) {
			// Asks the chosen server for its user list; each object is mapped by userinfo, an
			// entry that throws is skipped, and a non-empty result opens the selection dialog.
			if (!isServerNameExistsInDatabase(et_chooseserver.getText()
					.toString().trim())) {
				showToast(R.string.nolocalserverfound);
			} else {
				mLoginUserInfoList = new ArrayList<WLBOnlineUserInfo>();
				String[] params = new String[] { "FuncType" };
				String[] vals = new String[] { "GetLoginUserList" };
				HttpUtils.httpGetArray(mContext, params, vals, R.string.load_more,
						new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
							@Override
							public void doHttpSucess(JSONArray jsresult) {
								JSONArray json = jsresult;
								if (json.length() > 0) {
									for (int i = 0; i < json.length(); i++) {
										try {
											JSONObject jObj = json.getJSONObject(i);
											WLBOnlineUserInfo ui = userinfo(jObj);
											mLoginUserInfoList.add(ui);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									showUserListDialog();
								} else {
									ToastUtil.showMessage(mContext,R.string.nodatafound);
								}
							}
						}, new HttpAsyncTaskBase.OnHttpProcessListener() {
							@Override
							public boolean doHttpProcess(
									List<NameValuePair> nameValuePairs) {
								return true;
							}
						}, new HttpAsyncTaskBase.OnHttpErroListener() {
							@Override
							public void doHttpError() {
								// On connection failure the saved user details are cleared, so
								// auto-login does not retry them.
								clearLocalUserInfo();
								ToastUtil.showMessage(mContext,R.string.connect_error);
							}
						},false);
			}
		} else {
			ToastUtil.showMessage(mContext, R.string.pleasechooseserver);
		}
	}
	
	//用户信息处理，由子类实现
	protected WLBOnlineUserInfo userinfo(JSONObject jObj) throws JSONException{
		// Base version returns null; subclasses map the server's user JSON.
		WLBOnlineUserInfo ui = null;
		return ui;
	}

	/**
	 * 清除掉本地用户信息
	 */
	private void clearLocalUserInfo() {
		// Clears the saved password, chosen operator id, login name and password, and turns auto
		// password off.
		util.setLoginPassword("");
		util.setLoginchooseoperatorid("");
		util.setLoginchooseloginname("");
		util.setLoginchoosepassword("");
		util.setIsAutoPasswd(false);
	}

	/**
	 * 从登陆页面，中登陆用户名编辑框后面选择按钮触发事件 ，选择当前登陆用户方法（弹出可选的窗口）
	 */
	@SuppressLint("NewApi")
	private void showUserListDialog() {
		// Lists user names in the order received; a pick fills the name, clears the password and
		// auto flag, and stores that user as the chosen one.
		String[] list = new String[mLoginUserInfoList.size()];
		for (int i = 0; i < mLoginUserInfoList.size(); i++) {
			list[i] = mLoginUserInfoList.get(i).username;
		}
		new AlertDialog.Builder(LoginOnlineParentActivity.this)
				.setTitle(getString(R.string.alert_chooseuser))
				.setSingleChoiceItems(list, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								et_username.setText(mLoginUserInfoList.get(which).username);
								et_password.setText("");
								util.setIsAutoPasswd(false);
								saveLoginUserInfoToShare(mLoginUserInfoList.get(which).loginid,
										mLoginUserInfoList.get(which).username,
										mLoginUserInfoList.get(which).usercode,
										mLoginUserInfoList.get(which).ismanager);
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

	/**
	 * 将选中的登录用户信息保存到SharedPreferences
	 * 
	 * @param loginid
	 * @param loginname
	 * @param logincode
	 * @param ismanager
	 */
	private void saveLoginUserInfoToShare(String loginid, String loginname,
			String logincode, boolean ismanager) {
		// The one logincode argument is written to both the login code and the usercode entries.
		util.setLoginchooseoperatorid(loginid);
		util.setLoginchooseloginname(loginname);
		util.setLoginchooseismanager(ismanager);
		util.setLoginchooselogincode(logincode);
		util.setLoginchooseusercode(logincode);
	}

	@Override
	public void onBackPressed() {
		// Logs out only when isDoubleClick returns true; otherwise nothing happens.
		if (isDoubleClick(mContext)) {
			doLogOut();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		// Before fetching users the picks are committed and published, so the request goes to the
		// server chosen now.
		int i = arg0.getId();
		if (i == R.id.login_imgbtn_account) {
			getAccount();
		} else if (i == R.id.login_imgbtn_user) {
			saveArgsFromChoose();
			changeCurrentIPAndPortWhenEditInLinkSet();
			setWlbMiddlewareApplicationFromShare();
			getOnlineUser();
		} else if (i == R.id.login_btn_settings) {
			// Opens link settings with isLogin true.
			Intent intent = new Intent();
			intent.setClass(mContext, LinkSetParentActivity.class);
			intent.putExtra("isLogin", true);
			startActivity(intent);

		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking opened here is closed by onPageEnd in onPause.
		StatService.onPageStart(this, "LoginActivityp");
		// One-shot flag: it is removed first, then the fields, the chosen name, server and
		// password are cleared and auto password is turned off.
		boolean bl = util.getBoolean("clearlogininfo");
		if (bl) {
			util.remove("clearlogininfo");
			et_chooseserver.setText("");
			et_password.setText("");
			et_username.setText("");
			util.setLoginchooseloginname("");
			util.setLoginchooseservername("");
			util.setLoginchoosepassword("");
			util.setIsAutoPasswd(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the page tracking opened in onResume under the same page name.
		StatService.onPageEnd(this, "LoginActivityp");

	}
}
