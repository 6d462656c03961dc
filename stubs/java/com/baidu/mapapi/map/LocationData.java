// Stand-in for the Baidu Map SDK v2 (not served by any registry): a location fix for MyLocationOverlay.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	/** 精度半径，米 */
	public float accuracy;
	/** 方向，度 */
	public float direction;
}
