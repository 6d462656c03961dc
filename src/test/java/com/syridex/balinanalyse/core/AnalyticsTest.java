/*
 * Checks that analytics rows taken by a failed upload stay stored for the next run. ActiveThread's
 * run() is called directly, so each pass finishes on the test thread. stored() counts rows while
 * holding MobclickAgent.lock, so the count cannot interleave with code that takes the same lock.
 */
package com.syridex.balinanalyse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daldeto.paiyuanxian.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own analytics: each start stores an "active" row and uploads the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private int stored() {
		synchronized (MobclickAgent.lock) {
			return BehaviorProvider.query(app, null, null).size();
		}
	}

	@Test
	public void rowsAFailedUploadTookAreKeptForTheNext() throws Exception {
		// Makes the analytics endpoint fail. The finally block restores it even if an assertion
		// throws.
		Backend.control("/test/analyticsDown", "down=1");
		try {
			for (int i = 0; i < 2; i++) { // 失败的回复也要把连接还给连接池（每个主机2个）
				new ActiveThread(app).run();
			}
			assertTrue(stored() >= 2);
		} finally {
			Backend.control("/test/analyticsDown", "down=0");
		}
		// With the endpoint back up, a single run uploads every stored row, including the earlier
		// ones, and leaves none behind.
		new ActiveThread(app).run();
		assertEquals(0, stored());
	}
}
