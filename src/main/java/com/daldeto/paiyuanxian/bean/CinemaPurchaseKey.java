/*
 * Named group of group-buy offers; it is filled through its two setters and exposes no getters.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**影院团购分组
 */
public class CinemaPurchaseKey {

	// 分组标题
	private String title;
	// 分组内的团购
	private ArrayList<CinemaPurchaseInfo> values;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValues(ArrayList<CinemaPurchaseInfo> values) {
		this.values = values;
	}
}
