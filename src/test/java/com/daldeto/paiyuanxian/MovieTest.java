/*
 * Robolectric tests drive the movie tab (MovieActivity1) against the local Backend: the poster
 * pager for films on show and coming, list mode with the advert carousel, retry after a failed
 * load, the mobile-network prompt and switching cities. Every screen loads asynchronously, so each
 * check waits in Backend.waitFor until the view it reads is filled. The chosen city lives in the
 * static Global fields and in ConfigurationHelper. Both outlive a single test, so defaultCity puts
 * Global back to Guangzhou after each one.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.util.ConfigurationHelper;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.extras.viewpager.VerticalViewPager;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.taptwo.android.widget.ViewFlow;

/**
 * Browse movies and choose the city. Seed: Guangzhou shows 1001 星河彼岸, 1002 老街茶馆, 1003 深海回声 and the promo
 * 9001 (posters only), coming 1004 纸飞机 and 1005; Beijing shows 1003 and the promo; two adverts for Guangzhou.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	/**
	 * City ids in the form the app keeps in Global.global_c_id and ConfigurationHelper; the seed
	 * data is keyed by them.
	 */
	private static final String GUANGZHOU = "025bdaaa-45c6-11e2-88cb-000c29206b8e";
	private static final String BEIJING = "0259a3c6-45c6-11e2-88cb-000c29206b8e";
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		// Runs once per class, so every test here shares one server and whatever state earlier
		// tests left in it.
		Backend.start();
	}

	@After
	public void defaultCity() {
		// Tests assume Guangzhou's seed (three films, two adverts), so a test that switches city
		// must not leak Beijing into the next one; choosingACityReloadsTheMovieTab also calls this
		// mid-test to switch back.
		Global.global_c_id = GUANGZHOU;
		Global.global_c_name = "广州";
	}

	/** The movie tab as the tab screen starts it. */
	private MovieActivity1 open() {
		// setup() runs create, start and resume, so the first data request is already on its way
		// when this returns.
		return Robolectric.buildActivity(MovieActivity1.class,
				new Intent(app, MovieActivity1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
	}

	/** The title on the poster page at position, null while there is none. */
	private static String poster(MovieActivity1 a, int position) {
		// Pages are found by findViewById(position), which relies on each pager page carrying its
		// position as its view id; before a page is built the lookup gives null, and waitFor polls
		// on that.
		View page = ((PullToRefreshViewPager) a.findViewById(R.id.pull_refresh_viewpager)).getRefreshableView()
				.findViewById(position);
		return page == null ? null : ((TextView) page.findViewById(R.id.tvMovieTitle)).getText().toString();
	}

	private static View posterView(MovieActivity1 a, int id) {
		// Always reads from page 0, the poster currently on top after a load or a switch of list.
		return ((PullToRefreshViewPager) a.findViewById(R.id.pull_refresh_viewpager)).getRefreshableView().findViewById(0)
				.findViewById(id);
	}

	private Intent started() {
		// Each call takes the next recorded intent off the queue, so calls must follow the clicks
		// in the same order.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void hotAndComingPostersOpenTheCinemasAndTheDetail() throws Exception {
		MovieActivity1 a = open();
		Backend.waitFor(() -> "星河彼岸".equals(poster(a, 0)));
		assertEquals("老街茶馆", poster(a, 1));
		// The purchase button goes to the cinema list with the poster's id and name and a flag
		// saying it came from a poster.
		posterView(a, R.id.btnMoviePurchase).performClick();
		Intent cinemas = started();
		assertEquals(CinemaActivity.class.getName(), cinemas.getComponent().getClassName());
		assertEquals("1001", cinemas.getStringExtra("movie_id"));
		assertEquals("星河彼岸", cinemas.getStringExtra("movie_name"));
		assertTrue(cinemas.getBooleanExtra("cinema_from_poster", false));
		posterView(a, R.id.ivCover).performClick();
		Intent detail = started();
		assertEquals(MovieDetailActivity1.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("movie_id"));
		// 翻到第二张海报：封面到了就铺上模糊背景
		VerticalViewPager pager = ((PullToRefreshViewPager) a.findViewById(R.id.pull_refresh_viewpager)).getRefreshableView();
		// The cover tag on page 1 is set once its image has arrived; only then does turning to
		// that page have a cover to blur into ivBlur.
		Backend.waitFor(() -> pager.findViewById(1).findViewById(R.id.ivCover).getTag(R.id.ivCover) != null);
		pager.setCurrentItem(1);
		Backend.waitFor(() -> pager.findViewById(1).findViewById(R.id.ivBlur).getBackground() != null);

		// Switches to the coming list; the first coming film 1004 has no purchase button, so it is
		// GONE.
		a.findViewById(R.id.btnMovieRihgt).performClick();
		Backend.waitFor(() -> "纸飞机".equals(poster(a, 0)));
		assertEquals(View.GONE, posterView(a, R.id.btnMoviePurchase).getVisibility());
	}

	@Test
	public void listModeShowsTheFilmsOnShowUnderTheAdverts() throws Exception {
		MovieActivity1 a = open();
		// Waits for the posters first, so the mode switch happens after the first load has
		// finished.
		Backend.waitFor(() -> poster(a, 0) != null);
		a.findViewById(R.id.cbMode).performClick();
		ListView list = a.findViewById(R.id.list_view);
		ViewFlow adverts = a.findViewById(R.id.viewflow_adver);
		Backend.waitFor(() -> adverts.getAdapter().getCount() == 2);
		// One header row for the adverts plus the three films on show; the promo 9001 appears only
		// as a poster, so it adds no row.
		assertEquals(1 + 3, list.getAdapter().getCount());
		assertTrue(list.isShown());
		// Position 0 is the header, so position 2 is the second film, 1002.
		shadowOf(list).performItemClick(2);
		assertEquals("1002", started().getStringExtra("movie_id"));
		// getView builds a new row for position 2 whose purchase button is wired the same way as
		// the poster's.
		list.getAdapter().getView(2, null, list).findViewById(R.id.btnMoviePurchase).performClick();
		Intent cinemas = started();
		assertEquals(CinemaActivity.class.getName(), cinemas.getComponent().getClassName());
		assertEquals("1002", cinemas.getStringExtra("movie_id"));
		assertEquals("老街茶馆", cinemas.getStringExtra("movie_name"));

		adverts.getSelectedView().findViewById(R.id.iv_adver).performClick();
		Intent page = started();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// 活动页上的影院链接打开那家影院的排期
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = web.findViewById(R.id.webview);
		Matcher link = Pattern.compile("href=\"(o2o://[^\"]+)\"")
				.matcher(new String(new URL(page.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(link.find());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
		Intent schedule = shadowOf(web).getNextStartedActivity();
		assertEquals(ScheduleByCinemaActivity.class.getName(), schedule.getComponent().getClassName());
		// 101 is the cinema named in the seeded page's link.
		assertEquals("101", schedule.getStringExtra("cinema_id"));
	}

	@Test
	public void aFailedLoadOffersARetry() throws Exception {
		// Makes the next doAllFilmNews request fail, so the first load ends on the empty view
		// rather than posters.
		Backend.control("/test/failNext", "action=doAllFilmNews");
		MovieActivity1 a = open();
		Backend.waitFor(() -> a.findViewById(R.id.iv_empty) != null);
		((View) a.findViewById(R.id.iv_empty).getParent()).performClick();
		Backend.waitFor(() -> "星河彼岸".equals(poster(a, 0)));
	}

	@Test
	public void onAMobileNetworkPostersOfferTheList() throws Exception {
		((SyridexApp) app).networkStatus = SyridexApp.MOBILE;
		MovieActivity1 a = open();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("现在处于2G/3G网络，是否切换到列表模式以节省流量", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog's button posted to the main thread before the mode is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// After accepting, cbMode ends unchecked while the list view fills with the header and
		// three rows.
		assertFalse(((CheckBox) a.findViewById(R.id.cbMode)).isChecked());
		ListView list = a.findViewById(R.id.list_view);
		Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 3);
	}

	@Test
	public void choosingACityReloadsTheMovieTab() throws Exception {
		ActivityController<SyridexTabHostActivity> tabs = Robolectric.buildActivity(SyridexTabHostActivity.class,
				new Intent(app, SyridexTabHostActivity.class)).setup();
		// The tab host runs the movie tab inside its LocalActivityManager, so the test reaches it
		// from there instead of building it alone.
		MovieActivity1 movies = (MovieActivity1) tabs.get().getLocalActivityManager().getCurrentActivity();
		Backend.waitFor(() -> "星河彼岸".equals(poster(movies, 0)));
		movies.findViewById(R.id.btnCity).performClick();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, started()).setup().get();
		Backend.waitFor(() -> !city.cityKeyPosition.isEmpty());
		// The index letters map to list positions, showing which letter headers the seeded city
		// list produced and where each starts.
		assertEquals("{B=0, G=2, S=4}", city.cityKeyPosition.toString());
		shadowOf(Looper.getMainLooper()).idle();
		ListView cities = city.findViewById(R.id.lv_city);
		// Only rows that are laid out count, which is why the main looper was idled first.
		for (int i = 0; i < cities.getChildCount(); i++) {
			TextView name = cities.getChildAt(i).findViewById(R.id.tv_city_name);
			if (name != null && "北京".equals(name.getText().toString())) {
				cities.getChildAt(i).performClick();
			}
		}
		// Picking a city finishes the chooser and stores the id through ConfigurationHelper.
		assertTrue(city.isFinishing());
		assertEquals(BEIJING, ConfigurationHelper.getCityId(app));

		// The movie tab picks up the new city when it resumes, so pause and resume stand in for
		// coming back to the tab.
		tabs.pause().resume();
		assertEquals("北京", ((TextView) movies.findViewById(R.id.btnCity)).getText().toString());
		Backend.waitFor(() -> "深海回声".equals(poster(movies, 0)));
		movies.findViewById(R.id.cbMode).performClick();
		ViewFlow adverts = movies.findViewById(R.id.viewflow_adver);
		// Beijing's seed has one advert, so the carousel shrinks from two to one.
		Backend.waitFor(() -> adverts.getAdapter().getCount() == 1);

		// 换回广州：两条广告再次轮播
		defaultCity();
		// With Global back on Guangzhou, resuming reloads both the two adverts and the three list
		// rows.
		tabs.pause().resume();
		ListView list = movies.findViewById(R.id.list_view);
		Backend.waitFor(() -> adverts.getAdapter().getCount() == 2 && list.getAdapter().getCount() == 1 + 3);
	}

	@Test
	public void theLocatedCityIsOfferedWhenItDiffersFromTheChosenOne() throws Exception {
		// Stored and global city are both Beijing, so the located city (Guangzhou) differs and the
		// screen offers to switch.
		ConfigurationHelper.setCityId(app, BEIJING);
		Global.global_c_id = BEIJING;
		Global.global_c_name = "北京";
		MovieActivity1 a = open();
		// The offer appears only after locating finishes, hence the wait.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统检测到您当前城市为广州,是否将城市切换为广州？", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting stores Guangzhou, relabels the city button and reloads Guangzhou's posters.
		assertEquals(GUANGZHOU, ConfigurationHelper.getCityId(app));
		assertEquals("广州", ((TextView) a.findViewById(R.id.btnCity)).getText().toString());
		Backend.waitFor(() -> "星河彼岸".equals(poster(a, 0)));
	}
}
