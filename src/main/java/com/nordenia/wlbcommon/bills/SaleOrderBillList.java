/*
 * Lists the saved bill templates of the current bill type and lets the user open one from the
 * overflow menu. onCreate first fills menuList with five fixed menu item ids and then loads mlist,
 * sorted by template name. onCreateOptionsMenu pairs the two lists by position, so the i-th
 * template appears on the i-th slot. Choosing a slot rechecks the template and the operator's
 * limits, then starts the bill screen that billMap holds for vchtype. Returning from that screen
 * or from adding a bill reloads the templates and rebuilds the menu.
 */
package com.nordenia.wlbcommon.bills;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.List;

// ------------------------------------
// 委托单据选单
// ------------------------------------
public class SaleOrderBillList extends BillList {
	/**
	 * One row of the template query: the voucher code handed to the bill screen and the name used
	 * as the menu title.
	 */
	class BillTemplet {
		private String name;

		private int vchcode;

		public int getVchcode() {
			return vchcode;
		}

		public void setVchcode(int vchcode) {
			this.vchcode = vchcode;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * 模板列表
	 */
	private List<BillTemplet> mlist = new ArrayList<BillTemplet>();

	/**
	 * 菜单栏menuitem集合
	 */
	private List<Integer> menuList = new ArrayList<Integer>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.menu_billtempletlist, menu);

		if (vchtype == 0)
			menu.findItem(R.id.abtn_add).setVisible(false);

		// A fixed set of five template menu slots exists in menuList; with more than five
		// templates only the first five are shown.
		for (int i = 0; i < mlist.size(); i++) {
			if (i >= menuList.size())
				break;
			menu.findItem(menuList.get(i)).setVisible(true);
			menu.findItem(menuList.get(i)).setTitle(mlist.get(i).getName());
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Ids outside the five template slots give -1 and go straight to the base class. A slot
		// index is also used on mlist, and only slots below mlist.size() are ever made visible.
		int index = menuList.indexOf(itemId);
		if (index > -1) {
			if (!billMap.containsKey(vchtype))
				return false;

			// mlist is reloaded only on return from another screen, so the row is checked against
			// the table again. Each failed check shows a message and returns false without
			// starting anything.
			if (!isExistsBilltemplet(mlist.get(index).getVchcode())) {
				ToastUtil.showMessage(mContext, R.string.billtempletisnotexists);
				return false;
			}

			if (!checkBilltempletBaseinfoAuthority(mlist.get(index)
					.getVchcode())) {
				ToastUtil.showMessage(mContext,
						R.string.billtempletisnotbaseinforight);
				return false;
			}

			Intent i = new Intent();
			i.setClass(mContext, billMap.get(vchtype));
			i.putExtra("vchtype", vchtype);
			i.putExtra("vchcode", mlist.get(index).getVchcode());
			i.putExtra("isBillTemplet", true); // 模板单据
			i.putExtra("templetName", mlist.get(index).getName()); // 模板名
			// The code, the name and the isBillTemplet flag tell the bill screen to open this
			// template. Its result comes back as TO_BILLTEMPLET, and the base class is still
			// called afterwards.
			startActivityForResult(i, TO_BILLTEMPLET);

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 验证模板基础信息
	 */
	private boolean checkBilltempletBaseinfoAuthority(int vchcode) {
		// Managers skip the check. Otherwise the query counts template rows whose unit, warehouse
		// or product is set but has no limit row for this operator, and each test applies only
		// when its flag is "1". The flags go in order to btypeid, ktypeid and ptypeid. Example:
		// warehouse limits are on, the template's ktypeid is K1, and there is no t_base_stocklimit
		// row for K1 and this login. Then sl.rowid is null, the count is at least 1, and the
		// result is false.
		return WlbMiddlewareApplication.ISMANAGER ? true : db
				.getCount(
						"SELECT 1 FROM dlyndxtemplet ndx INNER JOIN bakdlytemplet dly "
								+ "ON ndx.Vchcode = dly.Vchcode and ndx.Vchcode=? "
								+ "left join t_base_btypelimit bl on ndx.btypeid = bl.typeid and bl.loginid=?  "
								+ "left join t_base_stocklimit sl on ndx.ktypeid = sl.typeid and sl.loginid=? "
								+ "left join t_base_ptypelimit pl on dly.ptypeid = pl.typeid and pl.loginid=? "
								+ "WHERE (?='1' and ndx.btypeid <> '' and bl.rowid is null )  "
								+ "or (?='1' and ndx.ktypeid <> '' and sl.rowid is null ) "
								+ "or (?='1' and dly.ptypeid <> '' and pl.rowid is null)",

						new String[] { vchcode + "",
								WlbMiddlewareApplication.OPERATORID,
								WlbMiddlewareApplication.OPERATORID,
								WlbMiddlewareApplication.OPERATORID,
								this.controlCtypeLimit ? "1" : "0",
								controlKtypeLimit ? "1" : "0",
								controlPtypeLimit ? "1" : "0" }) == 0;
	}

	/**
	 * 判断模板是否存在
	 */
	private boolean isExistsBilltemplet(int vchcode) {
		// Both vchtype and vchcode must match, so a code that belongs to another bill type's
		// template counts as missing.
		return db.isExistsBySQL("select 1 from dlyndxtemplet where vchtype=? and vchcode=?", new String[] {
				String.valueOf(vchtype), String.valueOf(vchcode) });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both lists are filled here, before the options menu is first built, because the menu
		// reads them by position.
		iniHashMap();
		getTempletData();
	}

	/**
	 * 初始化与菜单栏的item关联的id列表
	 */
	private void iniHashMap() {
		menuList.add(R.id.abtn_overflowmenu_templet1);
		menuList.add(R.id.abtn_overflowmenu_templet2);
		menuList.add(R.id.abtn_overflowmenu_templet3);
		menuList.add(R.id.abtn_overflowmenu_templet4);
		menuList.add(R.id.abtn_overflowmenu_templet5);
	}

	/**
	 * 获取该模板数据
	 */
	private void getTempletData() {
		// mlist is assigned a new list rather than cleared, so a menu rebuilt after
		// invalidateOptionsMenu reads the fresh rows.
		mlist = db
				.queryForList(
						new SQLiteTemplate.RowMapper<BillTemplet>() {
							@Override
							public BillTemplet mapRow(Cursor cursor, int index) {
								BillTemplet bt = new BillTemplet();
								bt.setVchcode(cursor.getInt(cursor
										.getColumnIndex("vchcode")));
								bt.setName(cursor.getString(cursor
										.getColumnIndex("templetname")));
								return bt;
							}
						},
						"select vchcode,templetname from dlyndxtemplet where vchtype=? order by templetname",
						new String[] { String.valueOf(vchtype) });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from a template or a bill the templates and menu are reloaded because they may
		// have changed.
		if (requestCode == TO_BILLTEMPLET || requestCode == TO_ADD_BILL) {
			getTempletData();
			invalidateOptionsMenu();
			refreshList();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics page start and end are paired under the same page name in onResume and
		// onPause.
		StatService.onPageStart(this, "SaleOrderBillListp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "SaleOrderBillListp");
	}
}
