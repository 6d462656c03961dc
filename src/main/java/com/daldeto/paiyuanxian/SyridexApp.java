/*
 * Holds process-wide state for the app and sets it up at start: image loader, map engine, request
 * signatures, a repeating location client, saved city, screen size, version, login flag, device id
 * and network type. Most of it sits in public static fields that other code reads, and
 * getUserAgent packs several of them into a JSON string. Each location fix updates the shared
 * locationData and, until a city has been resolved, sends the coordinates to LocationCityTask. Its
 * reply arrives at eventHandler, which stores the city name and id and notifies every registered
 * LocationCityListener.
 */
package com.daldeto.paiyuanxian;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.syridex.balinanalyse.core.MobclickAgent;
import com.syridex.balinanalyse.log.Log;
import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.LocationCityTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.listener.LocationCityListener;
import com.daldeto.paiyuanxian.util.ConfigurationHelper;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Md5Util;
import com.daldeto.paiyuanxian.util.Paths;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class SyridexApp extends Application {
	// Global Config Params
	public static boolean httpDebug = false;

	// 默认的PageSize
	public static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * Assigned in onCreate; getInstance returns null before that.
	 */
	private static SyridexApp mBlinApp = null;
	public static final String keyName = "paiyuanxian";
	public static final String keyCode = "YOUR_KEY_CODE";

	public static String version;

	public static String deviceId;

	/**
	 * Screen size in pixels from the default display, 0 until onCreate runs.
	 */
	public static int displayWidth = 0;
	public static int displayHeight = 0;

	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	public static final String SYRIDEX_USER_CENTER_CALLER = "paiyuanxian";
	public static final String SYRIDEX_USER_CENTER_KEY = "YOUR_USER_CENTER_KEY";
	public static final String SYRIDEX_USER_CENTER_SYSTEMID = "1";
	
	public static final String mStrKey = "YOUR_BAIDU_MAP_KEY";
	
	public static LocationData locationData = null;
	
	// Login signature
	public static boolean isAccountLogined = false;
	/**
	 * MD5 of keyName and keyCode joined by "@@", computed once in onCreate; getSign builds the
	 * same text but hashes it through getMD5ByUtf8.
	 */
	public static String defaultSign = "";
	
	// 百度地理位置
	public String locationCityId;
	public String locationCityName;
	
	// 是否已经获取到当前位置
	public boolean isLocationCity = false;
	// 定位变更时是否需要提示更换城市
	public boolean needWarnToChangeLocation = true;
	// 列表变更时是否需要提示更换城市
	public boolean needWarnToChangeList = true;


	// 地理位置变化通知
	public HashSet<LocationCityListener> cityListeners = new HashSet<LocationCityListener>();

	@Override
	public void onCreate() {
		super.onCreate();
		
		
		// 关闭日志信息
		Log.isDebug = false;
		
		// 统计
		MobclickAgent.onActive(this);

		initImageLoader(getApplicationContext());
		// Must come before initEngineManager, whose failure toast reaches the app through
		// getInstance, which returns null until this assignment runs.
		mBlinApp = this;
		// 百度地图
		initEngineManager(this);
				
        defaultSign = Md5Util.getMD5(keyName + "@@" + keyCode);
        isAccountLogined = false;

        // 百度地图
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 1000 * 60 * 2 = 120000 ms, so a new fix arrives about every two minutes, and each one
		// passes through MyLocationListener.
		option.setScanSpan(1000 * 60 * 2);// 扫描间隔时间
		option.disableCache(true);// 禁止启用缓存定位
		mLocationClient.setLocOption(option);
		// Created before start so the listener has an object to write coordinates into;
		// getUserAgent reads the same object.
		locationData = new LocationData();
		
	    mLocationClient.start();
		// requestLocation asks for a fix at once instead of waiting out the first interval, and is
		// sent only once the client reports it has started.
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();

		// A city saved by ConfigurationHelper replaces the Global id and name only when non-empty,
		// so an empty saved value keeps the existing ones.
		if (!TextUtils.isEmpty(ConfigurationHelper.getCityId(this))) {
			Global.global_c_id = ConfigurationHelper.getCityId(this);
		}
		if (!TextUtils.isEmpty(ConfigurationHelper.getCityName(this))) {
			Global.global_c_name = ConfigurationHelper.getCityName(this);
		}

		// 创建文件夹
		new File(Paths.paiyuanxianDirectoryOption()).mkdirs();

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = wm.getDefaultDisplay().getWidth();
		displayHeight = wm.getDefaultDisplay().getHeight();

		// 版本
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "base_version_001";
		}

		// Reads the saved login state, overriding the false set earlier in onCreate.
		isAccountLogined = LoginUtils.isLogined(this);
		deviceId = getDeviceId(this);

		// 获取网络状态
		checkNetworkState();
		
	
	}

	/**
	 * Builds the user-agent JSON from static fields, so version, deviceId, screen size and
	 * coordinates are only meaningful after onCreate and the location listener have filled them.
	 * If any put throws, the stack trace is printed and the keys added so far are still returned.
	 */
	public static String getUserAgent() {
		JSONObject mainJsonObject   = new JSONObject();
		try
		{
			try {
				mainJsonObject.put("appName", "Paiyuanxian");
				mainJsonObject.put("appVersion", version);
				mainJsonObject.put("systemName", Global.global_platform);
				mainJsonObject.put("systemVersion", Build.VERSION.RELEASE);
				mainJsonObject.put("device", Build.MODEL);
				mainJsonObject.put("language", Locale.getDefault().getLanguage());
				mainJsonObject.put("deviceId", deviceId);
				mainJsonObject.put("screenWidth", displayWidth);
				mainJsonObject.put("screenHeight", displayHeight);
				mainJsonObject.put("longitude", com.daldeto.paiyuanxian.SyridexApp.locationData.longitude);
				mainJsonObject.put("latitude", com.daldeto.paiyuanxian.SyridexApp.locationData.latitude);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch(Throwable e){ 
		}

		return mainJsonObject.toString();
	}
	
	// Login signature	
	public static String getSign() {
		return Md5Util.getMD5ByUtf8(keyName + "@@" + keyCode);
	}
	
	// Http request signature	
	public static String generateSign(String value) {
		// For generateSign("abc") the hashed text is keyName, keyCode and "abc" joined by "@@";
		// getSign is the same without the value part.
		return Md5Util.getMD5ByUtf8(keyName + "@@" + keyCode + "@@" + value);
	}
	
	// Paiyuanxian Syridex account open api signature
	public static String getSyridexSign() {
		// The user-center signatures join system id, keyName and user-center key with a single
		// "@", unlike the "@@" of the login and request signatures; getSyridexUidSign appends "@"
		// and the value.
		return Md5Util.getMD5ByUtf8(SYRIDEX_USER_CENTER_SYSTEMID + "@" + keyName + "@" + SYRIDEX_USER_CENTER_KEY);
	}

	// Paiyuanxian Syridex account open api signature
	public static String getSyridexUidSign(String value) {
		return Md5Util.getMD5ByUtf8(SYRIDEX_USER_CENTER_SYSTEMID + "@" + keyName + "@" + SYRIDEX_USER_CENTER_KEY + "@" + value);
	}

	private void checkNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo mWiFiNetworkInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is tested second so it wins when both are available; when neither is,
		// networkStatus keeps its NONE initial value.
		if (mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable()) {
			this.networkStatus = MOBILE;
		}
		if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isAvailable()) {
			this.networkStatus = WIFI;
		}
	}

	/**
	 * Get IMEI, or the Wi-Fi MAC address if there is none
	 * 
	 * @return device id
	 */
	public String getDeviceId(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(TELEPHONY_SERVICE);
		// When the telephony id is null or empty, the result is whatever the Wi-Fi connection info
		// gives as MAC address.
		String tempDeviceId = mTelephonyMgr.getDeviceId();
		if (TextUtils.isEmpty(tempDeviceId)) {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo = wifi.getConnectionInfo();
			tempDeviceId = winfo.getMacAddress();
		}

		return tempDeviceId;
	}


	public LocationClient mLocationClient = null;
	/**
	 * Registered with mLocationClient in onCreate, which works because field initializers run
	 * before onCreate.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	public void onTerminate() {
		// 退出时销毁定位
		if (mLocationClient != null) {
			// Stops location updates, then destroys the map engine and clears the reference so a
			// later initEngineManager call would create a new one.
			mLocationClient.stop();
		}
		// 释放地图引擎
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}

	// 百度地图
	BMapManager mBMapManager = null;

	/**
	 * 定位返回回调  使用百度地图进行定位
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				locationData.latitude = location.getLatitude();
				locationData.longitude = location.getLongitude();
				locationData.accuracy = location.getRadius();
				locationData.direction = location.getDerect();
				
				// Each fix repeats the city lookup until one succeeds, since isLocationCity only
				// turns true in eventHandler; with the two-minute scan span a failed lookup is
				// retried on the next fix.
				if(!isLocationCity){
					// 数据请求 任务
					HttpTask httpTask = new LocationCityTask(getApplicationContext(), eventHandler);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("longitude", locationData.longitude);
					params.put("latitude", locationData.latitude);
					httpTask.request(params);
				}

			}
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	/**
	 * 自动定位 城市ID Handler
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 定位城市请求结果
			case HttpTask.REQUEST_LOCATION_CITY:
				RequestResult requestResult = (RequestResult) msg.obj;

				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					// 请求城市信息
					locationCityName = requestResult.datas.get("name").toString();
					locationCityId = requestResult.datas.get("id").toString();
					isLocationCity = true;
					
					// 通知定位城市改变
					Iterator<LocationCityListener> it = cityListeners
							.iterator();
					// Listeners are called in HashSet iteration order, which is not registration
					// order.
					while (it.hasNext()) {
						it.next().locationNotify();
					}
					
				} 
				break;
			}
		}
	};

	boolean m_bKeyRight = true;

    static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // Codes 2 and 3 each show a long toast; any other network code is ignored.
            if (iError == 2) {
                Toast.makeText(SyridexApp.getInstance().getApplicationContext(), "您的网络出错啦！",
                        Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(SyridexApp.getInstance().getApplicationContext(), "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Code 300 shows a toast and clears m_bKeyRight, which otherwise stays true.
            if (iError == 300) {
                // 授权Key错误：
                Toast.makeText(SyridexApp.getInstance().getApplicationContext(),
                        "请在 DemoApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
                SyridexApp.getInstance().m_bKeyRight = false;
            }
        }
    }

	public void initEngineManager(Context context) {
		// Reuses an existing manager and only calls init on it again; a false return from init
		// shows a toast but startup continues.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(mStrKey, new MyGeneralListener())) {
			Toast.makeText(SyridexApp.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	public static SyridexApp getInstance() {

		return mBlinApp;
	}

	/**
	 * 注册定位城市变化的监听
	 * 
	 * @param locationCityListener
	 */
	public void setLocationCityListener(
			LocationCityListener locationCityListener) {

		// Because cityListeners is a HashSet, adding the same listener twice still gives one
		// notification per city change.
		this.cityListeners.add(locationCityListener);
	}
	
	// 网络状态
	public int networkStatus = NONE;
	// 断下提醒变更网络
	public boolean needWarnToChangeNetwork = true;
	
	public static void initImageLoader(Context context) {
        // Priority is NORM_PRIORITY - 2 = 5 - 2 = 3, below normal threads; LIFO makes the most
        // recently queued image load first, disk cache files are named by MD5, and only one
        // decoded size per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
