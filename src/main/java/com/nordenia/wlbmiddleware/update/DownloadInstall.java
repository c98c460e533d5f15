package com.nordenia.wlbmiddleware.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.nordenia.wlbmiddleware.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下载apk时显示进度，下载完成后记录版本并交给系统安装程序安装
 */
public class DownloadInstall implements DownloadCallback {

	private Context mContext;
	private String mApkPath;
	private String mApkVersion;
	private int mApkCode;
	private ProgressDialog mProgressDialog;

	public DownloadInstall(Context context, String apkPath, String apkVersion, int apkCode) {
		mContext = context;
		mApkPath = apkPath;
		mApkVersion = apkVersion;
		mApkCode = apkCode;
	}

	@Override
	public void onDownloadPreare() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.DownloadInstall_sub_title);
		mProgressDialog.setMessage(mContext.getString(R.string.DownloadInstall_sub_progress));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	public void onChangeProgress(int progress) {
		if (mProgressDialog != null)
			mProgressDialog.setProgress(progress);
	}

	@Override
	public void onCompleted(boolean wasDownload, String apkPath) {
		dismiss();
		if (!wasDownload)
			return;
		SharedPreferences sharedPreference = mContext.getSharedPreferences(
				DownloadManage.UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		sharedPreference.edit()
				.putString(DownloadManage.UpdateShared.UPDATE_DATE, new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
				.putString(DownloadManage.UpdateShared.APK_VERSION, mApkVersion)
				.putInt(DownloadManage.UpdateShared.APK_VERCODE, mApkCode).commit();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath != null ? apkPath : mApkPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public boolean onCancel() {
		dismiss();
		return true;
	}

	private void dismiss() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = null;
	}
}
