package com.nordenia.wlbmiddleware.baseinfo;

import android.database.Cursor;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;

/**
 * 往来单位(客户/供应商)的基础资料
 *
 */
public class BtypeInfoActivity extends BaseInfoActivity {

	private boolean controlLimit = false;

	/** "0" 供应商, "1" 客户, "2" 客户或供应商 */
	private String isclient = "2";

	private String search = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(R.string.btypetitle);
	}

	@Override
	protected void setupViews() {
		// The unit kind and the search text are settled before super.setupViews() so
		// buildBaseData sees them.
		if (getIntent().getStringExtra("isclient") != null) {
			isclient = getIntent().getStringExtra("isclient");
		}
		// A supplier list follows the supplier rights, a customer list the customer rights, and
		// the mixed list applies the limit when either of them is on.
		if (isclient.equals("0")) {
			controlLimit = getServerConfigByBoolean(getRString(R.string.basic_gongyingshang));
		} else if (isclient.equals("1")) {
			controlLimit = getServerConfigByBoolean(getRString(R.string.basic_kehu));
		} else {
			controlLimit = getServerConfigByBoolean(getRString(R.string.basic_gongyingshang))
					|| getServerConfigByBoolean(getRString(R.string.basic_kehu));
		}
		if (getIntent().getStringExtra("searchtext") != null) {
			search = getIntent().getStringExtra("searchtext");
		}
		if (!search.equals("")) {
			isList = true;
			SearchStr = "%" + ComFunc.sqliteEscapeOther(search) + "%";
		}

		super.setupViews();

		mtxtSearch.setText(search);
		// Search matches on pinyin code, full name or user code.
		mtxtSearch.setHint("助记码||名称||编号");
	}

	/**
	 * Rows of the other kind are left out: isclient 1 is a customer, 0 a supplier, any other
	 * value both. Classes (sonnum > 0) are always shown while browsing.
	 */
	private String clientFilter(String alias) {
		if (isclient.equals("0")) {
			return " and (" + alias + "sonnum > 0 or " + alias + "isclient <> 1)";
		} else if (isclient.equals("1")) {
			return " and (" + alias + "sonnum > 0 or " + alias + "isclient <> 0)";
		}
		return "";
	}

	@Override
	public void buildBaseData(int curCount) {
		String sql = "";
		String sqlCount = "";
		String[] sqlParams = null;
		if (!controlLimit) {
			if (!isList) {// 树形查询
				sql = "select typeid,parid,sonnum,usercode,fullname,telandaddress from t_base_btype where deleted = 0 and parid = ?" + clientFilter("") + " order by usercode";
				sqlCount = "select 1 from t_base_btype where deleted = 0 and parid = ?" + clientFilter("");
				sqlParams = new String[] { parid };
			} else {// 列表查询
				sql = "select typeid,parid,sonnum,usercode,fullname,telandaddress from t_base_btype where deleted = 0 and sonnum = 0" + clientFilter("") + " and (usercode like ? escape '/' or fullname like ? escape '/' or namepy like ? escape '/') order by usercode";
				sqlCount = "select 1 from t_base_btype where deleted = 0 and sonnum = 0" + clientFilter("") + " and (usercode like ? escape '/' or fullname like ? escape '/' or namepy like ? escape '/')";
				sqlParams = new String[] { SearchStr, SearchStr, SearchStr };
			}
		} else {
			if (!isList) {
				// A node is shown if its typeid is a prefix of any typeid granted to the operator.
				sql = "select distinct a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.telandaddress from t_base_btype a inner join t_base_btypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) where a.deleted = 0 and a.parid = ?" + clientFilter("a.") + " and b.loginid = ? order by a.usercode";
				sqlCount = "select distinct a.typeid from t_base_btype a inner join t_base_btypelimit b on a.typeid = substr(b.typeid,1,length(a.typeid)) where a.deleted = 0 and a.parid = ?" + clientFilter("a.") + " and b.loginid = ?";
				sqlParams = new String[] { parid, WlbMiddlewareApplication.OPERATORID };
			} else {
				// List mode needs an exact grant on the leaf itself.
				sql = "select a.typeid,a.parid,a.sonnum,a.usercode,a.fullname,a.telandaddress from t_base_btype a inner join t_base_btypelimit b on a.typeid = b.typeid where a.deleted = 0 and a.sonnum = 0" + clientFilter("a.") + " and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.namepy like ? escape '/') and b.loginid = ? order by a.usercode";
				sqlCount = "select 1 from t_base_btype a inner join t_base_btypelimit b on a.typeid = b.typeid where a.deleted = 0 and a.sonnum = 0" + clientFilter("a.") + " and (a.usercode like ? escape '/' or a.fullname like ? escape '/' or a.namepy like ? escape '/') and b.loginid = ?";
				sqlParams = new String[] { SearchStr, SearchStr, SearchStr, WlbMiddlewareApplication.OPERATORID };
			}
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
				String address = cursor.getString(cursor.getColumnIndex("telandaddress"));
				baseInfo.setBaseCustom1(getRString(R.string.BtypeInfoActivity_address)
						+ (address == null ? "" : address));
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

	/**
	 * In class selection the returned code is the next free user code under the chosen class.
	 */
	@Override
	protected String getAutoBaseUserCode(String partypeid) {
		return ComFunc.AutoBaseUserCode("t_base_btype", partypeid, isclient.equals("1") ? "isclient = 1"
				: (isclient.equals("0") ? "isclient <> 1" : "1 = 1"));
	}

	@Override
	public String returnPreParid() {
		return db.getStringFromSQL(
				"select parid from t_base_btype where typeid = ? ",
				new String[] { parid });
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "BtypeInfoActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BtypeInfoActivityp");
	}
}
