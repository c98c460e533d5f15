/*
 * Holds process-wide settings as static fields (server address, login identity, screen request
 * codes) and runs application startup: onCreate stores the singleton, sets up the image loader and
 * the map SDK, and registers the lifecycle handler. Screens are kept in an activity list so that
 * exit can release the database and finish them at logout. Service start and stop are passed on to
 * one settable listener each. The notification helpers build an Intent with extras, wrap it in a
 * PendingIntent with a new request code, post it and vibrate.
 */
package com.nordenia.wlbmiddleware.common;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.WLBLifecycleHandler;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WlbMiddlewareApplication extends Application {
	public static final boolean DBG = true;
	// 扫描间隔时间
	public final static int ScanSpan = 20 * 1000;

	public static boolean DEFINED_ACTIONBAR = false;
	/*** 统一主题背景参数 **/
	public static String THEMES = "othername";
	public static String CONNECTSYS = "fastcode";
	public static String CURRSERVERGUID = "";

	public static final String VERSION_TOSERVER = "17"; // 传给服务器的版本号
	public static String OPERATORID = "";// /当前用户
	public static String LOGINCODE = "";
	public static String LOGINNAME = "";
	public static String LOGINNAMEINCMGM = ""; // 登录移动mgm的名称
	public static String LOGINTYPEIDINCMGM = "";
	public static Boolean ISMANAGER = false;

	public static String SERVERNAME = "";
	public static String SERVERADDRESS = "";
	public static String SERVERPORT = "";
	public final static String TEXT_SYSDB = "text_sysdb";

	/**
	 * Computed once during class initialization from the starting value of CONNECTSYS, which gives
	 * "saveFileNamefastcode"; setting CONNECTSYS later does not change it.
	 */
	public final static String SAVE_FILENAME = "saveFileName" + CONNECTSYS;
	public static String NEWUPDATETIME = "";
	public final static String DIR = "/wlb"; // 存放数据库和图片 apk 安装包目录
	public final static String BILL_LIST = "bill_list_msg";
	/** 消息广播的权限(签名级)：只有同一签名的应用能发出和收到消息广播 */
	public final static String MESSAGE_PERMISSION = "com.nordenia.wlb.permission.MESSAGE";
	public static final String DISPLAYVERSION = "3.67";// 显示版本号3.67

	public static int CURRSERVERID = 0; // 切换服务器后将服务器的Id记录下来,
	public static String PLUGINSERVER = "http://addons.example"; // 插件的服务地址
	// 内置测试服务的的参数连接
	public static String TESTSERVERNAME = "演示服务器";
	public static String TESTSERVERIP = "sandbox.example";
	public static String TESTSERVERPORT = "8080";
	public static String TESTSERVERGUID = "{1D70BCC0-A653-441F-A713-F23544B8DD98}8080";

	public static int TESTSERVERID = 1;
	public static String PAGESIZE = "20";
	public static final int defaultMinUpdateDay = 0; // 天数离服务器,默认为0天
	// apk存放路径
	public static final int apkSavepaths = 0; // 0 代表存放在外存
	public static boolean ISPLUGIN = false; // 是否为插件模式
	public static String STARTDATE = "1900-01-01 00:00:00";
	public static String ENDDATE = "2500-01-01 00:00:00";
	public static boolean ISLUNARCALENDER = false; // 是否显示农历

	public static String etypeid_static = "";
	/* ------------------添加任务用属性--------------------Begin-- */
	public static int sourceVchtype = 0; // 数据来源于单据时,单据的bll类型,否则为0
	public static int sourceVchcode = 0; // 数据来源于单据时,单据的代码,否则为0
	public static int sourceDlyorder = 0; // 数据来源于单据时,单据的行号,否则为0
	/* ------------------添加任务用属性--------------------End-- */
	
	//对面单位数
	public static int unitCount = -1;// 默认为-1

	public static String SIGN_AUTO = "autosign";
	public static String SIGN_MANUAL = "manualsign";
	public static String SIGN_BILL = "billsign";

	// 界面跳转的请求码
	public final static int TO_INSERT = 30;
	public final static int TO_EDIT = 31;
	public final static int TO_REPLY = 32;
	public final static int TO_DETAIL = 33;
	public final static int TO_SELECTUSER = 34;
	public final static int TO_ADD_OR_EDIT_ACTIVITY = 39;
	public final static int REQUESTCODE_TO_CHECKUSER = 41;
	public final static int REQUESTCODE_TOTASKDETAIL = 42;
	public final static int TO_AUDITBILLNDXLIST = 43;
	public final static int TO_BACK_MODIFY_SCHEDULE = 44;
	public final static int TO_BACK_SCHEDULE = 45;
	public final static int REQUESTCODE_TIME = 46;
	public final static int REQUESTCODE_REMIND = 47;
	public final static int REQUESTCODE_EXECUTOR = 48;
	public final static int REQUESTCODE_DELETEPIC = 50;
	// WebView相关
	public final static int TO_AGREE = 35;
	public final static int TO_BACK = 36;

	public static String GetWebService() {
		return String.format("http://%s:%s/%s", SERVERADDRESS, SERVERPORT,
				"uPhoneServer.pas");
	}
	
	public static final int REQUESTCODE_TO_PHOTOCHOOSE = 49;//相册和拍照
	public static String GetDownloadUrl(String path) {
		return String
				.format(
				 "http://%s:%s/%s?FuncType=GetApkUpdateFile&connectsys=%s",
						SERVERADDRESS,
						SERVERPORT,
						path,
						CONNECTSYS);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Set before the initializers below, so getInstance() returns this object to code they
		// start and to every later screen.
		mInstance = this;
		// 初始化图片加载器
		initImageLoader(this);
		// Map SDK initialization happens here, with the application context, before any activity
		// of the process is created.
		SDKInitializer.initialize(this);
		// WLBLifecycleHandler receives callbacks for each activity created from this point on.
		registerActivityLifecycleCallbacks(new WLBLifecycleHandler());
	}

	/**
	 * 
	 * 获取默认目录
	 */
	public static String getDefalutDir(Context context, String dbPath) {
		// Stays empty when storage is not usable, so in that case callers get "" after exit() has
		// already begun finishing screens.
		String EXTERN_PATH = "";

		// Only the MEDIA_MOUNTED state counts as usable; read-only or shared storage takes the
		// error branch.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getInstance(), "存储卡被usb或其他程序独占，请断开usb或关闭其他程序后重试",
					Toast.LENGTH_LONG).show();
			// Goes through the static mInstance, so this path needs onCreate to have run.
			mInstance.exit();
		} else {
			// dbPath is appended to the storage root exactly as given, so it needs a leading
			// separator: DIR "/wlb" gives the root followed by /wlb.
			EXTERN_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + dbPath;
		}

		return EXTERN_PATH;

	}

	/**
	 * 
	 * 初始化图片加载器
	 */
	public static void initImageLoader(Context context) {
		// The photo directory backs an unlimited disk cache, while memory uses an LRU cache capped
		// at 8 * 1024 * 1024 = 8388608 bytes. Loader threads run at NORM_PRIORITY - 2 = 3 in a
		// pool of 5, and queued loads run LIFO, so the newest request is served first. ImageLoader
		// must be initialized before any screen shows images, which is why onCreate calls this.
		String filePath = ImageTools.getPhotoPath(context);
		// 缓存文件的目录
		File fileCache = new File(filePath);

		// ImageLoader配置参数
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 线程池内的线程优先级
				.memoryCacheExtraOptions(480, 800)
				// 内存缓存图片的最大宽高
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb **磁盘缓存容量**
				.diskCache(new UnlimitedDiscCache(fileCache))
				.denyCacheImageMultipleSizesInMemory().threadPoolSize(5)
				.memoryCache(new LRULimitedMemoryCache(8 * 1024 * 1024))
				// 内存缓存容量
				.memoryCacheSize(8 * 1024 * 1024)
				// 占有总内存的比例 如果手动设置 了LruMemoryCache 这个容量可以不设置
				.memoryCacheSizePercentage(15)
				// 任务处理顺序
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		// 初始化图片加载器
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Implemented by whatever owns the background service; startService passes its three flags
	 * through unchanged.
	 */
	public interface OnExecuteStartServiceListenner {

		void onExecuteChildStartService(boolean anto, boolean sreenMessage,
				boolean isInit);

	}

	/**
	 * Counterpart invoked by stopService.
	 */
	public interface OnExecuteStopServiceListenner {

		void onExecuteChildStopService();

	}

	/**
	 * Incremented after each PendingIntent so every notification gets its own request code; with
	 * FLAG_UPDATE_CURRENT, a reused code for the same target would overwrite the extras of an
	 * earlier pending notification.
	 */
	private static int auditrequestcode = 0; // 审核推送信息，存放在NOTIFICATION去重用的
	/**
	 * Null until onCreate assigns it.
	 */
	private static WlbMiddlewareApplication mInstance = null;

	public static WlbMiddlewareApplication getInstance() {
		return mInstance;
	}

	/**
	 * Only one listener is kept: a later setter call replaces the earlier one, and passing null
	 * turns forwarding off.
	 */
	private OnExecuteStartServiceListenner mOnExecuteStartServiceListenner;

	public void setOnExecuteStartServiceListenner(
			OnExecuteStartServiceListenner onExecuteStartServiceListenner) {

		this.mOnExecuteStartServiceListenner = onExecuteStartServiceListenner;
	}

	private OnExecuteStopServiceListenner mOnExecuteStopServiceListenner;

	public void setOnExecuteStopServiceListenner(
			OnExecuteStopServiceListenner onExecuteStopServiceListenner) {

		this.mOnExecuteStopServiceListenner = onExecuteStopServiceListenner;
	}

	public void startService(boolean autoSigh, boolean screenMessage,
			boolean isInit) {

		// With no listener registered, the call does nothing.
		if (mOnExecuteStartServiceListenner != null) {
			Log.v("service", "notnull");
			mOnExecuteStartServiceListenner.onExecuteChildStartService(autoSigh,
					screenMessage, isInit);
		}
	}

	public void stopService() {
		if (mOnExecuteStopServiceListenner != null) {
			mOnExecuteStopServiceListenner.onExecuteChildStopService();
		}
	}

	// 网络判断
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as unavailable; otherwise the connected state decides.
		return activeNetInfo == null ? false : activeNetInfo.isConnected();
	}

	/**
	 * 管理界面
	 */

	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Duplicates are allowed, so an activity added twice appears twice.
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 界面销毁时移出(一个界面可能被加入多次)
	public void removeActivity(Activity activity) {
		// removeAll with a singleton drops every copy, which matches the duplicates addActivity
		// allows.
		activityList.removeAll(Collections.singleton(activity));
	}

	// 当登出的时候
	public void exit() {
		// Releases the database before closing screens; each screen leaves the list in its onDestroy.
		SQLiteTemplate.freeDBInstance();
		// This method does not clear the list itself.
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	// 出现异常时关闭
	public void exit(int db) {

		// Unlike exit(), this finishes screens without releasing the database instance.
		for (Activity activity : activityList) {
			activity.finish();
		}

	}

	// 设置新通知

	@SuppressWarnings("deprecation")
	public void setNotiType(String title, String message, Class<?> cl, int id) {
		// Carries no extras, so the target activity opens with a plain intent.
		Intent notifyIntent = new Intent(this, cl);
		setNotiTypeCommon(title, message, cl, id, notifyIntent);
	}

	public void setNotiTypeCommon(String title, String message, Class<?> cl,
			int id, Intent notifyIntent) {
		// The request code is read before the increment, so the first notification uses 0, the
		// next 1, and so on.
		PendingIntent appIntent = PendingIntent.getActivity(this,
				auditrequestcode, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		auditrequestcode++;

		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除通知
		myNoti.icon = R.drawable.ic_launcher;// 设置通知的图标
		myNoti.tickerText = title;
		// Only the default sound comes from defaults; vibration is triggered separately below.
		myNoti.defaults = Notification.DEFAULT_SOUND;
		// 定义通知的标题和内容,标题和内容,当状态条下拉的时候显示
		myNoti.setLatestEventInfo(this, title, message, appIntent);
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posting with an id already showing replaces that notification instead of adding one;
		// CacelNotiType removes it by the same id.
		mNM.notify(id, myNoti);
		Vibrator myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibrates for 1000 ms whatever the notification defaults are.
		myVibrator.vibrate(1000);
	}

	// 带参数
	public void setNotiTypeByParam(String title, String message, Class<?> cl,
			int notiId, int vchcode, String vchtype, String vchname,
			Serializable ndxModel, Serializable ndxList,
			Serializable detailList) {
		Intent notifyIntent = new Intent(this, cl);
		// These extra keys must match the ones the target activity reads.
		notifyIntent.putExtra("vchcode", vchcode);
		notifyIntent.putExtra("vchtype", vchtype);
		notifyIntent.putExtra("vchname", vchname);
		notifyIntent.putExtra("ndxModel", ndxModel);
		notifyIntent.putExtra("detailList", ndxList);
		notifyIntent.putExtra("historyList", detailList);
		setNotiTypeCommon(title, message, cl, notiId, notifyIntent);
	}

	public void setNotiTypeByParam(String title, String message, Class<?> cl,
			int notiId, Serializable data, Boolean remind) {
		Intent notifyIntent = new Intent(this, cl);
		// remind is a boxed Boolean, so this resolves to the Serializable overload of putExtra.
		notifyIntent.putExtra("data", data);
		notifyIntent.putExtra("remind", remind);
		setNotiTypeCommon(title, message, cl, notiId, notifyIntent);
	}

	public void setNotiTypeByParam(String title, String message, Class<?> cl,
			int notiId, int type) {
		Intent notifyIntent = new Intent(this, cl);
		notifyIntent.putExtra("type", type);
		setNotiTypeCommon(title, message, cl, notiId, notifyIntent);
	}

	// 取消通知
	public void CacelNotiType(int id) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Does nothing if no notification with this id is showing.
		mNotificationManager.cancel(id);
	}

	// 播放系统通知
	public void playNotice() {
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Plays the default notification ringtone and then vibrates for 1000 ms, without posting
		// any notification.
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
				notification);
		r.play();
		Vibrator myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		myVibrator.vibrate(1000);
	}

}
