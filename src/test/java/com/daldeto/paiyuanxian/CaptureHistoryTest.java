/*
 * Robolectric tests of the capture history screen against the local server. Each test signs in a
 * fresh account, records captures through Members, and opens the activity. It then waits for the
 * list's footer or empty view to settle before asserting.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Capture history: pages of 20 with a "more" footer, the name filter, a movie row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class CaptureHistoryTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private CaptureHistoryActivity open() {
		return Robolectric.buildActivity(CaptureHistoryActivity.class, new Intent(app, CaptureHistoryActivity.class)).setup().get();
	}

	@Test
	public void morePagesTheFilterAndAMovieRow() throws Exception {
		// A fresh phone per test, so captures made by other tests never reach this account's list.
		Backend.signIn(app, "1390010");
		// One movie-1002 capture plus twenty movie-1001 captures makes 21, one more than a page.
		Members.capture(app, "movie-1002");
		for (int i = 0; i < 20; i++) {
			Members.capture(app, "movie-1001");
		}
		CaptureHistoryActivity a = open();
		ListView list = a.findViewById(R.id.lv_capture_history);
		// The footer appears once the first page of 20 has arrived.
		Backend.waitFor(() -> list.getFooterViewsCount() == 1);
		assertEquals(21, list.getAdapter().getCount()); // 20 行加“更多”

		// Position 20 is the footer. Clicking it loads the second page, which holds the remaining
		// capture, and the footer goes away, still leaving 21 items.
		list.getAdapter().getView(20, null, list).performClick();
		Backend.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(21, list.getAdapter().getCount());

		a.findViewById(R.id.btnSearch).performClick();
		EditText keyword = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.s_keyword);
		// The keyword matches only the single movie-1002 capture, so one row remains and clicking
		// it passes movie_id 1002.
		keyword.setText("老街");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("movie_id"));
		// Clearing the keyword brings back every loaded row.
		keyword.setText("");
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void noCapturesShowTheEmptyView() throws Exception {
		Backend.signIn(app, "1390010");
		CaptureHistoryActivity a = open();
		ListView list = a.findViewById(R.id.lv_capture_history);
		// With no captures, the empty view becomes visible and the adapter stays empty.
		Backend.waitFor(() -> list.getEmptyView().getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
	}
}
