/*
 * Draws the screen strip above the seat map and keeps it centred over the seat area. Each
 * zoomChange call from the seat map supplies the column count, cell size and left offset. onDraw
 * derives the seat-area width and centre from these values and sizes the screen drawable around
 * the hall name.
 */
package com.daldeto.paiyuanxian.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.daldeto.paiyuanxian.R;

/**
 * 座位图上方的银幕：随座位图的缩放和左右拖动，始终居中于座位区域，显示影厅名称。
 */
public class ScreenView extends View implements SeatZoomListener {

	/**
	 * Hall name placed before the word 银幕; when null or empty, only that word is drawn.
	 */
	private String screenName;
	private int column;
	private int boxSize;
	private float paddingLeft;
	private Paint paint = new Paint();
	private Drawable screenDrawable;

	public ScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.screen_font_color));
		screenDrawable = getResources().getDrawable(R.drawable.icon_screen);
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
		invalidate();
	}

	@Override
	public void zoomChange(int r, int c, int boxSize, int seatSize, float paddingLeft, float paddingTop) {
		this.column = c;
		this.boxSize = boxSize;
		this.paddingLeft = paddingLeft;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = TextUtils.isEmpty(screenName) ? "银幕" : screenName + " 银幕";
		// 座位图还没通知尺寸时居中于本View
		int seatWidth = column * boxSize;
		// Example: 10 columns of 60 px with paddingLeft -30 gives seatWidth 600 and centerX -30 +
		// 300 = 270.
		float centerX = seatWidth > 0 ? paddingLeft + seatWidth / 2f : getWidth() / 2f;
		int height = getHeight();
		paint.setTextSize(height * 0.5f);
		// 银幕宽为座位区的一半，至少放得下文字
		float halfWidth = Math.max(paint.measureText(text) / 2 + height * 0.5f, seatWidth / 4f);
		screenDrawable.setBounds((int) (centerX - halfWidth), 0, (int) (centerX + halfWidth), height);
		screenDrawable.draw(canvas);
		// Because ascent is negative, the baseline (height - ascent - descent) / 2 centres the
		// glyph box vertically in the strip.
		canvas.drawText(text, centerX - paint.measureText(text) / 2, (height - paint.ascent() - paint.descent()) / 2, paint);
	}
}
