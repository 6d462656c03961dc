/*
 * Holds the result of an update check: a version code kept as a string and a download url.
 */
package com.daldeto.paiyuanxian.bean;

/**版本信息
 */
public class VersionInfo {

	// 版本号
	private String versionCode;
	// 下载地址
	private String url;

	public String getVersionCode() {
		return versionCode;
	}

	public String getUrl() {
		return url;
	}
}
