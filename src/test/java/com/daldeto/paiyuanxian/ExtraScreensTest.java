/*
 * Tests for three screens that are opened here straight from an intent. SiginDetailActivity loads
 * its url extra in a WebView. VideoHandleActivity fetches the page it is given from the backend,
 * then either starts a video viewer for the trailer it finds or shows a toast, and finishes in
 * both cases. The tab page example inflates a TabPageView with two pages.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.daldeto.paiyuanxian.example.ActivityTestTabPageView;
import com.daldeto.paiyuanxian.tabpage.TabPageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Screens nothing in the app starts: the sign-in detail page, the video page handler and the tab page example. */
@RunWith(RobolectricTestRunner.class)
public class ExtraScreensTest {
	/**
	 * The application context used to build every intent in this class.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void signInDetailShowsItsPage() {
		String url = "http://service.example:8080/page/promo";
		SiginDetailActivity a = Robolectric.buildActivity(SiginDetailActivity.class,
				new Intent(app, SiginDetailActivity.class).putExtra("url", url)).setup().get();
		// The WebView must load exactly the url passed in the extra.
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.uri_webview)).getLastLoadedUrl());
	}

	@Test
	public void aVideoPageOpensItsVideoAPageWithoutOneSaysSo() throws Exception {
		VideoHandleActivity a = Robolectric.buildActivity(VideoHandleActivity.class,
				new Intent(app, VideoHandleActivity.class).putExtra("url", "http://service.example:8080/page/trailer")).setup().get();
		// The handler fetches the page before starting anything, so the test waits for both the
		// started viewer and finishing.
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && a.isFinishing());
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		// The video address differs from the page url given, so it comes from the trailer page's
		// content.
		assertEquals("http://service.example:8080/img/trailer/1001.mp4", player.getDataString());
		assertTrue(a.isFinishing());

		// The promo page has no video, which drives the no-video branch.
		VideoHandleActivity none = Robolectric.buildActivity(VideoHandleActivity.class,
				new Intent(app, VideoHandleActivity.class).putExtra("url", "http://service.example:8080/page/promo")).setup().get();
		// Waits for both the toast and finishing, because they come after the page fetch.
		Backend.waitFor(() -> "暂无视频".equals(ShadowToast.getTextOfLatestToast()) && none.isFinishing());
		assertEquals("暂无视频", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void theTabPageExampleHasItsTwoPages() {
		ActivityTestTabPageView a = Robolectric.buildActivity(ActivityTestTabPageView.class).setup().get();
		assertEquals(2, ((TabPageView) a.findViewById(R.id.workspace)).getChildCount());
	}
}
