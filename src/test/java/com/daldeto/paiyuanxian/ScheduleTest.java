/*
 * Drives the cinema schedule screens under Robolectric against the shared test backend, which is
 * started once for the class. Each test builds ScheduleByCinemaActivity or
 * ScheduleByPosterActivity from the extras a cinema-list row sends and waits until the loading
 * view is gone. It then uses the helpers to pick a day tab, tap a showtime or the buy button, and
 * read the Intent the activity started. assertSeatIntent holds the seat screen's expected extras
 * for the 10:30 show, so every path that ends at the seats is checked against one set of values.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.view.HomeGallery;
import com.daldeto.paiyuanxian.view.TimePointListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The showtimes of cinema 101 (星河彼岸 1001 at 10:30, 14:00, 19:30, 22:10 every day; 1003; 1002). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any activity is built; every schedule request the activities make
		// depends on it.
		Backend.start();
	}

	/** The Intent a row of the cinema list sends. */
	private static ScheduleByCinemaActivity open(int sellFlag) throws Exception {
		// sellFlag chooses between seat selling and coupon selling (CinemaActivity.SEAT or
		// COUPON). The other extras are fixed to cinema 101 and film 1001, and the cinema name is
		// what the seat intent must echo back.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleByCinemaActivity.class)
				.putExtra("cinema_id", "101").putExtra("cinema_name", "天河星光影城").putExtra("cinema_address", "天河路1号")
				.putExtra("has_purchase", 1).putExtra("cinema_sellflag", sellFlag).putExtra("movie_id", "1001");
		// setup() takes the activity through create, start, resume and visible, so its schedule
		// request is already under way when this returns.
		ScheduleByCinemaActivity a = Robolectric.buildActivity(ScheduleByCinemaActivity.class, intent).setup().get();
		// Only the loading view turning GONE shows that the schedule reply has been applied;
		// without this wait the tabs and list would still be empty.
		Backend.waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return a;
	}

	/** The screen's own buy button (the showtime rows carry buttons of the same id). */
	private static Button buy(ScheduleByCinemaActivity a) {
		// Takes the last child of the tab row's parent instead of looking the button up by id.
		// This relies on the layout keeping the buy button as that parent's last child.
		ViewGroup screen = (ViewGroup) a.findViewById(R.id.layoutTabButton).getParent();
		return (Button) screen.getChildAt(screen.getChildCount() - 1);
	}

	/**
	 * Today plus offset days in the default time zone. Both the tab labels and the seat intent's
	 * date are formatted from this value.
	 */
	private static Date day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return c.getTime();
	}

	/** Clicks the tab whose text starts with word, and checks the three tabs say today, tomorrow and the day after. */
	private static void tab(View root, String word) {
		ViewGroup tabs = root.findViewById(R.id.layoutTabButton);
		String[] words = { "今天", "明天", "后天" };
		View chosen = null;
		// i walks every child of the tab row, but t counts only children that hold a btnCommon
		// text, so any other children in the row are skipped. t is therefore both the index into
		// words and the day offset: for tab, divider, tab, divider, tab, the tabs at children 0, 2
		// and 4 get t = 0, 1 and 2.
		for (int i = 0, t = 0; i < tabs.getChildCount(); i++) {
			TextView text = tabs.getChildAt(i).findViewById(R.id.btnCommon);
			if (text != null) {
				// For t = 1 the expected label is "明天 " followed by tomorrow's date in "(MM.dd)"
				// form, so a shifted or wrongly dated tab fails here.
				assertEquals(words[t] + " " + new SimpleDateFormat("(MM.dd)").format(day(t)), text.getText().toString());
				// If several tabs match, the last one wins. If none starts with word, chosen stays
				// null and the click below throws a NullPointerException.
				chosen = text.getText().toString().startsWith(word) ? tabs.getChildAt(i) : chosen;
				t++;
			}
		}
		chosen.performClick();
		// Advancing the main looper by 200 ms lets the click's posted and delayed work run before
		// the caller reads the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The user taps the first showtime row of the list. */
	private static void tapFirstShow(TimePointListView list) {
		// In ListView positions the header views come before the data rows, so the first showtime
		// sits at position getHeaderViewsCount().
		int first = list.getHeaderViewsCount();
		// getChildAt counts from the first visible position, which is why that position is
		// subtracted: with one header and no scrolling, position 1 is child 1.
		list.performItemClick(list.getChildAt(first - list.getFirstVisiblePosition()), first, first);
	}

	private static void assertSeatIntent(Intent seat, int day, String movie) {
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day(day));
		assertEquals(SeatActivity.class.getName(), seat.getComponent().getClassName());
		// The expected show id is cinema, "1", film, the date without dashes and the time without
		// its colon; for tomorrow this is 101-1-1001-yyyyMMdd-1030.
		assertEquals("101-1-1001-" + date.replace("-", "") + "-1030", seat.getStringExtra("showId"));
		assertEquals(date, seat.getStringExtra("date"));
		assertEquals("10:30", seat.getStringExtra("time"));
		assertEquals(movie, seat.getStringExtra("movie_name"));
		assertEquals("天河星光影城", seat.getStringExtra("cinema_name"));
		// The 35.0 price is compared with a 0.001 tolerance because it travels as a double extra.
		assertEquals(35.0, seat.getDoubleExtra("moviePrice", 0), 0.001);
	}

	@Test
	public void firstShowtimeRowOpensThatShowsSeats() throws Exception {
		ScheduleByCinemaActivity a = open(CinemaActivity.SEAT);
		assertEquals("天河星光影城", ((TextView) a.findViewById(R.id.tvCinemaName)).getText().toString());
		assertEquals("星河彼岸", ((TextView) a.findViewById(R.id.tvFilmName)).getText().toString());
		assertEquals("马上购票", buy(a).getText().toString());
		assertEquals(3, ((HomeGallery) a.findViewById(R.id.glPoster)).getCount());

		// The tabs are searched from the decor view so that tab() works the same way for the
		// screen and for the popup.
		tab(a.getWindow().getDecorView(), "明天");
		TimePointListView list = a.findViewById(R.id.lvPaiqiCinema);
		// the header row comes first: a tap on the first showtime must open 10:30, not 14:00
		tapFirstShow(list);
		// Day offset 1 because the 明天 tab was chosen.
		assertSeatIntent(shadowOf(a).getNextStartedActivity(), 1, "星河彼岸");
	}

	@Test
	public void buyPopupOffersTheDayAfterTomorrow() throws Exception {
		ScheduleByCinemaActivity a = open(CinemaActivity.SEAT);
		buy(a).performClick();
		// The popup is not in the activity's view tree, so it is taken from the application's
		// shadow as the latest popup shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("选择排期购票", ((TextView) pop.getContentView().findViewById(R.id.tvPopTitle)).getText().toString());
		tab(pop.getContentView(), "后天");
		TimePointListView list = pop.getContentView().findViewById(R.id.listView);
		// In the popup the purchase happens through a row's own btnPurchase button, not a row tap.
		// Child 0 is the first row here.
		list.getChildAt(0).findViewById(R.id.btnPurchase).performClick();
		assertSeatIntent(shadowOf(a).getNextStartedActivity(), 2, "星河彼岸");
	}

	@Test
	public void headerDialsTheCinemaAndOpensTheFilmAndAnotherFilmsShows() throws Exception {
		ScheduleByCinemaActivity a = open(CinemaActivity.SEAT);
		a.findViewById(R.id.ivPhone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-38880001", dial.getDataString());

		// the gallery's second poster: 深海回声 (1003), 13:00 and 20:15
		HomeGallery gallery = a.findViewById(R.id.glPoster);
		// Selecting poster 1 changes the film; idling the looper lets the selection update the
		// film name and the showtimes.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("深海回声", ((TextView) a.findViewById(R.id.tvFilmName)).getText().toString());
		tab(a.getWindow().getDecorView(), "明天");
		TimePointListView list = a.findViewById(R.id.lvPaiqiCinema);
		// Subtracting the headers from the adapter count leaves only the showtime rows of the
		// selected film.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

		a.findViewById(R.id.layoutFilm).performClick();
		Intent film = shadowOf(a).getNextStartedActivity();
		assertEquals(MovieDetailActivity1.class.getName(), film.getComponent().getClassName());
		assertEquals("1003", film.getStringExtra("movie_id"));
		assertEquals(false, film.getBooleanExtra("showBottom", true));
	}

	@Test
	public void couponCinemaSellsCouponsAndIgnoresShowtimes() throws Exception {
		ScheduleByCinemaActivity a = open(CinemaActivity.COUPON);
		Button buy = buy(a);
		assertEquals("马上购劵", buy.getText().toString());
		tab(a.getWindow().getDecorView(), "明天");
		tapFirstShow(a.findViewById(R.id.lvPaiqiCinema));
		// In a coupon cinema a showtime tap starts nothing, so the queue of started activities
		// stays empty.
		assertNull(shadowOf(a).getNextStartedActivity());

		buy.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup extra = pop.getContentView().findViewById(R.id.layoutExtra);
		// The coupon and group-buy sections arrive from a separate reply; waiting for two children
		// keeps the text check from reading an empty layout.
		Backend.waitFor(() -> extra.getChildCount() == 2);
		String text = texts(extra);
		assertTrue(text, text.contains("兑换劵") && text.contains("3D通兑券") && text.contains("点卡"));
		assertTrue(text, text.contains("团购") && text.contains("美团"));
	}

	/**
	 * Flattens a view tree depth-first into each TextView's text followed by "|". Buttons are
	 * TextViews, so they count too. A TextView's children are never visited, and any other leaf
	 * view adds "".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		// The instanceof test in the loop condition ends the loop at once for a view that is not a
		// ViewGroup, before any cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	@Test
	public void unknownCinemaShowsTheServersAnswer() throws Exception {
		// Only cinema_id is sent, and it names a cinema the backend does not know.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleByCinemaActivity.class).putExtra("cinema_id", "999");
		ScheduleByCinemaActivity a = Robolectric.buildActivity(ScheduleByCinemaActivity.class, intent).setup().get();
		String shown = "影院不存在";
		// The server's error text is shown inside the loading view rather than hiding that view,
		// so the test looks for it there and then checks that the view stayed visible.
		Backend.waitFor(() -> texts(a.findViewById(R.id.loading_view)).contains(shown));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void posterScheduleShowtimeAsksForLoginThenOpensTheSeats() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleByPosterActivity.class)
				.putExtra("cinema_id", "101").putExtra("movie_id", "1001").putExtra("movie_name", "星河彼岸");
		ScheduleByPosterActivity a = Robolectric.buildActivity(ScheduleByPosterActivity.class, intent).setup().get();
		Backend.waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals("天河星光影城", ((TextView) a.findViewById(R.id.tv_cinema_name)).getText().toString());
		tab(a.getWindow().getDecorView(), "明天");
		TimePointListView list = a.findViewById(R.id.lvPaiqiCinema);

		// This changes a static flag. With it false, a tap on the first showtime opens
		// LoginActivity. The same tap after setting it to true opens the seats, so the login check
		// is the only difference.
		SyridexApp.isAccountLogined = false;
		tapFirstShow(list);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		SyridexApp.isAccountLogined = true;
		tapFirstShow(list);
		assertSeatIntent(shadowOf(a).getNextStartedActivity(), 1, "星河彼岸");
	}
}
