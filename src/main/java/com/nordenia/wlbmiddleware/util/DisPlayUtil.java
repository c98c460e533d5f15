/*
 * Gathers display helpers (tablet detection, page size, screen size and density, dp/px conversion)
 * along with conversions between dates in fixed patterns and millisecond values. Each method
 * stands alone. The date parsers catch ParseException and return a fallback, while the millis
 * formatters let NumberFormatException escape.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 
 * @description	与显示有关的工具类
 */
public class DisPlayUtil {
	
	
	public static boolean isTablet(Context ctx)
	{
		// Masks screenLayout down to its size bits, so large and any larger size count as a
		// tablet.
		return (ctx.getResources().getConfiguration().screenLayout
	            &Configuration.SCREENLAYOUT_SIZE_MASK)
	            >=Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	
	/**
	 * 获得分页的页大小。如果是平板电脑，则每页20，如果是手机则为每页10
	 * @param ctx
	 * @return
	 * 		分页的大小，手机和平板电脑略有不同
	 */
	public static String pagesize(Context ctx)
	{
		String temp="20";
		if(!isTablet(ctx))//不是平板的话，就是手机了，手机每页10条
		{
			temp="10";
		}
		return temp;
	}
	/**
	 * 时间与日期的格式化
	 * @param temp
	 */
    public static String toDdbit(int temp){
    	String date="";
    	// Pads single digits to two characters: 7 gives "07", 12 stays "12".
    	if(temp<10){
    		date="0"+temp;
        }else{
        	date=temp+"";
        }
    	return date; 
    }
    /**
     * 将日期字符串格式化成日期
     * @param tempDate
     * @return
     */
    public static Date stringDateToDate(String tempDate){
    	Date date =new Date();
    	try {
			 // DateFormat.getInstance uses the locale's short date-and-time style, so tempDate
			 // must match it; on failure the current time set just above is returned.
			 date = SimpleDateFormat.getInstance().parse(tempDate);
	   } catch (ParseException e) {
			e.printStackTrace();
        }
		return date;
    }
    
    
    
    
    
	public static long formatDateToMillisLongYMD(String date) {
		// 0 is returned when date does not match yyyy-MM-dd; parsing uses the default time zone,
		// so a match gives local midnight of that day.
		long temp = 0;
		try {
			Calendar c1 = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			c1.setTime(format.parse(date));
			temp = c1.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;
	}    
    
    /**
     * 将yyyy-MM-dd HH:mm的日期格式转换为long型（毫秒值）
     * @param date 
     * @return long型时间（毫秒值）
     */
	public static long formatDateToMillisLong(String date) {
		// Stays 0 if date does not match yyyy-MM-dd HH:mm.
		long temp = 0;
		try {
			Calendar c1 = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			c1.setTime(format.parse(date));
			temp = c1.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;
	}
    
    /**
     * 将yyyy-MM-dd HH:mm的日期格式转换为long型（毫秒值）的String
     * @param date yyyy-MM-dd HH:mm的日期格式
     * @return long型（毫秒值）的String
     */
    public static String formatDateToMillis(String date){
		try {
			Calendar c1 = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");      
			c1.setTime(format.parse(date));
			// On ParseException date keeps its given value, so a bad input comes back unchanged
			// instead of as millis.
			date = c1.getTimeInMillis()+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
    
    
    //将long型转换为yyyy-MM-dd HH:mm的日期格式
    public static String millisToFormatDate(String date){
    	// date must be a decimal millisecond count; anything else throws NumberFormatException,
    	// which is not caught.
    	long millis = Long.parseLong(date);
    	Date d = new Date(millis);
    	return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
    }
    
    //将long型转换为yyyy-MM-dd的日期格式
    public static String millisToFormatDateyyyyMMdd(String date){
    	long millis = Long.parseLong(date);
    	Date d = new Date(millis);
    	return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
    
    /**
     * 获取屏幕宽度
     * @param ctx
     * @return 屏幕宽度
     */ 
    public static int getScreenWidth(Context ctx){
    	 WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    	  //屏幕宽度
    	  int screenWidth = wm.getDefaultDisplay().getWidth();
    	  return screenWidth;
    } 
    
    /**
     * 获取屏幕高度
     * @param ctx
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context ctx){
    	 WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    	  //屏幕高度
    	  int screenHeight = wm.getDefaultDisplay().getHeight();
    	  return screenHeight;
    } 
    /**
     * 获取屏幕密度
     * @param ctx
     * @return 屏幕密度
     */
    public static float getScreenDensity(Context ctx){
    	 float score=1;
    	 try {
			 DisplayMetrics dm = new DisplayMetrics();
			 //通过WindowManager获取
			 WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			 wm.getDefaultDisplay().getMetrics(dm);
			 // Any failure falls back to density 1, the baseline scale.
			 score=dm.density;
		} catch (Exception e) {
			score=1;
		}
    	  return score;
    } 
    
    
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
		// 0.5, giving 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 7px at density 1.5 is about 4.67 + 0.5, giving 5dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
