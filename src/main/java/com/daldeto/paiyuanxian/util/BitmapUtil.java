/*
 * Prepares a picture for upload. flattenBitmap encodes it as JPEG at quality 100, and bitmapZoom
 * uses that encoded size to decide whether, and how far, to shrink it.
 */
package com.daldeto.paiyuanxian.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 头像上传前的图片处理
 */
public class BitmapUtil {

	// 上传图片的大小上限
	private static final int MAX_BYTES = 100 * 1024;

	// 压缩为JPEG数据
	public static byte[] flattenBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 按压缩后的数据大小缩小图片,使其不超过上限;未超出时原图返回
	 */
	public static Bitmap bitmapZoom(Bitmap bitmap, byte[] data) {
		if (data.length <= MAX_BYTES) {
			return bitmap;
		}
		// 数据量约与像素数成正比,宽高按平方根缩放
		double scale = Math.sqrt((double) MAX_BYTES / data.length);
		// Each side is kept at least 1 px, so very small images cannot scale to zero.
		int width = Math.max(1, (int) (bitmap.getWidth() * scale));
		int height = Math.max(1, (int) (bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
