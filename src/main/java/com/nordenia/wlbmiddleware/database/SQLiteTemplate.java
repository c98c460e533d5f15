/*
 * Keeps two process-wide SQLite handles: mSysTemplate for the system database and mTemplate for
 * one account database named by a guid. It also offers query and write helpers on the wrapped
 * SQLiteDatabase. The system handle is created once by whichever factory runs first and is kept
 * until freeDBInstance. The account handle is replaced when a different guid is requested, closing
 * the previous database first, and is closed when an empty guid is requested. The Plugin variants
 * open an existing file under getDatabasePath directly instead of going through SysDBHelper or
 * DataBaseHelper. Query helpers close their cursors in finally blocks, and RowMapper turns the
 * current row into a value.
 */
package com.nordenia.wlbmiddleware.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite数据库访问工具类
 */
public class SQLiteTemplate {

	/**
	 * Every caller shares these instances, so a guid switch or freeDBInstance closes the database
	 * behind any reference already handed out.
	 */
	private static SQLiteTemplate mSysTemplate;
	private static SQLiteTemplate mTemplate;

	private SQLiteDatabase mDatabase;
	/**
	 * Holds the system database name or the account guid; getDBInstance compares it to decide
	 * whether the open account database can be reused.
	 */
	private String mDatabaseName;

	private SQLiteTemplate() {
	}

	public static SQLiteTemplate getSysDBInstance() {
		if ( mSysTemplate == null ) {
			SQLiteTemplate template = new SQLiteTemplate();
			template.mDatabaseName = WlbMiddlewareApplication.TEXT_SYSDB;
			// The version comes from parsing VERSION_TOSERVER; a non-numeric value throws here and
			// leaves mSysTemplate null.
			template.mDatabase = new SysDBHelper( WlbMiddlewareApplication.getInstance(), WlbMiddlewareApplication.TEXT_SYSDB, null, Integer.parseInt( WlbMiddlewareApplication.VERSION_TOSERVER ) ).getWritableDatabase();
			mSysTemplate = template;
		}
		return mSysTemplate;
	}
	/**
	 * Same as getSysDBInstance but builds the helper with the given context; once either factory
	 * has run, the context argument no longer matters.
	 */
	public static SQLiteTemplate getSysDBInstancetemp(Context context) {
		if ( mSysTemplate == null ) {
			SQLiteTemplate template = new SQLiteTemplate();
			template.mDatabaseName = WlbMiddlewareApplication.TEXT_SYSDB;
			template.mDatabase = new SysDBHelper( context, WlbMiddlewareApplication.TEXT_SYSDB, null,  Integer.parseInt( WlbMiddlewareApplication.VERSION_TOSERVER ) ).getWritableDatabase();
			mSysTemplate = template;
		}
		return mSysTemplate;
	}

	/**
	 * 获取系统数据库 以便插件使用
	 * @return 返回 SQLiteTemplate
	 */
	public static SQLiteTemplate getPluginSysDBInstance(Context context) {
		if ( mSysTemplate == null ) {
			SQLiteTemplate template =  new SQLiteTemplate();
			template.mDatabaseName = WlbMiddlewareApplication.TEXT_SYSDB;

			// Opens the existing file read-write; this happens only when no system handle exists
			// yet, and it throws if the file cannot be opened.
			template.mDatabase = SQLiteDatabase.openDatabase(
					getDatabasePath( context,WlbMiddlewareApplication.TEXT_SYSDB ).getPath(), null, SQLiteDatabase.OPEN_READWRITE );
			mSysTemplate = template;

		}
		return mSysTemplate;
	}

	/**
     * getDatabasePath
     * 获取当前数据库所在路径
     */
    public static File getDatabasePath( Context context,String dbname ){
        // Builds the directory from DIR plus the db_dir string resource, resolves it through
        // getDefalutDir and creates it if it is missing, then appends dbname.
        String EXTERN_PATH = null;
        String dbPath = null;
        if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
            dbPath = WlbMiddlewareApplication.DIR+WlbMiddlewareApplication.getInstance().getString(R.string.db_dir)+"/";
            EXTERN_PATH = WlbMiddlewareApplication.getDefalutDir( context, dbPath );
            File f = new File( EXTERN_PATH );
            if ( !f.exists() ) {
                f.mkdirs();
            }
        }

        dbPath = EXTERN_PATH + dbname;
        return new File( dbPath );
    }

	public static SQLiteTemplate getDBInstance() {
		return getDBInstance(WlbMiddlewareApplication.CURRSERVERGUID);
	}

	/**
	 * An empty guid closes the account database and returns null. A different guid closes the
	 * current one and opens the new one, and the same guid reuses the open handle. For example,
	 * with "A" open, asking for "B" closes A and opens B. If opening B throws, the exception is
	 * printed and null is returned, because A was already freed.
	 */
	public static SQLiteTemplate getDBInstance(String dbguid) {
		try
		{
			if ( dbguid.equals("") )
			{
				freeAccDBInstance();
			}
			else
			{
				if ( mTemplate != null && !mTemplate.mDatabaseName.equals(dbguid) )
				{
					freeAccDBInstance();
				}
				if ( mTemplate == null )
				{
					SQLiteTemplate template = new SQLiteTemplate();
					template.mDatabaseName = dbguid;
					template.mDatabase = new DataBaseHelper( WlbMiddlewareApplication.getInstance(), dbguid, null, Integer.parseInt( WlbMiddlewareApplication.VERSION_TOSERVER ) ).getWritableDatabase();
					mTemplate = template;
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return mTemplate;
	}
	
	/**
	 * Uses the same selection logic as getDBInstance(String); the helper is still built with the
	 * application instance.
	 */
	public static SQLiteTemplate getDBInstance(Context context,String dbguid) {
		try
		{
			if ( dbguid.equals("") )
			{
				freeAccDBInstance();
			}
			else
			{
				if ( mTemplate != null && !mTemplate.mDatabaseName.equals(dbguid) )
				{
					freeAccDBInstance();
				}
				if ( mTemplate == null )
				{
					SQLiteTemplate template = new SQLiteTemplate();
					template.mDatabaseName = dbguid;
					template.mDatabase = new DataBaseHelper( WlbMiddlewareApplication.getInstance(), dbguid, null, Integer.parseInt( WlbMiddlewareApplication.VERSION_TOSERVER ) ).getWritableDatabase();
					mTemplate = template;
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return mTemplate;
	}

	/**
	 * 获取账套数据库 以便插件使用
	 * @return 返回 SQLiteTemplate
	 */
	public static SQLiteTemplate getPluginDBInstance(Context context) {
		return getPluginDBInstance(context,WlbMiddlewareApplication.CURRSERVERGUID);
	}

	/**
	 * 获取账套数据库 以便插件使用
	 * @param serverGuid 账套guid
	 * @return 返回 SQLiteTemplate
	 */
	public static SQLiteTemplate getPluginDBInstance(Context context,String serverGuid) {
		// Unlike getDBInstance, failures here are not caught, so an open error on the guid's file
		// reaches the caller.
		if ( serverGuid.equals("") )
		{
			freeAccDBInstance();
		}
		else
		{
			if ( mTemplate != null && !mTemplate.mDatabaseName.equals(serverGuid) )
			{
				freeAccDBInstance();
			}
			if ( mTemplate == null )
			{
				SQLiteTemplate template = new SQLiteTemplate();
				template.mDatabaseName = serverGuid;
				template.mDatabase = SQLiteDatabase.openDatabase( getDatabasePath( context,serverGuid ).getPath(), null, SQLiteDatabase.OPEN_READWRITE );
				mTemplate = template;
			}
		}
		return mTemplate;
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}


	/**
	 * Closes and clears only the account handle; the system handle stays open.
	 */
	private static void freeAccDBInstance() {
		if ( mTemplate != null )
		{
			if ( mTemplate.mDatabase != null )
				mTemplate.mDatabase.close();
			mTemplate.mDatabase = null;
			mTemplate = null;
		}
	}

	public static void freeDBInstance() {
		if ( mSysTemplate != null )
		{
			mSysTemplate.mDatabaseName = "";
			if ( mSysTemplate.mDatabase != null )
				mSysTemplate.mDatabase.close();
			mSysTemplate.mDatabase = null;
			mSysTemplate = null;
		}
		freeAccDBInstance();
	}

	/**
	 * 执行指定sql语句
	 * @param sql
	 */
	public void execSQL(String sql) {
		mDatabase.execSQL(sql);
	}

	/**
	 * 执行指定sql语句
	 * @param sql
	 */
	public void execSQL(String sql,Object[] bindArgs) {
		mDatabase.execSQL(sql, bindArgs);
	}

	public long insert(String table, ContentValues content) {
		return mDatabase.insert(table, null, content);
	}

	/**
	 * Builds one placeholder per key and trims the trailing comma, so three keys give "in(?,?,?)".
	 * With no keys, nothing is deleted. The table and column names are concatenated into the SQL,
	 * while the keys are bound.
	 */
	public void deleteByFields(String table, String primaryKey,
			Object... primaryKeys) {
		if (primaryKeys.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (Object key : primaryKeys) {
				sb.append("?").append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			mDatabase.execSQL("delete from " + table + " where " + primaryKey
					+ " in(" + sb + ")", primaryKeys);
		}
	}

	public int deleteByField(String table, String field, String value) {
		return mDatabase.delete(table, field + "=?",
				new String[] { value });
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs){
		return mDatabase.delete(table, whereClause,whereArgs);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return mDatabase.update(table, values, whereClause, whereArgs);
	}

	/**
	 * Counts matching rows; the table and field are inserted as text, while the value is bound.
	 */
	public Boolean isExistsByField(String table, String field,
			String value) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) FROM ").append(table).append(" WHERE ")
				.append(field).append(" =?");
		return isExistsBySQL(sql.toString(), new String[] { value });
	}

	/**
	 * Returns true only when the first column of the first row is positive; an empty result gives
	 * false.
	 */
	public Boolean isExistsBySQL(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0) > 0;
			} else {
				return false;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 封装查询为对象操作
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql,
			String[] selectionArgs) {
		// Maps only the first row, passing the total row count rather than a position as the
		// index. Returns null when there are no rows.
		T obj = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				obj = rowMapper.mapRow(cursor, cursor.getCount());
			}
			return obj;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 封装查询为对象操作
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql,
			String[] selectionArgs) {
		// Maps rows in order, passing each zero-based cursor position; an empty result gives an
		// empty list.
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, selectionArgs);
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 封装查询为带有分页的对象操作
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql,
			int startResult, int maxResult) {
		Cursor cursor = null;
		try {
			// Uses SQLite's "limit offset,count" form, so sql must not already end in a limit.
			// With startResult 20 and maxResult 10, rows 21 to 30 are returned.
			cursor = mDatabase.rawQuery(sql + " limit ?,?", new String[] {
					String.valueOf(startResult), String.valueOf(maxResult) });
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql,
			String[] selectionArgs, int startResult, int maxResult) {
		// Copies the caller's arguments and appends the offset and count last, matching the two
		// placeholders added to the end of sql.
		String[] newArgs = new String[selectionArgs.length + 2];
		for (int i = 0; i < selectionArgs.length; i++) {
			newArgs[i] = selectionArgs[i];
		}
		newArgs[newArgs.length - 2] = String.valueOf(startResult);
		newArgs[newArgs.length - 1] = String.valueOf(maxResult);
		// The read runs inside a transaction that is marked successful only after every row has
		// been mapped; endTransaction runs in finally.
		mDatabase.beginTransaction();
		Cursor cursor = null;
		List<T> list;
		try {
			cursor = mDatabase.rawQuery(sql + " limit ?,?", newArgs);
			list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();
		}
		return list;
	}

	public Integer getCount(String sql, String[] args) {
		Cursor cursor = null;
		try {
			// Wrapping sql as a subquery counts its result rows, including grouped ones; 0 is
			// returned when no row comes back.
			cursor = mDatabase.rawQuery("select count(1) from (" + sql + ")",
					args);
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 封装查询为带有分页的对象操作
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = null;
		try {
			// Passes the arguments through to SQLiteDatabase.query; limit is a string such as "10"
			// or "20,10".
			cursor = mDatabase.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The meaning of index depends on the caller: a row position in queryForList, but the total
	 * row count in queryForObject.
	 */
	public interface RowMapper<T> {
		public T mapRow(Cursor cursor, int index);
	}

	public String getStringFromSQL(String sql, String[] args) {
		// Reads the first column as text; when no row is found, "" is returned.
		String modelFieldID = queryForObject(new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(0);
			}
		}, sql, args);
		if (modelFieldID == null) {
			modelFieldID = "";
		}
		return modelFieldID;
	}
	
	public double getDoubleFromSQL(String sql, String[] args) {
		// Reads the first column as a double; when no row is found, 0 is returned.
		Double modelFieldID = queryForObject(new RowMapper<Double>() {
			@Override
			public Double mapRow(Cursor cursor, int index) {
				return cursor.getDouble(0);
			}
		}, sql, args);
		if (modelFieldID == null) {
			modelFieldID = 0d;
		}
		return modelFieldID;
	}
	
	public Integer getIntFromSQL(String sql, String[] args) {
		// Reads the first column as an int; when no row is found, 0 is returned.
		Integer modelFieldID = queryForObject(new RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int index) {
				return cursor.getInt(0);
			}
		}, sql, args);
		if (modelFieldID == null) {
			modelFieldID = 0;
		}
		return modelFieldID;
	}

	public boolean getBooleanFromSQL(String sql, String[] args)	{
		Boolean isOpenVendor = queryForObject(new RowMapper<Boolean>() {
			@Override
			public Boolean mapRow(Cursor cursor, int index) {
				// "true" in any letter case or exactly "1" maps to true; any other text, and a
				// NULL column, maps to false.
				if (Boolean.parseBoolean(cursor.getString(0))||"1".equals(cursor.getString(0)))
					return true;
					return false;
				}
			}, sql, args);
		if (isOpenVendor == null) {
			isOpenVendor = false;
		}
		return isOpenVendor;
	}
}
