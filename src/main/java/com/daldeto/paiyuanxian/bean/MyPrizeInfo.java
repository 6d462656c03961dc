/*
 * Describes one prize the user owns: id, name, a small image, and a type code that says whether
 * the prize has a detail view.
 */
package com.daldeto.paiyuanxian.bean;

/**我的奖品
 */
public class MyPrizeInfo {

	// 奖品ID
	private String id;
	// 类型 1:有详情
	private String type;
	// 奖品名称
	private String name;
	// 奖品图片
	private String tinyImg;

	public String getId() {
		return id;
	}

	/**
	 * Kept as a string. Only "1" is documented (the prize has details), so test for equality with
	 * "1" instead of parsing a number.
	 */
	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getTinyImg() {
		return tinyImg;
	}
}
