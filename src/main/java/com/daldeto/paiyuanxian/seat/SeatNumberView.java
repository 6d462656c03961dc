/*
 * Draws row labels beside the seat map. setSeatNumberInfo supplies the row-index-to-label map, and
 * zoomChange supplies the cell size and top offset. onDraw lays one rounded background from the
 * first mapped row to the last, then prints each label at the vertical centre of its row. Nothing
 * is drawn until both a non-empty map and a nonzero cell size have arrived.
 */
package com.daldeto.paiyuanxian.seat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.SortedMap;

/**
 * 座位图左侧的行号条：随座位图的缩放和上下拖动，在每一行的中间显示该行的行号。
 */
public class SeatNumberView extends View implements SeatZoomListener {

	/**
	 * 行序号(与SeatInfo.row相同)到行号的映射
	 */
	private SortedMap<Integer, String> seatNumberInfo;
	/**
	 * Cell size in px from the latest zoomChange; it stays 0 until the first call, which keeps
	 * onDraw from drawing.
	 */
	private int boxSize;
	private float paddingTop;
	private Paint paint = new Paint();
	private RectF bgRect = new RectF();

	public SeatNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void setSeatNumberInfo(SortedMap<Integer, String> seatNumberInfo) {
		this.seatNumberInfo = seatNumberInfo;
		invalidate();
	}

	@Override
	public void zoomChange(int r, int c, int boxSize, int seatSize, float paddingLeft, float paddingTop) {
		this.boxSize = boxSize;
		this.paddingTop = paddingTop;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (seatNumberInfo == null || seatNumberInfo.isEmpty() || boxSize == 0) {
			return;
		}
		// 第row行的座位画在row*boxSize处，行号画在同一高度的中间
		float width = getWidth();
		// The background runs from the top of the smallest key to the bottom of the largest. For
		// example, keys 2 to 9 with boxSize 50 cover 100 to 500 px below paddingTop, including any
		// unmapped rows in between.
		bgRect.set(0, paddingTop + seatNumberInfo.firstKey() * boxSize, width,
				paddingTop + (seatNumberInfo.lastKey() + 1) * boxSize);
		paint.setColor(0x66000000);
		// A corner radius of half the width turns both ends of the bar into semicircles.
		canvas.drawRoundRect(bgRect, width / 2, width / 2, paint);
		paint.setColor(0xffffffff);
		paint.setTextSize(boxSize * 0.4f);
		for (Map.Entry<Integer, String> entry : seatNumberInfo.entrySet()) {
			// A null label is drawn as an empty string, so its row stays blank instead of failing.
			String text = entry.getValue() == null ? "" : entry.getValue();
			float y = paddingTop + entry.getKey() * boxSize + (boxSize - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(text, (width - paint.measureText(text)) / 2, y, paint);
		}
	}
}
