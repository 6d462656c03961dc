/*
 * Robolectric tests of CaptureActivity's two picture sources: the camera intent and the gallery
 * picker. Each test answers the started intent the way the other app would. It then waits for the
 * result panel that appears once the server's recognition reply is handled, and checks that a
 * result row opens TagsActivity with its tag code.
 */
package com.daldeto.paiyuanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.daldeto.paiyuanxian.bean.ScanInfo;
import com.daldeto.paiyuanxian.decode.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Capture: a picture from the camera or the gallery is uploaded for recognition and a result opens its tag. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** A picture as a camera or the gallery would hand it over. */
	private static byte[] picture(int color) {
		// A solid 320x240 bitmap in the given ARGB color, encoded as JPEG at quality 90; the two
		// tests use different colors.
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private CaptureActivity open() {
		return Robolectric.buildActivity(CaptureActivity.class, new Intent(app, CaptureActivity.class)).setup().get();
	}

	/**
	 * Blocks until the result layout turns visible, then returns the list inside it.
	 */
	private static ListView results(CaptureActivity a) throws Exception {
		Backend.waitFor(() -> a.findViewById(R.id.layout_capture_result).getVisibility() == View.VISIBLE);
		return a.findViewById(R.id.lv_result);
	}

	@Test
	public void aPhotoIsRecognisedAndAResultOpensItsTag() throws Exception {
		CaptureActivity a = open();
		a.findViewById(R.id.decode_camer).performClick();
		// The camera is launched for a result, and its EXTRA_OUTPUT uri names the file the app
		// reads back.
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing the JPEG to that path does the camera app's part before the result is delivered.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(picture(0xff3366cc));
		}
		// RESULT_OK arrives with a null data intent, so the picture can only come from the output
		// file.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ListView list = results(a);
		assertTrue(list.getAdapter().getCount() > 0);
		ScanInfo first = (ScanInfo) list.getAdapter().getItem(0);
		// Results carry tag codes of the form movie-..., and the first row's code is the one
		// passed on as tagCode.
		assertTrue(first.getTag_code().startsWith("movie-"));
		list.performItemClick(null, 0, 0);
		Intent tag = shadowOf(a).getNextStartedActivity();
		assertEquals(TagsActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals(first.getTag_code(), tag.getStringExtra("tagCode"));
	}

	@Test
	public void aGalleryPictureIsUploadedAndACancelledPickDoesNothing() throws Exception {
		CaptureActivity a = open();
		a.findViewById(R.id.btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A cancelled pick must leave the result panel GONE.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, a.findViewById(R.id.layout_capture_result).getVisibility());

		// Registering the uri with the shadow content resolver makes opening it return the JPEG
		// bytes, as a gallery provider would.
		Uri image = Uri.parse("content://media/external/images/media/10");
		shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(picture(0xffcc6633)));
		// The same pick request is answered again, this time with RESULT_OK and the uri as its
		// data.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertTrue(results(a).getAdapter().getCount() > 0);
	}
}
