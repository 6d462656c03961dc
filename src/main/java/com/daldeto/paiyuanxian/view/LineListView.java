/*
 * Draws a vertical index column in the right fifth of the view, with one band per key and the band
 * at selectPosition filled red. Touches are turned into a key index from their y position.
 * Whenever the index under the finger changes, the listener receives that key's value, and lifting
 * the finger clears the tracked index. Callers supply the keys and the highlighted position
 * through updateKeys and setCurrentItem.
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

public class LineListView extends View {

    public interface OnTouchListener{
        void onTouch(int key);
    }
    private OnTouchListener mOnTouchListener;
    private ArrayList<Integer> keys = new ArrayList<Integer>();
    /**
     * Index last reported to the listener during the current gesture, or -1 between gestures. It
     * drives only the repeat check, not the highlight.
     */
    int currentSelect = -1;
    Paint paint = new Paint();
    private int fontSize = 14;
    private int selectPosition = 0;
    private int topOffset = 0;
    private int selectLineHeight = 0;
    private int paddingLeft=8;

    public LineListView(Context context) {
        super(context);
        init();
    }
    public LineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public LineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
    	fontSize =(int) (getContext().getResources().getDimension(R.dimen.font_size_small));
    }
    
    /**
     * A null list becomes an empty one, so onDraw draws nothing and touches report nothing.
     */
    public void updateKeys(ArrayList<Integer> list,int position){
    	if(list==null){
    		list = new ArrayList<Integer>();
    	}
    	keys = list ;
    	selectPosition = position;
    	// Band height comes from the current height, and onDraw takes it again from the height
    	// it draws at. For example, height 600 with 12 keys gives 50 per band, and position 3
    	// gives topOffset 150.
    	selectLineHeight = keys.size() > 0 ? getHeight() / keys.size() : 0;
        topOffset = selectLineHeight * position;
        invalidate();
    }
    
    /**
     * Moves the highlight only; the keys and the touch state stay as they are.
     */
    public void setCurrentItem(int position){
    	selectPosition = position;
    	invalidate();
    }
    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning on an empty list also keeps the band height below from dividing by zero.
        if (keys.size() == 0)
            return;

        int height = getHeight();
        selectLineHeight = height / keys.size();
        // Uses integer division: a width of 503 gives a start of 400 and a column width of 100, so
        // the column ends at 500.
        int backgroupStratX = getWidth() / 5 * 4;

        int backgroupWidth = getWidth() / 5;

        // The background column is drawn with the paint as the previous draw's reset left it.
        canvas.drawRect(backgroupStratX , 0, backgroupStratX + backgroupWidth,height , paint);

        paint.setColor(0xFFFF0000);
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        // Fills the band at selectPosition; with a band height of 50 and position 3 it spans y 150
        // to 200.
        canvas.drawRect(backgroupStratX, selectPosition*selectLineHeight, backgroupStratX+backgroupWidth, selectPosition*selectLineHeight+selectLineHeight, paint);
        // The reset keeps this draw's colour and settings from carrying into the next background
        // rectangle.
        paint.reset();
    }

    /**
     * Handles touches itself and always returns true without calling super, so this view takes
     * every gesture and onTouchEvent is not reached from here.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
    	System.out.println("---------");
        int action = event.getAction();
        float yValue = event.getY();

        int oldSelect = currentSelect;
        // Maps y to a band: height 600, 12 keys and y 170 give 170 / 600 * 12 = 3.4, truncated to
        // 3.
        int newSelect = (int)( (yValue / getHeight()) * ((float)keys.size()) );
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Fires only when the band has changed and a listener is set. Indices outside the
                // key range are ignored and leave currentSelect unchanged.
                if (oldSelect != newSelect && mOnTouchListener!=null) {
                    if (newSelect >= 0 && newSelect < keys.size()) {
                    	mOnTouchListener.onTouch(keys.get(newSelect));
                    	currentSelect = newSelect;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelect != newSelect && mOnTouchListener!=null) {
                    if (newSelect >= 0 && newSelect < keys.size()) {
                    	mOnTouchListener.onTouch(keys.get(newSelect));
                    	currentSelect = newSelect;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the index lets the next press on the same band fire again.
                currentSelect = -1;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
 
    public void setOnTouchingChangedListener(OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }
}
