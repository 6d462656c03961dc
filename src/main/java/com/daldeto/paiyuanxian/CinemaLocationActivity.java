/*
 * Shows cinemas as markers on a Baidu map and centers it on the one nearest the user's stored
 * position in SyridexApp.locationData. The intent extra "type" picks the path. CINEMA draws the
 * single serialized "data" cinema and moves the map after a one-second delay through uiHandler.
 * CINEMAS sends a CinemaLocationTask whose reply reaches eventHandler, which redraws the overlay
 * and moves at once. Both paths run calculateDataLocation, which leaves the nearest coordinates in
 * destLat and destLog for gotoLocation to read, so the calculation must run before the move.
 */
package com.daldeto.paiyuanxian;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.http.core.CinemaLocationTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.UIUtil;
import com.daldeto.paiyuanxian.view.OverCinemaItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows either one cinema passed in the intent (CINEMA) or nearby cinemas fetched by the user's
 * position (CINEMAS). In both cases the map centers on the cinema closest to
 * SyridexApp.locationData.
 */
public class CinemaLocationActivity extends BaseActivity {
	
	private MapView mapview = null;
	private  OverCinemaItem overCinemaItem = null;
	private MyLocationOverlay myLocationOverlay = null;
	private ImageView btnLocation; 
	private String phone;
	private MKMapViewListener mMapListener = null;
	private MapController mapController;
	private Drawable markerCinema;
	public static final int CINEMA = 0;
	public static final int CINEMAS = 1;
	private int type;
	/**
	 * Coordinates of the nearest cinema found so far, in degrees; they stay at -1.0 if no cinema
	 * had both coordinates set.
	 */
	double destLat = -1.0;
	double destLog = -1.0;
	/**
	 * Start value for shortestDistance; distances are in degrees, where no two real points are
	 * more than about 403 apart, so the first cinema with finite parsed coordinates always
	 * replaces it.
	 */
	public double DISTANCE_DEFAULT = 10000000;// 最短距离默认
	public boolean isLocation = false;

	public double shortestDistance = DISTANCE_DEFAULT;

	/**
	 * Runs the delayed move posted in CINEMA mode; it reads destLat and destLog when the message
	 * arrives, not when it was sent.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			gotoLocation(destLat, destLog);//最短，移动至该标志位
		};
	};
	
	/**
	 * 定位按钮点击事件
	 */
	private View.OnClickListener locationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Pushes the latest stored position into the overlay before redrawing, then pans
			// there; the 1e6 factor turns degrees into the integer microdegrees GeoPoint takes,
			// e.g. 31.230416 becomes 31230416.
			myLocationOverlay.setData(SyridexApp.locationData);
			mapview.refresh();
			mapController.animateTo(new GeoPoint((int) (SyridexApp.locationData.latitude * 1e6),
					(int) (SyridexApp.locationData.longitude * 1e6)), null);
		}
	};

	private String cinemaAddress;
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_CINEMA_LOCATION:
				// Drops the previous reply's overlay so repeated replies don't stack markers.
				if (overCinemaItem != null) {
					overCinemaItem.removeAll();
					mapview.getOverlays().remove(overCinemaItem);
					overCinemaItem = null;
				}
				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS) {
					ArrayList<CinemaInfo> cinemaInfos = (ArrayList<CinemaInfo>)result.datas.get("cinemaInfos");
					// Reset so a new reply is compared afresh rather than against the nearest
					// cinema of an earlier reply.
					shortestDistance = DISTANCE_DEFAULT;
					if (cinemaInfos != null && cinemaInfos.size() > 0) {
						overCinemaItem = new OverCinemaItem(context,mapview,markerCinema,cinemaInfos,true);
						if(mapview != null&&mapview.getOverlays() != null){
							mapview.getOverlays().add(overCinemaItem);
							overCinemaItem.addItem(overCinemaItem.mGeoList);
						}
						mapview.refresh();
						calculateDataLocation(cinemaInfos);
						gotoLocation(destLat, destLog);//最短，移动至该标志位
					}
				} else {
					// On failure the old overlay is already removed and the map stays where it
					// was.
					UIUtil.showMessageText(context, result.message);
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is created once and kept on the application object; it is set up before
		// setContentView inflates the MapView.
		SyridexApp app = (SyridexApp)this.getApplication();
		if (app.mBMapManager  == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new SyridexApp.MyGeneralListener());
		}
		
		setContentView(R.layout.layout_cinema_location);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.cinema_map));
		
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnLocation = (ImageView) findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(locationClickListener);
		
		mapview = (MapView)findViewById(R.id.mapview);
		/*
		 * 获取地图控制器
		 */
        mapController = mapview.getController();
        /*
         * 设置地图缩放级别
         */
        mapController.setZoom(16);
        // 显示内置缩放控件
        mapview.setBuiltInZoomControls(true);
        
        markerCinema = getResources().getDrawable(R.drawable.icon_mark_cinema);
        // Gives the marker drawable its natural size as bounds; a Drawable's bounds start empty,
        // so it would draw nothing without this.
        markerCinema.setBounds(0, 0, markerCinema.getIntrinsicWidth(), markerCinema.getIntrinsicHeight());
        
        cinemaAddress = getIntent().getStringExtra("cinemaAddress");
        
        mapview.regMapViewListener(SyridexApp.getInstance().mBMapManager, mMapListener);
		myLocationOverlay = new MyLocationOverlay(mapview);
		myLocationOverlay.setData(SyridexApp.locationData);
		mapview.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mapview.refresh();
		
		// Runs last, once the controller, marker drawable and location overlay it relies on exist.
		initLocation();
	}

	public void initLocation() {
		// A missing "type" yields -1, which matches neither case, so the map keeps its initial
		// view.
		type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case CINEMA://影院位置
			CinemaInfo cinemaInfo;
			if(getIntent().getSerializableExtra("data")!=null){
				cinemaInfo= (CinemaInfo)getIntent().getSerializableExtra("data");
				tvTitle.setText(cinemaInfo.getName());
				ArrayList<CinemaInfo> cinemaInfos = new ArrayList<CinemaInfo>();
				cinemaInfos.add(cinemaInfo);
				overCinemaItem = new OverCinemaItem(context,mapview,markerCinema,cinemaInfos,false);
				if(mapview != null&&mapview.getOverlays() != null){
					mapview.getOverlays().add(overCinemaItem);
					overCinemaItem.addItem(overCinemaItem.mGeoList);
				}
				mapview.refresh();
				calculateDataLocation(cinemaInfos);
				// The move is delayed by one second instead of done at once; uiHandler then
				// animates to the stored nearest point.
				uiHandler.sendEmptyMessageDelayed(0, 1000);
				
			}
			break;
		case CINEMAS://影院位置
			
			HttpTask task = new CinemaLocationTask(context, eventHandler, true);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The request carries the same stored position that calculateLocation later measures
			// distances from.
			params.put("latitude", SyridexApp.locationData.latitude);
			params.put("longitude", SyridexApp.locationData.longitude);
			params.put("type", 0);
			task.request(params);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 计算最短距离
	 */
	public void calculateDataLocation(ArrayList<CinemaInfo> datas) {
		// Skips cinemas with an empty latitude or longitude; non-empty values go through
		// Double.valueOf, which throws NumberFormatException on text that is not a number.
		for (int i = 0; i < datas.size(); i++) {
			String destLongitude = datas.get(i).getLongitude();
			String destLatitude = datas.get(i).getLatitude();
			if (!TextUtils.isEmpty(destLatitude) && !TextUtils.isEmpty(destLongitude)) {
				// 计算最短经纬度
				calculateLocation(Double.valueOf(destLatitude), Double.valueOf(destLongitude));
			}
		}
	}
	
	/**
	 * 计算最短距离
	 */
	public void calculateLocation(Double destLatitude, Double destLongitude) {
		// Flat distance in degrees, not metres: for the user at (31.00, 121.00) and a cinema at
		// (31.03, 121.04) it is hypot(0.04, 0.03) = 0.05. Only a strictly smaller value replaces
		// the best, so on a tie the earlier cinema stays.
		double distance = Math.hypot((destLongitude - SyridexApp.locationData.longitude),(destLatitude - SyridexApp.locationData.latitude));
		System.out.println("--------------");
		if (distance < shortestDistance) {
			shortestDistance = distance;
			destLat = destLatitude;
			destLog = destLongitude;
		}
	}
	
	/**
	 * 移动至该标志位的居中位置
	 * @param latitude
	 * @param longitude
	 */
	public void gotoLocation(Double latitude, Double longitude) {
		// Casting to int truncates toward zero after scaling to microdegrees.
		GeoPoint i = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		GeoPoint loc = new GeoPoint((int)(Double.valueOf(latitude) * 1e6), (int)(Double.valueOf(longitude) * 1e6));
		mapview.getController().animateTo(i);
	}
	

	@Override
	protected void onPause() {
		/**
		 * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		/**
		 * MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		 */
		mapview.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		/**
		 * MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		 */
		uiHandler.removeCallbacksAndMessages(null);
		mapview.destroy();
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the map's own state through the same bundle as the activity's.
		mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapview.onRestoreInstanceState(savedInstanceState);
	}
}
