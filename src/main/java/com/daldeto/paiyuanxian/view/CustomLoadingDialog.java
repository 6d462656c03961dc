/*
 * Loading dialog with an animated image and a message line that defaults to the same loading
 * string the coupon list footer uses.
 */
package com.daldeto.paiyuanxian.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;

public class CustomLoadingDialog extends Dialog {
	
	ImageView ivProgress;
	TextView tvMessage;

	public CustomLoadingDialog(Context context) {
		super(context);
		init();
	}
	
	public CustomLoadingDialog(Context context, int theme) {
        super(context, theme);
        init();
    }
	
	/**
	 * Called by both constructors: it starts the animation on the image, sets the default text,
	 * and makes the dialog cancelable so the back key closes it.
	 */
	public void init() {
		 View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading_dialog, null);
		 LinearLayout layout = (LinearLayout)v.findViewById(R.id.layoutDialog);
		 ivProgress = (ImageView)v.findViewById(R.id.ivProgress);
		 tvMessage = (TextView)v.findViewById(R.id.tvMessage);
		 Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
		 ivProgress.startAnimation(hyperspaceJumpAnimation);
		 tvMessage.setText(getContext().getString(R.string.dialog_tv));
		 this.setCancelable(true);
		 this.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Replaces the default text; it works any time after construction because init has already set
	 * the view.
	 */
	public void setProgressMsg(CharSequence msg) {
		tvMessage.setText(msg);
	}
	
}
