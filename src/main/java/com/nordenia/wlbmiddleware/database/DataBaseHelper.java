/*
 * Builds and migrates the app's local SQLite schema by overriding the base helper's onCreate and
 * onUpgrade hooks. onCreate creates every table of the current layout in one pass. It seeds
 * configuration rows, voucher-type rows and column-title rows from fixed literals and from two
 * string-array resources, then calls addPtypeUnit, doOACreate and doUpdateBillDetail for the
 * remaining tables. onUpgrade runs numbered steps in ascending order, each guarded by oldVersion <
 * N <= newVersion. Most changes inside a step are made conditional on checkColumnExists,
 * tabbleIsExist, sysconfigIsExist or 'if not exists', so a database that already has a column,
 * table or config row skips that change instead of failing.
 */
package com.nordenia.wlbmiddleware.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

public class DataBaseHelper extends SDCardSQLiteOpenHelper
{
	SQLiteDatabase.CursorFactory factory;
	Context mContext;
	int version;
	String name;
	private static DataBaseHelper helper;

	/**
	 * Hands every argument to the base helper unchanged; the cursor factory may be null.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);

	}

	/**
	 * Same as the four-argument form but always passes a null cursor factory.
	 */
	public DataBaseHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
		
	}
	/**
	 * Fixes the version at 1. Every onUpgrade step requires newVersion to be at least 4, so none
	 * of their work applies to a database opened through this constructor.
	 */
	public DataBaseHelper(Context context, String name)
	{
		super(context, name, null, 1);
		
	}

	/**
	 * Creates the whole current layout directly, so a fresh database never passes through
	 * onUpgrade's steps. Any column an upgrade step adds must also appear in the matching CREATE
	 * here, or new installs and upgraded installs end up with different tables. Every statement
	 * runs through execSQL, so a single failing statement throws out of onCreate.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Columns cpartype, cpartypeid and cparcode are the ones the version 5 step adds, and
		// dfullname through ismanager are the ones doOAUpgrade adds with ALTER. Declaring them
		// here keeps fresh and upgraded tables alike.
		db.execSQL("CREATE TABLE [t_sys_loginuser]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,  [loginid] nvarchar(100), "
				+ "[loginname] nvarchar(66),[password] nvarchar(120) ,cpartype nvarchar(66) default '', cpartypeid nvarchar(25) default '',cparcode nvarchar(26) default '',dfullname nvarchar(50)	not null default '',dtypeid nvarchar(50) not null default '',tel nvarchar(50) not null default '',email nvarchar(50) not null default '',picname nvarchar(4000) not null default '',picpath nvarchar(4000) not null default '',logincode nvarchar(50) not null default '',ismanager int not null default 0)");

		// bblockno, barcode1, barcode2, unit3, unitrate2, comment and area are also added by the
		// version 4, 12, 14 and 15 steps. The NOT NULL ones carry a default of '' so inserts that
		// omit them still succeed.
		db.execSQL("CREATE TABLE [t_base_ptype] ([typeid] nvarchar(50) PRIMARY KEY,[parid] nvarchar(50),[sonnum] integer,[usercode] nvarchar(50),[fullname] nvarchar(66)," + "[standard] nvarchar(120),[name] nvarchar(30),[type] nvarchar(20),[barcode] nvarchar(50)," + "[preprice1] numeric(18, 4),[preprice2] numeric(18, 4),[preprice3] numeric(18, 4),[preprice4] numeric(18, 4),[preprice5] numeric(18, 4),[preprice6] numeric(18, 4)," + "[qty] numeric(18, 4), [unit1] nvarchar(8), [unit2] nvarchar(8), [unit3] nvarchar(8) default '', [updatetag] integer, [deleted] bit," + "[unitrate1] numeric(18, 8),[unitrate2] numeric(18, 8),[namepy] nvarchar(66), [bblockno] int default 0, [barcode1] nvarchar(50) not null default '',[barcode2] nvarchar(50) not null default '',[comment] nvarchar(250) not null default '',[area] nvarchar(30) not null default '' )");
		// Called right after the product table, but it depends on nothing above. Its CREATE
		// statements use 'if not exists', which lets the version 12 step call it again without
		// error.
		addPtypeUnit(db);
		// Has no NOT NULL columns apart from the primary key typeid, so partial rows are accepted.
		db.execSQL("CREATE TABLE [t_base_btype] ([typeid] nvarchar(25) PRIMARY KEY,[parid] nvarchar(25), [sonnum] integer,[usercode] nvarchar(26)," + "[fullname] nvarchar(66),[name] nvarchar(30), [isclient] integer, [area] nvarchar(100)," + "[updatetag] integer, [deleted] bit, [preprice] integer,[telandaddress] nvarchar(66),[fax] nvarchar(30),[person] nvarchar(50),[email] nvarchar(100),[comment] nvarchar(256),[namepy] nvarchar(66))");
		db.execSQL("CREATE TABLE [t_base_employee] ([typeid] nvarchar(25) PRIMARY KEY,[parid] nvarchar(25), [sonnum] integer,[usercode] nvarchar(26)," + "[fullname] nvarchar(66),[name] nvarchar(30),[tel] nvarchar(20), [updatetag] integer, [deleted] bit,[namepy] nvarchar(66))");
		db.execSQL("CREATE TABLE [t_base_stock] ([typeid] nvarchar(25) PRIMARY KEY,[parid] nvarchar(25), [sonnum] integer,[usercode] nvarchar(26)," + "[fullname] nvarchar(66),[name] nvarchar(30), [updatetag] integer, [deleted] bit,[namepy] nvarchar(66))");
		db.execSQL("CREATE TABLE [t_base_department] ([typeid] nvarchar(25) PRIMARY KEY,[parid] nvarchar(25), [sonnum] integer,[usercode] nvarchar(26)," + "[fullname] nvarchar(50), [updatetag] integer, [deleted] bit,[namepy] nvarchar(50))");
		// cashorbank, namepy and prearaccount match what the version 4, 12 and 13 steps add to
		// older copies of this table.
		db.execSQL("CREATE TABLE [t_base_atypecw] ([typeid] nvarchar(50) PRIMARY KEY,[parid] nvarchar(50), [sonnum] integer,[usercode] nvarchar(50),[fullname] nvarchar(66), [name] nvarchar(30), [namepy] nvarchar(66) default '', [updatetag] integer, [deleted] bit, [cashorbank] bit default 0, [prearaccount] bit default 0)");

		// The menu, shortcut-menu and limit tables below use an AUTOINCREMENT _id, so deleted ids
		// are not reused. No UNIQUE constraint is set on (menuid, loginid) or (typeid, loginid),
		// so the same pair can be stored twice.
		db.execSQL("CREATE TABLE [t_base_menu]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,  [menuid] nvarchar(25),[menuname] nvarchar(100))");
		// The trailing sys column is what the version 6 step adds to older copies of this table.
		db.execSQL("CREATE TABLE [t_sys_shortcutmenu]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,  [menuid] integer,[loginid] nvarchar(25),[menuname] nvarchar(100),[param] integer,sys nvarchar(50))");
		db.execSQL("CREATE TABLE [t_base_menulimit]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,  [menuid] nvarchar(25),[loginid] nvarchar(25))");
		db.execSQL("CREATE TABLE [t_base_ptypelimit]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,  [typeid] nvarchar(25),[loginid] nvarchar(25))");
		db.execSQL("CREATE TABLE [t_base_btypelimit]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,  [typeid] nvarchar(25),[loginid] nvarchar(25))");
		db.execSQL("CREATE TABLE [t_base_stocklimit]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,  [typeid] nvarchar(25),[loginid] nvarchar(25))");
		db.execSQL("CREATE TABLE [t_base_update]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,  [tablename] nvarchar(25),[timestamp] int)");

		// Neither config table has a UNIQUE constraint on name. That is why every upgrade step
		// calls sysconfigIsExist before inserting a config row.
		db.execSQL("CREATE TABLE [t_sys_serverconfig] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [name] nvarchar(100), [value] nvarchar(100))");
		db.execSQL("CREATE TABLE [t_sys_config] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [name] nvarchar(50), [value] nvarchar(50))");
		// Seeds 39 name/value rows in one INSERT ... SELECT ... UNION ALL statement, so they go in
		// together or not at all. Every value is text, with flags stored as 'true' or 'false'.
		// Each name an upgrade step inserts is also here, so those guarded inserts are skipped on
		// fresh databases. Some defaults differ by path: printunit is 'false' here but 'true' from
		// the version 6 step. bautodeletesumbitbill is 'false' here but 'true' when a database
		// crosses the version 5 step.
		db.execSQL("insert into [t_sys_config](name,value) select 'bautogetinfo', 'true' UNION All " + "select 'bautosign', 'true' UNION All " + " select 'barriveschedule','true' UNION ALL " + " select 'barrivetask','true' UNION ALL " + " select 'btimelyprice', 'false' UNION All " + " select 'getpicture', 'false' UNION All" + " select 'savecompanymsg', 'true' UNION All" + " select 'blinkbluetooth', 'false' UNION All"
				+ " select 'bpricechange', 'true' UNION All" + " select 'bautoaddup', 'false' UNION All" + " select 'idefaultunit', '0' UNION All" + " select 'ipapersize', '0' UNION All" + " select 'idriveplan', '0' UNION All" + " select 'ispacetime', '5' UNION All" + " select 'etype', '' UNION All" + " select 'ctype', '' UNION All" + " select 'btype', '' UNION All" + " select 'inktype', '' UNION All" + " select 'outktype', '' UNION All"
				+ " select 'recommendmaxrec', '0' UNION All" + " select 'promotionmaxrec', '0' UNION All" + " select 'noticemaxrec', '0' UNION All" + " select 'printcode', 'false' UNION All" + " select 'printname', 'true' UNION All" + " select 'printbarcode', 'false' UNION All" + " select 'printstandard', 'false' UNION All" + " select 'printblockno', 'false' UNION All" + " select 'printprodate', 'false' UNION All" + " select 'printunit', 'false' UNION All" + " select 'previousblockno', 'true' UNION All" + " select 'bautodeletesumbitbill', 'false' UNION All" + " select 'scanqrcodeforsalebill', 'false' UNION All" + " select 'usediffupdate', 'true' UNION All" + " select 'useprompteprint', 'false' UNION All" + " select 'prompteprintimmediately', 'false' UNION All" + " select 'receiveaccount', '' UNION All" + " select 'payaccount', '' UNION All"
				+ " select 'printptypecomment','false'  UNION All" + " select 'printsn','true' ");
		// vchtype is an INTEGER PRIMARY KEY, so each voucher-type code can appear only once.
		db.execSQL("CREATE TABLE [t_base_vchtype] ([vchtype] integer PRIMARY KEY, [vchname] nvarchar(50), [type] integer, [saletype] integer)");
		// The composite primary key allows one row per (vchtype, datatype) pair. A repeated pair
		// in the seed insert below would make SQLite reject that entire statement.
		db.execSQL("CREATE TABLE [t_base_vchconfig] ([vchtype] integer, [datatype] integer,[titlename] nvarchar(50),[visible] bit,constraint pk_vchconfig primary key (vchtype,datatype))");

		// vchcode is AUTOINCREMENT and acts as the header key. account, accounttotal,
		// wipezerototal, realtotal, isar, printed, guid, sourcevchtype and sourcevchcode match the
		// columns the version 4, 14, 15 and 16 steps add.
		db.execSQL("CREATE TABLE [dlyndx] ([vchcode] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchtype] integer, [date] nvarchar(10), " + "[arrivedate] nvarchar(10), [loginid] nvarchar(100), [btypeid] nvarchar(25), [dtypeid] nvarchar(25), [etypeid] nvarchar(25), [ktypeid] nvarchar(25), " + "[ktypeid2] nvarchar(25),[userdefined01] nvarchar(50),[userdefined02] nvarchar(50), [userdefined03] nvarchar(50), [submitcount] integer,[printed] nvarchar(10) default 'false', " + "summary nvarchar(256), system nvarchar(50), account nvarchar(50) default '', accounttotal decimal(18,2) default 0, wipezerototal decimal(18,2) default 0, realtotal decimal(18,2) default 0, isar bit default 0,guid nvarchar(256) default '',sourcevchtype nvarchar(30)  default '0' ,sourcevchcode nvarchar(30) default '0' )");
		// Detail rows point at a header only through the plain vchcode column. No foreign key is
		// declared, so SQLite does not check that the header exists or cascade deletes. The
		// source*, detailktypeid, tax, discount and gift columns match what steps 11, 15, 16 and
		// 17 add.
		db.execSQL("CREATE TABLE [bakdly] ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchcode] integer, [ptypeid] nvarchar(50)," + "[atypeid] nvarchar(50),[qty] decimal(18,4), price decimal(18,4), total decimal(18,2), discount decimal(18,4), discountprice decimal(18,4), discounttotal decimal(18,2), tax decimal(18, 4),tax_total decimal(18, 2),taxtotal decimal(18, 2),taxprice decimal(18,4),unit int, comment nvarchar(255), blockno nvarchar(200) default '',prodate nvarchar(10) default '', goodsno int default 0," + "[userdefined01] nvarchar(50) default '',[userdefined02] nvarchar(50) default '',freedom01 nvarchar(60) default '', freedom02 nvarchar(60) default '', freedom03 nvarchar(60) default '', snRelationDlyorder int default 0, gift bit default 0,sourcedlyorder nvarchar(30) default '0',sourcevchtype nvarchar(30)  default '0' ,sourcevchcode nvarchar(30) default '0',detailktypeid nvarchar(25) default '')");
		// Has no primary key, so several serial rows may share the same vchcode and ptypeid.
		db.execSQL("CREATE TABLE [dlybillsn] ([vchcode] integer, [vchtype] integer, [ptypeid] nvarchar(50), [sn] nvarchar(100) default '', comment nvarchar(255) default '', prodate nvarchar(10) default '', blockno nvarchar(200) default '',snRelationDlyorder int default 0)");
		// Mirrors dlyndx with an extra templetname column. The version 8 step creates a shorter
		// form of this table, and later steps fill in printed, guid and the source columns.
		db.execSQL("CREATE TABLE [dlyndxtemplet] ([vchcode] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchtype] integer, [templetname] nvarchar(25) default '', [date] nvarchar(10), " + "[arrivedate] nvarchar(10), [loginid] nvarchar(100), [btypeid] nvarchar(25), [dtypeid] nvarchar(25), [etypeid] nvarchar(25), [ktypeid] nvarchar(25), " + "[ktypeid2] nvarchar(25),[userdefined01] nvarchar(50),[userdefined02] nvarchar(50), [userdefined03] nvarchar(50), [submitcount] integer, [printed] nvarchar(10) default 'false', " + "summary nvarchar(256), system nvarchar(50), account nvarchar(50) default '', accounttotal decimal(18,2) default 0, wipezerototal decimal(18,2) default 0, realtotal decimal(18,2) default 0, isar bit default 0, guid nvarchar(256) default '',sourcevchtype nvarchar(30)  default '0' ,sourcevchcode nvarchar(30) default '0')");
		// Mirrors bakdly column for column. The version 8 step creates a shorter form, and steps
		// 11, 15, 16 and 17 add the discount, gift, source and tax columns.
		db.execSQL("CREATE TABLE [bakdlytemplet] ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchcode] integer, [ptypeid] nvarchar(50),[atypeid] nvarchar(50),[qty] decimal(18,4), price decimal(18,4), total decimal(18,2), discount decimal(18,4), discountprice decimal(18,4), discounttotal decimal(18,2), tax decimal(18, 4),tax_total decimal(18, 2),taxtotal decimal(18, 2),taxprice decimal(18,4), unit int, comment nvarchar(255), blockno nvarchar(200) default '',prodate nvarchar(10) default '', goodsno int default 0,[userdefined01] nvarchar(50) default '',[userdefined02] nvarchar(50) default '',freedom01 nvarchar(60) default '', freedom02 nvarchar(60) default '', freedom03 nvarchar(60) default '', snRelationDlyorder int default 0, gift bit default 0,sourcedlyorder nvarchar(30) default '0',sourcevchtype nvarchar(30)  default '0' ,sourcevchcode nvarchar(30) default '0',detailktypeid nvarchar(25) default '')");

		// Both arrays come from WlbMiddlewareApplication.getInstance() rather than from the
		// Context given to the constructor, so the application object must be reachable when the
		// database is first created.
		String[] t_base_vchtypeList = WlbMiddlewareApplication.getInstance().getResources().getStringArray(R.array.t_base_vchtype);
		String[] t_base_vchconfigList = WlbMiddlewareApplication.getInstance().getResources().getStringArray(R.array.t_base_vchconfig);
		// Builds 15 rows from fixed codes and array entries taken in order: entry 0 becomes the
		// name of vchtype 11, entry 1 of 45, and so on up to entry 14 for 150. The array needs at
		// least 15 entries, otherwise the index throws and onCreate stops partway. Each name is
		// spliced between single quotes into the SQL text. The type column is 0 for 11, 45, 34, 6,
		// 21, 151, 4 and 150, 2 for 10000-10005 and 1 for 500.
		db.execSQL("insert into [t_base_vchtype](vchtype,vchname,type,saletype)"+ "select 11, '"+ t_base_vchtypeList[0]+ "',0,1 " + "union all select 45, '" + t_base_vchtypeList[1] + "',0,1 "
																				 + "union all select 34, '" + t_base_vchtypeList[2] + "',0,-1 "
																				 + "union all select 6, '"+ t_base_vchtypeList[3] + "',0,-1 "
																				 + "union all select 21, '"+t_base_vchtypeList[4] + "',0,0 "
																				 + "union all select 151, '"+t_base_vchtypeList[5] + "',0,1 "
																				 + "union all select 4, '"+ t_base_vchtypeList[6] + "',0,1 "
																				 + "union all select 10000, '"+t_base_vchtypeList[7] + "',2,-1 "
																				 + "union all select 10001, '"+t_base_vchtypeList[8] + "',2,-1 "
																				 + "union all select 10002, '"+t_base_vchtypeList[9] + "',2,-1 "
																				 + "union all select 10003, '"+t_base_vchtypeList[10] + "',2,1 "
																				 + "union all select 10004, '"+t_base_vchtypeList[11] + "',2,1 "
																				 + "union all select 10005, '"+t_base_vchtypeList[12] + "',2,1 "
																				 + "union all select 500, '"+ t_base_vchtypeList[13] + "',1,0 "
																				 + "union all select 150, '"+t_base_vchtypeList[14] + "',0,-1");
		// Inserts 121 rows that take array indices 0 through 120 in order, so the resource must
		// hold at least 121 entries. Each (vchtype, datatype) pair appears once, as the primary
		// key requires. Datatypes 62, 63 and 64 are the codes that the version 13 step moves older
		// rows onto from 17, 18 and 19. visible is 1 or 0 as written per row. For example, vchtype
		// 11 shows datatype 3, 5 and 11 and hides 7, 8, 62, 63, 64, 14, 15 and 16.
		db.execSQL("insert into [t_base_vchconfig](vchtype,datatype,titlename,visible) " +
				"select 11,3,'"+ t_base_vchconfigList[0] + "',1 union all " +
				"select 11,7,'"+ t_base_vchconfigList[1] + "',0 union all " +
				"select 11,8,'"+ t_base_vchconfigList[2] + "',0 union all " +
				"select 11,5,'"+ t_base_vchconfigList[3] + "',1 union all " +
				"select 11,11,'"+t_base_vchconfigList[4] + "',1 union all " +
				"select 11,62,'"+t_base_vchconfigList[5] + "',0 union all " +
				"select 11,63,'"+t_base_vchconfigList[6] + "',0 union all " +
				"select 11,64,'"+t_base_vchconfigList[7] + "',0 union all " +
				"select 45,3,'"+ t_base_vchconfigList[8] + "',1 union all " +
				"select 45,7,'"+ t_base_vchconfigList[9] + "',0 union all " +
				"select 45,8,'"+t_base_vchconfigList[10] + "',0 union all " +
				"select 45,5,'"+t_base_vchconfigList[11] + "',1 union all " +
				"select 45,11,'"+t_base_vchconfigList[12] + "',1 union all " +
				"select 45,62,'"+t_base_vchconfigList[13] + "',0 union all " +
				"select 45,63,'"+t_base_vchconfigList[14] + "',0 union all " +
				"select 45,64,'"+t_base_vchconfigList[15] + "',0 union all " +
				"select 34,4,'"+t_base_vchconfigList[16] + "',1 union all " +
				"select 34,7,'"+t_base_vchconfigList[17] + "',0 union all " +
				"select 34,8,'"+t_base_vchconfigList[18] + "',0 union all " +
				"select 34,5,'"+t_base_vchconfigList[19] + "',1 union all " +
				"select 34,11,'"+t_base_vchconfigList[20] + "',1 union all " +
				"select 34,62,'"+t_base_vchconfigList[21] + "',0 union all " +
				"select 34,63,'"+t_base_vchconfigList[22] + "',0 union all " +
				"select 34,64,'"+t_base_vchconfigList[23] + "',0 union all " +
				"select 6,4,'"+t_base_vchconfigList[24] + "',1 union all " +
				"select 6,7,'"+t_base_vchconfigList[25] + "',0 union all " +
				"select 6,8,'"+t_base_vchconfigList[26] + "',0 union all " +
				"select 6,5,'"+ t_base_vchconfigList[27] + "',1 union all " +
				"select 6,11,'"+t_base_vchconfigList[28] + "',1 union all " +
				"select 6,62,'"+t_base_vchconfigList[29] + "',0 union all " +
				"select 6,63,'"+ t_base_vchconfigList[30] + "',0 union all " +
				"select 6,64,'"+t_base_vchconfigList[31] + "',0 union all " +
				"select 21,7,'"+t_base_vchconfigList[32] + "',0 union all " +
				"select 21,8,'"+t_base_vchconfigList[33] + "',0 union all " +
				"select 21,5,'"+t_base_vchconfigList[34] + "',1 union all " +
				"select 21,6,'"+t_base_vchconfigList[35] + "',1 union all " +
				"select 21,11,'"+t_base_vchconfigList[36] + "',1 union all " +
				"select 21,62,'"+t_base_vchconfigList[37] + "',0 union all " +
				"select 21,63,'"+t_base_vchconfigList[38] + "',0 union all " +
				"select 21,64,'"+t_base_vchconfigList[39] +"',0 union all " +
				"select 10001,4,'"+t_base_vchconfigList[40] + "',1 union all " +
				"select 10001,7,'"+t_base_vchconfigList[41] + "',0 union all " +
				"select 10001,8,'"+t_base_vchconfigList[42] + "',0 union all " +
				"select 10001,6,'"+t_base_vchconfigList[43] + "',1 union all " +
				"select 10001,11,'"+t_base_vchconfigList[44] + "',1 union all " +
				"select 10001,62,'"+t_base_vchconfigList[45] + "',0 union all " +
				"select 10001,63,'"+t_base_vchconfigList[46] + "',0 union all " +
				"select 10001,64,'"+t_base_vchconfigList[47] + "',0 union all " +
				"select 10000,3,'"+t_base_vchconfigList[48] + "',1 union all " +
				"select 10000,7,'"+t_base_vchconfigList[49] + "',0 union all " +
				"select 10000,8,'"+t_base_vchconfigList[50] + "',0 union all " +
				"select 10000,10,'"+t_base_vchconfigList[51] + "',1 union all " +
				"select 10000,5,'"+t_base_vchconfigList[52] + "',1 union all " +
				"select 10000,11,'"+t_base_vchconfigList[53] + "',1 union all " +
				"select 10000,62,'"+t_base_vchconfigList[54] + "',0 union all " +
				"select 10000,63,'"+t_base_vchconfigList[55] + "',0 union all " +
				"select 10000,64,'"+t_base_vchconfigList[56] + "',0 union all " +
				"select 10002,3,'"+t_base_vchconfigList[57] + "',1 union all " +
				"select 10002,7,'"+t_base_vchconfigList[58] + "',0 union all " +
				"select 10002,8,'"+t_base_vchconfigList[59] + "',0 union all " +
				"select 10002,5,'"+t_base_vchconfigList[60] + "',1 union all " +
				"select 10002,11,'"+t_base_vchconfigList[61] + "',1 union all " +
				"select 10002,62,'"+t_base_vchconfigList[62] + "',0 union all " +
				"select 10002,63,'"+t_base_vchconfigList[63] + "',0 union all " +
				"select 10002,64,'"+t_base_vchconfigList[64] + "',0 union all " +
				"select 10004,3,'"+t_base_vchconfigList[65] + "',1 union all " +
				"select 10004,7,'"+t_base_vchconfigList[66] + "',0 union all " +
				"select 10004,8,'"+t_base_vchconfigList[67] + "',0 union all " +
				"select 10004,5,'"+t_base_vchconfigList[68] + "',1 union all " +
				"select 10004,11,'"+t_base_vchconfigList[69] + "',1 union all " +
				"select 10004,62,'"+t_base_vchconfigList[70] + "',0 union all " +
				"select 10004,63,'"+t_base_vchconfigList[71] + "',0 union all " +
				"select 10004,64,'"+t_base_vchconfigList[72] + "',0 union all " +
				"select 10003,3,'"+t_base_vchconfigList[73] + "',1 union all " +
				"select 10003,7,'"+t_base_vchconfigList[74] + "',0 union all " +
				"select 10003,8,'"+t_base_vchconfigList[75] + "',0 union all " +
				"select 10003,10,'"+t_base_vchconfigList[76] + "',1 union all " +
				"select 10003,5,'"+t_base_vchconfigList[77] + "',1 union all " +
				"select 10003,11,'"+t_base_vchconfigList[78] + "',1 union all " +
				"select 10003,62,'"+t_base_vchconfigList[79] + "',0 union all " +
				"select 10003,63,'"+t_base_vchconfigList[80] + "',0 union all " +
				"select 10003,64,'"+t_base_vchconfigList[81] + "',0 union all " +
				"select 10005,3,'"+t_base_vchconfigList[82] + "',1 union all " +
				"select 10005,7,'"+t_base_vchconfigList[83] + "',0 union all " +
				"select 10005,8,'"+t_base_vchconfigList[84] + "',0 union all " +
				"select 10005,6,'"+t_base_vchconfigList[85] + "',1 union all " +
				"select 10005,11,'"+t_base_vchconfigList[86] + "',1 union all " +
				"select 10005,62,'"+t_base_vchconfigList[87] + "',0 union all " +
				"select 10005,63,'"+t_base_vchconfigList[88] + "',0 union all " +
				"select 10005,64,'"+t_base_vchconfigList[89] + "',0 union all " +
				"select 151,3,'"+t_base_vchconfigList[90] + "',1 union all " +
				"select 151,7,'"+t_base_vchconfigList[91] + "',0 union all " +
				"select 151,8,'"+t_base_vchconfigList[92] + "',0 union all " +
				"select 151,10,'"+t_base_vchconfigList[93] + "',1 union all " +
				"select 151,5,'"+t_base_vchconfigList[94] + "',1 union all " +
				"select 151,11,'"+t_base_vchconfigList[95] + "',1 union all " +
				"select 151,62,'"+t_base_vchconfigList[96] + "',0 union all " +
				"select 151,63,'"+t_base_vchconfigList[97] + "',0 union all " +
				"select 151,64,'"+t_base_vchconfigList[98] + "',0 union all " +
				"select 4,3,'"+t_base_vchconfigList[99] + "',1 union all " +
				"select 4,7,'"+t_base_vchconfigList[100] + "',0 union all " +
				"select 4,8,'"+t_base_vchconfigList[101] + "',0 union all " +
				"select 4,11,'"+t_base_vchconfigList[102] + "',1 union all " +
				"select 4,62,'"+t_base_vchconfigList[103] + "',0 union all " +
				"select 4,63,'"+t_base_vchconfigList[104] + "',0 union all " +
				"select 4,64,'"+t_base_vchconfigList[105] + "',0 union all " +
				"select 150,4,'"+t_base_vchconfigList[106] + "',1 union all " +
				"select 150,7,'"+t_base_vchconfigList[107] + "',0 union all " +
				"select 150,8,'"+t_base_vchconfigList[108] + "',0 union all " +
				"select 150,10,'"+t_base_vchconfigList[109] + "',1 union all " +
				"select 150,5,'"+t_base_vchconfigList[110] + "',1 union all " +
				"select 150,11,'"+t_base_vchconfigList[111] + "',1 union all " +
				"select 150,62,'"+t_base_vchconfigList[112] + "',0 union all " +
				"select 150,63,'"+t_base_vchconfigList[113] + "',0 union all " +
				"select 150,64,'"+t_base_vchconfigList[114] + "',0 union all " +
				"select 11,14,'"+t_base_vchconfigList[115] + "',0 union all " +
				"select 11,15,'"+t_base_vchconfigList[116] + "',0 union all " +
				"select 11,16,'"+t_base_vchconfigList[117] + "',0 union all " +
				"select 45,14,'"+t_base_vchconfigList[118] + "',0 union all " +
				"select 34,14,'"+t_base_vchconfigList[119] + "',0 union all " +
				"select 6,14,'"+t_base_vchconfigList[120] + "',0");
		// The location columns baidux and baiduy are stored as text, not as numbers.
		db.execSQL("CREATE TABLE [t_store_displaypromotional]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [loginid] nvarchar(25), [btypeid] nvarchar(25),[cname] nvarchar(25),[details] nvarchar(25), [picpath] nvarchar(255), [picname] nvarchar(255),[date] nvarchar(25), [mobileno] nvarchar(50), [baidux] nvarchar(50), [baiduy] nvarchar(50),[address] nvarchar(255))");
		db.execSQL("CREATE TABLE [t_store_competingproducts]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [loginid] nvarchar(25),[btypeid] nvarchar(25),[details] nvarchar(25), [picpath] nvarchar(255), [picname] nvarchar(255), [date] nvarchar(25), [mobileno] nvarchar(50), [baidux] nvarchar(50), [baiduy] nvarchar(50),[address] nvarchar(255))");

		// ctypeid, vchcode, vchtype and signfrom are the columns the version 4 step adds. The date
		// column is declared datetime, but SQLite stores whatever text or number is written to it.
		db.execSQL("CREATE TABLE [t_store_signin]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [loginid] nvarchar(25),[loginname] nvarchar(25),[details] nvarchar(255),[address] nvarchar(255), [date] datetime, [mobileno] nvarchar(50), [baidux] nvarchar(50), [baiduy] nvarchar(50),[ctypeid] nvarchar(50),[vchcode] int,[vchtype] int, [signfrom] nvarchar(50))");
		// rec is a text primary key, so each rec value holds at most one auto-sign time.
		db.execSQL("CREATE TABLE [t_store_signintimer]  ([rec] nvarchar(20) PRIMARY KEY , [autosigntime] nvarchar(25))");

		// Has the same columns doOAUpgrade uses when it rebuilds this table. efullname is declared
		// 50 here and 66 there; SQLite does not enforce declared lengths, so both hold the same
		// values.
		db.execSQL("CREATE TABLE [t_sys_notice] ([rec] INTEGER NOT NULL PRIMARY KEY, [title] nvarchar(200)," + "[comment] nvarchar(4000),[time] datetime,[efullname] nvarchar(50),[picname] nvarchar(4000),[picpath] nvarchar(4000), announcementtype int not null default 0, operatorid nvarchar(50) not null default '',noticerid nvarchar(4000) not null default '', prioritytype nvarchar(50) not null default 'ordinary', noticefrom nvarchar(50) not null default 'mobile',modifytime [datetime] not null default '',modifyid nvarchar(50) not null default '',sourceid int not null default 0,replaycount int not null default 0,iscmsend int not null default 0 )");
		// rec is an INTEGER PRIMARY KEY without AUTOINCREMENT. It aliases the rowid, so an insert
		// that leaves it null gets the next free rowid.
		db.execSQL("CREATE TABLE [t_sys_recommend] ([rec] INTEGER NOT NULL PRIMARY KEY, [title] nvarchar(200)," + "[comment] nvarchar(4000),[time] datetime,[pfullname] nvarchar(4000),[price] float,[picname] nvarchar(100)," + "[picpath] nvarchar(200),[efullname] nvarchar(50))");
		db.execSQL("CREATE TABLE [t_sys_promotion] ([rec] INTEGER NOT NULL PRIMARY KEY, [title] nvarchar(200)," + "[comment] nvarchar(4000),[time] datetime,[efullname] nvarchar(50),[itemdate] datetime,[picname] nvarchar(100)," + "[picpath] nvarchar(200))");

		// Every column but vchcode has a default, so a header can be inserted with only a few
		// values. over starts at 1 and the quantity totals start at 0.
		db.execSQL("CREATE TABLE [inspectiondlyndx] ([vchcode] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchtype] integer,[sourcevchtype] integer,[sourcevchcode] integer, [date] nvarchar(10) default '', [arrivedate] nvarchar(10) default '', [loginid] nvarchar(100) default '', [btypeid] nvarchar(25) default '', [dtypeid] nvarchar(25) default '', [etypeid] nvarchar(25) default '', [ktypeid] nvarchar(25) default '', [ktypeid2] nvarchar(25) default '',[userdefined01] nvarchar(50) default '',[userdefined02] nvarchar(50)  default '', [userdefined03] nvarchar(50) default '', [submitcount] integer  default 0, summary nvarchar(256)  default '', [over] integer  default 1, [number] nvarchar(60) default '',[inspectiondate] nvarchar(50)  default '',[inspecterid] nvarchar(100) default '',[inspectionsummary] nvarchar(256) default '',[inspectionktypeid] nvarchar(25) default '',[qtyall] decimal(18,4) default 0,[inspectedqty] decimal(18,4) default 0,[inspectqty] decimal(18,4) default 0,[pubufts] integer default 0 )");
		// Matches inspectionbakdly rows to their source through sourcevchcode, sourcevchtype and
		// sourcedlyorder; no foreign keys are declared.
		db.execSQL("CREATE TABLE [inspectionbakdly] ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchcode] integer,[vchtype] integer, [sourcevchcode] integer,[sourcevchtype] integer,[sourcedlyorder] integer  default 0,[ptypeid] nvarchar(50)  default '',[needinspectqty] decimal(18,4)  default 0, [inspectedqty] decimal(18,4)  default 0,[qty] decimal(18,4) default 0,[inspectqty] decimal(18,4) default 0, unit int default 0, comment nvarchar(255) default '', blockno nvarchar(255) default '',prodate nvarchar(10) default '',rownum integer default 0, isdownload integer default 0,[downloaddate] nvarchar(10) default '')");
		// Holds only the quantity-tracking subset of inspectionbakdly's columns. It has no unit,
		// comment, batch or download fields.
		db.execSQL("CREATE TABLE [inspectionbakdlytemp] ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchcode] integer,[vchtype] integer, [sourcevchcode] integer,[sourcevchtype] integer,[sourcedlyorder] integer  default 0,[ptypeid] nvarchar(50)  default '',[needinspectqty] decimal(18,4)  default 0, [inspectedqty] decimal(18,4)  default 0,[inspectqty] decimal(18,4) default 0)");

		// Has no primary key, so several rows may share ptypeid and ktypeid. The version 4 step
		// creates the same table, with blockno declared shorter.
		db.execSQL("CREATE TABLE [goodsstocks] ([ptypeid] nvarchar(50) default '', [ktypeid] nvarchar(25) default '',[qty] decimal(18,4) default 0, [qtyother] decimal(18,4) default 0,[custom1] nvarchar(66) default '',[custom2] nvarchar(66) default '',[blockno] nvarchar(200) default '', [prodate] nvarchar(10) default '', [custom3] nvarchar(50) default '', [custom4] nvarchar(50) default '',[goodsorder]  int default 0,[custom1typeid] nvarchar(50) default '',[custom2typeid] nvarchar(50) default '')");
		// doOACreate uses plain CREATE TABLE, so it can only run on a database that lacks those
		// tables. Here that is guaranteed because onCreate runs on a new database.
		doOACreate(db);
		// Creates and fills t_base_vchconfigdetail last. It empties the table first, so its rows
		// are the only contents after onCreate.
		doUpdateBillDetail(db);
	}
	/**
	 * Both statements use 'if not exists', so this can run from onCreate and again from the
	 * version 12 step without failing. An existing table is left exactly as it is, so a column
	 * added to these CREATE texts will not reach databases that already have the table.
	 */
	public void addPtypeUnit(SQLiteDatabase db){
		db.execSQL("CREATE TABLE if not exists [t_base_ptypeunit] ([ptypeid] nvarchar(25) not null default '',[nunit] int default 1, [unitname] nvarchar(8) default '',[unitrate] decimal(18,8)," +
				"[tradeprice1] decimal(18,4),[tradeprice2] decimal(18,4),[tradeprice3] decimal(18,4),[tradeprice4] decimal(18,4),[tradeprice5] decimal(18,4)," +
				"[retailprice] decimal(18,4),[minsaleprice] decimal(18,4)," +
				"[defaultprice] decimal(18,4),[barcode] nvarchar(50) default ''," +
				"[tradeprice6] decimal(18,4),[tradeprice7] decimal(18,4),[tradeprice8] decimal(18,4),[tradeprice9] decimal(18,4),[tradeprice10] decimal(18,4)," +
				"[tradeprice11] decimal(18,4),[tradeprice12] decimal(18,4),[tradeprice13] decimal(18,4),[tradeprice14] decimal(18,4),[tradeprice15] decimal(18,4))");
		// agreementprice keeps six decimal places in its declared type, unlike the four used for
		// the trade prices above.
		db.execSQL("CREATE TABLE if not exists [t_jxc_customeragreementprice] ([vchcode] decimal(18,0) NOT NULL default 0,[btypeid] nvarchar(50) default '',[ptypeid] nvarchar(50) default ''," +
				"[nunit] int default 0,[agreementprice] decimal(18,6) )");
	}

	/**
	 * Each block runs when the upgrade crosses its version, and blocks run in ascending order, so
	 * a long jump replays every block in between. For example, oldVersion 10 to newVersion 17 runs
	 * the blocks for 11, 12, 13, 14, 15, 16 and 17 but skips 4 through 8. No block exists for 9 or
	 * 10. When adding a step, give it the next number and guard its schema changes the same way,
	 * because a database may already have some of the columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < 4 && newVersion >= 4)
		{
			// Crossing version 4 deletes every row from these five tables before any columns
			// change. Their local contents are gone once this step runs.
			db.execSQL("delete from dlyndx");
			db.execSQL("delete from bakdly");
			db.execSQL("delete from t_base_ptype");
			db.execSQL("delete from t_store_signin");
			db.execSQL("delete from inspectionbakdly");

			// SQLite's ALTER TABLE ADD COLUMN raises an error when the column already exists. Each
			// add is therefore guarded by checkColumnExists, which lets the step continue on
			// databases that already have part of the new layout.
			if (!checkColumnExists(db, "dlyndx", "account"))
			{
				db.execSQL("alter table [dlyndx] add account nvarchar(50) default '' ");
			}
			if (!checkColumnExists(db, "dlyndx", "accounttotal"))
			{
				db.execSQL("alter table [dlyndx] add accounttotal decimal(18,2) default 0 ");
			}
			if (!checkColumnExists(db, "dlyndx", "wipezerototal"))
			{
				db.execSQL("alter table [dlyndx] add wipezerototal decimal(18,2) default 0 ");
			}
			if (!checkColumnExists(db, "dlyndx", "realtotal"))
			{
				db.execSQL("alter table [dlyndx] add realtotal decimal(18,2) default 0 ");
			}
			if (!checkColumnExists(db, "bakdly", "blockno"))
			{
				// Declared nvarchar(20) here and nvarchar(200) in onCreate. SQLite ignores the
				// length, so both store values of any length.
				db.execSQL("alter table [bakdly] add blockno nvarchar(20) default '' ");
			}
			if (!checkColumnExists(db, "bakdly", "prodate"))
			{
				db.execSQL("alter table [bakdly] add prodate nvarchar(10) default '' ");
			}
			if (!checkColumnExists(db, "bakdly", "goodsno"))
			{
				db.execSQL("alter table [bakdly] add goodsno int default 0 ");
			}
			if (!checkColumnExists(db, "bakdly", "userdefined01"))
			{
				db.execSQL("alter table [bakdly] add userdefined01 nvarchar(50) default '' ");
			}
			if (!checkColumnExists(db, "bakdly", "userdefined02"))
			{
				db.execSQL("alter table [bakdly] add userdefined02 nvarchar(50) default '' ");
			}
			// Creates goodsstocks only when no table of that name exists, using the same columns
			// as onCreate.
			if (!tabbleIsExist(db, "goodsstocks"))
			{
				db.execSQL("CREATE TABLE [goodsstocks] ([ptypeid] nvarchar(50) default '', [ktypeid] nvarchar(25) default '',[qty] decimal(18,4) default 0, [qtyother] decimal(18,4) default 0,[custom1] nvarchar(66) default '',[custom2] nvarchar(66) default '',[blockno] nvarchar(20) default '', [prodate] nvarchar(10) default '', [custom3] nvarchar(50) default '', [custom4] nvarchar(50) default '',[goodsorder]  int default 0,[custom1typeid] nvarchar(50) default '',[custom2typeid] nvarchar(50) default '')");
			}
			if (!checkColumnExists(db, "t_base_ptype", "bblockno"))
			{
				db.execSQL("alter table [t_base_ptype] add bblockno int default 0 ");
			}

			if (!checkColumnExists(db, "t_base_atypecw", "cashorbank"))
			{
				db.execSQL("alter table [t_base_atypecw] add cashorbank bit default 0 ");
			}
			if (!checkColumnExists(db, "dlyndx", "isar"))
			{
				db.execSQL("alter table [dlyndx] add isar bit default 0 ");
			}
			if (!checkColumnExists(db, "t_store_signin", "ctypeid"))
			{
				db.execSQL("alter table [t_store_signin] add ctypeid nvarchar(50) default '' ");
			}
			if (!checkColumnExists(db, "t_store_signin", "vchcode"))
			{
				db.execSQL("alter table [t_store_signin] add vchcode  int default 0 ");
			}
			if (!checkColumnExists(db, "t_store_signin", "vchtype"))
			{
				db.execSQL("alter table [t_store_signin] add vchtype   int default 0 ");
			}
			if (!checkColumnExists(db, "t_store_signin", "signfrom"))
			{
				db.execSQL("alter table [t_store_signin] add signfrom  varchar(50) default '' ");
			}
			if (!checkColumnExists(db, "inspectionbakdly", "prodate"))
			{
				db.execSQL("alter table [inspectionbakdly] add prodate nvarchar(10) default '' ");
			}
			// Only printblockno is checked. printprodate, previousblockno, receiveaccount and
			// payaccount are inserted alongside it without their own check, and t_sys_config has
			// no unique key on name.
			if (!sysconfigIsExist(db, "printblockno"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'printblockno', 'false' UNION All " + "select 'printprodate', 'false' UNION All " + "select 'previousblockno', 'true' UNION All " + "select 'receiveaccount', '' UNION All " + "select 'payaccount', '' ");
			}
		}
		if (oldVersion < 5 && newVersion >= 5)
		{
			// Inserts 'true' when the name is missing. The version 11 step later inserts 'false'
			// only if the row is still absent, so a database upgraded from below 5 ends with
			// 'true'.
			if (!sysconfigIsExist(db, "bautodeletesumbitbill"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'bautodeletesumbitbill', 'true' ");
			}
			if (!checkColumnExists(db, "t_sys_loginuser", "cpartype"))
			{
				db.execSQL("alter table [t_sys_loginuser] add cpartype nvarchar(66) default '' ");
			}
			if (!checkColumnExists(db, "t_sys_loginuser", "cpartypeid"))
			{
				db.execSQL("alter table [t_sys_loginuser] add cpartypeid nvarchar(25) default '' ");
			}
			if (!checkColumnExists(db, "t_sys_loginuser", "cparcode"))
			{
				db.execSQL("alter table [t_sys_loginuser] add cparcode nvarchar(26) default '' ");
			}
		}

		if (oldVersion < 6 && newVersion >= 6)
		{
			// The search text is the column name followed by its type. checkColumnExists treats it
			// as a substring of the stored CREATE statement, so it only matches where that text
			// appears with exactly one space between the two words.
			if (!checkColumnExists(db, "t_sys_shortcutmenu", "sys nvarchar"))
			{
				db.execSQL("alter table [t_sys_shortcutmenu] add sys nvarchar(50) default '' ");
			}
			if (!sysconfigIsExist(db, "printunit"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'printunit', 'true' ");
			}
			if (!sysconfigIsExist(db, "savecompanymsg"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'savecompanymsg', 'true' ");
			}
			if (!sysconfigIsExist(db, "usediffupdate"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'usediffupdate', 'true' ");
			}
		}

		if (oldVersion < 7 && newVersion >= 7)
		{
			// All work for this version happens in doOAUpgrade, which does nothing when
			// t_app_messages already exists.
			doOAUpgrade(db);
		}
		if (oldVersion < 8 && newVersion >= 8)
		{
			// doUpdateBillDetail empties and reseeds t_base_vchconfigdetail. The same call in the
			// version 11 and 17 steps repeats that, so rows changed since the last seeding are
			// replaced each time the upgrade crosses one of those steps.
			doUpdateBillDetail(db);
			// This shorter dlyndxtemplet has no printed, guid or source columns. Those come from
			// the version 14, 15 and 16 steps, which add them with checkColumnExists guards.
			db.execSQL("CREATE TABLE if not exists [dlyndxtemplet] ([vchcode] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchtype] integer,[templetname] nvarchar(25) default '', [date] nvarchar(10), " + "[arrivedate] nvarchar(10), [loginid] nvarchar(100), [btypeid] nvarchar(25), [dtypeid] nvarchar(25), [etypeid] nvarchar(25), [ktypeid] nvarchar(25), " + "[ktypeid2] nvarchar(25),[userdefined01] nvarchar(50),[userdefined02] nvarchar(50), [userdefined03] nvarchar(50), [submitcount] integer, " + "summary nvarchar(256), system nvarchar(50), account nvarchar(50) default '', accounttotal decimal(18,2) default 0, wipezerototal decimal(18,2) default 0, realtotal decimal(18,2) default 0, isar bit default 0)");
			// This shorter bakdlytemplet lacks the discountprice, discounttotal, tax and source
			// columns. The version 11, 16 and 17 steps add them, and the version 15 step adds gift
			// only if it is absent.
			db.execSQL("CREATE TABLE if not exists  [bakdlytemplet] ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchcode] integer, [ptypeid] nvarchar(50)," + "[atypeid] nvarchar(50),[qty] decimal(18,4), price decimal(18,4), discount decimal(18,4), total decimal(18,2), unit int, comment nvarchar(255), blockno nvarchar(20) default '',prodate nvarchar(10) default '', goodsno int default 0,[userdefined01] nvarchar(50) default '',[userdefined02] nvarchar(50) default '',freedom01 nvarchar(60) default '', freedom02 nvarchar(60) default '', freedom03 nvarchar(60) default '', snRelationDlyorder int default 0, gift bit default 0)");
			if (!checkColumnExists(db, "bakdly", "freedom01"))
			{
				db.execSQL("alter table [bakdly] add freedom01 nvarchar(60) default '' ");
			}
			if (!checkColumnExists(db, "bakdly", "freedom02"))
			{
				db.execSQL("alter table [bakdly] add freedom02 nvarchar(60) default '' ");
			}
			if (!checkColumnExists(db, "bakdly", "freedom03"))
			{
				db.execSQL("alter table [bakdly] add freedom03 nvarchar(60) default '' ");
			}
			if (!sysconfigIsExist(db, "useprompteprint"))
			{
				// Inserts two rows guarded only by the useprompteprint check;
				// prompteprintimmediately has no check of its own.
				db.execSQL("insert into [t_sys_config](name,value) select 'useprompteprint', 'false' union all  select 'prompteprintimmediately', 'false' ");
			}
		}

		if (oldVersion < 11 && newVersion >= 11)
		{
			if (!sysconfigIsExist(db, "scanqrcodeforsalebill"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'scanqrcodeforsalebill', 'false' ");
			}

			// A no-op when the version 5 step or onCreate has already stored this name; otherwise
			// it adds the row with 'false'.
			if (!sysconfigIsExist(db, "bautodeletesumbitbill"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'bautodeletesumbitbill', 'false' ");
			}
			// Uses 'if not exists', so a database that already has dlybillsn keeps its rows and
			// columns unchanged.
			db.execSQL("CREATE TABLE if not exists [dlybillsn] ([vchcode] integer, [vchtype] integer, [ptypeid] nvarchar(50), [sn] nvarchar(100) default '', comment nvarchar(255) default '',prodate nvarchar(10) default '', blockno nvarchar(20) default '', snRelationDlyorder int default 0)");
			doUpdateBillDetail(db);

			// The four discount-column checks run one by one, so each column is added only where
			// it is missing.
			if (!checkColumnExists(db, "bakdlytemplet", "discountprice"))
			{
				db.execSQL("alter table [bakdlytemplet] add discountprice decimal(18,4)");
			}

			if (!checkColumnExists(db, "bakdlytemplet", "discounttotal"))
			{
				db.execSQL("alter table [bakdlytemplet] add discounttotal decimal(18,2)");
			}

			if (!checkColumnExists(db, "bakdly", "discountprice"))
			{
				db.execSQL("alter table [bakdly] add discountprice decimal(18,4)");
			}

			if (!checkColumnExists(db, "bakdly", "discounttotal"))
			{
				db.execSQL("alter table [bakdly] add discounttotal decimal(18,2)");
			}

			if (!checkColumnExists(db, "bakdly", "snRelationDlyorder"))
			{
				db.execSQL("alter table [bakdly] add snRelationDlyorder int default 0");
			}

		}
		if (oldVersion < 12 && newVersion >= 12)
		{
			// Emptying t_base_ptype first means the NOT NULL columns added next apply to an empty
			// table.
			db.execSQL("delete from t_base_ptype");
			if (!checkColumnExists(db, "t_base_ptype", "barcode1"))
			{
				// No type is given, so SQLite stores the column with no declared affinity. ADD
				// COLUMN with NOT NULL needs a non-null default, which the '' provides.
				db.execSQL("alter table [t_base_ptype] add barcode1 not null default '' ");
			}
			if (!checkColumnExists(db, "t_base_ptype", "barcode2"))
			{
				db.execSQL("alter table [t_base_ptype] add barcode2 not null default '' ");
			}
			if (!checkColumnExists(db, "t_base_ptype", "unitrate2"))
			{
				db.execSQL("alter table [t_base_ptype] add unitrate2 numeric(18, 8) default 0 ");
			}
			if (!checkColumnExists(db, "t_base_ptype", "unit3"))
			{
				db.execSQL("alter table [t_base_ptype] add unit3 nvarchar(8) default '' ");
			}
			if (!sysconfigIsExist(db, "bpricechange"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'bpricechange', 'true' ");
			}
			// Adds t_base_ptypeunit and t_jxc_customeragreementprice for databases that predate
			// them; a no-op where they exist.
			addPtypeUnit(db);
			if(!checkColumnExists(db,"t_base_atypecw","namepy")) {
				db.execSQL("alter table[t_base_atypecw] add namepy nvarchar(66) default '' ");
			}
		}
		if (oldVersion < 13 && newVersion >= 13)
		{

			// Moves datatype codes 17, 18 and 19 onto 62, 63 and 64, the codes onCreate seeds.
			// Each source code maps to a distinct target that is not itself remapped, so the order
			// of the three updates does not change the result.
			db.execSQL("update [t_base_vchconfig] set datatype = 62 where datatype = 17");
			db.execSQL("update [t_base_vchconfig] set datatype = 63 where datatype = 18");
			db.execSQL("update [t_base_vchconfig] set datatype = 64 where datatype = 19");
			// These two titles are fixed literal text written into the table, unlike onCreate,
			// which takes the titles from the t_base_vchconfig string-array resource.
			db.execSQL("update [t_base_vchconfig] set titlename = '付款金额' where vchtype = 45 and datatype = 14 ");
			db.execSQL("update [t_base_vchconfig] set titlename = '收款金额' where vchtype = 6 and datatype = 14 ");
			if(!checkColumnExists(db,"t_base_atypecw","prearaccount")) {
				db.execSQL("alter table[t_base_atypecw] add prearaccount bit default 0 ");
			}
		}
		if (oldVersion < 14 && newVersion >= 14)
		{
			if (!checkColumnExists(db, "t_base_ptype", "comment"))
			{
				db.execSQL("alter table [t_base_ptype] add comment nvarchar(250) not null default '' ");
			}

			if (!sysconfigIsExist(db, "printptypecomment"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'printptypecomment','false' ");
			}

			if (!sysconfigIsExist(db, "printsn"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'printsn','true' ");
			}
			if (!checkColumnExists(db, "dlyndx", "printed"))
			{
				db.execSQL("alter table [dlyndx] add printed nvarchar(10) not null default 'false' ");
			}
			if (!checkColumnExists(db, "dlyndxtemplet", "printed"))
			{
				db.execSQL("alter table [dlyndxtemplet] add printed nvarchar(10) not null default 'false' ");
			}

			// Writes titles into t_base_vchconfigdetail. When the upgrade also reaches version 17,
			// that step's doUpdateBillDetail call empties and reseeds the table, and these edits
			// are replaced by the seed rows.
			db.execSQL("update [t_base_vchconfigdetail] set titlename = '行摘要' where vchtype in (151,11,45,150,34,6,21,4) and datatype = 6 ");

			// For vchtypes 10000-10005 the title sits on datatype 3; the other types above use
			// datatype 6. This split follows the datatype numbering each group uses in the seed.
			db.execSQL("update [t_base_vchconfigdetail] set titlename = '行摘要' where vchtype in (10000,10001,10002,10003,10004,10005) and datatype = 3 ");
		}
		if (oldVersion < 15 && newVersion >= 15)
		{
			if (!checkColumnExists(db, "t_base_ptype", "area"))
			{
				db.execSQL("alter table [t_base_ptype] add area nvarchar(30) not null default '' ");
			}
			if (!checkColumnExists(db, "bakdly", "gift"))
			{
				db.execSQL("alter table [bakdly] add gift bit default 0 ");
			}
			if (!checkColumnExists(db, "bakdlytemplet", "gift"))
			{
				db.execSQL("alter table [bakdlytemplet] add gift bit default 0 ");
			}
			if (!checkColumnExists(db, "dlyndx", "guid"))
			{
				db.execSQL("alter table [dlyndx] add guid nvarchar(256) default '' ");
			}
			if (!checkColumnExists(db, "dlyndxtemplet", "guid"))
			{
				db.execSQL("alter table [dlyndxtemplet] add guid nvarchar(256) default '' ");
			}
		}
		if (oldVersion < 16 && newVersion >= 16)
		{
			// The presence of sourcevchcode stands for both columns. If it is missing,
			// sourcevchtype and sourcevchcode are added together; if sourcevchtype already existed
			// on its own, the first ALTER would fail.
			if (!checkColumnExists(db, "dlyndx", "sourcevchcode"))
			{

				db.execSQL("alter table [dlyndx] add sourcevchtype nvarchar(30) default '0' ");
				db.execSQL("alter table [dlyndx] add sourcevchcode nvarchar(30) default '0' ");
			}
			if (!checkColumnExists(db, "dlyndxtemplet", "sourcevchcode"))
			{
				db.execSQL("alter table [dlyndxtemplet] add sourcevchtype nvarchar(30) default '0' ");
				db.execSQL("alter table [dlyndxtemplet] add sourcevchcode nvarchar(30) default '0' ");
			}
			// sourcedlyorder stands for all four columns of this group. They are added together
			// only when it is missing, and the templet table below is handled the same way.
			if (!checkColumnExists(db, "bakdly", "sourcedlyorder"))
			{
				db.execSQL("alter table [bakdly] add sourcedlyorder nvarchar(30) default '0' ");
				db.execSQL("alter table [bakdly] add sourcevchtype nvarchar(30) default '0' ");
				db.execSQL("alter table [bakdly] add sourcevchcode nvarchar(30) default '0' ");
				db.execSQL("alter table [bakdly] add detailktypeid nvarchar(25) default '' ");
			}
			if (!checkColumnExists(db, "bakdlytemplet", "sourcedlyorder"))
			{
				db.execSQL("alter table [bakdlytemplet] add sourcedlyorder nvarchar(30) default '0' ");
				db.execSQL("alter table [bakdlytemplet] add sourcevchtype nvarchar(30) default '0' ");
				db.execSQL("alter table [bakdlytemplet] add sourcevchcode nvarchar(30) default '0' ");
				db.execSQL("alter table [bakdlytemplet] add detailktypeid nvarchar(25) default '' ");
			}
		}

		if (oldVersion < 17 && newVersion >= 17)
		{
			// Runs doUpdateBillDetail a third time, so t_base_vchconfigdetail ends this upgrade
			// holding exactly the seed rows.
			doUpdateBillDetail(db);
			// The four tax columns are added as a group when checkColumnExists finds no 'tax' text
			// in the table's stored CREATE statement. A match anywhere in that text, including
			// inside another column's name, skips all four.
			if (!checkColumnExists(db, "bakdly", "tax"))
			{
				db.execSQL("alter table bakdly add tax decimal(18, 4) ");
				db.execSQL("alter table bakdly add tax_total decimal(18, 2) ");
				db.execSQL("alter table bakdly add taxtotal decimal(18, 2) ");
				db.execSQL("alter table bakdly add taxprice decimal(18,4) ");
			}
			if (!checkColumnExists(db, "bakdlytemplet", "tax"))
			{
				db.execSQL("alter table bakdlytemplet add tax decimal(18, 4) ");
				db.execSQL("alter table bakdlytemplet add tax_total decimal(18, 2) ");
				db.execSQL("alter table bakdlytemplet add taxtotal decimal(18, 2) ");
				db.execSQL("alter table bakdlytemplet add taxprice decimal(18,4) ");
			}
			if (!sysconfigIsExist(db, "getpicture"))
			{
				db.execSQL("insert into [t_sys_config](name,value) select 'getpicture', 'false' ");
			}
		}

	}
	/**
	 * Returns true when any row of t_base_vchconfigdetail has the given title. It returns false
	 * for a null name, when no row matches, or when the query throws, because the catch block
	 * swallows the exception.
	 */
	public boolean sysdetailconfigIsExist(SQLiteDatabase db, String configname)
	{
		boolean result = false;
		if (configname != null)
		{
			Cursor cursor = null;
			try
			{
				// Selecting the constant 1 means getInt(0) is 1 for any matching row, so the count
				// check passes exactly when a row exists.
				String sql = "select 1 from t_base_vchconfigdetail where titlename =? ";
				cursor = db.rawQuery(sql, new String[]
				{ configname });
				if (cursor.moveToNext())
				{
					int count = cursor.getInt(0);
					if (count > 0)
					{
						result = true;
					}
				}
			} catch (Exception e)
			{
			} finally
			{
				// The finally block closes the cursor on every exit path, including the swallowed
				// exception.
				if (cursor != null)
				{
					if (!cursor.isClosed())
						cursor.close();
				}
			}
		}
		return result;
	}
	/**
	 * Creates t_base_vchconfigdetail if missing, deletes all its rows, then inserts the fixed
	 * title set. It runs from onCreate and from the version 8, 11 and 17 steps, and each run
	 * rebuilds the same contents.
	 */
	public void doUpdateBillDetail(SQLiteDatabase db)
	{
		// The composite key allows one row per (vchtype, datatype) pair. The constraint name
		// pk_vchconfig matches the one on t_base_vchconfig, and SQLite allows this because
		// constraint names are scoped to their table.
		db.execSQL("CREATE TABLE if not exists [t_base_vchconfigdetail] ([vchtype] integer, [datatype] integer,[titlename] nvarchar(50),[visible] bit,constraint pk_vchconfig primary key (vchtype,datatype))");

		db.execSQL("delete from  [t_base_vchconfigdetail]");
		// The table was emptied by the statement just before, so this lookup finds no row and the
		// insert below runs on every call.
		if (!sysdetailconfigIsExist(db, "批号"))
		{
			// Inserts 116 rows. Vchtypes 151, 11, 45, 150, 34 and 6 get datatypes 0 through 13
			// each, 21 gets 0, 1 and 9 through 13, 4 gets only 10, and 10000 through 10005 get
			// four rows each. visible is 1 only on datatype 9 rows and on datatype 2 rows for
			// 10001-10005. All pairs are distinct, as the primary key requires.
			db.execSQL("insert into [t_base_vchconfigdetail](vchtype,datatype,titlename,visible) "
					+ "select 151,0,'批号',0 union all "
					+ "select 151,1,'到期日期',0 union all "
					+ "select 151,2,'折扣',0 union all "
					+ "select 151,3,'折后单价',0 union all "
					+ "select 151,4,'折后金额',0 union all "
					+ "select 151,5,'税率',0 union all "
					+ "select 151,6,'含税单价',0 union all "
					+ "select 151,7,'税额',0 union all "
					+ "select 151,8,'价税合计',0 union all "
					+ "select 151,9,'单位',1 union all "
					+ "select 151,10,'行摘要',0 union all "
					+ "select 151,11,'自由项1',0 union all "
					+ "select 151,12,'自由项2',0 union all "
					+ "select 151,13,'自由项3',0 union all "
					+ "select 11,0,'批号',0 union all "
					+ "select 11,1,'到期日期',0 union all "
					+ "select 11,2,'折扣',0 union all "
					+ "select 11,3,'折后单价',0 union all "
					+ "select 11,4,'折后金额',0 union all "
					+ "select 11,5,'税率',0 union all "
					+ "select 11,6,'含税单价',0 union all "
					+ "select 11,7,'税额',0 union all "
					+ "select 11,8,'价税合计',0 union all "
					+ "select 11,9,'单位',1 union all "
					+ "select 11,10,'行摘要',0 union all "
					+ "select 11,11,'自由项1',0 union all "
					+ "select 11,12,'自由项2',0 union all "
					+ "select 11,13,'自由项3',0 union all "
					+ "select 45,0,'批号',0 union all "
					+ "select 45,1,'到期日期',0 union all "
					+ "select 45,2,'折扣',0 union all "
					+ "select 45,3,'折后单价',0 union all "
					+ "select 45,4,'折后金额',0 union all "
					+ "select 45,5,'税率',0 union all "
					+ "select 45,6,'含税单价',0 union all "
					+ "select 45,7,'税额',0 union all "
					+ "select 45,8,'价税合计',0 union all "
					+ "select 45,9,'单位',1 union all "
					+ "select 45,10,'行摘要',0 union all "
					+ "select 45,11,'自由项1',0 union all "
					+ "select 45,12,'自由项2',0 union all "
					+ "select 45,13,'自由项3',0 union all "
					+ "select 150,0,'批号',0 union all "
					+ "select 150,1,'到期日期',0 union all "
					+ "select 150,2,'折扣',0 union all "
					+ "select 150,3,'折后单价',0 union all "
					+ "select 150,4,'折后金额',0 union all "
					+ "select 150,5,'税率',0 union all "
					+ "select 150,6,'含税单价',0 union all "
					+ "select 150,7,'税额',0 union all "
					+ "select 150,8,'价税合计',0 union all "
					+ "select 150,9,'单位',1 union all "
					+ "select 150,10,'行摘要',0 union all "
					+ "select 150,11,'自由项1',0 union all "
					+ "select 150,12,'自由项2',0 union all "
					+ "select 150,13,'自由项3',0 union all "
					+ "select 34,0,'批号',0 union all "
					+ "select 34,1,'到期日期',0 union all "
					+ "select 34,2,'折扣',0 union all "
					+ "select 34,3,'折后单价',0 union all "
					+ "select 34,4,'折后金额',0 union all "
					+ "select 34,5,'税率',0 union all "
					+ "select 34,6,'含税单价',0 union all "
					+ "select 34,7,'税额',0 union all "
					+ "select 34,8,'价税合计',0 union all "
					+ "select 34,9,'单位',1 union all "
					+ "select 34,10,'行摘要',0 union all "
					+ "select 34,11,'自由项1',0 union all "
					+ "select 34,12,'自由项2',0 union all "
					+ "select 34,13,'自由项3',0 union all "
					+ "select 6,0,'批号',0 union all "
					+ "select 6,1,'到期日期',0 union all "
					+ "select 6,2,'折扣',0 union all "
					+ "select 6,3,'折后单价',0 union all "
					+ "select 6,4,'折后金额',0 union all "
					+ "select 6,5,'税率',0 union all "
					+ "select 6,6,'含税单价',0 union all "
					+ "select 6,7,'税额',0 union all "
					+ "select 6,8,'价税合计',0 union all "
					+ "select 6,9,'单位',1 union all "
					+ "select 6,10,'行摘要',0 union all "
					+ "select 6,11,'自由项1',0 union all "
					+ "select 6,12,'自由项2',0 union all "
					+ "select 6,13,'自由项3',0 union all "
					+ "select 21,0,'批号',0 union all "
					+ "select 21,1,'到期日期',0 union all "
					+ "select 21,9,'单位',1 union all "
					+ "select 21,10,'行摘要',0 union all "
					+ "select 21,11,'自由项1',0 union all "
					+ "select 21,12,'自由项2',0 union all "
					+ "select 21,13,'自由项3',0 union all "
					+ "select 4,10,'行摘要',0 union all "
					+ "select 10000,0,'批号',0 union all "
					+ "select 10000,1,'到期日期',0 union all "
					+ "select 10000,9,'单位',1 union all "
					+ "select 10000,3,'行摘要',0 union all "
					+ "select 10001,0,'批号',0 union all "
					+ "select 10001,1,'到期日期',0 union all "
					+ "select 10001,2,'单位',1 union all "
					+ "select 10001,3,'行摘要',0 union all "
					+ "select 10002,0,'批号',0 union all "
					+ "select 10002,1,'到期日期',0 union all "
					+ "select 10002,2,'单位',1 union all "
					+ "select 10002,3,'行摘要',0 union all "
					+ "select 10003,0,'批号',0 union all "
					+ "select 10003,1,'到期日期',0 union all "
					+ "select 10003,2,'单位',1 union all "
					+ "select 10003,3,'行摘要',0 union all "
					+ "select 10004,0,'批号',0 union all "
					+ "select 10004,1,'到期日期',0 union all "
					+ "select 10004,2,'单位',1 union all "
					+ "select 10004,3,'行摘要',0 union all "
					+ "select 10005,0,'批号',0 union all "
					+ "select 10005,1,'到期日期',0 union all "
					+ "select 10005,2,'单位',1 union all "
					+ "select 10005,3,'行摘要',0  ");
		}
	}
	/**
	 * Uses plain CREATE TABLE, so calling it when any of these tables exists throws. onCreate
	 * calls it on a new database, and doOAUpgrade calls it only after finding t_app_messages
	 * absent.
	 */
	public void doOACreate(SQLiteDatabase db)
	{
		db.execSQL("create table [t_app_messages] "
				+ "([_id] integer not null primary key autoincrement,"
				+ "msgtype int not null default 0, "
				+ "msgcount nvarchar(50) not null default '0', "
				+ "msgtypefullname nvarchar(50) not null default '',"
				+ "createtime nvarchar(50) not null default '',"
				+ "content nvarchar(250) not null default '',"
				+ "msgtypename nvarchar(50) not null default ''"
				+ ")");
		// sender, receiver, content, type and typename are NOT NULL with no default, so every
		// insert must supply them. The other columns fall back to their defaults.
		db.execSQL("CREATE TABLE [t_app_message] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] decimal(18,0) NOT NULL default 0, "
				+ "[createtime] [datetime] not null default '',"
				+ "[sender] [nvarchar](25) not null,"
				+ "[receiver] [nvarchar](25) not null,"
				+ "[content] [nvarchar](500) not null,"
				+ "[type] [int] not null,"
				+ "[typename] [nvarchar](20) not null,"
				+ "[readtime] [datetime] not null default '',"
				+ "[vchcode] [int] not null default 0,"
				+ "[vchtype] [int] not null default 0,"
				+ "[msgrec] [int] not null default 0,"
				+ "picname nvarchar(4000) not null default ''  ,"
				+ "picpath nvarchar(4000) not null default '', "
				+ "[msgfrom] [nvarchar](20) not null default 'wlbserver',"
				+ "sourceid decimal(18,0) not null default 0,"
				+ "iscmsend int not null default 0,"
				+ "issend int not null default 0 "
				+ ")");
		db.execSQL("CREATE TABLE [t_app_repeattype] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] INTEGER NOT NULL default 0, "
				+ "[typeid] int not null default 1, "
				+ "name nvarchar(50) not null default '' "
				+ ") ");
		// Seeds six rows with typeid 0 through 5 and fixed labels. rec keeps its default of 0 on
		// these seeded rows.
		db.execSQL("insert into [t_app_repeattype](typeid,name) select 0,'永不'  UNION All select 1,'每天'  UNION All select 2,'每周'  UNION All select 3,'每两周'  UNION All select 4,'每月' UNION ALL select 5,'每年' ");
		db.execSQL("CREATE TABLE [t_app_remindtype] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] INTEGER NOT NULL default 0, "
				+ "[typeid] int not null default 1, "
				+ "name nvarchar(50) not null default '' "
				+ ") ");
		// Seeds ten rows with typeid 0 through 9. Each statement inserts the whole set at once, so
		// running it again would add duplicates, because typeid is not unique.
		db.execSQL("insert into [t_app_remindtype](typeid,name) select 0,'无'   UNION All select 1,'事件发生时'   UNION All select 2,'5分钟前'   UNION All select 3,'15分钟前'   UNION All select 4,'30分钟前' UNION ALL select 5,'1小时前' UNION ALL select 6,'2小时前' UNION ALL select 7,'1天前'  UNION ALL select 8,'2天前'  UNION ALL select 9,'1周前'   ");
		// Stores each date both as text and as separate year, month and day integers, all
		// defaulting to empty or 0.
		db.execSQL("CREATE TABLE [t_app_tempscheduledatetag] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[date] nvarchar(25) NOT NULL default '', "
				+ "[year] int not null default 0, "
				+ "month int not null default 0,"
				+ "day int not null default 0" + ") ");
		// operatorid is NOT NULL with no default, so every insert must provide it. repeattype and
		// remindtype default to typeid 1 of their lookup tables.
		db.execSQL("CREATE TABLE [t_app_schedule] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] decimal(18,0) NOT NULL default 0, "
				+ "[createtime] [datetime] not null default '', "
				+ "[starttime] [datetime] not null default '', "
				+ "[endtime] [datetime] not null default '', "
				+ "repeattype int not null default 1, "
				+ "repeatenddate [datetime] not null default '', "
				+ "[title] [nvarchar](500) not null default '',"
				+ "[content] [nvarchar](500) not null default '',"
				+ "remindtype int not null default 1, "
				+ "schedulefrom [nvarchar](20) not null default 'schedule', "
				+ "operatorid [nvarchar](25) not null, "
				+ "modifytime [datetime] not null default '',"
				+ "modifyid nvarchar(50) not null default '',"
				+ "iscmsend int not null default 0, "
				+ "sourceid decimal(18,0) not null default 0, "
				+ "idtag nvarchar(10) not null default '' "
				+ ") ");
		db.execSQL("CREATE TABLE [t_app_noticereplay] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] decimal(18,0) NOT NULL default 0, "
				+ "[replayid] nvarchar(50) not null default '', "
				+ "replaytime [datetime] not null default '', "
				+ "content nvarchar(255) not null default '',"
				+ "noticerec decimal(18,0) not null default 0, "
				+ "picname nvarchar(4000) not null default '',"
				+ "picpath nvarchar(4000) not null default '',"
				+ "secoundreplay nvarchar(50) not null default '',"
				+ "replayfrom nvarchar(50) not null default '',"
				+ "iscmsend int not null default 0,"
				+ "sourceid decimal(18,0) not null default 0 "
				+ ") ");
		db.execSQL("CREATE TABLE [t_app_taskremindtype] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] INTEGER NOT NULL default 0, "
				+ "[typeid] int not null default 1, "
				+ "[name] nvarchar(50) not null default '' "
				+ ") ");
		// Seeds ten task-reminder options with typeid 0 through 9.
		db.execSQL("insert into [t_app_taskremindtype](typeid,name) select 0,'开始时(8:30)'   UNION All select 1,'开始1小时前'   UNION All select 2,'开始2小时前'   UNION All select 3,'开始1天前(8:30)' UNION ALL select 4,'开始2天前(8:30)' UNION ALL select 5,'结束时(17:30)' UNION ALL select 6,'结束1小时前'  UNION ALL select 7,'结束2小时前'  UNION ALL select 8,'结束1天前(17:30)' UNION ALL select 9,'结束2天前(17:30)'  ");
		// Every column has a default, so a task row can be inserted with only the values a caller
		// has.
		db.execSQL("CREATE TABLE [t_app_task] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] decimal(18,0) NOT NULL default 0, "
				+ "operatorid nvarchar(25) not null default '',"
				+ "operatorname nvarchar(25) not null default '',"
				+ "title nvarchar(500) not null default '',"
				+ "[content] nvarchar(500) not null	default '', "
				+ "executor nvarchar(25) not null default '',"
				+ "executorname nvarchar(500) not null default '',"
				+ "createtime nvarchar(50) not null default '',"
				+ "userpicname nvarchar(25) not null default '',"
				+ "userpicpath nvarchar(25) not null default '',"
				+ "starttime [datetime] not null default '',"
				+ "endtime [datetime] not null default '',"
				+ "remindtype int not null default 1,"
				+ "prioritytype nvarchar(50) not null default 'middle',"
				+ "isover int not null default 1,"
				+ "hasschedule int not null default 0,"
				+ "picname nvarchar(4000) not null default '',"
				+ "picpath nvarchar(4000) not null default '',"
				+ "taskfrom [nvarchar](50) not null default '',"
				+ "sourceid decimal(18,0) not null default 0,"
				+ "modifytime [datetime] not null default '',"
				+ "modifyid nvarchar(50) not null default '',"
				+ "iscmsend int not null default 0,"
				+ "replaycount int not null default 0,"
				+ "baffix int not null default 0 "
				+ ") ");
		db.execSQL("CREATE TABLE [t_app_taskreplay] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] decimal(18,0) NOT NULL default 0, "
				+ "operatorid nvarchar(25) not null default '', "
				+ "createtime datetime not null default '',"
				+ "replayid nvarchar(50) not null	default	'', "
				+ "replaytime [datetime] not null default '',"
				+ "title nvarchar(500) not null default '',"
				+ "content nvarchar(255) not null default '',"
				+ "noticerec decimal(18,0) not null default 0,"
				+ "picname nvarchar(4000) not null default '',"
				+ "picpath nvarchar(4000) not null default '',"
				+ "secoundreplay nvarchar(50) not null default '',"
				+ "replayfrom [nvarchar](50) not null default '',"
				+ "iscmsend int not null default 0,"
				+ "sourceid decimal(18,0) not null default 0" + ") ");
		db.execSQL("CREATE TABLE [t_app_activitytype] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] INTEGER NOT NULL default 0, "
				+ "[typeid] int not null default 1, "
				+ "name nvarchar(50) not null default '',"
				+ "memo nvarchar(255) not null default '' "
				+ ") ");
		db.execSQL("CREATE TABLE [t_app_activities] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] decimal(18,0) NOT NULL default 0, "
				+ "activitytype int not null default 0, "
				+ "content nvarchar(500) not null default '',"
				+ "auditor nvarchar(4000) not null default '',"
				+ "picname nvarchar(4000) not null default '',"
				+ "picpath nvarchar(4000) not null default '', "
				+ "operatorid nvarchar(50) not null default '',"
				+ "createtime [datetime] not null default '',"
				+ "modifytime [datetime] not null default '',"
				+ "modifyid nvarchar(50) not null default '',"
				+ "activityfrom [nvarchar](50) not null default 'mobile',"
				+ "sourceid decimal(18,0) not null default 0,"
				+ "agree nvarchar(4000) not null default '',"
				+ "	isover int not null default 0,"
				+ "replaycount int not null default 0" + ") ");
		db.execSQL("CREATE TABLE [t_app_activityreplay] "
				+ "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
				+ "[rec] decimal(18,0) NOT NULL default 0, "
				+ "replayid nvarchar(50) not null default '', "
				+ "replaytime [datetime] not null default '',"
				+ "content nvarchar(255) not null default '',"
				+ " noticerec decimal(18,0) not null default 0,"
				+ "replayfrom [nvarchar](50) not null default 'mobile',"
				+ "sourceid decimal(18,0) not null default 0 " + ") ");
		
		// Kept apart from t_sys_loginuser. count is an integer and rec is text, with no unique
		// constraint on either.
		db.execSQL("CREATE TABLE [t_common_loginuser] ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,[rec] nvarchar(25) ,[usercode] nvarchar(26), [type] nvarchar(25),operator nvarchar(25),[count] integer)");
	}
	/**
	 * Runs the OA setup only when t_app_messages is absent, which it takes as the sign that none
	 * of the OA tables exist. When that table is present, everything in this method is skipped,
	 * including the login-user columns and the notice rebuild.
	 */
	public void doOAUpgrade(SQLiteDatabase db)
	{
		if (!tabbleIsExist(db, "t_app_messages"))
		{
			doOACreate(db);

			// dfullname stands for all eight login-user columns. They are added together only when
			// it is missing.
			if (!checkColumnExists(db, "t_sys_loginuser", "dfullname"))
			{
				db.execSQL("alter table[t_sys_loginuser] add dfullname nvarchar(50)	not null default '' ");
				db.execSQL("alter table[t_sys_loginuser] add dtypeid nvarchar(50) not null default '' ");
				db.execSQL("alter table[t_sys_loginuser] add tel nvarchar(50) not null default '' ");
				db.execSQL("alter table[t_sys_loginuser] add email nvarchar(50) not null default '' ");
				db.execSQL("alter table[t_sys_loginuser] add picname nvarchar(4000) not null default '' ");
				db.execSQL("alter table[t_sys_loginuser] add picpath nvarchar(4000) not null default '' ");
				db.execSQL("alter table[t_sys_loginuser] add logincode nvarchar(50) not null default '' ");
				db.execSQL("alter table[t_sys_loginuser] add ismanager int not null default 0 ");
			}
			// Dropping and recreating t_sys_notice discards every stored notice, so it happens
			// only when the announcementtype column is missing.
			if (!checkColumnExists(db, "t_sys_notice", "announcementtype"))
			{
				db.execSQL("DROP TABLE [t_sys_notice] ");
				db.execSQL("CREATE TABLE [t_sys_notice] ([rec] INTEGER NOT NULL PRIMARY KEY, [title] nvarchar(200)," + "[comment] nvarchar(4000),[time] datetime,[efullname] nvarchar(66),[picname] nvarchar(4000),[picpath] nvarchar(4000), announcementtype int not null default 0, operatorid nvarchar(50) not null default '',noticerid nvarchar(4000) not null default '', prioritytype nvarchar(50) not null default 'ordinary', noticefrom nvarchar(50) not null default 'mobile',modifytime [datetime] not null default '',modifyid nvarchar(50) not null default '',sourceid int not null default 0,replaycount int not null default 0,iscmsend int not null default 0 )");
			}
			// Only bautosign is checked. barriveschedule and barrivetask are inserted with it
			// without checks of their own.
			if (!sysconfigIsExist(db, "bautosign"))
			{
				db.execSQL("insert into [t_sys_config](name,value) " + " select 'bautosign', 'true' UNION ALL " + " select 'barriveschedule','true' UNION ALL " + " select 'barrivetask','true' ");
			}
		}
	}
	/**
	 * Returns true when the table's stored CREATE text contains columnName anywhere, because the
	 * pattern wraps it in '%'. SQLite's LIKE ignores case for ASCII letters. The check never looks
	 * at the real column list, so any name that is part of a longer word in that text also
	 * matches.
	 */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName)
	{
		boolean result = false;
		Cursor cursor = null;

		try
		{
			// looks for the column name inside the table's stored CREATE statement
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]
			{ tableName, "%" + columnName + "%" });

			// The first matching row decides the answer. The early return still passes through
			// finally, which closes the cursor.
			if (null != cursor && cursor.moveToFirst())
			{
				result = true;
				return result;
			}

		} catch (Exception e)
		{
			// A failed query is only logged. result stays false, so the caller goes on to attempt
			// the ALTER.
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				if (!cursor.isClosed())
					cursor.close();
			}
		}

		return result;
	}
	/**
	 * Returns true when sqlite_master lists a table with exactly this name. It returns false for a
	 * null name or when the query throws, because that exception is swallowed.
	 */
	public boolean tabbleIsExist(SQLiteDatabase db, String tableName)
	{
		boolean result = false;
		if (tableName != null)
		{
			Cursor cursor = null;
			try
			{
				// count(*) always yields exactly one row, so the result depends only on whether
				// the count is above 0.
				String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
				cursor = db.rawQuery(sql, new String[]
				{ tableName });
				if (cursor.moveToNext())
				{
					int count = cursor.getInt(0);
					if (count > 0)
					{
						result = true;
					}
				}
			} catch (Exception e)
			{
			} finally
			{
				if (cursor != null)
				{
					if (!cursor.isClosed())
						cursor.close();
				}
			}
		}
		return result;
	}
	/**
	 * Returns true when t_sys_config holds at least one row with this name. Upgrade steps use it
	 * to avoid adding a second row for the same name, since the table does not enforce uniqueness.
	 */
	public boolean sysconfigIsExist(SQLiteDatabase db, String configname)
	{
		boolean result = false;
		if (configname != null)
		{
			Cursor cursor = null;
			try
			{
				// As in sysdetailconfigIsExist, selecting the constant 1 makes getInt(0) equal 1
				// whenever a row exists.
				String sql = "select 1 from t_sys_config where name =? ";
				cursor = db.rawQuery(sql, new String[]
				{ configname });
				if (cursor.moveToNext())
				{
					int count = cursor.getInt(0);
					if (count > 0)
					{
						result = true;
					}
				}
			} catch (Exception e)
			{
			} finally
			{
				if (cursor != null)
				{
					if (!cursor.isClosed())
						cursor.close();
				}
			}
		}

		return result;
	}

	/**
	 * Adds no work of its own and only forwards to the base helper.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
