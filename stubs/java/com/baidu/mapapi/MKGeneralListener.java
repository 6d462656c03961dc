// Stand-in for the Baidu Map SDK v2 (not served by any registry): BMapManager reports network and key-check results here.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
