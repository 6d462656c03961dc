/*
 * Describes one image-recognition hit: a description, a thumbnail url and a tag code. The getter
 * names keep the snake_case of the fields.
 */
package com.daldeto.paiyuanxian.bean;

/**图片识别结果
 */
public class ScanInfo {

	// 描述
	private String description;
	// 缩略图
	private String thumbnail_url;
	// 标签码，交给 TagsActivity
	private String tag_code;

	public String getDescription() {
		return description;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	/**
	 * CaptureActivity opens TagsActivity with this value only when it is non-empty. An empty or
	 * null tag code makes its list row do nothing when clicked.
	 */
	public String getTag_code() {
		return tag_code;
	}
}
