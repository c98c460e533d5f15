package com.nordenia.wlbmiddleware.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 系统数据库（text_sysdb）：服务器列表
 */
public class SysDBHelper extends SDCardSQLiteOpenHelper
{
	public SysDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE [t_sys_serverlist] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [name] nvarchar(66), [address] nvarchar(100), "
				+ "[port] nvarchar(10), [guid] nvarchar(256) default '', [current] integer default 0, [sys] nvarchar(50), "
				+ "[deletebaseinfo] nvarchar(10) default 'False', [version] nvarchar(10) default '')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (!checkColumnExists(db, "t_sys_serverlist", "version"))
		{
			db.execSQL("alter table [t_sys_serverlist] add [version] nvarchar(10) default '' ");
		}
	}

	private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName)
	{
		Cursor cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
		try
		{
			return cursor.getColumnIndex(columnName) != -1;
		} finally
		{
			cursor.close();
		}
	}
}
