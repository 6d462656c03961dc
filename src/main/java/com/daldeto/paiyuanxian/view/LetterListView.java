/*
 * Vertical index bar. updateKeys supplies the labels, and onDraw splits the height equally and
 * highlights the held cell. onTouchEvent maps the touch y to a cell and reports that cell's label
 * through the listener only when the cell changes, clearing the highlight on release.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldeto.paiyuanxian.R;

import java.util.ArrayList;

/**
 * 城市列表右侧的索引条：高度按索引个数等分，每格居中画一个索引；按下或滑过某格时回调该格的索引，
 * 按住期间显示半透明背景。
 */
public class LetterListView extends View {

	public interface OnTouchLetterListener {
		void onTouchLetter(String s);
	}

	private OnTouchLetterListener mOnTouchLetterListener;
	/**
	 * Starts empty; updateKeys replaces the reference, so the bar shows whatever the caller's list
	 * holds at each redraw.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	/**
	 * 当前按住的格，-1表示没有
	 */
	private int choose = -1;
	private boolean showBkg = false;
	private Paint paint = new Paint();

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.alphabet_size));
	}

	public void setOnTouchingLetterChangedListener(OnTouchLetterListener listener) {
		mOnTouchLetterListener = listener;
	}

	public void updateKeys(ArrayList<String> keys) {
		this.keys = keys;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(0x40000000);
		}
		if (keys.size() == 0) {
			return;
		}
		// Float division lets the cells fill the height exactly, with no leftover rows.
		float singleHeight = (float) getHeight() / keys.size();
		for (int i = 0; i < keys.size(); i++) {
			paint.setColor(i == choose ? 0xff3399ff : 0xff666666);
			String key = keys.get(i);
			float x = (getWidth() - paint.measureText(key)) / 2;
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(key, x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 例如高600、12个索引时，y=130落在第2格(从0数)
		int c = (int) (event.getY() / getHeight() * keys.size());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// 按下也按滑过处理
		case MotionEvent.ACTION_MOVE:
			// Touches above or below the bar give an index out of range and are ignored. Checking
			// against choose fires the listener once per cell entered, not on every move.
			if (c != choose && c >= 0 && c < keys.size()) {
				choose = c;
				if (mOnTouchLetterListener != null) {
					mOnTouchLetterListener.onTouchLetter(keys.get(c));
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			// Resetting to -1 lets the next press report the same cell again.
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
