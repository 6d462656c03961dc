/*
 * Describes one movie still by its image url and md5. The md5 links a thumbnail to its large
 * image. The class is Serializable so that MovieInfo, which holds lists of it, can be serialized.
 */
package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**电影图片
 */
public class MovieImageData implements Serializable {

	// 图片md5,大图和缩略图以此对应
	private String md5;
	// 图片地址
	private String url;

	public String getMd5() {
		return md5;
	}

	public String getUrl() {
		return url;
	}
}
