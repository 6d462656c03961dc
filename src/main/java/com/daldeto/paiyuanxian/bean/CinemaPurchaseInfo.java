/*
 * Read-only record of one group-buy offer for a cinema, with its source, price text, title and
 * page link.
 */
package com.daldeto.paiyuanxian.bean;

/**影院团购信息
 */
public class CinemaPurchaseInfo {

	// 团购来源
	private String crawlSource;
	// 价格
	private String price;
	// 标题
	private String title;
	// 团购页面地址
	private String wapUrl;

	public String getCrawlSource() {
		return crawlSource;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getWapUrl() {
		return wapUrl;
	}
}
