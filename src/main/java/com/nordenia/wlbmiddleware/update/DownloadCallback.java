package com.nordenia.wlbmiddleware.update;

/**
 * apk文件下载回调接口
 */
public interface DownloadCallback {
	/**
	 * 下载取消后的回调
	 * 
	 * @return true是成功已取消，false表示取消失败
	 */
	boolean onCancel();

	/**
	 * 更该进度的回调方法
	 * 
	 * @param progress 进度值
	 */
	void onChangeProgress(int progress);

	/**
	 * 下载完成进行一些操作
	 */
	void onCompleted(boolean wasDownload, String apkPath);

	/**
	 * 下载准备方法
	 */
	void onDownloadPreare();
}
