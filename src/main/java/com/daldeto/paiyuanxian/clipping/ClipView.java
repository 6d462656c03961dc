/*
 * Dims everything outside a square window and outlines that window in white, forming a crop frame
 * over whatever lies beneath this view. The square spans x from PADDING to w-PADDING, so its side
 * is w-2*PADDING, and its top edge is at (h-w)/2+PADDING, which centres it vertically.
 */
package com.daldeto.paiyuanxian.clipping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {
	public final static int PADDING = 50;// 单位 像素点
    public ClipView(Context context) {
        super(context);
    }
    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     *
     *调用顺序 将比背景高
     *@see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Example with w=480, h=800: the top band covers y 0..210, the side bands cover x 0..50
        // and 430..480 over y 210..590, and the bottom band covers y 590..800.
        int w = this.getWidth();
        int h = this.getHeight();

        Paint paint = new Paint();
        // The AA alpha makes the black translucent, so the content outside the square stays
        // visible but darkened.
        paint.setColor(0xAA000000);
        //上
        canvas.drawRect(0, 0, w, (h-w)/2+PADDING, paint);
        //左
        canvas.drawRect(0, (h-w)/2+PADDING, PADDING, (h+w)/2-PADDING, paint);
        //右
        canvas.drawRect(w-PADDING, (h-w)/2+PADDING, w, (h+w)/2-PADDING, paint);
        //下
        canvas.drawRect(0, (h+w)/2-PADDING, w, h, paint);
        
        paint = new Paint();
        paint.setColor(0xffffffff);
        //上
        canvas.drawLine(PADDING, (h-w)/2+PADDING, w-PADDING, (h-w)/2+PADDING, paint);
        //左
        canvas.drawLine(PADDING, (h-w)/2+PADDING, PADDING, (h+w)/2-PADDING, paint);
        //下
        canvas.drawLine(PADDING, (h+w)/2-PADDING, w-PADDING, (h+w)/2-PADDING, paint);
        //右
        canvas.drawLine(w-PADDING, (h-w)/2+PADDING, w-PADDING, (h+w)/2-PADDING, paint);
    }
}
