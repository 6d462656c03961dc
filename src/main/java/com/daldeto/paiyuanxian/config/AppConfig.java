/*
 * Computes display-dependent image sizes into Global's static fields and tracks the device's
 * latitude and longitude. init must run before viewCogfig, because viewCogfig reads the window
 * metrics through the static Activity that init stores. getLocation registers the listener with
 * GPS if that provider is enabled, otherwise with the network provider, and seeds the coordinates
 * from the last known fix. Listener callbacks then keep overwriting the coordinates until
 * removeLocation unregisters the listener.
 */
package com.daldeto.paiyuanxian.config;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

public class AppConfig {
	/**
	 * Both coordinates stay 0.0 until a last known fix or a listener update arrives.
	 */
	public double latitude = 0.0;
	public double longitude = 0.0;
	private static Activity mActivity = null;
	// One listener per AppConfig: asking again replaces its request instead of adding one.
	private LocationListener mlocListener = new MyLocationListener();

	public static void init(Activity activity) {
		mActivity = activity;
		viewCogfig();
	}

	public static void viewCogfig() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Global.display_w = dm.widthPixels;
		Global.display_h = dm.heightPixels;
		// Screens 640 pixels or wider use the default sizes unscaled. Narrower screens scale each
		// width by display_w/640 (home uses RATIO instead) and derive each height from the default
		// aspect ratio.
		if (Global.display_w >= 640) {
			Global.home_w = Global.df_home_w;
			Global.home_h = Global.df_home_h;
			Global.m_l_w = Global.df_m_l_w;
			Global.m_l_h = Global.df_m_l_h;
			Global.d_w = Global.df_d_w;
			Global.d_h = Global.df_d_h;
			Global.d_p_w = Global.df_d_p_w;
			Global.d_p_h = Global.df_d_p_h;
		} else {
			// For display_w=480, ff=384.5, so home_w=384 and home_h=(int)(384.5*713/512+0.5)=535.
			float ff = Global.display_w * Global.RATIO + 0.5f;
			Global.home_w = (int) ff;
			Global.home_h = (int) (ff * Global.df_home_h / Global.df_home_w + 0.5f);
			// display_w*df_m_l_w/640 is integer arithmetic, so it truncates before the +0.5f: 480
			// gives 63840/640=99, ff=99.5, m_l_w=99 and m_l_h=(int)(99.5*184/133+0.5)=138.
			ff = Global.display_w * Global.df_m_l_w / 640 + 0.5f;
			Global.m_l_w = (int) ff;
			Global.m_l_h = (int) (ff * Global.df_m_l_h / Global.df_m_l_w + 0.5f);
			ff = Global.display_w * Global.df_d_w / 640 + 0.5f;
			Global.d_w = (int) ff;
			Global.d_h = (int) (ff * Global.df_d_h / Global.df_d_w + 0.5f);
			ff = Global.display_w * Global.df_d_p_w / 640 + 0.5f;
			Global.d_p_w = (int) ff;
			Global.d_p_h = (int) (ff * Global.df_d_p_h / Global.df_d_p_w + 0.5f);
		}
	}

	// 获取精纬度
	public void getLocation(Context con) {
		// Get the location manager

		LocationManager locationManager = (LocationManager) con
				.getSystemService(Context.LOCATION_SERVICE);

		// GPS is preferred, and the network provider is tried only when GPS is disabled. If
		// neither provider is enabled, nothing is registered and the coordinates keep their
		// values.
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Asks for updates at a minimum interval of 1000 ms with no minimum distance.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0, mlocListener);
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// getLastKnownLocation returns null when the provider has no cached fix. In that case
			// only later listener callbacks set the coordinates.
			if (location != null) {
				setLatitude(location.getLatitude());
				setLongitude(location.getLongitude());
			}
		} else if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0, mlocListener);
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				setLatitude(location.getLatitude());
				setLongitude(location.getLongitude());
			}
		}
	}

	// 停止定位
	public void removeLocation(Context con) {
		((LocationManager) con.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
	}

	/*----------Listener class to get coordinates ------------- */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			// Writes into the enclosing AppConfig's fields on every fix from whichever provider
			// was registered.
			setLatitude(loc.getLatitude());
			setLongitude(loc.getLongitude());

			String Text = "My current location is:" + "Latitud ="
					+ loc.getLatitude() + "Longitud =" + loc.getLongitude();
			Log.i("location", Text);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
