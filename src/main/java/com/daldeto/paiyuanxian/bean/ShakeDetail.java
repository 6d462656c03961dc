/*
 * Holds the description text of the shake activity.
 */
package com.daldeto.paiyuanxian.bean;

/**摇一摇活动详情
 */
public class ShakeDetail {

	// 活动说明
	private String description;

	public String getDescription() {
		return description;
	}
}
