/*
 * Tests the shake lottery screen with a Robolectric accelerometer and the shared backend's member
 * endpoints. Each test signs in a test account, may earn one shake's worth of points, and opens
 * ShakeActivity through its full lifecycle. It then sends two accelerometer samples and waits for
 * the result layout. Members.odds sets the backend's chance of winning a draw and is put back to
 * 30 in a finally block even if a wait fails, because other tests share the backend.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.daldeto.paiyuanxian.util.LoginUtils;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Shake lottery: rules, a shake on the accelerometer drawing a win, a loss or "too few points", the win badge. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** Opens the screen as UserCenterActivity does, on a device with an accelerometer. */
	private ShakeActivity open() {
		return opened().get();
	}

	private ActivityController<ShakeActivity> opened() {
		// Only create() runs at first, so the accelerometer can be added to this activity's sensor
		// manager before start and resume.
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class, new Intent(app, ShakeActivity.class)).create();
		sensors(c.get()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// postCreate is called with a null saved state, as on a first launch.
		return c.start().postCreate(null).resume().visible();
	}

	private static ShadowSensorManager sensors(ShakeActivity a) {
		return shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
	}

	/** Two accelerometer samples 100 ms apart that differ by 40 m/s², as a brisk shake gives. */
	private static void shake(ShakeActivity a) {
		Sensor accelerometer = ((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		long now = SystemClock.elapsedRealtimeNanos();
		// Both samples use the same elapsed-realtime clock. Only x changes, from 0 to 40, while z
		// stays at gravity.
		sensors(a).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).setTimestamp(now).build());
		sensors(a).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {40, 0, 9.8f})
				.setTimestamp(now + Duration.ofMillis(100).toNanos()).build());
	}

	private static boolean shown(ShakeActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void shakeWinsAPrizeTheBadgeClearsAndDetailOpensThePrizes() throws Exception {
		Backend.signIn(app, "1390010");
		Members.earnAShake(app);
		ShakeActivity a = open();
		Backend.waitFor(() -> shown(a, R.id.btnShare));
		a.findViewById(R.id.btnRule).performClick();
		TextView rule = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvActivityRule);
		// The rule popup is the latest popup shown by the application, taken from its shadow.
		assertTrue(rule.getText().toString().contains("10积分"));

		// Odds of 100 make the draw a win.
		Members.odds(100);
		try {
			shake(a);
			Backend.waitFor(() -> shown(a, R.id.layoutSuccess));
		} finally {
			Members.odds(30);
		}
		String prize = Members.mine("prizes", app).getJSONObject(0).getString("presentName");
		assertEquals("恭喜你获得" + prize, ((TextView) a.findViewById(R.id.tvSuccessPrize)).getText().toString());
		// The local score is read back from what the draw left in LoginUtils.
		assertEquals("1", LoginUtils.getValueByKey(app, "score"));

		// 中奖消息的红点：再进摇一摇时把它标为已读
		JSONArray messages = Members.mine("messages", app);
		// This stores the newest message id under msgYaoyiyao. When the screen opens again it
		// marks that message read on the server and removes the key.
		LoginUtils.setValueByKey(app, "msgYaoyiyao", messages.getJSONObject(0).getString("id"));
		// This opens a second activity. `a` still refers to the first one, which handles btnDetail
		// below.
		open();
		Backend.waitFor(Members.until(() -> Members.mine("messages", app).getJSONObject(0).getBoolean("read")));
		assertNull(LoginUtils.getValueByKey(app, "msgYaoyiyao"));

		a.findViewById(R.id.btnDetail).performClick();
		assertEquals(PrizeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening the prize list also finishes the shake screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLossShowsTheEmptyGift() throws Exception {
		Backend.signIn(app, "1390010");
		Members.earnAShake(app);
		ActivityController<ShakeActivity> screen = opened();
		ShakeActivity a = screen.get();
		// Odds of 0 force a loss.
		Members.odds(0);
		try {
			shake(a);
			Backend.waitFor(() -> shown(a, R.id.layoutFailure));
		} finally {
			Members.odds(30);
		}
		assertFalse(shown(a, R.id.layoutSuccess));
		// The server-side score is checked after the losing draw.
		assertEquals(1, Members.mine("users", app).getJSONObject(0).getInt("score"));
		// 摇奖时开始的定位在离开时停止
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		assertEquals(1, location.getLocationUpdateListeners().size());
		// One location listener is registered while the screen is shown; pause and stop remove it.
		screen.pause().stop();
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void tooFewPointsSaysSoAndSignedOutShakesDrawNothing() throws Exception {
		Backend.signIn(app, "1390010");
		ShakeActivity a = open();
		shake(a);
		// Without earnAShake the account lacks points. The reply is the no_score toast, and the
		// start layout stays.
		Backend.waitFor(() -> a.getString(R.string.no_score).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(a, R.id.layoutStart));

		SyridexApp.isAccountLogined = false;
		// Idles the main looper for a second so that work posted by the first shake has run before
		// the signed-out shake.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shake(a);
		// The start text is unchanged, so a signed-out shake sends no draw.
		assertEquals("晃动您的手机", ((TextView) a.findViewById(R.id.tvStartDes)).getText().toString());
	}
}
