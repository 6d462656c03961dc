/*
 * Shows one cinema's showtimes for a single movie across three days, and sends a chosen showtime
 * on to login or seat selection. initView builds the header and list, reads cinema_id, movie_id
 * and movie_name from the launching intent, adds three day tabs, and starts ScheduleByPosterTask.
 * eventHandler receives the result, stores cinemaInfo and currentFilmTimes, pads the list to three
 * entries and initializes the tabs. Tab clicks and the header's phone and location icons read the
 * fields the handler set.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.bean.CinemaPurchaseKey;
import com.daldeto.paiyuanxian.bean.FilmTime;
import com.daldeto.paiyuanxian.bean.TimeData;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.ScheduleByPosterTask;
import com.daldeto.paiyuanxian.view.DynamicTabLayout;
import com.daldeto.paiyuanxian.view.LoadingView;
import com.daldeto.paiyuanxian.view.TimePointGridView;
import com.daldeto.paiyuanxian.view.TimePointListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ScheduleByPosterActivity extends BaseActivity implements View.OnClickListener {
	
	private String mCinemaId;
	private String mMovieName;
	private String movieId;

	private DynamicTabLayout layoutTabButton;

	private ImageButton btnBack;
	private View layoutPosterCinemaHeader;
	private LinearLayout layoutExtra;
	private View layoutEmpty;
	private TextView tvFilmName;
	private TextView tvCinemaName;
	private TextView tvTitle;
	private TimePointListView lvPaiqiCinema;
	private LoadingView loadingView;
	private String[] showTitle = new String[3];
	private CinemaInfo cinemaInfo;
	private ArrayList<FilmTime> currentFilmTimes;
	
	// ------------- 以下变量暂时还没用到
	private int[] types = {1, 0, 2};
	private int isBuy = 2;
	private ArrayList<CinemaPurchaseKey> cinemaPurchaseKeys = null;
	/**
	 * The only msg.what value eventHandler acts on; messages with any other code are ignored.
	 */
	private static final int INIT_PAIQI_ACTIVITY = 2;
	
	/**
	 * A user who is not logged in is sent to LoginActivity with request code 0. Otherwise
	 * SeatActivity gets the showtime's details plus the whole currentFilmTimes list. The cinema
	 * name is read from the header text view, not from cinemaInfo.
	 */
	private TimePointListView.TimePointItemClickListener onTimePointItemClickListener = new TimePointListView.TimePointItemClickListener() {
		
		@Override
		public void callback(String date, TimeData timeData) {
			if(!SyridexApp.isAccountLogined){
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, 0);
			}else{
				Intent i = new Intent();
				i.setClass(context, SeatActivity.class);
				i.putExtra("showId", timeData.getShowId());
				i.putExtra("movie_name", mMovieName);
				i.putExtra("cinema_name", tvCinemaName.getText().toString());
				i.putExtra("filmTimes", currentFilmTimes);
				i.putExtra("date", date);
				i.putExtra("time", timeData.getTimePoint());
				i.putExtra("format", timeData.getMovieFormat());
				i.putExtra("type", timeData.getMovieType());
				i.putExtra("moviePrice", timeData.getMoviePrice());//电影票单价
				startActivity(i);
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paiqi_cinema);
		initView();
	}

	private void initView(){
		// Labels must exist before the tabs are added below: index 0 is today, 1 tomorrow, 2 the
		// day after.
		for(int i = 0; i < 3; i++){
			showTitle[i] = getShowDate(i);
		}
    	
    	tvTitle = (TextView) findViewById(R.id.tv_title);
    	
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadingView =	(LoadingView) findViewById(R.id.loading_view);
		
		layoutPosterCinemaHeader = (LinearLayout)LayoutInflater.from(this)
				.inflate(R.layout.layout_paiqi_poster_header, null);
		View ivPhone = layoutPosterCinemaHeader.findViewById(R.id.iv_phone);
		ivPhone.setOnClickListener(this);
		View ivLocation = layoutPosterCinemaHeader.findViewById(R.id.iv_location);
		ivLocation.setOnClickListener(this);
		tvCinemaName = (TextView)layoutPosterCinemaHeader.findViewById(R.id.tv_cinema_name);
		
		layoutEmpty = getLayoutInflater().inflate(R.layout.layout_paiqi_empty_view, null);
		layoutEmpty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		layoutExtra = (LinearLayout) layoutPosterCinemaHeader.findViewById(R.id.layoutExtra);
		tvFilmName = (TextView) layoutPosterCinemaHeader.findViewById(R.id.tv_film_name);
    	tvCinemaName = (TextView) layoutPosterCinemaHeader.findViewById(R.id.tv_cinema_name);
    	
		lvPaiqiCinema = (TimePointListView) findViewById(R.id.lvPaiqiCinema);
		lvPaiqiCinema.addHeaderView(layoutPosterCinemaHeader);
		lvPaiqiCinema.setOnTimePointItemClickListener(onTimePointItemClickListener);
		
		// A missing extra leaves its field null, and that null still goes into the request
		// parameters.
		Intent intent = getIntent();
		if(intent.hasExtra("cinema_id")){
			mCinemaId = intent.getStringExtra("cinema_id");
		}
		if(intent.hasExtra("movie_id")){
			movieId = intent.getStringExtra("movie_id");
		}
		if(intent.hasExtra("movie_name")){
			mMovieName = intent.getStringExtra("movie_name");
			tvTitle.setText(mMovieName);
		}
		layoutTabButton = (DynamicTabLayout) findViewById(R.id.layoutTabButton);
		// Tab i reads currentFilmTimes.get(i). The handler pads the list to three entries, so
		// get(2) stays in range once the list has arrived.
		layoutTabButton.addTab(showTitle[0], new DynamicTabLayout.TabOnClickListener() {
			
			@Override
			public void onClick() {
				lvPaiqiCinema.setData(currentFilmTimes.get(0).getValue(), currentFilmTimes.get(0).getKey(), cinemaInfo.getSellFlag(), layoutExtra);
			}
		});
		layoutTabButton.addTab(showTitle[1], new DynamicTabLayout.TabOnClickListener() {
			
			@Override
			public void onClick() {
				lvPaiqiCinema.setData(currentFilmTimes.get(1).getValue(), currentFilmTimes.get(1).getKey(), cinemaInfo.getSellFlag(), layoutExtra);
			}
		});
		layoutTabButton.addTab(showTitle[2], new DynamicTabLayout.TabOnClickListener() {
			
			@Override
			public void onClick() {
				lvPaiqiCinema.setData(currentFilmTimes.get(2).getValue(), currentFilmTimes.get(2).getKey(), cinemaInfo.getSellFlag(), layoutExtra);
			}
		});
		
		// Runs last so that every view the handler touches is already bound.
		initScheduleData();
	}
	
	private void initScheduleData(){
		// eventHandler is passed in so the result returns through its handleMessage.
		HttpTask httpTask = new ScheduleByPosterTask(ScheduleByPosterActivity.this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cinemaId", mCinemaId);
		params.put("movieId", movieId);
		httpTask.request(params);
		// The loading view stays visible until the handler either hides it on success or replaces
		// it with the error message.
		loadingView.showLoading(R.color.black, "正在努力加载数据...");
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Positive offsets use add, which carries into the next month or year: on 31 January,
	 * differDay 1 gives "明天 (02.01)". Negative offsets use roll, which changes only the day and
	 * keeps the month. Offsets outside 0 to 2 get no word, just a leading space and the date.
	 */
	private String getShowDate(int differDay){
		SimpleDateFormat sdf = new SimpleDateFormat("(MM.dd)");
		Calendar c = Calendar.getInstance();
		if(differDay > 0){  
		     c.add(Calendar.DATE, differDay);
		}else if(differDay < 0){
		     c.roll(Calendar.DATE, differDay);
		}
		String result = "";
		switch(differDay){
		case 0:
			result = "今天";
			break;
		case 1:
			result = "明天";
			break;
		case 2:
			result = "后天";
			break;
		}
		result += " " + sdf.format(c.getTime());
		return result;
	}
	
	/**
	 * Created during activity construction, so it binds to the main thread's looper and can update
	 * views directly.
	 */
	private Handler eventHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case INIT_PAIQI_ACTIVITY:
				RequestResult requestResult = (RequestResult)msg.obj;
				if(requestResult.type == HttpTask.STATUS_SUCCESS){
					cinemaInfo = (CinemaInfo)requestResult.datas.get("cinemaInfo");
					if(cinemaInfo != null){
						tvCinemaName.setText(cinemaInfo.getName());
					}
					currentFilmTimes = (ArrayList<FilmTime>)requestResult.datas.get("filmTimes");
					// Example: with one day of data, two empty FilmTime entries are appended, so
					// tabs 1 and 2 index safely. The tabs are initialized only when the list is
					// non-null.
					if(currentFilmTimes != null){
						//确保动态tab打印每一个tab
						int filmDataSize=	currentFilmTimes.size();
						if (filmDataSize<3) {
							for (int i = filmDataSize; i < 3; i++) {
								currentFilmTimes.add(new FilmTime());
							}
						}
						
						layoutTabButton.init();
					}
					// Hidden on any success, even when cinemaInfo or filmTimes came back null.
					loadingView.setVisibility(View.GONE);
				}else{
					loadingView.showResult(R.color.black, requestResult.message);
				}
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_location:
			Intent i = new Intent();
			i.setClass(context, CinemaLocationActivity.class);
			// Passes whatever cinemaInfo currently holds, with type 0.
			i.putExtra("data", this.cinemaInfo);//传递对象
			i.putExtra("type", 0);
			startActivity(i);
			break;

		case R.id.iv_phone:
			// Dials only when a non-empty phone number is known. ACTION_DIAL opens the dialer with
			// the number filled in and does not place the call itself.
			if(cinemaInfo != null && !TextUtils.isEmpty(cinemaInfo.getPhone())){
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + cinemaInfo.getPhone());
				intent.setData(data);
				startActivity(intent);
			}
			break;
		}
	}
}
