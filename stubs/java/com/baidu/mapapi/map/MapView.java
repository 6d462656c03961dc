// Stand-in for the Baidu Map SDK v2 (not served by any registry; no map tiles here): draws its
// overlays over a plain background, centres and zooms as its MapController asks, pans on drag,
// offers taps to the overlays (topmost first) and places child views at a GeoPoint
// (MapView.LayoutParams). Zoom levels 3..19 double the scale each step.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private MKMapViewListener mListener;
	private int mCenterLatE6 = 39915000, mCenterLonE6 = 116404000;
	private int mZoom = 12;
	private boolean mZoomControls;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mListener = listener;
	}

	public void setBuiltInZoomControls(boolean on) {
		mZoomControls = on;
		invalidate();
	}

	/** Redraws the overlays and re-places the child views after overlay changes. */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * Empty in this stub, whereas the real MapView pauses its map rendering here; nothing of the
	 * map's state changes.
	 */
	public void onPause() {
	}

	/**
	 * Empty in this stub, whereas the real MapView resumes its map rendering here.
	 */
	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putIntArray("mapview", new int[] { mCenterLatE6, mCenterLonE6, mZoom });
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int[] s = savedInstanceState.getIntArray("mapview");
		if (s != null) {
			moveTo(s[0], s[1]);
			setZoomLevel(s[2]);
		}
	}

	void moveTo(int latE6, int lonE6) {
		mCenterLatE6 = latE6;
		mCenterLonE6 = lonE6;
		refresh();
		if (mListener != null) {
			mListener.onMapMoveFinish();
		}
	}

	void setZoomLevel(int zoom) {
		mZoom = Math.max(3, Math.min(19, zoom));
		refresh();
	}

	double pixelsPerDegree() {
		return 256.0 * (1 << mZoom) / 360;
	}

	Point toPixels(GeoPoint p) {
		double ppd = pixelsPerDegree();
		return new Point((int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - mCenterLonE6) / 1e6 * ppd),
				(int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - mCenterLatE6) / 1e6 * ppd));
	}

	private GeoPoint fromPixels(float x, float y) {
		double ppd = pixelsPerDegree();
		return new GeoPoint(mCenterLatE6 - (int) ((y - getHeight() / 2.0) / ppd * 1e6),
				mCenterLonE6 + (int) ((x - getWidth() / 2.0) / ppd * 1e6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this);
		}
		if (mZoomControls) {
			mPaint.setTextSize(zoomButton(0).height() * 0.8f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < 2; i++) {
				Rect r = zoomButton(i);
				mPaint.setColor(0xCCFFFFFF);
				canvas.drawRect(r, mPaint);
				mPaint.setColor(0xFF555555);
				canvas.drawText(i == 0 ? "+" : "-", r.exactCenterX(), r.bottom - r.height() * 0.25f, mPaint);
			}
		}
	}

	/** 0: 放大按钮，1: 缩小按钮，右下角 */
	private Rect zoomButton(int i) {
		int s = (int) (36 * getResources().getDisplayMetrics().density);
		int top = getHeight() - s * (2 - i) - s / 2;
		return new Rect(getWidth() - s - s / 2, top, getWidth() - s / 2, top + s);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!mDragging && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > slop) {
				mDragging = true;
			}
			if (mDragging) {
				double ppd = pixelsPerDegree();
				mCenterLatE6 += (int) ((ev.getY() - mLastY) / ppd * 1e6);
				mCenterLonE6 -= (int) ((ev.getX() - mLastX) / ppd * 1e6);
				mLastX = ev.getX();
				mLastY = ev.getY();
				refresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				if (mListener != null) {
					mListener.onMapMoveFinish();
				}
			} else if (mZoomControls && zoomButton(0).contains((int) mDownX, (int) mDownY)) {
				setZoomLevel(mZoom + 1);
			} else if (mZoomControls && zoomButton(1).contains((int) mDownX, (int) mDownY)) {
				setZoomLevel(mZoom - 1);
			} else {
				GeoPoint point = fromPixels(ev.getX(), ev.getY());
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(point, this)) {
						break;
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = lp.point == null ? new Point(0, 0) : toPixels(lp.point);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = p.x, y = p.y;
			switch (lp.align & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				x -= w / 2;
				break;
			case Gravity.RIGHT:
				x -= w;
				break;
			}
			switch (lp.align & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y -= h / 2;
				break;
			case Gravity.BOTTOM:
				y -= h;
				break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.LEFT | Gravity.TOP);
	}

	/** Places a child so that its align point (a Gravity) is at point; a null point is the view's top left. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height);
			this.point = point;
			this.align = align;
		}
	}
}
