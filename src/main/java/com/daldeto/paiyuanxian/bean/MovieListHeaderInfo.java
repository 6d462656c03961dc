/*
 * Holds the advertisement at the top of the movie list: an image url to show and a url to open.
 */
package com.daldeto.paiyuanxian.bean;

/**电影列表头部广告
 */
public class MovieListHeaderInfo {

	// 图片地址
	private String imageUrl;
	// 链接地址
	private String url;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}
}
