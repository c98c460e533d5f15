package com.nordenia.wlbmiddleware.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 公共静态方法：数字格式、字符串/日期转换、过滤、主题切换、系统判断等
 */
public class ComFunc {

	/** 基础资料中不允许的字符：&、引号、反斜杠、竖线和表情符号 */
	private static final Pattern BASEINFO_FILTER = Pattern
			.compile("[&'\"\\\\|]|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]");

	private ComFunc() {
	}

	// ------------------------------ 数字格式 ------------------------------

	/** 按格式输出，小数点固定为"."，四舍五入，便于 StringToDouble 再读回 */
	private static String format(String pattern, double value) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(java.math.RoundingMode.HALF_UP);
		return df.format(value);
	}

	/** 数量：最多4位小数，0显示为空 */
	public static String QtyZeroToEmpty(double qty) {
		return qty == 0 ? "" : format("#0.####", qty);
	}

	/** 单价：最多6位小数，0显示为空 */
	public static String PriceZeroToEmpty(double price) {
		return price == 0 ? "" : format("#0.######", price);
	}

	/** 金额：固定2位小数，0显示为空 */
	public static String TotalZeroToEmpty(double total) {
		return total == 0 ? "" : format("0.00", total);
	}

	/** 0显示为空，其余去掉末尾的0 */
	public static String ZeroToEmpty(double value) {
		return value == 0 ? "" : RemoveZero(value);
	}

	/** 最多4位小数，0显示为空 */
	public static String DataToEmptyFourPoint(double value) {
		return value == 0 ? "" : format("#0.####", value);
	}

	/** 最多2位小数，0显示为空 */
	public static String DataToEmptyTwoPoint(double value) {
		return value == 0 ? "" : format("#0.##", value);
	}

	/** 去掉小数末尾的0 */
	public static String RemoveZero(double value) {
		return format("#0.######", value);
	}

	/** 保留2位小数 */
	public static String keep2digits(double value) {
		return format("0.00", value);
	}

	/** 保留4位小数 */
	public static String keep4digits(double value) {
		return format("0.0000", value);
	}

	/** 四舍五入到 scale 位小数 */
	public static double roundDouble(double value, int scale) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// ------------------------------ 转换 ------------------------------

	/** 空或非数字返回0 */
	public static Double StringToDouble(String str) {
		try {
			return Double.valueOf(str.trim());
		} catch (Exception e) {
			return 0d;
		}
	}

	/** 空或非整数返回0 */
	public static int StringToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 按 yyyy-MM-dd 解析，解析不了返回 null */
	public static Date StringToDate(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String DateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	public static String DateTimeToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	public static String DateTimeToMsString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
	}

	/** 当前日期时间 yyyy-MM-dd HH:mm:ss */
	public static String getNowDate() {
		return DateTimeToString(new Date());
	}

	/** 从 begin 到 end 的整天数，end 早于 begin 时为负 */
	public static long daysBetween(Date begin, Date end) {
		return (end.getTime() - begin.getTime()) / (24L * 60 * 60 * 1000);
	}

	/** 32位小写 MD5 */
	public static String stringToMD5(String str) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ------------------------------ 过滤与校验 ------------------------------

	/** LIKE 查询转义，转义符为 '/' */
	public static String sqliteEscapeOther(String keyWord) {
		keyWord = keyWord.replace("/", "//");
		keyWord = keyWord.replace("'", "/'");
		keyWord = keyWord.replace("[", "/[");
		keyWord = keyWord.replace("]", "/]");
		keyWord = keyWord.replace("%", "/%");
		keyWord = keyWord.replace("&", "/&");
		keyWord = keyWord.replace("_", "/_");
		keyWord = keyWord.replace("(", "/(");
		keyWord = keyWord.replace(")", "/)");
		return keyWord;
	}

	/** 去掉基础资料中不允许的字符 */
	public static String stringBaseInfoFilter(String str) {
		return BASEINFO_FILTER.matcher(str).replaceAll("");
	}

	/** 去掉签到备注中的特殊字符 */
	public static String SpecialCharacterReplace(String str) {
		return stringBaseInfoFilter(str);
	}

	/** 扫描到的条码可用：非空且不含不允许的字符 */
	public static boolean checkCode(String code) {
		return code != null && !code.equals("") && code.equals(stringBaseInfoFilter(code));
	}

	/** 全是数字 */
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]*");
	}

	/** 只含数字和小数点 */
	public static boolean isNumericDecimal(String str) {
		return str.matches("[0-9.]*");
	}

	// ------------------------------ 主题与系统 ------------------------------

	public static void ChangeToBO() {
		WlbMiddlewareApplication.THEMES = "flattheme";
	}

	public static void ChangeToOA() {
		WlbMiddlewareApplication.THEMES = "oathemes";
	}

	public static void ChangeToCarSaleOrStockManage() {
		WlbMiddlewareApplication.THEMES = "othername";
	}

	public static boolean isBo() {
		return WlbMiddlewareApplication.CONNECTSYS.equals("bossoffice");
	}

	public static boolean isOAorBo() {
		return WlbMiddlewareApplication.CONNECTSYS.equals("oa") || isBo();
	}

	/** 当前连接的是否为演示服务器 */
	public static boolean isDemoServer() {
		return WlbMiddlewareApplication.SERVERADDRESS.equals(WlbMiddlewareApplication.TESTSERVERIP);
	}

	public static boolean isNetworkAvailable(Context context) {
		return ActivitySupportParent.isNetworkAvailable(context);
	}

	/** 是否安装了该包名的程序 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 当前登录用户是否有该菜单权限 */
	public static boolean menuLimited(SQLiteTemplate db, String menuId) {
		return db.isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?",
				new String[] { menuId, WlbMiddlewareApplication.OPERATORID });
	}

	/**
	 * 分类 partypeid 下新建资料的流水编号：上级编号 + 同级最大流水号加1（同级没有时从001开始）
	 * @param table 基础资料表
	 * @param partypeid 上级分类，根为 00000
	 * @param where 附加条件
	 */
	public static String AutoBaseUserCode(String table, String partypeid, String where) {
		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		String parCode = db.getStringFromSQL("select usercode from " + table + " where typeid = ?",
				new String[] { partypeid });
		String maxCode = db.getStringFromSQL("select max(usercode) from " + table + " where parid = ? and "
				+ where + " and usercode like ?", new String[] { partypeid, parCode + "%" });
		String serial = maxCode.substring(Math.min(parCode.length(), maxCode.length()));
		if (serial.equals("") || !serial.matches("[0-9]+")) {
			return parCode + "001";
		}
		String next = new BigDecimal(serial).add(BigDecimal.ONE).toPlainString();
		while (next.length() < serial.length()) {
			next = "0" + next;
		}
		return parCode + next;
	}

	public static String getRString(Context context, int rStringID) {
		return context.getResources().getString(rStringID);
	}

	/** 图片加载器还没初始化时按程序的配置初始化 */
	public static void imageloaderinit(DisplayImageOptions options, Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			WlbMiddlewareApplication.initImageLoader(context.getApplicationContext());
		}
	}
}
