/*
 * Runs a bill entry screen: it shows, edits, saves, submits and prints one bill made of a header
 * (customer, stocks, department, employee, account, summary, custom fields) and a list of detail
 * rows. onCreate reads vchtype, vchcode and isView from the intent, loads settings, binds views,
 * applies per-vchtype visibility from t_base_vchconfig and attaches the adapter. It then fills the
 * form from intent JSON, from the stored dlyndx/bakdly/dlybillsn records, or from configured
 * defaults. Rows arrive from the product picker, from camera, hardware or bluetooth barcode scans
 * and from the row editor, all as HashMaps in listItem, with serial numbers kept in listSN and
 * tied to rows by snRelationDlyorder. saveToLocal rewrites the whole bill in one transaction, and
 * commit, save and print all run it first, while subclasses adjust behaviour through the many
 * empty protected hooks.
 */
package com.nordenia.wlbcommon.bills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.adapter.BillDetailAdapter;
import com.nordenia.wlbcommon.common.BillCommonInf;
import com.nordenia.wlbcommon.model.TaxModel;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.GuideTool;
import com.nordenia.wlbmiddleware.baseinfo.PtypeInfoActivity;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.scanner.CaptureActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.LayoutUtil;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbmiddleware.util.SigninHelper;
import com.zkc.Service.CaptureService;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header selections are held twice: the id strings (btypeid, outktypeid, inktypeid, dtypeid,
 * etypeid, receiveatypeid) are what gets saved, and the matching TextViews only show names. Every
 * path that changes a selection must update both.
 */
public class AllBillParent extends ActivitySupport {
	protected BillCommonInf billCommonInf;
	protected LinearLayout ll_head;
	protected LinearLayout ll_kfullname;
	protected LinearLayout ll_kfullname2;
	protected LinearLayout ll_dfullname;
	protected LinearLayout ll_efullname;
	protected LinearLayout ll_customer;
	protected LinearLayout ll_summary;
	protected LinearLayout ll_date;
	protected LinearLayout ll_body_empty;
	protected TextView textview_body_empty;
	/**
	 * Tracks whether ll_head is shown; HintNdxOnClick flips it on each tap of btnDrawer.
	 */
	private boolean isVisible = true;
	private ListView mListView;
	private BillDetailAdapter listAdapter;
	protected CheckBox checkbox_gather;
	protected TextView textview_totalall;
	protected TextView textview_totalallshow;
	protected Button btnDrawer;
	protected TextView textview_bfullname;
	protected TextView textview_dfullname;
	protected TextView textview_efullname;
	protected TextView textview_kfullname;
	protected TextView label_bfullname;
	protected TextView label_kfullname;
	protected TextView label_efullname;
	protected TextView textview_arivedate;
	protected Button btn_cleararivedate;
	protected TextView textview_qtyall;
	protected TextView textview_qtyallshow;
	protected TextView textview_kfullname2;

	protected TextView textview_receiveaccount;
	protected EditText textview_accounttotal;
	protected TextView label_accounttotal;
	protected LinearLayout ll_accounttotal;
	protected int vchtype = 0;
	protected long vchcode = 0;
	protected LinearLayout ll_body_hasdetails;
	protected EditText textview_summary;
	protected SharePreferenceUtil util;
	/**
	 * One map per detail row, keyed by typeid, qty, unit, price, total, discount, discountprice,
	 * discounttotal, tax, taxprice, tax_total, taxtotal, blockno, prodate and more. Most readers
	 * call toString on these values, so a row missing a key throws NullPointerException. The
	 * adapter holds this same list object, so the code changes it in place with clear and add and
	 * never assigns a new list.
	 */
	protected ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); // 数据集合
	/**
	 * Serial-number rows (ptypeid, sn, comment, blockno, prodate, snRelationDlyorder); each is
	 * tied to the listItem row that has the same snRelationDlyorder value.
	 */
	protected ArrayList<HashMap<String, Object>> listSN = new ArrayList<HashMap<String, Object>>(); // 数据集合
	/**
	 * Scratch list filled by the row-delete listener with the serials that survive a deletion.
	 */
	protected ArrayList<HashMap<String, Object>> listSNRemain = new ArrayList<HashMap<String, Object>>(); // 数据集合
	/**
	 * Snapshot of the ungathered rows taken when the gather checkbox is ticked; unticking or
	 * saving copies it back into listItem.
	 */
	private ArrayList<HashMap<String, Object>> listItemTemp = new ArrayList<HashMap<String, Object>>(); // 组合用的数据集合
	/**
	 * Set by nearly every edit and cleared after a load or save; askSave asks for confirmation
	 * only while it is true.
	 */
	protected boolean isChanged = false;
	/**
	 * Re-entry guard for afterTextChanged, because trimming the account total edits the text and
	 * fires the watcher again.
	 */
	private Boolean isAccountTotalChanged = true;
	/**
	 * Starts equal to isView; displayNdxData can also set it for a stored bill that has been
	 * submitted, or printed where printed bills are locked.
	 */
	protected boolean isReadonly = false;
	protected boolean isView = false;
	protected Date mDate;
	protected String etypeid = "";
	protected String dtypeid = "";
	protected String btypeid = "";
	protected String inktypeid = "";
	protected String outktypeid = "";
	protected String receiveatypeid = "";
	/**
	 * Unit number 1 to 3 that is used when a row's unit is not otherwise known; getConfig forces
	 * any other value to 1.
	 */
	private int defaultUnit = 1;
	/**
	 * When true, a scanned product that matches an existing row raises that row's quantity instead
	 * of adding a new row (see addPtypeInfo).
	 */
	protected boolean scanWithmMerage = true;
	private boolean allowLargess = false;
	/**
	 * Enables fetching a live price from the server when scanning; addOnePtype also sets it to
	 * false while a request is in flight.
	 */
	private boolean loadQtyPrice = false;
	/**
	 * Makes the pre-draw width alignment in InitView run only once.
	 */
	private boolean hasMeasured = false;
	/**
	 * String resource id used as the title of the arrival-date dialog.
	 */
	protected int datedialogName = 0;
	protected boolean isContorlBtype = false;
	protected boolean isContorlPtype = false;
	protected boolean isContorlKtype = false;
	protected boolean isAllowChangeStock = true;
	protected boolean isAllowChangeEtype = true;
	/**
	 * Print-related flags read in getConfig; calcDisplayField passes them on so the display fields
	 * of each row follow the print settings.
	 */
	private boolean printcode = false;
	private boolean printname = true;
	private boolean printbarcode = false;
	private boolean printstandard = false;
	private boolean printblockno = false;
	private boolean printprodate = false;
	private boolean printptypecomment = false;
	private boolean printsn = false;

	protected TextView custom01titlenametxt;
	protected TextView custom02titlenametxt;
	protected TextView custom03titlenametxt;
	protected EditText textview_userdefined01;
	protected EditText textview_userdefined02;
	protected EditText textview_userdefined03;
	protected LinearLayout ll_userdefined01;
	protected LinearLayout ll_userdefined02;
	protected LinearLayout ll_userdefined03;
	/**
	 * Both flags come from t_base_vchconfigdetail in onCreate; taxVisible takes precedence over
	 * discountVisible when choosing columns and the total field.
	 */
	protected boolean discountVisible = false;
	protected boolean taxVisible = false;

	/**
	 * Last serial link handed out during the current scan; addPtypeByBarcode resets it to 0 before
	 * each scan.
	 */
	private int snRelationDlyorder = 0;

	private SigninHelper signinHelper;

	/**
	 * Serial row prepared by the current scan. It is null when the scan carried no serial number,
	 * and addOnePtypeByPrice or addPtypeInfo append it to listSN.
	 */
	HashMap<String, Object> snMap;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In view mode no menu is inflated, so no add, scan, save, commit or print actions appear.
		if (!isView) {
			MenuInflater inflater = new MenuInflater(getApplicationContext());
			inflater.inflate(R.menu.menu_bill, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Guard used before any action that changes rows: a read-only bill shows the submitted-bill
	 * message and the action is skipped.
	 */
	private boolean canCarray() {
		if (isReadonly) {
			ToastUtil.showMessage(mContext, getRString(R.string.forbiddenforbillsubmitted));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Empty hook run by askSave just before finish(), on every exit path.
	 */
	protected void dealFormChooseBill() {
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Commit and print are not guarded by canCarray, because both skip the local save when the
		// bill is read-only and still work on it.
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			askSave();
		} else if (itemId == R.id.abtn_barcode) {
			if (canCarray()) {
				toBarCodeScan();
			}
		} else if (itemId == R.id.abtn_add) {
			if (canCarray()) {
				addDetail();
			}
		} else if (itemId == R.id.abtn_overflowmenu_commit) {
			commit();
		} else if (itemId == R.id.abtn_overflowmenu_save) {
			if (canCarray()) {
				save();
			}
		} else if (itemId == R.id.abtn_overflowmenu_print) {
			print();
		}
		// Returns true for every item, so the selection is treated as handled even for ids that
		// match no branch.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A view-mode launch must also carry the bill as JSON in the "data" extra; displayBillData
		// reads it.
		isView = this.getIntent().getBooleanExtra("isView", false);
		vchtype = getIntent().getIntExtra("vchtype", 0);
		// vchcode stays 0 for a new bill, and later code treats any value above 0 as an already
		// stored bill.
		vchcode = getIntent().getIntExtra("vchcode", 0);
		billfrom = this.getIntent().getStringExtra("billfrom");
		isReadonly = isView;
		billCommonInf = new BillCommonInf();
		signinHelper = new SigninHelper(this);
		// 获取折扣、价税合计列是否显示
		discountVisible = db
				.getStringFromSQL(
						"select [visible] from t_base_vchconfigdetail where vchtype=? and [titlename] = ?",
						new String[] { String.valueOf(vchtype), "折扣" }).equals("1");
		// The same lookup for the price-plus-tax column; when true, getFrom and RefreshTotal use
		// taxprice and tax_total.
		taxVisible = db
				.getStringFromSQL(
						"select [visible] from t_base_vchconfigdetail where vchtype=? and [titlename] = ?",
						new String[] { String.valueOf(vchtype), "价税合计" }).equals("1");

		// Order matters here: getConfig sets the permission flags that InitView reads, setVisible
		// needs the bound views, and setAdapter must come before displayBillData because loading
		// calls refreshListView, which uses listAdapter.
		util = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
		getConfig();
		setBillProperty();
		InitView();
		setVisible();
		setAdapter();
		displayBillData();
		// On this one device model a capture service is started and scans arrive as
		// "com.zkc.scancode22" broadcasts; onDestroy unregisters the receiver under the same model
		// check.
		if (Build.MODEL.equals("ww808_emmc")) {
			Intent intent = new Intent(mContext, CaptureService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);
			getOverflowMenu();
			scanBroadcastReceiver = new ScanBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.zkc.scancode22");
			registerReceiver(scanBroadcastReceiver, intentFilter);
		}
		// On these models the screen is kept on and the vibrator is fetched for mScanReceiver; the
		// scanner itself is opened in onResume and stopped in onPause. The model checks use
		// non-short-circuit |, so every equals call runs.
		if (Build.MODEL.equals("i9000s") | Build.MODEL.equals("i6200 Series")
				| Build.MODEL.equals("SQ50") | Build.MODEL.equals("i6200s")
				| Build.MODEL.equals("SQ41") | Build.MODEL.equals("SQ42")
				| Build.MODEL.equals("SQ43")) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	/**
	 * Hardware scanner handle: created lazily in initScan, closed and set to null in onDestroy.
	 */
	private ScanManager mScanManager;

	// 初始化扫描头
	private void initScan() {
		// One manager per screen, released in onDestroy; each resume opens it again.
		if (mScanManager == null) {
			mScanManager = new ScanManager();
		}
		mScanManager.openScanner();
		mScanManager.switchOutputMode(0); // set output mode as Broadcast

		// Sound is loaded only once per activity and released in onDestroy; soundid is the id that
		// mScanReceiver plays after each scan.
		if (soundpool == null) {
			soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
			soundid = soundpool.load("/etc/Scan_new.ogg", 1);
		}
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * action bar shows an overflow menu even on devices with a menu key. Any failure is printed
	 * and ignored, and the menu then keeps its platform default.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getConfig() {
		// The stored setting counts from 0, so 0, 1 and 2 become units 1, 2 and 3. For example a
		// stored 1 gives unit 2, while a stored 5 gives 6 and is reset to 1.
		defaultUnit = getConfigByInteger("idefaultunit") + 1; // 默认单位
		if (defaultUnit != 1 && defaultUnit != 2 && defaultUnit != 3) {
			defaultUnit = 1;
		}
		// Live pricing needs both the setting and a network that is available at creation time;
		// the network is not checked again later.
		loadQtyPrice = getConfigByBoolean("btimelyprice") && industrytradeApplication.isNetworkAvailable();
		scanWithmMerage = getConfigByBoolean("bautoaddup");
		// 控制客户
		isContorlBtype = getServerConfigByBoolean(this.getString(R.string.basic_kehu));
		// 控制存货
		isContorlPtype = getServerConfigByBoolean(this.getString(R.string.basic_cunhuo));
		// 控制仓库
		isContorlKtype = getServerConfigByBoolean(this.getString(R.string.basic_cangku));
		// 日期选择框title为到货日期
		datedialogName = R.string.arivedate;
		// 是否允许销售赠品
		allowLargess = getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.Bill_permission_allowsalelargess));
		// 是否允许修改仓库
		isAllowChangeStock = getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.Bill_permission_allowchangestock));
		// 是否允许修改员工
		isAllowChangeEtype = getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.Bill_permission_allowchangeetype));
		// 打印货品编码
		printcode = getConfigByBoolean("printcode");
		// 打印货品名称
		printname = getConfigByBoolean("printname");
		// 打印商品条码
		printbarcode = getConfigByBoolean("printbarcode");
		// 打印货品规格
		printstandard = getConfigByBoolean("printstandard");
		// 打印批号
		printblockno = getConfigByBoolean("printblockno");
		// 打印生产日期
		printprodate = getConfigByBoolean("printprodate");
		// 打印货品备注
		printptypecomment = getConfigByBoolean("printptypecomment");

		// Serial numbers are printed only when the server version setting is at least 15.8;
		// otherwise printsn stays false.
		if (getServerConfigByFloat("CMGMVersion") >= 15.8) {
			printsn = getConfigByBoolean("printsn");
		}
	}

	/**
	 * 父Activity初始化视图
	 */
	protected void initBillView() {
		// These two views are looked up inside the include_bottom layout, not at the top level.
		ll_body_hasdetails = (LinearLayout) findViewById(R.id.include_bottom).findViewById(R.id.ll_body_hasdetails);
		checkbox_gather = (CheckBox) findViewById(R.id.include_bottom).findViewById(R.id.checkbox_gather);
	};

	/**
	 * 子Activity可重写初始化视图
	 */
	protected void initDifferentView() {
		// Subclasses that override this must still set checkbox_gather, because InitView attaches
		// a listener to it right after this call.
		initBillView();
	}

	private void setNdxTotalEnable() {
		setAccounTotaltEnable();
	}

	/**
	 * 有入账账户时才允许录入收款合计
	 */
	private void setAccounTotaltEnable() {
		// The account total can be typed only when a receive account name is shown; the attached
		// InputTextWatcher marks the bill changed and limits the total to two decimals.
		if (!textview_receiveaccount.getText().toString().equals("")) {
			textview_accounttotal.setEnabled(true);
			textview_accounttotal.addTextChangedListener(new InputTextWatcher(textview_accounttotal));
		} else {
			textview_accounttotal.setEnabled(false);
		}
	}

	/**
	 * Binds the views and their listeners. initDifferentView must run before the checkbox, list
	 * and total views are used, and the width and label tweaks come last.
	 */
	private void InitView() {
		// 初始化头控件

		btnDrawer = (Button) findViewById(R.id.button_headshow);

		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		label_kfullname = (TextView) findViewById(R.id.label_kfullname);
		label_bfullname = (TextView) findViewById(R.id.label_bfullname);
		ll_kfullname = (LinearLayout) findViewById(R.id.ll_kfullname);
		ll_summary = (LinearLayout) findViewById(R.id.ll_summary);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		ll_userdefined01 = (LinearLayout) findViewById(R.id.ll_userdefined01);
		ll_userdefined02 = (LinearLayout) findViewById(R.id.ll_userdefined02);
		ll_userdefined03 = (LinearLayout) findViewById(R.id.ll_userdefined03);
		ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		ll_kfullname2 = (LinearLayout) findViewById(R.id.ll_kfullname2);
		ll_dfullname = (LinearLayout) findViewById(R.id.ll_dfullname);
		ll_efullname = (LinearLayout) findViewById(R.id.ll_efullname);

		ll_accounttotal = (LinearLayout) findViewById(R.id.ll_accounttotal);
		label_accounttotal = (TextView) findViewById(R.id.label_accounttotal);

		// 客户
		textview_bfullname = (TextView) findViewById(R.id.textview_bfullname);
		textview_bfullname.setOnClickListener(new ModifyBTypeOnClick());
		// 部门
		textview_dfullname = (TextView) findViewById(R.id.textview_dfullname);
		textview_dfullname.setOnClickListener(new ModifyDTypeOnClick());
		// 员工
		textview_efullname = (TextView) findViewById(R.id.textview_efullname);
		textview_efullname.setOnClickListener(new ModifyETypeOnClick());
		// 仓库
		textview_kfullname = (TextView) findViewById(R.id.textview_kfullname);
		textview_kfullname.setOnClickListener(new ModifyKTypeOnClick());
		// For bill types that BillCommonInf marks as controlled, the employee and stock pickers
		// are enabled only if the operator has the matching permission.
		if (billCommonInf.IsControlChangeEtypeBill(vchtype)) {
			textview_efullname.setEnabled(isAllowChangeEtype);
		}
		if (billCommonInf.IsControlChangeStockBill(vchtype)) {
			textview_kfullname.setEnabled(isAllowChangeStock);
		}

		// 摘要
		textview_summary = (EditText) findViewById(R.id.textview_summary);
		textview_summary.addTextChangedListener(new InputTextWatcher(textview_summary));

		textview_userdefined01 = (EditText) findViewById(R.id.textview_userdefined01);
		textview_userdefined01.addTextChangedListener(new InputTextWatcher(textview_userdefined01));
		textview_userdefined02 = (EditText) findViewById(R.id.textview_userdefined02);
		textview_userdefined02.addTextChangedListener(new InputTextWatcher(textview_userdefined02));
		textview_userdefined03 = (EditText) findViewById(R.id.textview_userdefined03);
		textview_userdefined03.addTextChangedListener(new InputTextWatcher(textview_userdefined03));
		// 到货时间
		textview_arivedate = (TextView) findViewById(R.id.textview_arivedate);
		textview_arivedate.setOnClickListener(new AriveDateOnClick());
		// 清空到货日期
		btn_cleararivedate = (Button) findViewById(R.id.btn_cleararivedate);
		// Clearing empties both the text and the tag. Saving stores the text, so an empty arrival
		// date is saved as "".
		btn_cleararivedate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textview_arivedate.setText("");
				textview_arivedate.setTag("");
			}
		});
		// 收入仓库
		textview_kfullname2 = (TextView) findViewById(R.id.textview_kfullname2);
		textview_kfullname2.setOnClickListener(new ModifyKTypeOnClick2());

		// 收款合计
		textview_accounttotal = (EditText) findViewById(R.id.textview_accounttotal);
		// 入账账户
		textview_receiveaccount = (TextView) findViewById(R.id.textview_receiveaccount);
		textview_receiveaccount.setOnClickListener(new ModifyReceiveAccountOnClick());

		// No account is selected yet at this point, so the total field starts disabled; it is
		// checked again whenever an account is loaded or chosen.
		setNdxTotalEnable();

		// 不同页面不同布局
		initDifferentView();

		mListView = (ListView) findViewById(R.id.listview_detail_list);
		// Tapping a row opens the row editor at that position with a minimum index of 0, so every
		// row can be reached.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editListItem(position, 0);
			}
		});
		btnDrawer.setOnClickListener(new HintNdxOnClick());

		textview_totalall = (TextView) findViewById(R.id.textview_totalall);
		textview_totalallshow = (TextView) findViewById(R.id.textview_totalallshow);

		textview_qtyall = (TextView) findViewById(R.id.textview_qtyall);
		textview_qtyallshow = (TextView) findViewById(R.id.textview_qtyallshow);

		custom01titlenametxt = (TextView) findViewById(R.id.custom01titlenametxt);
		custom02titlenametxt = (TextView) findViewById(R.id.custom02titlenametxt);
		custom03titlenametxt = (TextView) findViewById(R.id.custom03titlenametxt);
		// 组合
		checkbox_gather.setOnClickListener(new CheckBoxGatherOnClick());

		setDifferentView2();

		// On the first pre-draw after layout, every header field gets the measured width of the
		// arrival-date field so the columns line up. hasMeasured stops later draws from repeating
		// this, and returning true lets each draw go ahead.
		final ViewTreeObserver vto = textview_summary.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					int width = 0;
					width = textview_arivedate.getMeasuredWidth();
					textview_bfullname.setWidth(width);
					textview_dfullname.setWidth(width);
					textview_efullname.setWidth(width);
					textview_kfullname.setWidth(width);
					textview_kfullname2.setWidth(width);
					textview_summary.setWidth(width);
					textview_userdefined01.setWidth(width);
					textview_userdefined02.setWidth(width);
					textview_userdefined03.setWidth(width);
					textview_accounttotal.setWidth(width);
					hasMeasured = true;
				}
				return true;
			}
		});
		// vchtype 45 and 34 use the pay-account hint and label; every other type uses the
		// receive-account wording.
		if (vchtype == 45 || vchtype == 34) {
			textview_receiveaccount.setHint(R.string.payaccount);
			label_accounttotal.setText(R.string.payaccounttotal);
		} else {
			textview_receiveaccount.setHint(R.string.recaccount);
			label_accounttotal.setText(R.string.recaccounttotal);
		}
	}
	protected String billfrom = "";
	/**
	 * Source bill code and type, kept as strings; they stay "0" unless the bill was built from an
	 * order (displayNdxDataFrom) and go back to "0" in clearData.
	 */
	protected String sourcevchcode = "0";
	protected String sourcevchtype = "0";
	private int iSubmitCount = 0;

	/**
	 * Only a stored bill (vchcode > 0) has a submit count; it is read fresh from dlyndx before
	 * printing and passed to the print screen.
	 */
	private void getSubmitCount() {
		if (vchcode > 0) {
			iSubmitCount = db.getIntFromSQL("select submitcount from dlyndx where vchcode = ?",
					new String[] { String.valueOf(vchcode) });
		} else {
			iSubmitCount = 0;
		}
	}

	protected void print() {
		// The gather state must be read before saveToLocal, because saving calls
		// restoreGatherCheckBox, which unticks the box and restores the ungathered rows. If the
		// box was ticked, it is ticked again and the rows are regathered so the printout shows the
		// combined rows.
		final boolean isChecked = checkbox_gather.isChecked();
		getSubmitCount();
		if (isReadonly || saveToLocal()) {
			if (isChecked) {
				checkbox_gather.setChecked(true);
				gatherDetail();
			}
			if (isSupportRemotePrint()) {
				// Offers a choice: item 0 prints through the local print screen, item 1 saves and
				// submits the bill with the remote-print flag.
				AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.print)
						.setSingleChoiceItems(new String[] { "蓝牙打印", "远程打印" }, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if (whichButton == 0) {
									startPrintIntentActivity(isChecked);
								} else {
									commitRemotePrint();
								}
								dialog.dismiss();
							}
						}).create();
				dlg.show();
			} else {
				startPrintIntentActivity(isChecked);
			}
		}
	}

	/**
	 * loadPrint chooses the print activity; it reports back with resultCode TO_BILL_PRINT (not
	 * RESULT_OK), which onActivityResult handles on its own.
	 */
	private void startPrintIntentActivity(boolean isChecked) {
		Intent intent = new Intent();
		loadPrint(intent);
		intent.putExtra("vchtype", vchtype);
		intent.putExtra("vchcode", vchcode);
		intent.putExtra("iSubmitCount", iSubmitCount);
		intent.putExtra("custom01", custom01titlenametxt.getText().toString());
		intent.putExtra("custom02", custom02titlenametxt.getText().toString());
		intent.putExtra("custom03", custom03titlenametxt.getText().toString());
		intent.putExtra("isgather", isChecked);
		startActivityForResult(intent, TO_BILL_PRINT);
	}

	/**
	 * Returns false here, so print goes straight to the local print screen; a subclass returns
	 * true to offer remote printing.
	 */
	protected boolean isSupportRemotePrint() {
		return false;
	}

	/**
	 * Not allowed while rows are gathered. The camera scanner returns the code in the "barcode"
	 * extra under TO_GET_BARCODE.
	 */
	protected void toBarCodeScan() {
		if (!checkIsGathering()) {
			Intent intent = new Intent();
			intent.putExtra("flog", "条码扫描");
			intent.putExtra("prompt", "条码");
			intent.setClass(mContext, CaptureActivity.class);
			startActivityForResult(intent, TO_GET_BARCODE);
		}
	}

	protected void loadPrint(Intent intent) {
		intent.setClass(mContext, BillPrint.class);
	}

	protected void setDifferentView2() {
	}

	protected void SaveReceiveAccount() {
		setAccounTotaltEnable();
	}

	protected int getResource() {
		return R.layout.bill_detail;
	}

	/**
	 * The four keys must stay in the order of getTo's view ids: name, price, quantity, subtotal.
	 * The tax columns win over the discount columns when both are visible.
	 */
	protected String[] getFrom() {

		if (taxVisible) {
			return new String[] { "namedisp", "taxprice", "qtydisp", "tax_total" };
		} else if (discountVisible) {
			return new String[] { "namedisp", "discountprice", "qtydisp", "discounttotal" };
		} else {
			return new String[] { "namedisp", "price", "qtydisp", "total" };
		}
	}

	protected int[] getTo() {
		return new int[] { R.id.textview_pfullname, R.id.textview_price, R.id.textview_qty, R.id.textview_subtotal

		};
	}

	private void setAdapter() {

		// The click listener is the delete button of each row; the view's tag holds the row
		// position that the adapter sets.
		listAdapter = new BillDetailAdapter(mContext, listItem, getResource(), getFrom(), getTo(), discountVisible,
				taxVisible, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (canCarray()) {
							if (!checkIsGathering()) {
								int position = (Integer) v.getTag();

								HashMap<String, Object> rowdata = listItem.get(position);
								// Rows without a serial link are removed without touching listSN.
								// For a linked row, listSNRemain keeps only serials with a
								// different link, and retainAll leaves only those in listSN. For
								// example, links [3, 5, 3] with row link 3 leave just the serial
								// linked to 5.
								if (rowdata.containsKey("snRelationDlyorder")) {
									String snRelationDlyorder = rowdata.get("snRelationDlyorder").toString();
									listSNRemain.clear();
									for (HashMap<String, Object> sndata : listSN) {
										if (!sndata.get("snRelationDlyorder").toString().equals(snRelationDlyorder)) {
											listSNRemain.add(sndata);
										}
									}
									listSN.retainAll(listSNRemain);
								}
								// Removing the row moves every later row down one place;
								// refreshListView rebinds the views so their position tags match
								// again.
								listItem.remove(position);
								isChanged = true;
								refreshListView();
							}
						}
					}
				});
		mListView.setAdapter(listAdapter);
	}

	


	/**
	 * 选择到货日期
	 * 
	 * @param date
	 */
	protected void SetAriveDate(Date date) {
		textview_arivedate.setTag(date);
		textview_arivedate.setText(ComFunc.DateToString(date));
		isChanged = true;
	}

	protected void setVisible() {
		// One callback per t_base_vchconfig row for this vchtype. datatype 62, 63 and 64 set the
		// titles of custom fields 1 to 3 and hide them when not visible; other listed datatypes
		// only hide their header row; unlisted datatypes change nothing here.
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				int datatype = cursor.getInt(cursor.getColumnIndex("datatype"));
				boolean visible = cursor.getShort(cursor.getColumnIndex("visible")) == 1;
				if (datatype == 62) {
					custom01titlenametxt.setText(cursor.getString(cursor.getColumnIndex("titlename")));
					if (!visible) {
						ll_userdefined01.setVisibility(View.GONE);
					}
				} else if (datatype == 63) {
					custom02titlenametxt.setText(cursor.getString(cursor.getColumnIndex("titlename")));
					if (!visible) {
						ll_userdefined02.setVisibility(View.GONE);
					}
				} else if (datatype == 64) {
					custom03titlenametxt.setText(cursor.getString(cursor.getColumnIndex("titlename")));
					if (!visible) {
						ll_userdefined03.setVisibility(View.GONE);
					}
				} else {
					if (!visible) {
						switch (datatype) {
						case 3:
						case 4:
							ll_customer.setVisibility(View.GONE);
							break;
						case 5:

							ll_kfullname.setVisibility(View.GONE);
							break;

						case 6:

							ll_kfullname2.setVisibility(View.GONE);
							break;

						case 7:

							ll_dfullname.setVisibility(View.GONE);
							break;

						case 8:

							ll_efullname.setVisibility(View.GONE);
							break;

						case 10:

							ll_date.setVisibility(View.GONE);
							break;

						case 11:

							ll_summary.setVisibility(View.GONE);
							break;
						}
					}
				}

				// Every config row, of any datatype, is also passed to this hook so subclasses can
				// handle their own fields.
				setBillTitleVisible(datatype, visible);

				return cursor;
			}
		},
				"select datatype,titlename,visible from t_base_vchconfig where vchtype = ?", new String[] { String.valueOf(vchtype) });

		// Runs after the config rows so its choices win: by default the date and second-stock rows
		// are hidden whatever the config says.
		setSelfVisible();
	}

	protected void setBillTitleVisible(int datatype, boolean isvisible) {

	}

	protected void setSelfVisible() {
		ll_date.setVisibility(View.GONE);
		ll_kfullname2.setVisibility(View.GONE);
	}

	/**
	 * 监听蓝牙扫码
	 */
	protected void setListenBluetooth() {
		// Registered only for an editable bill, with bluetooth scanning turned on in the settings
		// and a device connected. onResume calls this and onPause removes the listener.
		if (!isReadonly && getConfigByBoolean("blinkbluetooth") && MyBluetoothManager.isBluetoothConnected()) {
			MyBluetoothManager.setOnScanSucessListener(new MyBluetoothManager.OnScanSucessListener() {
				@Override
				public void onReceiveData(String data) {
					if (isReadonly)
						return;
					// Scanner data may end in CR or LF, so both are removed before
					// ComFunc.checkCode checks the code; codes that fail the check are dropped
					// silently.
					String codestr = data.replaceAll("\n", "").replaceAll("\r", "");
					if (ComFunc.checkCode(codestr)) {
						if (!checkIsGathering()) {
							addPtypeByBarcode(codestr);
						}
					}
				}
			});
		}
	}

	protected void setBillProperty() {
		setContentView(R.layout.bill_sale_order);
		// The first-use guide overlay is added for every bill type except vchtype 4.
		if (vchtype != 4) {
			GuideTool.addGuideView(this, this, R.id.base_saleorder, R.layout.layout_guide_billnew, R.id.btnIKnow,
					"AllBillParent");
		}
		getActionBar().setTitle(getVchName(vchtype));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void RefreshTotal() {
		// Empty quantity strings come from QtyZeroToEmpty, so a zero quantity displays blank and
		// the caption is hidden too. For example, rows with qty "2" and "3" show 5.
		double qty = 0.0;
		for (HashMap<String, Object> map : listItem) {
			qty += ComFunc.StringToDouble(map.get("qty").toString());
		}
		String sQty = ComFunc.QtyZeroToEmpty(qty);

		if (!sQty.equals("")) {
			textview_qtyallshow.setText(getRString(R.string.BillParent_sub_qtyall));
		} else {
			textview_qtyallshow.setText("");
		}
		textview_qtyall.setText(sQty);

		// The total column follows the same precedence as getFrom: tax_total if the tax column is
		// visible, else discounttotal if discount is visible, else total.
		String totalname;
		if (discountVisible) {
			totalname = "discounttotal";
		} else {
			totalname = "total";
		}
		if (taxVisible) {
			totalname = "tax_total";
		}
		double total = 0.0;
		for (HashMap<String, Object> row : listItem) {
			total += ComFunc.StringToDouble(row.get(totalname).toString());
		}
		String sTotal = ComFunc.TotalZeroToEmpty(total);

		if (!sTotal.equals("")) {
			textview_totalallshow.setText(getRString(R.string.BillParent_sub_totalall));
		} else {
			textview_totalallshow.setText("");
		}
		textview_totalall.setText(sTotal);

	}
	
	/**
	 * Hook that subclasses can override; by default it opens the customer picker from the base
	 * class.
	 */
	protected void selectBType() {	
		Ctype();
	}

	public class AddDetailOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addDetail();
		}
	}

	/**
	 * Merges one ungathered row into listItem. The first row of a group is copied into a new map,
	 * so the later sums change only that copy and the listItemTemp originals stay as they were.
	 * For example, two matching rows with qty 2, total 20 and qty 1, total 10 become one row with
	 * qty 3 and total 30.
	 */
	protected void gatherDifferentDetail(HashMap<String, Object> data) {
		String ptypeid = data.get("typeid").toString();
		int unit = Integer.parseInt(data.get("unit").toString());
		double price = ComFunc.StringToDouble(data.get("price").toString());
		double discountprice = ComFunc.StringToDouble(data.get("discountprice").toString());
		double tax = ComFunc.StringToDouble(data.get("tax").toString());
		String blockno = data.get("blockno").toString();
		String prodate = data.get("prodate").toString();

		// Rows without a serial link or gift key count as 0, so they group only with rows that
		// also have 0.
		int iSNRelationDlyorder = 0;
		if (data.containsKey("snRelationDlyorder"))
			iSNRelationDlyorder = Integer.parseInt(data.get("snRelationDlyorder").toString());

		int gift = 0;
		if (data.containsKey("gift"))
			gift = Integer.parseInt(data.get("gift").toString());

		HashMap<String, Object> same = findSameFromListWhenGather(listItem, ptypeid, price, discountprice, unit, blockno, prodate,
				iSNRelationDlyorder, gift, tax);
		if (same == null) {
			HashMap<String, Object> newdata = new HashMap<String, Object>();
			newdata.putAll(data);
			listItem.add(newdata);
		} else {
			same.put("qty", ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(same.get("qty").toString())
					+ ComFunc.StringToDouble(data.get("qty").toString())));
			same.put("total", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(same.get("total").toString())
					+ ComFunc.StringToDouble(data.get("total").toString())));
			same.put("discounttotal",
					ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(same.get("discounttotal").toString())
							+ ComFunc.StringToDouble(data.get("discounttotal").toString())));

			same.put("tax_total", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(same.get("tax_total").toString())
					+ ComFunc.StringToDouble(data.get("tax_total").toString())));

			calcDisplayField(same);
		}
	}

	private void gatherDetail() {
		// The snapshot holds the same map objects as listItem; gathering never changes them
		// because gatherDifferentDetail adds copies.
		copyListItem(listItem, listItemTemp);
		listItem.clear();
		for (HashMap<String, Object> data : listItemTemp) {
			gatherDifferentDetail(data);
		}
		refreshListView();
	}

	private HashMap<String, Object> findSameFromList(ArrayList<HashMap<String, Object>> list, String ptypeid, double price,
			double discountprice, int unit, String blockno, String prodate, String sn, double tax) {
		HashMap<String, Object> result = null;
		int iSNRelationDlyorder;
		for (HashMap<String, Object> data : list) {
			iSNRelationDlyorder = 0;
			if (data.containsKey("snRelationDlyorder"))
				iSNRelationDlyorder = Integer.parseInt(data.get("snRelationDlyorder").toString());
			if (data.get("typeid").toString().equals(ptypeid)
					&& ComFunc.StringToDouble(data.get("price").toString()).compareTo(price) == 0
					&& ComFunc.StringToDouble(data.get("discountprice").toString()).compareTo(discountprice) == 0
					&& Integer.parseInt(data.get("unit").toString()) == unit && data.get("blockno").toString().equals(blockno)
					&& data.get("prodate").toString().equals(prodate) && (iSNRelationDlyorder == 0) && sn.equals("")
					&& ComFunc.StringToDouble(data.get("tax").toString()).compareTo(tax) == 0) {
				result = data;
				break;
			}
		}
		return result;
	}

	private HashMap<String, Object> findSameFromListWhenGather(ArrayList<HashMap<String, Object>> list, String ptypeid,
			double price, double discountprice, int unit, String blockno, String prodate, int iSNRelationDlyorder, int gift,
			double tax) {
		HashMap<String, Object> result = null;
		int _iSNRelationDlyorder, _gift;
		for (HashMap<String, Object> data : list) {
			_iSNRelationDlyorder = 0;
			if (data.containsKey("snRelationDlyorder"))
				_iSNRelationDlyorder = Integer.parseInt(data.get("snRelationDlyorder").toString());
			_gift = 0;
			if (data.containsKey("gift"))
				_gift = Integer.parseInt(data.get("gift").toString());
			if (data.get("typeid").toString().equals(ptypeid)
					&& ComFunc.StringToDouble(data.get("price").toString()).compareTo(price) == 0
					&& ComFunc.StringToDouble(data.get("discountprice").toString()).compareTo(discountprice) == 0
					&& Integer.parseInt(data.get("unit").toString()) == unit && data.get("blockno").toString().equals(blockno)
					&& data.get("prodate").toString().equals(prodate) && (iSNRelationDlyorder == _iSNRelationDlyorder)
					&& gift == _gift
					&& ComFunc.StringToDouble(data.get("tax").toString()).compareTo(tax) == 0) {
				result = data;
				break;
			}
		}
		return result;
	}

	/**
	 * Parses the text and then rounds it to at most six decimals by formatting it with "0.######".
	 * For example "1.23456789" gives 1.234568; "", "." and text that cannot be parsed give 0.
	 */
	public double StringTodouble(String value) {
		try {
			if (!value.equals(null) && !value.equals("") && !value.equals(".")) {
				DecimalFormat df = new DecimalFormat("0.######");
				String xx = df.format(Double.parseDouble(value));
				return Double.valueOf(xx).doubleValue();

			} else {

				return 0;
			}



		} catch (Exception e) {

			return 0;
		}
	}

	/**
	 * Looser match on product, unit, batch and production date only, ignoring prices; it is
	 * protected so subclasses can use it.
	 */
	protected HashMap<String, Object> findSameFromList(ArrayList<HashMap<String, Object>> list, String ptypeid, int unit,
			String blockno, String prodate) {
		HashMap<String, Object> result = null;
		for (HashMap<String, Object> data : list) {
			if (data.get("typeid").toString().equals(ptypeid) && Integer.parseInt(data.get("unit").toString()) == unit
					&& data.get("blockno").toString().equals(blockno) && data.get("prodate").toString().equals(prodate)) {
				result = data;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the first serial row with exactly this sn, or null; a row without an sn key throws.
	 */
	private HashMap<String, Object> findSameSNFromList(ArrayList<HashMap<String, Object>> list, String sn) {
		HashMap<String, Object> result = null;
		for (HashMap<String, Object> data : list) {
			if (data.get("sn").toString().equals(sn)) {
				result = data;
				break;
			}
		}
		return result;
	}

	/**
	 * Hook called before the base handling of each RESULT_OK return, so subclasses can handle
	 * their own request codes.
	 */
	protected void onDiffActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Result TO_BILL_PRINT comes back from printing. When the bill was submitted, or
	 * printing blocked further edits, the form is cleared.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results return "typeid" and "name" extras. After the matching branch, every
		// RESULT_OK return sets isChanged, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			onDiffActivityResult(requestCode, resultCode, data);
			if (requestCode == TO_SELECT_CUSTOMER || requestCode == TO_SELECT_BUESS) {
				btypeid = data.getExtras().getString("typeid");
				textview_bfullname.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_STOCK) {
				outktypeid = data.getExtras().getString("typeid");
				textview_kfullname.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_STOCK2) {
				inktypeid = data.getExtras().getString("typeid");
				textview_kfullname2.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_DEPARTMENT) {
				dtypeid = data.getExtras().getString("typeid");
				textview_dfullname.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_EMPLOYEE) {
				etypeid = data.getExtras().getString("typeid");
				textview_efullname.setText(data.getExtras().getString("name"));
			} else if (requestCode == TO_SELECT_PTYPE) { // 明细选择
				// The picker returns the chosen ids plus price and discount maps keyed by those
				// ids, which addSelfMutilPtype reads.
				addMutilPtype(data.getStringArrayListExtra("ptypeidlis"),
						(HashMap<String, Double>) data.getSerializableExtra("ptypepricelis"),
						(HashMap<String, Double>) data.getSerializableExtra("ptypediscountlis"));

			} else if (requestCode == TO_EDIT_DETAIL) { // 明细编辑
				// The row editor sends back the whole list; it is copied into the existing
				// listItem because the adapter holds that object.
				copyListItem((ArrayList<HashMap<String, Object>>) data.getSerializableExtra("listItem"), listItem);
				refreshListView();
			} else if (requestCode == TO_SELECT_ATYPE || requestCode == TO_SELECT_CashOrBankATYPE) {
				addAtype(data.getExtras().getString("typeid")); // 服务项目
			} else if (requestCode == TO_SELECT_CashOrBankATYPE2) {
				receiveatypeid = data.getExtras().getString("typeid");
				textview_receiveaccount.setTag(receiveatypeid);
				textview_receiveaccount.setText(data.getExtras().getString("name"));
				// Updates the account total field, which becomes editable now that an account is
				// shown.
				SaveReceiveAccount();
			} else if (requestCode == TO_GET_BARCODE) { // 条码扫描
				String barcode = data.getStringExtra("barcode");
				barcode = barcode == null ? "" : barcode;
				addPtypeByBarcode(barcode);
			}
			isChanged = true;
		} else if (resultCode == TO_BILL_PRINT) {
			if (!isReadonly) {
				if (data.getExtras().getBoolean("isCommit") || !hasLimitToEdit(data)) {
					clearData();
					isChanged = false;
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True when ComFunc.menuLimited reports "611", or when the print screen says nothing was
	 * printed.
	 */
	private boolean hasLimitToEdit(Intent data) {
		return ComFunc.menuLimited(db, "611") || !data.getBooleanExtra("printed", false);
	}

	/**
	 * A scan is accepted only for an editable bill whose rows are not gathered; each check shows
	 * its own message.
	 */
	private boolean canScan() {
		return canCarray() && !checkIsGathering();
	}

	/**
	 * Finds a product whose main or second or third barcode matches, skipping deleted and non-leaf
	 * (sonnum not 0) products. With product control on, the left join must find a limit row for
	 * the operator; with it off, the "0" parameter makes the condition true. Callers treat "" as
	 * not found.
	 */
	private String queryLocalPTypeIDByBarCode(String barcode) {
		return db.getStringFromSQL(
				"select a.typeid from t_base_ptype a left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=? "
						+ "where (a.barcode = ? or a.barcode1 = ? or a.barcode2 = ?) and a.deleted = 0 and a.sonnum = 0 and (?='0' or not pl.rowid is null)",
				new String[] { WlbMiddlewareApplication.OPERATORID, barcode, barcode, barcode, isContorlPtype ? "1" : "0" });
	}

	/**
	 * The same visibility rules as the barcode lookup, applied to a product id that the server
	 * sent.
	 */
	private String queryLocalPTypeIDBySvrPTypeID(String serverPtypeid) {
		return db.getStringFromSQL(
				"select a.typeid from t_base_ptype a left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=? "
						+ "where a.typeid = ? and a.deleted = 0 and a.sonnum = 0 and (?='0' or not pl.rowid is null)",
				new String[] { WlbMiddlewareApplication.OPERATORID, serverPtypeid, isContorlPtype ? "1" : "0" });
	}

	protected void addPtypeByBarcode(final String barcode) {
		// Each scan starts with no serial row and link 0, so leftovers from an earlier scan cannot
		// be attached.
		snMap = null;
		snRelationDlyorder = 0;
		// For vchtype 11 with QR scanning turned on, the server first treats the code as a serial
		// number within the current out-stock.
		if (vchtype == 11 && getConfigByBoolean("scanqrcodeforsalebill")) { // 如果是销售单作处理
			HttpUtils.httpGetObject(mContext, new String[] { "FuncType", "serialno", "ktypeid" }, new String[] { "getptypebyserialno",
					barcode, outktypeid }, R.string.getptypeidbyserialno, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

				@Override
				public void doHttpSucess(JSONObject result) {
					try {
						// The server's product id counts only if that product is also visible
						// locally; otherwise the code falls back to a plain barcode lookup below.
						String ptypeid = queryLocalPTypeIDBySvrPTypeID(result.getString("ptypeid")); // 查询本地数据库是否存在该货品
						String sn = result.getString("sn");
						String comment, blockno, prodate;
						if (ptypeid.compareTo("") != 0) { // 是否存在本地货品
							comment = result.getString("comment");
							blockno = result.getString("blockno");
							prodate = result.getString("prodate");
							// A serial that is already on the bill has its details refreshed from
							// the server, a message is shown and no row is added.
							HashMap<String, Object> resultMap = findSameSNFromList(listSN, sn);
							if (resultMap != null) {
								resultMap.remove("sn");
								resultMap.remove("ptypeid");
								resultMap.remove("comment");
								resultMap.remove("blockno");
								resultMap.remove("prodate");
								resultMap.put("ptypeid", ptypeid);
								resultMap.put("sn", sn);
								resultMap.put("comment", comment);
								resultMap.put("blockno", blockno);
								resultMap.put("prodate", prodate);
								ToastUtil.showMessage(mContext, R.string.bill_existsamesn);
								return;
							} else {
								snMap = new HashMap<String, Object>();
							}
							snMap.put("ptypeid", ptypeid);
							snMap.put("sn", sn);
							snMap.put("comment", comment);
							snMap.put("blockno", blockno);
							snMap.put("prodate", prodate);
						} else {
							// No local product for the serial: the code is tried as an ordinary
							// barcode with no batch, date or serial.
							comment = blockno = prodate = sn = "";
							ptypeid = queryLocalPTypeIDByBarCode(barcode); // 从本地数据库查询
						}

						if (ptypeid.compareTo("") == 0) {
							// Servers older than 15.8 get the plain "no product for barcode"
							// message; newer ones get the message that also names the serial
							// number.
							String s = getServerConfigByFloat("CMGMVersion") < 15.8 ? getRString(R.string.BillParent_msg_noptypebybarcode)
									: getRString(R.string.BillParent_msg_noptypebybarcodeorserialno);
							ToastUtil.showMessage(mContext, s);
						} else {
							addOnePtype(ptypeid, barcode, blockno, prodate, sn);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, null, new HttpAsyncTaskBase.OnHttpErroListener() {

				@Override
				public void doHttpError() {
					// If the server call fails, the scan falls back to the local barcode lookup
					// without serial data.
					String ptypeid = queryLocalPTypeIDByBarCode(barcode);
					if (ptypeid.compareTo("") == 0) {
						String s = getServerConfigByFloat("CMGMVersion") < 15.8 ? getRString(R.string.BillParent_msg_noptypebybarcode)
								: getRString(R.string.BillParent_msg_noptypebybarcodeorserialno);
						ToastUtil.showMessage(mContext, s);
					} else {
						addOnePtype(ptypeid, barcode, "", "", "");
					}
				}
			}, false);
		} else {
			// Other bill types, or QR scanning turned off, use only the local barcode lookup.
			String ptypeid = queryLocalPTypeIDByBarCode(barcode);
			if (ptypeid.compareTo("") == 0) {
				// An unknown barcode adds nothing and leaves the changed flag as it was.
				ToastUtil.showMessage(mContext, getRString(R.string.BillParent_msg_noptypebybarcode));
			} else {
				addOnePtype(ptypeid, barcode, "", "", "");
			}
		}
	}

	protected void selectPtype() {
		// Passes the customer and out-stock so the picker can show prices and quantities; the
		// result comes back as TO_SELECT_PTYPE.
		if (!checkIsGathering()) {
			Intent intent = new Intent(mContext, PtypeInfoActivity.class);
			intent.putExtra("btypeid", btypeid);
			intent.putExtra("ktypeid", outktypeid);
			intent.putExtra("isMulSelect", true);
			intent.putExtra("displayQty", true);
			intent.putExtra("displayPrice", true);
			intent.putExtra("billvchtype", vchtype);
			startActivityForResult(intent, TO_SELECT_PTYPE);
		}
	}

	/**
	 * The base version only checks the gather state; subclasses add the real action.
	 */
	protected void addInspection() {
		if (checkIsGathering()) {
			return;
		}
	}

	protected void addDetail() {
		selectPtype();
	}

	/**
	 * Called after a local save or a successful submit; subclasses can extend it, and the base
	 * clears the change flag.
	 */
	protected void submitOver() {
		isChanged = false;
	}

	class SubmitOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The same flow as commit(): save locally unless the bill is read-only, then submit
			// the one vchcode.
			if (isReadonly || saveToLocal()) {
				List<Integer> list = new ArrayList<Integer>();
				list.add((int)vchcode);
				submitToServer(list);
			}
		}
	}

	protected void commit() {
		// Saving first makes the server get the current local record; saveToLocal also gives a new
		// bill its vchcode.
		if (isReadonly || saveToLocal()) {
			List<Integer> list = new ArrayList<Integer>();
			list.add((int)vchcode);
			submitToServer(list);
		}
	}

	protected void commitRemotePrint() {
		if (isReadonly || saveToLocal()) {
			List<Integer> list = new ArrayList<Integer>();
			list.add((int)vchcode);
			submitRemotePrintToServer(list);
		}
	}

	protected void save() {
		// A successful save clears the form for a new bill and shows a message; a read-only bill
		// is cleared without saving.
		if (isReadonly || saveToLocal()) {
			clearData();
			submitOver();
			ToastUtil.showMessage(mContext, R.string.savesuccess);
		}
	}

	protected void submitToServer(List<Integer> list) {
		BillFactory bf = new BillFactory(mContext, db);
		// The false flag marks an ordinary submit; submitRemotePrintToServer passes true. On
		// success the form is cleared.
		bf.submitBill(list, "SubmitBill", false, new SumbitSuccess());
	}

	private void submitRemotePrintToServer(List<Integer> list) {
		BillFactory bf = new BillFactory(mContext, db);
		bf.submitBill(list, "SubmitBill", true, new SumbitSuccess());
	}

	/**
	 * Clears the form for a new bill after a submit succeeds, but leaves a read-only bill on
	 * screen.
	 */
	public class SumbitSuccess implements BillFactory.OnSumbitSuccsessListener {
		@Override
		public void OnSumbitSuccsess() {
			if (!isReadonly) {
				clearData();

				submitOver();
			}
		}
	}

	////////////////////////////////////
	//				数据操作
	////////////////////////////////////
	
	protected void displayBillData() {
		// View mode builds the form from intent JSON whose "billtitle" array holds one header
		// object and whose "billdetail" array holds the rows. Bad JSON shows a message and closes
		// the screen.
		if (isView) {
			try {
				JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
				JSONObject title = data.getJSONArray("billtitle").getJSONObject(0);
				JSONArray detail = data.getJSONArray("billdetail");
				displayNdxData(title);
				displayDetailData(detail);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showMessage(mContext, R.string.RemoteBillViewr_msg_wrongloadbill);
				this.finish();
			}
		} else {
			if (billfrom != null) {
				// A bill made from an order takes its header and rows from the intent JSON;
				// vchcode is left as given, so saving inserts a new record unless that code was
				// above 0.
				if (billfrom.equals("salebyorder")) {
					try {
						JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
						JSONObject title = data.getJSONArray("billtitle").getJSONObject(0);
						JSONArray detail = data.getJSONArray("billdetail");
						displayNdxDataFrom(title);
						displayDetailDataFrom(detail);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isChanged = false;
				} else if (vchcode == 0) {
					setDefaultData();
				} else {
					displayNdxData();
					displayDetailData();
					loadSNDetailData();
					isChanged = false;
				}
			} else {
				if (vchcode == 0) {
					setDefaultData();
				} else {
					displayNdxData();
					displayDetailData();
					loadSNDetailData();
					isChanged = false;
				}
			}
		}
	}

	protected void displaySelfBillTitleFrom(JSONObject title) {
	}

	/**
	 * Copies ids and names from the source order and forces the bill to be editable. Taking the
	 * source guid means the saved bill keeps it instead of getting a new one.
	 */
	private void displayNdxDataFrom(JSONObject title) {

		try {
			sourcevchcode = title.getString("sourcevchcode");
			sourcevchtype = title.getString("sourcevchtype");
			btypeid = title.getString("btypeid");
			textview_bfullname.setText(title.getString("bfullname"));
			outktypeid = title.getString("ktypeid");
			textview_kfullname.setText(title.getString("kfullname"));
			inktypeid = title.getString("ktypeid2");
			textview_kfullname2.setText(title.getString("kfullname2"));
			dtypeid = title.getString("dtypeid");
			textview_dfullname.setText(title.getString("dfullname"));
			etypeid = title.getString("etypeid");
			textview_efullname.setText(title.getString("efullname"));
			displaySelfBillTitleFrom(title);
			textview_userdefined01.setText(title.getString("userdefined01"));
			textview_userdefined02.setText(title.getString("userdefined02"));
			textview_userdefined03.setText(title.getString("userdefined03"));
			textview_summary.setText(title.getString("summary"));
			textview_receiveaccount.setTag(title.getString("account"));
			textview_receiveaccount.setText(title.getString("accountname"));
			setAccounTotaltEnable();
			isReadonly = false;
			guid = title.getString("guid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setReadonly();

	}

	protected void displayDetailDataFrom(JSONArray detail) {

		listItem.clear();
		for (int i = 0; i < detail.length(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject row = detail.getJSONObject(i);

				displayDetailDifferentDataFrom(map, row);
				map.put("sourcedlyorder", row.getString("sourcedlyorder"));
				map.put("sourcevchtype", row.getString("sourcevchtype"));
				map.put("sourcevchcode", row.getString("sourcevchcode"));

				map.put("detailktypeid", row.getString("detailktypeid"));
				map.put("qty", row.getString("qty"));
				map.put("unit", row.getInt("unit"));

				map.put("comment", row.getString("comment"));

				map.put("unit1", row.getString("unit1"));
				map.put("unit2", row.getString("unit2"));
				map.put("unit3", row.getString("unit3"));
				map.put("unitrate", row.getDouble("unitrate1"));
				map.put("unitrate2", row.getDouble("unitrate2"));
				map.put("barcode", row.getString("barcode"));
				map.put("barcode1", row.getString("barcode1"));
				map.put("barcode2", row.getString("barcode2"));
				map.put("standard", row.getString("standard"));
				map.put("pcomment", row.getString("pcomment"));
				map.put("type", row.getString("type"));
				// Serial numbers are taken from the source rows only for vchtype 11.
				if (vchtype == 11 && row.has("sn")) {
					map.put("sn", row.getString("sn"));
				}
				map.put("gift", row.getInt("gift"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			calcDisplayField(map);
			listItem.add(map);
		}

		refreshListView();

	}

	/**
	 * 子类重写填充数据
	 * 
	 * @param title
	 * @throws JSONException
	 */
	protected void displayNdxData(JSONObject title) throws JSONException {

		textview_bfullname.setText(title.getString("bfullname"));

		textview_kfullname.setText(title.getString("kfullname"));
		textview_kfullname2.setText(title.getString("kfullname2"));
		textview_dfullname.setText(title.getString("dfullname"));
		textview_efullname.setText(title.getString("efullname"));
		// The tag gets the parsed Date, which the date dialog starts from.
		textview_arivedate.setTag(ComFunc.StringToDate(title.getString("arrivedate")));
		textview_arivedate.setText(title.getString("arrivedate"));

		textview_userdefined01.setText(title.getString("userdefined01"));
		textview_userdefined02.setText(title.getString("userdefined02"));
		textview_userdefined03.setText(title.getString("userdefined03"));

		textview_summary.setText(title.getString("summary"));

		textview_receiveaccount.setText(title.getString("afullname"));

		displayDifferentNdxData(title);
		setReadonly();
	}

	protected void displayDifferentNdxData(JSONObject title) {
	}
	
	/**
	 * 子类重写填充数据
	 * 
	 * @param map
	 * @param row
	 */
	protected void displayDetailDifferentData(HashMap<String, Object> map, JSONObject row) {
		try {
			map.put("price", ComFunc.PriceZeroToEmpty(row.getDouble("price")));
			map.put("total", ComFunc.TotalZeroToEmpty(row.getDouble("total")));
			map.put("discount", row.getDouble("discount"));
			map.put("discountprice", ComFunc.PriceZeroToEmpty(row.getDouble("discountprice")));
			map.put("discounttotal", ComFunc.TotalZeroToEmpty(row.getDouble("discounttotal")));
			map.put("taxprice", ComFunc.PriceZeroToEmpty(row.getDouble("taxprice")));
			map.put("tax_total", ComFunc.TotalZeroToEmpty(row.getDouble("tax_total")));
			map.put("taxtotal", ComFunc.TotalZeroToEmpty(row.getDouble("taxtotal")));
			map.put("tax", ComFunc.DataToEmptyFourPoint(row.getDouble("tax")));
			map.put("blockno", row.getString("blockno"));
			map.put("prodate", row.getString("prodate"));
			if (row.has("bblockno"))
				map.put("bblockno", row.getInt("bblockno"));
			map.put("userdefined01", "");
			map.put("userdefined02", "");
			map.put("goodsno", 0);
			map.put("freedom01", row.getString("freedom01"));
			map.put("freedom02", row.getString("freedom02"));
			map.put("freedom03", row.getString("freedom03"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Product identity for rows built from an order; subclasses override it when their rows use
	 * other keys.
	 */
	protected void displaySelfBillDetailFrom(HashMap<String, Object> map, JSONObject row) {
		try {
			map.put("typeid", row.getString("ptypeid"));
			map.put("fullname", row.getString("pfullname"));
			map.put("usercode", row.getString("pusercode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void displayDetailDifferentDataFrom(HashMap<String, Object> map, JSONObject row) {
		try {
			displaySelfBillDetailFrom(map, row);
			map.put("price", ComFunc.PriceZeroToEmpty(row.getDouble("price")));
			map.put("total", ComFunc.TotalZeroToEmpty(row.getDouble("total")));
			map.put("discount", row.getDouble("discount"));
			map.put("discountprice", ComFunc.PriceZeroToEmpty(row.getDouble("discountprice")));
			map.put("discounttotal", ComFunc.TotalZeroToEmpty(row.getDouble("discounttotal")));
			map.put("taxprice", ComFunc.PriceZeroToEmpty(row.getDouble("taxprice")));
			map.put("tax_total", ComFunc.TotalZeroToEmpty(row.getDouble("tax_total")));
			map.put("taxtotal", ComFunc.TotalZeroToEmpty(row.getDouble("taxtotal")));
			map.put("tax", ComFunc.DataToEmptyFourPoint(row.getDouble("tax")));
			map.put("blockno", row.getString("blockno"));
			map.put("prodate", row.getString("prodate"));
			if (row.has("bblockno"))
				map.put("bblockno", row.getInt("bblockno"));
			map.put("userdefined01", row.getString("userdefined01"));
			map.put("userdefined02", row.getString("userdefined02"));
			map.put("goodsno", row.getInt("goodsno"));
			map.put("freedom01", row.getString("freedom01"));
			map.put("freedom02", row.getString("freedom02"));
			map.put("freedom03", row.getString("freedom03"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any missing key throws JSONException out to displayBillData, which then shows an error and
	 * closes the screen.
	 */
	protected void displayDetailData(JSONArray detail) throws JSONException {
		listItem.clear();
		for (int i = 0; i < detail.length(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject row = detail.getJSONObject(i);

			displayDetailDifferentData(map, row);
			map.put("qty", ComFunc.QtyZeroToEmpty(row.getDouble("qty")));
			map.put("typeid", row.getString("ptypeid"));
			map.put("unit", row.getInt("unit"));
			map.put("comment", row.getString("comment"));
			map.put("fullname", row.getString("pfullname"));
			map.put("usercode", row.getString("pusercode"));

			map.put("unit1", row.getString("unit1"));
			map.put("unit2", row.getString("unit2"));
			map.put("unit3", row.getString("unit3"));
			map.put("unitrate", row.getDouble("unitrate1"));
			map.put("unitrate2", row.getDouble("unitrate2"));
			map.put("barcode", row.getString("barcode"));
			map.put("barcode1", row.getString("barcode1"));
			map.put("barcode2", row.getString("barcode2"));
			map.put("standard", row.getString("standard"));

			map.put("bblockno", row.getInt("bblockno"));
			map.put("pcomment", row.getString("pcomment"));
			// Rows without a gift flag count as non-gift (0).
			if (row.has("gift")) {
				map.put("gift", row.getInt("gift"));
			} else {
				map.put("gift", 0);
			}

			calcDisplayField(map);
			listItem.add(map);
		}

		refreshListView();
	}

	protected void displaySelfBillTitle(Cursor cursor) {
	}

	/**
	 * Left joins keep the bill even when a linked customer, stock, department, employee or account
	 * is missing; such names come back null.
	 */
	protected String getDisplayNdxDataSQL() {
		return "select a.guid,a.date, a.arrivedate,a.btypeid,b.fullname as bfullname,a.ktypeid,c.fullname as kfullname,a.userdefined01,a.userdefined02,a.userdefined03,a.summary,a.account,ifnull(g.fullname, '') as accountname,a.accounttotal,a.wipezerototal,a.realtotal,isar,"
				+ "a.submitcount,a.printed,a.ktypeid2,d.fullname as kfullname2,a.dtypeid,e.fullname as dfullname,a.etypeid,f.fullname as efullname from dlyndx a left join t_base_btype b on a.btypeid=b.typeid left join t_base_stock c on c.typeid=a.ktypeid left join t_base_stock d on d.typeid=a.ktypeid2 left join t_base_department e on e.typeid=a.dtypeid left join t_base_employee f on f.typeid=a.etypeid left join t_base_atypecw g on a.account = g.typeid where a.vchcode = ?";
	}
	
	/**
	 * Starts true; displayNdxData sets it to false when menu "611" is not limited, which makes
	 * printed bills read-only too.
	 */
	boolean hasPrintedCanChangeLimit = true;

	private void displayNdxData() {
		// The limit is checked once per load.
		if (!ComFunc.menuLimited(db, "611")) {
			hasPrintedCanChangeLimit = false;
		}
		db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				btypeid = cursor.getString(cursor.getColumnIndex("btypeid"));
				textview_bfullname.setText(cursor.getString(cursor.getColumnIndex("bfullname")));
				outktypeid = cursor.getString(cursor.getColumnIndex("ktypeid"));
				textview_kfullname.setText(cursor.getString(cursor.getColumnIndex("kfullname")));
				inktypeid = cursor.getString(cursor.getColumnIndex("ktypeid2"));
				textview_kfullname2.setText(cursor.getString(cursor.getColumnIndex("kfullname2")));
				dtypeid = cursor.getString(cursor.getColumnIndex("dtypeid"));
				textview_dfullname.setText(cursor.getString(cursor.getColumnIndex("dfullname")));
				etypeid = cursor.getString(cursor.getColumnIndex("etypeid"));
				textview_efullname.setText(cursor.getString(cursor.getColumnIndex("efullname")));
				displaySelfBillTitle(cursor);
				textview_userdefined01.setText(cursor.getString(cursor.getColumnIndex("userdefined01")));
				textview_userdefined02.setText(cursor.getString(cursor.getColumnIndex("userdefined02")));
				textview_userdefined03.setText(cursor.getString(cursor.getColumnIndex("userdefined03")));
				textview_summary.setText(cursor.getString(cursor.getColumnIndex("summary")));
				textview_receiveaccount.setTag(cursor.getString(cursor.getColumnIndex("account")));
				textview_receiveaccount.setText(cursor.getString(cursor.getColumnIndex("accountname")));
				setAccounTotaltEnable();
				// For example, submitcount 0 with printed "true" is read-only only when
				// hasPrintedCanChangeLimit is false; any submitcount above 0 is always read-only.
				if (!hasPrintedCanChangeLimit) {
					isReadonly = cursor.getInt(cursor.getColumnIndex("submitcount")) > 0
							|| cursor.getString(cursor.getColumnIndex("printed")).equals("true");
				} else {
					isReadonly = cursor.getInt(cursor.getColumnIndex("submitcount")) > 0;
				}
				guid = cursor.getString(cursor.getColumnIndex("guid"));
				return cursor;
			}
		}, getDisplayNdxDataSQL(), new String[] { String.valueOf(vchcode) });
		setReadonly();
	}

	protected void setReadonly() {
		// Only disables controls; with isReadonly false nothing is changed, so controls keep
		// whatever state they already had.
		if (isReadonly) {

			textview_bfullname.setClickable(false);
			textview_arivedate.setClickable(false);
			btn_cleararivedate.setClickable(false);
			textview_kfullname.setClickable(false);
			textview_kfullname2.setClickable(false);
			textview_dfullname.setClickable(false);
			textview_efullname.setClickable(false);
			textview_summary.setEnabled(false);
			textview_userdefined01.setEnabled(false);
			textview_userdefined02.setEnabled(false);
			textview_userdefined03.setEnabled(false);
			textview_accounttotal.setEnabled(false);
			textview_receiveaccount.setEnabled(false);
			checkbox_gather.setEnabled(false);

			setDifferentReadonly();
		}
	}

	protected void setDifferentReadonly() {
	}

	protected void displaySelfBillDetail(Cursor cursor, HashMap<String, Object> map) {
		map.put("typeid", cursor.getString(cursor.getColumnIndex("ptypeid")));
		map.put("fullname", cursor.getString(cursor.getColumnIndex("pfullname")));
		map.put("usercode", cursor.getString(cursor.getColumnIndex("pusercode")));
	}

	protected String getDetailDataSQL() {
		// vchtype 11 also joins dlybillsn on link, bill and product to add an sn column; each
		// matching serial gives its own result row.
		if (vchtype == 11) {
			return "select sn.sn,a.ptypeid,a.atypeid,b.usercode as pusercode,b.fullname as pfullname,c.usercode as ausercode,c.fullname as afullname,"
					+ "b.comment as pcomment,a.total,a.price,a.qty,a.discount,a.discounttotal,a.discountprice,a.tax_total,a.taxprice,a.tax,a.taxtotal,a.unit,a.comment,b.unit1,b.unit2,b.unit3,b.unitrate1,b.unitrate2,b.barcode,b.barcode1,b.barcode2,b.standard,b.type,"
					+ "a.blockno,a.prodate,a.goodsno,a.userdefined01,a.userdefined02,b.bblockno,a.freedom01,a.freedom02,a.freedom03,a.snRelationDlyorder,a.gift "
					+ " from bakdly a left join dlybillsn sn on a.snRelationDlyorder = sn.snRelationDlyorder and a.vchcode= sn.vchcode and a.ptypeid = sn.ptypeid "
					+ " left join t_base_ptype b on a.ptypeid=b.typeid left join t_base_atypecw c on c.typeid=a.atypeid where a.vchcode = ?";
		} else {
			return "select a.ptypeid,a.atypeid,b.usercode as pusercode,b.fullname as pfullname,c.usercode as ausercode,c.fullname as afullname,"
					+ "b.comment as pcomment,a.total,a.price,a.qty,a.discount,a.discounttotal,a.discountprice,a.tax_total,a.taxprice,a.tax,a.taxtotal,a.unit,a.comment,b.unit1,b.unit2,b.unit3,b.unitrate1,b.unitrate2,b.barcode,b.barcode1,b.barcode2,b.standard,b.type, "
					+ "a.blockno,a.prodate,a.goodsno,a.userdefined01,a.userdefined02,b.bblockno,a.freedom01,a.freedom02,a.freedom03,a.snRelationDlyorder,a.gift "
					+ " from bakdly a left join t_base_ptype b on a.ptypeid=b.typeid left join t_base_atypecw c on c.typeid=a.atypeid where a.vchcode = ?";
		}
	}

	/**
	 * Serials are filtered by both vchcode and vchtype, the same keys that beforeSaveClearData
	 * deletes by.
	 */
	protected String getSNDetailDataSQL() {
		String sql = "select ptypeid,sn,comment,blockno,prodate,snRelationDlyorder from dlybillsn where vchcode = ? and vchtype = ? ";
		return sql;
	}

	/**
	 * Stored numbers go through the ZeroToEmpty formatters, so zero prices and totals become "" in
	 * the row map.
	 */
	protected void displayDetailDifferentData(HashMap<String, Object> map, Cursor cursor) {
		map.put("price", ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("price"))));
		map.put("total", ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("total"))));
		displaySelfBillDetail(cursor, map);
		map.put("discount", cursor.getDouble(cursor.getColumnIndex("discount")));
		map.put("discountprice", ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("discountprice"))));
		map.put("discounttotal", ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("discounttotal"))));
		map.put("taxprice", ComFunc.PriceZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("taxprice"))));
		map.put("tax_total", ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("tax_total"))));
		map.put("taxtotal", ComFunc.TotalZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("taxtotal"))));
		map.put("tax", ComFunc.DataToEmptyFourPoint(cursor.getDouble(cursor.getColumnIndex("tax"))));
		map.put("blockno", cursor.getString(cursor.getColumnIndex("blockno")));
		map.put("prodate", cursor.getString(cursor.getColumnIndex("prodate")));
		map.put("bblockno", cursor.getInt(cursor.getColumnIndex("bblockno")));
		map.put("goodsno", cursor.getInt(cursor.getColumnIndex("goodsno")));
		map.put("userdefined01", cursor.getString(cursor.getColumnIndex("userdefined01")));
		map.put("userdefined02", cursor.getString(cursor.getColumnIndex("userdefined02")));

		map.put("freedom01", cursor.getString(cursor.getColumnIndex("freedom01")));
		map.put("freedom02", cursor.getString(cursor.getColumnIndex("freedom02")));
		map.put("freedom03", cursor.getString(cursor.getColumnIndex("freedom03")));
	}

	private void displayDetailData() {
		// Builds listItem from the bakdly rows of this vchcode; the row maps use the same keys
		// that insertDatabaseRowData reads back.
		listItem.clear();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				displayDetailDifferentData(map, cursor);
				map.put("qty", ComFunc.QtyZeroToEmpty(cursor.getDouble(cursor.getColumnIndex("qty"))));
				map.put("unit", cursor.getInt(cursor.getColumnIndex("unit")));
				map.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
				map.put("unit1", cursor.getString(cursor.getColumnIndex("unit1")));
				map.put("unit2", cursor.getString(cursor.getColumnIndex("unit2")));
				map.put("unit3", cursor.getString(cursor.getColumnIndex("unit3")));
				map.put("unitrate", cursor.getDouble(cursor.getColumnIndex("unitrate1")));
				map.put("unitrate2", cursor.getDouble(cursor.getColumnIndex("unitrate2")));
				map.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
				map.put("barcode1", cursor.getString(cursor.getColumnIndex("barcode1")));
				map.put("barcode2", cursor.getString(cursor.getColumnIndex("barcode2")));
				map.put("standard", cursor.getString(cursor.getColumnIndex("standard")));
				map.put("pcomment", cursor.getString(cursor.getColumnIndex("pcomment")));
				map.put("type", cursor.getString(cursor.getColumnIndex("type")));
				if (vchtype == 11) {
					map.put("sn", cursor.getString(cursor.getColumnIndex("sn")));
				}
				// The link key is added only when the column exists, so rows from queries without
				// it count as unlinked.
				int columnIndex = cursor.getColumnIndex("snRelationDlyorder");
				if (columnIndex >= 0) {
					map.put("snRelationDlyorder", cursor.getInt(columnIndex));
				}
				int giftColumnIndex = cursor.getColumnIndex("gift");
				if (giftColumnIndex >= 0) {
					map.put("gift", cursor.getInt(giftColumnIndex));
				} else {
					map.put("gift", 0);
				}
				calcDisplayField(map);
				listItem.add(map);
				return cursor;
			}
		}, getDetailDataSQL(), new String[] { String.valueOf(vchcode) });
		refreshListView();
	}

	private void loadSNDetailData() {
		// Reloads listSN from dlybillsn so serials stay tied to rows through their stored
		// snRelationDlyorder.
		listSN.clear();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ptypeid", cursor.getString(cursor.getColumnIndex("ptypeid")));
				map.put("sn", cursor.getString(cursor.getColumnIndex("sn")));
				map.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
				map.put("blockno", cursor.getString(cursor.getColumnIndex("blockno")));
				map.put("prodate", cursor.getString(cursor.getColumnIndex("prodate")));
				map.put("snRelationDlyorder", cursor.getInt(cursor.getColumnIndex("snRelationDlyorder")));
				listSN.add(map);
				return cursor;
			}
		}, getSNDetailDataSQL(), new String[] { String.valueOf(vchcode), String.valueOf(vchtype) });
	}

	/**
	 * Sets prices for a row picked from the list. A discount of 0 is stored as 1, meaning no
	 * discount, and the discount and tax figures use that stored value.
	 */
	protected void addSelfMutilPtype(HashMap<String, Double> price, HashMap<String, Double> discount, HashMap<String, Object> map,
			String typeid, double unitrate, double unitrate2) {

		// The picker price is rounded to six places. With two units or fewer and default unit
		// setting "1", it is multiplied by unitrate, for example 2.5 × 12 = 30.
		double price1 = ComFunc.roundDouble(price.get(typeid), 6);
		String idefaultunit = db.getStringFromSQL("select value from t_sys_config where name = 'idefaultunit' ", null);
		if (WlbMiddlewareApplication.unitCount <= 2 && idefaultunit.equals("1")) {
			price1 = ComFunc.roundDouble(price1 * unitrate, 6);
		}

		double discount1 = discount.get(typeid);
		if (discount.get(typeid) == 0) {
			map.put("discount", 1);
			discount1 = 1;
		} else {
			map.put("discount", discount.get(typeid));
		}

		map.put("price",ComFunc.PriceZeroToEmpty(price1));
		map.put("total",ComFunc.TotalZeroToEmpty(price1));
		// The row quantity is 1, so total equals the unit price. discountprice keeps six places
		// and discounttotal two; for example price 30 with discount 0.9 gives 27.
		map.put("discountprice", ComFunc.roundDouble(price1 * discount1, 6));
		double discounttotal = ComFunc.roundDouble(price1 * discount1, 2);
		map.put("discounttotal", discounttotal);

		TaxModel taxModel = new TaxModel();

		// Tax is worked out for a quantity of 1, with the discounted total as the taxable amount.
		taxModel = CalcutePriceAndTotal(vchtype, price1, discounttotal, 1);
		map.put("taxprice", taxModel.taxprice);
		map.put("tax_total", taxModel.tax_total);
		map.put("taxtotal", taxModel.taxtotal);
		map.put("tax", taxModel.tax);
	}

	private void addMutilPtype(List<String> list, final HashMap<String, Double> price, final HashMap<String, Double> discount) {
		// Builds one "?" per id for the IN clause. The list must not be empty: with no ids,
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		StringBuilder sb = new StringBuilder();
		for (String ptypeid : list) {
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length() - 1);

		// Index of the first new row; the editor opens there and gets it as the minimum index too.
		final int position = listItem.size();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				String typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				double unitrate = cursor.getDouble(cursor.getColumnIndex("unitrate1"));
				double unitrate2 = cursor.getDouble(cursor.getColumnIndex("unitrate2"));
				map.put("fullname", cursor.getString(cursor.getColumnIndex("fullname")));
				map.put("usercode", cursor.getString(cursor.getColumnIndex("usercode")));
				map.put("qty", "1");
				map.put("typeid", typeid);

				addSelfMutilPtype(price, discount, map, typeid, unitrate, unitrate2);

				// Picked rows always start in the default unit; scanned rows can take the unit of
				// the matching barcode instead.
				map.put("unit", defaultUnit);
				map.put("comment", "");
				map.put("pcomment", cursor.getString(cursor.getColumnIndex("pcomment")));
				map.put("unitrate", unitrate);
				map.put("unitrate2", unitrate2);
				map.put("unit1", cursor.getString(cursor.getColumnIndex("unit1")));
				map.put("unit2", cursor.getString(cursor.getColumnIndex("unit2")));
				map.put("unit3", cursor.getString(cursor.getColumnIndex("unit3")));
				map.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
				map.put("barcode1", cursor.getString(cursor.getColumnIndex("barcode1")));
				map.put("barcode2", cursor.getString(cursor.getColumnIndex("barcode2")));
				map.put("standard", cursor.getString(cursor.getColumnIndex("standard")));
				map.put("type", cursor.getString(cursor.getColumnIndex("type")));
				map.put("bblockno", cursor.getInt(cursor.getColumnIndex("bblockno")));
				map.put("blockno", "");
				map.put("prodate", "");
				map.put("goodsno", 0);

				map.put("userdefined01", "");
				map.put("userdefined02", "");

				map.put("freedom01", "");
				map.put("freedom02", "");
				map.put("freedom03", "");
				calcDisplayField(map);
				listItem.add(map);

				return cursor;
			}
		}, String.format("select typeid,usercode,fullname,barcode,barcode1,barcode2,unitrate1,unitrate2,unit1,unit2,unit3,standard,type,bblockno,comment as pcomment from t_base_ptype where typeid in (%s)", sb.toString()), list.toArray(new String[0]));

		refreshListView();

		editListItem(position, position);
	}

	/**
	 * 获取初开价格
	 */
	protected double getPrePrice(String ptypeid, String nunit) {
		double d = 0;
		if (btypeid.compareTo("") != 0) {
			int isclient = db.getIntFromSQL("select isclient from t_base_btype where typeid = ? ", new String[] { btypeid });
			if (isclient != 0) {
				int preprice = db.getIntFromSQL("select preprice from t_base_btype where typeid = ? ", new String[] { btypeid });
				String priceField;
				switch (preprice) {
				case 2:
					priceField = "tradeprice1";
					break;
				case 3:
					priceField = "tradeprice2";
					break;
				case 4:
					priceField = "tradeprice3";
					break;
				case 5:
					priceField = "tradeprice4";
					break;
				case 6:
					priceField = "tradeprice5";
					break;
				case 7:
					priceField = "retailprice";
					break;
				case 19:
					return getAgreementPrice(ptypeid, nunit);
				default:
					return d;
				}
				d = db.getDoubleFromSQL(String.format("select %s from t_base_ptypeunit where ptypeid = ? and nunit = %s", priceField,
						nunit), new String[] { ptypeid });
			}
		}
		return d;
	}

	/**
	 * 按客户分类逐级向上获取协议价格
	 */
	private double getAgreementPrice(String ptypeid, String nunit) {
		double agreementprice = 0;
		int count;
		if (btypeid.length() > 0) {
			count = btypeid.length() / 5;
			for (int i = count; i > 0; i--) {
				agreementprice = db.getDoubleFromSQL(
						"select agreementprice from t_jxc_customeragreementprice where btypeid = ? and ptypeid= ? and nunit= ? ",
						new String[] { btypeid.substring(0, i * 5), ptypeid, String.valueOf(nunit) });
				if (agreementprice > 0) {
					return agreementprice;
				} 
			}
			return agreementprice;
		}
		return agreementprice;
	}

	/**
	 * Protected hook; the base version says a server price is needed whenever a customer is
	 * selected.
	 */
	protected boolean needGetPriceFromServer(String ptypeid) {
		return btypeid.compareTo("") != 0;
	}

	/**
	 * 根据价格策略自动录入一条数据
	 * 
	 * @param ptypeid
	 */
	private void addOnePtype(final String ptypeid, String barcode, final String blockno, final String prodate, final String sn) {
		// The bill is marked changed before any lookup, even if the product is then merged into a
		// row or the server request fails.
		isChanged = true;
		String idefaultunit = db.getStringFromSQL("select value from t_sys_config where name = 'idefaultunit' ", null);
		String nunittemp = null;
		// Unit choice: with two units or fewer and default unit setting "1", unit 2 is used.
		// Otherwise the unit whose barcode matches is used, falling back to defaultUnit.
		if (WlbMiddlewareApplication.unitCount <= 2 && idefaultunit.equals("1")) {
			nunittemp = "2";
		} else {
			nunittemp = db.getStringFromSQL("select nunit from t_base_ptypeunit where ptypeid = ? and barcode= ?", new String[] {
					ptypeid, barcode });
			if (nunittemp == null || nunittemp.equals("")) {
				nunittemp = String.valueOf(defaultUnit);
			}
		}
		if (vchtype == 11) {
			// A scan that carries a serial number on vchtype 11 with QR scanning always uses unit
			// 1.
			if (!sn.equals("") && getConfigByBoolean("scanqrcodeforsalebill")) {
				nunittemp = "1";
			}
		}
		final String nunit = nunittemp;
		if (btypeid.compareTo("") == 0) {
			// When no unit row matched the barcode, nunit is the default unit.
			if (addPtypeInfo(ptypeid, Integer.valueOf(nunit), 0, 1, blockno, prodate, sn)) {
				addOnePtypeByPrice(ptypeid, Integer.valueOf(nunit), 0, 1, blockno, prodate, sn);
			}
		} else {
			if (!loadQtyPrice) {
				if (addPtypeInfo(ptypeid, Integer.valueOf(nunit), 0, 1, blockno, prodate, sn)) {
					addOnePtypeByPrice(ptypeid, Integer.valueOf(nunit), 0, 1, blockno, prodate, sn);
				}
			} else {
				// Cleared while the request is in flight, so a second scan before the reply takes
				// the local path with price 0. Both callbacks set it back to true.
				loadQtyPrice = false;
				JSONObject jo = new JSONObject();
				try {
					jo.put("ptypeid", ptypeid);
					jo.put("nunit", nunit);
					jo.put("btypeid", btypeid);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				HttpUtils.httpGetArray(mContext, new String[] { "FuncType", "json" }, new String[] { "GetOnePrice", jo.toString() },
						R.string.getprice, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
							@Override
							public void doHttpSucess(final JSONArray result) {
								loadQtyPrice = true;
								try {
									// Price and discount come from the first element of the
									// returned array.
									double price = result.getJSONObject(0).getDouble("price");
									if (addPtypeInfo(ptypeid, Integer.valueOf(nunit), price, result.getJSONObject(0).getDouble("discount"), blockno, prodate, sn)) {
										addOnePtypeByPrice(ptypeid, Integer.valueOf(nunit), price, result.getJSONObject(0)
												.getDouble("discount"), blockno, prodate, sn);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
							@Override
							public void doHttpError() {
								loadQtyPrice = true;
								showToast("获取实时价格数据失败，请检查网络");
							}
						}, false);
			}
		}
	}

	protected TaxModel CalcutePriceAndTotal(int Vchtype, double Total, double DiscountTotal, double Qty) {
		TaxModel taxModel = new TaxModel();
		;
		// vchtype 4 carries no tax: tax_total equals the given total and the other tax fields are
		// 0.
		if (Vchtype == 4) {
			taxModel.tax = 0;
			taxModel.tax_total = Total;
			taxModel.taxprice = 0;
			taxModel.taxtotal = 0;
		} else {
			// The server rate is a percentage. For example rate 13, discounted total 100 and qty 4
			// give taxtotal 13.00, tax_total 113.00 and taxprice 28.25. With qty 0, taxprice keeps
			// the TaxModel default.
			taxModel.tax = db.getDoubleFromSQL("select value from t_sys_serverconfig where name = 'allrate'", null);
			taxModel.taxtotal = ComFunc.roundDouble(taxModel.tax * DiscountTotal / 100, 2);
			taxModel.tax_total = ComFunc.roundDouble(ComFunc.roundDouble(DiscountTotal, 2) + taxModel.taxtotal,2);
			if (Qty != 0) {
				taxModel.taxprice = ComFunc.roundDouble(taxModel.tax_total / Qty, 6);			
			} 
		}
		return taxModel;
	}

	protected boolean addPtypeInfo(String ptypeid, int nunit, double price, double discount, String blockno, String prodate, String sn) {
		// Returns false when the scan was merged into an existing row and true when the caller
		// must add a new row. With merging off, it always returns true.
		if (scanWithmMerage) {
			double tax = db.getDoubleFromSQL("select value from t_sys_serverconfig where name = 'allrate'", null);
			double discountprice = ComFunc.roundDouble(price * discount, 6);
			// Matching uses a blank batch and date, and the current server tax rate, so only rows
			// with those values and the same price and discount price can merge.
			HashMap<String, Object> map = findSameFromList(listItem, ptypeid, price, discountprice, nunit, "", "", sn, tax);
			if (map != null) {
				double qty = ComFunc.StringToDouble(map.get("qty").toString());
				double doubleValue = ComFunc.StringToDouble(map.get("price").toString());
				// Adds one unit at the row's own price and discount. For example qty 2, price 10,
				// discount 0.9 becomes qty 3, total 30, discounttotal 27, discountprice 9.
				qty += 1;
				double total = qty * doubleValue;
				map.put("qty", ComFunc.QtyZeroToEmpty(qty));
				map.put("total",ComFunc.TotalZeroToEmpty( ComFunc.roundDouble(total, 2)));
				double discounttotal = qty * doubleValue * ComFunc.StringToDouble(map.get("discount").toString());
				map.put("discounttotal",ComFunc.TotalZeroToEmpty(ComFunc.roundDouble(discounttotal, 2)));
				map.put("discountprice", ComFunc.PriceZeroToEmpty(ComFunc.roundDouble(discounttotal / qty, 6)));
				TaxModel taxModel = new TaxModel();
				taxModel = CalcutePriceAndTotal(vchtype, total, discounttotal, qty);
				map.put("taxprice", taxModel.taxprice);
				map.put("tax_total", taxModel.tax_total);
				map.put("taxtotal", taxModel.taxtotal);
				map.put("tax", taxModel.tax);

				// After the merge the row takes the batch and production date of this scan.
				map.put("blockno", blockno);
				map.put("prodate", prodate);

				if (snMap != null) {
					snMap.put("snRelationDlyorder", map.get("snRelationDlyorder"));
					listSN.add(snMap);
				}

				calcDisplayField(map);
				refreshListView();
				return false;

			}
		}
		return true;
	}

	protected void addSelfOnePtypeByPrice(double price, double discount, HashMap<String, Object> map, double unitrate,
			double unitrate2, int nunit, String sn) {
		double price1 = price;
		double discount1 = discount;
		// A row with a serial number skips the unit price conversion and stores the sn. A discount
		// of 0 becomes 1, so the discounted price equals the price.
		if (sn.equals("")) {
			String idefaultunit = db.getStringFromSQL("select value from t_sys_config where name = 'idefaultunit' ", null);
			if (WlbMiddlewareApplication.unitCount <= 2 && idefaultunit.equals("1")) {
				price1 = ComFunc.roundDouble(price1 * unitrate, 6);
			}
		} else {
			map.put("sn", sn);
		}

		if (discount1 == 0) {
			discount1 = 1;
		}

		map.put("discount", discount1);
		map.put("price", ComFunc.PriceZeroToEmpty(ComFunc.roundDouble(price1, 6)));
		map.put("total", ComFunc.TotalZeroToEmpty(ComFunc.roundDouble(price1, 2)));
		map.put("discountprice", ComFunc.PriceZeroToEmpty(ComFunc.roundDouble(price1 * discount1, 6)));
		double discounttotal = ComFunc.roundDouble(price1 * discount1, 2);
		map.put("discounttotal", discounttotal);

		TaxModel taxModel = new TaxModel();
		// The taxable amount is price × discount before rounding; for example price 10 and
		// discount 0.95 give 9.5.
		taxModel = CalcutePriceAndTotal(vchtype, price1, price1 * discount1, 1);
		map.put("taxprice", taxModel.taxprice);
		map.put("tax_total", taxModel.tax_total);
		map.put("taxtotal", taxModel.taxtotal);
		map.put("tax", taxModel.tax);
	}

	private void addOnePtypeByPrice(final String ptypeid, final int nunit, final double price, final double discount,
			final String blockno, final String prodate, final String sn) {
		// Adds one new row for the product, quantity 1, priced by addSelfOnePtypeByPrice; blockno
		// and prodate come from the scan.
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String typeid = cursor.getString(cursor.getColumnIndex("typeid"));
				double unitrate = cursor.getDouble(cursor.getColumnIndex("unitrate1"));
				double unitrate2 = cursor.getDouble(cursor.getColumnIndex("unitrate2"));
				map.put("fullname", cursor.getString(cursor.getColumnIndex("fullname")));
				map.put("usercode", cursor.getString(cursor.getColumnIndex("usercode")));
				map.put("qty", "1");
				map.put("typeid", typeid);

				addSelfOnePtypeByPrice(price, discount, map, unitrate, unitrate2, nunit, sn);

				map.put("unit", nunit);
				map.put("comment", "");

				map.put("unitrate", unitrate);
				map.put("unitrate2", unitrate2);
				map.put("unit1", cursor.getString(cursor.getColumnIndex("unit1")));
				map.put("unit2", cursor.getString(cursor.getColumnIndex("unit2")));
				map.put("unit3", cursor.getString(cursor.getColumnIndex("unit3")));
				map.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
				map.put("barcode1", cursor.getString(cursor.getColumnIndex("barcode1")));
				map.put("barcode2", cursor.getString(cursor.getColumnIndex("barcode2")));
				map.put("standard", cursor.getString(cursor.getColumnIndex("standard")));
				map.put("type", cursor.getString(cursor.getColumnIndex("type")));
				map.put("bblockno", cursor.getInt(cursor.getColumnIndex("bblockno")));
				map.put("pcomment", cursor.getString(cursor.getColumnIndex("pcomment")));
				map.put("blockno", blockno);
				map.put("prodate", prodate);
				map.put("goodsno", 0);

				map.put("userdefined01", "");
				map.put("userdefined02", "");

				map.put("freedom01", "");
				map.put("freedom02", "");
				map.put("freedom03", "");
				// A scan with a serial gets a new link one above every existing link. For example,
				// with the counter at 0 and links 0 and 2 on the bill, the counter becomes 1 and
				// the new link is 3. Rows without a serial get 0.
				if (snMap != null) {
					snRelationDlyorder = getMaxRelationDlyorder(++snRelationDlyorder);
				} else {
					snRelationDlyorder = 0;
				}
				map.put("snRelationDlyorder", snRelationDlyorder);
				if (snMap != null) {
					snMap.put("snRelationDlyorder", snRelationDlyorder);
					listSN.add(snMap);
				}
				calcDisplayField(map);
				listItem.add(map);
				return cursor;
			}
		},
				"select typeid,usercode,fullname,barcode,barcode1,barcode2,unitrate1,unitrate2,unit1,unit2,unit3,standard,type,bblockno,comment as pcomment from t_base_ptype where typeid = ?",
				new String[] { ptypeid });
		refreshListView();
		// Scrolls to the newly added row.
		mListView.setSelection(listItem.size() - 1);
	}

	/**
	 * Returns one more than the larger of the argument and every row's link. Near
	 * Integer.MAX_VALUE it restarts at 1 instead of overflowing.
	 */
	private int getMaxRelationDlyorder(int relationDlyorder) {
		int value, maxvalue = relationDlyorder;
		for (HashMap<String, Object> row : listItem) {
			if (row.containsKey("snRelationDlyorder")) {
				value = Integer.parseInt(row.get("snRelationDlyorder").toString());
				if (value >= maxvalue) {
					maxvalue = value;
				}
			}
		}
		if (maxvalue >= Integer.MAX_VALUE - 1) {
			maxvalue = 1;
		} else {
			maxvalue += 1;
		}
		return maxvalue;
	}

	/**
	 * Adds a service-item row from the account table. Its amounts are blank or 0 and its unit is
	 * 0; calcDisplayField is not run for it, and the editor opens on it at once.
	 */
	private void addAtype(final String atypeid) {
		final int position = listItem.size();
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("fullname", cursor.getString(cursor.getColumnIndex("fullname")));
				map.put("usercode", cursor.getString(cursor.getColumnIndex("usercode")));
				map.put("price", "");
				map.put("qty", "");
				map.put("total", "");
				map.put("typeid", cursor.getString(cursor.getColumnIndex("typeid")));
				map.put("discount", 0);
				map.put("discountprice", "");
				map.put("discounttotal", "");

				map.put("tax", 0);
				map.put("tax_total", 0);
				map.put("taxprice", 0);
				map.put("taxtotal", 0);

				map.put("unit", 0);
				map.put("comment", "");
				listItem.add(map);
				return cursor;
			}
		}, "select typeid,usercode,fullname from t_base_atypecw where typeid = ?", new String[] { atypeid });
		refreshListView();
		editListItem(position, position);
	}

	protected void refreshListView() {

		// Every change to listItem must end here: the adapter rebinds, the totals are recomputed,
		// and LayoutUtil resizes the list from its children.
		listAdapter.notifyDataSetChanged();
		RefreshTotal();
		LayoutUtil.setListViewHeightBasedOnChildren(mListView);
	}

	////////////////////////////////////
	//				保存
	////////////////////////////////////

	// 单据guid
	private String guid = "";

	protected void beforeSaveClearData(SQLiteDatabase database) {
		// Removes the bill's rows from all four tables; the insert that follows creates a new
		// dlyndx row and so a new vchcode.
		database.delete("bakdly", "vchcode = ?", new String[] { String.valueOf(vchcode) });
		database.delete("dlyndx", "vchcode = ?", new String[] { String.valueOf(vchcode) });
		database.delete("t_store_signin", "vchcode = ? and vchtype = ?", new String[] { String.valueOf(vchcode), String.valueOf(vchtype) });
		database.delete("dlybillsn", "vchcode = ? and vchtype = ?", new String[] { String.valueOf(vchcode), String.valueOf(vchtype) });
	}

	/**
	 * Undoes gathering before any save, so the original rows, not the combined copies, get stored.
	 */
	protected void restoreGatherCheckBox() {
		if (checkbox_gather.isChecked()) {
			checkbox_gather.setChecked(false);
			copyListItem(listItemTemp, listItem);
			refreshListView();
		}
	}

	private boolean saveToLocal() {
		restoreGatherCheckBox();
		if (!checkTitleData()) {
			return false;
		}

		SQLiteDatabase database = SQLiteTemplate.getDBInstance().getDatabase();
		// synchronous is turned off for the batch and set back to NORMAL in finally, even if an
		// insert throws.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		try {
			// Only an already stored bill (vchcode > 0) has old records to delete.
			if (vchcode > 0) {
				beforeSaveClearData(database);
			}

			// The header must be inserted first: it sets vchcode, which every row and serial
			// insert then uses.
			insertDataBaseNdxData(database, false);

			for (HashMap<String, Object> row : listItem) {
				insertDatabaseRowData(database, row, false);
			}

			for (HashMap<String, Object> row : listSN) {
				insertDatabaseSNData(database, row);
			}

			database.setTransactionSuccessful();
		} finally {
			// If any insert throws, endTransaction rolls the batch back here, and the
			// exception still goes up to the caller.
			database.endTransaction();
			database.execSQL("PRAGMA synchronous=NORMAL");
		}
		// In "carsale" mode a sign-in record is kept for the saved bill, outside the transaction.
		if (WlbMiddlewareApplication.CONNECTSYS.compareTo("carsale") == 0) {
			signinHelper.SigninDeal(vchcode, vchtype, btypeid, WlbMiddlewareApplication.SIGN_BILL, "");
		}
		isChanged = false;
		aftersavetolocal();
		return true;
	}

	protected void aftersavetolocal() {
	}

	protected void insertDataBaseNdxData(SQLiteDatabase database, boolean isTemplet) {
		ContentValues ndx = new ContentValues();
		ndx.put("vchtype", vchtype);
		// The bill date is set to the current time on every save, so re-saving a stored bill
		// updates its date.
		ndx.put("date", ComFunc.DateToString(new java.util.Date()));// 单据日期
		ndx.put("arrivedate", textview_arivedate.getText().toString());// 到货日期
		ndx.put("loginid", WlbMiddlewareApplication.OPERATORID);
		ndx.put("btypeid", btypeid);
		ndx.put("dtypeid", dtypeid);
		ndx.put("etypeid", etypeid);
		ndx.put("ktypeid", outktypeid);
		ndx.put("ktypeid2", inktypeid);
		// 自定义1
		ndx.put("userdefined01", textview_userdefined01.getText().toString());
		// 自定义2
		ndx.put("userdefined02", textview_userdefined02.getText().toString());
		ndx.put("userdefined03", textview_userdefined03.getText().toString());

		// A save always resets the submit count to 0.
		ndx.put("submitcount", 0);

		ndx.put("summary", textview_summary.getText().toString());
		ndx.put("system", WlbMiddlewareApplication.CONNECTSYS);
		ndx.put("sourcevchtype", sourcevchtype);
		ndx.put("sourcevchcode", sourcevchcode);
		if (guid.equals("")) {
			guid = getGuid();
		}
		ndx.put("guid", guid);
		// Lets a subclass add columns before the insert. With isTemplet, vchcode becomes the id of
		// the new dlyndxtemplet row.
		insertDataBaseNdxData(ndx);
		if(isTemplet){
			insertDataBaseTempletNdxData(ndx);
			vchcode = database.insert("dlyndxtemplet", null, ndx);
		}else{
			vchcode = database.insert("dlyndx", null, ndx);
		}
	}
	/**
	 * 子类重写插入templet表时数据
	 * @param ndx
	 */
	protected void insertDataBaseTempletNdxData(ContentValues ndx){
		
	}

	/**
	 * 子类重写保存dlyndx表时数据
	 * @param ndx
	 */
	protected void insertDataBaseNdxData(ContentValues ndx) {
	}

	protected void insertDatabaseRowData(SQLiteDatabase database, HashMap<String, Object> row, boolean isTemplet) {
		ContentValues dly = new ContentValues();
		dly.put("vchcode", vchcode);
		dly.put("ptypeid", row.get("typeid").toString());
		dly.put("atypeid", "");
		// Display strings are parsed back to numbers and rounded: prices to six places, totals to
		// two.
		dly.put("qty", ComFunc.StringToDouble(row.get("qty").toString()));
		dly.put("price", ComFunc.roundDouble(ComFunc.StringToDouble(row.get("price").toString()), 6));
		dly.put("total", ComFunc.roundDouble(ComFunc.StringToDouble(row.get("total").toString()), 2));
		dly.put("discount", ComFunc.StringToDouble(row.get("discount").toString()));
		dly.put("discountprice", ComFunc.roundDouble(ComFunc.StringToDouble(row.get("discountprice").toString()), 6));
		dly.put("discounttotal", ComFunc.roundDouble(ComFunc.StringToDouble(row.get("discounttotal").toString()), 2));

		dly.put("taxprice", ComFunc.roundDouble(ComFunc.StringToDouble(row.get("taxprice").toString()), 6));
		dly.put("tax_total", ComFunc.roundDouble(ComFunc.StringToDouble(row.get("tax_total").toString()), 2));
		dly.put("taxtotal", ComFunc.roundDouble(ComFunc.StringToDouble(row.get("taxtotal").toString()), 2));
		dly.put("tax", ComFunc.StringToDouble(row.get("tax").toString()));

		// unit and goodsno are cast to Integer, so rows must keep them as Integer; a String value
		// would throw ClassCastException.
		dly.put("unit", (Integer) row.get("unit"));
		dly.put("comment", row.get("comment").toString());
		dly.put("blockno", row.get("blockno").toString());
		dly.put("prodate", row.get("prodate").toString());
		dly.put("goodsno", (Integer) row.get("goodsno"));

		dly.put("userdefined01", row.get("userdefined01").toString());
		dly.put("userdefined02", row.get("userdefined02").toString());

		dly.put("freedom01", row.get("freedom01").toString());
		dly.put("freedom02", row.get("freedom02").toString());
		dly.put("freedom03", row.get("freedom03").toString());

		// Rows that did not come from a source bill store "0" for each source field and "" for
		// detailktypeid.
		if (row.containsKey("sourcedlyorder"))
			dly.put("sourcedlyorder", row.get("sourcedlyorder").toString());
		else
			dly.put("sourcedlyorder", "0");
		if (row.containsKey("sourcevchtype"))
			dly.put("sourcevchtype", row.get("sourcevchtype").toString());
		else
			dly.put("sourcevchtype", "0");
		if (row.containsKey("sourcevchcode"))
			dly.put("sourcevchcode", row.get("sourcevchcode").toString());
		else
			dly.put("sourcevchcode", "0");

		if (row.containsKey("detailktypeid"))
			dly.put("detailktypeid", row.get("detailktypeid").toString());
		else
			dly.put("detailktypeid", "");
		// A missing or unparsable gift flag is stored as 0.
		try {
			dly.put("gift", ComFunc.StringToInt(row.get("gift").toString()));
		} catch (Exception e) {
			dly.put("gift", 0);
		}

		if(isTemplet){
			database.insert("bakdlytemplet", null, dly);
		}else{
			// The serial link is written only to bakdly, not to the template table.
			if (row.containsKey("snRelationDlyorder")) {
				dly.put("snRelationDlyorder", Integer.parseInt(row.get("snRelationDlyorder").toString()));
			} else {
				dly.put("snRelationDlyorder", 0);
			}
			database.insert("bakdly", null, dly);
		}
	}

	protected void insertDatabaseSNData(SQLiteDatabase database, HashMap<String, Object> row) {
		ContentValues sn = new ContentValues();
		sn.put("vchcode", vchcode);
		sn.put("vchtype", vchtype);
		sn.put("ptypeid", row.get("ptypeid").toString());
		sn.put("sn", row.get("sn").toString());
		sn.put("comment", row.get("comment").toString());
		sn.put("blockno", row.get("blockno").toString());
		sn.put("prodate", row.get("prodate").toString());

		// Every serial row must have an integer snRelationDlyorder; it is what loadSNDetailData
		// later uses to tie the serial back to its row.
		sn.put("snRelationDlyorder", Integer.parseInt(row.get("snRelationDlyorder").toString()));
		database.insert("dlybillsn", null, sn);
	}

	protected void clearDifferentData() {
	}

	/**
	 * Resets the form for a new bill: ids and texts are cleared, vchcode becomes 0 so the next
	 * save inserts, and setDefaultData then fills in the configured defaults.
	 */
	protected void clearData() {
		isChanged = false;
		btypeid = "";
		textview_bfullname.setText("");
		outktypeid = "";
		textview_kfullname.setText("");
		inktypeid = "";
		textview_kfullname2.setText("");
		dtypeid = "";
		textview_dfullname.setText("");
		etypeid = "";
		textview_efullname.setText("");

		textview_userdefined01.setText("");
		textview_userdefined02.setText("");
		textview_userdefined03.setText("");

		textview_summary.setText("");
		checkbox_gather.setChecked(false);
		textview_accounttotal.setText("");
		clearDifferentData();
		listItem.clear();
		refreshListView();
		vchcode = 0;
		setDefaultData();
		listSN.clear();
		sourcevchtype = "0";
		sourcevchcode = "0";
	}

	protected void setSelfDefaultData() {
		// The in-stock id is always cleared. The default customer and out-stock are kept only if
		// the operator may use them; otherwise their ids are emptied.
		inktypeid = "";
		if (btypeid.compareTo("") != 0) {
			if (CommonUtil.hasCtypeLimit(db, btypeid, isContorlBtype)) {
				String name = db.getStringFromSQL("select fullname from t_base_btype where typeid = ?", new String[] { btypeid });
				textview_bfullname.setText(name);
			} else {
				btypeid = "";
			}
		}
		if (outktypeid.compareTo("") != 0) {
			if (CommonUtil.hasKtypeLimit(db, outktypeid, isContorlKtype)) {
				String name = db.getStringFromSQL("select fullname from t_base_stock where typeid = ?", new String[] { outktypeid });
				textview_kfullname.setText(name);
			} else {
				outktypeid = "";
			}
		}
		String s;
		// vchtype 6 and 34 accept only cash or bank accounts; other types also accept
		// pre-receivable accounts. receiveatypeid itself is not reset, so the last chosen account
		// is used again.
		if (vchtype != 6 && vchtype != 34)
		{
			s = db.getStringFromSQL("select fullname from t_base_atypecw where typeid = ? and sonnum=0 "
					+ "and deleted = 0 and (cashorbank=1 or prearaccount=1 )",new String[] { receiveatypeid });
		} else {
			s = db.getStringFromSQL("select fullname from t_base_atypecw where typeid = ? and sonnum=0 "
							+ "and deleted = 0 and cashorbank=1",
					new String[] { receiveatypeid });
		}
		textview_receiveaccount.setTag(receiveatypeid);
		textview_receiveaccount.setText(s);

		setAccounTotaltEnable();
	}

	protected void setDefaultData() {
		// A new bill starts without a guid, so its first save creates one.
		guid = "";
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				// Reads the default employee, customer and in/out stock from t_sys_config; names
				// not present leave their ids as they were.
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (name.equals("etype"))
					etypeid = cursor.getString(cursor.getColumnIndex("value"));
				else if (name.equals("ctype"))
					btypeid = cursor.getString(cursor.getColumnIndex("value"));
				else if (name.equals("inktype"))
					inktypeid = cursor.getString(cursor.getColumnIndex("value"));
				else if (name.equals("outktype"))
					outktypeid = cursor.getString(cursor.getColumnIndex("value"));
				return cursor;
			}
		}, "select name, value from t_sys_config where name in ('etype','ctype','inktype','outktype')", null);

		setSelfDefaultData();

		// dtypeid is not set from config; it keeps its current value, which clearData has just
		// emptied.
		if (this.dtypeid.compareTo("") != 0) {
			String name = db.getStringFromSQL("select fullname from t_base_department where typeid = ?", new String[] { this.dtypeid });
			this.textview_dfullname.setText(name);
		}

		if (this.etypeid.compareTo("") != 0) {
			String name = db.getStringFromSQL("select fullname from t_base_employee where typeid = ?", new String[] { this.etypeid });
			this.textview_efullname.setText(name);
		}
	}

	////////////////////////////////////
	//			BACK KEY、BACK TITLE
	////////////////////////////////////

	@Override
	protected void BackTitleClick() {
		askSave();
	}

	/**
	 * Copies references, so both lists share the same row maps. to is cleared first, so from and
	 * to must be different lists.
	 */
	private void copyListItem(ArrayList<HashMap<String, Object>> from, ArrayList<HashMap<String, Object>> to) {
		to.clear();
		for (HashMap<String, Object> rowdata : from) {
			to.add(rowdata);
		}
	}

	protected boolean checkIsGathering() {
		// While the box is ticked, listItem holds the merged copies, so edits, scans and picks are
		// refused with a message.
		if (checkbox_gather.isChecked()) {
			showToast(getRString(R.string.BillParent_msg_uneditable));
		}
		return checkbox_gather.isChecked();
	}

	protected boolean checkTitleData() {
		// A customer is required only when the customer row is visible.
		if (ll_customer.getVisibility() == View.VISIBLE) {

			if (btypeid.compareTo("") == 0) {
				showToast(getRString(R.string.BillParent_msg_enterctype));
				return false;
			}
		}
		return checkDetailData();
	}

	protected boolean checkDetailData() {
		if (listItem.size() == 0) {
			ToastUtil.showMessage(mContext, getRString(R.string.pleasechooseptype));
			return false;
		}

		// For vchtype 11 the sum of discounttotal over all rows must not be negative.
		if (this.vchtype == 11) {
			double total = 0;
			for (HashMap map : listItem) {
				total += ComFunc.StringToDouble(map.get("discounttotal").toString());
			}
			if (total < 0) {
				showToast(getRString(R.string.Bill_msg_totalminus));
				return false;
			}
		}

		// In batch-controlled bill types, every row whose product has bblockno 1 needs a batch
		// number. The message names the row with a 1-based index.
		if (billCommonInf.IsControlBlockNoBill(vchtype)) {
			int index = 1;
			for (HashMap<String, Object> row : listItem) {
				if (Integer.valueOf(row.get("bblockno").toString()).intValue() == 1
						&& row.get("blockno").toString().compareTo("") == 0) {
					showToast(String.format(getRString(R.string.Bill_msg_emptyblockno), index));
					return false;
				}
				index++;
			}
		}
		return true;
	}

	protected void editListItem(int position, int min) {
		if (!checkIsGathering()) {
			Intent intent = new Intent();
			intent.setClass(mContext, PtypeDetailInfo.class);
			intent.putExtra("ktypeid", outktypeid);
			// The whole list goes to the editor; the result replaces listItem in onActivityResult.
			intent.putExtra("listItem", listItem);
			intent.putExtra("selectedIndex", position);
			intent.putExtra("minIndex", min);
			intent.putExtra("vchtype", vchtype);
			intent.putExtra("readonly", isReadonly);
			intent.putExtra("btypeid", btypeid);
			startActivityForResult(intent, TO_EDIT_DETAIL);
		}
	}

	@Override
	protected void hideTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through askSave. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			askSave();
			return true;
		}
		return false;
	}

	/**
	 * Cancel button of the date dialog; it does nothing.
	 */
	class DialogInterfaceOnExitClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	/**
	 * Confirmation is asked only for an editable bill with changes; every path runs
	 * dealFormChooseBill before finish().
	 */
	private void askSave() {
		if (!isReadonly) {
			if (isChanged) {
				DialogFactory.confirm(mContext, getRString(R.string.BillParent_sub_svaeexit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dealFormChooseBill();
						finish();
					}

				});
			} else {
				dealFormChooseBill();
				finish();
			}
		} else {
			dealFormChooseBill();
			finish();
		}
	}

	/**
	 * Unticking restores the snapshot taken at gather time; edits are refused while gathered, so
	 * that snapshot is still the current data.
	 */
	class CheckBoxGatherOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (checkbox_gather.isChecked()) {
				gatherDetail();
			} else {
				copyListItem(listItemTemp, listItem);
				refreshListView();
			}
		}
	}

	////////////////////////////////////
	//				日期选择
	////////////////////////////////////

	// 选择时间
	class AriveDateOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			LayoutInflater factory = LayoutInflater.from(mContext);
			final View alertSetDialogView = factory.inflate(R.layout.date_select, null);

			final DatePicker datePicker = (DatePicker) alertSetDialogView.findViewById(R.id.datePicker);

			final java.util.Date date = new java.util.Date();

			// An empty date is first set to today, which also marks the bill changed, so the tag
			// holds a Date for the Calendar below.
			if (textview_arivedate.getText().toString().equals("")) {
				mDate = date;
				SetAriveDate(date);
			}

			java.util.Date date1 = (java.util.Date) textview_arivedate.getTag();
			mDate = date1; // OK without a change keeps the date the picker shows
			Calendar cd = Calendar.getInstance();
			cd.setTime(date1);

			datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// The old Date constructor takes the year minus 1900 and a month
							// counted from 0, which is how DatePicker reports it.
							mDate = new java.util.Date(year - 1900, monthOfYear, dayOfMonth);
						}

					});

			AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(datedialogName).setView(alertSetDialogView)
					.setNegativeButton(R.string.cancel, new DialogInterfaceOnExitClick())
					.setPositiveButton(R.string.ok, new DialogInterfaceOnLeftClick()).create();
			dlg.show();

		}
	}
	class DialogInterfaceOnLeftClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Applies the chosen date, or the starting one if the picker was not moved.
			if (mDate != null) {
				SetAriveDate(mDate);
			}
		}
	}
	/**
	 * 过滤输入内容并标记单据已修改，收款合计限制两位小数
	 * 
	 */
	class InputTextWatcher implements TextWatcher {
		int selectionEnd = 0;
		private EditText mEditText;

		public InputTextWatcher(EditText editText) {
			mEditText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String editable = mEditText.getText().toString();
			String str = ComFunc.stringBaseInfoFilter(editable);
			if (!editable.equals(str)) {
				// Puts the cursor after the inserted text, less the characters the filter removed.
				// For example, 3 characters typed at 5 with 1 removed give position 7, clamped to
				// the text length. setText fires the watcher again, but the second pass finds
				// nothing to filter.
				int pos = start + count - (editable.length() - str.length());
				mEditText.setText(str);
				mEditText.setSelection(Math.max(0, Math.min(pos, mEditText.length())));
			}
			// Any change, including setText while loading, marks the bill changed, which is why
			// the load paths reset isChanged afterwards.
			isChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the account total is trimmed to two decimals; the guard stops the delete inside
			// editTotalEditText from recursing.
			if (s == textview_accounttotal.getEditableText()) {
				if (isAccountTotalChanged) {
					isAccountTotalChanged = false;
					editTotalEditText(textview_accounttotal.getEditableText(), 2);
					isAccountTotalChanged = true;
					isChanged = true;
				}
			}

		}

	}

	/**
	 * Removes one character just past the allowed decimals. For example "12.345" with digit 2 has
	 * 3 decimals after the dot at 2, so index 5 is deleted, giving "12.34"; ".123" loses index 3.
	 * Typing adds one character at a time, so one deletion per call is enough.
	 */
	private void editTotalEditText(Editable edit, int digit) {
		String temp = edit.toString();
		if (temp.compareTo("") != 0) {
			int posDot = temp.indexOf(".");
			if (posDot == 0) {
				if (temp.length() - 1 > digit) {
					edit.delete(digit + 1, digit + 2);
				}
			} else if (posDot > 0) {
				if ((temp.length() - posDot - 1) > digit) {

					edit.delete(posDot + digit + 1, posDot + digit + 2);
				}
			}
		}
	}

	/**
	 * Trims the same way and then parses. A leading dot is wrapped as "0%s0", so ".12" is read as
	 * "0.120", that is 0.12; empty text gives 0.
	 */
	protected double editStringToDouble(Editable edit, int digit) {
		String temp = edit.toString();
		if (temp.compareTo("") == 0) {
			return 0;
		} else {
			int posDot = temp.indexOf(".");
			if (posDot == 0) {
				if (temp.length() - 1 > digit) {
					edit.delete(digit + 1, digit + 2);
				}
				return ComFunc.StringToDouble(String.format("0%s0", edit.toString()));
			} else {
				if (posDot > 0) {
					if ((temp.length() - posDot - 1) > digit) {
						edit.delete(posDot + digit + 1, posDot + digit + 2);

					}
				}
				return ComFunc.StringToDouble(edit.toString());
			}
		}
	}

	/**
	 * Puts the cursor after the new text.
	 */
	protected void setTotalEditTextValue(EditText edit, String value) {
		edit.setText(value);
		edit.setSelection(edit.getText().length());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// For the listed models the scanner opens and its broadcast receiver is registered on
		// every resume; onPause undoes both under the same check.
		if (Build.MODEL.equals("i9000s") | Build.MODEL.equals("i6200 Series")
				| Build.MODEL.equals("SQ50") | Build.MODEL.equals("i6200s")
				| Build.MODEL.equals("SQ41") | Build.MODEL.equals("SQ42")
				| Build.MODEL.equals("SQ43")) {
			initScan();
			IntentFilter filter = new IntentFilter();
			filter.addAction("urovo.rcv.message");
			registerReceiver(mScanReceiver, filter);
		}
		// The bluetooth listener is set on each resume and removed in onPause.
		setListenBluetooth();
		StatService.onPageStart(this, "AllBillParentp");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.MODEL.equals("i9000s") | Build.MODEL.equals("i6200 Series")
				| Build.MODEL.equals("SQ50") | Build.MODEL.equals("i6200s")
				| Build.MODEL.equals("SQ41") | Build.MODEL.equals("SQ42")
				| Build.MODEL.equals("SQ43")) {
			// Stops any running decode before the receiver goes away.
			if (mScanManager != null) {
				mScanManager.stopDecode();
				isScaning = false;
			}
			unregisterReceiver(mScanReceiver);
		}
		MyBluetoothManager.removeScanSucessListener();
		StatService.onPageEnd(this, "AllBillParentp");
	}

	@Override
	protected void onDestroy() {
		signinHelper.SigninDestroy();
		// The receiver registered in onCreate for this model is unregistered here.
		if (Build.MODEL.equals("ww808_emmc")) {
			unregisterReceiver(scanBroadcastReceiver);
		}
		if (mScanManager != null) {
			mScanManager.closeScanner();
			mScanManager = null;
		}
		if (soundpool != null) {
			soundpool.release();
			soundpool = null;
		}
		super.onDestroy();
	}

	private Vibrator mVibrator;

	/**
	 * Receives scans from the capture service; the code is in the "code" extra, and a missing
	 * extra becomes "".
	 */
	class ScanBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (canScan()) {
				String barcode = intent.getStringExtra("code");
				barcode = barcode == null ? "" : barcode;
				addPtypeByBarcode(barcode);
			}
		}
	}

	private ScanBroadcastReceiver scanBroadcastReceiver;

	private SoundPool soundpool = null;
	private int soundid;
	private boolean isScaning = false;

	class ModifyBTypeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			selectBType();
		}
	}

	/**
	 * These pickers come back through onActivityResult with their request codes; the second-stock
	 * picker gets vchtype to choose its list.
	 */
	class ModifyKTypeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Ktype();
		}
	}

	class ModifyKTypeOnClick2 implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Ktype2(vchtype);
		}
	}

	class ModifyETypeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Etype();
		}
	}

	/**
	 * Hides the keyboard and then toggles the header block on each tap.
	 */
	class HintNdxOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			closeInput();

			if (isVisible) {

				ll_head.setVisibility(View.GONE);

				isVisible = false;
			} else {
				ll_head.setVisibility(View.VISIBLE);
				isVisible = true;
			}
		}
	}

	class ModifyDTypeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Dtype();
		}
	}

	class ModifyReceiveAccountOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The account picker result returns as TO_SELECT_CashOrBankATYPE2, which sets
			// receiveatypeid and the tag and enables the total.
			CashorBankAtype2(vchtype);
		}
	}

	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sound and vibration play before canScan, so a blocked scan still gives feedback.
			isScaning = false;
			soundpool.play(soundid, 1, 1, 0, 0, 1);
			mVibrator.vibrate(100);
			if (!canScan())
				return;
			byte[] barocode = intent.getByteArrayExtra("barocode");
			if (barocode == null)
				return;
			int barocodelen = intent.getIntExtra("length", 0);
			// The reported length is clamped to the array size. For example, length 20 with a
			// 12-byte array uses 12, and a negative length uses 0. The bytes are decoded with the
			// platform's default charset.
			barocodelen = Math.max(0, Math.min(barocodelen, barocode.length));
			intent.getByteExtra("barcodeType", (byte) 0);
			final String barcodeStr = new String(barocode, 0, barocodelen);
			String barcode = barcodeStr == null ? "" : barcodeStr;
			addPtypeByBarcode(barcode);
		}
	};

	/**
	 * Fills a row's display fields through PtypeDetailInfo using the print flags read in
	 * getConfig.
	 */
	private void calcDisplayField(HashMap<String, Object> row) {
		PtypeDetailInfo.calcDisplayField(row, printcode, printname, printbarcode, printstandard, printblockno, printprodate,
				printptypecomment);
	}
}
