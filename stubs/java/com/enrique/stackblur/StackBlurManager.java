// Stand-in for StackBlur (com.enrique.stackblur, not served by any registry): blurs a bitmap by a
// radius in pixels with two box-blur passes each way (a tent-shaped kernel, as a stack blur has).
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {
	private final Bitmap mImage;

	public StackBlurManager(Bitmap image) {
		mImage = image;
	}

	/** Returns a blurred copy; the given bitmap is left as it is. */
	public Bitmap process(int radius) {
		int w = mImage.getWidth(), h = mImage.getHeight();
		int[] pixels = new int[w * h];
		mImage.getPixels(pixels, 0, w, 0, 0, w, h);
		int r = Math.max(1, radius / 2);
		for (int pass = 0; pass < 2; pass++) {
			for (int y = 0; y < h; y++) {
				boxBlur(pixels, y * w, 1, w, r);
			}
			for (int x = 0; x < w; x++) {
				boxBlur(pixels, x, w, h, r);
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/** Averages each of the n pixels at start + i * step over its 2r+1 neighbours, edges repeated. */
	private static void boxBlur(int[] pixels, int start, int step, int n, int r) {
		int[] line = new int[n];
		for (int i = 0; i < n; i++) {
			line[i] = pixels[start + i * step];
		}
		long[] sum = new long[4];
		for (int k = -r; k <= r; k++) {
			add(sum, line[Math.max(0, Math.min(n - 1, k))], 1);
		}
		int div = 2 * r + 1;
		for (int i = 0; i < n; i++) {
			pixels[start + i * step] = (int) (sum[0] / div) << 24 | (int) (sum[1] / div) << 16
					| (int) (sum[2] / div) << 8 | (int) (sum[3] / div);
			add(sum, line[Math.min(n - 1, i + r + 1)], 1);
			add(sum, line[Math.max(0, i - r)], -1);
		}
	}

	private static void add(long[] sum, int c, int sign) {
		sum[0] += sign * (c >>> 24);
		sum[1] += sign * (c >> 16 & 0xFF);
		sum[2] += sign * (c >> 8 & 0xFF);
		sum[3] += sign * (c & 0xFF);
	}
}
