/*
 * Static helpers shared by screens, with no state of their own. They cover an attachment-icon
 * test, and measuring that fixes the height of text, ListView and GridView so they lay out fully
 * inside scroll views. They also check local permission tables, and build time labels that put a
 * source prefix before a formatted date. Finally they build image URLs or local paths from
 * comma-separated picture names and load them into ImageViews. Time labels read format strings
 * from the application resources. Permission checks use WlbMiddlewareApplication.OPERATORID as the
 * login id.
 */
package com.nordenia.wlbcommon.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class CommonUtil {
	
	/**
	 * True only when bAffix is 1 and taskfrom is exactly "cmnet"; a null or empty taskfrom gives
	 * false.
	 */
	public static boolean shouldShowAttachmentIcon(int bAffix,String taskfrom) {
		if (!TextUtils.isEmpty(taskfrom) 
				&& bAffix == 1 && "cmnet".equals(taskfrom)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 得到textview中最大行数的高度
	 * @param tv
	 * @param context
	 * @param text
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static float getMaxLineHeight(TextView tv,Context context,String text) {
		// The line count is the text's measured width divided by the screen width minus the
		// parent's side padding, rounded up. It is then multiplied by the font's descent minus
		// ascent. For example, 500px of text on a 480px screen with 20px padding on each side
		// gives 500/440, about 1.14, so 2 lines. context must be an Activity and tv's parent a
		// LinearLayout, or the casts throw.
		float screenW =  ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		float paddingLeft = ((LinearLayout)tv.getParent()).getPaddingLeft();
		float paddingReft = ((LinearLayout)tv.getParent()).getPaddingRight();
		int line = (int) Math.ceil(tv.getPaint().measureText(text) / (screenW - paddingLeft - paddingReft));
		return (tv.getPaint().getFontMetrics().descent - tv.getPaint().getFontMetrics().ascent) * line;
	}
	
	
	/**
	 * When isControlLimit is false this returns true without querying. Otherwise it returns true
	 * only if getStringFromSQL gives a non-empty string for typeid and the current operator.
	 */
	public static boolean hasCtypeLimit(SQLiteTemplate db,String typeid,boolean isControlLimit){
		String result = "";
		boolean hasLimit = true;
		if (isControlLimit) {
			result = db.getStringFromSQL("select * from t_base_btypelimit where typeid = ? and loginid = ?", new String[]{typeid,WlbMiddlewareApplication.OPERATORID});
			if ("".equals(result)) {
				hasLimit = false;
			}
		}
		return hasLimit;
	}
	
	/**
	 * Same rule as hasCtypeLimit, run against t_base_btypelimit.
	 */
	public static boolean hasVtypeLimit(SQLiteTemplate db,String typeid,boolean isControlLimit){
		String result = "";
		boolean hasLimit = true;
		if (isControlLimit) {
			result = db.getStringFromSQL("select * from t_base_btypelimit where typeid = ? and loginid = ?", new String[]{typeid,WlbMiddlewareApplication.OPERATORID});
			if ("".equals(result)) {
				hasLimit = false;
			}
		}
		return hasLimit;
	}
	
	/**
	 * Same rule, run against t_base_ptypelimit.
	 */
	public static boolean hasPtypeLimit(SQLiteTemplate db,String typeid,boolean isControlLimit){
		String result = "";
		boolean hasLimit = true;
		if (isControlLimit) {
			result = db.getStringFromSQL("select * from t_base_ptypelimit where typeid = ? and loginid = ?", new String[]{typeid,WlbMiddlewareApplication.OPERATORID});
			if ("".equals(result)) {
				hasLimit = false;
			}
		}
		return hasLimit;
	}
	
	/**
	 * Same rule, run against t_base_stocklimit.
	 */
	public static boolean hasKtypeLimit(SQLiteTemplate db,String typeid,boolean isControlLimit){
		String result = "";
		boolean hasLimit = true;
		if (isControlLimit) {
			result = db.getStringFromSQL("select * from t_base_stocklimit where typeid = ? and loginid = ?", new String[]{typeid,WlbMiddlewareApplication.OPERATORID});
			if ("".equals(result)) {
				hasLimit = false;
			}
		}
		return hasLimit;
	}
	
	/**
	 * dateMills must be epoch milliseconds as a decimal string, or parseLong throws. Only the text
	 * of from before its first space is used as the source, so "mobile 10:00" gives "mobile". A
	 * from with no space makes substring throw.
	 */
	public static String timeForList(String from,String dateMills) {
		Date date = new Date(Long.parseLong(dateMills));
		return DateTimeToNoticeString(from.substring(0,from.indexOf(" ")), date);
	}
	
	/**
	 * The date counts as today when ComFunc.DateToString gives the same text for now and for it,
	 * which selects task_today_format over task_date_format. Then "mobile", "wlbserver" and
	 * "cmnet" each get their own prefix, and any other source gets the bare formatted date.
	 */
	public static String DateTimeToTaskString(String from,String dateMills) {
		Date date = new Date(Long.parseLong(dateMills));
		boolean isToday = ComFunc.DateToString(new Date()).equals(ComFunc.DateToString(date));//是否是今天
		String formatStr;
		if (isToday) {
			formatStr = WlbMiddlewareApplication.getInstance().getString(R.string.task_today_format);
		}else {
			formatStr = WlbMiddlewareApplication.getInstance().getString(R.string.task_date_format);
		}
		return from.equals("mobile")?String.format("来自移动端  %s",new SimpleDateFormat(formatStr).format(date)):
			    from.equals("wlbserver")?String.format("来自服务器端  %s",new SimpleDateFormat(formatStr).format(date)):
			    	from.equals("cmnet")?String.format("来自财贸双全.Net  %s",new SimpleDateFormat(formatStr).format(date)):
						                new SimpleDateFormat(formatStr).format(date);
	}
	
	/**
	 * Same choice as DateTimeToTaskString, but with the notice format strings and a Date that has
	 * already been built.
	 */
	public  static String DateTimeToNoticeString(String from,Date date) {
		boolean isToday = ComFunc.DateToString(new Date()).equals(ComFunc.DateToString(date));//是否是今天
		String formatStr;
		if (isToday) {
			formatStr = WlbMiddlewareApplication.getInstance().getString(R.string.notice_today_format);
		}
		else {
			formatStr = WlbMiddlewareApplication.getInstance().getString(R.string.notice_date_format);
		}
		return from.equals("mobile")?String.format("来自移动端  %s",new SimpleDateFormat(formatStr).format(date)):
		    from.equals("wlbserver")?String.format("来自服务器端  %s",new SimpleDateFormat(formatStr).format(date)):
		    	from.equals("cmnet")?String.format("来自财贸双全.Net  %s",new SimpleDateFormat(formatStr).format(date)):
					                new SimpleDateFormat(formatStr).format(date);
	}

	
	
	/**
	 * 加载图片URL列表
	 */
	public static ArrayList<String> getImageUrlList(Context mContext,String picpath,String picname){
		// Returns an empty list if picpath or picname is empty. Otherwise each comma-separated
		// name becomes picpath plus its URL-encoded form, passed through getServerImageUrl, in
		// order. For example, "a.jpg,b c.jpg" yields entries for "a.jpg" and "b+c.jpg". split
		// drops trailing empty pieces, so "a.jpg," gives one entry.
		ArrayList<String> imgUrlList=new ArrayList<String>();
		if(!picpath.equals("")&&!picname.equals("")){
			String[] strArray = picname.split(",");
		     for(String s : strArray){
		    	 String imageurl = "";
		    	try {
		        	imageurl = ImageTools.getServerImageUrl(picpath + java.net.URLEncoder.encode(s, "UTF-8"),mContext);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
		    	imgUrlList.add(imageurl);
		     }
		}
		return imgUrlList;
	}
	
	/**
	 * 加载图片存储路径列表
	 */
	public static ArrayList<String> getImageFilePathList(Context mContext,String picname){
		ArrayList<String> imgFilePathList=new ArrayList<String>();
		if(!picname.equals("")){
			String saveImgPath="file://"+ImageTools.getPhotoPath(mContext);
			String[] strArray = picname.split(",");
		     for(String s : strArray){
		    	 String imageurl = "";
		    	try {
		    		imageurl = saveImgPath + java.net.URLEncoder.encode(s, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	imgFilePathList.add(imageurl);
		     }
		}
		return imgFilePathList;
	}
	
	/**
	 * 加载图片（先判断本地路径是否有图片，如果有图片就获取本地图片，否则就获取服务器端的图片）
	 */
	public static ArrayList<String> getImageFilePathList(Context mContext,String picpath,String picname){ 
		ArrayList<String> imgFilePathList=new ArrayList<String>();
		if(!picname.equals("")){
			File file=new File(ImageTools.getPhotoPath(mContext));
			String[] strArray = picname.split(",");
		     for(String s : strArray){
		    	 String imageurl = "";
		    	try {
		    		// Existence is checked with the raw name inside the photo directory. The
		    		// returned local URI uses the encoded name, and when the file is missing the
		    		// server URL is used instead.
		    		if(new File(file, s).exists()){
		    			String saveImgPath="file://"+ImageTools.getPhotoPath(mContext);
		    			imageurl = saveImgPath + java.net.URLEncoder.encode(s, "UTF-8");
		    		}else{
		    			imageurl = ImageTools.getServerImageUrl(picpath + java.net.URLEncoder.encode(s, "UTF-8"),mContext);
		    		}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	imgFilePathList.add(imageurl);
		     }
		}
		return imgFilePathList;
	}
	
	/**
	 * 加载当前操作人员图片（先判断本地路径是否有图片，如果有图片就获取本地图片，否则就获取服务器端的图片）
	 */
	 public static void loadOperatorImage(Context mContext,final ImageView img,String picpath,String picname) {
	 	 String image_url;
	 	// With an empty path or name the image is cleared and the person drawable is set as
	 	// background.
	 	if (!picpath.equals("")&&!picname.equals("")) {
	 		try {
	 			image_url=ImageTools.getServerImageUrl(picpath + java.net.URLEncoder.encode(picname, "UTF-8"),mContext);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If encoding fails, the view is left as it was.
				return;
			}
			AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
			
	 		// loadDrawable returns a cached drawable or null. On null the person background shows
	 		// for now, and the callback sets the drawable once loading finishes.
	 		Drawable cachedImage=asyncImageLoader.loadDrawable(image_url, ImageTools.getHeadPortraitCachePath(mContext), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					img.setImageDrawable(imageDrawable);
				}
	 		});
	 		if(cachedImage==null){
	 			img.setBackgroundResource(R.drawable.person);
	 		}else{
	 			img.setImageDrawable(cachedImage);
	 		}
		} else {
			img.setImageDrawable(null);
			img.setBackgroundResource(R.drawable.person);
		}
	 }
	
	 public static void loadImage(Context mContext,ImageView img,String imageUrl){
		 // Universal Image Loader shows a placeholder while loading, on failure and for an empty
		 // URI. It caches in memory, follows EXIF rotation, and decodes with IN_SAMPLE_INT and
		 // RGB_565, which uses 2 bytes per pixel. imageloaderinit runs before each displayImage.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.message_placeholder_picture)		// resource or drawable	
		 .cacheInMemory(true)	
		 .showImageOnFail(R.drawable.message_placeholder_picture)		// drawable
		  .showImageForEmptyUri(R.drawable.message_placeholder_picture)
		 .considerExifParams(true) /*角度自适应*/	
		 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)	
		 .bitmapConfig(Bitmap.Config.RGB_565)
		 .build();
		 ComFunc.imageloaderinit(options,mContext);
		 ImageLoader.getInstance().displayImage(imageUrl, img, options);
	 }
	 
	 public static void loadOperatorImage(Context mContext,ImageView img,String imageUrl){
		 // The same options as loadImage, with the person drawable as the placeholder in every
		 // case.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.person) 	// resource or drawable	
		 .cacheInMemory(true)							
		 .showImageOnFail(R.drawable.person)			 // drawable
		  .showImageForEmptyUri(R.drawable.person)
		 .considerExifParams(true) /*角度自适应*/	
		 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)	
		 .bitmapConfig(Bitmap.Config.RGB_565)
		 .build();
		 ComFunc.imageloaderinit(options,mContext);
		 ImageLoader.getInstance().displayImage(imageUrl, img, options);
	 }
	 /**
	  * 解决listview在scrollView控件中无法在上面全部显示的问题
	  * @param listView
	  */
	 public static void setListViewHeightBasedOnChildren(ListView listView) {
	    // 获取listview的adapter   
	    ListAdapter listAdapter = listView.getAdapter();   
	    // With no adapter the height is left unchanged.
	    if (listAdapter == null) {   
	        return;   
	    }   
	    int totalHeight = 0;   
	    // Each row is inflated with a null convertView and measured with measure(0,0), an
	    // UNSPECIFIED spec, so every item is built once just to take its natural height.
	    for (int i = 0; i < listAdapter.getCount(); i++) {   
	        // listAdapter.getCount()返回数据项的数目   
	        View listItem = listAdapter.getView(i, null, listView);   //渲染此ListView的每一个Item
	        // 计算子项View 的宽高   
	        listItem.measure(0, 0);    
	        // 统计所有子项的总高度    
	        totalHeight += listItem.getMeasuredHeight();    
	    }   
	  
	    ViewGroup.LayoutParams params = listView.getLayoutParams();   
	    // Adds a divider between each pair of rows. For example, 3 rows of 50px with a 1px divider
	    // give 150 + 2 = 152.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
	    // listView.getDividerHeight()获取子项间分隔符占用的高度   
	    // params.height最后得到整个ListView完整显示需要的高度   
	    listView.setLayoutParams(params);   
	 }
	 
	 /**
	  * 简单粗糙的解决GridView在ScrollView中不能满屏显示的问题
	  * @param listView
	  */
	public static void setGridViewHeightBasedOnChildren(GridView listView) {   
	    // 获取listview的adapter   
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {   
	        return;   
	    }   
	    
	    //获取GridView的行数
	    int lines = (listAdapter.getCount() + 2) / 3;
	    lines = lines == 0 ? 1 : lines; //至少按一行计算
	    
	    //每行之间的间距
	    int verticalSpacing = 2;    
	    // Above JELLY_BEAN the spacing comes from the view; otherwise a fixed 2 pixels is used.
	    if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
	    	verticalSpacing = listView.getVerticalSpacing();        
	    }    
	    
	    // Only the first item is measured, and every row is taken to have its height.
	    View listItem = listAdapter.getView(0, null, listView);   //渲染第一个Item
        // 计算子项View 的宽高   
        listItem.measure(0, 0);    
        // 按行数计算总高度    
        int totalHeight = (listItem.getMeasuredHeight() + verticalSpacing) * lines - verticalSpacing;
	  
	    ViewGroup.LayoutParams params = listView.getLayoutParams();   
	    params.height = totalHeight;   
	    // params.height最后得到整个GridView完整显示需要的高度   
	    listView.setLayoutParams(params);   
	}
	
	public static String getCurrentWorkProcessKey(Context context){
		SharePreferenceUtil sp= new SharePreferenceUtil(context,WlbMiddlewareApplication.SAVE_FILENAME);
		// Joins CONNECTSYS, the saved account name, LOGINCODE and a fixed suffix, so each
		// connection, account and login code pair gets its own preference key.
		String key=WlbMiddlewareApplication.CONNECTSYS+ sp.getAccountName()+WlbMiddlewareApplication.LOGINCODE+
				"CURRENTWORKPROCESSTYPEID";
		return key;
	}
}
