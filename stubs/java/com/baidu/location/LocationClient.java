// Stand-in for the Baidu Location SDK (not served by any registry; no GPS or cell lookup here). It
// reports a fixed position read from the system property baidu.location, "longitude,latitude"
// (default 113.33,23.13, Guangzhou), to its listeners on the main looper: once per
// requestLocation(), and every scan span while started (once at start() for a span under 1000 ms).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			String[] lonLat = System.getProperty("baidu.location", "113.33,23.13").split(",");
			// The radius is always 0 in this stub, whereas the real SDK's BDLocation carries the
			// fix's accuracy radius in metres.
			BDLocation location = new BDLocation(Double.parseDouble(lonLat[1].trim()),
					Double.parseDouble(lonLat[0].trim()), 0f);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			mReport.run();
			mHandler.postDelayed(this, mOption.mScanSpan);
		}
	};

	/**
	 * The context is ignored in this stub, whereas the real LocationClient uses it to reach its
	 * location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		if (mOption.mScanSpan >= 1000) {
			mHandler.postDelayed(mScan, mOption.mScanSpan);
		} else {
			mHandler.post(mReport);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Asks for one fix now; ignored while stopped. */
	public void requestLocation() {
		if (mStarted) {
			mHandler.post(mReport);
		}
	}
}
