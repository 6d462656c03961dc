/*
 * Groups the cinemas of one area under the area's name.
 */
package com.daldeto.paiyuanxian.bean;

import java.util.ArrayList;

/**区域影院信息
 */
public class CinemaArea {

	// 区域名称
	private String areaName;
	// 区域影院数
	private int areaSize;
	// 区域内的影院
	private ArrayList<CinemaInfo> areaValue;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getAreaSize() {
		return areaSize;
	}

	/**
	 * areaSize is stored on its own, and nothing here keeps it equal to the length of areaValue.
	 */
	public void setAreaSize(int areaSize) {
		this.areaSize = areaSize;
	}

	public ArrayList<CinemaInfo> getAreaValue() {
		return areaValue;
	}

	public void setAreaValue(ArrayList<CinemaInfo> areaValue) {
		this.areaValue = areaValue;
	}
}
