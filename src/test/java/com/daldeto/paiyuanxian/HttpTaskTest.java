/*
 * Tests the request path end to end: Shop.call runs an AdvertPictureTask against the test backend
 * and returns the RequestResult handed to the screen. A normal call is SUCCESS with an image url
 * in its data, while a failure armed on the server comes back as ERROR with the user-facing
 * message.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldeto.paiyuanxian.http.core.AdvertPictureTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpDataUtil posts a task's form to the backend and HttpTask hands every outcome to the screen's handler. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private RequestResult advert() throws Exception {
		// Builds the task from its constructor reference and returns the RequestResult it
		// delivers.
		return Shop.call(AdvertPictureTask::new);
	}

	@Test
	public void signedRequestGetsTheParsedReply() throws Exception {
		RequestResult result = advert();
		assertEquals(HttpTask.STATUS_SUCCESS, result.type);
		assertTrue(result.datas.get("imageUrl").toString().startsWith("http://"));
	}

	@Test
	public void httpFailureReachesTheScreen() throws Exception {
		// The control call arms a server-side failure before the advert request is made.
		Backend.control("/test/failNext", "");
		RequestResult result = advert();
		assertEquals(HttpTask.ERROR, result.type);
		assertEquals("系统返回失败，请您稍后再试。", result.message);
	}
}
