/*
 * Robolectric tests of CinemaLocationActivity against the local server. Both tests rely on the map
 * being centred on one cinema, so tapCentreMarker can touch the middle of the MapView and read the
 * popup that marker shows. The first test opens the map with type 1 and a user location set. The
 * second reaches the map from a cinema's schedule screen and checks the popup of a cinema that
 * sells only coupons.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cinema map on the Baidu stand-in; the map centres on the (nearest) cinema, whose marker is then mid-map. */
@RunWith(RobolectricTestRunner.class)
public class CinemaMapTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** The user taps the marker standing on the map's centre; returns the marker popup. */
	private static View tapCentreMarker(CinemaLocationActivity a) {
		MapView map = a.findViewById(R.id.mapview);
		// The touch point is the map's centre, raised by 4 px.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 4;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The popup is looked up inside the map view and must be visible after the tap.
		View pop = map.findViewById(R.id.layout_pop);
		assertEquals(View.VISIBLE, pop.getVisibility());
		return pop;
	}

	@Test
	public void nearbyCinemaMarkerOpensItsSchedules() throws Exception {
		// the user stands beside 天河星光 (101); 正佳 (102) is 150 m west
		SyridexApp.locationData.latitude = 23.1326;
		SyridexApp.locationData.longitude = 113.3272;
		// The location must be set before setup creates and resumes the activity.
		CinemaLocationActivity a = Robolectric.buildActivity(CinemaLocationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CinemaLocationActivity.class).putExtra("type", 1)).setup().get();
		MapView map = a.findViewById(R.id.mapview);
		// my-location overlay, then the cinemas' markers
		Backend.waitFor(() -> map.getOverlays().size() == 2);
		// the placeholder map key is refused by the key check
		assertTrue(ShadowToast.showedToast("请在 DemoApplication.java文件输入正确的授权Key！"));
		// The app-wide flag records the refused key, yet the markers still appeared, as the
		// overlay count showed.
		assertFalse(SyridexApp.getInstance().m_bKeyRight);

		// Cinema 101, the nearest, sits under the centre, so its popup is the one that opens.
		View pop = tapCentreMarker(a);
		assertEquals("天河星光影城", ((TextView) pop.findViewById(R.id.tv_cinema_name)).getText().toString());
		// In the seed, 101 has sellFlag 3, and its popup shows both the seat icon and the arrow.
		assertEquals(View.VISIBLE, pop.findViewById(R.id.icon_seat).getVisibility());
		assertEquals(View.VISIBLE, pop.findViewById(R.id.icon_arrow).getVisibility());
		pop.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ScheduleByCinemaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("cinema_id"));
		assertEquals("天河星光影城", next.getStringExtra("cinema_name"));
	}

	@Test
	public void scheduleScreenShowsItsCinemaOnTheMap() throws Exception {
		// Cinema 103 is opened with cinema_sellflag 2, which is its seed flag.
		ScheduleByCinemaActivity schedule = Robolectric.buildActivity(ScheduleByCinemaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScheduleByCinemaActivity.class).putExtra("cinema_id", "103")
						.putExtra("cinema_name", "北京路金逸影城").putExtra("cinema_sellflag", 2)).setup().get();
		// The schedule's loading view hides once its reply is handled; the location button is
		// clicked only after that.
		Backend.waitFor(() -> schedule.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		schedule.findViewById(R.id.ivLocation).performClick();
		Intent intent = shadowOf(schedule).getNextStartedActivity();
		assertEquals(CinemaLocationActivity.class.getName(), intent.getComponent().getClassName());

		// The intent the schedule started is reused as it is, so the map gets that cinema's
		// extras.
		CinemaLocationActivity a = Robolectric.buildActivity(CinemaLocationActivity.class, intent).setup().get();
		assertEquals("北京路金逸影城", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		// centred on the cinema one second later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		View pop = tapCentreMarker(a);
		assertEquals("北京路金逸影城", ((TextView) pop.findViewById(R.id.tv_cinema_name)).getText().toString());
		// coupons only, and this popup leads nowhere
		assertEquals(View.GONE, pop.findViewById(R.id.icon_seat).getVisibility());
		assertEquals(View.VISIBLE, pop.findViewById(R.id.icon_tuan).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.icon_arrow).getVisibility());
		pop.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
