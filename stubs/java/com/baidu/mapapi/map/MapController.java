// Stand-in for the Baidu Map SDK v2 (not served by any registry): centres and zooms its MapView
// (at once, without animation).
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		animateTo(point, null);
	}

	/** msg, when given, is sent once the map is centred. */
	public void animateTo(GeoPoint point, Message msg) {
		mMapView.moveTo(point.getLatitudeE6(), point.getLongitudeE6());
		if (msg != null && msg.getTarget() != null) {
			msg.sendToTarget();
		}
	}

	public void setZoom(int zoom) {
		mMapView.setZoomLevel(zoom);
	}
}
