/*
 * Warehouse base-info list built on BaseInfoActivity. setupViews decides whether results are
 * restricted per operator and only then runs the parent setup. buildBaseData chooses one of four
 * query pairs: tree browsing by parid or a flat search of leaf stocks by SearchStr, each
 * optionally joined to t_base_stocklimit for the logged-in operator. It appends one page of mapped
 * rows to mList and reports the total count to the list view. returnPreParid supplies the parent
 * id used to move up a tree level.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;

/**
 * 仓库的基础资料
 *
 */
public class StockInfoActivity extends BaseInfoActivity {
	
	private boolean controlLimit = false;
	
	private int vchtype = 0;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setTitle(R.string.stock);
		
	    Intent intent = getIntent();
        ComponentName cn = intent.getComponent();
        String packName = cn.getPackageName();
        String mClassName = cn.getClassName();
	}
	
	@Override
	protected void setupViews() {
		// Both flags are set before super.setupViews(), so anything the parent setup triggers
		// already sees the final restriction setting; vchtype 21 always lifts it.
		controlLimit = getServerConfigByBoolean(getRString(R.string.basic_cangku));
		vchtype = getIntent().getIntExtra("vchtype", 0);
		if(vchtype==21){
			controlLimit = false;
		}
		
		super.setupViews();
		
		// The hint names the three fields the list query matches: usercode, fullname and namepy.
		mtxtSearch.setHint("助记码||名称||编号");
	}
	
	@Override
	public void buildBaseData(int curCount) {
		String sql = "";
		String sqlCount = "";
		String[] sqlParams = null;
		if (!controlLimit) {
			if(!isList){//树形查询
				sql = "select typeid,parid,sonnum,usercode,fullname,name from t_base_stock where deleted = 0 and parid = ? order by usercode";
				sqlCount = "select 1 from t_base_stock where deleted = 0 and parid = ?";
				sqlParams = new String[] {parid};
			}
			else{//列表查询
				// '/' is the LIKE escape character, so a literal % or _ in SearchStr must be
				// written as /% or /_; only leaf stocks (sonnum = 0) are searched.
				sql = "select typeid,parid,sonnum,usercode,fullname,name from t_base_stock where deleted = 0 and sonnum = 0 and (usercode like ? escape '/' or fullname like ? escape '/' or namepy like ? escape '/') order by usercode";
				sqlCount = "select 1 from t_base_stock where deleted = 0 and sonnum = 0 and (usercode like ? escape '/' or fullname like ? escape '/' or namepy like ? escape '/')";
				sqlParams = new String[] {SearchStr, SearchStr, SearchStr};
			}			
		} else {
			
			if(!isList){
				// Prefix join: a node matches when a permitted typeid starts with it, e.g.
				// a.typeid "00001" matches b.typeid "0000100002". Several permitted descendants
				// would repeat the node, hence distinct, also used in the count query.
				sql = "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.name from t_base_stock a inner join t_base_stocklimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) where a.deleted = 0 and a.parid = ? and b.loginid = ? order by a.usercode";
				sqlCount = "select distinct a.typeid from t_base_stock a inner join t_base_stocklimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) where a.deleted = 0 and a.parid = ? and b.loginid = ?";
				sqlParams = new String[] {parid,WlbMiddlewareApplication.OPERATORID};
				
			}
			else{
				// In list mode only stocks whose exact typeid is permitted are returned.
				sql = "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.name from t_base_stock a inner join t_base_stocklimit b on a.typeid = b.typeid where a.deleted = 0 and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.namepy like ? escape '/') and b.loginid = ? order by a.usercode";
				sqlCount = "select 1 from t_base_stock a inner join t_base_stocklimit b on a.typeid = b.typeid where a.deleted = 0 and a.sonnum = 0 and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.namepy like ? escape '/') and b.loginid = ?";
				sqlParams = new String[] {SearchStr, SearchStr, SearchStr, WlbMiddlewareApplication.OPERATORID};
			}
		}
		// Rows are appended, not replaced, so successive pages accumulate; curCount and
		// countPerPage go to the query for paging.
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {
			@Override
			public BaseInfo mapRow(Cursor cursor, int rowNum) {
				BaseInfo baseInfo = new BaseInfo();
				// Branch stocks get a "+" prefix, e.g. fullname "Main" with sonnum 3 shows
				// "+Main".
				if (cursor.getInt(cursor.getColumnIndex("sonnum")) == 0) { 
					baseInfo.setBaseFullName(cursor.getString(cursor
							.getColumnIndex("fullname")));
				} else {
					baseInfo.setBaseFullName("+"
							+ cursor.getString(cursor.getColumnIndex("fullname")));
				}
				baseInfo.setBaseUserCode(cursor.getString(cursor
						.getColumnIndex("usercode")));
				baseInfo.setBaseCustom1(getRString(R.string.StockInfoActivity_name) + cursor.getString(cursor
						.getColumnIndex("name")));
				baseInfo.setBaseSonnum(cursor.getString(cursor
						.getColumnIndex("sonnum")));
				baseInfo.setBaseParid(cursor.getString(cursor
						.getColumnIndex("parid")));
				baseInfo.setBaseTypeid(cursor.getString(cursor
						.getColumnIndex("typeid")));
				
				return baseInfo;
			}
		}, sql, sqlParams, curCount, countPerPage));

		// The total comes from the matching count query with the same parameters, so the list view
		// can tell whether more pages remain.
		mListView.loadComplete(db.getCount(sqlCount,
				sqlParams));

	}
	
	@Override
	public String returnPreParid() {
		// Looks up the parent of the current parid, giving the level above the one now shown.
		return db
		.getStringFromSQL(
				"select parid from t_base_stock where typeid = ? ",
				new String[] { parid });
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    StatService.onPageStart(this, "StockInfoActivityp");
	
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPageEnd(this, "StockInfoActivityp");
	}
	
}
