/*
 * Checks the server for a newer APK, offers it in a dialog and starts the download when the user
 * accepts. checkDownload asks the server with FuncType UpdateVersion; on success it builds
 * apkinfo, records today's check date and calls showMessage(CHECK_SUCCESS), which opens
 * showNoticeDialog; accepting the dialog runs a DownloadAsyncTask with a DownloadInstall callback.
 * Check and update dates are kept as yyyy-MM-dd strings in a SharedPreferences file so that,
 * unless forced, the server is asked at most once a day. The isAccord flag forces a check and adds
 * a progress dialog and failure toasts.
 */
package com.nordenia.wlbmiddleware.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.model.ApkInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理
 */
public class DownloadManage {
	
	private Context mContext;
	private ProgressDialog progressDialog;
	private AlertDialog noticeDialog;
	/**
	 * Set by a successful reply before showNoticeDialog and its download button read it.
	 */
	private ApkInfo apkinfo;
	/**
	 * When true, the check ignores the once-a-day limit and every outcome is shown to the user.
	 */
	private boolean isAccord;
	static final int CHECK_FAIL = 0;
	static final int CHECK_SUCCESS = 1;
	static final int CHECK_NOUPGRADE = 2;
	static final int CHECK_NETFAIL = 3;
	/**
	 * Day precision only, so "same day" comparisons work on these strings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	interface UpdateShared{
		/**
		 * The preferences file name includes CONNECTSYS, so each connected system keeps its own
		 * dates.
		 */
		String SETTING_UPDATE_APK_INFO = "cbt_upgrade_setting"+WlbMiddlewareApplication.CONNECTSYS;
		String CHECK_DATE = "checkdate";
		String UPDATE_DATE = "updatedate";
		String APK_VERSION = "apkversion";
		String APK_VERCODE = "apkvercode";
	}

	/**
	 * @param aContext
	 * @param isMust 为true时强制检测版本，并显示检测过程和结果的提示
	 */
	public DownloadManage(Context aContext, boolean isMust) {
		mContext = aContext;
		this.isAccord = isMust;
	}
	
	/**
	 * The progress dialog is dismissed first on every outcome; only CHECK_SUCCESS acts without
	 * isAccord, while the other codes show a toast only in forced mode.
	 */
	private void showMessage(int msg){
		if(progressDialog != null)
			progressDialog.dismiss();
		switch(msg){
		case CHECK_FAIL:
			if(isAccord){
				Toast.makeText(mContext, R.string.DownloadManage_msg_wrongdatagetfail, Toast.LENGTH_SHORT).show();
			}
			break;
		case CHECK_SUCCESS:
			
			showNoticeDialog();
			break;
		case CHECK_NOUPGRADE:
			if(isAccord){
				Toast.makeText(mContext, R.string.DownloadManage_msg_wronghaslatest, Toast.LENGTH_SHORT).show();
			}
			break;
		case CHECK_NETFAIL:
			if(isAccord){
				Toast.makeText(mContext, R.string.DownloadManage_msg_wrongnetconnect, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
     * 检查升级更新
     */
    public void checkDownload(){
    	if(isAccord){
    		progressDialog = ProgressDialog.show(mContext, "", new StringBuilder(WlbMiddlewareApplication.getInstance().getString(R.string.DownloadManage_sub_progresscontent)).append("...").toString());
    	}
    	// Without a network the method stops before any date bookkeeping or request.
    	if(!IntentUtil.isConnect(mContext)){
    		showMessage(CHECK_NETFAIL);
    		return;
    	}
    	
    	//今天尚未检查过或者强制检测升级时才请求版本信息
    	if(checkTodayUpdate() || isAccord){
    		HttpUtils.httpGetObject(mContext, new String[]{"FuncType"}, new String[]{"UpdateVersion"}, 
	    			0, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
	    		@Override
	    		public void doHttpSucess(JSONObject result) {
	    			try {
		    			String aApkVersion = result.getString("apkVersion");
		    			// A missing key throws JSONException and ends in CHECK_FAIL.
		    			int aApkCode = result.getInt("apkVerCode");
		    			String aApkSize = result.getString("apkSize");
		    			String aApkName = result.getString("apkName");
		    			String aDownloadUrl = result.getString("apkDownloadUrl");
		    			// The server's apkDownloadUrl is passed through GetDownloadUrl before it
		    			// is stored.
		    			aDownloadUrl = WlbMiddlewareApplication.GetDownloadUrl(aDownloadUrl);
		    			String aApkLog = result.getString("apklog");
		    			apkinfo = new ApkInfo(aDownloadUrl, aApkVersion, aApkSize, aApkCode, aApkName, aApkLog);
		    			if(apkinfo != null){
		    				// The check date is written only after a reply parses, so a failed
		    				// check can be retried the same day.
		    				alreayCheckTodayUpdate();
		    				showMessage(CHECK_SUCCESS);
		    			}else{
		    				showMessage(CHECK_NOUPGRADE);
		    			}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    				showMessage(CHECK_FAIL);
					}
	    		}}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
	    			@Override
	    			public void doHttpError() {
	    				showMessage(CHECK_FAIL);
	    			}
	    		}, false);
    	}
    }

    /**
     * 提示是否有新版升级
     */
    private void showNoticeDialog(){
	        StringBuffer sb = new StringBuffer();
	        sb.append(new StringBuilder(WlbMiddlewareApplication.getInstance().getString(R.string.DownloadManage_sub_apkversion))).append("：").append(apkinfo.getApkVersion()).append("\n");
	        sb.append(new StringBuilder(WlbMiddlewareApplication.getInstance().getString(R.string.DownloadManage_sub_apksize))).append("：").append(apkinfo.getApkSize()).append("\n");
	        sb.append(new StringBuilder(WlbMiddlewareApplication.getInstance().getString(R.string.DownloadManage_sub_apklog))).append("：\n").append(apkinfo.getApkLog());
	        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setIcon(R.drawable.upgrade).
	        	setTitle(R.string.DownloadManage_sub_title).
	        	setMessage(sb.toString());
	        
	        builder.setPositiveButton(R.string.DownloadManage_sub_download, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		// The APK goes into the default directory under the last path segment of
	        		// apkName.
	        		String apkPath = WlbMiddlewareApplication.getDefalutDir(mContext, 
	        				new StringBuilder(File.separator).append(new File(apkinfo.getApkName()).getName()).toString());
	        		DownloadCallback downCallback = new DownloadInstall(
	        				mContext, apkPath, apkinfo.getApkVersion(), apkinfo.getApkCode());
	        		DownloadAsyncTask request = new DownloadAsyncTask(downCallback);
	        		// The task receives the download URL first and the target path second.
	        		request.execute(apkinfo.getDownloadUrl(), apkPath);
	        		dialog.dismiss();
	        	}
	        });
	        builder.setNegativeButton(R.string.DownloadManage_sub_cancel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		dialog.dismiss();
	        	}
	        });
	        noticeDialog = builder.create();
	        // Opens as a system alert window rather than as a child of an activity window.
	        noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        noticeDialog.show();
    }

    
    /**
     * 获取以前是否有检查更新的日期数据，如果有，与今天的日期是否一样 , 如果是一样的话则不再检查，防止重复提示更新
     * @return false表示不升级， true表示升级
     */
    private boolean checkTodayUpdate(){
    	SharedPreferences sharedPreference = mContext.getSharedPreferences(
    			UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
    	String checkDate = sharedPreference.getString(UpdateShared.CHECK_DATE, "");
    	String updateDate = sharedPreference.getString(UpdateShared.UPDATE_DATE, "");
    	boolean isUpdate = true;
    	// First run: both dates are empty, so today's date and the installed version name and code
    	// are stored, and a check is allowed.
    	if("".equals(checkDate) && "".equals(updateDate)){
    		
    		int verCode = IntentUtil.getCurrentVersionCode(mContext);
        	String versionName = IntentUtil.getCurrentVersionName(mContext);
    		
    		String dateStr = sdf.format(new Date());
    		sharedPreference.edit().putString(UpdateShared.CHECK_DATE, dateStr)
								   .putString(UpdateShared.UPDATE_DATE, dateStr)
								   .putString(UpdateShared.APK_VERSION, versionName)
								   .putInt(UpdateShared.APK_VERCODE, verCode).commit();
    	}else{
    		try {
    			// For example, with updateDate today (midnight) and the time now 15:00, between =
    			// 54000 s, hour = 15 and day = 0, so the code goes on to the same-day test; hour
    			// stays within -23..23, so hour/24 is 0 and day is the whole-day count truncated
    			// toward zero.
    			long between=(new Date().getTime()-sdf.parse(updateDate).getTime())/1000;//除以1000是为了转换成秒
        		long hour=between%(24 * 3600)/3600;
        		long day=between/(24*3600)-hour/24;
        		//天数小于0就表示早于升级日期
        		if(day<0){
        			isUpdate = false;
        		}
        		else{
        			//今天已经检查过则不再检查
        			if(checkDate.equalsIgnoreCase(sdf.format(new Date()))){
        				isUpdate = false;
        			}
        		}
			} catch (Exception e) {
				// An unparseable stored date blocks the check.
				e.printStackTrace();
				isUpdate = false;
			}
    	}
    	return isUpdate;
    }
    
    private void alreayCheckTodayUpdate(){

		String date = sdf.format(new Date());
    	SharedPreferences sharedPreference = mContext.getSharedPreferences(
    			UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
    	// Only CHECK_DATE is refreshed; UPDATE_DATE keeps the value written on first run.
    	sharedPreference.edit().putString(UpdateShared.CHECK_DATE, date).commit();
    }
    
	/**
	 * 新版apk的版本号必须比已记录的apk版本号高
	 * 
	 * @return true 表示新版本高 false 表示新版本不高于已记录版本
	 */
	private boolean checkApkVercode() {
		SharedPreferences sharedPreference = mContext
				.getSharedPreferences(UpdateShared.SETTING_UPDATE_APK_INFO,
						Context.MODE_PRIVATE);
		// The recorded version code defaults to 0, so any positive APK code counts as newer when
		// nothing is stored.
		int verCode = sharedPreference.getInt(UpdateShared.APK_VERCODE, 0);
		if (apkinfo.getApkCode() > verCode) {
			return true;
		} else {
			return false;
		}
	}
    
}
