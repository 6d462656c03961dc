/*
 * refitText runs on text changes, width changes and when the callback is set. It probes sizes on a
 * private copy of the paint, so the displayed text is not affected mid-search, then applies the
 * result in px with setTextSize and reports it.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;

/**
 * 单行放不下时自动缩小字号的TextView。字号在布局给定的大小和minTextSize之间二分查找，
 * 精度为precision(像素)；每次调整后把新字号(像素)通过AutofitTextCallback通知出去。
 */
public class AutofitTextView extends TextView {

	public interface AutofitTextCallback {
		void callback(float adjustSize);
	}

	/**
	 * Fixed at construction from the layout's text size; later setTextSize calls, including
	 * refitText's own, do not change this upper bound.
	 */
	private float mMaxTextSize;
	private float mMinTextSize;
	private float mPrecision;
	private Paint mPaint;
	private AutofitTextCallback mAutofitTextCallback;

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView);
		// 未设置时最小8sp，精度0.5像素
		mMinTextSize = a.getDimension(R.styleable.AutofitTextView_minTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
		mPrecision = a.getFloat(R.styleable.AutofitTextView_precision, 0.5f);
		a.recycle();
		// A separate copy lets measuring at trial sizes leave the view's own paint untouched.
		mPaint = new Paint(getPaint());
	}

	public void setAutofitTextCallback(AutofitTextCallback callback) {
		mAutofitTextCallback = callback;
		// 已经布局过时立即按当前宽度通知一次
		refitText(getText().toString(), getWidth());
	}

	private void refitText(String text, int width) {
		// 父类构造时(宽度为0)和未布局时不处理
		int availableWidth = width - getPaddingLeft() - getPaddingRight();
		if (availableWidth <= 0) {
			return;
		}
		float hi = mMaxTextSize;
		float lo = mMinTextSize;
		// If the text fits at the maximum, the search is skipped and the maximum is used.
		float size = hi;
		mPaint.setTextSize(hi);
		if (mPaint.measureText(text) > availableWidth) {
			// lo is treated as fitting and hi as too wide. Example: max 40, min 16, precision 0.5
			// shrinks the 24 px gap to 0.5 or less in about six halvings.
			while (hi - lo > mPrecision) {
				size = (hi + lo) / 2;
				mPaint.setTextSize(size);
				if (mPaint.measureText(text) > availableWidth) {
					hi = size;
				} else {
					lo = size;
				}
			}
			// lo is the largest size known to fit, so the result overflows only if the minimum
			// itself does.
			size = lo;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		if (mAutofitTextCallback != null) {
			mAutofitTextCallback.callback(size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Height-only changes skip refitting, since only the width affects the fit.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
