/*
 * Describes one group-buy offer: which source it was collected from, the price as a string, and
 * the mobile page url to open.
 */
package com.daldeto.paiyuanxian.bean;

/**团购信息
 */
public class PurchaseInfo {

	// 团购来源
	private String crawlSource;
	// 价格
	private String price;
	// 团购页面地址
	private String wapUrl;

	public String getCrawlSource() {
		return crawlSource;
	}

	public String getPrice() {
		return price;
	}

	public String getWapUrl() {
		return wapUrl;
	}
}
