/*
 * Collects device and app facts into static fields and serializes them as JSON for event reports.
 * Constructing an instance, normally through getInstance, fills in screen size, manifest UID and
 * channel, app version, OS, model, language, device id, network state and last known location.
 * getDeviceJson only reads those fields, so calling it before construction gives zero sizes and
 * missing keys. checkNetworkState can be called again to refresh networkStatus, as ActiveThread
 * does before uploading.
 */
package com.syridex.balinanalyse.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONObject;

class Global {

	public static final String ServiceUrl = "http://analytics.example:8080/services/postUserBehavior.do";
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static String systemName = "Android";
	public static String systemVersion;
	public static String device;
	public static String language;
	public static String deviceId;
	public static String longitude;
	public static String latitude;
	public static String appVersion;
	
	public static final String DALDETO_UID = "DALDETO_UID";
	public static final String DALDETO_CHANNEL = "DALDETO_CHANNEL";
	
	public static int UID = 0;
	public static String CHANNEL = "";
	
	public static final String WIFI = "WIFI";
	public static final String MOBILE = "MOBILE";
	public static final String UNKNOWN = "UNKNOWN";
	
	/**
	 * Starts as UNKNOWN and is changed only by checkNetworkState.
	 */
	public static String networkStatus = UNKNOWN;
	
	public static Global global = null;
	
	/**
	 * Creates the single instance on the first call; later calls return it and ignore their
	 * context, so the static fields are not refreshed.
	 */
	public static Global getInstance(Context context){
		
		if(global == null){
			global = new Global(context);
		}
		
		return global;
	}
	
	public Global(Context context){
		//获取分辨率
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		//获取UID
		UID = getManifestData(context, DALDETO_UID, 0);
		// Both keys come from the application's manifest meta-data; a missing key yields 0 and ""
		// respectively.
		CHANNEL = getManifestData(context, DALDETO_CHANNEL, "");
		
		// APPVersion
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(
					context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Used when the package manager cannot find this app's own package.
			appVersion = "base_version_001";
		}
		
		systemVersion = Build.VERSION.RELEASE;
		device = Build.MODEL;
		language = Locale.getDefault().getLanguage();
		deviceId = getDeviceId(context);
		
		checkNetworkState(context);
		setLocation(context);
	}

	public static String getManifestData(Context context, String metadata, String defaultValue) {
		String value = defaultValue;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // A missing meta-data bundle makes this line throw, and the catch falls back to the
            // default; an empty or absent value is replaced by the default below as well.
            value = bundle.getString(metadata);
        } catch (Exception e) {
        	value = defaultValue;
        } catch (Throwable e) {
        }
        
        if(TextUtils.isEmpty(value)){
        	value = defaultValue;
        }
        
        return value;
    }

	public static int getManifestData(Context context, String metadata, int defaultValue) {
		int value = defaultValue;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            value = bundle.getInt(metadata);
        } catch (Exception e) {
        	value = defaultValue;
        } catch (Throwable e) {
        }
        
        // Zero counts as absent, so a meta-data value of 0 cannot be told apart from a missing
        // key; both give the default.
        if(value == 0){
        	value = defaultValue;
        }
        
        return value;
    }
	
	public static String getDeviceJson() {

		JSONObject mainJsonObject = new JSONObject();
		try {

			try {
				mainJsonObject.put("appName", "Paiyuanxian");
				mainJsonObject.put("appVersion", appVersion);
				mainJsonObject.put("systemName", systemName);
				mainJsonObject.put("systemVersion", systemVersion);
				mainJsonObject.put("device", device);
				mainJsonObject.put("language", language);
				mainJsonObject.put("deviceId", deviceId);
				mainJsonObject.put("screenWidth", screenWidth);
				mainJsonObject.put("screenHeight", screenHeight);
				// org.json drops a key when it is put with null, so longitude and latitude are
				// absent until setLocation has found a last known position.
				mainJsonObject.put("longitude", longitude);
				mainJsonObject.put("latitude", latitude);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Throwable e) {
		}

		return mainJsonObject.toString();
	}
	
	public String getDeviceId(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tempDeviceId = mTelephonyMgr.getDeviceId();

		// Falls back to the Wi-Fi MAC address when the telephony device id is null or empty.
		if (TextUtils.isEmpty(tempDeviceId)) {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			tempDeviceId = wm.getConnectionInfo().getMacAddress();
		}

		return tempDeviceId;
	}

	/**
	 * 检查网络状态
	 */
	public static void checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo mWiFiNetworkInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Reset first so that a lost connection is reported as UNKNOWN; Wi-Fi is checked last, so
		// when both networks are connected the result is WIFI.
		networkStatus = UNKNOWN;
		if (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) {
			networkStatus = MOBILE;
		}
		if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
			networkStatus = WIFI;
		}
	}

	public static void setLocation(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onLocationChanged(Location location) {
				// Removes itself on the first fix; this listener never writes latitude or
				// longitude.
				lm.removeUpdates(this);
			}
		};

		try {
			// Nothing is set when the network provider is missing or disabled, which leaves
			// latitude and longitude as they were.
			if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
					&& lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				// Asks for updates at most every 10000 ms or 5 m; the coordinates stored below
				// come only from the last known network location, read right away.
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						10000, 5, locationListener);
				Location location = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(location != null){
					latitude = location.getLatitude()+"";
					longitude = location.getLongitude()+"";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
