package com.nordenia.wlbmiddleware.model;

/**
 * 可下载的apk信息（版本升级、插件安装）
 */
public class ApkInfo {

	private final String downloadUrl;
	private final String apkVersion;
	private final String apkSize;
	private final int apkCode;
	private final String apkName;
	private final String apkLog;

	public ApkInfo(String downloadUrl, String apkVersion, String apkSize, int apkCode, String apkName, String apkLog) {
		this.downloadUrl = downloadUrl;
		this.apkVersion = apkVersion;
		this.apkSize = apkSize;
		this.apkCode = apkCode;
		this.apkName = apkName;
		this.apkLog = apkLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public String getApkSize() {
		return apkSize;
	}

	public int getApkCode() {
		return apkCode;
	}

	public String getApkName() {
		return apkName;
	}

	public String getApkLog() {
		return apkLog;
	}
}
