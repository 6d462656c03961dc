/*
 * Shows the cinemas of the current city, optionally for one movie, in one of two sale modes and
 * one of three sort orders. A single CinemaTask request fetches every area with its cinemas into
 * allCinemaAreas. eventHandler stores the reply and calls updateUI, which filters by mode, caches
 * the filtered areas, flattens them for sorting, and shows either the pinned sectioned list (area
 * order) or the flat list (price or distance). reloadData decides whether to refetch or only
 * redraw; pull to refresh, both popup menus, resume and the city-change dialog all go through it.
 * cityId remembers which city the cached lists belong to.
 */
package com.daldeto.paiyuanxian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.adapter.CinemaAdapter;
import com.daldeto.paiyuanxian.adapter.CinemaSectionedAdapter;
import com.daldeto.paiyuanxian.bean.CinemaArea;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.http.core.CinemaTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.listener.LocationCityListener;
import com.daldeto.paiyuanxian.toast.CToast;
import com.daldeto.paiyuanxian.util.ConfigurationHelper;
import com.daldeto.paiyuanxian.view.CinemaAreaPopupWindow;
import com.daldeto.paiyuanxian.view.LoadingView;
import com.daldeto.paiyuanxian.view.PinnedHeaderPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Implements OnClickListener only for btnCity and btnLocation; every other view gets its own
 * anonymous listener.
 */
public class CinemaActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Mode values kept in cinemaType and passed to both adapters; ALL has no case in updateUI, so
	 * it only hides the lists.
	 */
	public static final int ALL = 0;
	public static final int SEAT = 1;
	public static final int COUPON = 2;

	/**
	 * Sort keys kept in cinemaSort; AREA is the only order drawn with the sectioned, pinned-header
	 * list.
	 */
	private final static int PRICE = 1;
	private final static int AREA = 0;
	private final static int DISTANCE = 2;

	private Button btnCity;
	private ImageButton btnLocation;

	/**
	 * Two stacked list widgets: updateUI hides both and then makes exactly the one for the current
	 * sort visible.
	 */
	private PinnedHeaderPullToRefreshListView pinnedPullRefreshList;
	private PullToRefreshListView pullToRefreshListView;

	private View layoutCinemaType;
	private View layoutSort;
	private TextView tvCinemaType;
	private TextView tvSort;
	
	private ListView lvCinema;
	private ListView lvCoupon;

	private String movieId;

	private CinemaAdapter cinemaAdapter;
	private CinemaSectionedAdapter cinemaSectionedAdapter;

	private CinemaAreaPopupWindow cinemaAreaPopupWindow;
	
	private PopupWindow cinemaPopupWindow;
	
	private PopupWindow cinemaSortPopupWindow;

	private LoadingView loadingView;

	/**
	 * Boxed Integer, unboxed by the switch in updateUI; starts in seat mode.
	 */
	private Integer cinemaType = SEAT;
	
	private int cinemaSort = AREA;
	
	/**
	 * Starts empty and is set by reloadData; onResume and onAttachedToWindow compare it with
	 * Global.global_c_id using equals to spot a city change.
	 */
	private String cityId = "";
	
	private boolean isFromPoster = false;
	
	/**
	 * allCinemaAreas holds the unfiltered reply; the area lists are filtered copies built lazily
	 * in updateUI and set to null on a city change or forced reload, while the info lists are
	 * rebuilt on every updateUI and sorted in place.
	 */
	ArrayList<CinemaArea> allCinemaAreas;
	ArrayList<CinemaArea> seatAreas;
	ArrayList<CinemaInfo> seatCinemaInfos;
	ArrayList<CinemaArea> couponAreas;
	ArrayList<CinemaInfo> couponCinemaInfos;
	
	
	/**
	 * Registered with the application only when the location city is not yet known in onCreate,
	 * and removed again in onDestroy.
	 */
	public LocationCityListener mLocationCityListener = new LocationCityListener() {
		public void locationNotify() {
			showChangeCityWarning();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cinema);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnCity = (Button) findViewById(R.id.btnCity);
		btnCity.setOnClickListener(this);
		btnLocation = (ImageButton) findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(this);
		// Hidden, yet still wired to onClick, so the CinemaLocationActivity branch runs only if
		// something makes it visible.
		btnLocation.setVisibility(View.INVISIBLE);

		loadingView = (LoadingView) findViewById(R.id.loading_view);

		layoutCinemaType = findViewById(R.id.layoutCinemaType);
		layoutSort = findViewById(R.id.layoutSort);
		tvCinemaType = (TextView) findViewById(R.id.tvCinemaType);
		tvSort = (TextView) findViewById(R.id.tvSort);
		
		layoutCinemaType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cinemaPopupWindow();
			}
		});
		
		layoutSort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cinemaSortPopupWindow(cinemaType);
			}
		});

		pinnedPullRefreshList = (PinnedHeaderPullToRefreshListView) findViewById(R.id.pinned_pull_refresh_list);
		lvCinema = pinnedPullRefreshList.getRefreshableView();
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		lvCoupon = pullToRefreshListView.getRefreshableView();

		// Both lists refresh the same way with a forced reload; eventHandler ends the refresh on
		// both lists, whichever one started it.
		pinnedPullRefreshList
			.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	
					// Do work to refresh the list here.
					reloadData(true);
				}
			});

		pullToRefreshListView
			.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	
					// Do work to refresh the list here.
					reloadData(true);
				}
			});

		pinnedPullRefreshList
			.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}
			});

		// The area popup is tied to lvCinema and handed to the sectioned adapter, so area
		// navigation applies only to the AREA view.
		cinemaAreaPopupWindow = new CinemaAreaPopupWindow(context, lvCinema);
			
		cinemaSectionedAdapter = new CinemaSectionedAdapter(cinemaAreaPopupWindow);
		lvCinema.setAdapter(cinemaSectionedAdapter);
		
		cinemaAdapter = new CinemaAdapter();
		lvCoupon.setAdapter(cinemaAdapter);
		
		// movie_id narrows the request and also changes how onKeyDown treats the back key;
		// movie_name only sets the title.
		Intent intent = getIntent();
		if (intent.hasExtra("movie_id")) {
			movieId = intent.getStringExtra("movie_id");
		}
		if (intent.hasExtra("movie_name")) {
			String movieName = intent.getStringExtra("movie_name");
			tvTitle.setText(movieName);
		}
		
		if (intent.hasExtra("cinema_from_poster")) {
			isFromPoster = intent.getBooleanExtra("cinema_from_poster", false);
		}
		
		// Coming from a poster shows a back button instead of the city picker.
		if (isFromPoster) {
			btnCity.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnCity.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}

		// If the location city is already resolved, offer the switch now; otherwise wait for
		// locationNotify.
		if (((SyridexApp) getApplication()).isLocationCity) {
			showChangeCityWarning();
		} else {
			((SyridexApp) getApplication()).cityListeners.add(mLocationCityListener);
		}

		// Not forced, but allCinemaAreas is still null here, so the first call always sends a
		// request.
		reloadData(false);
	}
	
	/**
	 * Clears the filtered caches when the city changed or a clean reload is forced, then either
	 * requests data or redraws from cache. Example: choosing PRICE while in seat mode calls
	 * reloadData(false) with the same city and a filled allCinemaAreas, so only updateUI runs and
	 * no request is made.
	 */
	private void reloadData(boolean isForceClean) {
		if (cityId != Global.global_c_id || isForceClean) {
			cityId = Global.global_c_id;
			couponAreas = null;
			seatAreas = null;
		}
		
		// Shown on the cache path too; updateUI hides it again at once.
		loadingView.showLoading(R.color.black, "正在努力加载数据...");
		loadingView.setVisibility(View.VISIBLE);

		if (allCinemaAreas == null || isForceClean) {
			HttpTask httpTask = new CinemaTask(this, eventHandler, false);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Asks for all cinemas of the city (type 0); the split into seat and coupon mode is
			// done locally.
			params.put("cityId", cityId);
			params.put("type", 0);
			if (!TextUtils.isEmpty(movieId)) {
				params.put("movieId", movieId);
			}
			httpTask.request(params);
		} else {
			updateUI();
		}
	}

	/**
	 * Rebuilds the visible list from allCinemaAreas for the current cinemaType and cinemaSort.
	 */
	private void updateUI() {
		loadingView.setVisibility(View.GONE);
		pinnedPullRefreshList.setVisibility(View.GONE);
		pullToRefreshListView.setVisibility(View.GONE);
		
		switch (cinemaType) {
			case SEAT:
				// Rebuilt when null or empty, so a city without seat cinemas refilters on every
				// call.
				if (seatAreas == null || seatAreas.size() == 0) {
					seatAreas = setCinemaArea(allCinemaAreas, 1);
				}
				// A fresh flat list each call, so sorting it leaves the order inside seatAreas
				// untouched.
				seatCinemaInfos = setCinemaInfo(seatAreas);
				
				tvCinemaType.setText("选座购票");
				
				switch (cinemaSort) {
					case AREA:
						tvSort.setText("区域排序");
						pinnedPullRefreshList.setVisibility(View.VISIBLE);
						cinemaSectionedAdapter.update(seatAreas, movieId, cinemaType);
						break;
					case PRICE:
						tvSort.setText("价格排序");
						pullToRefreshListView.setVisibility(View.VISIBLE);
						Collections.sort(seatCinemaInfos, new PriceComparator());
						cinemaAdapter.update(seatCinemaInfos, movieId, cinemaType);
						break;
					case DISTANCE:
						tvSort.setText("距离排序");
						pullToRefreshListView.setVisibility(View.VISIBLE);
						Collections.sort(seatCinemaInfos, new DistanceComparator());
						cinemaAdapter.update(seatCinemaInfos, movieId, cinemaType);
						break;
				}
				break;
			// No DISTANCE case here: the sort popup hides distance in coupon mode, and switching
			// to coupon resets cinemaSort to AREA.
			case COUPON:
				if (couponAreas == null || couponAreas.size() == 0) {
					couponAreas = setCinemaCouponArea(allCinemaAreas, 2);
				}
				couponCinemaInfos = setCinemaInfo(couponAreas);
				
				tvCinemaType.setText("通兑劵/团购");
				
				switch (cinemaSort) {
					case AREA:
						tvSort.setText("区域排序");
						pinnedPullRefreshList.setVisibility(View.VISIBLE);
						cinemaSectionedAdapter.update(couponAreas, movieId, cinemaType);
						break;
					case PRICE:
						tvSort.setText("价格排序");
						Collections.sort(couponCinemaInfos, new PriceComparator());
						cinemaAdapter.update(couponCinemaInfos, movieId, cinemaType);
						pullToRefreshListView.setVisibility(View.VISIBLE);
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clears needWarnToChangeLocation before comparing, so each time the flag is set the dialog is
	 * offered at most once. It compares the stored city id with the located one and, if they
	 * differ, asks; accepting updates the globals, the button label and the stored configuration,
	 * then forces a reload.
	 */
	public void showChangeCityWarning() {
		if (((SyridexApp) getApplication()).needWarnToChangeLocation == true) {
			((SyridexApp) getApplication()).needWarnToChangeLocation = false;
			String currentCityId = ConfigurationHelper.getCityId(context);
			ConfigurationHelper.getCityName(context);
			final String locationCityId = ((SyridexApp) getApplication()).locationCityId;
			final String locationCityName = ((SyridexApp) getApplication()).locationCityName;
			if (!currentCityId.equals(locationCityId)) {
				new AlertDialog.Builder(this)
					.setMessage("系统检测到您当前城市为" + locationCityName + ",是否将城市切换为" + locationCityName + "？")
					.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("切换", new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int whichButton) {
							
							Global.global_c_id = locationCityId;
							Global.global_c_name = locationCityName;
							btnCity.setText(Global.global_c_name);
							
							ConfigurationHelper.setCityId(context, locationCityId);
							ConfigurationHelper.setCityName(context, locationCityName);
							
							reloadData(true);
						}
					})
					.show();
			}
		}
	}

	
	/**
	 * Flattens areas into one list in area order; null input gives an empty list. Example: areas
	 * holding 2 and 3 cinemas give a 5-element list.
	 */
	public ArrayList<CinemaInfo> setCinemaInfo(ArrayList<CinemaArea> cinemaAreas) {
		ArrayList<CinemaInfo> cinemaInfos = new ArrayList<CinemaInfo>();
		if (cinemaAreas != null) {
			for (int i = 0; i < cinemaAreas.size(); i++) {
				CinemaArea cinemaArea = cinemaAreas.get(i);
				for (int k = 0; k < cinemaArea.getAreaValue().size(); k++) {
					cinemaInfos.add(cinemaArea.getAreaValue().get(k));
				}
			}
		}
		return cinemaInfos;
	}

	/**
	 * Builds new areas carrying the source name and size, keeping cinemas whose sell flag equals
	 * sellFlag or 3, and drops areas left empty. Example: flags [1, 2, 3] with sellFlag 1 keep the
	 * first and third cinemas.
	 */
	public ArrayList<CinemaArea> setCinemaArea(ArrayList<CinemaArea> cinemaAreas, int sellFlag) {
		ArrayList<CinemaArea> result = new ArrayList<CinemaArea>();
		if (cinemaAreas != null) {
			for (int i = 0; i < cinemaAreas.size(); i++) {
				CinemaArea cinemaArea = cinemaAreas.get(i);
				CinemaArea newCinemaArea = new CinemaArea();
				newCinemaArea.setAreaName(cinemaArea.getAreaName());
				newCinemaArea.setAreaSize(cinemaArea.getAreaSize());

				ArrayList<CinemaInfo> newCinemaInfos = new ArrayList<CinemaInfo>();
				for (int k = 0; k < cinemaArea.getAreaValue().size(); k++) {
					if (sellFlag == cinemaArea.getAreaValue().get(k).getSellFlag() 
							|| 3 == cinemaArea.getAreaValue().get(k).getSellFlag()) {
						newCinemaInfos.add(cinemaArea.getAreaValue().get(k));
					}
				}

				if (newCinemaInfos.size() > 0) {
					newCinemaArea.setAreaValue(newCinemaInfos);
					result.add(newCinemaArea);
				}
			}
		}
		return result;
	}
	
	/**
	 * Same as setCinemaArea but also keeps any cinema with isBuy 1. Example: flags [1, 2, 3] with
	 * sellFlag 2 and isBuy 1 on the first keep all three cinemas.
	 */
	public ArrayList<CinemaArea> setCinemaCouponArea(ArrayList<CinemaArea> cinemaAreas, int sellFlag) {
		ArrayList<CinemaArea> result = new ArrayList<CinemaArea>();
		if (cinemaAreas != null) {
			for (int i = 0; i < cinemaAreas.size(); i++) {
				CinemaArea cinemaArea = cinemaAreas.get(i);
				CinemaArea newCinemaArea = new CinemaArea();
				newCinemaArea.setAreaName(cinemaArea.getAreaName());
				newCinemaArea.setAreaSize(cinemaArea.getAreaSize());

				ArrayList<CinemaInfo> newCinemaInfos = new ArrayList<CinemaInfo>();
				for (int k = 0; k < cinemaArea.getAreaValue().size(); k++) {
					if (sellFlag == cinemaArea.getAreaValue().get(k).getSellFlag() 
							|| 3 == cinemaArea.getAreaValue().get(k).getSellFlag() 
							|| cinemaArea.getAreaValue().get(k).getIsBuy() == 1) {
						newCinemaInfos.add(cinemaArea.getAreaValue().get(k));
					}
				}

				if (newCinemaInfos.size() > 0) {
					newCinemaArea.setAreaValue(newCinemaInfos);
					result.add(newCinemaArea);
				}
			}
		}
		return result;
	}
	
	/**
	 * The parameter shadows the field of the same name; only COUPON changes the menu, by hiding
	 * the distance row.
	 */
	public void cinemaSortPopupWindow(int cinemaType) {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_cinema_sort, null);
		
		View tvArea = view.findViewById(R.id.tvArea);
		View tvDistance = view.findViewById(R.id.tvDistance);
		View tvPrice = view.findViewById(R.id.tvPrice);
		View layoutDistance = view.findViewById(R.id.layoutDistance);

		// Marks the sort header selected; the dismiss listener clears it again.
		layoutSort.setSelected(true);
		layoutCinemaType.setSelected(false);
		
		switch (cinemaType) {
			case CinemaActivity.ALL:
				break;
			case CinemaActivity.SEAT:
				break;
			case CinemaActivity.COUPON:
				layoutDistance.setVisibility(View.GONE);
				break;
		}
		
		// Each choice closes the menu, stores the sort and redraws, refetching only if the cache
		// is empty or the city changed.
		tvArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissCinemaSortPopWindow();
				cinemaSort = AREA;
				reloadData(false);
			}
		});

		tvDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissCinemaSortPopWindow();
				cinemaSort = DISTANCE;
				reloadData(false);
			}
		});
		
		tvPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissCinemaSortPopWindow();
				cinemaSort = PRICE;
				reloadData(false);
			}
		});
		
		// Closes any popup still showing before the field is replaced, so the old one is not left
		// on screen.
		dismissCinemaSortPopWindow();

		// Focusable, with a background drawable set so touches outside the popup dismiss it.
		cinemaSortPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		cinemaSortPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		cinemaSortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layoutSort.setSelected(false);
			}
		});
		// Anchored under layoutCinemaType, the same place as the mode popup.
		cinemaSortPopupWindow.showAsDropDown(layoutCinemaType);
	}
	
	private void dismissCinemaSortPopWindow() {
		if (cinemaSortPopupWindow != null && cinemaSortPopupWindow.isShowing()) {
			cinemaSortPopupWindow.dismiss();
		}
	}
	
	
	/**
	 * Choosing the mode already shown only closes the menu; choosing the other mode resets the
	 * sort to AREA and redraws.
	 */
	public void cinemaPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_cinema_type, null);
		
		View tvSeat = view.findViewById(R.id.tvSeat);
		View tvCoupon = view.findViewById(R.id.tvCoupon);

		layoutCinemaType.setSelected(true);
		layoutSort.setSelected(false);
		
		tvSeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissCinemaPopWindow();
				if (cinemaType != SEAT) {
					cinemaType = SEAT;
					cinemaSort = AREA;
					reloadData(false);
				}
			}
		});

		tvCoupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissCinemaPopWindow();
				if (cinemaType != COUPON) {
					cinemaType = COUPON;
					cinemaSort = AREA;
					reloadData(false);
				}
			}
		});
		
		dismissCinemaPopWindow();

		cinemaPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		cinemaPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		cinemaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layoutCinemaType.setSelected(false);
			}
		});
		cinemaPopupWindow.showAsDropDown(layoutCinemaType);
	}
	
	private void dismissCinemaPopWindow() {
		if (cinemaPopupWindow != null && cinemaPopupWindow.isShowing()) {
			cinemaPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first; the switch then handles only the city and location
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnCity:
				Intent intent = new Intent(context, CityActivity.class);
				startActivity(intent);
				break;
			case R.id.btnLocation:
				Intent i = new Intent();
				i.setClass(context, CinemaLocationActivity.class);
				// Both branches put the same extra, so type is 1 whether or not the screen came
				// from a poster.
				if (isFromPoster) {
					i.putExtra("type", 1);
				} else {
					i.putExtra("type", 1);
				}
				startActivity(i);
				break;
		}
	}

	/**
	 * Refreshes the city label and forces a reload if the global city changed, for example after
	 * CityActivity.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		btnCity.setText(Global.global_c_name);
		if (!cityId.equals(Global.global_c_id)) {
			reloadData(true);
		}
	}

	/**
	 * Same check as onAttachedToWindow, so returning from the city picker reloads for the new
	 * city.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		btnCity.setText(Global.global_c_name);
        if (!cityId.equals(Global.global_c_id)) {
        	reloadData(true);
		}
	}

	@Override
	protected void onDestroy() {
		((SyridexApp) getApplication()).cityListeners.remove(mLocationCityListener);
		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// With no movie the back key is consumed and isExitOS runs; with a movie the default back
    	// handling applies.
    	if (keyCode == KeyEvent.KEYCODE_BACK && TextUtils.isEmpty(movieId)) {
    		isExitOS();
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Runs on the thread whose looper created it and handles only REQUEST_CINEMA replies from
	 * CinemaTask.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HttpTask.REQUEST_CINEMA:
					RequestResult requestResult = (RequestResult) msg.obj;
					// On success the reply replaces allCinemaAreas; the filtered caches were
					// already cleared in reloadData when needed.
					if (requestResult.type == HttpStatus.SC_OK) {
						try {
							Integer.valueOf(requestResult.itselt.getHashMapValue("type"));
						} catch (Exception e) {
						}
						allCinemaAreas = (ArrayList<CinemaArea>) requestResult.datas.get("cinemaAreas");
						updateUI();
					} else {
						// On failure both lists are hidden, the message shows in the loading view
						// and a toast shows it above the tab bar.
						pullToRefreshListView.setVisibility(View.GONE);
						pinnedPullRefreshList.setVisibility(View.GONE);
						loadingView.showResult(R.color.black, requestResult.message);
						CToast toast = CToast.makeText(CinemaActivity.this,	requestResult.message, CToast.STYLE_INFO);
						toast.setParent(R.id.layoutTabButton);
						toast.setAnimation(R.anim.custom_toast_slide_in_from_top, R.anim.custom_toast_slide_out_to_top);
						toast.show();
					}
					// Ends the pull animation on both lists in either case, since either one may
					// have started the refresh.
					pinnedPullRefreshList.onRefreshComplete();
					pullToRefreshListView.onRefreshComplete();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Orders by ascending distance using the int difference.
	 */
	class DistanceComparator implements Comparator<CinemaInfo> {
		@Override
		public int compare(CinemaInfo obj1, CinemaInfo obj2) {
			return obj1.getDistance() - obj2.getDistance();
		}
	}
	
	/**
	 * Parses sale prices as integers and treats an empty price as 0, so blank prices sort first.
	 * Example: "35" against "" gives 35 - 0, so the blank one comes first; a non-numeric price
	 * makes Integer.valueOf throw.
	 */
	class PriceComparator implements Comparator<CinemaInfo> {
		@Override
		public int compare(CinemaInfo obj1, CinemaInfo obj2) {
			int salePrice1 = 0;
			int salePrice2 = 0;
			if (!TextUtils.isEmpty(obj1.getSalePrice())) {
				salePrice1 = Integer.valueOf(obj1.getSalePrice());
			}
			if (!TextUtils.isEmpty(obj2.getSalePrice())) {
				salePrice2 = Integer.valueOf(obj2.getSalePrice());
			}
			return salePrice1 - salePrice2;
		}
	}
}
