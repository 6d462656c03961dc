/*
 * Robolectric tests of CinemaActivity against Guangzhou's seed cinemas. open builds the activity
 * and waits for its loading view to hide. rows reads the names of the cinema rows currently laid
 * out, from whichever of the two lists is visible. choose clicks a header and then an item in the
 * popup it opens. The tests cover movie mode, removal of the city listener on destroy, filtering,
 * sorting, pull-to-refresh and the area wheel. The last test calls the two filter methods directly
 * on hand-made data.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CinemaArea;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.view.PinnedHeaderPullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cinemas of the city (Guangzhou's seed: 101 天河区 sellFlag 3, 102 天河区 1, 103 越秀区 2), filter, sort, rows. */
@RunWith(RobolectricTestRunner.class)
public class CinemaTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private CinemaActivity open(Intent intent) throws Exception {
		CinemaActivity a = Robolectric.buildActivity(CinemaActivity.class, intent).setup().get();
		// Returns only after the loading view is GONE, so callers always see a loaded list.
		Backend.waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return a;
	}

	/** Names of the cinema rows the visible list shows, top to bottom. */
	private static List<String> rows(CinemaActivity a) {
		// Advancing the looper by 200 ms lets layout and posted updates settle before the children
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View pinned = a.findViewById(R.id.pinned_pull_refresh_list);
		// Uses the pinned list when it is visible and the plain pull-to-refresh list otherwise;
		// both are read through their inner ListView.
		ListView list = pinned.getVisibility() == View.VISIBLE ? ((PinnedHeaderPullToRefreshListView) pinned).getRefreshableView()
				: ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		List<String> names = new ArrayList<>();
		// Only laid-out children are read, and children without a tv_cinema_name view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.tv_cinema_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static void choose(CinemaActivity a, int header, int item) {
		a.findViewById(header).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(item).performClick();
		// Choosing an item must also close the popup.
		assertFalse(pop.isShowing());
	}

	@Test
	public void movieCinemasRowOpensTheCinemasSchedules() throws Exception {
		CinemaActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CinemaActivity.class)
				.putExtra("movie_id", "1001").putExtra("movie_name", "星河彼岸").putExtra("cinema_from_poster", true));
		assertEquals("星河彼岸", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.btnCity).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnBack).getVisibility());
		// 1001 plays at 101 and 103; 103 only sells coupons
		assertEquals(List.of("天河星光影城"), rows(a));

		ListView list = ((PinnedHeaderPullToRefreshListView) a.findViewById(R.id.pinned_pull_refresh_list)).getRefreshableView();
		// Every laid-out row item is clicked; with a single row, the next started activity belongs
		// to 101.
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i).findViewById(R.id.layoutItem);
			if (item != null) {
				item.performClick();
			}
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ScheduleByCinemaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("cinema_id"));
		assertEquals("天河星光影城", next.getStringExtra("cinema_name"));
		assertEquals(CinemaActivity.SEAT, next.getIntExtra("cinema_sellflag", 0));
		assertEquals("1001", next.getStringExtra("movie_id"));
	}

	@Test
	public void aClosedCinemaListNoLongerWaitsForTheLocatedCity() {
		SyridexApp app = (SyridexApp) RuntimeEnvironment.getApplication();
		// With no located city yet, the activity registers its listener on the app to wait for
		// one.
		app.isLocationCity = false;
		ActivityController<CinemaActivity> c = Robolectric.buildActivity(CinemaActivity.class, new Intent(app, CinemaActivity.class)).setup();
		assertTrue(app.cityListeners.contains(c.get().mLocationCityListener));
		// Pausing, stopping and destroying must remove that listener; otherwise the app would keep
		// calling into a finished activity.
		c.pause().stop().destroy();
		assertTrue(app.cityListeners.isEmpty());
	}

	@Test
	public void filterAndSortReorderTheCityList() throws Exception {
		// the user stands just west of 正佳 (102), so it is nearer than 天河星光 (101)
		SyridexApp.locationData.latitude = 23.1319;
		SyridexApp.locationData.longitude = 113.320;
		CinemaActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CinemaActivity.class));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnCity).getVisibility());
		// The default listing keeps sell flags 1 and 3, so 103 with flag 2 is missing, and area
		// order puts 101 first.
		assertEquals(List.of("天河星光影城", "正佳国际影院"), rows(a));

		// Distance sort uses the location set above, where 102 is nearer.
		choose(a, R.id.layoutSort, R.id.tvDistance);
		assertEquals("距离排序", ((TextView) a.findViewById(R.id.tvSort)).getText().toString());
		assertEquals(List.of("正佳国际影院", "天河星光影城"), rows(a));

		// coupons: 101 (flag 3) and 103 (flag 2); the type switch goes back to area order
		choose(a, R.id.layoutCinemaType, R.id.tvCoupon);
		assertEquals("通兑劵/团购", ((TextView) a.findViewById(R.id.tvCinemaType)).getText().toString());
		assertEquals("区域排序", ((TextView) a.findViewById(R.id.tvSort)).getText().toString());
		assertEquals(List.of("天河星光影城", "北京路金逸影城"), rows(a));

		// The sort popup is opened by hand here so its distance entry can be checked before price
		// is chosen.
		a.findViewById(R.id.layoutSort).performClick();
		View sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, sort.findViewById(R.id.layoutDistance).getVisibility());
		sort.findViewById(R.id.tvPrice).performClick();
		// 103 has no price (counts as 0), 101 from ￥30
		assertEquals(List.of("北京路金逸影城", "天河星光影城"), rows(a));

		// a pull fetches the city again and keeps the filter and sort
		PullToRefreshListView plain = a.findViewById(R.id.pull_refresh_list);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 40, 60 and 400, then up at 400 (a negative value marks the up),
		// each event 20 ms after the last: a downward drag long enough to start a refresh.
		for (int y : new int[] { 10, 40, 60, 400, -400 }) {
			plain.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, y == 10 ? MotionEvent.ACTION_DOWN : y < 0 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, 100, Math.abs(y), 0));
		}
		// The loading view shows again during the refresh; once it ends, the order still follows
		// the chosen filter and sort.
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading_view).getVisibility());
		Backend.waitFor(() -> !plain.isRefreshing());
		assertEquals(List.of("北京路金逸影城", "天河星光影城"), rows(a));

		// the tab without a movie asks before leaving the app
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back opens a confirmation dialog instead of finishing the activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void areaWheelJumpsToTheChosenArea() throws Exception {
		CinemaActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CinemaActivity.class));
		// Coupon mode leaves two areas: 天河区 with 101 and 越秀区 with 103.
		choose(a, R.id.layoutCinemaType, R.id.tvCoupon);
		// rows() is called here only so the list lays out its children.
		rows(a);
		ListView list = ((PinnedHeaderPullToRefreshListView) a.findViewById(R.id.pinned_pull_refresh_list)).getRefreshableView();
		View header = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView area = list.getChildAt(i).findViewById(R.id.tv_cinema_area);
			if (area != null && area.getText().toString().equals("天河区")) {
				header = list.getChildAt(i);
				// The area header shows its cinema count in parentheses, which is 1 for 天河区 in
				// coupon mode.
				assertEquals("(1)", ((TextView) header.findViewById(R.id.tv_cinema_num)).getText().toString());
			}
		}
		// Clicking an area header opens the wheel popup, starting at the first area.
		header.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WheelView wheel = pop.getContentView().findViewById(R.id.wheel_cinema_area);
		assertEquals(0, wheel.getCurrentItem());
		// Item 1 is 越秀区, the second area.
		wheel.setCurrentItem(1);
		pop.getContentView().findViewById(R.id.btn_sure).performClick();
		// Looper time lets the list apply the selection jump before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// 越秀区 starts at flat row 2 (天河区's header and its cinema before it), after the pull header
		assertEquals(2 + list.getHeaderViewsCount(), list.getSelectedItemPosition());
		assertEquals("越秀区", ((TextView) list.getSelectedView().findViewById(R.id.tv_cinema_area)).getText().toString());
	}

	/**
	 * Flattens areas into space-separated Name:ids pairs: area A with cinemas 1 and 3 plus area B
	 * with 4 gives A:13 B:4.
	 */
	private static String ids(List<CinemaArea> areas) {
		StringBuilder s = new StringBuilder();
		for (CinemaArea area : areas) {
			s.append(' ').append(area.getAreaName()).append(':');
			for (CinemaInfo c : area.getAreaValue()) {
				s.append(c.getId());
			}
		}
		return s.toString().trim();
	}

	@Test
	public void seatFilterTakesFlags1And3AndCouponFilterAlsoGroupBuysWithoutEmptyAreas() {
		// Area A mixes flags 1 and 3, and cinema 1 also has isBuy 1; area B holds a single flag-2
		// cinema.
		ArrayList<CinemaArea> areas = new Gson().fromJson("[{areaName:'A',areaValue:[{id:1,sellFlag:1,isBuy:1},{id:2,sellFlag:1},"
				+ "{id:3,sellFlag:3}]},{areaName:'B',areaValue:[{id:4,sellFlag:2}]}]", new TypeToken<ArrayList<CinemaArea>>() {}.getType());
		// get() without setup runs none of the lifecycle, which is enough to call the filter
		// methods directly.
		CinemaActivity a = Robolectric.buildActivity(CinemaActivity.class).get();
		// The seat filter keeps flags 1 and 3, so A keeps 1, 2 and 3, and B, left empty, is
		// dropped.
		assertEquals("A:123", ids(a.setCinemaArea(areas, CinemaActivity.SEAT)));
		// The coupon filter keeps flags 2 and 3 plus cinema 1 through isBuy, so only 2 is dropped,
		// giving A:13 B:4.
		assertEquals("A:13 B:4", ids(a.setCinemaCouponArea(areas, CinemaActivity.COUPON)));
	}
}
