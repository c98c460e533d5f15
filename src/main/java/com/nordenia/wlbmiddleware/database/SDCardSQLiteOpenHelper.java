package com.nordenia.wlbmiddleware.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 与 SQLiteOpenHelper 相同，只是数据库文件放在存储卡的 /wlb 数据库目录下
 * （SQLiteTemplate.getDatabasePath，插件方式也从那里打开）
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDCardSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, SQLiteTemplate.getDatabasePath(context, name).getPath(), factory, version);
	}
}
