/*
 * Screen for choosing which header fields and detail columns are visible for one bill type. A
 * ViewPager with two tabs shows BillHeaderFragment and BillBodyFragment for the vchtype passed in
 * the intent. The adapter keeps both fragments in fields, so the save menu action can read their
 * tables. Save writes each row's visible flag back to t_base_vchconfig and t_base_vchconfigdetail
 * in one transaction, then closes the screen.
 */
package com.nordenia.wlbcommon.bills;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.slidingpager.PagerSlidingTabStrip;

import java.util.List;
import java.util.Map;

public class BillConfig extends ActivitySupport {

	PagerSlidingTabStrip pagerSliding;
	private DisplayMetrics dm;


	private BillHeaderFragment billHeader;
	private BillBodyFragment billBody;

	private int vchtype;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_config);
		// vchtype defaults to 0 when absent; it selects the rows both tabs load and save.
		vchtype = getIntent().getIntExtra("vchtype", 0);

		mContext = this;
		// The title is the configuration subtitle followed by the bill type's name.
		getActionBar().setTitle(getRString(R.string.BillConfig_sub_title) +getVchName(vchtype));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		dm = this.getResources().getDisplayMetrics();
		pagerSliding = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewpager = (ViewPager) findViewById(R.id.pager);
		BillConfigPagerAdapter pagerAdapter = new BillConfigPagerAdapter(
				getSupportFragmentManager());
		viewpager.setAdapter(pagerAdapter);
		pagerSliding.setViewPager(viewpager);
		pagerSliding.setOnPageChangeListener(new BillConfigPagerListener());
		setTabsValue();
	}

	/**
	 * Styles the tab strip: no divider colour, a 1 dp underline, a 4 dp indicator, 16 sp titles
	 * and no pressed background. Sizes are converted to pixels with the screen metrics.
	 */
	private void setTabsValue() {
		// 设置Tab的分割线是透明的
		pagerSliding.setDividerColor(0);
		// 设置Tab底部线的高度
		pagerSliding.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		pagerSliding.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		pagerSliding.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab点击时的背景颜色
		pagerSliding.setTabBackground(0);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_billconfig, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.actionbar_billconfig_save) {
			save();

		}
		return super.onOptionsItemSelected(item);

	}

	ViewPager viewpager;

	/**
	 * Two fixed pages; each fragment is created on first request and then reused, so billHeader
	 * and billBody point at the instances on screen.
	 */
	public class BillConfigPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "单据表头", "明细列" };

		public BillConfigPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				billHeader = (BillHeaderFragment) fragment;
			} else if (position == 1) {
				billBody = (BillBodyFragment) fragment;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if(billHeader == null){
					billHeader = new BillHeaderFragment(vchtype);
				}
				fragment = billHeader;
				break;
			case 1:
				if(billBody ==null){
					billBody = new BillBodyFragment(vchtype);
				}
				fragment = billBody;
				break;
			// Not reached while getCount returns 2.
			default:
				fragment = new Fragment();
				break;
			}
			return fragment;
		}
	}

	class BillConfigPagerListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	/**
	 * Requires both fragments to have built their views, because it reads billHeader.tableAdapter
	 * and billBody.tableAdapter. Each row updates only the visible column, matched by vchtype and
	 * that row's datatype; rows that do not exist in the table are not inserted.
	 */
	private void save() {
		SQLiteTemplate template = SQLiteTemplate.getDBInstance();
		SQLiteDatabase db = template.getDatabase();
		// Disk syncing is turned off for the batch of updates and set back to NORMAL in the
		// finally block, even if an update throws.
		db.execSQL("PRAGMA synchronous=OFF");
		db.beginTransaction();
		try {
			List<Map<String, Object>> mapListHeader = billHeader.tableAdapter.getListItem();
			for (Map<String, Object> map : mapListHeader) {
				ContentValues cv = new ContentValues();
				// A Boolean put into ContentValues is stored by SQLite as 1 or 0, matching the ==
				// 1 test used when BillBodyFragment reads the rows.
				cv.put("visible", (Boolean) map.get("visible"));
				db.update("t_base_vchconfig", cv, "vchtype=? and datatype=?",
						new String[] {String.valueOf(vchtype), map.get("datatype").toString()});
			}
			List<Map<String, Object>> mapListBody = billBody.tableAdapter.getListItem();
			for (Map<String, Object> map : mapListBody) {
				ContentValues cv = new ContentValues();
				cv.put("visible", (Boolean) map.get("visible"));
				db.update("t_base_vchconfigdetail", cv, "vchtype=? and datatype=?",
						new String[] {String.valueOf(vchtype), map.get("datatype").toString()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.execSQL("PRAGMA synchronous=NORMAL");
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics start and end under the same page name, paired across onResume and
		// onPause.
		StatService.onPageStart(this, "BillConfigp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BillConfigp");
	}

}
