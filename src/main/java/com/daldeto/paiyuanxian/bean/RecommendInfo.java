/*
 * Holds one recommended app entry: name, logo and download links, a sort value and a remark, each
 * with a getter and setter.
 */
package com.daldeto.paiyuanxian.bean;

/** 推荐应用信息
 *
 */
public class RecommendInfo {

	private String appName;

	private String logoLink;

	private String downLink;

	/**
	 * An int that defaults to 0; this class only stores it and sorts nothing.
	 */
	private int sort;

	private String remark;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getLogoLink() {
		return logoLink;
	}

	public void setLogoLink(String logoLink) {
		this.logoLink = logoLink;
	}

	public String getDownLink() {
		return downLink;
	}

	public void setDownLink(String downLink) {
		this.downLink = downLink;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}



}
