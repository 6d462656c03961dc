// Stand-in for ViewFlow's CircleFlowIndicator (org.taptwo, not served by any registry): one dim dot per
// page of its ViewFlow, and a bright dot that follows the flow's scroll position.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dim dot per page and a bright dot that follows the flow's scroll. Unlike ViewFlow's
 * CircleFlowIndicator, which reads its radius and colours from attrs, this stub ignores attrs and
 * fixes them.
 */
public class CircleFlowIndicator extends View {
	private ViewFlow mViewFlow;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	private int count() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	/** 点间距：直径加一个直径的空隙 */
	private float step() {
		return 4 * mRadius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int content = count() == 0 ? 0 : (int) Math.ceil((count() - 1) * step() + 2 * mRadius);
		setMeasuredDimension(resolveSize(content + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0) {
			return;
		}
		float left = (getWidth() - (count - 1) * step()) / 2f;
		float y = getHeight() / 2f;
		mPaint.setColor(0x88FFFFFF);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step(), y, mRadius, mPaint);
		}
		float position = mViewFlow.getWidth() > 0 ? mViewFlow.getScrollX() / (float) mViewFlow.getWidth()
				: mViewFlow.getSelectedItemPosition();
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(left + position * step(), y, mRadius, mPaint);
	}
}
