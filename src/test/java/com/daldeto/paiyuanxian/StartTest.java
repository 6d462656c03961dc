/*
 * Checks the start sequence and the tab screen against the test backend, which is started once per
 * class. Activities are built by hand from the intents the app started. started() pops those
 * intents from the application's shadow queue, and waitForStarted() polls that queue through
 * Backend.waitFor for starts that only follow a backend reply. tabs() builds the tab host
 * directly, skipping the splash, and tab() reads the activity currently shown inside it.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.daldeto.paiyuanxian.util.ConfigurationHelper;
import com.daldeto.paiyuanxian.util.LoginUtils;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The start: launcher, guide, splash, the tab screen with its version check, prize badge, tabs and back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private Intent started() {
		// Pops the next start recorded on the application and returns null when there is none.
		// Each call consumes one entry.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent waitForStarted() throws Exception {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it popped, because calling started() again
		// would return the following start instead.
		Backend.waitFor(() -> (next[0] = started()) != null);
		return next[0];
	}

	private SyridexTabHostActivity tabs() {
		return Robolectric.buildActivity(SyridexTabHostActivity.class, new Intent(app, SyridexTabHostActivity.class))
				.setup().get();
	}

	private static Activity tab(SyridexTabHostActivity tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void firstStartGoesThroughTheGuideAndSplashToTheTabs() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher Activity starts the splash and finishes straight away.
		assertTrue(Robolectric.buildActivity(FirstAct.class, launch).setup().get().isFinishing());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started()).setup().get();
		// The splash's start of the guide. It is kept as the request intent for delivering the
		// result below.
		Intent toGuide = started();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
		// The start block stays hidden while the first page is showing.
		assertEquals(View.GONE, guide.findViewById(R.id.layout_start).getVisibility());
		((ViewPager) guide.findViewById(R.id.layout_scroll)).setCurrentItem(3);
		guide.findViewById(R.id.startBtn).performClick();
		assertTrue(guide.isFinishing());
		// The result goes back to the splash under the same intent, with no data. The splash's
		// later start of the tabs can only be caught by waiting.
		shadowOf(splash).receiveResult(toGuide, shadowOf(guide).getResultCode(), null);

		assertEquals(SyridexTabHostActivity.class.getName(), waitForStarted().getComponent().getClassName());
		// Completing the guide clears the guide flag, and the splash has stored a background
		// picture URL.
		assertFalse(ConfigurationHelper.IsShowGuide(app));
		assertTrue(ConfigurationHelper.getBackgroundPicture(app).startsWith("http://"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterStartsSkipTheGuide() throws Exception {
		// With the flag cleared beforehand, the splash goes straight to the tabs without starting
		// the guide.
		ConfigurationHelper.setShowGuide(app, false);
		Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup();
		assertEquals(SyridexTabHostActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}

	@Test
	public void tabsOpenTheirScreensAndBackAsksBeforeLeaving() throws Exception {
		SyridexTabHostActivity tabs = tabs();
		// The movie tab is the one shown first, and its button is marked selected.
		assertTrue(tab(tabs) instanceof MovieActivity1);
		assertTrue(tabs.findViewById(R.id.layout_movie).isSelected());
		tabs.findViewById(R.id.layout_cinema).performClick();
		assertTrue(tab(tabs) instanceof CinemaActivity);
		tabs.findViewById(R.id.layout_user).performClick();
		assertTrue(tab(tabs) instanceof UserCenterActivity);
		tabs.findViewById(R.id.layout_camera).performClick();
		// The camera tab starts a capture screen instead of switching tabs. The class is compared
		// by name.
		assertEquals("com.daldeto.paiyuanxian.decode.CaptureActivity", started().getComponent().getClassName());
		// 活动：一个网页
		tabs.findViewById(R.id.layout_gift).performClick();
		assertTrue(tab(tabs) instanceof EventActivity);
		assertEquals("http://campaign.example/201402/valentine/",
				shadowOf((WebView) tab(tabs).findViewById(R.id.wvContent)).getLastLoadedUrl());

		// A first back press only asks for confirmation: a dialog appears and the tab host keeps
		// running.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.is_exit), shadowOf(ask).getMessage());
		assertFalse(tabs.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's effect is posted, so the looper is idled before checking the
		// finish and the process kill.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aHigherServerVersionForcesTheUpdate() throws Exception {
		// The update is written under the app's external files folder, so external storage is
		// marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server reports a higher version code. The finally block restores 19 so other tests
		// see no forced update.
		Backend.control("/test/setVersion", "versionCode=20");
		try {
			tabs();
			Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.version_dialog_title), shadowOf(update).getTitle());
			// A dialog that cannot be cancelled leaves the user no way past it except the update.
			assertFalse(shadowOf(update).isCancelable());
			update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			// After the download, an ACTION_VIEW intent with the APK MIME type points at the saved
			// file, and the file is non-empty.
			Intent install = waitForStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
			assertTrue(install.getData().getPath().startsWith(app.getExternalFilesDir(null).getPath())); // 本应用自己的目录
		} finally {
			Backend.control("/test/setVersion", "versionCode=19");
		}
	}

	@Test
	public void aSignedInWinnerSeesThePrizeBadgeUntilOpeningTheUserTab() throws Exception {
		Backend.signIn(app, "1390006");
		// Members.winPrize records a prize for the account just signed in.
		Members.winPrize(app, "p2");
		SyridexTabHostActivity tabs = tabs();
		View badge = tabs.findViewById(R.id.iv_msg_tips);
		// The badge only shows after a reply arrives, which is why the test waits. The value
		// stored under msgYaoyiyao is checked next.
		Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertNotNull(LoginUtils.getValueByKey(app, "msgYaoyiyao"));
		// Opening the user tab hides the badge at once, with no wait.
		tabs.findViewById(R.id.layout_user).performClick();
		assertEquals(View.GONE, badge.getVisibility());
	}
}
