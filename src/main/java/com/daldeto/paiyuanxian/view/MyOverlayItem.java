/*
 * Map overlay item that carries a string id and two integer flags on top of the point, title and
 * snippet kept by the Baidu OverlayItem. OverCinemaItem fills these from each cinema and reads
 * them back when a marker is tapped.
 */
package com.daldeto.paiyuanxian.view;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyOverlayItem extends OverlayItem {
	private String id;

	private int sellFlag;

	private int isTuan;

	public MyOverlayItem(GeoPoint point, String title, String snippet,
						 String id, int sellFlag, int isTuan) {
		super(point, title, snippet);
		this.id = id;
		this.sellFlag = sellFlag;
		this.isTuan = isTuan;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSellFlag() {
		return sellFlag;
	}

	public void setSellFlag(int sellFlag) {
		this.sellFlag = sellFlag;
	}

	public int getIsTuan() {
		return isTuan;
	}

	public void setIsTuan(int isTuan) {
		this.isTuan = isTuan;
	}
}
