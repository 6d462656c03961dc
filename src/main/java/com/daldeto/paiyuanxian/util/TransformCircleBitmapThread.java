/*
 * Background thread that downloads an image, crops its centre square into a circle, and posts
 * exactly one message with what 0 to the given handler. The message carries the circular bitmap,
 * or null when the URL is empty, the request fails or the data cannot be decoded.
 */
package com.daldeto.paiyuanxian.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载头像并裁成圆形,结果作为msg.obj发给handler(失败时为null)
 */
public class TransformCircleBitmapThread extends Thread {

	private Handler mHandler;
	private String mUrl;

	public TransformCircleBitmapThread(Handler handler, String url) {
		mHandler = handler;
		mUrl = url;
	}

	@Override
	public void run() {
		Bitmap circle = null;
		// A null or empty URL skips the network and yields null.
		if (!TextUtils.isEmpty(mUrl)) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				conn.disconnect();
				if (bitmap != null) {
					circle = toCircle(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sent even on failure, so the receiver always hears back once and must check obj for
		// null.
		mHandler.obtainMessage(0, circle).sendToTarget();
	}

	// 取中间的正方形,画在圆内
	private static Bitmap toCircle(Bitmap src) {
		// Example: a 400x300 source gives size 300, left 50 and top 0, taking the middle 300x300
		// square.
		int size = Math.min(src.getWidth(), src.getHeight());
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
