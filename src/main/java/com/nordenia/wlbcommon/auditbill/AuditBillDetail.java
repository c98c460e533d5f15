/*
 * Shows one document for auditing in a swipeable pager with two or three pages: a detail list, a
 * page of fields from ndxModel, and, only when needAudit is true, an audit history list. All data
 * comes from the launching intent. The tab row above the pager is highlighted by colour and by an
 * indicator bar that moves by changing its left padding, either following page scrolls or animated
 * through a Scroller that run drives. Reject submits directly, audit opens AuditContent, and an
 * auditResult broadcast then either closes this screen and asks others to refresh, or reloads the
 * history over HTTP, depending on type.
 */
package com.nordenia.wlbcommon.auditbill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.auditbill.adapter.AuditBillHistoryListAdapter;
import com.nordenia.wlbcommon.auditbill.adapter.AuditBillNdxListAdapter;
import com.nordenia.wlbcommon.auditbill.adapter.ViewPagerAdapter;
import com.nordenia.wlbcommon.auditbill.model.AuditBillHistoryModel;
import com.nordenia.wlbcommon.auditbill.model.AuditBillListModel;
import com.nordenia.wlbcommon.auditbill.model.AuditBillNdxModel;
import com.nordenia.wlbcommon.util.ColorS;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditBillDetail extends ActivitySupportParent implements
		ViewPager.OnPageChangeListener, Runnable, View.OnClickListener {
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private ArrayList<View> Views;
	private ArrayList<String> Titles;
	private ListView detailLV, historyLV;
	private AuditBillNdxListAdapter ndxAdapter;
	private AuditBillHistoryListAdapter hisAdapter;
	/**
	 * Defaults to true but is replaced from the intent in initView; preData and the page setup in
	 * onCreate both depend on its final value.
	 */
	private boolean needAudit = true;
	/**
	 * Number of tabs, lowered to 2 without history; the screen width is divided by it for the
	 * indicator width and scroll steps.
	 */
	private Integer count = 3;
	private ImageView iv_tabSelectedLine;

	private LinearLayout ll_indictaorbar;

	private Scroller mScroller;

	/**
	 * Id of the tab that receives the selected colour once a page settles.
	 */
	private int mCurrentTabId;
	// 传过来 显示数据的
	private ArrayList<AuditBillListModel> detailList = new ArrayList<AuditBillListModel>();
	private ArrayList<AuditBillHistoryModel> historyList = new ArrayList<AuditBillHistoryModel>();
	private AuditBillNdxModel ndxModel = new AuditBillNdxModel();

	private String vchtype;
	int vchcode;
	private String vchname;
	// 用来判断审核后更新哪项

	private AuditResultReceiver auditResultReceiver = new AuditResultReceiver();
	/**
	 * 0 after the audit button and 1 after reject; AuditResultReceiver reads it to decide what a
	 * successful result means here.
	 */
	public int type = 0;

	/**
	 * Must run after initView: it reads historyList only when needAudit is true, and before
	 * initView that flag would still hold its default.
	 */
	protected void preData() {
		this.vchtype = getIntent().getStringExtra("vchtype");
		this.vchcode = getIntent().getIntExtra("vchcode", 0);
		this.vchname = getIntent().getStringExtra("vchname");
		this.ndxModel = (AuditBillNdxModel) getIntent().getSerializableExtra(
				"ndxModel");
		this.detailList = (ArrayList<AuditBillListModel>) getIntent()
				.getSerializableExtra("detailList");
		if (needAudit) {
			this.historyList = (ArrayList<AuditBillHistoryModel>) getIntent()
					.getSerializableExtra("historyList");
		}

	}

	/**
	 * Registers this activity as click listener on both buttons, then reads needAudit from the
	 * intent (default true) and hides both buttons when no audit is wanted.
	 */
	private void initView() {// 初始化
		Button reject = (Button) findViewById(R.id.reject);
		reject.setOnClickListener(this);
		Button audit = (Button) findViewById(R.id.audit);
		audit.setOnClickListener(this);
		// 是否需要审核
		this.needAudit = getIntent().getBooleanExtra("needAudit", true);
		if (!needAudit) {
			reject.setVisibility(View.GONE);
			audit.setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View v) {
		String content = "";
		// 点击选择后改变type的值
		int id = v.getId();
		if (id == R.id.reject) {
			// Reject falls through to the SubmitAudit call below with type 1 and an empty content
			// string.
			type = 1;
		} else if (id == R.id.audit) {
			// The audit path hands vchtype, vchcode and type to AuditContent as strings and
			// returns before the submit call below.
			type = 0;
			Intent intent = new Intent();
			intent.putExtra("vchtype", vchtype);
			intent.putExtra("vchcode", Integer.toString(vchcode));
			intent.putExtra("type", Integer.toString(type));
			intent.setClass(mContext, AuditContent.class);
			startActivity(intent);
			return;
		}
		// 调用静态方法 执行
		SubmitAudit.submitAudit(mContext, String.valueOf(vchtype),
				String.valueOf(vchcode), String.valueOf(type), content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme name is read before ChangeToBO runs, so the check at the end uses the earlier
		// value and switches back to OA only if it was "oathemes".
		String themes = WlbMiddlewareApplication.THEMES;
		ComFunc.ChangeToBO();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auditbilldetail);
		initView();
		preData();
		FlatTitle(vchname);
		// 判断是否需要审核
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		if (!needAudit) {
			TextView hty = (TextView) findViewById(R.id.tv_tabHistory);
			hty.setVisibility(View.GONE);
			// count must be lowered here, before initTab and before the listener below is created,
			// since both divide the screen width by it.
			count = 2;
		}
		this.Views = new ArrayList<View>();
		LayoutInflater Inflater = LayoutInflater.from(AuditBillDetail.this);
		// Page order fixes the indexes used everywhere else: 0 detail, 1 ndx, 2 history.
		Views.add(Inflater.inflate(R.layout.viewpager_detail, null));// 单据详情
		Views.add(Inflater.inflate(R.layout.viewpager_ndx, null));// 业务详情
		if (needAudit) {
			Views.add(Inflater.inflate(R.layout.viewpager_history, null));// 历史审核

		}
		this.mAdapter = new ViewPagerAdapter(Views, Titles);// ViewPager的适配器
		mViewPager.setAdapter(mAdapter);
		initTab();
		initListView();
		// Registered here and unregistered in onDestroy, so results arrive for the activity's
		// whole lifetime.
		registerReceiver(auditResultReceiver,
				auditResultReceiver.getIntentFilter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Computed once when the listener is created; e.g. a 1080-pixel screen with three tabs
			// gives 360.
			private int scrollWidth = DisPlayUtil
					.getScreenWidth(AuditBillDetail.this) / count;

			// Returning to page 0 or 2 sets the list adapter again, which makes that list rebind
			// its rows.
			public void onPageSelected(int position) {
				if (position == 0) {
					detailLV.setAdapter(ndxAdapter);
				}
				if (position == 2 && needAudit) {
					historyLV.setAdapter(hisAdapter);

				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Moves the bar in step with the swipe: with scrollWidth 360, page 1 half way to
				// page 2 (offset 0.5) gives padding 540.
				ll_indictaorbar.setPadding((int) (scrollWidth
						* (position + positionOffset)), 0, 0, 0);
			}

			public void onPageScrollStateChanged(int state) {
				// State 2 is ViewPager.SCROLL_STATE_SETTLING, so tab colours change as the pager
				// heads for its final page.
				if (state == 2)
				{
					SetTextColor();
					int position = mViewPager.getCurrentItem();
					if (position == 0) {
						mCurrentTabId = R.id.tv_tabDetail;
					} else if (position == 1) {
						mCurrentTabId = R.id.tv_tabNdx;
					} else if (position == 2 && needAudit) {
						mCurrentTabId = R.id.tv_tabHistory;
					}
					((TextView) (findViewById(mCurrentTabId)))
							.setTextColor(ColorS.AuditDetailSelectedTabTextColor);
				}
			}
		});
		if (themes.equals("oathemes")) {
			ComFunc.ChangeToOA();
		}
	}

	/**
	 * Resets all tab colours, animates the indicator from its current left padding to the tapped
	 * tab's left edge over 500 ms through run, then selects the matching page; a history tap is
	 * ignored without needAudit.
	 */
	public void changeTab(View view) {
		// 处理点选后颜色变化
		SetTextColor();
		int nPaddingLeftCur = this.ll_indictaorbar.getPaddingLeft();
		mScroller.startScroll(nPaddingLeftCur, 0,
				view.getLeft() - nPaddingLeftCur, 0, 500);
		this.ll_indictaorbar.post(this);
		// This local shadows the field, so the field mCurrentTabId keeps its value here.
		int mCurrentTabId = view.getId();
		if (mCurrentTabId == R.id.tv_tabDetail) {
			SetTab(0);
		} else if (mCurrentTabId == R.id.tv_tabNdx) {
			SetTab(1);
		} else if (mCurrentTabId == R.id.tv_tabHistory && needAudit) {
			SetTab(2);
		}
	}

	/**
	 * Gives each shown tab the unselected colour; the history tab is touched only when it exists.
	 */
	public void SetTextColor() {
		((TextView) findViewById(R.id.tv_tabDetail))
				.setTextColor(ColorS.AuditDetailUnSelectedTabTextColor);
		((TextView) findViewById(R.id.tv_tabNdx))
				.setTextColor(ColorS.AuditDetailUnSelectedTabTextColor);
		if (needAudit) {
			((TextView) findViewById(R.id.tv_tabHistory))
					.setTextColor(ColorS.AuditDetailUnSelectedTabTextColor);
		}
	}

	/**
	 * Highlights one tab and moves the pager to it; index 2 does nothing without needAudit, and
	 * other indexes are ignored.
	 */
	public void SetTab(int index) {
		switch (index) {
		case 0:
			((TextView) findViewById(R.id.tv_tabDetail))
					.setTextColor(ColorS.AuditDetailSelectedTabTextColor);
			mViewPager.setCurrentItem(0);
			break;
		case 1:
			/** 客户 */
			((TextView) findViewById(R.id.tv_tabNdx))
					.setTextColor(ColorS.AuditDetailSelectedTabTextColor);
			mViewPager.setCurrentItem(1);
			break;
		case 2:
			if (needAudit) {
				/** 历史审核 */
				((TextView) findViewById(R.id.tv_tabHistory))
						.setTextColor(ColorS.AuditDetailSelectedTabTextColor);
				mViewPager.setCurrentItem(2);
			}
			break;
		}
	}

	/**
	 * Sizes the indicator line to one tab width and starts the bar one tab width in, matching
	 * SetTab(1), which opens on the ndx page.
	 */
	private void initTab() {
		this.mCurrentTabId = R.id.tv_tabNdx;
		this.ll_indictaorbar = (LinearLayout) findViewById(R.id.ll_indictaorbar);
		this.iv_tabSelectedLine = (ImageView) findViewById(R.id.iv_tabSelectedLine);
		this.iv_tabSelectedLine.getLayoutParams();
		LinearLayout.LayoutParams selectedLineParams = (android.widget.LinearLayout.LayoutParams) this.iv_tabSelectedLine
				.getLayoutParams();
		selectedLineParams.width = DisPlayUtil.getScreenWidth(this) / count;
		this.iv_tabSelectedLine.setLayoutParams(selectedLineParams);
		this.mScroller = new Scroller(this);
		this.ll_indictaorbar.setPadding(DisPlayUtil.getScreenWidth(this)
				/ count, 0, 0, 0);
		SetTab(1);
	}

	/**
	 * Reads the pages built in onCreate by index, so Views must be filled first; the history list
	 * is set up only when page 2 exists.
	 */
	public void initListView() {
		detailLV = (ListView) Views.get(0).findViewById(R.id.lv_auditDetail);
		ndxAdapter = new AuditBillNdxListAdapter(this, detailList);
		detailLV.setAdapter(ndxAdapter);
		TextView billname = (TextView) Views.get(1).findViewById(R.id.billname);
		billname.setText(ndxModel.billname);
		TextView btypename = (TextView) Views.get(1)
				.findViewById(R.id.btypename);
		btypename.setText(ndxModel.btypename);
		TextView employee = (TextView) Views.get(1).findViewById(R.id.employee);
		employee.setText(ndxModel.employee);
		TextView billdetail = (TextView) Views.get(1)
				.findViewById(R.id.billdetail);
		billdetail.setText(ndxModel.billdetail);
		TextView btypedetail = (TextView) Views.get(1)
				.findViewById(R.id.btypedetail);
		btypedetail.setText(ndxModel.btypedetail);
		TextView employeedetail = (TextView) Views.get(1)
				.findViewById(R.id.employeedetail);
		employeedetail.setText(ndxModel.employeedetail);
		TextView billdetailinfo = (TextView) Views.get(1)
				.findViewById(R.id.billdetailinfo);
		// The info text and the text it is scanned with both get a trailing space before
		// AuditBillUtil builds the coloured result; all three info fields use the same keywords
		// and colour.
		billdetailinfo
				.setText(AuditBillUtil.directLineColorStringBuilder(
						ndxModel.billdetailinfo + " ", AuditBillUtil
								.getWordLine(ndxModel.billdetail + " ",
										new String[] { "电话", "金额" }),
						Color.parseColor("#90BCE2")));
		TextView btypedetailinfo = (TextView) Views.get(1)
				.findViewById(R.id.btypedetailinfo);
		btypedetailinfo.setText(AuditBillUtil.directLineColorStringBuilder(
				ndxModel.btypedetailinfo + " ",
				AuditBillUtil.getWordLine(ndxModel.btypedetail + " ",
						new String[] { "电话", "金额" }),
				Color.parseColor("#90BCE2")));
		TextView employeedetailinfo = (TextView) Views.get(1)
				.findViewById(R.id.employeedetailinfo);
		employeedetailinfo
				.setText(AuditBillUtil.directLineColorStringBuilder(
						ndxModel.employeedetailinfo + " ", AuditBillUtil
								.getWordLine(ndxModel.employeedetail + " ",
										new String[] { "电话", "金额" }),
						Color.parseColor("#90BCE2")));
		// 判断是否需要审核
		if (needAudit) {
			historyLV = (ListView) Views.get(2).findViewById(
					R.id.lv_auditHistory);
			hisAdapter = new AuditBillHistoryListAdapter(this, historyList);
			historyLV.setAdapter(hisAdapter);
		}

	}

	/**
	 * Requests getauditbilldlylist with vchtype and vchcode added by the process listener; the
	 * success listener passes the result to setHistoryData and the error listener shows
	 * connect_error.
	 */
	protected void getHistoryData() {
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" },
				new String[] { "getauditbilldlylist" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						setHistoryData(result);
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValueList) {
						nameValueList.add(new BasicNameValuePair("vchtype",
								vchtype));
						nameValueList.add(new BasicNameValuePair("vchcode",
								Integer.toString(vchcode)));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);

					}

				}, false);
	}

	protected void setHistoryData(JSONObject result) {
		try {
			// An object with no keys is skipped; a missing or malformed history array throws
			// JSONException, which is only printed.
			if (result.length() >= 1) {
				// Entries are parsed into a separate list first, so an exception partway leaves
				// historyList untouched.
				ArrayList<AuditBillHistoryModel> parsed = new ArrayList<AuditBillHistoryModel>();
				for (int i = 0; i < result.getJSONArray("history").length(); i++) {
					JSONObject jsonObject = result.getJSONArray("history")
							.getJSONObject(i);
					AuditBillHistoryModel model = new AuditBillHistoryModel();
					model.auditer = jsonObject.getString("auditer");
					model.type = jsonObject.getString("type");
					model.date = jsonObject.getString("date");
					model.content = jsonObject.getString("content");
					parsed.add(model);
				}
				// The existing list object is cleared and refilled rather than replaced, then
				// hisAdapter is told its data changed.
				historyList.clear();
				historyList.addAll(parsed);
				hisAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The receiver calls this only when needAudit is true, since hisAdapter exists only then.
	 */
	public void notifyHistoryUpdate() {
		getHistoryData();
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public void onPageSelected(int position) {
		SetTab(position);

	}

	/**
	 * Posted to the indicator bar by changeTab; each call applies the Scroller's current x as left
	 * padding and posts itself again until the animation ends.
	 */
	public void run() {
		if (mScroller.computeScrollOffset()) {
			this.ll_indictaorbar.setPadding(mScroller.getCurrX(), 0, 0, 0);
			this.ll_indictaorbar.post(this);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(auditResultReceiver);
		super.onDestroy();
	}

	/**
	 * Listens for the auditResult action and acts only when its code extra is "1".
	 */
	public class AuditResultReceiver extends BroadcastReceiver {
		private String filterName = "auditResult";
		private IntentFilter auditResultFilter = new IntentFilter(filterName);

		// 返回审核或驳回结果
		// 审核后处理
		@Override
		public void onReceive(Context context, Intent intent) {
			if (filterName.equals(intent.getAction())) {
				String code = intent.getStringExtra("code");
				if ("1".equals(code)) {
					// After an audit (type 0) it broadcasts auditFinish and auditUpdate and closes
					// this screen; after a reject (type 1) it stays open and reloads the history
					// when that page exists.
					if (type == 0) {
						Intent finishIntent = new Intent("auditFinish");
						finishIntent.putExtra("fun", "finishActivity");
						context.sendBroadcast(finishIntent);
						Intent updateIntent = new Intent("auditUpdate");
						updateIntent.putExtra("fun", "updateData");
						context.sendBroadcast(updateIntent);
						finish();
					} else if (type == 1) {
						if (needAudit) {
							notifyHistoryUpdate();
						}
					}
				}
			}
		}

		public IntentFilter getIntentFilter() {
			return auditResultFilter;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		///// 统计打开页面
		StatService.onPageStart(this,   "AuditBillDetailp"); // 当前activity名称
	}

	@Override
	public void onPause() {
		super.onPause();

		// The page name matches the one given to onPageStart in onResume, so both calls mark the
		// same visit.
		StatService.onPageEnd(this,  "AuditBillDetailp");// 当前activity名称

	}

}
