/*
 * Exercises seat choosing in SeatActivity for cinema 102's 老街茶馆 shows on the shared backend.
 * open() builds the screen from the schedule data that Shop.days reads through the app's own task,
 * then waits for the hall reply. Taps are raw down/up MotionEvents sent to SeatView at pixel
 * positions worked out from a 45 px seat box at the starting zoom. The chosen seats are read back
 * from the chip strip. The tests cover the handoff to the order, the selection limits, the
 * lone-seat rule, pinch zoom and switching to another show through the popup.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.ConfirmOrderInfo;
import com.daldeto.paiyuanxian.bean.FilmTime;
import com.daldeto.paiyuanxian.bean.TimeData;
import com.daldeto.paiyuanxian.seat.SeatView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing seats (SeatActivity): the show's seat map from the backend, taps, chips, the rules, zoom, another show. */
@RunWith(RobolectricTestRunner.class)
public class SeatTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/**
	 * Set by open(), which every test calls first.
	 */
	private SeatActivity activity;
	private SeatView seats;

	/** Opens tomorrow's 11:20 show of cinema 102 with the extras ScheduleByCinemaActivity:359-368 sends. */
	private void open() throws Exception {
		ArrayList<FilmTime> days = Shop.days();
		// The second day's first showtime. That day's key is the date string the screen receives.
		TimeData t = days.get(1).getValue().get(0);
		Intent i = new Intent(Shop.app(), SeatActivity.class);
		i.putExtra("showId", t.getShowId());
		i.putExtra("date", days.get(1).getKey());
		i.putExtra("movie_name", "老街茶馆");
		i.putExtra("cinema_name", "正佳国际影院");
		// The whole day list goes along as filmTimes, so the change-show popup has the other
		// showtimes to offer.
		i.putExtra("filmTimes", days);
		i.putExtra("time", t.getTimePoint());
		i.putExtra("format", t.getMovieFormat());
		i.putExtra("type", t.getMovieType());
		i.putExtra("moviePrice", t.getMoviePrice());
		activity = Robolectric.buildActivity(SeatActivity.class, i).setup().get();
		seats = activity.findViewById(R.id.seat_view);
		// hallInfo is set when the seat map reply arrives; taps sent before that would hit an
		// empty map.
		Backend.waitFor(() -> activity.hallInfo != null);
	}

	/** A touch event with one pointer per (x, y) pair. */
	private static MotionEvent event(int action, float... xy) {
		// Values are read in (x, y) pairs; an odd trailing value is dropped by the integer
		// division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0 to n-1, the same as their indexes, which the pointer-index bits in
			// the pinch actions rely on.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event time are 0, meta and button state 0, x and y precision 1, and device id,
		// edge flags, source and flags 0.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Taps the seat box in row, column (from 0) at the starting zoom, where a box is 45 px. */
	private void tap(int row, int column) {
		// Adding 22 aims at the middle of a 45 px box: row 3, column 0 becomes (22, 157).
		tapAt(column * 45 + 22, row * 45 + 22);
	}

	private void tapAt(float x, float y) {
		// A down and an up at the same point, with no move between them, count as a tap.
		seats.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		seats.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
	}

	private List<String> chips() {
		ViewGroup strip = activity.findViewById(R.id.layout_select_seat_in);
		List<View> views = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Each chip's text lives in its btnCommon child.
			views.add(strip.getChildAt(i).findViewById(R.id.btnCommon));
		}
		return views.stream().map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
	}

	@Test
	public void chosenSeatsOpenTheOrder() throws Exception {
		open();
		assertEquals("3号厅", activity.hallInfo.getHallName());
		tap(0, 0);
		tap(0, 1);
		assertEquals(List.of("1排1座", "1排2座"), chips());
		activity.findViewById(R.id.btn_sure).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), next.getComponent().getClassName());
		ConfirmOrderInfo order = (ConfirmOrderInfo) next.getSerializableExtra("confirmOrderInfo");
		assertEquals(Shop.show(1, "1120"), order.showId);
		// seatNo joins row_column pairs with "|", while seatId joins the display names with a
		// space.
		assertEquals("1_1|1_2", order.seatNo);
		assertEquals("1排1座 1排2座", order.seatId);
		// Two seats at 32 each give 64.0.
		assertEquals(64.0, order.allPrice, 0.001);
		assertEquals("3号厅", order.hallName);
	}

	@Test
	public void atMostFiveSeatsCouplesInPairsNoTakenOnes() throws Exception {
		open();
		tap(2, 2); // 3排3座 is broken: the map shows it taken
		assertTrue(chips().isEmpty());
		tap(3, 0); // a couple seat comes with its partner
		// The partner's chip comes first, before the seat that was tapped.
		assertEquals(List.of("4排2座", "4排1座"), chips());
		for (int c = 0; c < 4; c++) {
			// Two couple seats are already chosen, so three of these four taps fit. The fourth
			// would make six, is refused with a toast, and five chips remain.
			tap(1, c);
		}
		assertEquals("选座数量不能超过5个", ShadowToast.getTextOfLatestToast());
		assertEquals(5, chips().size());
		// a chip's tap gives its seat back, both halves of a couple
		((ViewGroup) activity.findViewById(R.id.layout_select_seat_in)).getChildAt(0).findViewById(R.id.btnCommon).performClick();
		// Removing the first chip, 4排2座, also dropped its partner 4排1座, leaving the three row-2
		// seats.
		assertEquals(List.of("2排1座", "2排2座", "2排3座"), chips());
	}

	@Test
	public void noSingleSeatLeftAlone() throws Exception {
		open();
		activity.findViewById(R.id.btn_sure).performClick();
		assertEquals("亲，您还没选择座位", ShadowToast.getTextOfLatestToast());
		tap(0, 1); // leaves 1排1座 alone at the row's end
		activity.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择相邻座位，1排2座左边不要留下单独座位", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pinchZoomsTheMap() throws Exception {
		open();
		// two fingers 100 px apart move to 200 px: the scale goes from 0.9 to its top, 1.3 (boxes of 65 px);
		// the first finger rests on 1排1座 throughout, and lifting it last selects nothing
		seats.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 30, 30));
		// ACTION_POINTER_DOWN with index 1 in the pointer-index bits: the second finger lands at x
		// 130, 100 px from the first.
		seats.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 30, 130, 30));
		seats.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 30, 230, 30));
		seats.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 30, 230, 30));
		seats.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 30, 30));
		// At 65 px per box, x 97 falls in 65–130, the second box; at 45 px it would fall in
		// 90–135, the third.
		tapAt(97, 30); // the third box at 45 px, the second at 65 px
		assertEquals(List.of("1排2座"), chips());
	}

	@Test
	public void anotherShowFromThePopup() throws Exception {
		open();
		tap(0, 0);
		activity.findViewById(R.id.btnChangeSchedule).performClick();
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		LinearLayout tabs = pop.getContentView().findViewById(R.id.layoutTabButton);
		tabs.getChildAt(2).performClick(); // 明天 (a divider sits between tabs)
		ViewGroup list = pop.getContentView().findViewById(R.id.listView);
		((ListView) list).performItemClick(null, 2, 2); // 21:00
		assertTrue(!pop.isShowing());
		assertTrue(((TextView) activity.findViewById(R.id.tv_film_time)).getText().toString().startsWith("21:00"));
		// The new show's map loads asynchronously; waiting until hallInfo names the 21:00 show
		// keeps the next taps off the old map.
		Backend.waitFor(() -> activity.hallInfo.getShowId().equals(Shop.show(1, "2100")));

		tap(0, 0);
		tap(0, 1);
		assertEquals(List.of("1排1座", "1排2座"), chips());
		activity.findViewById(R.id.btn_sure).performClick();
		ConfirmOrderInfo order = (ConfirmOrderInfo) shadowOf(activity).getNextStartedActivity()
				.getSerializableExtra("confirmOrderInfo");
		// The order carries the new show's id, so the earlier selection on the 11:20 show did not
		// carry over.
		assertEquals(Shop.show(1, "2100"), order.showId);
		assertEquals("1_1|1_2", order.seatNo);
	}
}
