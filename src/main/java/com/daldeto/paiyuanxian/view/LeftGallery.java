/*
 * Gallery that shifts every child by the same horizontal offset so items line up from the left
 * instead of the centre, and halves fling speed. onSizeChanged records the view width and raises
 * flag. The next static transformation then reads the first child's width and left padding once,
 * clears flag, and uses those values with the width to translate every child.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class LeftGallery extends Gallery {
	
	private Camera mCamera = new Camera();
	private int mWidth;
	private int mPaddingLeft = 20;
	private int totalWidth = 0;
	private boolean flag;
	/**
	 * Static, so the measured first-child values are shared by every LeftGallery instance.
	 */
	private static int firstChildPaddingLeft;
	private static int firstChildWidth;
	
	public LeftGallery(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}
    public LeftGallery(Context context, AttributeSet attrs) {
    	super(context,attrs);
    	this.setStaticTransformationsEnabled(true);
    }
    public LeftGallery(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs,defStyle);
        this.setStaticTransformationsEnabled(true);
    }
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		mCamera.save();
		Matrix imageMatrix = t.getMatrix();
		if(flag&&getChildCount()>0){
			//取第一个子view的宽度和左边距
			firstChildWidth = getChildAt(0).getWidth();
			firstChildPaddingLeft = getChildAt(0).getPaddingLeft();
			totalWidth = firstChildWidth*getChildCount();
			flag = false;
		}
		//按第一个子view的尺寸左对齐
		mCamera.translate(firstChildWidth/2+firstChildPaddingLeft+mPaddingLeft - mWidth /2, 0, 0);
		
		mCamera.getMatrix(imageMatrix);
		
		// Restoring the camera keeps the translation from piling up from one child to the next.
		mCamera.restore();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(!flag) {
			mWidth = w;
			System.out.println("-------"+mWidth);
			flag = true;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	//减慢滚动
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Halves only the horizontal velocity, so a 2000 px/s fling scrolls as if it were 1000
		// px/s.
		return super.onFling(e1, e2, velocityX/2, velocityY);
	}

}
