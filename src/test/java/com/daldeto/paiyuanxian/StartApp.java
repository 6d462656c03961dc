/*
 * Drives the app's real start-up in Robolectric and records each screen it reaches. The backend is
 * started once before the application exists. start() then follows the chain of intents from the
 * launcher, building each Activity from the intent the one before it started. show() idles the
 * main looper, prints visible texts through the recursive texts() walk, and renders the decor view
 * into a numbered PNG. The dir and screens fields are shared between these calls, so start() must
 * set dir before the first show(). Native graphics mode gives the draw real pixels, and in paused
 * looper mode posted work only runs when the looper is idled.
 */
package com.daldeto.paiyuanxian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not a test: its name doesn't end in Test): the backend replacement, then the launcher
 * Activity of the manifest and every screen it leads to, through the guide and the splash to the tab screen. Prints
 * each screen's texts and saves a PNG of it under the build directory's start/ folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
	/**
	 * Output folder for the PNGs. It is set at the beginning of start(), before any call to
	 * show().
	 */
	private File dir;
	/**
	 * Running count of saved screens, used as a prefix so the files sort in the order they were
	 * visited. For example, the first guide capture becomes "1-GuideActivity.png".
	 */
	private int screens;

	/** Before the application is created: its onCreate already posts to the backend. */
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void start() throws Exception {
		Properties config = new Properties();
		// The Android Gradle plugin's unit-test config names the resource APK. The parent folder
		// of that APK hosts the start/ output.
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		dir = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "start");
		// The boolean result of mkdirs is ignored, so a folder left from an earlier run is reused.
		dir.mkdirs();

		Application app = RuntimeEnvironment.getApplication();
		// The run begins at the manifest's launcher entry rather than at a fixed class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity first = start(launch);
		// The splash is whatever the launcher Activity started, read from its shadow's queue.
		Activity splash = start(shadowOf(first).getNextStartedActivity());

		// 首次启动：引导页，翻到最后一页点“开始”
		Intent next = shadowOf(splash).getNextStartedActivity();
		// On a first launch the splash starts the guide. Its intent is kept in next so the guide's
		// result can later be delivered back under the same request.
		Activity guide = start(next);
		show(guide);
		android.support.v4.view.ViewPager pager = guide.findViewById(R.id.layout_scroll);
		// Jumps to the last page, which holds the start button. The index is count minus one, so
		// with 4 pages it is item 3.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Advances simulated time by one second so the page change and any delayed posts run
		// before the second capture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(guide);
		guide.findViewById(R.id.startBtn).performClick();
		// Hands the guide's result code and data back to the splash, as though the guide had
		// returned to it.
		shadowOf(splash).receiveResult(next, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());

		// 启动页：取广告图，3 秒后进主界面
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled. A second call would pop
		// the next start instead, so the intent must be captured in the same step.
		Backend.waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		show(splash);
		Activity tabs = start(started[0]);
		// 影片标签页：等海报和封面图到来
		Activity movies = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
		// The condition treats a non-null tag keyed by R.id.ivCover on the first poster page's
		// cover as the cover having arrived. The pager or its first page may not exist yet, so
		// both are checked for null.
		Backend.waitFor(() -> {
			PullToRefreshViewPager posters = movies.findViewById(R.id.pull_refresh_viewpager);
			View page = posters == null ? null : posters.getRefreshableView().getChildAt(0);
			return page != null && page.findViewById(R.id.ivCover).getTag(R.id.ivCover) != null;
		});
		show(tabs);
	}

	private Activity start(Intent intent) throws Exception {
		// Marks each screen transition in the printed log with the target class name.
		System.out.println("==> " + intent.getComponent().getClassName());
		// Turns the component name into an Activity class. A class that is not an Activity throws
		// ClassCastException from asSubclass.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the Activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Prints the screen's texts (and those of a dialog over it) and saves its PNG. */
	private void show(Activity activity) throws Exception {
		// Runs everything posted so far, so the print and the capture show the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("--- " + name);
		texts(decor);
		// getLatestDialog returns the last dialog created anywhere, so isShowing filters out one
		// that was already dismissed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog]");
			texts(dialog.getWindow().getDecorView());
		}
		// Measuring and laying out at the window's current size makes the draw match the screen
		// even when a layout is still pending.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The pre-increment numbers the files from 1.
		File png = new File(dir, ++screens + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + png);
	}

	private static void texts(View view) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so blank labels and empty fields print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
