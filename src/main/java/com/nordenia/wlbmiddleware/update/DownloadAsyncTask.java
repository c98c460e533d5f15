package com.nordenia.wlbmiddleware.update;

import android.os.AsyncTask;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载apk：execute(下载地址, 保存路径)，通过DownloadCallback报告准备、进度、完成和取消
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private static final int CONNECT_FAIL = 1;
	private static final int DOWNLOAD_FAIL = 2;

	private DownloadCallback mCallback;
	private String mApkPath;
	private int mError;

	public DownloadAsyncTask(DownloadCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		mCallback.onDownloadPreare();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String downloadUrl = params[0];
		mApkPath = params[1];
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mError = CONNECT_FAIL;
				conn.disconnect();
				return false;
			}
			in = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			mError = CONNECT_FAIL;
			if (conn != null)
				conn.disconnect();
			return false;
		}
		File apkFile = new File(mApkPath);
		if (apkFile.getParentFile() != null)
			apkFile.getParentFile().mkdirs();
		long total = conn.getContentLength();
		long read = 0;
		int lastProgress = -1;
		OutputStream out = null;
		try {
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (isCancelled())
					return false;
				out.write(buffer, 0, len);
				read += len;
				if (total > 0) {
					int progress = (int) (read * 100 / total);
					if (progress != lastProgress) {
						lastProgress = progress;
						publishProgress(progress);
					}
				}
			}
			out.flush();
			publishProgress(100);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			mError = DOWNLOAD_FAIL;
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			conn.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mCallback.onChangeProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			new File(mApkPath).delete();
			showMessage(mError == CONNECT_FAIL ? R.string.DownloadAsyncTask_msg_callbackconnectfail
					: R.string.DownloadAsyncTask_msg_callbackupdatefail);
		}
		mCallback.onCompleted(result, mApkPath);
	}

	@Override
	protected void onCancelled() {
		if (mApkPath != null)
			new File(mApkPath).delete();
		if (mCallback.onCancel())
			showMessage(R.string.DownloadAsyncTask_msg_callbackupdatecancel);
	}

	private void showMessage(int resId) {
		Toast.makeText(WlbMiddlewareApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
}
