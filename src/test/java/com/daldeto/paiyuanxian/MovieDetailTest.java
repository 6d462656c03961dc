/*
 * Tests MovieDetailActivity1 and the screens it leads to against the test backend: the detail's
 * fields, the cinema and trailer launches, writing a comment while logged out or after opening the
 * detail from a tag, the stills viewer, each share channel's answer, comment paging and the
 * comment rules. Writes go to movie 1006, so stored-comment counts and paging stay predictable.
 * storedComments reads what the server holds through /test/state, while comments reads what the
 * list adapter shows. openDetail returns only after the detail has either comments or its empty
 * view.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CommentInfo;
import com.daldeto.paiyuanxian.view.MovieDetailListView1;
import com.twotoasters.android.horizontalimagescroller.widget.HorizontalImageScroller;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Movie detail, its comments, writing one, the stills viewer and sharing. Movie 1006 is
 * off screen (no other test lists it): its first thumbnail has no large still, and only these tests comment on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {
	/**
	 * The movie every write in this class goes to.
	 */
	private static final String MOVIE = "1006";

	@Before	// 服务器由别的测试进程启动时，可能随那个进程退出
	public void server() throws Exception {
		Backend.start();
	}

	// ---------------------------------------------------------------- helpers

	private static List<JSONObject> storedComments(String movieId) throws Exception {
		// Keeps the server's comments for one movie; getString throws if a row has no movieId.
		JSONArray all = new JSONObject(Backend.control("/test/state", "")).getJSONObject("data").getJSONArray("comments");
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			if (movieId.equals(all.getJSONObject(i).getString("movieId"))) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	/**
	 * Opens the detail by id alone, so the screen loads the movie itself.
	 */
	private static Intent detailIntent(String movieId) {
		return new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity1.class).putExtra("movie_id", movieId);
	}

	/** Opens the detail and waits for the movie and its first page of comments. */
	private static MovieDetailActivity1 openDetail(Intent intent) throws Exception {
		MovieDetailActivity1 detail = Robolectric.buildActivity(MovieDetailActivity1.class, intent).setup().get();
		LinearLayout extra = detail.findViewById(R.id.layoutExtra);
		// A movie without comments never fills the list; it shows a view in layoutExtra instead,
		// so either one ends the wait.
		Backend.waitFor(() -> comments(detail).size() > 0 || extra.getChildCount() > 0);
		return detail;
	}

	private static List<String> comments(Activity detail) {
		ListAdapter adapter = ((MovieDetailListView1) detail.findViewById(R.id.lv_detail)).getAdapter();
		List<String> out = new ArrayList<>();
		// Comments are read only once the list wraps its adapter with header and footer views;
		// until then the list counts as empty. Each wrapped item must be a CommentInfo.
		if (adapter instanceof HeaderViewListAdapter) {
			ListAdapter wrapped = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; i < wrapped.getCount(); i++) {
				out.add(((CommentInfo) wrapped.getItem(i)).getContent());
			}
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---------------------------------------------------------------- screens

	@Test
	public void detailShowsTheMovieAndOpensItsCinemas() throws Exception {
		MovieDetailActivity1 detail = openDetail(detailIntent("1001"));
		assertEquals("星河彼岸", text(detail, R.id.tvTitle));
		assertEquals("林远", text(detail, R.id.tvDirector));
		assertEquals("陈默 / 苏晴", text(detail, R.id.tvActor));
		assertEquals("128分钟", text(detail, R.id.tvDuration));
		// Rating is compared within 0.01.
		assertEquals(4.3f, ((RatingBar) detail.findViewById(R.id.rbScore)).getRating(), 0.01f);
		assertEquals("“穿越星海，只为一次重逢”", text(detail, R.id.tvMovieDesc));
		assertEquals(3, ((HorizontalImageScroller) detail.findViewById(R.id.scrollerPoster)).getChildCount());
		assertTrue(comments(detail).contains("特效震撼，值得去IMAX再看一遍。"));

		detail.findViewById(R.id.ib_movie_schedule).performClick();
		Intent cinemas = shadowOf(detail).getNextStartedActivity();
		assertEquals(CinemaActivity.class.getName(), cinemas.getComponent().getClassName());
		assertEquals("1001", cinemas.getStringExtra("movie_id"));
		assertEquals("星河彼岸", cinemas.getStringExtra("movie_name"));
		assertTrue(cinemas.getBooleanExtra("cinema_from_poster", false));

		detail.findViewById(R.id.btnPlay).performClick();
		Intent trailer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, trailer.getAction());
		assertEquals("video/*", trailer.getType());
		assertEquals("http://service.example:8080/img/trailer/1001.mp4", trailer.getDataString());
	}

	@Test
	public void loggedOutCommentLogsInSendsAndReloadsTheDetail() throws Exception {
		// Registers an account and puts its phone in the comment, so the text is unique to this
		// run.
		String phone = Backend.register("1390007").getString("phone");
		MovieDetailActivity1 detail = openDetail(detailIntent(MOVIE));
		detail.findViewById(R.id.ibWriteComment).performClick();
		Intent toWrite = shadowOf(detail).getNextStartedActivity();
		assertEquals(MOVIE, toWrite.getStringExtra("movie_id"));

		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, toWrite).setup().get();
		String content = "守塔人的戏很打动人 " + phone;
		((EditText) write.findViewById(R.id.etComment)).setText(content);
		write.findViewById(R.id.btnSend).performClick();
		// Sending while logged out starts LoginActivity instead of posting.
		Intent toLogin = shadowOf(write).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(phone);
		((EditText) login.findViewById(R.id.etPassword)).setText(Backend.PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		Backend.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Handing the login result back makes the write screen send the comment, show the points
		// toast and finish with RESULT_OK.
		shadowOf(write).receiveResult(toLogin, Activity.RESULT_OK, null);
		Backend.waitFor(write::isFinishing);
		assertEquals("评论成功，奖励2积分", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

		// The detail reloads on the write screen's result, and the new comment appears first.
		shadowOf(detail).receiveResult(toWrite, Activity.RESULT_OK, null);
		Backend.waitFor(() -> comments(detail).contains(content));
		assertEquals(content, comments(detail).get(0));
	}

	@Test
	public void tagOpenedDetailCommentCarriesTheMovie() throws Exception {
		// Signed in beforehand, so the send below posts without a login screen.
		Backend.signIn(RuntimeEnvironment.getApplication(), "1390007");
		TagsActivity tags = Robolectric.buildActivity(TagsActivity.class,
				new Intent().putExtra("tagCode", "movie-" + MOVIE)).setup().get();
		Backend.waitFor(tags::isFinishing);
		Intent toDetail = shadowOf(tags).getNextStartedActivity();
		assertTrue(toDetail.hasExtra("movieInfo"));

		MovieDetailActivity1 detail = Robolectric.buildActivity(MovieDetailActivity1.class, toDetail).setup().get();
		// When the detail is opened from a tag, its bottom layout is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_bottom).getVisibility());
		assertEquals("山那边的灯塔", text(detail, R.id.tvTitle));
		detail.findViewById(R.id.ibWriteComment).performClick();
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		String content = "扫标签看到的好片 " + System.nanoTime();
		((EditText) write.findViewById(R.id.etComment)).setText(content);
		write.findViewById(R.id.btnSend).performClick();
		Backend.waitFor(write::isFinishing);

		// nanoTime makes the content unique, so finding it among the server's rows for 1006 proves
		// the comment carried the movie id.
		assertTrue(storedComments(MOVIE).stream().anyMatch(c -> content.equals(c.optString("content"))));
	}

	@Test
	public void stillTapOpensItsOwnPictureEvenAfterAnUnmatchedThumbnail() throws Exception {
		MovieDetailActivity1 detail = openDetail(detailIntent(MOVIE));
		HorizontalImageScroller scroller = detail.findViewById(R.id.scrollerPoster);
		assertEquals(3, scroller.getChildCount());	// 三张缩略图，第一张没有大图

		// Only the two thumbnails that have a large still go into posters, so currentPoster
		// indexes that two-entry list, not the thumbnail row.
		scroller.performItemClick(scroller.getChildAt(1), 1, 1);
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		ArrayList<String> posters = viewer.getStringArrayListExtra("posters");
		assertEquals(2, posters.size());
		int current = viewer.getIntExtra("currentPoster", -1);
		assertTrue(posters.get(current).endsWith("still/1006-2.png"));

		scroller.performItemClick(scroller.getChildAt(2), 2, 2);
		Intent third = shadowOf(detail).getNextStartedActivity();
		// The third thumbnail's index is looked up in the same posters list taken from the first
		// viewer intent.
		assertTrue(posters.get(third.getIntExtra("currentPoster", -1)).endsWith("still/1006-3.png"));

		PosterImageActivity1 full = Robolectric.buildActivity(PosterImageActivity1.class, viewer).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		// The viewer opens its pager at the index it was given.
		assertEquals(current, pager.getCurrentItem());
	}

	@Test
	public void shareEndsInThePlatformsAnswer() throws Exception {
		MovieDetailActivity1 detail = openDetail(detailIntent("1002"));
		// Expected toast per channel in order; null means no toast, which is the Sina channel
		// answering with code 200.
		String[] expected = { "您还没有安装微信", "您还没有安装微信", null, "分享失败 [-1]" };
		int[] channels = { R.id.layoutWechatFriend, R.id.layoutWechatFriendCircle, R.id.layoutXinLang, R.id.layoutTengXun };
		// Reset in the finally block, so the Sina code never outlives this test.
		UMServiceFactory.setShareCode(SHARE_MEDIA.SINA, 200);
		try {
			for (int i = 0; i < channels.length; i++) {
				// Reset each round, so an earlier channel's toast can't be mistaken for this
				// one's.
				ShadowToast.reset();
				detail.findViewById(R.id.ibMovieShare).performClick();
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertTrue(popup.isShowing());
				popup.getContentView().findViewById(channels[i]).performClick();
				shadowOf(Looper.getMainLooper()).idle();	// 友盟替身的回答
				// Choosing a channel dismisses the popup.
				assertFalse(popup.isShowing());
				assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
			}
		} finally {
			UMServiceFactory.setShareCode(SHARE_MEDIA.SINA, null);
		}
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void commentsPageByTwentyBehindTheMoreFooter() throws Exception {
		JSONObject account = Backend.register("1390007");
		// Tops the movie up to at least 21 comments, so there is a second page: with 5 stored, n
		// runs 5…20 and adds 16, giving 21. Each content is form-encoded with n appended.
		for (int n = storedComments(MOVIE).size(); n <= 20; n++) {
			Backend.action(SyridexApp.generateSign(account.getString("key")), "actionName=doAddFlimNewsRemark&movieId="
					+ MOVIE + "&userAccount=" + account.getString("uid") + "&content=%E7%AC%AC" + n);
		}
		int total = storedComments(MOVIE).size();
		MovieDetailActivity1 detail = openDetail(detailIntent(MOVIE));
		MovieDetailListView1 list = detail.findViewById(R.id.lv_detail);
		// The first page holds 20 comments, with a single footer for loading more.
		assertEquals(20, comments(detail).size());
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("点击加载更多", text(detail, R.id.load_more));

		// The footer is the adapter's last position; clicking it loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		Backend.waitFor(() -> comments(detail).size() > 20);
		// The second load adds up to 20 more: with 21 stored, 21 show and the footer goes; the
		// footer stays only past 40.
		assertEquals(Math.min(40, total), comments(detail).size());
		assertEquals(total > 40 ? 1 : 0, list.getFooterViewsCount());

		// Movie 1005 has no comments: the list stays empty, layoutExtra gets one view and there is
		// no footer.
		MovieDetailActivity1 empty = openDetail(detailIntent("1005"));
		assertEquals(0, comments(empty).size());
		assertEquals(1, ((LinearLayout) empty.findViewById(R.id.layoutExtra)).getChildCount());
		assertEquals(0, ((MovieDetailListView1) empty.findViewById(R.id.lv_detail)).getFooterViewsCount());
	}

	@Test
	public void commentIsOneTo140CharactersAndNeedsALogin() throws Exception {
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
				new Intent().putExtra("movie_id", MOVIE)).setup().get();
		EditText et = write.findViewById(R.id.etComment);
		// Empty text stops at a toast and starts nothing.
		write.findViewById(R.id.btnSend).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(write).getNextStartedActivity());

		// 150 characters are cut to 140 with a toast, and the counter shows 0 characters left.
		et.setText("好".repeat(150));
		assertEquals(140, et.length());
		assertEquals("最多只能输入140个字", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(write, R.id.tvWordNum));

		// Valid text while logged out leads to LoginActivity.
		write.findViewById(R.id.btnSend).performClick();
		Intent toLogin = shadowOf(write).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// A cancelled login shows a toast and leaves the write screen open.
		shadowOf(write).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		assertEquals("您取消登陆操作，亲~需要登陆才能发表评论", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}
}
