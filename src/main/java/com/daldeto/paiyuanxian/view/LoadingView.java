/*
 * Shows either a centred message or a spinner beside a message, and replaces all its children each
 * time. Both methods build a full-size horizontal LinearLayout with centred gravity, so the
 * content sits in the middle of the view. The text colour comes from a colour resource id. The
 * text size is the value DipPxUtil.px2dip returns for 24.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.util.DipPxUtil;

/**
 * 显示加载中或加载结果的 view
 */
public class LoadingView extends RelativeLayout {
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingView(Context context) {
		super(context);
		init();
	}

	public void init() {

	}

	/**
	 * 功能描述：显示查询结果，在文字旁边没有loading
	 * 
	 * @param result
	 */
	public void showResult(int resTextColor, String result) {
		// Removing the earlier children lets the two calls replace each other, so showing a result
		// after loading drops the spinner.
		removeAllViews();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout outsideLayout = new LinearLayout(getContext());
		outsideLayout.setGravity(Gravity.CENTER);
		outsideLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(outsideLayout, layoutParams);
		LinearLayout.LayoutParams decLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tvMsg = new TextView(getContext());
		tvMsg.setText(result);
		// resTextColor is a colour resource id, not a colour value, and is resolved through the
		// resources.
		tvMsg.setTextColor(getContext().getResources().getColor(resTextColor));
		// setTextSize treats this number as scaled pixels.
		tvMsg.setTextSize(DipPxUtil.px2dip(getContext(), 24));
		outsideLayout.addView(tvMsg, decLayoutParams);
	}

	/**
	 * 功能描述：显示loading 文字和loading 在同一行水平居中
	 * 
	 * @param loadingMsg
	 *            文字内容
	 */
	public void showLoading(int resTextColor, String loadingMsg) {
		removeAllViews();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout loadingLayout = new LinearLayout(getContext());
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(loadingLayout, layoutParams);
		// Small built-in progress bar style, placed before the text in the same row.
		ProgressBar pb_loading = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);

		LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingLayout.addView(pb_loading, loadingLayoutParams);
		TextView tvLoadingMsg = new TextView(getContext());
		tvLoadingMsg.setText(loadingMsg);
		tvLoadingMsg.setTextColor(getContext().getResources().getColor(resTextColor));
		tvLoadingMsg.setTextSize(DipPxUtil.px2dip(getContext(), 24));
		loadingLayoutParams.setMargins(5, 0, 0, 0);
		loadingLayout.addView(tvLoadingMsg, loadingLayoutParams);
	}
}
