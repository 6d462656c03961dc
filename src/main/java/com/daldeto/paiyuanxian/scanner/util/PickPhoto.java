/*
 * Static helpers for getting photos. They start the system camera or the gallery picker, copy a
 * picked content uri into a file, decode a file with a limit on its long side, and JPEG-compress a
 * bitmap until it fits within MAX_BYTES. CaptureActivity uses the first four, and the flow depends
 * on the camera and gallery both leading to the same file.
 */
package com.daldeto.paiyuanxian.scanner.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 取图：调用系统相机拍照或从相册选图，读图并压缩后上传识别
 */
public class PickPhoto {
	// 上传图片的大小上限
	private static final int MAX_BYTES = 100 * 1024;

	/** 系统相机拍照，照片存到 file */
	public static void takePhoto(Activity activity, int requestCode, File file) {
		// The old photo is deleted so that a file existing afterwards proves the camera wrote a
		// new one.
		if (file.exists()) {
			file.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** 从相册选图 */
	public static void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** 把相册返回的图片存到 file */
	public static boolean saveUri(Activity activity, Uri uri, File file) {
		// Copies the bytes as they are. Returns false on any IOException, after which the target
		// file may be partly written.
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读图，长边缩到不超过 size 像素 */
	public static Bitmap getBitmapFromPath(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Example: a 4000 px long side with size 1080 stops at sample 2, which decodes 2000 px.
		// The scaling below then brings that down to exactly 1080.
		while (max / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// decodeFile returns null for an unreadable or non-image file, and so does this method.
		if (bitmap == null) {
			return null;
		}
		max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > size) {
			// Integer math keeps the aspect ratio. A 2000x1500 bitmap with size 1080 becomes
			// 1080x810.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / max,
					bitmap.getHeight() * size / max, true);
		}
		return bitmap;
	}

	/** JPEG 压缩，逐步降低质量直到小于 100KB */
	public static byte[] compressBitmap2Below100b(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops in steps of 10: 100, 90 and so on down to 10. At 10 the loop stops even if
		// the data is still over MAX_BYTES, so the result can be larger than 100KB.
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}
