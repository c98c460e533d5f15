/*
 * Lists entries from t_base_atypecw for selection and plugs its queries into the paging and
 * navigation of BaseInfoActivity. With the cashorbank extra it searches leaf entries (sonnum 0)
 * limited to cashorbank=1, and for vchtype values other than 6 and 34 it also allows
 * prearaccount=1. Without that extra it either browses one level under parid or, in list mode,
 * searches all leaves.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;

/**
 * @ClassName: AtypecwInfoActivity
 * @Description: 账户类型列表
 */
public class AtypecwInfoActivity extends BaseInfoActivity {

	// 是否为现金/银行
	Boolean isCashOrBank = false;

	int vchtype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 是否选择现金或银行
		isCashOrBank = getIntent().getBooleanExtra("cashorbank", false);

		// Both extras are read before super.onCreate, so they are already set while the base
		// class's onCreate runs.
		vchtype = getIntent().getIntExtra("vchtype", 0);

		super.onCreate(savedInstanceState);

		getActionBar().setTitle(R.string.atypecwtitle);
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		mtxtSearch.setHint("名称||编号");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this screen shows an empty options menu.
		return true;
	}

	@Override
	public void buildBaseData(int skip) {

		String sql = "";
		String[] arg;
		if (isCashOrBank) {
			// vchtype 6 or 34 keeps only cashorbank=1 rows; any other value also admits
			// prearaccount=1 rows.
			if (vchtype == 6 || vchtype == 34)
				sql = "select typeid,parid,sonnum,usercode,fullname,name,namepy from t_base_atypecw where sonnum=0 and deleted = 0 and cashorbank=1 "
						+ "and (usercode like ? escape '/' or fullname like ? escape '/') order by usercode";
			else
				sql = "select typeid,parid,sonnum,usercode,fullname,name,namepy from t_base_atypecw where sonnum=0 and deleted = 0 and (cashorbank=1 or prearaccount=1) "
						+ "and (usercode like ? escape '/' or fullname like ? escape '/') order by usercode";
			// SearchStr is bound twice, once for the usercode LIKE and once for the fullname LIKE,
			// with '/' as the escape character.
			arg = new String[] { SearchStr, SearchStr };
		} else {
			if (!isList) {
				sql = "select typeid,parid,sonnum,usercode,fullname,name,namepy from t_base_atypecw where deleted = 0 and parid = ? order by usercode";
				arg = new String[] { parid };
			} else {
				sql = "select typeid,parid,sonnum,usercode,fullname,name,namepy from t_base_atypecw where sonnum=0 and deleted = 0 and (usercode like ? escape '/' or fullname like ? escape '/') "
						+ "order by usercode";
				arg = new String[] { SearchStr, SearchStr };
			}
		}

		// Appends one page, starting at skip and holding at most countPerPage rows, to mList; the
		// name-pinyin line has the string-resource label in front of it.
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {
			@Override
			public BaseInfo mapRow(Cursor cursor, int index) {
				BaseInfo ai = new BaseInfo();
				ai.setBaseFullName(cursor.getString(cursor.getColumnIndex("fullname")));
				ai.setBaseUserCode(cursor.getString(cursor.getColumnIndex("usercode")));
				ai.setBaseCustom1(getRString(R.string.baseinfo_namepy) + cursor.getString(cursor.getColumnIndex("namepy")));
				ai.setBaseSonnum(cursor.getString(cursor.getColumnIndex("sonnum")));
				ai.setBaseParid(cursor.getString(cursor.getColumnIndex("parid")));
				ai.setBaseTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
				return ai;
			}
		}, sql, arg, skip, countPerPage));

		// Passes the full row count of the same query, so the list view can tell whether more
		// pages remain.
		mListView.loadComplete(db.getCount(sql, arg));
	}

	@Override
	public String returnPreParid() {
		// Looks up the parent of the current parid, one level above the level being browsed.
		return db.getStringFromSQL("select parid from t_base_atypecw where typeid = ? ", new String[] { parid });
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "AtypecwInfoActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "AtypecwInfoActivityp");
	}
}
