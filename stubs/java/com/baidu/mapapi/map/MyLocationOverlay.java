// Stand-in for the Baidu Map SDK v2 (not served by any registry): draws the given fix as a dot with
// its accuracy circle and, with the compass on, a heading line.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private final LocationData mData = new LocationData();
	private boolean mHasData;
	private boolean mCompass;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(MapView mapView) {
	}

	/** Copies the fix: later changes to data show only after the next setData. */
	public void setData(LocationData data) {
		mHasData = data != null;
		if (mHasData) {
			mData.latitude = data.latitude;
			mData.longitude = data.longitude;
			mData.accuracy = data.accuracy;
			mData.direction = data.direction;
		}
	}

	public void enableCompass() {
		mCompass = true;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (!mHasData) {
			return;
		}
		Point p = mapView.toPixels(new GeoPoint((int) (mData.latitude * 1e6), (int) (mData.longitude * 1e6)));
		float density = mapView.getResources().getDisplayMetrics().density;
		// 1 度纬度约 111 km
		float accuracy = (float) (mData.accuracy / 111000.0 * mapView.pixelsPerDegree());
		mPaint.setColor(0x332B7BE4);
		canvas.drawCircle(p.x, p.y, accuracy, mPaint);
		mPaint.setColor(0xFF2B7BE4);
		canvas.drawCircle(p.x, p.y, 6 * density, mPaint);
		if (mCompass) {
			double a = Math.toRadians(mData.direction);
			mPaint.setStrokeWidth(2 * density);
			canvas.drawLine(p.x, p.y, p.x + (float) Math.sin(a) * 16 * density, p.y - (float) Math.cos(a) * 16 * density, mPaint);
		}
	}
}
