/*
 * Opens TagsActivity with a tagCode extra, as a recognised scan would, and checks where each kind
 * of code leads. Movie and event codes are looked up on the backend, so their results are awaited
 * with Backend.waitFor. Web and "activity-" codes are handled by the screen itself and finish
 * during setup. The tests that check points sign in first.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.MovieInfo;
import com.daldeto.paiyuanxian.util.LoginUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tags: a movie tag opens the movie with the capture's points, an event tag its picture grid, a web tag its page. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** Opens the screen as CaptureActivity does for a recognised tag. */
	private TagsActivity open(String tagCode) {
		// Only the tagCode extra is set. setup() runs onCreate, so the lookup starts immediately.
		return Robolectric.buildActivity(TagsActivity.class, new Intent(app, TagsActivity.class).putExtra("tagCode", tagCode)).setup().get();
	}

	@Test
	public void aMovieTagOpensTheMovieAndGivesPoints() throws Exception {
		Backend.signIn(app, "1390010");
		TagsActivity a = open("movie-1003");
		// The screen finishes after starting the movie. The toast and the stored score are checked
		// once the wait is over.
		Backend.waitFor(a::isFinishing);
		Intent movie = shadowOf(a).getNextStartedActivity();
		assertEquals(MovieDetailActivity1.class.getName(), movie.getComponent().getClassName());
		assertEquals("深海回声", ((MovieInfo) movie.getSerializableExtra("movieInfo")).getTitle());
		// The default of true makes a missing showBottom extra fail the check as well.
		assertFalse(movie.getBooleanExtra("showBottom", true));
		assertEquals("拍照成功，奖励3积分", ShadowToast.getTextOfLatestToast());
		assertEquals("3", LoginUtils.getValueByKey(app, "score"));
	}

	@Test
	public void anEventTagShowsItsPicturesTheCapturedOneUnlocked() throws Exception {
		Backend.signIn(app, "1390010");
		TagsActivity a = open("movie-event-e1-2");
		// The event's block becomes visible only once its data has arrived.
		Backend.waitFor(() -> a.findViewById(R.id.layout_huodong).getVisibility() == View.VISIBLE);
		assertEquals("寻找星河彼岸", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		GridView grid = a.findViewById(R.id.gv_huodong);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 0 keeps its lock overlay, while position 1 shows none.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout_lock).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.layout_lock).getVisibility());
	}

	@Test
	public void webActivityAndUnknownTags() throws Exception {
		TagsActivity web = open("http://service.example:8080/page/promo");
		// A code that is a web address is passed on unchanged as the url extra of the started
		// screen.
		assertEquals("http://service.example:8080/page/promo", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
		assertTrue(web.isFinishing());

		// An "activity-" code is refused without any lookup: the screen finishes during setup and
		// shows a toast.
		assertTrue(open("activity-1").isFinishing());
		assertEquals("该版本暂不支持活动标签的拍摄活动", ShadowToast.getTextOfLatestToast());

		// An unknown movie code is rejected only after the lookup, so the test waits for the
		// finish.
		TagsActivity unknown = open("movie-0000");
		Backend.waitFor(unknown::isFinishing);
		assertEquals("无法识别的标签", ShadowToast.getTextOfLatestToast());
	}
}
