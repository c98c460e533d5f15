/*
 * Base activity that the middleware screens extend. In onCreate it registers with the application,
 * drops and reopens the shared static database handles (plugin or normal mode), checks external
 * storage, and on the first launch may clear the stored files. Subclasses then call a Title or
 * FlatTitle method to fill the custom title bar, which only works because onCreate requested that
 * window feature before any layout was set. The config and permission lookups all read through the
 * shared db field. The date pickers write into the mYear to mMinute fields and then call the
 * SetSelectDate hook. The selector launchers start screens with the request codes declared here,
 * which subclasses match in onActivityResult. The logout helpers clear the static login state,
 * stop the services and close the app.
 */
package com.nordenia.wlbmiddleware;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordenia.wlbmiddleware.baseinfo.AtypecwInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.BtypeInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.DepartmentInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.EmloyeeInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.PtypeInfoActivity;
import com.nordenia.wlbmiddleware.baseinfo.StockInfoActivity;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class ActivitySupportParent extends FragmentActivity {
    /**
     * Set to this activity by setMyContext during onCreate. It is null before that, so the dialog,
     * toast and config helpers can only run after onCreate.
     */
    protected Context mContext = null;
    /**
     * Static, so it is shared by every activity built on this class. Each onCreate nulls it and
     * then reassigns it, so the handle always comes from the most recently created screen.
     */
    protected static SQLiteTemplate db;
    /**
     * Shared system database handle. Like db, it is reset to null and reopened on every onCreate.
     */
    protected static SQLiteTemplate sysDb;
    /**
     * Request codes passed to startActivityForResult by the launcher methods below. Subclasses
     * compare the returned requestCode against these, so the values must stay distinct from one
     * another.
     */
    protected static final int TO_SELECT_PTYPE = 1;
    protected static final int TO_SELECT_EMPLOYEE = 2;
    protected static final int TO_SELECT_STOCK = 3;
    protected static final int TO_SELECT_DEPARTMENT = 4;
    protected static final int TO_SELECT_BUESS = 5;
    protected static final int TO_SELECT_CUSTOMER = 6;
    protected static final int TO_EDIT_DETAIL = 7;
    protected static final int TO_ADD_ONEPTYPE = 8;
    protected static final int TO_ADD_BILL = 9;
    protected static final int TO_SELECT_STOCK2 = 10;
    protected static final int TO_SELECT_ATYPE = 11;
    protected static final int TO_GET_BARCODE = 12;
    protected static final int TO_BLUETOOTH_RESULT = 13;
    protected static final int TO_ADD_INSPECTION = 14;
    protected static final int TO_SELECT_EMPLOYEE_ABOUTINSPECTION = 15;
    protected static final int TO_SELECT_STOCK_ABOUTINSPECTION = 16;
    protected static final int TO_SELECT_BUESS_CUSTOMER = 17;
    protected static final int TO_SELECT_CashOrBankATYPE = 18;
    protected static final int TO_SELECT_BLOCKNO = 19;//选择批次
    protected static final int TO_SELECT_CashOrBankATYPE2 = 20;
    protected static final int TO_SELECT_CUSTOMERCLASS = 21;//选择客户类别
    protected static final int TO_INSERT = 30;// 新增
    protected static final int TO_EDIT = 31;// 修改
    protected static final int TO_REPLY = 32;// 草稿
    protected static final int TO_DETAIL = 33;// 详细
    protected static final int TO_SELECTUSER = 34;// 选择人员
    protected static final int TO_AGREE = 35;// 同意
    protected static final int TO_BACK = 36;// 驳回
    protected static final int TO_AND_OR_EDIT_TASK = 37;// 新增或编辑命令
    protected static final int TO_ADD_OR_EDIT_NOTICE = 38;//新增或编辑通知
    protected static final int TO_ADD_OR_EDIT_ACTIVITY = 39;//新增或编辑活动
    protected static final int TO_ADD_OR_EDIT_SCHEDULE = 40;//新增或编辑日程
    protected static final int REQUESTCODE_TO_CHECKUSER = 41;// 校验用户
    public static final int TO_AUDITBILLNDXLIST = 43;// 待审核订单列表界面
    public static final int TO_BACK_MODIFY_SCHEDULE = 44;//完成日程进行修改
    public static final int TO_BACK_SCHEDULE = 45;// 编辑日程请求 返回
    protected static final int TO_BILLTEMPLET = 46;// 单据模板
    protected static final int TO_BILL_MESSAGE_RESULT = 47;// 单据结果页面
    protected static final int TO_SELECT_USERDEFINE = 48;// 选择用户自定义选项
    protected static final int TO_SELECT_CUSTOMFIELD = 49;// 根据用户自定义选项搜索商品档案
    protected static final int TO_SELECT_CUSTOMFIELDBAD = 50;// 根据用户自定义选项搜索商品档案报废录入
    protected static final int TO_SELECT_SERIALNO = 51;// 选择序列号
    protected static final int TO_SELECT_SERIALNOBAD = 52;// 选择序列号
    protected static final int TO_SELECT_WORKPROCESS = 53;//选择工序
    protected static final int TO_BILL_PRINT = 54;//单据打印
    protected static final int TO_SELECT_PTYPECUSTOM = 55;


    /**
     * Tag of the picker dialog opened last. It lets an overriding SetSelectDate tell which field
     * the chosen date belongs to.
     */
    protected int dateTag;
    /**
     * Shared date/time edit state. mMonthOfYear is kept 1-based, while DatePicker works 0-based,
     * which is why the pickers subtract 1 going in and add 1 in their listeners.
     */
    protected int mYear = 0; // 年
    protected int mMonthOfYear = 0; // 月
    protected int mDayOfMonth = 0; //日
    protected int mHour = 0;    //时
    protected int mMinute = 0;  //分
    /**
     * Number of days in the current month, filled by SelectDataInit; for example, 30 for a 30-day
     * month.
     */
    protected int mLastDay = 0;
    /**
     * Static, so one timestamp in milliseconds is shared by all screens. A double-press detected
     * on one screen therefore counts presses made on another.
     */
    public static long firstTime = 0;// 记录手机返回按键第一次点击手机的时间

    /**
     * Static fragment manager that changeFragment uses. It is only set by createFragment, so
     * changeFragment must not run before some activity has called createFragment.
     */
    public static FragmentManager fm;
    private SharePreferenceUtil util;
    protected WlbMiddlewareApplication industrytradeApplication; // 全局 Context依附
    /**
     * A single Toast is reused, so rapid calls replace the visible text instead of queueing
     * several toasts.
     */
    private Toast mToast;

    // 主题
    protected TextView txt_title;
    protected View title_back;
    /**
     * The title-bar views below are cached by the last Title or FlatTitle call. Each getter
     * returns null until a setup method that assigns that field has run.
     */
    private RelativeLayout flattheme_actionbar;// 扁平主题actionBar
    private Button btn_title_back;
    private Button btn_action_first;
    private Button btn_action_second;
    private Button btn_action_third;
    //判断是否为首次进入应用
    private boolean isFirstEnter() {
        boolean mFirst = false;
        // The preference file name includes CONNECTSYS, so each such value keeps its own
        // first-launch flag.
        SharedPreferences pref = mContext.getSharedPreferences("myActivityName" + WlbMiddlewareApplication.CONNECTSYS, MODE_PRIVATE);
        mFirst = pref.getBoolean("isFirstIn", true);  //字段名“isFirstIn”
        SharedPreferences.Editor editor = pref.edit();
        // The flag is written false straight away. Only the very first call for a given preference
        // file returns true, and every later call, even in the same process, returns false.
        editor.putBoolean("isFirstIn", false);
        editor.commit();
        return mFirst;
    }
    /**
     * Reports whether sqlite_master has an entry named tableName whose CREATE statement contains
     * columnName anywhere as text. Any exception from the query yields false, and the cursor is
     * closed on every path.
     */
    private boolean checkColumnExists(final SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {

            // LIKE with surrounding % is a substring test on the stored SQL. For example, looking
            // for "version" also matches a table that only has "versionno", or any text in the
            // definition that contains that word.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { tableName, "%" + columnName + "%" });
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            return result;
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 为startActivity 设值当前context 
     */
    protected void setMyContext() {
        mContext = this;
    }

    protected void setPlugin() {
        WlbMiddlewareApplication.ISPLUGIN = false;
    }

    /**
     * Order matters here. setPlugin must run before pluginDeal reads ISPLUGIN, and hideTitle must
     * request the custom title feature before any subclass calls setContentView.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Overridable hook: the base version clears ISPLUGIN, and a subclass can override it to
        // set plugin mode before the databases are chosen.
        setPlugin();
        super.onCreate(savedInstanceState);
        setMyContext();
        try {
            // If the application object is not a WlbMiddlewareApplication, the cast fails and the
            // field stays null, so later calls such as ApplicationExit or doLogOut on this
            // activity would hit a null reference.
            this.industrytradeApplication = (WlbMiddlewareApplication) this.getApplication();
            this.industrytradeApplication.addActivity(this);
        } catch (Exception e) {
            industrytradeApplication = null;
        }
        // The shared instances are freed and both static fields are nulled so that pluginDeal
        // always fetches fresh handles for the current mode.
        SQLiteTemplate.freeDBInstance(); //释放数据库实例
        db = null;
        sysDb = null;
        boolean mFirst = isFirstEnter();
        // Runs only on the first launch for this preference file. getSysDBInstance opens the
        // system database here, and if its server list table has no version column, everything
        // found under the default /wlb/ directory is deleted through ImageTools.deleteAllPhoto.
        if (mFirst&&!checkColumnExists(SQLiteTemplate.getSysDBInstance().getDatabase(), "t_sys_serverlist", "version")) {
            String dbPath = WlbMiddlewareApplication.getDefalutDir(mContext, "/wlb/");
            ImageTools.deleteAllPhoto(dbPath);
        }

        // Without mounted external storage the app is told to exit. pluginDeal and hideTitle are
        // then skipped, so db and sysDb stay null for this activity.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, R.string.nosd, Toast.LENGTH_SHORT).show();
            WlbMiddlewareApplication.getInstance().exit();
        } else {
            pluginDeal();
            // The custom title feature has to be requested before content is set. The Title
            // methods later call setFeatureInt, which depends on this request having been made.
            if (WlbMiddlewareApplication.DEFINED_ACTIONBAR) {
                hideTitle();
            }
        }
    }

    /**
     * In normal mode, the login globals are reloaded from the preference file only when
     * CURRSERVERGUID is empty, which is the state that doLogOut leaves behind or that a new
     * process starts with. In plugin mode, the values come from another package's preferences
     * instead, and the plugin database instances are used.
     */
    protected void pluginDeal() {
        if (!WlbMiddlewareApplication.ISPLUGIN) {
            if (WlbMiddlewareApplication.CURRSERVERGUID.equals("")) {
                util = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
                setWlbMiddlewareApplicationFromShare(util);
            }
            sysDb = SQLiteTemplate.getSysDBInstance();
            db = SQLiteTemplate.getDBInstance();
        } else {
            initWlbMiddlewareApplication();
            sysDb = SQLiteTemplate.getPluginSysDBInstance(mContext);
            db = SQLiteTemplate.getPluginDBInstance(mContext);
        }
    }

    public static void changeFragment(Fragment f) {
        changeFragment(f, false);
    }

    public static void initFragment(Fragment f) {
        changeFragment(f, true);
    }

    public void createFragment(Fragment f) {
        setContentView(R.layout.activity_fragementparent);
        fm = getSupportFragmentManager();
        initFragment(f);
    }

    /**
     * When init is true, the fragment replaces the frame without a back-stack entry, so Back
     * leaves the screen. When init is false, the old fragment is pushed onto the back stack, so
     * Back returns to it. Both cases depend on fm having been set by createFragment.
     */
    public static void changeFragment(Fragment f, boolean init) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, f);
        if (!init) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item closes this screen. The call still falls through to the base
        // handler, which decides the returned value.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 当没有启动APP时，启动插件初始化中间件
     */
    protected void initWlbMiddlewareApplication()  {
        // Builds a context for a fixed other package so its shared preferences can be read. If
        // that package is not installed, the exception is only printed and the static login fields
        // keep whatever values they had.
        Context context = null;
        try {
            context = createPackageContext("com.nordenia.wlbcarsalemenu",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            util = new SharePreferenceUtil(context, WlbMiddlewareApplication.SAVE_FILENAME);
            setWlbMiddlewareApplicationFromShare(util);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置WlbMiddlewareApplication的相关变量值
     * @param util
     */
    private void setWlbMiddlewareApplicationFromShare(SharePreferenceUtil util) {
        // Copies every saved server and login value into the static fields of
        // WlbMiddlewareApplication, and the rest of the app reads them from there. CURRSERVERGUID
        // becoming non-empty is what stops pluginDeal from reloading on the next screen.
        WlbMiddlewareApplication.SERVERNAME = util.getServerName();
        Log.v("WlbMiddlewareApplication.SERVERNAME===========", WlbMiddlewareApplication.SERVERNAME);
        WlbMiddlewareApplication.SERVERADDRESS = util.getServerAddress();
        WlbMiddlewareApplication.SERVERPORT = util.getServerPort();
        WlbMiddlewareApplication.CURRSERVERGUID = util.getServerGUID();
        Log.v("WlbMiddlewareApplication.CURRSERVERGUID=============", WlbMiddlewareApplication.CURRSERVERGUID);
        WlbMiddlewareApplication.OPERATORID = util.getOperatorid();
        Log.v("WlbMiddlewareApplication.OPERATORID==============", WlbMiddlewareApplication.OPERATORID);
        WlbMiddlewareApplication.LOGINNAME = util.getLoginName();
        WlbMiddlewareApplication.LOGINCODE = util.getLoginCode();
        WlbMiddlewareApplication.ISMANAGER = util.getIsManager();
        WlbMiddlewareApplication.NEWUPDATETIME = util.getNewUpdateTime();
    }

    protected void BackTitleClick() {
        this.finish();
    }

    /**
     * requestWindowFeature only takes effect before the content view is set, which is why onCreate
     * calls this method and later code does not.
     */
    protected void hideTitle() {
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    /**
     * 标题设置
     * @param title
     */
    protected void Title(int title) {
        // The "flattheme" value selects the flat title layout; any other value uses the plain
        // back-title layout. Both paths then bind txt_title and the back button through
        // SetTitleValues.
        if (WlbMiddlewareApplication.THEMES.equals("flattheme")) {
            // 扁平主题标题栏处理
            FlatTitle(title);
        } else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);
            SetTitleValues(title);
        }
    }

    protected void FlatTitle(String title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.flatthemes_title_bar);
        SetTitleValues(title);
    }

    protected void FlatTitle(int title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.flatthemes_title_bar);
        SetTitleValues(title);
    }

    protected void FlatTitleWithScan(int title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.flatthemes_title_bar);
        SetTitleValues(title);
        // In the flat layout, the scan button is treated as the first action button and is made
        // visible here. TitleWithScan below only looks it up and leaves its visibility unchanged.
        btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
        btn_action_first.setVisibility(View.VISIBLE);
    }


    protected void FlatTitleWithScan(String title) {
        FlatTitle(title);
        btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
        btn_action_first.setVisibility(View.VISIBLE);
    }

    protected void TitleWithScan(int title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_backandscan);
        SetTitleValues(title);
        btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
    }

    protected void TitleWithScan(String title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_backandscan);
        SetTitleValues(title);
        btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
    }

    protected void FlatTitleWithTwoAcitonBtn(int title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.flatthemes_title_bar);
        SetTitleValues(title);
        // The second action button is looked up so getGetButton can return it, but only the first
        // button is made visible here, so the caller decides whether to show the second.
        flattheme_actionbar = (RelativeLayout) findViewById(R.id.flattheme_title_bar);
        btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
        btn_action_second = (Button) findViewById(R.id.btn_action_second);
        btn_action_first.setVisibility(View.VISIBLE);
    }

    protected void FlatTitleWithThreeActionBtn(int title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.flatthemes_title_bar);
        SetTitleValues(title);
        flattheme_actionbar = (RelativeLayout) findViewById(R.id.flattheme_title_bar);
        btn_action_first = (Button) findViewById(R.id.ptype_button_scan);
        btn_action_second = (Button) findViewById(R.id.btn_action_second);
        btn_action_third = (Button) findViewById(R.id.btn_action_third);
        btn_action_first.setVisibility(View.VISIBLE);
    }

    protected void FlatTitleWithOPFun(int title) {
        // Uses a different title layout whose sort and get buttons are stored in the third and
        // second button slots. getScanButton therefore keeps returning whatever an earlier setup
        // call stored, or null.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_titlebar);
        SetTitleValues(title);
        flattheme_actionbar = (RelativeLayout) findViewById(R.id.flattheme_title_bar);
        btn_action_third = (Button) findViewById(R.id.btn_sort);
        btn_action_second = (Button) findViewById(R.id.btn_get);
    }

    protected RelativeLayout getFlatthemeActionbar() {
        return flattheme_actionbar;
    }

    protected Button getScanButton() {
        return btn_action_first;
    }

    protected Button getSortButton() {
        return btn_action_third;
    }

    protected Button getGetButton() {
        return btn_action_second;
    }

    protected Button getBackButton() {
        // Looks the view up again on each call, so it returns null when the current title layout
        // has no back button.
        btn_title_back = (Button) findViewById(R.id.btn_title_back);
        return btn_title_back;
    }

    @Override
    public void setTitle(int resid) {
        // Only the custom title TextView is updated. Before any Title or FlatTitle call, txt_title
        // is null and this override does nothing, and the base window title is never changed.
        if (txt_title != null) {
            txt_title.setText(resid);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        if (txt_title != null) {
            txt_title.setText(text);

        }
    }

    private void SetTitleValues(int title) {
        // Expects the inflated title layout to contain both txt_title and btn_title_back. The back
        // button is then wired to BackTitleClick, which subclasses can override to do more than
        // finish.
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(title);

        DealBackButton();
    }

    private void SetTitleValues(String title) {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(title);

        DealBackButton();
    }

    private void DealBackButton() {
        btn_title_back = (Button) findViewById(R.id.btn_title_back);
        btn_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackTitleClick();
            }
        });
    }

    /**
     * String version of Title(int), with the same choice between the flat and plain layouts.
     */
    protected void Title(String title) {
        if (WlbMiddlewareApplication.THEMES.equals("flattheme")) {
            // 扁平主题标题栏处理
            FlatTitle(title);
        } else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);
            SetTitleValues(title);
        }

    }

    protected void hideBackButton() {
        // Depends on a prior Title or FlatTitle call having set btn_title_back.
        btn_title_back.setVisibility(View.INVISIBLE);
    }

    protected String getRString(int rStringID) {
        return mContext.getResources().getString(rStringID).toString();
    }

    /**
     * On confirm, doLogOut clears the session, stops the services and closes the activities before
     * System.exit(0) ends the process. On cancel, only the dialog is closed.
     */
    public void isExit() {
        new AlertDialog.Builder(mContext).setTitle(getRString(R.string.confirm_out))
            .setNeutralButton(getRString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doLogOut();
                    System.exit(0);
                }
            }).setNegativeButton(getRString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    protected void ApplicationExit() {
        industrytradeApplication.exit();
    }

    /**
     * 选择换用户，清空保存状态
     */
    protected void changeUser() {
        // Only the auto-password flag is turned off. The other saved server and login values stay
        // in the preference file, so pluginDeal can still reload them.
        SharePreferenceUtil util = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
        util.setIsAutoPasswd(false);
    }

    /**
     * 注销操作
     */
    protected void doLogOut() {
        // Tears down in this order: the Bluetooth manager, posted notifications, the static login
        // fields, then the application's services and activities. Emptying CURRSERVERGUID is what
        // makes the next pluginDeal reload from preferences.
        MyBluetoothManager.destroy();
        // 清除通知
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        WlbMiddlewareApplication.SERVERNAME = "";
        WlbMiddlewareApplication.SERVERADDRESS = "";
        WlbMiddlewareApplication.SERVERPORT = "";
        WlbMiddlewareApplication.CURRSERVERGUID = "";
        WlbMiddlewareApplication.OPERATORID = "";
        WlbMiddlewareApplication.LOGINNAME = "";
        WlbMiddlewareApplication.LOGINCODE = "";
        WlbMiddlewareApplication.ISMANAGER = false;
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // 退出时，停止Service 默认定时更新等服务
        industrytradeApplication.stopService();
        industrytradeApplication.exit();
    }
    /**
     * 注销操作
     */
    protected static void doFragmentLogOut(Context mContext, WlbMiddlewareApplication industrytradeApplication) {
        MyBluetoothManager.destroy();
        // 清除通知
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        WlbMiddlewareApplication.SERVERNAME = "";
        WlbMiddlewareApplication.SERVERADDRESS = "";
        WlbMiddlewareApplication.SERVERPORT = "";
        WlbMiddlewareApplication.CURRSERVERGUID = "";
        WlbMiddlewareApplication.OPERATORID = "";
        WlbMiddlewareApplication.LOGINNAME = "";
        WlbMiddlewareApplication.LOGINCODE = "";
        WlbMiddlewareApplication.ISMANAGER = false;
        // 退出时，停止Service 默认定时更新等服务
        industrytradeApplication.stopService();
        industrytradeApplication.exit();
    }


    /**
     * 不使用数据库，使用结束后对其关闭
     */
    protected void clostDataBase() {
        // Frees the shared database instance. The static db field is not cleared here; getConfig,
        // getServerConfig, getVchName and getHasLimit reopen the database when db or its
        // getDatabase() is null.
        SQLiteTemplate.freeDBInstance();
    }

    /**
     * sd卡检查
     */
    public void checkMemoryCard() {
        // 外存未挂载时提示
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The settings button opens the general system settings, while exit closes every
            // activity through the application.
            new AlertDialog.Builder(mContext).setTitle(R.string.prompt).setMessage(getRString(R.string.check_sdcard)).setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    mContext.startActivity(intent);
                }
            }).setNegativeButton(getRString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ApplicationExit();
                }
            }).create().show();
        }
    }

    /**
     * 无网络提示对话框
     */
    public void openWirelessSet() {
        // The close button only dismisses the dialog, and the settings button opens the wireless
        // settings screen. Nothing is retried afterwards.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle(R.string.prompt).setMessage(mContext.getString(R.string.network_error)).setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                mContext.startActivity(intent);
            }
        }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    public void showToast(String text, int longint) {
        // The first call creates the toast; later calls reuse it with new text and duration, so
        // only one toast from this activity is visible at a time.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, longint);
        } else {
            mToast.setText(text);
            mToast.setDuration(longint);
        }
        mToast.show();
    }

    /**
     * Integer overloads treat the argument as a string resource id and resolve it against
     * mContext.
     */
    public void showToast(Integer text, int longint) {
        showToast(mContext.getString(text), longint);
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(Integer text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 呼出网络设置
     */
    protected void toast(Context context) {
        // A null negative listener just dismisses the dialog. The positive button starts wireless
        // settings from this activity rather than from the context that was passed in.
        new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(R.string.nonetwork).setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * 判断网络是否连接
     * @param context
     * @return 是否连接网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network of any type reports CONNECTED. It is false when the
        // service or the list is missing, or when nothing is connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void ToastDialog(int titleSource, int msgSource) {
        DialogFactory.ToastDialog(mContext, titleSource, msgSource);
    }

    /**
     * 关闭软键盘
     */
    public void closeInput() {
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Hiding needs the window token of the focused view, so nothing happens when no view has
        // focus.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 得到应用程序
     * @return
     */
    public WlbMiddlewareApplication getWlbMiddlewareApplication() {
        return WlbMiddlewareApplication.getInstance();
    }

    /**
     * 获得系统参数(本地)->String
     * @param configName 参数名称
     * @return 参数值 不存在返回 null
     */
    protected String getConfigByString(String configName) {
        return getConfig(configName);
    }

    /**
     * 获得系统参数(本地)->Integer
     * @param configName 参数名称
     * @return 参数值 不存在返回 0
     */
    protected Integer getConfigByInteger(String configName) {
        Integer integer;
        try {
            //当表中值类型非数字时候 重新赋值 0
            integer = Integer.parseInt(getConfig(configName));
        } catch (Exception e) {
            integer = 0;
        }
        return integer;
    }

    /**
     * 获得系统参数(本地)->Boolean
     * @param configName 参数名称
     * @return 参数值
     */
    protected Boolean getConfigByBoolean(String configName) {
        String value = getConfig(configName);
        // Only "true" in any letter case, or exactly "1", counts as true; "0", "yes" or "TRUE "
        // with a space give false.
        return (Boolean.parseBoolean(value) || "1".equals(value)) ? true : false;
    }

    /**
     * 获得系统参数(本地)->Double
     * @param configName 参数名称
     * @return 参数值
     */
    protected double getConfigByFloat(String configName) {
        // The value is parsed as a float and widened to double, so "0.1" comes back as
        // 0.10000000149011612 rather than 0.1.
        String value = getConfig(configName);
        return value == null ? 0 : Float.parseFloat(value);
    }

    /**
     * 获取系统参数
     * @param configName 参数名称
     * @return 参数值
     */
    private String getConfig(String configName) {
        // The shared handle is reopened lazily if onCreate nulled it or clostDataBase freed it.
        // The lookup is a single value column keyed by name in t_sys_config.
        if (db == null || db.getDatabase() == null) {
            db = SQLiteTemplate.getDBInstance();
        }
        String configValue = db.queryForObject(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int index) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        }, "select [value] from t_sys_config where name = ?", new String[]{configName});
        return configValue;
    }
    /**
     * 针对登陆的用户修改配置参数
     */
    protected void setConfig(String configName, String configValue) {
        // An UPDATE changes only existing rows, so a configName with no row is not created. Unlike
        // the getters, this method uses db as it is, without the reopen check.
        db.execSQL("update t_sys_config set value = ? where name = ?", new Object[]{configValue, configName});
    }

    /**
     * 根据Vchtype值获取单据名称
     * @return 不存在返回 null
     */
    protected String getVchName(int vchtype) {
        // Same lazy reopen as getConfig. The single vchname matching the numeric vchtype is read,
        // and the number is passed as its text form.
        if (db == null || db.getDatabase() == null) {
            db = SQLiteTemplate.getDBInstance();
        }
        return db.getStringFromSQL("select vchname from t_base_vchtype where vchtype = ?", new String[]{String.valueOf(vchtype)});
    }
    /**
     * 获得业务参数->String
     * @param configName 参数名称
     * @return 参数值 不存在返回空字符串
     */
    protected String getServerConfigByString(String configName) {
        return getServerConfig(configName);
    }

    /**
     * 获得业务参数->Integer
     * @param configName 参数名称
     * @return 参数值 不存在返回 0
     */
    protected Integer getServerConfigByInteger(String configName) {
        String value = getServerConfig(configName);
        // An empty result, which getServerConfig also returns for a missing row, becomes 0. Any
        // other non-numeric text makes parseInt throw, unlike getConfigByInteger, which catches
        // it.
        if (value.equals("")) {
            value = "0";
        }
        return Integer.parseInt(value);
    }

    /**
     * 获得业务参数->boolean
     * @param configName 参数名称
     * @return 参数值 不存在返回 false
     */
    protected Boolean getServerConfigByBoolean(String configName) {
        String value = getServerConfig(configName);
        return (Boolean.parseBoolean(value) || value.equals("1")) ? true : false;
    }

    /**
     * 获得业务参数->Float
     * @param configName 参数名称
     * @return 参数值 不存在返回 0.00
     */
    protected double getServerConfigByFloat(String configName) {
        String value = getServerConfig(configName);
        // An empty or missing value becomes "0.00", which gives 0.0. The float-to-double widening
        // is the same as in getConfigByFloat.
        if (value.equals("")) {
            value = "0.00";
        }
        return Float.parseFloat(value);
    }

    /**
     * 获得业务参数
     * @param configName 参数名称
     * @return 参数值 不存在返回空字符串
     */
    private String getServerConfig(String configName) {
        if (db == null || db.getDatabase() == null) {
            db = SQLiteTemplate.getDBInstance();
        }
        String configValue = db.queryForObject(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int index) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        }, "select [value] from t_sys_serverconfig where name = ?", new String[]{configName});
        // A missing row is mapped to the empty string so the typed getters can call equals on the
        // result without a null check.
        if (configValue == null) {
            configValue = "";
        }
        return configValue;
    }

    /**
     * 权限过滤
     * @param limitName 权限名称
     * @return 是否有权限
     */
    protected boolean getHasLimit(String limitName) {
        if (db == null || db.getDatabase() == null) {
            db = SQLiteTemplate.getDBInstance();
        }
        // Two steps: the menu name is resolved to its menuid, then the check is whether that menu
        // is granted to the currently logged-in OPERATORID in t_base_menulimit.
        String limitID = db.getStringFromSQL("select menuid from t_base_menu where menuname = ?", new String[]{limitName});
        return db.isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?", new String[]{limitID, WlbMiddlewareApplication.OPERATORID});
    }

    /**
     * 权限过滤 权限ID模式
     * @param limitID 权限ID
     * @return 是否有权限
     */
    protected boolean getHasLimitByID(String limitID) {
        // Calls SQLiteTemplate.getDBInstance() directly instead of the shared db field, so it does
        // not depend on db having been set.
        return SQLiteTemplate.getDBInstance().isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?", new String[]{limitID, WlbMiddlewareApplication.OPERATORID});
    }


    /**
     * 日期选择器 设值
     */
    protected void SelectDataInit() {
        // Calendar months are 0-based, so 1 is added to keep mMonthOfYear 1-based.
        // getActualMaximum of DATE gives the length of the current month, for example 28 or 29 for
        // February, and the SetSelectDate hook is called straight after.
        setDateToday();
        mLastDay = Calendar.getInstance().getActualMaximum(Calendar.DATE);
        SetSelectDate();
    }

    /**
     * 日期选择
     */
    protected void SetSelectDate() {
    }

    /** Today's date; an empty date field also opens the pickers at it. */
    private void setDateToday() {
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonthOfYear = calendar.get(Calendar.MONTH) + 1;
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The date from its year, month and day parts; without all three (an empty field), today. */
    private void setDate(String[] dates) {
        if (dates.length > 2) {
            mYear = Integer.valueOf(dates[0]);
            mMonthOfYear = Integer.valueOf(dates[1]);
            mDayOfMonth = Integer.valueOf(dates[2]);
        } else {
            setDateToday();
        }
    }


    /**
     * Same as the overload below, except the dialog is built from the given context. The
     * hasMinuteAndSeconds flag is never read, so the dialog always shows both date and time.
     */
    protected void SelectDateOnClick(Context context, int tag, boolean hasMinuteAndSeconds, String datetime) {
        dateTag = tag;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_datetimepicker, null);
        DatePicker dPicker = (DatePicker) view.findViewById(R.id.datePicker);
        TimePicker tPicker = (TimePicker) view.findViewById(R.id.timePicker);
        // 采用24小时类型显示时间
        tPicker.setIs24HourView(true);
        //以传入的时间为初始时间
        String[] datetimes = datetime.split(" ");
        if (datetimes.length > 0) {
            String[] dates = datetimes[0].split("-");
            setDate(dates);
            // The text after the first space is split on ':' and only its first two parts are
            // read, so a trailing seconds part such as ":45" is ignored.
            if (datetimes.length > 1) {
                String[] times = datetimes[1].split(":");
                mHour = Integer.valueOf(times[0]);
                mMinute = Integer.valueOf(times[1]);
            }
        }
        // 给datePicker对象添加DataTime变化的监听器
        dPicker.init(mYear, mMonthOfYear - 1, mDayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year,  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonthOfYear = monthOfYear + 1;
                mDayOfMonth = dayOfMonth;
            }
        });

        // 给timePicker对象添加DataTime变化的监听器
        tPicker.setCurrentHour(mHour);
        tPicker.setCurrentMinute(mMinute);
        tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });

        // Confirm calls SetSelectDate. Cancel does nothing further, but the fields were already
        // overwritten by the parsed input and by any picker changes, so cancelling does not
        // restore their previous values.
        new AlertDialog.Builder(context).setView(view).setTitle(R.string.date)
            .setPositiveButton(R.string.confirm, new DialogInterfaceOnLeftClick())
            .setNegativeButton(R.string.cancel, new DialogInterfaceOnExitClick())
            .create().show();
    }
    /**
     * 弹出日期选择对话框 (同时显示时分秒)
     * @param tag
     */
    protected void SelectDateOnClick(int tag, boolean hasMinuteAndSeconds, String datetime) {
        // Expects text in the form year-month-day hour:minute. For example, a part "3" for the
        // month becomes mMonthOfYear 3, and "14:30" sets mHour 14 and mMinute 30 before the
        // pickers are initialised.
        dateTag = tag;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_datetimepicker, null);
        DatePicker dPicker = (DatePicker) view.findViewById(R.id.datePicker);
        TimePicker tPicker = (TimePicker) view.findViewById(R.id.timePicker);
        // 采用24小时类型显示时间
        tPicker.setIs24HourView(true);
        //以传入的时间为初始时间
        String[] datetimes = datetime.split(" ");
        if (datetimes.length > 0) {
            String[] dates = datetimes[0].split("-");
            setDate(dates);
            if (datetimes.length > 1) {
                String[] times = datetimes[1].split(":");
                mHour = Integer.valueOf(times[0]);
                mMinute = Integer.valueOf(times[1]);
            }
        }

        // 给datePicker对象添加DataTime变化的监听器
        dPicker.init(mYear, mMonthOfYear - 1, mDayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year,  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonthOfYear = monthOfYear + 1;
                mDayOfMonth = dayOfMonth;
            }
        });

        // 给timePicker对象添加DataTime变化的监听器
        tPicker.setCurrentHour(mHour);
        tPicker.setCurrentMinute(mMinute);
        tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });

        new AlertDialog.Builder(mContext).setView(view).setTitle(R.string.date)
                .setPositiveButton(R.string.confirm, new DialogInterfaceOnLeftClick())
                .setNegativeButton(R.string.cancel, new DialogInterfaceOnExitClick())
                .create().show();
    }

    /**
     * 弹出日期选择对话框
     * @param tag
     */
    protected void SelectDateOnClick(int tag, String date) {
        // Date-only version. It expects year-month-day text, and the hour and minute fields are
        // left untouched.
        dateTag = tag;
        LayoutInflater factory = LayoutInflater.from(mContext);
        View alertSetDialogView = factory.inflate(
                R.layout.date_select, null);

        DatePicker datePicker = (DatePicker) alertSetDialogView.findViewById(R.id.datePicker);

        String[] dates = date.split("-");
        setDate(dates);

        // 给datePicker对象添加DataTime变化的监听器
        datePicker.init(mYear, mMonthOfYear - 1, mDayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year,  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonthOfYear = monthOfYear + 1;
                mDayOfMonth = dayOfMonth;
            }
        });
        // Here the confirm label sits in the negative slot and cancel in the positive slot, so the
        // button order on screen differs from the other pickers. The listeners follow the labels,
        // so confirm still calls SetSelectDate.
        AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.date).setView(alertSetDialogView).setNegativeButton(R.string.confirm, new DialogInterfaceOnLeftClick()).setPositiveButton(R.string.cancel, new DialogInterfaceOnExitClick()).create();
        dlg.show();
    }

    /**
     * A non-static inner class, so its click calls SetSelectDate on the activity that opened the
     * dialog.
     */
    class DialogInterfaceOnLeftClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            SetSelectDate();
        }
    }


    /**
     * 程序是否已转入后台
     * @return
     */
    public boolean isApplicationBroughtToBackground() {
        // Only the top task is read. The method returns true when its top activity belongs to a
        // different package, and false when the list is empty or the top activity is from this
        // app.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * 是否处于锁屏模式
     * @return
     */
    protected boolean isLockScreen() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            // Compared with this activity's own component, so the result is true whenever this
            // exact screen is at the top of the foreground task.
            ComponentName topActivity = tasks.get(0).topActivity;
            //如果栈顶的Activity是当前的Activity，则代表处于锁屏模式
            if (topActivity.equals(getComponentName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Empty listener; the dialog closes by itself and no field is rolled back.
     */
    class DialogInterfaceOnExitClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }

    /**
     * 供应商
     */
    public void Btype() {
        // The isclient extra is passed as text: "0" here, "1" in Ctype and "2" in BCtype, with the
        // comments naming them supplier, customer and both. The request code tells the caller
        // which one came back.
        Intent intent = new Intent(this, BtypeInfoActivity.class);
        intent.putExtra("isclient", "0");
        intent.putExtra("searchtext", "");
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_BUESS);
    }

    /**
     * 客户
     */
    public void Ctype() {
        // Uses mContext, which onCreate sets to this activity, so it behaves the same as the
        // overload below with an empty search text.
        Intent intent = new Intent(mContext, BtypeInfoActivity.class);
        intent.putExtra("isclient", "1");
        intent.putExtra("searchtext", "");
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_CUSTOMER);
    }

    /**
     * 客户
     * @param searchText 搜索文本
     */
    public void Ctype(String searchText) {
        Intent intent = new Intent(this, BtypeInfoActivity.class);
        intent.putExtra("isclient", "1");
        intent.putExtra("searchtext", searchText);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_CUSTOMER);
    }

    /**
     * 客户或供应商
     */
    public void BCtype() {
        Intent intent = new Intent(this, BtypeInfoActivity.class);
        intent.putExtra("isclient", "2");
        intent.putExtra("searchtext", "");
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_BUESS_CUSTOMER);
    }

    /**
     * 客户或供应商
     */
    public void BCtype(String searchText) {
        Intent intent = new Intent(this, BtypeInfoActivity.class);
        intent.putExtra("isclient", "2");
        intent.putExtra("searchtext", searchText);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_BUESS_CUSTOMER);
    }

    /**
     * 商品
     */
    public void Ptype() {
        Intent intent = new Intent(this, PtypeInfoActivity.class);
        intent.putExtra("searchtext", "");
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_PTYPE);
    }
    /**
     * 商品 searchText 名称或笼号
     */
    public void Ptype(String searchText) {
        // The search text is passed to the product screen so it can open already filtered; the
        // other overloads pass "" or add extra, vchtype and vchcode.
        Intent intent = new Intent(this, PtypeInfoActivity.class);
        intent.putExtra("searchtext", searchText);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_PTYPE);
    }
    public void Ptype(String searchText,String extra) {
        Intent intent = new Intent(this, PtypeInfoActivity.class);
        intent.putExtra("searchtext", searchText);
        intent.putExtra("extra", extra);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_PTYPE);
    }
    /**
     * 商品
     */
    public void Ptype(String searchText, int vchtype,int vchcode) {
        // vchtype and vchcode are sent as int extras, so the receiving screen has to read them as
        // ints.
        Intent intent = new Intent(this, PtypeInfoActivity.class);
        intent.putExtra("searchtext", searchText);
        intent.putExtra("vchtype", vchtype);
        intent.putExtra("vchcode", vchcode);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_PTYPE);
    }


    /**
     * 部门信息
     */
    public void Dtype() {
        Intent intent = new Intent(this, DepartmentInfoActivity.class);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_DEPARTMENT);
    }

    /**
     * 员工
     */
    public void Etype() {
        Intent intent = new Intent(this, EmloyeeInfoActivity.class);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_EMPLOYEE);
    }


    /**
     * 员工
     */
    public void EtypeInspection() {
        Intent intent = new Intent(this, EmloyeeInfoActivity.class);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_EMPLOYEE_ABOUTINSPECTION);
    }

    /**
     * 仓库
     */
    public void Ktype() {
        Intent intent = new Intent(this, StockInfoActivity.class);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_STOCK);
    }

    /**
     * 仓库
     */
    public void Ktype2() {
        Intent intent = new Intent(this, StockInfoActivity.class);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_STOCK2);
    }
    /**
     * 仓库
     */
    public void Ktype2(int aVchtype) {
        // The same request code as Ktype2() is used, so the caller cannot tell the two apart by
        // requestCode; only the vchtype extra is added.
        Intent intent = new Intent(this, StockInfoActivity.class);
        intent.putExtra("vchtype", aVchtype);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_STOCK2);
    }

    /**
     * 仓库
     */
    public void KtypeInspection() {
        Intent intent = new Intent(this, StockInfoActivity.class);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_STOCK_ABOUTINSPECTION);
    }

    // 选原币账用
    public void CashorBankAtype(int vchtype) {
        // This method and CashorBankAtype2 send the same extras and differ only in the request
        // code, which lets one screen fill two separate account fields.
        Intent intent = new Intent(this, AtypecwInfoActivity.class);
        intent.putExtra("cashorbank", true);
        intent.putExtra("vchtype", vchtype);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_CashOrBankATYPE);
    }

    public void CashorBankAtype2(int vchtype) {
        Intent intent = new Intent(this, AtypecwInfoActivity.class);
        intent.putExtra("cashorbank", true);
        intent.putExtra("vchtype", vchtype);
        startActivityForResult(intent, ActivitySupportParent.TO_SELECT_CashOrBankATYPE2);
    }

    @Override
    protected void onDestroy() {
        if (industrytradeApplication != null) {
            industrytradeApplication.removeActivity(this);
        }
        super.onDestroy();
    }

    /**
     * 关闭键盘
     */
    public void closeKeybord() {
        // Hides the keyboard only when the window's soft input mode is unspecified and a view has
        // focus. It uses the application window token, while closeInput uses the focused view's
        // window token.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED && getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    // 返回按钮双击退出
    public static boolean isDoubleClick(Context mContext) {
        return isDoubleClick(mContext, "再按一次退出程序");
    }

    public static boolean isDoubleClickToBack(Context mContext) {
        return isDoubleClick(mContext, "再按一次后台运行");
    }

    /**
     * The first press toasts and stamps firstTime; a second press within 2000 ms returns true. For
     * example, presses at 10000 and 11500 ms differ by 1500, so the second returns true. firstTime
     * is not updated on a true result, so a third press at 12500 ms, which is 2500 after the
     * stamp, toasts again.
     */
    public static boolean isDoubleClick(Context mContext, String toastText) {
        boolean flag = false;
        if (System.currentTimeMillis() - firstTime > 2 * 1000) {
            Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
            firstTime = System.currentTimeMillis();
        } else { // 2秒内连击两次
            flag = true;
        }
        return flag;
    }
    /**
     * 检查sd卡
     */
    protected void sdExists() {
        //sd is not exsit or is being used by u disk
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(WlbMiddlewareApplication.getInstance(), "sd卡未安装好或被u盘模式占用,请检查", Toast.LENGTH_SHORT).show();
            WlbMiddlewareApplication.getInstance().exit();
        }
    }
    // 获取当前进程名
    public String getCurProcessName(Context context) {
    	// Scans the running processes for this process id. It returns null when no entry matches.
    	int pid = android.os.Process.myPid();
    	ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
    		if (appProcess.pid == pid) {
    			return appProcess.processName;
    		}
    	}
    	return null;
    }
    /**
     * 获取GUID
     */
    public String getGuid() {
        // Joins the device id, a random UUID, the current milliseconds and OPERATORID into one
        // string. If any step throws, for example when the device id is null, the bare random UUID
        // string is returned instead.
        UUID aUuid = null;
        String str_modileno = "";
        try {
            aUuid = UUID.randomUUID();
            //取手机序列号
            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            String strModileno = tm.getDeviceId().toString();
            return str_modileno = strModileno + aUuid.toString() + System.currentTimeMillis() + WlbMiddlewareApplication.OPERATORID;
        } catch (Exception e) {
        }
        return (aUuid != null) ? aUuid.toString() : str_modileno;

    }

    /**
     * The client must be started before requestLocation can deliver a fix to the listener
     * registered by initLocationGetAddress.
     */
    protected void requestLocClick(LocationClient mLocClient) {
        mLocClient.start();
        mLocClient.requestLocation();
    }

    /**
     * Callback that receives a non-null location from the client set up by initLocationGetAddress.
     */
    public interface OnMyLocationListenner{
        void doReceiveLocation(BDLocation location);
    }

    /**
     * The returned client is configured but not started; call requestLocClick to begin.
     */
    protected LocationClient initLocationGetAddress(final OnMyLocationListenner myLocationListener) {
        // 1.注册listener 2.获取定位参数　3.LocationClient.stop()
        final LocationClient mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new BDLocationListener() {
            public void onReceiveLocation(BDLocation location) {
                // Null results are ignored and the client keeps running. The first non-null
                // location is passed on and the client is stopped, so despite the 20000 ms scan
                // span, each start delivers one fix.
                if (location != null) {
                    myLocationListener.doReceiveLocation(location);
                    if (mLocClient.isStarted()) {
                        mLocClient.stop();
                    }
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps

        option.setScanSpan(WlbMiddlewareApplication.ScanSpan);//设置定时定位的时间间隔。单位ms
        // Asks for address details to be included in each location result.
        option.setIsNeedAddress(true);//反编码
        mLocClient.setLocOption(option);
        return mLocClient;
    }
}
