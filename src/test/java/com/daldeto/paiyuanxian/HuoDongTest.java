/*
 * Tests the events screens against the test backend. The event list loads asynchronously, the test
 * finds an event by name and clicking it starts HuoDongDetailActivity with the event id. The
 * detail's gallery holds the event picture plus its tag pictures, each sized from dimension
 * resources. My events signs in, captures tags through Members.capture, then opens
 * MyHuoDongActivity, whose TabPageView holds a running page and a completed page, each a
 * MyHuodongListView; with no captures the page shows its empty view.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.HuoDongInfo;
import com.daldeto.paiyuanxian.tabpage.TabPageView;
import com.daldeto.paiyuanxian.view.MyHuodongListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Events: the list of running events, an event's detail, and my events. */
@RunWith(RobolectricTestRunner.class)
public class HuoDongTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void theListOpensAnEventsDetailWithItsPictures() throws Exception {
		HuoDongActivity a = Robolectric.buildActivity(HuoDongActivity.class, new Intent(app, HuoDongActivity.class)).setup().get();
		ListView list = a.findViewById(R.id.lv_huodong);
		// The list is filled only after the server answers, so rows are read only once the adapter
		// has some.
		Backend.waitFor(() -> list.getAdapter().getCount() > 0);
		int row = 0;
		// Searches rows in order for the event by name; the loop assumes it exists, and row ends
		// at its position.
		while (!"寻找星河彼岸".equals(((HuoDongInfo) list.getAdapter().getItem(row)).getName())) {
			row++;
		}
		// No row view is passed; the position and the id are both the row index.
		list.performItemClick(null, row, row);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("e1", detail.getStringExtra("id"));

		HuoDongDetailActivity d = Robolectric.buildActivity(HuoDongDetailActivity.class, detail).setup().get();
		Gallery gallery = d.findViewById(R.id.gallery);
		Backend.waitFor(() -> gallery.getAdapter().getCount() > 0);
		assertTrue(((TextView) d.findViewById(R.id.tv_time)).getText().toString().startsWith("有效期："));
		assertEquals(4, gallery.getAdapter().getCount()); // 活动图和三张标签图
		// A fresh row view's layout size must equal the dimension resources, truncated to int the
		// same way.
		ViewGroup.LayoutParams size = gallery.getAdapter().getView(0, null, gallery).getLayoutParams();
		assertEquals((int) d.getResources().getDimension(R.dimen.huodong_detail_pic_width), size.width);
		assertEquals((int) d.getResources().getDimension(R.dimen.huodong_detail_pic_height), size.height);
	}

	private static MyHuoDongActivity myEvents() {
		return Robolectric.buildActivity(MyHuoDongActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyHuoDongActivity.class)).setup().get();
	}

	/** The events the list of tab page i shows, once it has some. */
	private static List<String> events(TabPageView pages, int i) throws Exception {
		// Page i must be a MyHuodongListView; its inner ListView is read after its adapter has
		// rows.
		ListView list = ((MyHuodongListView) pages.getChildAt(i)).getListView();
		Backend.waitFor(() -> list.getAdapter().getCount() > 0);
		List<String> out = new ArrayList<>();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// Only HuoDongInfo rows count; any other item in the adapter is skipped.
			if (list.getAdapter().getItem(row) instanceof HuoDongInfo) {
				// Reads the text1 label of a freshly made row view, which starts with the event
				// name.
				out.add(((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text1)).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void myEventsListTheEventsITookPartInRunningOrCompleted() throws Exception {
		// Signs in the 1390010 account and captures tags as that account, so which events appear
		// depends on these captures.
		Backend.signIn(app, "1390010");
		Members.capture(app, "movie-event-e1-1"); // one of e1's three tags
		Members.capture(app, "movie-event-e2-1"); // e2's only tag: completed
		MyHuoDongActivity a = myEvents();
		TabPageView pages = a.findViewById(R.id.tpv_huodong);
		assertEquals(2, pages.getChildCount());
		List<String> running = events(pages, 0), completed = events(pages, 1);
		// e1 is captured once and listed once, on the running page; e2 appears only on the
		// completed page.
		assertEquals(1, running.size());
		assertTrue(running.get(0).startsWith("寻找星河彼岸"));
		assertEquals(1, completed.size());
		assertTrue(completed.get(0).startsWith("老街茶馆有奖问答"));
	}

	@Test
	public void noEventsShowTheEmptyView() throws Exception {
		Backend.signIn(app, "1390010");
		MyHuoDongActivity a = myEvents();
		MyHuodongListView page = (MyHuodongListView) ((TabPageView) a.findViewById(R.id.tpv_huodong)).getChildAt(0);
		ListView list = page.getListView();
		// With no events the page detaches its ListView, so the list's parent becomes null and one
		// child is left.
		Backend.waitFor(() -> list.getParent() == null);
		assertEquals(1, page.getChildCount());
	}
}
