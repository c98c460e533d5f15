/*
 * Imports a server's offline data download, one JSON object whose keys name data sections, into
 * the local SQLite database on a background thread while a progress dialog shows which section is
 * loading. initData builds three parallel lists so that one index links a JSON key, its display
 * label and its target table. doInBackground streams the JSON with Jackson, looks each key up by
 * index and hands that section's List array to processData, which writes the rows. All sections
 * are written in one transaction that also raises the stored max rec values for notices,
 * promotions and recommendations before commit. Progress reaches the dialog through
 * publishProgress codes, and onPostExecute shows a result toast and calls the OnLoaded callback.
 */
package com.nordenia.wlbmiddleware.task;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础信息资料加载父类<br/>
 * 包含资料加载任务ASyncTask执行前的初始化操作，
 * 包含执行完成后的动作以及向控件发送消息的实现
 */
public class BaseInfoAsyncLoaderParent extends AsyncTask<InputStream, Integer, Boolean> {
	private ProgressDialog mProgressDialog;
	private OnLoaded mOnLoaded;// 资料加载完毕接口

	private String mDBGuid;
	/**
	 * Set true once any section carries List_Count and reset to false on a JSON or I/O error;
	 * onPostExecute picks its toast from it.
	 */
	private boolean mHasData = false;// 服务器端是否有数据返回
	
	/**
	 * When true, the tables named by isBaseInfo keep their rows and receive upserts; every other
	 * table is still cleared before its rows are written.
	 */
	private boolean mDiffUpdate = true;// 是否增量更新，只适用于基本信息数据表
	private Context mContext;
	
	/**
	 * The three lists are parallel: index i ties a JSON key to a progress label and a table, so
	 * entries must be added to all three together and in the same order.
	 */
	protected List<String> baseInfoTag;
	protected List<String> baseInfoName;
	protected List<String> baseInfoTable;
	
	
	public BaseInfoAsyncLoaderParent(Context context, String dbguid, boolean diffUpdate, OnLoaded onLoaded) {
		mContext = context;
		mOnLoaded = onLoaded;
		mDBGuid = dbguid;
		mDiffUpdate = diffUpdate;
		// initData runs inside this constructor, so a subclass override executes before the
		// subclass's own field initializers have run.
		initData();
	}

	protected void initData(){
		// 进度条显示的资料名称
		String[] baseinfo = WlbMiddlewareApplication.getInstance().getResources()
				.getStringArray(R.array.baseinfo);
		
		baseInfoTag = new ArrayList<String>();
		baseInfoName = new ArrayList<String>();
		baseInfoTable = new ArrayList<String>();
		
		baseInfoTag.add("Ptype");
		baseInfoName.add(baseinfo[0]);
		baseInfoTable.add("t_base_ptype");

		baseInfoTag.add("Btype");
		baseInfoName.add(baseinfo[1]);
		baseInfoTable.add("t_base_btype");

		baseInfoTag.add("Employee");
		baseInfoName.add(baseinfo[2]);
		baseInfoTable.add("t_base_employee");

		baseInfoTag.add("Stock");
		baseInfoName.add(baseinfo[3]);
		baseInfoTable.add("t_base_stock");

		baseInfoTag.add("loginuser");
		baseInfoName.add(baseinfo[4]);
		baseInfoTable.add("t_sys_loginuser");

		baseInfoTag.add("Department");
		baseInfoName.add(baseinfo[5]);
		baseInfoTable.add("t_base_department");

		baseInfoTag.add("Atypecw");
		baseInfoName.add(baseinfo[6]);
		baseInfoTable.add("t_base_atypecw");

		baseInfoTag.add("menu");
		baseInfoName.add(baseinfo[7]);
		baseInfoTable.add("t_base_menu");

		baseInfoTag.add("menulimit");
		baseInfoName.add(baseinfo[8]);
		baseInfoTable.add("t_base_menulimit");

		baseInfoTag.add("syscon");
		baseInfoName.add(baseinfo[10]);
		baseInfoTable.add("t_sys_serverconfig");

		baseInfoTag.add("prights");
		baseInfoName.add(baseinfo[15]);
		baseInfoTable.add("t_base_ptypelimit");

		baseInfoTag.add("crights");
		baseInfoName.add(baseinfo[16]);
		baseInfoTable.add("t_base_btypelimit");

		baseInfoTag.add("krights");
		baseInfoName.add(baseinfo[17]);
		baseInfoTable.add("t_base_stocklimit");

		baseInfoTag.add("notice");
		baseInfoName.add("消息");
		baseInfoTable.add("t_sys_notice");

		baseInfoTag.add("vchconfig");
		baseInfoName.add("单据配置");
		baseInfoTable.add("t_base_vchconfig");

		baseInfoTag.add("autosigntime");
		baseInfoName.add(baseinfo[11]);
		baseInfoTable.add("t_store_signintimer");
		
		baseInfoTag.add("recommend");
		baseInfoName.add(baseinfo[13]);
		baseInfoTable.add("t_sys_recommend");

		baseInfoTag.add("promotion");
		baseInfoName.add(baseinfo[14]);
		baseInfoTable.add("t_sys_promotion");
		
		baseInfoTag.add("goodsstocks");
		baseInfoName.add("库存");
		baseInfoTable.add("goodsstocks");
		
		baseInfoTag.add("ptypeunit");
		baseInfoName.add(baseinfo[18]);
		baseInfoTable.add("t_base_ptypeunit");
		
		// 客户协议价
		baseInfoTag.add("agreementprice");
		baseInfoName.add(baseinfo[19]);
		baseInfoTable.add("t_jxc_customeragreementprice");
		
	}
	
	/**
	 * 进行处理前，显示进度条对话框
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is built here on the UI thread and is not cancelable, so the user cannot
		// close it while rows are being written.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(WlbMiddlewareApplication.getInstance().getString(R.string.BaseInfoAsyncLoader_msg_preload) + "...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	/**
	 * 完成后触发，尝试关闭进度条
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// doInBackground dismisses and clears the dialog in its finally block, so it may already
		// be null by now.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// The message depends on whether any section carried a List_Count; a parse failure rolls
		// the import back and shows the no-update message.
		if (!mHasData) {// 服务器端没数据
			ToastUtil.showMessage(mContext, R.string.BaseInfoAsyncLoader_msg_postnoupdate);
		} else {
			ToastUtil.showMessage(mContext, R.string.BaseInfoAsyncLoader_msg_postupdatesuccess);
		}
		if (mOnLoaded != null) {		
			// The callback runs after the toast whatever the result.
			mOnLoaded.onLoaded();
		}
	}

	/**
	 * 获取执行JSON解析的数据库实例
	 * @param dbuid 数据库唯一标识 
	 * @return 数据内部操作实例
	 */
    protected SQLiteTemplate getDatabase(String dbuid) {
    	return SQLiteTemplate.getDBInstance(dbuid);
    }
	
	/**
	 * 子线程中处理下载的离线数据JSON
	 */
	@Override
	protected Boolean doInBackground(InputStream... params) {
		try {
			JsonFactory jsonFactory = new JsonFactory();
			JsonParser jp = jsonFactory.createParser(new InputStreamReader(
					params[0], "UTF-8"));
			// Anything but a top-level object returns false before the database is opened, leaving
			// mHasData false.
			if (jp.nextToken() != JsonToken.START_OBJECT) {
				return false;
			}
			SQLiteDatabase database = getDatabase(mDBGuid).getDatabase();
			// Turning synchronous off lets SQLite skip disk syncs during the bulk import; the
			// finally block restores NORMAL after the transaction ends, whether it committed or
			// rolled back.
			database.execSQL("PRAGMA synchronous=OFF");
			// One transaction covers every section: an exception skips setTransactionSuccessful,
			// so endTransaction rolls all sections back together.
			database.beginTransaction();
			try {
				int no = 0;
				jp.nextToken();
				// Each section is read positionally, List_Count first and then List. For
				// {"Ptype":{"List_Count":2,"List":[{...},{...}]}} the key gives index 0,
				// publishProgress(0,0) shows the Ptype label, the count sets the bar maximum to 2,
				// and the rows move it to 1 then 2.
				while (jp.getCurrentToken() != JsonToken.END_OBJECT) {
					String name = jp.getCurrentName();
					no = baseInfoTag.indexOf(name);
					
					// For an unknown key the parser still sits on the field name, so skipChildren
					// does nothing; the step at the loop end moves onto the value, which the next
					// pass meets under the same name and skips.
					if (no < 0 || jp.nextToken() != JsonToken.START_OBJECT) {// 非指定数据字段，跳过解析
						jp.skipChildren();
					} else {
						publishProgress(no, 0);
						
						jp.nextToken();
						if (jp.getCurrentName().equals("List_Count")) {
							jp.nextToken();
							publishProgress(-1, jp.getIntValue());
							
							mHasData = true;
						}
						jp.nextToken();
						if (jp.getCurrentName().equals("List")
								&& jp.nextToken() == JsonToken.START_ARRAY) {
							processData(jp, baseInfoTable.get(no), database);
						}
						// After processData the parser sits on the array's END_ARRAY; this step
						// reaches the section's closing brace and the loop's last step reaches the
						// next key.
						jp.nextToken();
					}
					jp.nextToken();
				}
				// Running before setTransactionSuccessful makes the new max rec values commit or
				// roll back with the imported rows.
				updateMessageMaxrec(database);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				database.execSQL("PRAGMA synchronous=NORMAL");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}

		} catch (JsonParseException e) {
			e.printStackTrace();
			mHasData = false;
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			mHasData = false;
			return false;
		}
		return true;
	}

	/**
	 * 基础信息资料获取数据解析
	 * 
	 * @param jp
	 *            获取的JSON解析对象
	 * @param table
	 *            需要操作的表名
	 * @param database
	 *            数据库操作对象
	 * @throws JsonParseException
	 *             解析错误异常
	 * @throws JsonProcessingException
	 *             JSON结构处理异常
	 * @throws IOException
	 *             输入输出异常
	 */
	protected void processData(JsonParser jp, String table, SQLiteDatabase database) throws JsonParseException,
			JsonProcessingException, IOException {
		// Document configuration rows only rename titles of rows that already exist; this table is
		// never cleared and gets no inserts.
		if (table.equals("t_base_vchconfig")) {// 单据名称设置特殊处理
			processVchconfig(jp, database);
		} else {
			int count = 0;
			JsonToken jt;
			ContentValues values = new ContentValues();

			// The table is emptied unless it is a base-info table under incremental update.
			if (!isBaseInfo(table) || !mDiffUpdate) {// 只有基本信息且增量更新，在数据操作上以更新或插入为主
				database.execSQL("delete from " + table);
			}
			
			String ptypeid = "";
			int nunit = 0;
			
			// Steps from START_ARRAY to the first element; the outer loop tolerates elements that
			// are not objects by skipping them.
			jp.nextToken();
			while (jp.getCurrentToken() != JsonToken.END_ARRAY) {// List容错
				while ((jt = jp.getCurrentToken()) == JsonToken.START_OBJECT) {
					String fieldName;
					values.clear();
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						fieldName = jp.getCurrentName();
						jt = jp.nextToken();
						
						// Numbers are stored as doubles, so 3 becomes 3.0; every other token is
						// stored via getText, so true, false and null arrive as text.
						if (jt.isNumeric()) {
							values.put(fieldName, jp.getDoubleValue());
						} else {
							values.put(fieldName, jp.getText());
						}
						
						// 记录商品ID和计量单位，用于计量单位表的特殊处理
						if(fieldName.equals("ptypeid")){
							ptypeid = jp.getText();
						}if(fieldName.equals("nunit")){
							nunit = jp.getIntValue();
						}
					}

					// 计量单位表按商品ID和计量单位更新，不存在则插入
					if(table.equals("t_base_ptypeunit") && ptypeid.compareTo("") != 0){
						if ( isExistsBySQL(database, "select count(*) from t_base_ptypeunit where ptypeid = ? and nunit = " + nunit,
								new String[] { ptypeid } ) ) {// 若本地存在数据做更新处理
							database.update(table, values, "ptypeid = ? and nunit = " + nunit, new String[]{ptypeid});
						} else {// 不存在数据做新数据插入处理
							database.replace(table, null, values);
						}
					} else {
						// replace inserts the row, or removes a row clashing on a unique
						// constraint and inserts this one in its place.
						database.replace(table, null, values);
					}

					count++;
					// Code -2 sets the bar to the running row count of the current section.
					publishProgress(-2, count);
					jp.nextToken();
				}
				// A non-object element is skipped: skipChildren passes over a nested array and
				// does nothing for a scalar, then nextToken moves to the next element.
				if (jp.getCurrentToken() != JsonToken.END_ARRAY) {
					jp.skipChildren();
					jp.nextToken();
				}
			}
			
			// Rows flagged deleted=2 are purged after the upserts; the unit table is not part of
			// this purge.
			if(isBaseInfoOther(table)){// 删除标识为2的表数据（基础信息资料）
				database.execSQL("delete from " + table+" where deleted=2");
			}
			
		}
	}
	
	/**
	 * 特殊字段传递处理数据库操作<br>
	 * [单据名称] 需根据单据类型、数据类型更新
	 * @param jp  获取的JSON解析对象
	 * @param database 数据库操作对象
	 * @throws JsonParseException
	 *             解析错误异常
	 * @throws IOException
	 *             输入输出异常
	 */
	protected void processVchconfig(JsonParser jp, SQLiteDatabase database) throws JsonParseException, IOException{
		int count = 0;
		ContentValues values = new ContentValues();
		String titleName = null;
		int vchtype = 0;
		int datatype = 0;
		
		JsonToken jt;
		String fieldName;
		jp.nextToken();
		while (jp.getCurrentToken() != JsonToken.END_ARRAY) {// List容错
			while ((jt = jp.getCurrentToken()) == JsonToken.START_OBJECT) {
				values.clear();
				// Reset per record so a field missing from one record does not inherit the
				// previous record's value.
				titleName = "";
				vchtype = 0;
				datatype = 0;
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					fieldName = jp.getCurrentName();
					jt = jp.nextToken();
					if( fieldName.equals("vchtype") ){
						vchtype = jp.getIntValue();
					} else if( fieldName.equals("datatype") ){
						datatype = jp.getIntValue();
					}else if( fieldName.equals("titlename") ){
						titleName = jp.getText();
					}
				}
				
				// datatype is not checked, so a record with datatype 0 still updates the row where
				// vchtype matches and datatype is 0; fields other than these three are ignored.
				if(titleName.compareTo("") != 0 && vchtype != 0){// 数据不完整不做更新处理
					values.put("titlename", titleName);
					database.update(
							"t_base_vchconfig",
							values,
							"vchtype = ? and datatype = ?",
							new String[] { String.valueOf(vchtype), String.valueOf(datatype)});
				}
				
				count++;
				publishProgress(-2, count);
				jp.nextToken();
			}
			if (jp.getCurrentToken() != JsonToken.END_ARRAY) {
				jp.skipChildren();
				jp.nextToken();
			}
		}
	}

	/**
	 * 更新消息、促销、推广MaxRec<br>
	 * 表中最大rec大于配置中存储的值时，更新配置值
	 * @param database
	 *            数据库操作对象
	 */
	private static void updateMessageMaxrec(SQLiteDatabase database) {
		// The tags and tables lists are paired by index: each config name tracks the rec column of
		// the table at the same position.
		List<String> tags = new ArrayList<String>();
		List<String> tables = new ArrayList<String>();
		tags.add("noticemaxrec");
		tags.add("promotionmaxrec");
		tags.add("recommendmaxrec");
		
		tables.add("t_sys_notice");
		tables.add("t_sys_promotion");
		tables.add("t_sys_recommend");

		int maxrec = 0;// from table
		int localMaxrec = 0;// from config

		Cursor cursor = null;
		for (int i = 0; i < tables.size(); i++) {
			maxrec = 0;
			localMaxrec = 0;
			try {
				cursor = database.rawQuery(String.format("select max(rec) from %s", tables.get(i)), null);
				if (cursor.moveToFirst()) {
					maxrec = cursor.getInt(0);
				}
				// The first cursor is closed before this second cursor replaces it. The finally
				// block closes the cursor held last.
				cursor.close();
				cursor = database.rawQuery(String.format("select value from t_sys_config where name='%s'", tags.get(i)), null);
				if (cursor.moveToFirst()) {
					localMaxrec = cursor.getInt(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The config value only rises: a table max of 120 over a stored 100 writes 120, while
			// a stored 150 is kept. update touches only an existing config row, so a missing name
			// gets no row inserted.
			if (maxrec != 0 && localMaxrec < maxrec) {
				ContentValues values = new ContentValues();
				values.put("value", maxrec);
				database.update("t_sys_config", values, "name=?", new String[] { tags.get(i) });
			}
		}
	}

	/**
	 * 更新进度条显示
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Runs on the UI thread; any exception, such as an out-of-range section index, is dropped
		// and the dialog keeps its previous state.
		try {
			if (mProgressDialog != null && baseInfoName != null && mContext != null) {
				// Codes: a non-negative first value is a section index and resets the bar to 0, -1
				// sets the maximum from List_Count, -2 sets the current row count.
				if (progress[0] >= 0) {
					mProgressDialog.setMessage("正在导入"+baseInfoName.get(progress[0])+"...");
					mProgressDialog.setProgress(progress[1]);
				} else if (progress[0] == -1)
					mProgressDialog.setMax(progress[1]);
				else if (progress[0] == -2) {
					mProgressDialog.setProgress(progress[1]);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 根据SQL执行语句结果判断记录是否存在
	 * @param database 数据库操作对象
	 * @param sql 根据sql语句返回整数
	 * @param selectionArgs 用于替换sql参数中的"?"
	 * @return true存在 false不存在
	 */
	protected Boolean isExistsBySQL(SQLiteDatabase database, String sql, String[] selectionArgs){
		Cursor cursor = null;
		try{
			cursor = database.rawQuery(sql, selectionArgs);
			if(cursor.moveToFirst()){
				// The query's first column is read as a count, so any positive value means a
				// match; a query returning no row also yields false.
				return cursor.getInt(0) > 0 ? true:false;
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * 表是否为基础信息资料表<br>
	 * 主要用于增量更新，只操作基础信息
	 * @param table 表名
	 * @return true为基础信息表
	 */
	protected boolean isBaseInfo(String table){
		// These tables keep their rows under incremental update instead of being cleared before
		// import.
		return 	table.equals("t_base_ptype") 		||
				table.equals("t_base_btype") 		||
				table.equals("t_base_employee") 	||
				table.equals("t_base_stock") 		||
				table.equals("t_base_department")	||
				table.equals("t_base_ptypeunit");
	}
	
	/**
	 * 含删除标识的基础信息表<br>
	 * 主要用于清理资料操作
	 * @param table 表名
	 * @return true为需清理的基础信息表
	 */
	private boolean isBaseInfoOther(String table){
		// Same list as isBaseInfo without the unit table, which is not purged of rows flagged
		// deleted=2.
		return 	table.equals("t_base_ptype") 		||
				table.equals("t_base_btype") 		||
				table.equals("t_base_employee") 	||
				table.equals("t_base_stock") 		||
				table.equals("t_base_department");
	}
	

	/**
	 * 离线资料数据加载完毕接口
	 */
	public interface OnLoaded {
		/**
		 * 完成相应处理后触发
		 */
		public void onLoaded();
	}
}
