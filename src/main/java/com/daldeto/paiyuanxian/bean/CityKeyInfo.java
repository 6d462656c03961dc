/*
 * Cities sharing one initial letter, with the letter kept as the key.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**按首字母分组的城市
 */
public class CityKeyInfo {

	// 首字母
	private String key;
	// 该字母下的城市
	private ArrayList<CityInfo> value;

	public String getKey() {
		return key;
	}

	public ArrayList<CityInfo> getValue() {
		return value;
	}
}
