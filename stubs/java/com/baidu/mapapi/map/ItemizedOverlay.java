// Stand-in for the Baidu Map SDK v2 (not served by any registry): draws one marker per item, its
// bottom centre on the item's point, and turns a tap on a marker into onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mMarker = defaultMarker;
	}

	public void addItem(List<Item> items) {
		mItems.addAll(items);
	}

	public void removeAll() {
		mItems.clear();
	}

	/** A marker was tapped; index is its place in the added items. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point p = mapView.toPixels(point);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (markerRect(mapView, i).contains(p.x, p.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (int i = 0; i < mItems.size(); i++) {
			Rect r = markerRect(mapView, i);
			Rect b = mMarker.getBounds();
			canvas.save();
			canvas.translate(r.left - b.left, r.top - b.top);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}

	private Rect markerRect(MapView mapView, int index) {
		if (mMarker.getBounds().isEmpty()) {
			mMarker.setBounds(0, 0, mMarker.getIntrinsicWidth(), mMarker.getIntrinsicHeight());
		}
		int w = mMarker.getBounds().width(), h = mMarker.getBounds().height();
		Point p = mapView.toPixels(mItems.get(index).getPoint());
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}
}
