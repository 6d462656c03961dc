// Stand-in for PhotoView's HackyViewPager (a sample class, in no served artifact): a support ViewPager
// that survives the pointer-index errors a zooming PhotoView child can cause while it intercepts
// multi-touch gestures.
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * Unlike PhotoView's sample, this lacks the AttributeSet constructor, so XML inflation fails.
 */
public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
