// Stand-in for the Baidu Location SDK (not served by any registry): one fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;

	BDLocation(double latitude, double longitude, float radius) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 精度半径，米 */
	public float getRadius() {
		return mRadius;
	}

	/** 方向；固定位置没有方向，为 0 */
	public float getDerect() {
		return 0f;
	}
}
