// Stand-in for the Baidu Map SDK v2 (not served by any registry): told when the map has moved.
package com.baidu.mapapi.map;

public interface MKMapViewListener {
	void onMapMoveFinish();
}
