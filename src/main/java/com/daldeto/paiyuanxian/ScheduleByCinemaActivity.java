/*
 * Shows one cinema's screening schedule. It reads the cinema id, an optional movie id and a sell
 * mode from the launching Intent, then requests the schedule with ScheduleByCinemaTask. When the
 * reply arrives, it fills the header, a poster gallery and three date tabs. The current film, set
 * by the reply handler and by gallery selection, is shared state that the tabs, the purchase
 * popups, show picks and the film link all read. Because the tabs index its day list at 0, 1 and
 * 2, that list is padded to at least three entries whenever a film becomes current.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.adapter.ScheduleCinemaGalleryAdapter;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.bean.FilmTime;
import com.daldeto.paiyuanxian.bean.ScheduleTimeInfo;
import com.daldeto.paiyuanxian.bean.TimeData;
import com.daldeto.paiyuanxian.config.Constants;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.ScheduleByCinemaTask;
import com.daldeto.paiyuanxian.view.CouponPopupWindow;
import com.daldeto.paiyuanxian.view.DynamicTabLayout;
import com.daldeto.paiyuanxian.view.HomeGallery;
import com.daldeto.paiyuanxian.view.LoadingView;
import com.daldeto.paiyuanxian.view.SeatPopupWindow;
import com.daldeto.paiyuanxian.view.TimePointListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 电影院放映信息
 * 
 */
public class ScheduleByCinemaActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle,tvCinemaName,tvFilmName;
	private ImageButton btnBack;
	//购票 / 购劵按钮
	private Button btnPurchase;

	//电影海报排期
	private HomeGallery glPoster;
	private TimePointListView lvPaiqiCinema;

	private DynamicTabLayout layoutTabButton;

	private View layoutEmpty, layoutPaiqiCinemaHeader;

	private LinearLayout layoutExtra;
	//排期电影海报视图适配器
	private ScheduleCinemaGalleryAdapter posterGalleryAdapter = null;

	/**
	 * Both come from Intent extras. An empty movieId is later replaced by the first returned
	 * film's id.
	 */
	private String cinemaId,movieId;
	private LoadingView loadingView;

	/**
	 * Film whose days feed the tabs. It stays null until the request returns at least one film.
	 */
	private ScheduleTimeInfo currentScheduleTimeInfo;
	//存储Tab使用到的时间格式，默认3天
	private String[] showTitle =  new String[3];

	private int types[]={1,0,2};

	/**
	 * Filled from the schedule reply and null before it, so the header actions check or pass it as
	 * it stands.
	 */
	private CinemaInfo cinemaInfo;//电影院信息

	private SeatPopupWindow seatPopupWindow ;
	private CouponPopupWindow couponPopupWindow;

	/**
	 * Defaults to seat selling. It decides the button text, which popup opens and whether a picked
	 * show opens seat selection.
	 */
	private int sellFlag = Constants.SELLFLAG_SEAT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paiqi_cinema1);
		initView();
	}



	/**
	 * Tab titles are built before the tabs that use them, and extras are read before the tabs and
	 * button that depend on sellFlag. The request is started last, so the handler finds every view
	 * already bound.
	 */
	private void initView() {
		// Each title is a day label, then a space, then "(MM.dd)" for today plus i days.
		for (int i = 0; i < showTitle.length; i++) {
			showTitle[i] = getShowDate(i);
		}

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layoutEmpty = this.getLayoutInflater().inflate(R.layout.layout_paiqi_empty_view, null);
		layoutEmpty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		loadingView = (LoadingView) findViewById(R.id.loading_view);
		btnPurchase = (Button) findViewById(R.id.btnPurchase);


		// The header is inflated separately and added as a list header so it scrolls with the show
		// times. Its child views are therefore looked up on it, not on the activity.
		layoutPaiqiCinemaHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_paiqi_cinema_header, null);

		View ivPhone = layoutPaiqiCinemaHeader.findViewById(R.id.ivPhone);
		ivPhone.setOnClickListener(this);

		View ivLocation = layoutPaiqiCinemaHeader.findViewById(R.id.ivLocation);
		ivLocation.setOnClickListener(this);

		View layoutFilm = layoutPaiqiCinemaHeader.findViewById(R.id.layoutFilm);
		layoutFilm.setOnClickListener(this);

		layoutExtra = (LinearLayout)  layoutPaiqiCinemaHeader.findViewById(R.id.layoutExtra);
		tvFilmName = (TextView) layoutPaiqiCinemaHeader.findViewById(R.id.tvFilmName);
		tvCinemaName = (TextView) layoutPaiqiCinemaHeader.findViewById(R.id.tvCinemaName);

		lvPaiqiCinema = (TimePointListView) findViewById(R.id.lvPaiqiCinema);
		lvPaiqiCinema.addHeaderView(layoutPaiqiCinemaHeader);
		lvPaiqiCinema.setOnTimePointItemClickListener(onTimePointItemClickListener);

		glPoster = (HomeGallery) layoutPaiqiCinemaHeader.findViewById(R.id.glPoster);
		// Selection callbacks fire only once a fling settles, so posters passed over do not each
		// reset the tabs.
		glPoster.setCallbackDuringFling(false);
		glPoster.setSpacing(5);

		glPoster.setOnItemSelectedListener(glPosterOnItemSelectedListener);

		posterGalleryAdapter = new ScheduleCinemaGalleryAdapter(context);
		glPoster.setAdapter(posterGalleryAdapter);
		// Every extra is optional. A missing cinema_id leaves cinemaId null, and it is still sent
		// as a request parameter.
		Intent intent = getIntent();
		if(intent.hasExtra("cinema_name")){
			tvTitle.setText(intent.getStringExtra("cinema_name"));
		}
		if(intent.hasExtra("cinema_id")){
			cinemaId = intent.getStringExtra("cinema_id");
		}
		if(intent.hasExtra("movie_id")){
			movieId = intent.getStringExtra("movie_id");
		}
		if(intent.hasExtra("cinema_sellflag")){
			sellFlag = intent.getIntExtra("cinema_sellflag", Constants.SELLFLAG_SEAT);
		}
		layoutTabButton = (DynamicTabLayout)findViewById(R.id.layoutTabButton);
		// Each tab shows the FilmTime at its own index, where the key is the day and the value is
		// the show times. In coupon mode the list is first told that buying is off.
		layoutTabButton.addPaiqiTab(showTitle[0],new DynamicTabLayout.TabOnClickListener() {

			@Override
			public void onClick() {
				if(sellFlag == Constants.SELLFLAG_COUPON){
					lvPaiqiCinema.setCanParchase(false);
				}
				if(currentScheduleTimeInfo != null){
					lvPaiqiCinema.setData(currentScheduleTimeInfo.getFilmValue().get(0).getValue(), 
							currentScheduleTimeInfo.getFilmValue().get(0).getKey(), cinemaInfo.getIsFlag(),layoutExtra);
				}
			}
		});

		layoutTabButton.addPaiqiTab(showTitle[1],new DynamicTabLayout.TabOnClickListener() {

			@Override
			public void onClick() {
				if(sellFlag == Constants.SELLFLAG_COUPON){
					lvPaiqiCinema.setCanParchase(false);
				}
				if(currentScheduleTimeInfo != null){
					lvPaiqiCinema.setData(currentScheduleTimeInfo.getFilmValue().get(1).getValue(), 
							currentScheduleTimeInfo.getFilmValue().get(1).getKey(),cinemaInfo.getIsFlag(),layoutExtra);
				}
			}
		});

		layoutTabButton.addPaiqiTab(showTitle[2],new DynamicTabLayout.TabOnClickListener() {

			@Override
			public void onClick() {
				if(sellFlag == Constants.SELLFLAG_COUPON){
					lvPaiqiCinema.setCanParchase(false);
				}
				if(currentScheduleTimeInfo != null){
					lvPaiqiCinema.setData(currentScheduleTimeInfo.getFilmValue().get(2).getValue(), 
							currentScheduleTimeInfo.getFilmValue().get(2).getKey(),cinemaInfo.getIsFlag(),layoutExtra);
				}
			}
		});
		// Any other sellFlag value leaves the button with its layout text and no listener.
		switch (sellFlag) {
		case Constants.SELLFLAG_SEAT:
			btnPurchase.setText("马上购票");
			btnPurchase.setOnClickListener(purchaseOnClickListener);
			break;
		case Constants.SELLFLAG_COUPON:
			btnPurchase.setText("马上购劵");
			btnPurchase.setOnClickListener(purchaseOnClickListener);
			break;			
		}
		initScheduleData();
	}


	/**
	 * Seat mode opens a popup over every day of the current film, only after a schedule has
	 * loaded. Coupon mode builds a new popup for cinemaId on each click.
	 */
	View.OnClickListener purchaseOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (sellFlag) {
			case Constants.SELLFLAG_SEAT:
				if(currentScheduleTimeInfo != null){
					seatPopupWindow = new SeatPopupWindow(context,true,onTimePointItemClickListener);
					seatPopupWindow.show(v, currentScheduleTimeInfo.getFilmValue(),"选择排期购票");
				}
				break;
			case Constants.SELLFLAG_COUPON:
				couponPopupWindow = new CouponPopupWindow(context, cinemaId, onTimePointItemClickListener);
				couponPopupWindow.clear();
				couponPopupWindow.show(v,"购票信息");
				break;
			}
		}
	};

	/**电影Gallery事件处理*/
	private AdapterView.OnItemSelectedListener glPosterOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			currentScheduleTimeInfo = (ScheduleTimeInfo)posterGalleryAdapter.getItem(position);	
			tvFilmName.setText(currentScheduleTimeInfo.getFilmName());
			// The tabs read indexes 0 to 2. A film with one day gets two empty FilmTime entries,
			// so tabs two and three show nothing instead of failing. The tabs are then
			// re-initialised for the new film.
			int filmDataSize = currentScheduleTimeInfo.getFilmValue().size();
			if(filmDataSize<3){
				for (int i = filmDataSize; i < 3; i++) {
					currentScheduleTimeInfo.getFilmValue().add(new FilmTime());
				}
			}
			layoutTabButton.init();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};


	/**从网络获取电影排期数据*/
	private void initScheduleData(){
		// The task answers through eventHandler with REQUEST_SCHEDULE_BY_CINEMA. The loading view
		// stays up until that message hides it or replaces it with the error text.
		HttpTask httpTask = new ScheduleByCinemaTask(this, eventHandler, false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cinemaId", cinemaId);
		params.put("movieId", movieId);
		httpTask.request(params);
		loadingView.showLoading(R.color.black,"正在努力加载数据...");
		loadingView.setVisibility(View.VISIBLE);
	}


	/**
	 * Created as a field of the activity on the main thread, so its messages run there and may
	 * update views.
	 */
	private Handler eventHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case HttpTask.REQUEST_SCHEDULE_BY_CINEMA:
				RequestResult result = (RequestResult)msg.obj;
				if(result.type==HttpTask.STATUS_SUCCESS){
					cinemaInfo = (CinemaInfo)result.datas.get("cinemaInfo");
					if(cinemaInfo!=null){
						tvCinemaName.setText(cinemaInfo.getName());
					}
					ArrayList<ScheduleTimeInfo> scheduleTimeInfos=(ArrayList<ScheduleTimeInfo>)result.datas.get("scheduleTimeInfos");
					// A missing or empty film list leaves the gallery and tabs untouched, but
					// loading is still hidden below.
					if(scheduleTimeInfos != null && scheduleTimeInfos.size()>0){
						posterGalleryAdapter.update(scheduleTimeInfos);

						int i = 0;
						// With no movieId the first film is chosen and its id kept. Otherwise the
						// films are searched by id, and the first film is the fallback when none
						// matches. For example, a match at index 3 selects gallery position 3.
						if(TextUtils.isEmpty(movieId)){
							if(scheduleTimeInfos.size()>0){
								movieId = scheduleTimeInfos.get(0).getFilmId();
								currentScheduleTimeInfo=scheduleTimeInfos.get(0);
							}
						}else{
							for(; i< scheduleTimeInfos.size(); i++){
								if(scheduleTimeInfos.get(i)!=null
										&& scheduleTimeInfos.get(i).getFilmId()!=null
										&& scheduleTimeInfos.get(i).getFilmId().equals(movieId)){
									currentScheduleTimeInfo=scheduleTimeInfos.get(i);
									// This selection may also reach the gallery listener, which
									// pads the same list. Both only add entries while it has fewer
									// than three, so the result is still three.
									glPoster.setSelection(i);
									break;
								}
							}
							if(currentScheduleTimeInfo == null){
								movieId = scheduleTimeInfos.get(0).getFilmId();
								currentScheduleTimeInfo = scheduleTimeInfos.get(0);
							}
						}
						if(currentScheduleTimeInfo!=null){
							tvFilmName.setText(currentScheduleTimeInfo.getFilmName());
							int filmDataSize = currentScheduleTimeInfo.getFilmValue().size();
							if(filmDataSize<3){
								for (i = filmDataSize; i < 3; i++) {
									currentScheduleTimeInfo.getFilmValue().add(new FilmTime());
								}
							}
						}
						// The tabs are rebuilt here once the current film and its padded days are
						// in place.
						layoutTabButton.init();
					}
					loadingView.setVisibility(View.GONE);
				}else{
					loadingView.showResult(R.color.black,result.message);
				}
				break;
			// Success hides the loading view, and failure shows the message on white instead of
			// black.
			case HttpTask.REQUEST_CINEMA_PURCHASE:
				RequestResult res = (RequestResult)msg.obj;
				if(res.type==HttpTask.STATUS_SUCCESS){
					loadingView.setVisibility(View.GONE);
				}else{
					loadingView.showResult(R.color.white,res.message);
				}
				break;
			default:
			}
		}
	};

	/**选座购票或者购卷按钮事件处理*/
	private TimePointListView.TimePointItemClickListener onTimePointItemClickListener = new TimePointListView.TimePointItemClickListener() {

		// In seat mode a picked show opens SeatActivity. It passes the show id, the day, the film
		// and cinema names as displayed, the current film's whole day list, and the show's time,
		// format, type and price. In coupon mode nothing happens here.
		@Override
		public void callback(String date, TimeData timeData ) {
			switch(sellFlag){
			case Constants.SELLFLAG_SEAT:// 1.马上选座 购买
			{
				Intent i = new Intent();
				i.setClass(context, SeatActivity.class);
				i.putExtra("showId", timeData.getShowId());
				i.putExtra("date", date);
				i.putExtra("movie_name", tvFilmName.getText().toString());
				i.putExtra("cinema_name", tvCinemaName.getText().toString());
				i.putExtra("filmTimes", currentScheduleTimeInfo.getFilmValue());
				i.putExtra("time", timeData.getTimePoint());
				i.putExtra("format", timeData.getMovieFormat());
				i.putExtra("type", timeData.getMovieType());
				i.putExtra("moviePrice", timeData.getMoviePrice());
				startActivity(i);
			}	
			break;
			case Constants.SELLFLAG_COUPON:// 2 马上购劵
				break;
			}
		}
	};



	/**
	 * Handles the three header views wired in initView.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivPhone:
			// Dialling needs a loaded cinema with a phone. ACTION_DIAL only opens the dialer with
			// the number filled in.
			if(cinemaInfo!=null && !TextUtils.isEmpty(cinemaInfo.getPhone())){
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+cinemaInfo.getPhone()));
				startActivity(intent);
			}
			break;
		case R.id.ivLocation:
		{
			Intent i = new Intent();
			i.setClass(context, CinemaLocationActivity.class);
			// The cinema is passed as it stands, which is null if the reply has not arrived.
			i.putExtra("data", cinemaInfo);
			i.putExtra("type", 0);
			i.putExtra("cinema_name", tvTitle.getText().toString());
			startActivity(i);
		}
		break;
		case R.id.layoutFilm:
			if(currentScheduleTimeInfo!=null){
				Intent i = new Intent();
				i. setClass(context, MovieDetailActivity1.class);
				i.putExtra("showBottom", false);
				// Concatenation turns the id into a String, so a null id is sent as the text
				// "null".
				i.putExtra("movie_id", currentScheduleTimeInfo.getFilmId()+"");
				startActivity(i);
			}
			break;
		}
	}
	/**
	 * Positive offsets use add, which carries into the next month. Negative offsets use roll,
	 * which changes only the day inside the current month. Only offsets 0, 1 and 2 get a label,
	 * and any other offset yields a string starting with a space.
	 */
	private String getShowDate(int differDay) {
		// The date pattern is wrapped in brackets and formatted with the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("(MM.dd)");
		Calendar c = Calendar.getInstance();
		if(differDay>0){
			c.add(Calendar.DAY_OF_MONTH,differDay);
		}else if(differDay<0){
			c.roll(Calendar.DAY_OF_MONTH, differDay);
		}

		String result = "";
		switch (differDay) {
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

		return result + " " + (sdf.format(c.getTime()));
	}
}
