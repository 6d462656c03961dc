/*
 * Toast-like popup, built only through makeToast, with an optional icon, title and message shown
 * in one text color. show centres it over the parent's window and, for a positive time in
 * milliseconds, schedules its own dismissal. A tap on it, the back key or an outside touch also
 * closes it.
 */
package com.daldeto.paiyuanxian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;

public class CustomToast extends PopupWindow {
    private int mTime;
    private Activity mContext;
    
    private CustomToast(Activity context, Drawable icon, String title, String msg,String textColor, int time) {
        super(context);
        mContext = context;
        mTime = time;

        // Focusable in touch mode so the back key reaches the key listener below.
        View layout = context.getLayoutInflater().inflate(R.layout.layout_custom_toast, null);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        
        layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CustomToast.this.isShowing()) {
    				CustomToast.this.dismiss();
    			}
			}
		});
        layout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Consumes back only when it actually closes the toast; otherwise the key passes
				// on.
				if(keyCode==KeyEvent.KEYCODE_BACK && CustomToast.this.isShowing()) {
					CustomToast.this.dismiss();
					handled = true;
				}
				return handled;
			}
		});
        
        ImageView ivIcon = (ImageView) layout.findViewById(R.id.iv_icon);
        if(icon != null) {
        	ivIcon.setImageDrawable(icon);
        	ivIcon.setVisibility(View.VISIBLE);
        } else {
        	ivIcon.setVisibility(View.GONE);
        }
        
        // A null color means white. Color.parseColor throws IllegalArgumentException for an
        // unparsable string, so a bad value fails here whenever a title or message is set.
        if(textColor == null) {
        	textColor = "#FFFFFF";
        }
        
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        if(title != null) {
        	tvTitle.setText(title);
        	tvTitle.setTextColor(Color.parseColor(textColor));
        	tvTitle.setVisibility(View.VISIBLE);
        }else {
        	tvTitle.setVisibility(View.GONE);
        }
        
        TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
        if(msg != null) {
        	tvMsg.setText(msg);
        	tvMsg.setTextColor(Color.parseColor(textColor));
        	tvMsg.setVisibility(View.VISIBLE);
        }else {
        	tvMsg.setVisibility(View.GONE);
        }
        
        setContentView(layout);
        // Screen width less 60dp, leaving 30dp on each side of the centred toast; for example, a
        // 1080px screen at density 3 gives 1080 - 180 = 900px.
        setWidth(getDisplayWidth() - dip2px(60));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimationZoom);
    }
    
    public static CustomToast makeToast(Activity context, Drawable icon, String title, String msg,String textColor, int time) {
        return new CustomToast(context, icon, title, msg, textColor, time);
    }
    
    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        // With a time of 0 or less the toast stays until the user closes it; the delayed check
        // skips dismiss when the toast has already closed.
        if(mTime > 0) {
        	parent.postDelayed(new Runnable() {
                    public void run() {
                        if(CustomToast.this.isShowing()) {
                            CustomToast.this.dismiss();
                        }
                    }
                }, mTime);
        }
    }
    
    private int getDisplayWidth() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
    
    /**
     * Rounds to the nearest pixel: 60dp at density 1.5 is 90 + 0.5 = 90.5, which truncates to 90.
     */
    private int dip2px(float dipValue) {
    	final float scale = mContext.getResources().getDisplayMetrics().density;
    	return (int) (dipValue * scale + 0.5f); 
    }
}
