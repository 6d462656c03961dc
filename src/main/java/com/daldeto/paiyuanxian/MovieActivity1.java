/*
 * Shows the current city's films in one of two modes: a vertical pager of posters with a blurred
 * backdrop and a line indicator, or a list whose header rotates adverts. It covers either hot
 * films (type 2) or upcoming films (type 1). Loading runs setView, then setData, then a MovieTask
 * request; the result comes back through eventHandler and is drawn by updateUI. Those steps share
 * per-type caches and remembered pager positions, which are cleared whenever the city changes.
 * onAttachedToWindow starts the first load and the advert request, and onDestroy unregisters the
 * city listener, cancels the advert timer and stops the blur queue.
 */
package com.daldeto.paiyuanxian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldeto.paiyuanxian.adapter.MovieListAdapter;
import com.daldeto.paiyuanxian.adapter.MovieListHeaderAdverAdapter;
import com.daldeto.paiyuanxian.adapter.MoviePosterPageAdapter;
import com.daldeto.paiyuanxian.bean.MovieInfo;
import com.daldeto.paiyuanxian.bean.MovieListHeaderInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.MovieListHeaderAdverTask;
import com.daldeto.paiyuanxian.http.core.MovieTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.listener.LocationCityListener;
import com.daldeto.paiyuanxian.util.BlurQueue;
import com.daldeto.paiyuanxian.util.ConfigurationHelper;
import com.daldeto.paiyuanxian.util.MobclickAgentUtil;
import com.daldeto.paiyuanxian.view.LineListView;
import com.handmark.pulltorefresh.extras.viewpager.PagerAdapter;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.extras.viewpager.VerticalViewPager;
import com.handmark.pulltorefresh.extras.viewpager.VerticalViewPager.OnPageChangeListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Acts as the checked-change listener for the mode checkbox and the item-click listener for the
 * list; the city button goes through the inherited onClick.
 */
public class MovieActivity1 extends BaseTagActivity implements
		OnCheckedChangeListener, OnItemClickListener {

	private Button btnCity;
	private CheckBox cbPosterAndList;
	private Button btnMovieLeft;
	private Button btnMovieRihgt;
	private ImageButton ibRemove;
	private LinearLayout layoutCenter;
	private PullToRefreshViewPager mPullToRefreshViewPager;

	private LineListView lineListView;

	private LayoutInflater mInFlater = null;

	// data & view
	private View movielistView = null;// 列表
	private View posterView = null;// 海报
	private MoviePosterPageAdapter moviePosterPageAdapter;
	private MovieListAdapter movieListAdapter = null;

	private ListView lvMovieList = null;
	/**
	 * HOT and LATED are also sent to the server as the movieType parameter and read back from the
	 * response to pick which cache to fill.
	 */
	private final int HOT = 2;
	private final int LATED = 1;
	private Integer hot_or_lated = HOT;
	/**
	 * POSTER and LIST decide which of the two inflated views setView puts into layoutCenter.
	 */
	private final int LIST = 1;
	private final int POSTER = 0;
	private Integer gallery_or_list = POSTER;

	/**
	 * A null cache means "not fetched for this city". The poster caches hold the whole response,
	 * and the list caches hold only the entries whose getType() is 2.
	 */
	private ArrayList<MovieInfo> hotPosterData = null;
	private ArrayList<MovieInfo> hotListData = null;
	private ArrayList<MovieInfo> willListData = null;
	private ArrayList<MovieInfo> willPosterData = null;
	/**
	 * These hold the pager page to restore per type, so switching between hot and upcoming returns
	 * to the page last viewed in each.
	 */
	private int hotCurrentPosition = 0;
	private int willCurrentPosition = 0;

	/**
	 * The city whose data the caches currently hold; setData compares it with Global.global_c_id
	 * to decide whether to clear them.
	 */
	private String cityId = null;
	private VerticalViewPager verticalViewPager;

	DisplayImageOptions options;

	/**
	 * Builds both the poster view and the list view once and wires their listeners; no data is
	 * requested here, the first load comes from onAttachedToWindow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_movie);

		btnCity = (Button) findViewById(R.id.btnCity);
		btnCity.setOnClickListener(this);

		cbPosterAndList = (CheckBox) findViewById(R.id.cbMode);
		cbPosterAndList.setOnCheckedChangeListener(this);

		btnMovieLeft = (Button) findViewById(R.id.btnMovieLeft);
		btnMovieRihgt = (Button) findViewById(R.id.btnMovieRihgt);
		btnMovieLeft.setOnClickListener(movieTypeListener);
		btnMovieRihgt.setOnClickListener(movieTypeListener);

		layoutCenter = (LinearLayout) findViewById(R.id.layout_center);

		////////////////// init poster view
		mInFlater = LayoutInflater.from(this);
		posterView = mInFlater.inflate(R.layout.layout_movie_gallery1, null);
		 mPullToRefreshViewPager = (PullToRefreshViewPager)posterView.findViewById(R.id.pull_refresh_viewpager);
		 mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		 mPullToRefreshViewPager.setOnRefreshListener(new OnRefreshListener<VerticalViewPager>() {

			@Override
			public void onRefresh(PullToRefreshBase<VerticalViewPager> refreshView) {
				setData();
			}
		});
		moviePosterPageAdapter = new MoviePosterPageAdapter(MovieActivity1.this);
		verticalViewPager  = mPullToRefreshViewPager.getRefreshableView();
		verticalViewPager.setAdapter(moviePosterPageAdapter);
		moviePosterPageAdapter.setVerticalViewPager(verticalViewPager);
		// On each page change this records the position for the current type, moves the line
		// indicator and the adapter to it, and starts the backdrop blur for that page.
		verticalViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (hot_or_lated) {
				case HOT:
					hotCurrentPosition = position;
					break;
				case LATED:
					willCurrentPosition = position;
					break;
				default:
					break;
				}

				lineListView.setCurrentItem(position);
				moviePosterPageAdapter.setCurrentPosition(position);
				setBlurBg(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Replaces the PULL_FROM_START mode set above, so the pull gesture is off and the
		// onRefresh callback stays inactive unless a mode is set again.
		mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.DISABLED);

		lineListView = (LineListView) posterView.findViewById(R.id.lineListView);
		lineListView.setOnTouchingChangedListener(new LineListViewListener());

		////////////////// init list view
		movielistView = mInFlater.inflate(R.layout.layout_movie_list, null);
		lvMovieList = (ListView) movielistView.findViewById(R.id.list_view);
		
		//adver
		layoutHeadView = LayoutInflater.from(this).inflate(R.layout.layout_movie_list_header, null);
		viewflowAdver = (ViewFlow) layoutHeadView.findViewById(R.id.viewflow_adver);
		viewflowIndic = (CircleFlowIndicator) layoutHeadView.findViewById(R.id.viewflow_indic);
		movieListHeaderAdverAdapter = new MovieListHeaderAdverAdapter(MovieActivity1.this);
		viewflowAdver.setAdapter(movieListHeaderAdverAdapter,0);
		viewflowAdver.setFlowIndicator(viewflowIndic);
		// The guard stops a second copy of the advert header from being added to the list.
		if(lvMovieList.getHeaderViewsCount() == 0) {
			lvMovieList.addHeaderView(layoutHeadView);
		}
		
		lvMovieList.setOnItemClickListener(this);
		movieListAdapter = new MovieListAdapter(this);
		lvMovieList.setAdapter(movieListAdapter);

		// If the location is already resolved the warning is shown now; otherwise the listener
		// waits for the location and is removed again in onDestroy.
		if (((SyridexApp) getApplication()).isLocationCity == true) {
			showChangeCityWarning();
		} else {
			((SyridexApp) getApplication()).cityListeners
					.add(mLocationCityListener);// 如果对城市应用使用定位，需要把监听器加上去
		}
		MobclickAgentUtil.onEvent(this.context, "reying");
		MobclickAgentUtil.onEvent(this.context, "haibao");

		hot_or_lated = HOT;
		gallery_or_list = POSTER;
		// The empty string is this screen's starting city; a load happens only when
		// Global.global_c_id is a different String object.
		cityId = "";
		// The timer is created here so that onDestroy always has one to cancel, even if no adverts
		// ever arrive.
		movieListHeaderTimer = new Timer(); 
		
		verticalViewPager.setCurrentItem(0);
	}

	/**
	 * Finds the pager child whose view id equals position and blurs its cover into the backdrop,
	 * but only once the cover's tag shows its image is loaded and the backdrop has no tag yet.
	 */
	private void setBlurBg(int position) {
		final ImageView ivCover = (ImageView) verticalViewPager.findViewById(
				position).findViewById(R.id.ivCover);
		final ImageView ivBlur = (ImageView) verticalViewPager.findViewById(
				position).findViewById(R.id.ivBlur);
		// 1.已经加载封面图
		// 2.未渲染毛玻璃
		if (ivCover.getTag(R.id.ivCover) != null
				&& ivBlur.getTag(R.id.ivBlur) == null) {
			// The blur runs through blurQueue and calls finish with the result; a null bitmap
			// leaves the backdrop unchanged.
			blurQueue.execute(((BitmapDrawable) ivCover.getDrawable())
					.getBitmap(), position,
					new BlurQueue.BlurEventListener() {
						@Override
						public void finish(Bitmap blurBitmap) {
							if (blurBitmap != null) {
								// The backdrop fades from 0.1 to full opacity over 1000 ms, and
								// its drawable is then set to alpha 100 out of 255 so it stays
								// faint.
								AlphaAnimation alphaAnimation = new AlphaAnimation(
										0.1f, 1f);
								AnimationSet alphaSet = new AnimationSet(true);
								alphaSet.addAnimation(alphaAnimation);
								alphaSet.setDuration(1000L);

								if (ivBlur != null) {
									ivBlur.startAnimation(alphaSet);
									ivBlur.setBackgroundDrawable(new BitmapDrawable(
											blurBitmap));
									if (ivBlur.getBackground() != null)
										ivBlur.getBackground().setAlpha(100);
									// Tagging the backdrop marks this page as done, so later
									// selections of the same page skip the blur.
									ivBlur.setTag(R.id.ivBlur, true);
								}
							}
						}
					});
		}
	}

	/**
	 * Registered with the application when the location is not yet known; it shows the city-change
	 * prompt once the location arrives.
	 */
	public LocationCityListener mLocationCityListener = new LocationCityListener() {

		@Override
		public void locationNotify() {
			showChangeCityWarning();
		}

	};
	public final int MSG_REFRESH = 7;

	/**
	 * Shared by all pages; quit() in onDestroy stops it after the activity ends.
	 */
	BlurQueue blurQueue = new BlurQueue();

	public void showChangeCityWarning() {
		// The flag is cleared before the cities are compared, so the prompt appears at most once
		// each time the application sets the flag.
		if (((SyridexApp) getApplication()).needWarnToChangeLocation == true) {
			((SyridexApp) getApplication()).needWarnToChangeLocation = false;
			// 之前的城市
			String cityId = ConfigurationHelper
					.getCityId(this.context);
			ConfigurationHelper.getCityName(this.context);
			// 这次定位的城市
			String mycityId = ((SyridexApp) getApplication()).locationCityId;
			String mycityName = ((SyridexApp) getApplication()).locationCityName;
			// The dialog appears only when the saved city id differs from the located one.
			// Choosing to switch updates Global, saves both values and reloads through setView.
			if (cityId.equals(mycityId) == false) {
				final String locationCityId = mycityId;
				final String locationCityName = mycityName;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"系统检测到您当前城市为" + locationCityName + ",是否将城市切换为"
								+ locationCityName + "？")
						.setNegativeButton(R.string.cancle,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								})
						.setPositiveButton("切换",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Global.global_c_id = locationCityId;
										Global.global_c_name = locationCityName;
										btnCity.setText(Global.global_c_name);

										// 存储
										ConfigurationHelper.setCityId(
												MovieActivity1.this.context,
												locationCityId);
										ConfigurationHelper.setCityName(
												MovieActivity1.this.context,
												locationCityName);

										setView();
									}
								}).show();
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		btnCity.setText(Global.global_c_name);
		if (cityId != Global.global_c_id) {
			setView();
			initMovieListHeaderAdver();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		((SyridexApp) getApplication()).cityListeners.remove(mLocationCityListener);
		// Cancelling the timer here keeps the advert rotation from touching viewflowAdver after
		// the activity is gone.
		movieListHeaderTimer.cancel();
		blurQueue.quit();
		super.onDestroy();
	}

	private void initMovieListHeaderAdver() {
		// No parameters are sent; the reply arrives in eventHandler as
		// REQUEST_MOVIE_LIST_HEADER_ADVER.
		HttpTask httpTask = new MovieListHeaderAdverTask(MovieActivity1.this,
				eventHandler, false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		httpTask.request(params);
	}

	private void setView() {
		// Swaps the mode's view into the centre and then loads data, unless a one-time prompt
		// offers list mode on network status 2.
		layoutCenter.removeAllViews();
		if (gallery_or_list == POSTER) {
			layoutCenter.addView(posterView);
		} else {
			layoutCenter.addView(movielistView);
		}

		// Choosing cancel loads the poster data. Choosing switch clicks the checkbox, which
		// unchecks it, sets LIST and calls setView again. Because needWarnToChangeList is cleared
		// right after show(), that second call goes straight to setData.
		if (((SyridexApp) getApplication()).networkStatus == 2
				&& gallery_or_list == POSTER
				&& ((SyridexApp) getApplication()).needWarnToChangeList) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("现在处于2G/3G网络，是否切换到列表模式以节省流量")
					.setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setData();
								}
							})
					.setPositiveButton("切换",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									cbPosterAndList.performClick();
								}
							}).show();
			((SyridexApp) getApplication()).needWarnToChangeList = false;
		} else {
			setData();
		}
	}

	// 城市变化时清空缓存，再加载当前类型的影片
	private void setData() {
		// Example: on the first load after a city change all four caches become null and both
		// positions become 0, so the next branch has to fetch.
		if (cityId != Global.global_c_id) {
			cityId = Global.global_c_id;

			hotPosterData = null;
			willPosterData = null;
			hotListData = null;
			willListData = null;
			hotCurrentPosition = 0;
			willCurrentPosition = 0;
		}

		// Both buttons are reset to normal first, and only the selected type's button then gets
		// the pressed background.
		btnMovieRihgt.setBackgroundResource(R.drawable.btn_movie_right);
		btnMovieLeft.setBackgroundResource(R.drawable.btn_movie_left);

		switch (hot_or_lated) {
		case LATED:
			btnMovieRihgt.setBackgroundResource(R.drawable.btn_movie_right_pressed);

			// Cached data skips the network. For example, going hot, then upcoming, then hot again
			// fetches type 1 once and redraws hot straight from its cache.
			if (willListData == null || willPosterData == null) {
				MovieTask movieTask = new MovieTask(MovieActivity1.this,
						eventHandler, true);
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Asks for page 1 with isAll set to 1; the same eventHandler handles the reply for
				// both types.
				params.put("page.pageNo", 1);
				params.put("movieType", LATED);
				params.put("isAll", 1);
				movieTask.request(params);
			} else {
				updateUI();
			}
			break;
		case HOT:
			btnMovieLeft.setBackgroundResource(R.drawable.btn_movie_left_pressed);

			if (hotListData == null || hotPosterData == null) {
				MovieTask movieTask = new MovieTask(MovieActivity1.this,
						eventHandler, true);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page.pageNo", 1);
				params.put("movieType", HOT);
				params.put("isAll", 1);
				movieTask.request(params);
			} else {
				updateUI();
			}
			break;
		default:
			break;
		}
	}

	private void updateUI() {
		// Ends any refresh indicator first, so the pager stops its pull state even when the data
		// is unchanged.
		mPullToRefreshViewPager.onRefreshComplete();
		switch (hot_or_lated) {
		case LATED:
			switch (gallery_or_list) {
			case POSTER:
				moviePosterPageAdapter.update(willPosterData, LATED);

				// The indicator gets one key per poster index. With 5 posters the keys are 0 to 4
				// and the highlight starts at willCurrentPosition; with 0 or 1 poster the
				// indicator is hidden.
				ArrayList<Integer> keys = new ArrayList<Integer>();
				if (willPosterData != null) {
					for (int i = 0; i < willPosterData.size(); i++) {
						keys.add(i);
					}
				}
				if (keys.size() == 0 || keys.size() == 1) {
					lineListView.setVisibility(View.GONE);
				} else {
					lineListView.updateKeys(keys, willCurrentPosition);
					lineListView.setVisibility(View.VISIBLE);
				}

				// Restores the page last viewed for this type, then schedules a MSG_REFRESH 50 ms
				// later for it.
				verticalViewPager.setCurrentItem(willCurrentPosition);

				notifyGalleryInfo(willCurrentPosition);

				break;
			case LIST:
				movieListAdapter.update(willListData, LATED);
				break;
			default:
				break;
			}
			break;
		case HOT:
			switch (gallery_or_list) {
			case POSTER:
				moviePosterPageAdapter.update(hotPosterData, HOT);
				// Same key building as the upcoming branch, here driven by hotPosterData and
				// hotCurrentPosition.
				ArrayList<Integer> keys = new ArrayList<Integer>();
				if (hotPosterData != null) {
					for (int i = 0; i < hotPosterData.size(); i++) {
						keys.add(i);
					}
				}
				if (keys.size() == 0 || keys.size() == 1) {
					lineListView.setVisibility(View.GONE);
				} else {
					lineListView.updateKeys(keys, hotCurrentPosition);
					lineListView.setVisibility(View.VISIBLE);
				}

				verticalViewPager.setCurrentItem(hotCurrentPosition);
				notifyGalleryInfo(hotCurrentPosition);
				break;
			case LIST:
				movieListAdapter.update(hotListData, HOT);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	// 网络请求结果
	private Handler eventHandler = new Handler() {
		// Runs on the main thread with the results of both HTTP tasks. Films fill one type's
		// caches and redraw; adverts fill the header and set up its rotation.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_MOVIE:
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					ArrayList<MovieInfo> movieModels = ((ArrayList<MovieInfo>) requestResult.datas
							.get("movieModels"));
					// The list header is made visible on any successful film reply, even one with
					// no films.
					layoutHeadView.setVisibility(View.VISIBLE);
					// An empty or null film list leaves the caches as they were, but updateUI
					// still runs so the refresh state ends.
					if (movieModels != null && movieModels.size() != 0) {
						// The type comes from the request's own movieType parameter, so each reply
						// lands in the cache for the type that was asked for, not the one selected
						// now.
						int movieType = Integer.valueOf(requestResult.itselt
								.getHashMapValue("movieType").toString());
						switch (movieType) {
						case LATED:
							willPosterData = movieModels;
							willListData = new ArrayList<MovieInfo>();
							for (MovieInfo movieModel : willPosterData) {

								// Only entries whose getType() is 2 go into the list-mode cache;
								// the poster cache keeps them all.
								if (movieModel.getType() == 2) {
									willListData.add(movieModel);
								}
							}
							break;
						case HOT:
							hotPosterData = movieModels;
							hotListData = new ArrayList<MovieInfo>();
							for (MovieInfo movieModel : hotPosterData) {
								if (movieModel.getType() == 2) {
									hotListData.add(movieModel);
								}
							}
							break;
						default:
							break;
						}
					}

					updateUI();
				} else {

					// On failure the centre shows an empty-state view, and a tap on it runs
					// setView again as a retry.
					View view = mInFlater.inflate(R.layout.layout_movie_empty,
							null);
					ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							setView();
						}
					});
					layoutCenter.removeAllViews();
					layoutCenter.addView(view, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}
				break;
			case HttpTask.REQUEST_MOVIE_LIST_HEADER_ADVER:

				RequestResult dataRequestResult = (RequestResult) msg.obj;
				if (dataRequestResult.type == HttpTask.STATUS_SUCCESS) {
					ArrayList<MovieListHeaderInfo> movieModelHeaderInfos = ((ArrayList<MovieListHeaderInfo>) dataRequestResult.datas
							.get("movieModelHeaderInfos"));
					// A null advert list changes nothing. An empty list hides the flow, a single
					// advert stops rotation, and two or more restart it.
					if (movieModelHeaderInfos != null) {
						movieListHeaderAdverAdapter
								.update(movieModelHeaderInfos);// 更新
						viewflowAdver.setVisibility(View.VISIBLE);
						
						if(movieModelHeaderInfos.size() == 0) {
							viewflowAdver.setVisibility(View.GONE);
						} else if(movieModelHeaderInfos.size() == 1) {
							try {
								movieListHeaderTimer.cancel();
							} catch(Exception e) {
								
							}
	 
						} else {
							// A reload (a new city) needs a new timer and task: neither can be scheduled twice.
							movieListHeaderTimer.cancel();
							movieListHeaderTimer = new Timer();
							// The wrapper calls the shared task's run() directly on every tick, so
							// that TimerTask object is never scheduled itself. The first tick
							// comes 5000 ms after scheduling, then one every 5000 ms.
							movieListHeaderTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									movieListHeaderTimerTask.run();
								}
							}, 5000, 5000);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private ImageView ivEmpty;

	ImageLoader imageLoader = ImageLoader.getInstance();
	
	private View layoutHeadView;
	private ViewFlow viewflowAdver;
	private CircleFlowIndicator viewflowIndic;
	private MovieListHeaderAdverAdapter movieListHeaderAdverAdapter;
	
	private Timer movieListHeaderTimer;
	/**
	 * Each tick moves to the UI thread and advances the advert flow by one, wrapping at the end.
	 * For example, with 3 adverts the selection goes 0, 1, 2, 0.
	 */
	TimerTask movieListHeaderTimerTask = new TimerTask() {

		@Override
		public void run() {
			MovieActivity1.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(viewflowAdver.getAdapter().getCount() != 0) {
						int index = viewflowAdver.getSelectedItemPosition();
						if(index == viewflowAdver.getAdapter().getCount() - 1) {
							index = 0;
						}else {
							index = index + 1;
						}
						
						viewflowAdver.setSelection(index);
					}
					
					
				}
			});
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbMode:
			if (isChecked) {
				gallery_or_list = POSTER;
				MobclickAgentUtil.onEvent(this.context, "haibao");
			} else {
				gallery_or_list = LIST;
				MobclickAgentUtil.onEvent(this.context, "yingxun_list");
			}
			setView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The super call runs first so the base activity still handles its own views; here only
		// the city button is acted on, by opening CityActivity.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnCity:
			Intent intent = new Intent(this.context, CityActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Selects hot for the left button or upcoming for the right one, logs the event and reloads
	 * through setView, which serves cached data when both of that type's caches are filled.
	 */
	private OnClickListener movieTypeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnMovieLeft:
				hot_or_lated = HOT;
				MobclickAgentUtil.onEvent(MovieActivity1.this.context, "reying");
				break;
			case R.id.btnMovieRihgt:
				hot_or_lated = LATED;
				MobclickAgentUtil.onEvent(MovieActivity1.this.context, "jijiangshangying");
				break;
			default:
				break;
			}
			setView();
		}
	};

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Picks the poster at position modulo the cache size; for example, position 7 with 5
			// posters gives index 2. Exceptions such as a null cache or a size of zero are caught
			// and printed.
			case MSG_REFRESH:
				try {
					int position = (Integer) msg.obj;
					MovieInfo movieModelInfo;
					if (hot_or_lated == HOT) {
						movieModelInfo = hotPosterData
								.get(position % hotPosterData.size());

					} else {
						movieModelInfo = willPosterData.get(position
								% willPosterData.size());

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			}
		};
	};

	/**
	 * A touch on the line indicator records the position for the current type and moves the pager
	 * and its adapter to it.
	 */
	private class LineListViewListener implements LineListView.OnTouchListener {

		@Override
		public void onTouch(int position) {
			switch (hot_or_lated) {
			case HOT:
				hotCurrentPosition = position;
				break;
			case LATED:
				willCurrentPosition = position;
				break;
			default:
				break;
			}

			verticalViewPager.setCurrentItem(position);
			moviePosterPageAdapter.setCurrentPosition(position);
		}
	}

	/**
	 * Pages through six launcher icons. Each page's ImageView is added on instantiate and removed
	 * on destroy, and because instantiateItem returns that view itself, identity is enough for
	 * isViewFromObject.
	 */
	static class SamplePagerAdapter extends PagerAdapter {

		private static int[] sDrawables = {R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher };

		@Override
		public int getCount() {
			return sDrawables.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setImageResource(sDrawables[position]);

			container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/*
	 * 通知gallery修改信息
	 * 
	 * @param position
	 */
	public void notifyGalleryInfo(int position) {

		// The position goes in msg.obj and is delivered to uiHandler as MSG_REFRESH after 50 ms.
		Message msg = uiHandler.obtainMessage();
		msg.what = MSG_REFRESH;
		msg.obj = position;
		uiHandler.sendMessageDelayed(msg, 50L);
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("++");
		// Uses the parent's adapter, which counts the header row in its positions; the header was
		// added without data, so tapping it gives null and opens nothing.
		Adapter adapter = (Adapter) parent.getAdapter();
		MovieInfo movie = (MovieInfo) adapter.getItem(position);
		if (movie != null) {
			// A film row opens MovieDetailActivity1 with the film's id as the movie_id extra.
			Intent it = new Intent(this.context, MovieDetailActivity1.class);
			it.putExtra("movie_id", movie.getId());
			startActivity(it);
		}
	}
}
