/*
 * Read-only record of one capture history entry; its fields have getters and no setters.
 */
package com.daldeto.paiyuanxian.bean;

/**拍照历史记录
 */
public class CaptureHistoryInfo {

	// 电影ID
	private String id;
	// 类型 1:电影
	private String type;
	// 名称
	private String name;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
