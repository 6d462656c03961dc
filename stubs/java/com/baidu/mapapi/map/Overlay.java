// Stand-in for the Baidu Map SDK v2 (not served by any registry): a layer that MapView draws and
// offers taps to, topmost first.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {
	abstract void draw(Canvas canvas, MapView mapView);

	/** true when the tap is handled, so the overlays below do not get it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
