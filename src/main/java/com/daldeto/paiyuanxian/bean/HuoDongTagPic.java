/*
 * One tag image holding its link and a lit flag; both are readable, but only the link can be set.
 */
package com.daldeto.paiyuanxian.bean;

/**活动标签图片
 */
public class HuoDongTagPic {

	// 图片地址
	private String url;
	// 是否已点亮 1:是
	private int flag;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFlag() {
		return flag;
	}
}
