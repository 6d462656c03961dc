/*
 * Draws cinemas as markers on a Baidu map and shows one shared popup for the tapped cinema. The
 * constructor turns each CinemaInfo that has coordinates into a MyOverlayItem in mGeoList, then
 * adds the popup to the map, hidden. A marker tap moves the map to that cinema, fills the popup
 * and shows it. When the overlay was built clickable, the popup also opens that cinema's schedule
 * screen. Every map tap first hides the popup.
 */
package com.daldeto.paiyuanxian.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.ScheduleByCinemaActivity;
import com.daldeto.paiyuanxian.bean.CinemaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图中影院标记
 * 
 */
public class OverCinemaItem extends ItemizedOverlay<OverlayItem> {

	/**
	 * Items in data order, skipping cinemas without coordinates. onTap(int) reads its position as
	 * an index into this list.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	private Context mContext;

	private MapView mMapView;

	private View mPopView;

	/**
	 * Whether the popup shows its arrow and opens the schedule screen when tapped.
	 */
	private boolean mIsClickable;

	public OverCinemaItem(Context context, MapView mapView, Drawable marker,
			List<CinemaInfo> datas, boolean isClickable) {
		super(marker, mapView);
		mContext = context;
		mMapView = mapView;
		mIsClickable = isClickable;

		addGeoPoint(datas);
		addPopView();
	}

	private void addGeoPoint(List<CinemaInfo> datas) {
		for (int i = 0; i < datas.size(); i++) {
			CinemaInfo data = datas.get(i);
			// Cinemas with an empty latitude or longitude get no marker. A non-numeric value makes
			// parseDouble throw out of the constructor.
			if (TextUtils.isEmpty(data.getLatitude())
					|| TextUtils.isEmpty(data.getLongitude())) {
				continue;
			}
			double lat = Double.parseDouble(data.getLatitude());
			double lon = Double.parseDouble(data.getLongitude());
			// GeoPoint takes integer microdegrees: a latitude of 39.5 gives 39500000, and any
			// fraction beyond six places is truncated.
			GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			// The cinema's isFlag becomes the item's sellFlag, its isBuy becomes isTuan, and its
			// id is stored as a string.
			mGeoList.add(new MyOverlayItem(point, data.getName(), data
					.getAddress(), String.valueOf(data.getId()), data.getIsFlag(), data.getIsBuy()));
		}
	}

	private void addPopView() {
		// The popup is inflated with an Activity's inflater, so with any other context no popup is
		// created.
		if (mContext instanceof Activity) {
			mPopView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.layout_location_pop, null);
			// Added once with no geo point and kept hidden. onTap only repositions and refills
			// this same view.
			mMapView.addView(mPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null,
					Gravity.LEFT | Gravity.TOP));
			mPopView.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean onTap(int position) {
		GeoPoint pt = mGeoList.get(position).getPoint();
		final MyOverlayItem overlayItem = (MyOverlayItem) mGeoList.get(position);
		mMapView.getController().animateTo(pt);
		// Anchors the popup at the tapped marker's point, using bottom and horizontally centred
		// alignment.
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, pt, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL));

		TextView cinemaName = (TextView) mPopView
				.findViewById(R.id.tv_cinema_name);
		cinemaName.setText(overlayItem.getTitle());
		TextView cinemaAddress = (TextView) mPopView
				.findViewById(R.id.tv_cinema_address);
		cinemaAddress.setText(overlayItem.getSnippet());
		// A flag of exactly 1 shows each icon and any other value hides it. Hiding also clears
		// icons left over from the previously tapped cinema.
		if(overlayItem.getSellFlag() == 1) {
			mPopView.findViewById(R.id.icon_seat).setVisibility(View.VISIBLE);
		} else {
			mPopView.findViewById(R.id.icon_seat).setVisibility(View.GONE);
		}
		if(overlayItem.getIsTuan() == 1) {
			mPopView.findViewById(R.id.icon_tuan).setVisibility(View.VISIBLE);
		} else {
			mPopView.findViewById(R.id.icon_tuan).setVisibility(View.GONE);
		}
		if (mIsClickable) {
			mPopView.findViewById(R.id.icon_arrow).setVisibility(View.VISIBLE);
			// The listener captures this tap's item and each tap replaces it, so the popup opens
			// the cinema it currently shows. The isTuan value is passed as has_purchase.
			mPopView.findViewById(R.id.layout_pop).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									ScheduleByCinemaActivity.class);
							intent.putExtra("cinema_id", overlayItem.getId());
							intent.putExtra("cinema_name", overlayItem
									.getTitle());
							intent.putExtra("cinema_address", overlayItem
									.getSnippet());
							intent.putExtra("has_purchase", overlayItem.getIsTuan());
							mContext.startActivity(intent);
							if (mContext instanceof Activity) {
								((Activity) mContext).overridePendingTransition(
										R.anim.activity_left_in,
										R.anim.activity_left_out);
							}
						}
					});
		} else {
			mPopView.findViewById(R.id.icon_arrow).setVisibility(View.GONE);
			mPopView.findViewById(R.id.layout_pop).setOnClickListener(null);
		}

		mPopView.setVisibility(View.VISIBLE);
		// Returning true reports the tap as handled.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (mPopView != null) {
			mPopView.setVisibility(View.GONE);
		}
		return super.onTap(point, mapView);
	}
}
