// Stand-in for the Baidu Map SDK v2 (not served by any registry). init() checks the key the way the
// licence server would: no key is registered with this stand-in, so every key (the app's placeholder
// included) is refused with permission state 300, delivered later on the main looper.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	/** 授权Key错误 */
	static final int PERMISSION_KEY_ERROR = 300;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BMapManager(Context context) {
	}

	/** Starts the engine; false only without a key. The key check answers asynchronously. */
	public boolean init(String strKey, final MKGeneralListener listener) {
		if (strKey == null || strKey.length() == 0) {
			return false;
		}
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPermissionState(PERMISSION_KEY_ERROR);
				}
			});
		}
		return true;
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
