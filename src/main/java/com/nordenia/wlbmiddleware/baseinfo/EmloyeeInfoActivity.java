package com.nordenia.wlbmiddleware.baseinfo;

import android.database.Cursor;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;

/**
 * 职员的基础资料
 *
 */
public class EmloyeeInfoActivity extends BaseInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(R.string.employeetitle);
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		// Search matches on pinyin code, full name or user code.
		mtxtSearch.setHint("助记码||名称||编号");
	}

	@Override
	public void buildBaseData(int curCount) {
		String sql = "";
		String sqlCount = "";
		String[] sqlParams = null;
		// Tree mode lists the children of parid. List mode lists only leaves whose code, full
		// name or pinyin matches SearchStr.
		if (!isList) {// 树形查询
			sql = "select typeid,parid,sonnum,usercode,fullname,tel from t_base_employee where deleted = 0 and parid = ? order by usercode";
			sqlCount = "select 1 from t_base_employee where deleted = 0 and parid = ?";
			sqlParams = new String[] { parid };
		} else {// 列表查询
			sql = "select typeid,parid,sonnum,usercode,fullname,tel from t_base_employee where deleted = 0 and sonnum = 0 and (usercode like ? escape '/' or fullname like ? escape '/' or namepy like ? escape '/') order by usercode";
			sqlCount = "select 1 from t_base_employee where deleted = 0 and sonnum = 0 and (usercode like ? escape '/' or fullname like ? escape '/' or namepy like ? escape '/')";
			sqlParams = new String[] { SearchStr, SearchStr, SearchStr };
		}
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {
			@Override
			public BaseInfo mapRow(Cursor cursor, int rowNum) {
				BaseInfo baseInfo = new BaseInfo();
				if (cursor.getInt(cursor.getColumnIndex("sonnum")) == 0) {
					baseInfo.setBaseFullName(cursor.getString(cursor
							.getColumnIndex("fullname")));
				} else {
					// The "+" marks a node that has children and can be opened.
					baseInfo.setBaseFullName("+"
							+ cursor.getString(cursor.getColumnIndex("fullname")));
				}
				baseInfo.setBaseUserCode(cursor.getString(cursor
						.getColumnIndex("usercode")));
				String tel = cursor.getString(cursor.getColumnIndex("tel"));
				baseInfo.setBaseCustom1(getRString(R.string.EmloyeeInfoActivity_telphone)
						+ (tel == null ? "" : tel));
				baseInfo.setBaseSonnum(cursor.getString(cursor
						.getColumnIndex("sonnum")));
				baseInfo.setBaseParid(cursor.getString(cursor
						.getColumnIndex("parid")));
				baseInfo.setBaseTypeid(cursor.getString(cursor
						.getColumnIndex("typeid")));

				return baseInfo;
			}
		}, sql, sqlParams, curCount, countPerPage));

		mListView.loadComplete(db.getCount(sqlCount, sqlParams));
	}

	@Override
	public String returnPreParid() {
		return db.getStringFromSQL(
				"select parid from t_base_employee where typeid = ? ",
				new String[] { parid });
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "EmloyeeInfoActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "EmloyeeInfoActivityp");
	}
}
