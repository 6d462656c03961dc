/*
 * Shows a message bar inside the activity's content frame, over the area of a chosen view. Callers
 * create it with makeText, then must call setParent with a view id and setAnimation with in and
 * out animation resources before show. show looks up that view, adds the bar, plays the in
 * animation and posts hide after DURATION. hide plays the out animation, holds its last frame, and
 * removes the bar after the animation's length.
 */
package com.daldeto.paiyuanxian.toast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;

/**
 * 显示在界面里某个视图位置上的提示条(不是系统Toast)：盖住setParent给定的视图，带进入/退出动画，
 * 显示3秒后自动移除。context必须是Activity。
 */
public class CToast {

	/**
	 * The only style; makeText ignores its style argument.
	 */
	public static final int STYLE_INFO = 0;

	/**
	 * Milliseconds the bar stays before the exit animation starts.
	 */
	private static final int DURATION = 3000;

	private Activity mActivity;
	private TextView mView;
	private int mParentId;
	private int mInAnimation;
	private int mOutAnimation;

	private CToast(Activity activity, String text) {
		mActivity = activity;
		mView = new TextView(activity);
		// 8 dp of padding converted to px; at density 2 this is 16 px.
		int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
		mView.setPadding(padding, padding, padding, padding);
		mView.setGravity(Gravity.CENTER);
		mView.setTextColor(0xffffffff);
		mView.setBackgroundResource(R.color.custom_toast_info);
		mView.setText(text);
	}

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException here.
	 */
	public static CToast makeText(Context context, String text, int style) {
		// 只有STYLE_INFO一种样式
		return new CToast((Activity) context, text);
	}

	public void setParent(int parentId) {
		mParentId = parentId;
	}

	public void setAnimation(int inAnimation, int outAnimation) {
		mInAnimation = inAnimation;
		mOutAnimation = outAnimation;
	}

	public void show() {
		// Added as the last child of the content frame, the bar draws above the existing layout.
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		// 放在父视图在内容区中的位置，高度至少与父视图相同
		View parent = mActivity.findViewById(mParentId);
		int[] parentLocation = new int[2];
		int[] contentLocation = new int[2];
		parent.getLocationInWindow(parentLocation);
		content.getLocationInWindow(contentLocation);
		// Converts the parent's window y into an offset inside the content frame. Example: parent
		// at 300 and content at 75 give topMargin 225.
		lp.topMargin = parentLocation[1] - contentLocation[1];
		// The minimum height makes the bar cover the whole parent view; longer text can still make
		// it taller.
		mView.setMinHeight(parent.getHeight());
		content.addView(mView, lp);
		mView.startAnimation(AnimationUtils.loadAnimation(mActivity, mInAnimation));
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		}, DURATION);
	}

	private void hide() {
		Animation out = AnimationUtils.loadAnimation(mActivity, mOutAnimation);
		// FillAfter holds the view at the exit animation's final frame until removal, so it does
		// not flash back into place.
		out.setFillAfter(true);
		mView.startAnimation(out);
		// 退出动画结束后移除
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mView.clearAnimation();
				((ViewGroup) mView.getParent()).removeView(mView);
			}
		}, out.getDuration());
	}
}
