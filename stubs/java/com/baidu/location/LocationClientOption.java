// Stand-in for the Baidu Location SDK (not served by any registry): LocationClient's settings. Only
// the scan span matters to a fixed position; GPS, address, coordinate type and cache change nothing.
package com.baidu.location;

public class LocationClientOption {
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; under 1000 means one fix per start. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
	}
}
