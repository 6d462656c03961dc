/*
 * Read-only city record holding an id and a name.
 */
package com.daldeto.paiyuanxian.bean;

/**城市信息
 */
public class CityInfo {

	// 城市ID
	private String id;
	// 城市名称
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
