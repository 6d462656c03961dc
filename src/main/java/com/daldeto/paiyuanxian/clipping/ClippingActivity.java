/*
 * Lets the user crop an avatar. The chosen image is loaded at reduced size and shown in an
 * ImageView whose image matrix is changed by drag, pinch and the rotate button. When OK is
 * pressed, the view is drawn into a bitmap, the square inside ClipView's frame is cut out and
 * saved as a JPEG. The file path is returned as the result data. matrix is the live transform.
 * savedMatrix is a snapshot taken when a gesture starts, so each move is applied to that snapshot
 * and the deltas do not pile up.
 */
package com.daldeto.paiyuanxian.clipping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.daldeto.paiyuanxian.BaseActivity;
import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.util.Paths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：拖动、双指缩放、旋转图片，截取 ClipView 方框里的部分，
 * 存成文件后把文件路径作为 data 返回。
 * 参数：data 图片地址；type 1 相册，2 拍照（path 为照片路径）；scale 为 true 时图片先缩放到铺满方框。
 */
public class ClippingActivity extends BaseActivity implements View.OnTouchListener {
	/**
	 * Gesture modes. DRAG starts with one finger. ZOOM starts when a second finger lands far
	 * enough from the first.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private ImageView srcPic;
	private ClipView clipview;
	private Bitmap bitmap;
	/**
	 * matrix is what the ImageView shows. savedMatrix keeps its value from the start of the
	 * current gesture.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	/**
	 * start is the point where the drag began. mid is the midpoint that pinch scaling is centered
	 * on. oldDist is the finger spacing when the pinch began.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_clipping_activity);
		srcPic = (ImageView) findViewById(R.id.imageView);
		clipview = (ClipView) findViewById(R.id.clipview);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.rotate_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);

		Intent intent = getIntent();
		// Type 2 means a camera photo whose file path arrives in the "path" extra. Any other type
		// uses the intent's data uri, as for the gallery.
		Uri uri = intent.getIntExtra("type", 1) == 2
				? Uri.fromFile(new File(intent.getStringExtra("path"))) : intent.getData();
		bitmap = decode(uri);
		if (bitmap == null) {
			showToastLong("截取图片失败，请重试");
			finish();
			return;
		}
		srcPic.setImageBitmap(bitmap);
		srcPic.setOnTouchListener(this);
		final boolean scale = intent.getBooleanExtra("scale", false);
		// Posted so that it runs after layout. Before layout, the clip view's width and height are
		// still 0.
		clipview.post(new Runnable() {
			@Override
			public void run() {
				// 图片居中；scale 时短边铺满方框
				int w = clipview.getWidth();
				int h = clipview.getHeight();
				// When scale is set, the image's short side is made to fill the frame. For
				// example, with a 1000 px wide view, a 2000x1500 bitmap and PADDING p, s = (1000 -
				// 2p) / 1500. Without scale, s is 1.
				float s = scale ? (float) (w - 2 * ClipView.PADDING)
						/ Math.min(bitmap.getWidth(), bitmap.getHeight()) : 1f;
				matrix.setScale(s, s);
				// Centers the scaled image. With w = 1000, h = 1600 and a 500x400 bitmap at s = 1,
				// the offsets are 250 and 600.
				matrix.postTranslate((w - bitmap.getWidth() * s) / 2, (h - bitmap.getHeight() * s) / 2);
				srcPic.setImageMatrix(matrix);
			}
		});
	}

	/** 按屏幕宽度缩小读入，避免大图占满内存 */
	private Bitmap decode(Uri uri) {
		// Two passes. The first decodes only the bounds; the stream is then used up, so the second
		// pass opens it again to decode at the chosen sample size. Any failure returns null, and
		// onCreate then closes the screen.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int screen = getResources().getDisplayMetrics().widthPixels;
			int min = Math.min(options.outWidth, options.outHeight);
			int sample = 1;
			// Doubles the sample while the short side would still be at least the screen width.
			// For example, with a short side of 4000 and a screen width of 1080: sample 2 gives
			// 2000, and 4000/4 = 1000 < 1080 stops the loop, so the image is decoded at half size
			// with a short side of 2000.
			while (min / (sample * 2) >= screen) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap result = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.rotate_btn:
			// Rotates 90 degrees about the view's center, after any drag or zoom already applied.
			matrix.postRotate(90, srcPic.getWidth() / 2f, srcPic.getHeight() / 2f);
			srcPic.setImageMatrix(matrix);
			break;
		case R.id.ok_btn:
			File file = saveClip();
			if (file != null) {
				setResult(RESULT_OK, new Intent().setData(Uri.parse(file.getPath())));
			}
			finish();
			break;
		}
	}

	/** 截取方框里的图像存成 JPEG */
	private File saveClip() {
		// Draws the whole ImageView, with its current matrix, into a bitmap the size of the clip
		// view. Then it cuts out a square of side w - 2*PADDING, PADDING from the left and
		// centered vertically. With w = 1000 and h = 1600, the top is 300 + PADDING, so the
		// square's center is at 800, which is h/2.
		int w = clipview.getWidth();
		int h = clipview.getHeight();
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		srcPic.draw(new Canvas(screen));
		int side = w - 2 * ClipView.PADDING;
		Bitmap clip = Bitmap.createBitmap(screen, ClipView.PADDING, (h - w) / 2 + ClipView.PADDING, side, side);
		// The file name is fixed, so each crop replaces the previous file.
		File file = new File(Paths.cardDirectory(), "pyx_clip_avatar.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking turns the pointer-indexed actions into plain ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP, so a second finger can be detected.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Spacing of 10 px or less is ignored. Dividing by such a small base would make the
			// scale jump.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The translation is measured from the gesture start and applied to the snapshot.
				// Adding it to the live matrix would move the image further with every event.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The scale is measured against the starting spacing. For example, spacing
					// going from 200 to 300 gives 1.5, centered on the fingers' first midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		srcPic.setImageMatrix(matrix);
		// Returning true keeps the MOVE and UP events of this gesture coming to this listener.
		return true;
	}

	// 两指间的距离
	private float spacing(MotionEvent event) {
		// Uses only the first two pointers. Any extra fingers are ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
