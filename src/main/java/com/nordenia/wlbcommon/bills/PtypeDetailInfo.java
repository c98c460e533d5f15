/*
 * Edits one line of a bill in an Android activity. The caller passes the whole row list through
 * the Intent; the row at selectedIndex is shown, and on save the edited values are written back
 * into that same map and the list is returned with RESULT_OK. Ten numeric fields (quantity, price,
 * total, discount, discount price and total, tax rate, tax price, tax amount, tax-inclusive total)
 * mirror the Double fields. afterTextChanged maps the edited field to a code and a decimal limit,
 * and Change derives the others from it. Moving between rows by arrows or swipes saves the current
 * row first, and vchtype picks receipt, stock-adjustment or goods behaviour.
 */
package com.nordenia.wlbcommon.bills;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.common.BillCommonInf;
import com.nordenia.wlbcommon.common.BlockNoSelecter;
import com.nordenia.wlbmiddleware.GuideTool;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.CustomKeyboard;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbmiddleware.util.ToastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * One instance is both the click listener for the buttons and unit label and the TextWatcher on
 * all ten numeric fields, so afterTextChanged must tell edits apart by comparing Editable
 * instances.
 */
public class PtypeDetailInfo extends ActivitySupport implements View.OnClickListener,TextWatcher{	
	
	/**
	 * Created in onCreate just before changeBill; changeBill and setPriceEnabled read it, so it
	 * must exist before either runs.
	 */
	BillCommonInf billCommonInf;
	
	
	/**
	 * Working values of the row being edited and the single source for derived values; the
	 * EditTexts only show their formatted text. fOldPrice is the price before the last price edit,
	 * and the unit dialog uses it to keep full precision. fSourceDiscount keeps the discount as
	 * loaded, and SavePtypeInfo falls back on it when the discount field is hidden. fTax is a
	 * percentage.
	 */
	Double fQty=0.00,fPrice=0.00,fOldPrice=0.00,fTotal=0.00,fDiscount=0.00,fDiscountPrice=0.00,fDiscountTotal=0.00,fSourceDiscount=0.00,
			   fTax=0.00,fTaxPrice=0.00,fTaxtotal=0.00,fTax_total=0.00; 			
	
	/**
	 * Re-entry guard. Change sets it false while it writes into other watched fields, so the
	 * nested afterTextChanged calls return without recalculating. Its finally block sets it true
	 * again, even on an early return.
	 */
	Boolean isCanChange = true;
	
	private String typeid = "";		//商品id
	
	/**
	 * Loaded from the row in displayPtypeInfo and used by the unit dialog to convert the price
	 * between units.
	 */
	private double unitrate = 1;		//辅助单位1转换基本单位的系数
	private double unitrate2 = 1;		//辅助单位2转换基本单位的系数
	
	Button ptype_Left,ptype_Right;			//左右方向按钮
	EditText pQty,pPrice,pTotal,pDiscountPrice,pDiscountTotal,
			  pBlockNo,pFreedom01,pFreedom02,pFreedom03,pTax,pTaxtotal,pTaxPrice,pTax_total;		//商品明细项		
	TextView pProDate,pUnit,ptype_Edit_Fullname,ptype_edit_usercode;
	
	EditText pComment,pDiscount;

	Button pChangePrice;		//修改单价
	Button pChangeBlockNo;		//修改批号
	CheckBox pGift;		//赠品
	LinearLayout ll_prodate;
	Button pRetrun;
	
	/**
	 * Bill type. It selects the branches in Change, SavePtypeInfo, display and the version rules.
	 */
	private int vchtype;			//单据类型
	private String ktypeid = "", btypeid = "";		//仓库，往来单位id	
	/**
	 * queryPtype keeps selectedIndex within minIndex and listItem.size()-1.
	 */
	private int minIndex;			//所选记录的起始索引位置
	private int selectedIndex;		//要编辑的记录位置
	private ScrollView scrollView;	
	
	/**
	 * Built in displayPtypeInfo from the product's three unit names. Its index is the unit tag
	 * minus 1, and it holds two or three entries depending on WlbMiddlewareApplication.unitCount.
	 */
	private String[] unitItem = null;		//用于选择基本单位、辅助单位、辅助单位2的数组  ,基本单位存放在数组第一个元素中
	private ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * One-based unit number. setPrice and getAgreementPrice bind it as nunit, so price lookups
	 * follow the chosen unit.
	 */
	private int unittag=0;	//所在单位 1，2，3
	/**
	 * Price source of the last choice: 1 to 6 for the price columns picked in ChangePrice, 7 for
	 * the agreement price. trackPtypePrice reuses it when the unit changes.
	 */
	private int pricetag=0;
	private Animation ani1, ani2;
	private GestureDetector gestureDetector;
	
	//获取变换金额相关服务器参数
	private boolean changePrice = false;	//是否变更价格
	/**
	 * Discount-edit permission. changeBill and setPriceEnabled apply it only on
	 * discount-controlled bill types.
	 */
	private boolean changeDiscount = false;	//是否修改折扣、折扣率、折扣额
	//是否只读
	private boolean isReadonly = false;
	
	private boolean isGift = false; //判断是否赠品权限
	
	//小票中是否打印如下项目 
	private boolean 
	printcode=false,
	printname=true,
	printbarcode=false,
	printstandard=false,
	printblockno=true,
	printprodate=false,
	printptypecomment;
	
	/**
	 * Whole-bill change-price permission. When false, changeBill disables every price, discount
	 * and tax field on price-controlled bill types.
	 */
	private boolean isAllowChangePrice = true;//单据全单改价
	/**
	 * Read from the server only in initForPtypeDetailInfo. For receipts (vchtype 4) it keeps 12.0,
	 * so the below-12 batch-number restrictions never apply to them.
	 */
	private double cmgmVersion=12.0;
	
	/**
	 * Maps a datatype code to its "visible" value for this vchtype, filled by getConfigFromDB. A
	 * missing key means the row is hidden.
	 */
	HashMap<Integer, String> configMap = new HashMap<Integer, String>();
	
	/**
	 * Text of the field about to change, captured by beforeTextChanged; rejected input is put back
	 * from it. The other before* snapshots restore companion fields when a discount or tax-amount
	 * edit is refused.
	 */
	String beforestr = "";
	String beforediscount = "";
	String beforediscountprice = "";
	String beforediscounttotal = "";
	String beforetaxtotal = "";
	
	/**
	 * The code, decimal limit and Editable of the last accepted edit, written by afterTextChanged.
	 */
	private int ret;//tag
	private int digits;
	private Editable editable;
	
	//自定义键盘-------------------------------
	private CustomKeyboard customKeyboard;
	/**
	 * Decides whether onWindowFocusChanged shows the custom keyboard. initWidget seeds it, onPause
	 * clears it and onStop sets it; onStop runs after onPause, so the value is true when the
	 * activity returns.
	 */
	private boolean showCustomKeyboard = false;
	
	//云盘
	private int goodsno=0; 
	/**
	 * Filled from the batch selector result or from the row, written back on save, and reset by
	 * ClearProDate.
	 */
	private String userDefined01=""; 
	private String userDefined02="";
	
	/**
	 * Production date chosen in the picker. The dialog's OK handler copies it into pProDate's tag
	 * and text.
	 */
	private Date mDate;//生产日期
	
	/**
	 * 获取从Intent带过来的参数
	 */
	protected void getArgsFromIntent() {
		// Missing extras give vchtype 0, both indices 0 and readonly false. listItem becomes the
		// caller's list itself; edits change its maps in place, and the same list is sent back on
		// save.
		vchtype = getIntent().getIntExtra("vchtype", 0);
		
		ktypeid = getIntent().getStringExtra("ktypeid");
		btypeid = getIntent().getStringExtra("btypeid");
		minIndex = getIntent().getIntExtra("minIndex", 0);
		selectedIndex = getIntent().getIntExtra("selectedIndex", 0);		
		listItem = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("listItem");
		isReadonly = getIntent().getBooleanExtra("readonly", false);
	}
	
	/**
	 * The order of steps matters. Widgets are bound first. Config visibility is applied before
	 * dealwithViewByVchtype, which then hides rows for receipts and stock adjustments. Permissions
	 * are loaded before changeBill uses them. queryPtype("=") shows the row without saving it.
	 * setGiftState and dealWithReadOnly run last, so their enabling and disabling overrides what
	 * displaying the row set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptypedetailinfo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		getArgsFromIntent();
		initWidget();
		
		// Receipts (vchtype 4) get their own guide overlay.
		if (vchtype == 4) { //收款单         
			GuideTool.addGuideViewForGathering(this, this);
		} else {
			GuideTool.addGuideViewForPtypeDetail(this, this);
		}
		
		// Price, discount and print settings are read only for non-receipt bills; receipts keep
		// the field defaults.
		if(vchtype != 4) {
			getActionBar().setTitle(R.string.ptypedetailinfo);
			initForPtypeDetailInfo();
		}else {
			getActionBar().setTitle(R.string.atypedetailinfo);
		}
		
		dealWithArrowScroll();
		
		showViewByConfig();
		
		billCommonInf = new BillCommonInf();
		changeBill();
		
		dealwithViewByVchtype();
		// "=" skips both validation and index movement, so the first display never saves.
		queryPtype("=");
		
		setGiftState();
		
		dealWithReadOnly();
		
		// The batch-number watcher is added once here. It is not among the ten fields that
		// displayPtypeInfo detaches and reattaches.
		pBlockNo.addTextChangedListener(new InputTextWatcher(pBlockNo));
	}
	
	/**
	 * On price-controlled bill types, every price, discount and tax control follows the whole-bill
	 * price permission. On discount-controlled types, the discount controls also need
	 * changeDiscount, but only while price change is allowed; without price permission they stay
	 * disabled. Bill types outside both sets keep their current enabling.
	 */
	private void changeBill(){
		if (billCommonInf.IsControlChangePriceBill(vchtype)) {
			pChangePrice.setEnabled(isAllowChangePrice);
			pPrice.setEnabled(isAllowChangePrice);
			pTotal.setEnabled(isAllowChangePrice);
			pDiscount.setEnabled(isAllowChangePrice);
			pDiscountPrice.setEnabled(isAllowChangePrice);
			pDiscountTotal.setEnabled(isAllowChangePrice);
			pTax.setEnabled(isAllowChangePrice);
			pTaxPrice.setEnabled(isAllowChangePrice);
			pTaxtotal.setEnabled(isAllowChangePrice);
			pTax_total.setEnabled(isAllowChangePrice);
		}if (billCommonInf.IsControlChangeDiscountBill(vchtype)) {
			if (isAllowChangePrice) {
				pDiscount.setEnabled(changeDiscount);
				pDiscountPrice.setEnabled(changeDiscount);
				pDiscountTotal.setEnabled(changeDiscount);
			}			
		}		
	};
	
	/**
	 * 从数据库取配置数据
	 */
	private HashMap<Integer, String> getConfigFromDB() {
			// Each mapRow call walks the cursor from its first row and puts every
			// datatype-to-visible pair into configMap, so the map holds all rows however often the
			// template calls it. A datatype that appears twice keeps its last value. The query is
			// filtered by vchtype as a bound argument.
			db.queryForList(new SQLiteTemplate.RowMapper<HashMap<Integer, String>>() {
				@Override
				public HashMap<Integer, String> mapRow(Cursor cursor, int rowNum) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						configMap.put(cursor.getInt(cursor.getColumnIndexOrThrow("datatype")), cursor.getString(cursor.getColumnIndexOrThrow("visible")));
						while (cursor.moveToNext()) {
							configMap.put(cursor.getInt(cursor.getColumnIndexOrThrow("datatype")), cursor.getString(cursor.getColumnIndexOrThrow("visible")));
						}
						return configMap;
					}
					return configMap;
				}
			}, "select vchtype,datatype,visible from t_base_vchconfigdetail where vchtype=?", new String[]{vchtype+""});
		return configMap;
	}
	
	/**
	 * A row is visible only when its config entry exists and equals "1" exactly. For example, a
	 * missing code 5 hides the tax-rate row.
	 */
	private int getVisibility(int datatype) {
		if(configMap.containsKey(datatype) && configMap.get(datatype).equals("1")) {
			return View.VISIBLE;
		}
		return View.GONE;
	}
	
	/**
	 * Datatype codes 0 to 13 map to layout rows: batch number, production date, discount, discount
	 * price, discount total, tax rate, tax price, tax amount, tax-inclusive total, unit, comment
	 * and three free fields. initCustomKeyboard tests codes 2 to 8 again, so a change to this
	 * mapping must be made in both places.
	 */
	private void showViewByConfig() {
		getConfigFromDB();
		findViewById(R.id.ll_blockno).setVisibility(getVisibility(0));
		findViewById(R.id.ll_prodate).setVisibility(getVisibility(1));
		findViewById(R.id.ll_discount).setVisibility(getVisibility(2));
		findViewById(R.id.ll_discountprice).setVisibility(getVisibility(3));
		findViewById(R.id.ll_discounttotal).setVisibility(getVisibility(4));
		findViewById(R.id.ll_tax).setVisibility(getVisibility(5));
		findViewById(R.id.ll_taxprice).setVisibility(getVisibility(6));
		findViewById(R.id.ll_taxtotal).setVisibility(getVisibility(7));
		findViewById(R.id.ll_tax_total).setVisibility(getVisibility(8));
		findViewById(R.id.ll_unit).setVisibility(getVisibility(9));
		findViewById(R.id.ll_comment).setVisibility(getVisibility(10));
		findViewById(R.id.ll_freefom01).setVisibility(getVisibility(11));
		findViewById(R.id.ll_freefom02).setVisibility(getVisibility(12));
		findViewById(R.id.ll_freefom03).setVisibility(getVisibility(13));
	}
	
	/**
	 * 初始化页面控件
	 */
	protected void initWidget() {
		ptype_Edit_Fullname = (TextView) findViewById(R.id.ptype_edit_fullname);
		ptype_edit_usercode = (TextView) findViewById(R.id.ptype_edit_usercode);
		pPrice = (EditText) findViewById(R.id.ptype_price);		
		pQty = (EditText) findViewById(R.id.ptype_qty);
		pTotal = (EditText) findViewById(R.id.ptype_total);
		pGift = (CheckBox) findViewById(R.id.ptype_gift);
		pChangePrice = (Button) findViewById(R.id.ptype_button_price);
		pDiscountPrice = (EditText) findViewById(R.id.ptype_discountprice);
		pDiscountTotal = (EditText) findViewById(R.id.ptype_discounttotal);
		
		ll_prodate=(LinearLayout) findViewById(R.id.ll_prodate);
		ll_prodate.setOnClickListener(new ProDateOnClick());
		
		pBlockNo = (EditText) findViewById(R.id.ptype_blockno);
		pProDate = (TextView) findViewById(R.id.ptype_prodate);
		pChangeBlockNo =(Button) findViewById(R.id.ptype_button_blockno);
		pChangeBlockNo.setOnClickListener(this);
		
		// Must run after pProDate is bound. It leaves today's Date in the tag, which the date
		// dialog needs as its starting value.
		ClearProDate();
		
		pDiscount = (EditText) findViewById(R.id.ptype_discount);
		// Leaving the discount field while the discount is zero puts 1 back (see
		// DiscountFocusChange).
		pDiscount.setOnFocusChangeListener(new DiscountFocusChange()); //折扣为零时离开焦点恢复为1
		pTax = (EditText) findViewById(R.id.ptype_tax);
		pTaxPrice = (EditText) findViewById(R.id.ptype_taxprice);
		pTaxtotal = (EditText) findViewById(R.id.ptype_taxtotal);
		pTax_total = (EditText) findViewById(R.id.ptype_tax_total);
		
		pUnit = (TextView) findViewById(R.id.ptype_unit);	
		pUnit.setOnClickListener(this);
		pComment = (EditText) findViewById(R.id.ptype_comment);
		pComment.addTextChangedListener(new InputTextWatcher(pComment));
		pFreedom01 = (EditText) findViewById(R.id.ptype_freefom01);
		pFreedom01.addTextChangedListener(new InputTextWatcher(pFreedom01));
		pFreedom02 = (EditText) findViewById(R.id.ptype_freefom02);
		pFreedom02.addTextChangedListener(new InputTextWatcher(pFreedom02));
		pFreedom03 = (EditText) findViewById(R.id.ptype_freefom03);
		pFreedom03.addTextChangedListener(new InputTextWatcher(pFreedom03));
		pChangePrice.setOnClickListener(this);
		ptype_Left = (Button) findViewById(R.id.ptype_edit_left);
		ptype_Right = (Button) findViewById(R.id.ptype_edit_right);
				
		// The server version string is parsed to a number. For vchtype 11 above 11.1, for example
		// 12.0, the numeric fields switch to plain text input; at 11.0 they keep their layout
		// input type.
		Double version=ComFunc.StringToDouble(getServerConfigByString("CMGMVersion"));
		if (vchtype == 11 && version > 11.1) {
			pQty.setInputType(InputType.TYPE_CLASS_TEXT);
			pPrice.setInputType(InputType.TYPE_CLASS_TEXT);
			pTotal.setInputType(InputType.TYPE_CLASS_TEXT);
			pDiscountPrice.setInputType(InputType.TYPE_CLASS_TEXT);
			pDiscountTotal.setInputType(InputType.TYPE_CLASS_TEXT);
			pTaxPrice.setInputType(InputType.TYPE_CLASS_TEXT);
			pTaxtotal.setInputType(InputType.TYPE_CLASS_TEXT);
			pTax_total.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		SharePreferenceUtil util = new SharePreferenceUtil(this, WlbMiddlewareApplication.SAVE_FILENAME);
		// On a first visit under this display version (no "firstin_" preference for this class),
		// the soft keyboard is hidden and the custom keyboard stays off. Otherwise only vchtype 11
		// starts with the custom keyboard flagged.
		if("3.65".equals(WlbMiddlewareApplication.DISPLAYVERSION) && !util.contains("firstin_"+ this.getClass().getName())) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			showCustomKeyboard = false;
		}else if(vchtype == 11) { //自定义键盘
			showCustomKeyboard = true;
		}else {
			showCustomKeyboard = false;
		}
	}
	
	/**
	 * Built lazily and only once. Quantity, price and total are always attached; discount and tax
	 * fields are attached only when their config rows are visible. It is first called on window
	 * focus, after showViewByConfig has filled configMap.
	 */
	private void initCustomKeyboard() {
		if(customKeyboard == null) {
			customKeyboard = new CustomKeyboard(this);
			customKeyboard.addEditText(pQty).addEditText(pPrice).addEditText(pTotal);
			if(getVisibility(2) == View.VISIBLE) {
				customKeyboard.addEditText(pDiscount);
			}
			if(getVisibility(3) == View.VISIBLE) {
				customKeyboard.addEditText(pDiscountPrice);
			}
			if(getVisibility(4) == View.VISIBLE) {
				customKeyboard.addEditText(pDiscountTotal);
			}
			if(getVisibility(5) == View.VISIBLE) {
				customKeyboard.addEditText(pTax);
			}
			if(getVisibility(6) == View.VISIBLE) {
				customKeyboard.addEditText(pTaxPrice);
			}
			if(getVisibility(7) == View.VISIBLE) {
				customKeyboard.addEditText(pTaxtotal);
			}
			if(getVisibility(8) == View.VISIBLE) {
				customKeyboard.addEditText(pTax_total);
			}
			customKeyboard.prepare();
		}
	}
	
	/**
	 * Only vchtype 11 in edit mode uses the custom keyboard. On losing focus while the keyboard is
	 * flagged but not showing, the flag is cleared so it does not pop up on return. On gaining
	 * focus, the keyboard is created if needed and shown when flagged, with the system soft input
	 * hidden.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(vchtype != 11 || isReadonly) { //自定义--------------------
			return ;
		}

		if (!hasFocus) {
			if(showCustomKeyboard && customKeyboard !=null && !customKeyboard.isShowing()) {
				showCustomKeyboard = false ;
			}

		} else {
			initCustomKeyboard();
			if (showCustomKeyboard) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				customKeyboard.show();
			}
		}
	}
	
	/**
	 * 处理向上、向下滚动处理
	 */
	protected void dealWithArrowScroll() {
		ptype_Left.setOnClickListener(this);
		ptype_Right.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The listener reads gestureDetector only when a touch arrives, and by then it has been
		// assigned just below.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A horizontal fling of more than 200 px moves rows. For example, dx = 250 (finger
				// moving right) goes to the previous row and dx = -250 to the next. Any fling with
				// both events present is consumed, even when it is too short to move.
				boolean flag = false;
				if (e2 != null && e1 != null) {
					float dx = e2.getX() - e1.getX();
					if (dx > 200) {
							queryPtype("<");
					} else if (dx < -200) {
							queryPtype(">");
					}
					flag = true;
				}
				return flag;
			}
		});
		// Slide-in animations that displayPtypeInfo plays on the name fields: ani1 for moving
		// back, ani2 for moving forward.
		ani1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		ani2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
	}
	
	/**
	 * 初始化购销存界面为PtypeDetailInfo的变量 
	 */
	protected void initForPtypeDetailInfo(){
		// Loads server settings and user permissions that later control price and discount
		// enabling, version rules and the receipt-display fields built by calcDisplayField.
		changePrice = getConfigByBoolean("bpricechange");	//读取服务器配置判断用户能否修改单价
		changeDiscount = getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.Bill_permission_allowdiscount));
		isAllowChangePrice=getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.Bill_permission_allowschangeprice));//全单改价权限
		cmgmVersion=getServerConfigByFloat("CMGMVersion");
				
		printcode=getConfigByBoolean("printcode");
		printname=getConfigByBoolean("printname");
		printbarcode=getConfigByBoolean("printbarcode");
		printstandard=getConfigByBoolean("printstandard");
		printblockno=getConfigByBoolean("printblockno");
		printprodate=getConfigByBoolean("printprodate");
		printptypecomment = getConfigByBoolean( "printptypecomment");
		
		Log.e("PtypeDetailInfo", "changePrice = " + changePrice + ", isAllowChangePrice = " + isAllowChangePrice);
	}

	//获取赠品权限
	private boolean searchIsGift() {	
		// The gift permission. setGiftState uses it to enable the gift checkbox.
		return 	getHasLimit(WlbMiddlewareApplication.getInstance().getString(R.string.Bill_permission_allowsalelargess));  										
	}
	
	/**
	 * Disables every editable control and hides the soft keyboard. It runs last in onCreate, and
	 * setEditViewEnable calls it again when a gift is unchecked in read-only mode, so that
	 * unchecking never re-enables fields.
	 */
	protected void dealWithReadOnly() {		
		if(isReadonly) {			
			pPrice.setEnabled(false);
			pQty.setEnabled(false);
			pTotal.setEnabled(false);
			pGift.setEnabled(false);
			pDiscountPrice.setEnabled(false);
			pDiscountTotal.setEnabled(false);
			pChangePrice.setEnabled(false);
			pDiscount.setEnabled(false);
			pTax.setEnabled(false);
			pTaxPrice.setEnabled(false);
			pTaxtotal.setEnabled(false);
			pTax_total.setEnabled(false);
			pUnit.setEnabled(false);
			pComment.setEnabled(false);
			pFreedom01.setEnabled(false);
			pFreedom02.setEnabled(false);
			pFreedom03.setEnabled(false);
			pBlockNo.setEnabled(false);
			ll_prodate.setClickable(false);
			pChangeBlockNo.setEnabled(false);
			pQty.setSelectAllOnFocus(false);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //禁止键盘显示
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_ptypedetailinfo, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Hides the soft keyboard before any menu action. Any view of this window supplies a valid
		// token.
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(pDiscountPrice.getWindowToken(), 0);
		
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.abtn_save) {
			
			// Moving focus to the price field first lets DiscountFocusChange turn a zero discount
			// into 1 before SavePtypeInfo validates it.
			pPrice.requestFocus();			
			// The list goes back only when validation passes. It is put into the launching Intent
			// under the same "listItem" key it arrived with.
			if(SavePtypeInfo()) {
				getIntent().putExtra("listItem", listItem);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	//处理视图
	private void dealwithViewByVchtype() {
		// Runs after showViewByConfig, so these hides override the config for stock adjustments
		// (21) and receipts (4). Receipts also hide the navigation arrows, because they edit a
		// single row.
		if(vchtype==21){		//库存调整单
			findViewById(R.id.ll_price).setVisibility(View.GONE);
			findViewById(R.id.ll_discount).setVisibility(View.GONE);
			findViewById(R.id.ll_total).setVisibility(View.GONE);
		}else if(vchtype==4){		//收款单
			findViewById(R.id.ll_qty).setVisibility(View.GONE);			
			findViewById(R.id.ll_price).setVisibility(View.GONE);
			findViewById(R.id.ll_discount).setVisibility(View.GONE);
			findViewById(R.id.ll_unit).setVisibility(View.GONE);
			findViewById(R.id.ll_blockno).setVisibility(View.GONE);   
			findViewById(R.id.ll_prodate).setVisibility(View.GONE);
			findViewById(R.id.ll_freefom01).setVisibility(View.GONE);
			findViewById(R.id.ll_freefom02).setVisibility(View.GONE);
			findViewById(R.id.ll_freefom03).setVisibility(View.GONE);
			ptype_Left.setVisibility(View.INVISIBLE);
			ptype_Right.setVisibility(View.INVISIBLE);
		}
		
		// For these bill types the change-price button is removed and the price field takes layout
		// weight 3 to fill its space.
		if(vchtype==150 ||vchtype==34 ||vchtype==6){	//隐藏改价按钮
			pChangePrice.setVisibility(View.GONE);
			pPrice.setLayoutParams(new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT, 3));				
		}
		
		setBlockNoEnableByCMGMVersion(); //根据版本设置是否启用批号
		
	}
	//根据版本设置是否启用批号
	private void setBlockNoEnableByCMGMVersion(){
		// For server versions below 12, bill types 151, 11 and 45 lock the batch number and
		// production date. displayPtypeInfo calls this after its per-row enabling, so this rule
		// wins.
		if (cmgmVersion<12) {
			if (vchtype==151||vchtype==11||vchtype==45) {
				pBlockNo.setEnabled(false);
				ll_prodate.setClickable(false);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// The price-button test stands alone; the else-if chain begins at the batch-number test,
		// and none of its ids match the price button.
		int i = v.getId();
		if(i==R.id.ptype_button_price){
			ChangePrice();
		}
		if(i==R.id.ptype_button_blockno){
			ChangeBlockNo();
		}
		else if(i==R.id.ptype_edit_left){
			pPrice.requestFocus();
			queryPtype("<");
		}
		else if(i==R.id.ptype_edit_right){
			pPrice.requestFocus();
			queryPtype(">");
		}
		else if(i==R.id.ptype_unit){ //选择单位
	        // Single-choice dialog over unitItem, with the current unit (the tag minus 1)
	        // preselected. pUnit's tag must hold an Integer, as set from the row's "unit" value.
	        AlertDialog dlg = new AlertDialog.Builder(mContext)
            .setTitle(R.string.selectunit)
            .setSingleChoiceItems(unitItem,
            		((Integer)pUnit.getTag())-1,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            dialog.dismiss();
                            int oldtag = (Integer) pUnit.getTag();
                            // Choosing the unit already selected changes nothing.
                            if(oldtag!=whichButton+1){
                              unittag = whichButton+1;
                              pUnit.setTag(whichButton+1);
                              pUnit.setText(unitItem[whichButton]);              
                              // When prices may change, the price is first looked up again for the
                              // new unit through trackPtypePrice. If that gives 0, the current
                              // price is converted instead. For example, with unitrate 12 a
                              // base-unit price of 2.5 becomes 30 in unit 2, and going back gives
                              // 30 / 12 = 2.5. Going from unit 2 to unit 3 divides by unitrate and
                              // multiplies by unitrate2.
                              if(changePrice){                	
              				//原始单位价格
                          	fPrice=0.0;
                          	trackPtypePrice(pricetag);
                          	if(fPrice==0.0){  
                          	 Double fPriceText = ComFunc.StringToDouble(pPrice
                          	      .getText().toString()); //转换原始pricetext为f型
                                 
                          	      // If the field still shows the old price at 6 decimals, the
                          	      // unrounded fOldPrice is used, so repeated conversions do not
                          	      // add rounding error.
                          	      if(ComFunc.roundDouble(fOldPrice, 6)==ComFunc.roundDouble(
                          	        fPriceText, 6)){                   	       
                        	          fPrice=fOldPrice;
                        	      }else{                    	     
                        	           fPrice=fPriceText;
                        	      }    	      
                          	  if(oldtag==1 && whichButton+1==2){	//1转2
                          		fPrice = fPrice*unitrate;		
                          	}else if(oldtag==1 &&whichButton+1==3){
                        		fPrice = fPrice*unitrate2;	//1转3
                        	}else if(oldtag==2 && whichButton+1==3){	//2转3
                        		fPrice = (fPrice/unitrate*unitrate2);								
                        	}else if(oldtag==3 && whichButton+1==2){	//3转2
                        		fPrice = (fPrice/unitrate2*unitrate);		
                        	}else if(oldtag==3 && whichButton+1==1){	//3转1
                        		fPrice = (fPrice/unitrate2);		
                        	}else if(oldtag==2 && whichButton+1==1){	//2转1
                        		fPrice = (fPrice/unitrate);	
                        	}
                          	} 
                         
                          	// Both setText calls reach afterTextChanged. The discount is reset to
                          	// 1 first, then the new price runs Change case 1, which recomputes the
                          	// total, discount and tax values for the new unit.
                          	pDiscount.setText("1");
                          	pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));
                           }
                          }
                    }
            
            }).create();  
        			 dlg.show();
		}	
	}
	
	//单价修改，按用户类型选择
	private void ChangePrice(){		
		// Each item index plus 1 becomes the price code passed to setPtypePrice: 1 to 5 for trade
		// prices, 6 for retail, 7 for agreement. setPtypePrice writes pPrice, and the explicit
		// Change(1, …) recomputes everything from that text.
		final String[] list=this.getResources().getStringArray(R.array.wholesale);
		Dialog alertDialog = new AlertDialog.Builder( this )      				                        		                   
   	    .setTitle(R.string.PtypeDetailInfo_sub_choosewholesale)
   	    .setItems(list, new DialogInterface.OnClickListener(){   		    	
   	    	public void onClick(DialogInterface dialog, int which){
   	        setPtypePrice(which+1);
   	        pricetag= which+1;
   	        Change(1,pPrice.getEditableText(),6);	//重新计算所有值
   	        }   	        
   	    })
   	    .setNegativeButton(getRString(R.string.label_cancel),new DialogInterface.OnClickListener() {
   	   public void onClick(DialogInterface dialog, int which){   		 
   		   
   	      }   	 
   	    }).create();   	 
   	    alertDialog.show(); 
   	    
	}
	
	//批号查找，设置
	private void ChangeBlockNo(){
		// Opens the batch selector for this product and warehouse; onActivityResult takes its
		// answer.
		Intent intent = new Intent(mContext,BlockNoSelecter.class);
		intent.putExtra("ptypeid", typeid);
		intent.putExtra("ktypeid", ktypeid);    
		startActivityForResult(intent, TO_SELECT_BLOCKNO);       
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful batch selection is applied. SetProDateText runs before the custom
		// fields and goodsno are assigned, because an empty date makes it call ClearProDate, which
		// resets them. goodsno is kept only for versions below 12 on bill types 151, 11 and 45;
		// otherwise it is 0.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_BLOCKNO ) {
			pBlockNo.setText(data.getExtras().getString("blockno"));
			SetProDateText(data.getExtras().getString("prodate")); 
			userDefined01=data.getExtras().getString("custom1");
			userDefined02=data.getExtras().getString("custom2");			
			goodsno = ( cmgmVersion < 12 && ( vchtype == 151 || vchtype == 11 || vchtype == 45)? data.getExtras().getInt("goodsorder"):0);	 				
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//修改成本价
	private void setPrice(String priceField, String typeid, int unittag){
		// The column name is formatted into the SQL from the fixed names in getPrePriceField and
		// setPtypePrice. The product id and unit are bound arguments, so the price read is for the
		// currently chosen unit.
		fPrice = db.getDoubleFromSQL(String.format("select %s from t_base_ptypeunit where ptypeid = ? and nunit = ?", priceField), new String[] {typeid, String.valueOf(unittag)});
	}
	//获取往来单位默认价格
	private int getBtypePrePrice(String sBtypeid){
		// Reads the trading partner's default price code from t_base_btype.
		int preprice = 0;
		preprice = db.getIntFromSQL("select preprice from t_base_btype where typeid = ? ", new String[] {sBtypeid});
		return preprice;
	}
	//往来单位默认价格对应的价格字段
	private String getPrePriceField(int preprice) {
		// Partner codes 2 to 6 map to tradeprice1 to tradeprice5 and 7 maps to retailprice. For
		// example, 3 gives tradeprice2. Any other code gives an empty name, which trackPtypePrice
		// treats as "no price column".
		String priceField = "";
		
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
		default:
			break;
		}
		
		return priceField;
	}
	//选择往来单位 改变商品价格
	private void trackPtypePrice(int ptypePricetag) {
		// Code 7 means the agreement price.
		if (ptypePricetag == 7) {
			fPrice = getAgreementPrice();
		}
		// For codes below 7 with a partner selected, the partner's default price column wins.
		// pricetag becomes preprice minus 1, which is the same number ChangePrice uses for that
		// column; for example, preprice 3 gives tradeprice2 and pricetag 2. Partner code 19
		// selects the agreement price with pricetag 7. Any other code leaves fPrice as the caller
		// set it.
		if (ptypePricetag<7 && btypeid.compareTo("") != 0) {
			int preprice =getBtypePrePrice(btypeid);
			final String[] list=this.getResources().getStringArray(R.array.wholesale);
			String priceField = getPrePriceField(preprice);
			if (priceField.compareTo("") != 0) {
				pricetag=preprice-1;
				setPrice(priceField, typeid,unittag);
			} else {				
				if (preprice == 19) {//电子价格协议单价
					pricetag = 7;
					fPrice = getAgreementPrice();					
				} 
			}
		}
	}
	//获取有效电子价格协议单价，根据往来单位编号逐级向上查询协议单价
	private double getAgreementPrice() {
		// Partner ids are read as levels of 5 characters, and the lookup tries the longest prefix
		// first, then shorter ones. For example, a 10-character id is tried in full, then by its
		// first 5 characters, and the first positive price is returned. A 12-character id tries
		// only its 10- and 5-character prefixes. An empty id, or no match, gives 0.
		double agreementprice = 0.00;
		if (btypeid.length()>0) {
			int count = btypeid.length()/5;
			for (int i=count;i>0;i--){
				agreementprice = db.getDoubleFromSQL("select agreementprice from t_jxc_customeragreementprice where btypeid = ? and ptypeid= ? and nunit= ? " , 
				new String[] {btypeid.substring(0,i*5), typeid,String.valueOf(unittag)});
				if (agreementprice>0) {
					return agreementprice;
				}
			}
		}
		return agreementprice;
	}
	
	/**
	 * Codes 1 to 5 read tradeprice1 to tradeprice5, 6 reads retailprice and 7 the agreement price,
	 * all for the current unit. These codes are one lower than the partner codes in
	 * getPrePriceField. Any other code keeps fPrice, and the field is rewritten either way.
	 */
	private void setPtypePrice(int n){			
		final String[] list=this.getResources().getStringArray(R.array.wholesale);;
		String priceField;
		switch (n) {
		case 1:
			priceField = "tradeprice1";
			setPrice(priceField, typeid,unittag);
			break;
		case 2:
			priceField = "tradeprice2";
			setPrice(priceField, typeid,unittag);
			break;
		case 3:
			priceField = "tradeprice3";
			setPrice(priceField, typeid,unittag);
			break;
		case 4:
			priceField = "tradeprice4";
			setPrice(priceField, typeid,unittag);
			break;
		case 5:
			priceField = "tradeprice5";
			setPrice(priceField, typeid,unittag);
			break;
		case 6:
			priceField = "retailprice";
			setPrice(priceField, typeid,unittag);
			break;
		case 7:
			fPrice = getAgreementPrice();
			break;
		default:
			break;
		}
		pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));
	}
	
	/**
	 * 根据刚改变的控件重新计算相关值
	 * @param ret 取值为0~9，代表10个EditText
	 */
	private void Change(int ret,Editable s,int n){	
		// Receipts track only the total and stock adjustments only the quantity, with no derived
		// fields. For other bills, each setText below re-enters afterTextChanged and is ignored
		// because isCanChange is false. tmpunitrate stays 1, so every price is per the currently
		// chosen unit.
		if(isCanChange){  
			if (vchtype==4) { //收款单只请求金额
				fTotal=editStringToDouble(s, n);				
			}else if(vchtype==21){ //库存调整单只用数量计算
				fQty=editStringToDouble(s, n);	
			}
			else{
				isCanChange = false;
				try{
			double tmpunitrate = 1;
			
			switch (ret) {
			// Example: quantity 3, price 2.5 and discount 0.9 give total 7.50, discount total 6.75
			// and discount price 2.25. A discount below 0.0001 is treated as 1. With quantity 0
			// the discount price keeps its previous value.
			case 0: 	//修改数量										
				fQty=editStringToDouble(s, n);		
				
				fTotal = ComFunc.roundDouble(fQty*fPrice/tmpunitrate,2);
				pTotal.setText(ComFunc.TotalZeroToEmpty(fTotal));
				setPriceEnabled();
				
				if(fDiscount<0.0001){ //若折扣为零，赋值为1.0
					fDiscount = 1.0;
					pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
				}		
				fDiscountTotal = ComFunc.roundDouble(fTotal*fDiscount,2);
				pDiscountTotal.setText(ComFunc.TotalZeroToEmpty(fDiscountTotal));
				if(fQty!=0){
					fDiscountPrice = ComFunc.roundDouble(fDiscountTotal/fQty,6);
					pDiscountPrice.setText(ComFunc.PriceZeroToEmpty(fDiscountPrice));
				}			
				setTaxData();
				break;
			// The previous price is kept in fOldPrice for the unit dialog. Discount values are
			// taken from the unrounded quantity × price, so they are rounded only once.
			case 1: //修改单价										
				fOldPrice = fPrice;
				fPrice=editStringToDouble(s, n);	
				fTotal = ComFunc.roundDouble(fQty*fPrice/tmpunitrate,2); //总额
				pTotal.setText(ComFunc.TotalZeroToEmpty(fTotal));
				
				setDiscountData(fQty*fPrice/tmpunitrate);
				setTaxData();
				
				break;
			// The price is derived back from the total. For example, total 10 with quantity 4
			// gives price 2.5. With quantity 0 both prices become 0 and the discount total still
			// follows the total.
			case 2: //修改总额										
				fTotal=editStringToDouble(s, n);	
				if(fDiscount<0.0001){
					fDiscount = 1.0;
					pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
				}
				if(fQty!=0){
					fPrice = fTotal*tmpunitrate/fQty;
					pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));
					setDiscountData(fTotal);
				}else{ 
					fPrice=0.0;
					pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));
					fDiscountPrice=0.0;
					pDiscountPrice.setText(ComFunc.PriceZeroToEmpty(fDiscountPrice));
					fDiscountTotal = ComFunc.roundDouble(fTotal*fDiscount,2);
					pDiscountTotal.setText(ComFunc.TotalZeroToEmpty(fDiscountTotal));
				}
				
				setTaxData();
				
				break;
			// The discount is capped at 10. When it is exactly 1, the discount price equals the
			// price, so there is no drift from dividing a total rounded to 2 places by the
			// quantity.
			case 3:	//修改折扣										
				fDiscount=editStringToDouble(s, n);
				if(fDiscount>10){
					fDiscount = 10.0;
					pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
					pDiscount.setSelection(pDiscount.length());	//光标在最末尾
				}
				fDiscountTotal = ComFunc.roundDouble(fTotal*fDiscount,2);
				pDiscountTotal.setText(ComFunc.TotalZeroToEmpty(fDiscountTotal));
				if(fQty!=0){
					if (fDiscount==1) {
						fDiscountPrice= ComFunc.roundDouble(fPrice*fDiscount,6);
					}else {
						fDiscountPrice = ComFunc.roundDouble(fDiscountTotal/fQty,6);
					}
					
				}else{
					fDiscountPrice = ComFunc.roundDouble(fPrice*fDiscount,6);
				}
				pDiscountPrice.setText(ComFunc.PriceZeroToEmpty(fDiscountPrice));
				
				setTaxData();
				
				break;
			// The discount price must have the same sign as the price, and a lone "-" counts as
			// negative for a positive price. A rejected value restores the snapshot fields and
			// returns; finally still clears the guard. Example: price 5 and discount price 4 give
			// discount 0.8, and quantity 3 gives discount total 12.
			case 4:
				fDiscountPrice=editStringToDouble(s, n);
				if(fPrice!=0){
					if ((fPrice>0&&(fDiscountPrice<0||s.toString().equals("-"))) || 
							(fPrice<0&&fDiscountPrice>0)) {
						Toast.makeText(this, R.string.discount_outofbounds, Toast.LENGTH_LONG).show();
						pDiscountPrice.setText(beforestr);
						pDiscount.setText(beforediscount);
						pDiscountTotal.setText(beforediscounttotal);
						pDiscountPrice.setSelection(pDiscountPrice.length()); //光标在最末尾
						return;
					}else {
						fDiscount = ComFunc.roundDouble(fDiscountPrice/fPrice,4);
						pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
						fDiscountTotal=ComFunc.roundDouble(fQty*fDiscountPrice,2);
						pDiscountTotal.setText(ComFunc.TotalZeroToEmpty(fDiscountTotal));
					}					
				}else { //只有单价才能输入折扣额
					if (fQty != 0) {
						pDiscountPrice.setText("");
						ToastManager.show(this, R.string.needinputprice);
					}
				}			
				setTaxData();
				break;
			// With quantity and price set, discount = discount total / total (4 places) and
			// discount price = discount total / quantity. The sign must match the total, as in
			// case 4. With quantity 0, both prices are zeroed. If the total is also 0, the
			// discount becomes 1 and the total is set to the discount total.
			case 5:
				
				fDiscountTotal=editStringToDouble(s, n);
				if(fQty!=0){
					if(fPrice!=0){
						if(fTotal!=0){
							if ((fTotal>0&&(fDiscountTotal<0||s.toString().equals("-"))) || 
									(fTotal<0&&fDiscountTotal>0)) {
								Toast.makeText(this, R.string.discount_outofbounds, Toast.LENGTH_LONG).show();
								pDiscountTotal.setText(beforestr);
								pDiscount.setText(beforediscount);
								pDiscountPrice.setText(beforediscountprice);
								pDiscountTotal.setSelection(pDiscountTotal.length()); //光标在最末尾
								return;
							}else {
								fDiscount= ComFunc.roundDouble(fDiscountTotal/fTotal,4);
								pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
							}							
						}else{
							fDiscount = 1.0;
							pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
						}
						
						fDiscountPrice=fDiscountTotal/fQty;
						pDiscountPrice.setText(ComFunc.PriceZeroToEmpty(fDiscountPrice));
					}else{
						pDiscountTotal.setText("");
						ToastManager.show(this, R.string.needinputprice);
					}									
				}else{
					fPrice=0.0;
					pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));
					fDiscountPrice=0.0;
					pDiscountPrice.setText(ComFunc.PriceZeroToEmpty(fDiscountPrice));
					
					if(fTotal!=0){
						if ((fTotal>0&&(fDiscountTotal<0||s.toString().equals("-"))) || 
								(fTotal<0&&fDiscountTotal>0)) {
							Toast.makeText(this, R.string.discount_outofbounds, Toast.LENGTH_LONG).show();
							pDiscountTotal.setText(beforestr);
							pDiscount.setText(beforediscount);
							pDiscountPrice.setText(beforediscountprice);
							pDiscountTotal.setSelection(pDiscountTotal.length()); //光标在最末尾
							return;
						}else {
							fDiscount=fDiscountTotal/fTotal;
							pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
						}							
					}else{
						fDiscount = 1.0;
						pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
						
						fTotal = ComFunc.roundDouble(fDiscountTotal/fDiscount,2);
						pTotal.setText(ComFunc.TotalZeroToEmpty(fTotal));
					}
				}	
				setTaxData();
				break;	

			// The tax rate is clamped to 0 to 100 before the tax values are recomputed.
			case 6:
				fTax=editStringToDouble(s, n);
				if(fTax<0){
					fTax = 0.0;
					pTax.setText(ComFunc.DataToEmptyTwoPoint(fTax));
				}else if(fTax>100){
					fTax = 100.0;
					pTax.setText(ComFunc.DataToEmptyTwoPoint(fTax));
					pTax.setSelection(pTax.length()); //光标在最末尾
				}
				
				setTaxData();
				
				break;
			// The tax price includes tax, so price = tax price / (1 + rate / 100). For example,
			// 11.3 at 13% gives 10. The tax totals are computed here rather than in setTaxData, so
			// the typed tax price is not overwritten.
			case 7:
				fTaxPrice=editStringToDouble(s, n);
				fPrice=fTaxPrice/((fTax+100)/100);
				pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));						
				
				fTotal = ComFunc.roundDouble(fQty*fPrice/tmpunitrate,2);
				pTotal.setText(ComFunc.TotalZeroToEmpty(fTotal));
				
				setDiscountData(fQty*fPrice/tmpunitrate);
				
				fTaxtotal = ComFunc.roundDouble(fDiscountTotal*fTax/100,2);
				fTax_total = fDiscountTotal + fTaxtotal;
				pTaxtotal.setText(ComFunc.TotalZeroToEmpty(fTaxtotal));
				pTax_total.setText(ComFunc.TotalZeroToEmpty(fTax_total));
				
				break;
			// The rate is derived back as tax amount / discount total × 100; for example, 13 on
			// 100 gives 13. A rate outside 0 to 100 restores the previous tax amount. With
			// quantity 0 the rate and tax-inclusive values stay unchanged.
			case 8:
				
				fTaxtotal = editStringToDouble(s, n);
				Double varTax = ComFunc.roundDouble(fTaxtotal/fDiscountTotal*100,2);
				if(varTax>100 || varTax<0){
					Toast.makeText(this, R.string.tax_outofbounds, Toast.LENGTH_LONG).show();					
					fTaxtotal = ComFunc.roundDouble(ComFunc.StringToDouble(beforetaxtotal),2);
					pTaxtotal.setText(beforetaxtotal);
					pTaxtotal.setSelection(pTaxtotal.length()); //光标在最末尾			
				}else{
					if(fQty!=0){
						fTax=varTax;
						pTax.setText(ComFunc.DataToEmptyTwoPoint(fTax));
						fTax_total = fDiscountTotal+fTaxtotal;
						fTaxPrice = ComFunc.roundDouble(fTax_total/fQty,6);
						pTaxPrice.setText(ComFunc.PriceZeroToEmpty(fTaxPrice));
						pTax_total.setText(ComFunc.TotalZeroToEmpty(fTax_total));
					}
				}					
				break;
			// The tax-inclusive total is split back into its parts. For example, 113 at 13% gives
			// tax 13 and discount total 100. Then total = discount total / discount and price =
			// total / quantity, with a zero discount first treated as 1.
			case 9:
				fTax_total=editStringToDouble(s, n);
	
				if(fQty!=0){
					fTaxPrice = ComFunc.roundDouble(fTax_total/fQty,6);
				}else{
					fTaxPrice = 0.0;
				}
				pTaxPrice.setText(ComFunc.PriceZeroToEmpty(fTaxPrice));
				
				fTaxtotal = ComFunc.roundDouble((fTax_total/((fTax+100)/100))*(fTax/100),2);					
				pTaxtotal.setText(ComFunc.TotalZeroToEmpty(fTaxtotal));
				
				fDiscountTotal=fTax_total-fTaxtotal;
				pDiscountTotal.setText(ComFunc.TotalZeroToEmpty(fDiscountTotal));
				if(fDiscount<0.0001){
					fDiscount = 1.0;
					pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
				}
				if(fQty!=0){
					fDiscountPrice = ComFunc.roundDouble(fDiscountTotal/fQty,6);
				}
				pDiscountPrice.setText(ComFunc.PriceZeroToEmpty(fDiscountPrice));
				
				fTotal = ComFunc.roundDouble(fDiscountTotal/fDiscount,2);
				pTotal.setText(ComFunc.TotalZeroToEmpty(fTotal));
				if(fQty!=0){
					fPrice = ComFunc.roundDouble((fDiscountTotal/fDiscount)/fQty,6);
				}					
				pPrice.setText(ComFunc.PriceZeroToEmpty(fPrice));
				
				break;
			default:
				break;
			}
			
			}finally{
				isCanChange = true;
			}
			}
		}
	}
	  //折扣相关
	private void setDiscountData(Double fTotalNotRound) {
		if(fDiscount<0.0001){
			fDiscount = 1.0;
			pDiscount.setText(ComFunc.DataToEmptyFourPoint(fDiscount));
		}
		fDiscountTotal = ComFunc.roundDouble(fTotalNotRound*fDiscount,2);
		pDiscountTotal.setText(ComFunc.TotalZeroToEmpty(fDiscountTotal));
		if(fQty!=0){
			fDiscountPrice = ComFunc.roundDouble(fDiscountTotal/fQty,6);
		}else{
			fDiscountPrice = ComFunc.roundDouble(fPrice*fDiscount,6);
		}
		pDiscountPrice.setText(ComFunc.PriceZeroToEmpty(fDiscountPrice));
	}
	
	//税额相关
	private void setTaxData() {
		// The tax amount is based on the discounted total. For example, 100 at 13% gives tax 13
		// and a tax-inclusive total of 113, and quantity 4 gives a tax price of 28.25. With
		// quantity 0 the tax price is the discount price × (1 + rate / 100).
		fTaxtotal = ComFunc.roundDouble(fDiscountTotal*fTax/100,2);							
		fTax_total = fDiscountTotal + fTaxtotal;		
		if(fQty!=0){
			fTaxPrice = ComFunc.roundDouble(fTax_total/fQty,6);
		}else{
			fTaxPrice = ComFunc.roundDouble(fDiscountPrice*((fTax+100)/100),6);
		}
		pTaxPrice.setText(ComFunc.PriceZeroToEmpty(fTaxPrice));
		pTaxtotal.setText(ComFunc.TotalZeroToEmpty(fTaxtotal));
		pTax_total.setText(ComFunc.TotalZeroToEmpty(fTax_total));
	}
	
	//单品改价
	private void setPriceEnabled() {
		// On price-controlled bills with price permission, and for non-gift rows, the price,
		// change-price button and discount price are editable only while the quantity is nonzero.
		// On discount-controlled bills, the discount price stays disabled without discount
		// permission. Called after each quantity edit.
		if(billCommonInf.IsControlChangePriceBill(vchtype) && isAllowChangePrice){ 					
			if(!pGift.isChecked()){
				pPrice.setEnabled(fQty!=0);
				pChangePrice.setEnabled(fQty!=0);
				pDiscountPrice.setEnabled(!(fQty==0));
			}

		}
		if (billCommonInf.IsControlChangeDiscountBill(vchtype) && isAllowChangePrice) {
			if (!changeDiscount) {
				pDiscountPrice.setEnabled(false);
			}
		}
	}
	
	/**
	 * Caps the decimals at `digit` by deleting the one character just past the limit, which suits
	 * typing one character at a time. For example, digit 2 and "1.234" become "1.23". A leading
	 * dot is parsed with zeros added, so ".5" reads as 0.5. Empty text gives 0. The deletion edits
	 * the field's own Editable.
	 */
	private double editStringToDouble(Editable edit,int digit) {
		String temp = edit.toString();
		double d = 0;
		if (temp.compareTo("") == 0) {
			d = 0;
		}else{
			int posDot = temp.indexOf(".");
			if (posDot == 0) {
				if (temp.length()-1 > digit) {
					edit.delete(digit+1,digit+2);
				}
				d = ComFunc.StringToDouble(String.format("0%s0",edit.toString()));
			} else{
				if (posDot > 0 && temp.length() - posDot -1 > digit ) {
					edit.delete(posDot + digit +1, posDot + digit +2);
				}
				d = ComFunc.StringToDouble(edit.toString());
			}
		}
		return d;
	}
	
	/**
	 * 根据flag进行前后查询
	 * @param flag
	 */
	private void queryPtype(String flag){
		// "=" only shows the current row. "<" and ">" save it first and stay put if validation
		// fails. The == comparison works because every caller passes a string literal, and Java
		// interns literals. At either end of the list a message is shown after the save, without
		// moving.
		if(flag == "="||SavePtypeInfo()) {
			if(flag == "<") {
				if(selectedIndex == minIndex) { //已到第一行
					ToastUtil.showMessage(mContext, R.string.PtypeDetailInfo_msg_nobefore);
					return;
				}else {
					selectedIndex--;
				}
			}else if(flag == ">") {			
				if(selectedIndex == listItem.size()-1) { //已到最后一行
					ToastUtil.showMessage(mContext, R.string.PtypeDetailInfo_msg_nonext);
					return;
				}else {
					selectedIndex++;
				}
			}
		}else {
			return;
		}
		displayPtypeInfo(listItem.get(selectedIndex),flag);
	}

	/**
	 *	控件赋值 
	 * @param row
	 * @param flag
	 */
	private void displayPtypeInfo(HashMap<String, Object> row,String flag) {
		
		// All ten watched fields are detached so that filling them does not run Change; finally
		// reattaches them even if a missing key or a bad cast throws.
		pQty.removeTextChangedListener(this);
		pPrice.removeTextChangedListener(this);
		pDiscount.removeTextChangedListener(this);
		pTotal.removeTextChangedListener(this);
		pDiscountPrice.removeTextChangedListener(this);
		pDiscountTotal.removeTextChangedListener(this);
		pTax.removeTextChangedListener(this);
		pTaxPrice.removeTextChangedListener(this);
		pTaxtotal.removeTextChangedListener(this);
		pTax_total.removeTextChangedListener(this);
		try{
			// Every key read here with toString must be present and non-null in the row map.
			typeid = row.get("typeid").toString();
			if(vchtype!=4){
				unitrate = (Double)row.get("unitrate");
				unitrate2 = (Double)row.get("unitrate2");
			}
			
			ptype_Edit_Fullname.setText((String)row.get("fullname"));
			ptype_edit_usercode.setText((String)row.get("usercode"));
			
			if(vchtype!=4){
				if(flag == "<") {
					ptype_Edit_Fullname.startAnimation(ani1);
					ptype_edit_usercode.startAnimation(ani1);
				}else if(flag == ">") {
					ptype_Edit_Fullname.startAnimation(ani2);
					ptype_edit_usercode.startAnimation(ani2);
				}
			}
			
			// Values are parsed for the calculations while the fields show the row's own text.
			// fOldPrice and fSourceDiscount start from the loaded price and discount.
			fTotal = ComFunc.StringToDouble(row.get("total").toString());
			fPrice = ComFunc.StringToDouble(row.get("price").toString());
			fOldPrice = fPrice;
			fQty = ComFunc.StringToDouble(row.get("qty").toString());
			fDiscount = ComFunc.StringToDouble(row.get("discount").toString());
			fSourceDiscount = ComFunc.StringToDouble(row.get("discount").toString());
			fDiscountPrice = ComFunc.StringToDouble(row.get("discountprice").toString());
			fDiscountTotal = ComFunc.StringToDouble(row.get("discounttotal").toString());
			fTax = ComFunc.StringToDouble(row.get("tax").toString());
			fTaxPrice = ComFunc.StringToDouble(row.get("taxprice").toString());
			fTaxtotal = ComFunc.StringToDouble(row.get("taxtotal").toString());
			fTax_total = ComFunc.StringToDouble(row.get("tax_total").toString());
			
			pTotal.setText(row.get("total").toString());
			pPrice.setText(row.get("price").toString());
			pDiscountTotal.setText(row.get("discounttotal").toString());				
			pDiscountPrice.setText(row.get("discountprice").toString());
			pQty.setText(row.get("qty").toString());
			pDiscount.setText(ComFunc.ZeroToEmpty(fDiscount));
			pTax.setText(ComFunc.ZeroToEmpty(fTax));
			pTaxPrice.setText(row.get("taxprice").toString());
			pTaxtotal.setText(row.get("taxtotal").toString());
			pTax_total.setText(row.get("tax_total").toString());
			pComment.setText(row.get("comment").toString());
			pUnit.setTag(row.get("unit"));
			
			// unittag follows the row's unit so that later price lookups query the right unit.
			unittag = ComFunc.StringToInt(row.get("unit").toString());
			if (vchtype!=4) {
				if(!isReadonly) {
					// For vchtype 11, a row whose "snRelationDlyorder" is above 0 has its quantity
					// and unit locked (the source comment calls it a red-reversal quantity). In
					// that case, rows with batch management also lock the batch number and date.
					// Batch controls are otherwise enabled only when the row's bblockno is 1.
					String snRelationDlyorder = "0";
					if (listItem.get(selectedIndex).containsKey("snRelationDlyorder")) {
						snRelationDlyorder = listItem.get(selectedIndex).get("snRelationDlyorder").toString();
					}
					if(Integer.valueOf(row.get("bblockno").toString()) ==1){	//判断是否启用批号管理
						pBlockNo.setEnabled(true);
						ll_prodate.setClickable(true);
						pChangeBlockNo.setEnabled(true);		
						if (vchtype==11) {
							//当数量是红冲数量时禁止编辑
							if (Integer.valueOf(snRelationDlyorder)>0) {
								pBlockNo.setEnabled(false);
								ll_prodate.setClickable(false);
								pChangeBlockNo.setEnabled(false);	
								pQty.setEnabled(false);		
								pUnit.setEnabled(false);
							}else {
								pBlockNo.setEnabled(true);
								ll_prodate.setClickable(true);
								pChangeBlockNo.setEnabled(true);	
								pQty.setEnabled(true);		
								pUnit.setEnabled(true);
								
							}
						}						
					}
					else{
						pBlockNo.setEnabled(false);
						ll_prodate.setClickable(false);
						pChangeBlockNo.setEnabled(false);		
						if (vchtype==11) {
							//当数量是红冲数量时禁止编辑
							if (Integer.valueOf(snRelationDlyorder)>0) {								
								pQty.setEnabled(false);		
								pUnit.setEnabled(false);
							}else {
								pQty.setEnabled(true);		
								pUnit.setEnabled(true);
							}
						}
					}
					// Applied last so that the version rule overrides the per-row enabling above.
					setBlockNoEnableByCMGMVersion(); //根据版本设置是否启用批号
					if (customKeyboard != null) {
						// Gives the custom keyboard the freshly loaded quantity as its starting
						// text.
						customKeyboard.setBeforeText(pQty.getText().toString());
					}
				}
				
				if(pBlockNo!=null){
					pBlockNo.setText(row.get("blockno").toString());
				}
				
				// Must come before goodsno and the custom fields are set, because an empty date
				// runs ClearProDate, which resets them.
				SetProDateText(row.get("prodate").toString());				
				//从云盘获取的参数
				goodsno = Integer.parseInt(row.get("goodsno").toString());
				userDefined01=row.get("userdefined01").toString();
				userDefined02=row.get("userdefined02").toString();
				
				if(pFreedom01!=null){
					pFreedom01.setText(row.get("freedom01").toString());
				}
				if(pFreedom02!=null){
					pFreedom02.setText(row.get("freedom02").toString());
				}
				if(pFreedom03!=null){
					pFreedom03.setText(row.get("freedom03").toString());
				}
				
				// Rows without a "gift" key are shown as non-gift, and their field enabling is
				// left as it is.
				if(row.containsKey("gift")) {
					
					pGift.setChecked(Integer.valueOf(row.get("gift").toString())==1);
					setEditViewEnable(pGift.isChecked());
				}else{
					pGift.setChecked(false);
				}
				
				// Unit names come from the product record, with placeholder labels for empty
				// names. unitItem holds three entries only when the system uses more than two
				// units.
				db.queryForObject(new SQLiteTemplate.RowMapper<Cursor>(){
					@Override
					public Cursor mapRow(Cursor cursor, int index) {
						String unit1 = cursor.getString(0).equals("") ? "未设置基本单位" : cursor.getString(0);
						String unit2 = cursor.getString(1).equals("") ? "未设置辅助单位" : cursor.getString(1);
						String unit3 = cursor.getString(2).equals("") ? "未设置辅助单位2" : cursor.getString(2);
						
						if (WlbMiddlewareApplication.unitCount>2) { //设置系统单位数目
							unitItem = new String[]{unit1,unit2,unit3};
						}else{
							unitItem = new String[]{unit1,unit2};
						}
						
						return cursor;
					}}, "select unit1, unit2,unit3 from t_base_ptype where typeid = ?", new String[]{typeid});

				// Read-only rows show the stored name under "unit" plus the number; for example,
				// unit 2 reads key "unit2". Editable rows index unitItem by the unit minus 1.
				if(isReadonly) {
					pUnit.setText(row.get("unit" + row.get("unit")).toString());
				}else {
					pUnit.setText(unitItem[(Integer) row.get("unit")-1]);
				}
				
				if(!isReadonly) {
					
					if(pQty.isEnabled()) pQty.requestFocus();
					else pPrice.requestFocus();
					
					pQty.selectAll();
				}
			}else{
				
				if(!isReadonly) {
					pTotal.requestFocus();	
					pTotal.selectAll();
				}
			}
			
		}finally{
			pQty.addTextChangedListener(this);
			pPrice.addTextChangedListener(this);
			pDiscount.addTextChangedListener(this);
			pTotal.addTextChangedListener(this);
			pDiscountPrice.addTextChangedListener(this);
			pDiscountTotal.addTextChangedListener(this);
			pTax.addTextChangedListener(this);
			pTaxPrice.addTextChangedListener(this);
			pTaxtotal.addTextChangedListener(this);
			pTax_total.addTextChangedListener(this);
			
			// A new listener replaces the previous one on each display. Checking a gift hides the
			// custom keyboard and locks the price fields, and unchecking restores the enabling
			// rules.
			pGift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean checked) {
					//隐藏自定义键盘------------
					if(checked && customKeyboard != null) { //开始选中 赠品
						customKeyboard.hide(true);
					}
	
					setEditViewEnable(checked);
				}
			});
		}
		
		// A zero quantity always ends with the price, change-price, discount-price and tax-price
		// controls disabled, whatever was enabled above.
		if(fQty==0){
			pPrice.setEnabled(false);
			pChangePrice.setEnabled(false);
			pDiscountPrice.setEnabled(false);
			pTaxPrice.setEnabled(false);
		}
	}
    /**
     * flag==true 赠品，不可编辑
     * @param flag
     */
	private void setEditViewEnable(boolean flag) {
		// Gift rows get a zero total and locked price, discount and tax controls; the quantity
		// stays editable. Unchecking reapplies changeBill, or dealWithReadOnly when read-only.
		// When the watchers are attached, the "0.00" text runs Change case 2.
		if(flag) {
			pTotal.setText("0.00");
			pChangePrice.setEnabled(false);
			pTotal.setEnabled(false);
			pPrice.setEnabled(false);
			pDiscount.setEnabled(false);
			pDiscountPrice.setEnabled(false);
			pDiscountTotal.setEnabled(false);
			pTax.setEnabled(false);
			pTaxPrice.setEnabled(false);
			pTaxtotal.setEnabled(false);
			pTax_total.setEnabled(false); 
		}else {
			if(!isReadonly) {
				changeBill();
			}else {
				dealWithReadOnly();
			}
		}
	}
	
	/**
	 * 设置赠品状态,进入时的初次状态
	 */
	private void setGiftState() {
		
		// The gift checkbox appears only for bill types 34, 6, 11 and 45, and is enabled only with
		// the gift permission.
		isGift = searchIsGift();
		if(vchtype == 34 || vchtype == 6 || vchtype == 11 || vchtype == 45) {
			pGift.setVisibility(View.VISIBLE);
			if(isGift) { //有权限则可设置赠品
				pGift.setEnabled(true);
			}else {
				pGift.setEnabled(false);
			}
		}else {
			pGift.setVisibility(View.GONE);
		}
	}
	
	private boolean SavePtypeInfo(){
		// Read-only returns success without writing anything. Goods bills, stock adjustments (21)
		// and receipts (4) each validate and write their own field sets. Any other vchtype writes
		// nothing and returns true.
		if(isReadonly)return true;
		if(vchtype==151||vchtype==150 ||vchtype==11|| vchtype==45|| vchtype==6|| vchtype==34){
			double	total=0,qty=0,discountprice=0,discount=0,price=0,
					discounttotal=0,tax=0,taxtotal=0,tax_total=0,taxprice=0;
			total=ComFunc.roundDouble(ComFunc.StringToDouble(pTotal.getText().toString()), 2);
			qty=ComFunc.StringToDouble(pQty.getText().toString());

			//折扣字段隐藏时，按原折扣计算折后值
			boolean discountVisible=db.getStringFromSQL("select [visible] from t_base_vchconfigdetail where vchtype=? and [titlename] = ?", new String[]{String.valueOf(vchtype),"折扣"}).equals("1");
			if (discountVisible){
				discount=ComFunc.StringToDouble(pDiscount.getText().toString());
				discounttotal=ComFunc.roundDouble(ComFunc.StringToDouble(pDiscountTotal.getText().toString()), 2);
				discountprice=ComFunc.StringToDouble(pDiscountPrice.getText().toString());
			} else{
				if (fSourceDiscount>0) {
					discount = fSourceDiscount;
				}else{
					discount = 1;
				}
				
				discounttotal = ComFunc.roundDouble(total*discount,2);
				
				if (qty == 0) {
					discountprice = 0; 
				}else {
					discountprice = discounttotal/qty;
				}
			}
			
			tax=ComFunc.StringToDouble(pTax.getText().toString());
			taxprice=ComFunc.StringToDouble(pTaxPrice.getText().toString());
			taxtotal=ComFunc.StringToDouble(pTaxtotal.getText().toString());
			tax_total=ComFunc.StringToDouble(pTax_total.getText().toString());
			// Quantity rules differ by type. 151 and 150 need a positive quantity. 11 needs a
			// nonzero quantity, so negatives pass. 45, 6 and 34 are refused only when both the
			// quantity and the discount total are zero or below.
			if(vchtype==151||vchtype==150){		
				if(qty<=0){
					Toast.makeText(this, R.string.PtypeDetailInfo_msg_wrongzerocunhuo, Toast.LENGTH_LONG).show();	
					pQty.requestFocus();
					return false;
				}
			}else if(vchtype==11){
				if(vchtype==11&&qty==0){
					Toast.makeText(this, R.string.PtypeDetailInfo_msg_wrongzerocunhuo, Toast.LENGTH_LONG).show();	
					pQty.requestFocus();
					return false;
				}
			}else if(qty<=0&&discounttotal<=0){
					Toast.makeText(this, R.string.PtypeDetailInfo_msg_wrongzerocunhuo, Toast.LENGTH_LONG).show();	
					pQty.requestFocus();
					return false;
			}
			// Every amount is limited to an absolute value of 1E08. The discount must be nonzero
			// and below 10, and the tax rate must be in [0, 100). The first failure focuses its
			// field and stops the save.
			if(Math.abs(qty)>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargecunhuo, Toast.LENGTH_LONG).show();
				pQty.requestFocus();
				return false;
			}
			price=ComFunc.StringToDouble(pPrice.getText().toString());
			if(price<0){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wrongpriceminus, Toast.LENGTH_LONG).show();
				pPrice.requestFocus();
				return false;
			}
			if(Math.abs(price)>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargeprice, Toast.LENGTH_LONG).show();	
				pPrice.requestFocus();
				return false;
			}
			if(Math.abs(total)>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargetotal, Toast.LENGTH_LONG).show();	
				pTotal.requestFocus();
				return false;
			}
			if(discount==0 ){
				ToastUtil.showMessage(this, R.string.PtypeDetailInfo_msg_wrongzerodiscount);
				pDiscount.requestFocus();
				return false;
			}
			if(discount>=10){
				ToastUtil.showMessage(this, R.string.PtypeDetailInfo_msg_wrongpassTendiscount);
				pDiscount.requestFocus();
				return false;
			}
			
			if(Math.abs(discountprice)>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargediscountprice, Toast.LENGTH_LONG).show();	
				pDiscountPrice.requestFocus();
				return false;
			}
			if(Math.abs(discounttotal)>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargediscounttotal, Toast.LENGTH_LONG).show();	
				pDiscountTotal.requestFocus();
				return false;
			}
			if(tax<0){
				ToastUtil.showMessage(this, R.string.PtypeDetailInfo_msg_wronglessthantax);
				pTax.requestFocus();
				return false;
			}
			if(tax>=100){
				ToastUtil.showMessage(this, R.string.PtypeDetailInfo_msg_wrongmorethantax);
				pTax.requestFocus();
				return false;
			}
			if(Math.abs(taxprice)>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargetaxprice, Toast.LENGTH_LONG).show();	
				pTaxPrice.requestFocus();
				return false;
			}
			if(Math.abs(taxtotal)>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargetaxtotal, Toast.LENGTH_LONG).show();	
				pTaxtotal.requestFocus();
				return false;
			}
			if(Math.abs(tax_total)>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargetax_total, Toast.LENGTH_LONG).show();	
				pTax_total.requestFocus();
				return false;
			}
			
			// Writes formatted text into the shared row map in place. The price is read again from
			// its field rather than taken from fPrice.
			HashMap<String, Object> row = listItem.get(selectedIndex);
			row.put("price", ComFunc.PriceZeroToEmpty(ComFunc.StringToDouble(pPrice.getText().toString())));
			row.put("qty", ComFunc.QtyZeroToEmpty(qty));
			row.put("total", ComFunc.TotalZeroToEmpty(total));
			row.put("discount", ComFunc.DataToEmptyFourPoint(discount));
			row.put("discountprice", ComFunc.PriceZeroToEmpty(discountprice));
			row.put("discounttotal", ComFunc.TotalZeroToEmpty(discounttotal));
			row.put("tax", ComFunc.DataToEmptyTwoPoint(tax));
			row.put("taxprice", ComFunc.PriceZeroToEmpty(taxprice));
			row.put("taxtotal", ComFunc.TotalZeroToEmpty(taxtotal));
			row.put("tax_total", ComFunc.TotalZeroToEmpty(tax_total));

			row.put("unit", pUnit.getTag());
			
			row.put("comment", pComment.getText().toString());
			
			row.put("freedom01", pFreedom01.getText().toString());
			row.put("freedom02", pFreedom02.getText().toString());
			row.put("freedom03", pFreedom03.getText().toString());
			
			//保存批号云盘参数
			row.put("blockno", pBlockNo.getText().toString());
			row.put("prodate",pProDate.getText().toString());
			row.put("userdefined01",  userDefined01);
			row.put("userdefined02",  userDefined02);
			row.put("goodsno",  goodsno);
			row.put("gift", pGift.isChecked()?1:0);
			
			// Rebuilds the receipt display strings from the updated row.
			calcDisplayField(row);
		}
		/**
		 *  库存调整单
		 */
		else if(vchtype==21){
			// Stock adjustments keep only the quantity; every money field is stored as 0.
			if(ComFunc.StringToDouble(pQty.getText().toString())==0){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wrongzerocunhuo, Toast.LENGTH_LONG).show();	
				pQty.requestFocus();
				return false;
			}
			if(Math.abs(ComFunc.StringToDouble(pQty.getText().toString()))>1E08){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wronglargecunhuo, Toast.LENGTH_LONG).show();	
				pQty.requestFocus();
				return false;
			}
			HashMap<String, Object> row = listItem.get(selectedIndex);
			row.put("price", 0);
			row.put("qty", ComFunc.QtyZeroToEmpty(ComFunc.StringToDouble(pQty.getText().toString())));
			row.put("discount", 0);
			row.put("total", 0);
			row.put("discountprice", 0);
			row.put("discounttotal", 0);
			row.put("tax", 0);
			row.put("taxprice",0);
			row.put("taxtotal", 0);
			row.put("tax_total", 0);
			row.put("unit", pUnit.getTag());
			row.put("comment", pComment.getText().toString());
			
			row.put("freedom01", pFreedom01.getText().toString());
			row.put("freedom02", pFreedom02.getText().toString());
			row.put("freedom03", pFreedom03.getText().toString());
			
			row.put("blockno", pBlockNo.getText().toString());
			row.put("prodate",pProDate.getText().toString());
			row.put("userdefined01",  userDefined01);
			row.put("userdefined02",  userDefined02);
			row.put("goodsno",  goodsno);
			row.put("gift", 0);
			calcDisplayField(row);
		}
		/**
		 * 收款单
		 */
		
		else if(vchtype==4){
			// Receipts keep only the amount. It must be nonzero unless the gift box is checked,
			// and discount total and tax-inclusive total both copy it.
			if(ComFunc.StringToDouble(pTotal.getText().toString())==0 && !pGift.isChecked()){
				Toast.makeText(this, R.string.PtypeDetailInfo_msg_wrongzeroqty, Toast.LENGTH_LONG).show();	
				pTotal.requestFocus();
				return false;
			}
			if(Math.abs(ComFunc.StringToDouble(pTotal.getText().toString()))>1E08){
				Toast.makeText(this, R.string.MakeCollectionsBill_msg_wronglargetotal, Toast.LENGTH_LONG).show();	
				pTotal.requestFocus();
				return false;
			}
			HashMap<String, Object> row = listItem.get(selectedIndex);
			row.put("price", 0);
			row.put("qty", 0);
			row.put("discount", 0);
			row.put("total", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(pTotal.getText().toString())));
			row.put("discountprice", 0);
			row.put("discounttotal", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(pTotal.getText().toString())));
			row.put("tax", 0);
			row.put("taxprice",0);
			row.put("taxtotal", 0);
			row.put("tax_total", ComFunc.TotalZeroToEmpty(ComFunc.StringToDouble(pTotal.getText().toString())));
			row.put("unit", 0);
			row.put("comment", pComment.getText().toString());
			row.put("gift", 0);
		}
		return true;
	}
	
	/**
	 * Finds the edited field by Editable identity and assigns its code for Change and its decimal
	 * limit: quantity 4, price 6, discount 4, total 2, discount price 6, discount total 2, tax
	 * rate 2, tax price 6, tax amount 2, tax-inclusive total 2.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		int ret = 0;
		int digits = 4;
		EditText editText = null;

		if(s == pPrice.getEditableText()){
			ret = 1;
			digits = 6;
			editText = pPrice;
		}else if(s == pQty.getEditableText()){
			ret = 0;
			digits = 4;
			editText = pQty;
		}else if(s == pDiscount.getEditableText()){ 
			ret = 3;
			digits = 4;
			editText = pDiscount;
		}else if(s == pTotal.getEditableText()){
			ret = 2;
			digits = 2;
			editText = pTotal;
		}else if(s == pDiscountPrice.getEditableText()){
			ret = 4;
			digits = 6;
			editText = pDiscountPrice;
		}else if(s == pDiscountTotal.getEditableText()){
			ret = 5;
			digits = 2;
			editText = pDiscountTotal;
		}else if(s == pTax.getEditableText()){
			ret = 6;
			digits = 2;
			editText = pTax;
		}else if(s == pTaxPrice.getEditableText()){
			ret = 7;
			digits = 6;
			editText = pTaxPrice;
		}else if(s == pTaxtotal.getEditableText()){
			ret = 8;
			digits = 2;
			editText = pTaxtotal;
		}else if(s == pTax_total.getEditableText()){
			ret = 9;
			digits = 2;
			editText = pTax_total;
		}
		
		// Text equal to the snapshot, for example a restore or a rewrite of the same value, is
		// ignored, so putting text back never starts a recalculation.
		if(editText != null && (!editText.getText().toString().equals(beforestr))){
			this.ret = ret;
			this.digits = digits;
			editable = s;
			if(editText!=null){
				// Text that is not numeric, or has more than one dot, is replaced by the previous
				// text with the cursor at the end.
				if(ComFunc.isNumericDecimal(s.toString()) && getSubStrCount(s.toString(), ".") <= 1){
					Change(ret, s, digits);
				}else{
					editText.setText(beforestr);
					editText.setSelection(editText.length()); //光标在最末尾
				}
			}	
		}
		
	}
	//计算当前字符串中有多少 match
	private static int getSubStrCount(String str,String key){
		// Counts non-overlapping matches, searching on after each match. For example, "1.2.3" with
		// "." gives 2.
		int count=0;
		int index=0;
		while((index=str.indexOf(key,index))!=-1){
		index=index+key.length();
		count++;
		}
		return count;
		}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Snapshots the changing field and the discount and tax-amount fields before every edit,
		// so Change can put them back when it refuses an input.
		beforestr = s.toString();
		beforediscount = pDiscount.getText().toString();
		beforediscountprice = pDiscountPrice.getText().toString();
		beforediscounttotal = pDiscountTotal.getText().toString();
		beforetaxtotal = pTaxtotal.getText().toString();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
	
	/**
	 * Opens a date picker that starts at the Date in pProDate's tag, which ClearProDate or
	 * SetProDateText always set. mDate follows the picker. On vchtype 11, moving the date sets a
	 * positive "snRelationDlyorder" to 0, which unlocks the quantity and unit on the next display
	 * of that row. This happens as the picker moves, before OK or Cancel.
	 */
	class ProDateOnClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			LayoutInflater factory = LayoutInflater.from(mContext);
	    	View alertSetDialogView = factory.inflate(R.layout.date_select, null);
	    	
	    	DatePicker datePicker = (DatePicker)alertSetDialogView.findViewById(R.id.datePicker);
	    	Date date=(Date) pProDate.getTag();
	    	mDate = date;
	    	Calendar cd = Calendar.getInstance();
	    	cd.setTime(date);
	    	datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					mDate=new Date(year-1900,monthOfYear,dayOfMonth);
					if(pProDate.getText().toString()!=mDate.toString() && vchtype==11){
						String snRelationDlyorder = "0";
						if (listItem.get(selectedIndex).containsKey("snRelationDlyorder")) {
							snRelationDlyorder = listItem.get(selectedIndex).get("snRelationDlyorder").toString();
						}
						//snRelationDlyorder大于0时清零
						try{
							if (Integer.valueOf(snRelationDlyorder)>0) {
								listItem.get(selectedIndex).put("snRelationDlyorder", 0);
							}
						}catch(Exception E){
						}
					}
				}
			});
	    	
	    	// The negative button is labelled OK and applies mDate through
	    	// DialogInterfaceOnLeftClick. The positive button is labelled Cancel and does nothing.
	    	AlertDialog dlg = new AlertDialog.Builder(mContext)
            .setTitle(R.string.prodate)
            .setView(alertSetDialogView)
            .setNegativeButton(R.string.ok,
                    new DialogInterfaceOnLeftClick())
            .setPositiveButton(R.string.cancel,
                    null)
        			.create();    	
    		dlg.show();							
		}		
	}
	
	class DialogInterfaceOnLeftClick implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
        	// Copies the picked date into pProDate's tag and shows it formatted by
        	// ComFunc.DateToString.
        	if (mDate!=null) {
        		pProDate.setTag(mDate);
            	pProDate.setText(ComFunc.DateToString(mDate));
			}        	
        }
    }

	class DiscountFocusChange implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Leaving the discount field with a zero discount writes "1". With watchers attached,
			// that text runs Change case 3 and recomputes the discount values.
			if (pDiscount.getId() == v.getId() && !hasFocus && fDiscount == 0) {
				fDiscount = 1.0;
				pDiscount.setText("1");
			}
		}
	}

	/**
	 * 设置保质期Text，处理字符串时间
	 * @param text
	 */

	@SuppressLint("SimpleDateFormat")
	private void SetProDateText(String text){
		// Empty text clears the date and also resets goodsno and the custom fields through
		// ClearProDate. Text that fails to parse as yyyy-MM-dd is logged and leaves the previous
		// date in place.
		if(text.compareTo("") == 0){
			ClearProDate();
		}else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = format.parse(text);
				pProDate.setTag(date);
				pProDate.setText(text);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}


	private void calcDisplayField(HashMap<String, Object> row){
		// Passes this activity's print flags to the static builder.
		calcDisplayField(row, printcode, printname, printbarcode, printstandard, printblockno, printprodate, printptypecomment);
	}

	static void calcDisplayField(HashMap<String, Object> row, boolean printcode, boolean printname, boolean printbarcode,
			boolean printstandard, boolean printblockno, boolean printprodate, boolean printptypecomment){
		
		// Builds "qtydisp", the quantity text followed by the unit name in parentheses, and picks
		// barcode, barcode1 or barcode2 to match units 1 to 3. An empty unit name falls back to
		// the bare quantity and "barcode". "unit" must be an Integer.
		double qty = ComFunc.StringToDouble(row.get("qty").toString());
		int unit = (Integer)row.get("unit");		
		String unit1 = row.get("unit1").toString();
		String unit2 = row.get("unit2").toString();
		String unit3 = row.get("unit3").toString();
		
		String barcode;
		
		if(unit==1&&!unit1.equals("")){
			row.put("qtydisp", ComFunc.QtyZeroToEmpty(qty)+String.format("(%s)", unit1));
			barcode = row.get("barcode").toString();
		}
		else if(unit==2&&!unit2.equals("")){
			row.put("qtydisp", ComFunc.QtyZeroToEmpty(qty)+String.format("(%s)", unit2));
			barcode = row.get("barcode1").toString();
		}
		else if(unit==3&&!unit3.equals("")){
			row.put("qtydisp", ComFunc.QtyZeroToEmpty(qty)+String.format("(%s)", unit3));
			barcode = row.get("barcode2").toString();
		}
		else{row.put("qtydisp", ComFunc.QtyZeroToEmpty(qty));
			barcode = row.get("barcode").toString();
		}
		
		// "namedisp" joins the enabled fields in a fixed order (code, name, barcode, spec, batch,
		// date, product comment), each but the last followed by a space.
		String dispnme="";
		if (printcode){
			dispnme = row.get("usercode").toString() + " ";
		}
		if (printname){
			dispnme = dispnme + row.get("fullname").toString() + " ";
		}
		if (printbarcode){
			dispnme = dispnme + barcode + " ";
		}
		if (printstandard){
			dispnme = dispnme + row.get("standard").toString() + " ";
		}
		if (printblockno){
			dispnme = dispnme + row.get("blockno").toString() + " ";
		}
		if (printprodate){
			dispnme = dispnme + row.get("prodate").toString() + " ";
		}
		if (printptypecomment){
			dispnme = dispnme + row.get("pcomment").toString();
		}
		
		row.put("namedisp", dispnme);
	}

	private void ClearProDate(){
		// Resets the date to today and clears the batch-derived values, leaving the date text
		// empty.
		mDate = new Date();
		pProDate.setTag(mDate);
		pProDate.setText("");	
		goodsno=0;
		userDefined01="";
		userDefined02="";
	}

	//自定义键盘相关--------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the custom keyboard is showing, Back hides it instead of leaving the screen.
		boolean ret = false;
		//屏蔽Back退出按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && customKeyboard != null && customKeyboard.isShowing()) {
			customKeyboard.hide(true);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onStop() {
		// onStop follows onPause, so the keyboard flag ends up true and the custom keyboard shows
		// again when the window regains focus.
		showCustomKeyboard = true;
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics are started here and ended in onPause under the same page name.
		StatService.onPageStart(this, "PtypeDetailInfop");
	}

	@Override
	public void onPause() {
		super.onPause();
		showCustomKeyboard = false;
		StatService.onPageEnd(this, "PtypeDetailInfop");
	}
}
