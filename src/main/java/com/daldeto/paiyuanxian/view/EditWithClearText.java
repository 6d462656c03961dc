/*
 * EditText whose right compound drawable is a clear icon, shown only while the field is focused
 * and non-empty. updateClearIcon re-checks that after every focus or text change, and onTouchEvent
 * clears the text when a release lands on the icon.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.daldeto.paiyuanxian.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空输入。
 */
public class EditWithClearText extends EditText {

	private Drawable mClearDrawable;

	public EditWithClearText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.common_btn_input_close);
		// setCompoundDrawables uses the drawable's existing bounds, so they must be set to the
		// intrinsic size first.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		// 父类构造时会回调onTextChanged，那时图标还没有加载
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot is replaced; the left, top and bottom drawables from the layout
		// stay.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起点落在右侧图标区域时清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// setText fires onTextChanged, which hides the icon because the length becomes 0.
			setText("");
			// Consuming the release keeps the base class from handling it as a normal tap.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
