/*
 * Shows the seat map for one screening, lets the user pick seats and turns the picks into an order
 * for OrderSubmitActivity. Each onResume clears the map and calls initSeatInfo, whose request
 * answers through eventHandler; the handler sizes and fills seatView, seatNumberView and
 * screenView from the returned hall data. Taps on the map reach seatSeleteListener, which rebuilds
 * the strip of chosen-seat buttons; tapping a button hands that seat back to seatView. Picking
 * another time in the schedule popup reloads the map for that show and overwrites the show fields
 * that confirming later reads.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.ConfirmOrderInfo;
import com.daldeto.paiyuanxian.bean.FilmTime;
import com.daldeto.paiyuanxian.bean.HallInfo;
import com.daldeto.paiyuanxian.bean.TimeData;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.TicketShowSeatTask;
import com.daldeto.paiyuanxian.seat.ScreenView;
import com.daldeto.paiyuanxian.seat.SeatInfo;
import com.daldeto.paiyuanxian.seat.SeatNumberView;
import com.daldeto.paiyuanxian.seat.SeatSeleteListener;
import com.daldeto.paiyuanxian.seat.SeatView;
import com.daldeto.paiyuanxian.util.UIUtil;
import com.daldeto.paiyuanxian.view.SeatPopupWindow;
import com.daldeto.paiyuanxian.view.TimePointListView.TimePointItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SortedMap;

public class SeatActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Request code for the order screen; onActivityResult checks only the result code, so this
	 * value is never compared there.
	 */
	private static final int REQUEST_CODE = 0x12d;
	/**
	 * Result code that makes this screen finish; SeatOrderActivity also treats it as its signal to
	 * refresh its list.
	 */
	public static final int RESULT_FINISH = 0x12e;

	TextView tvFilmDate;
	TextView tvFilmTime;
	ImageButton btnBack;
	Button btnSure;
	private LinearLayout layoutSelectSeatIn;
	private HorizontalScrollView svSelectSeat;
	Button btnChangeSchedule;
	TextView tvTitle;
	boolean isShowSeat = false;

	private SeatView seatView;
	private ScreenView screenView;
	private SeatNumberView seatNumberView;
	private SeatPopupWindow seatPopupWindow;
	/**
	 * Stays null until a seat request succeeds, and confirming is refused while it is null.
	 */
	HallInfo hallInfo;

	ArrayList<FilmTime> currentFilmTimes;
	private String movieFormat = "";
	private String movieType = "";
	private String movieName = "";
	private String cinemaName = "";
	private double moviePrice = 0.00;
	private String movieDate = "";
	private String movieTime = "";
	private String showId = "";

	private TimePointItemClickListener onTimePointItemClickListener = new TimePointItemClickListener()
	{
		@Override
		public void callback(String date, TimeData data)
		{
			// Drops the old map and selection before the new show's seats load, so seats from two
			// shows are never mixed.
			seatView.clear();
			// Uses the callback's arguments rather than the fields, which are updated just after,
			// so the request already targets the new show.
			initSeatInfo(data.getShowId(), date, data.getTimePoint(),
					data.getMovieFormat(), data.getMovieType());
			showId = data.getShowId();
			movieDate = date;
			movieTime = data.getTimePoint();
			movieFormat = data.getMovieFormat();
			movieType = data.getMovieType();
			moviePrice = data.getMoviePrice();
			seatPopupWindow.hide();
		}
	};

	private SeatSeleteListener seatSeleteListener = new SeatSeleteListener()
	{
		@Override
		public void onSelete(boolean isSelete,
				ArrayList<SeatInfo> allSelectSeat, SeatInfo selectSeat)
		{
			// Rebuilds the whole strip from allSelectSeat on every change instead of using
			// isSelete or selectSeat, so the buttons always match the full current selection.
			layoutSelectSeatIn.removeAllViews();
			
			for (int i = 0; i < allSelectSeat.size(); i++)
			{
				View view = LayoutInflater.from(SeatActivity.this).inflate(R.layout.merge_seat_button,
						null);
				Button button = (Button) view.findViewById(R.id.btnCommon);
				String row = allSelectSeat.get(i).rowId + "排";
				String col = allSelectSeat.get(i).columnId + "座";
				button.setText(row + col);
				// The SeatInfo stored as tag is what removeClickListener reads back to know which
				// seat to remove.
				button.setTag(allSelectSeat.get(i));
				button.setOnClickListener(removeClickListener);
				layoutSelectSeatIn.addView(view);
			}

			// Hides the scroll strip when no seats are chosen, e.g. after the last button is
			// removed.
			if (layoutSelectSeatIn.getChildCount() == 0)
				svSelectSeat.setVisibility(View.GONE);
			else
				svSelectSeat.setVisibility(View.VISIBLE);
		}
	};

	private OnClickListener removeClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			SeatInfo info = (SeatInfo) v.getTag();
			seatView.seatRemove(info);
		}
	};

	/**
	 * Created on the main thread, so results from the seat task are handled there and may touch
	 * the views directly; only the show-seat request type is handled.
	 */
	private Handler eventHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case HttpTask.REQUEST_TICKET_SHOW:
				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS)
				{
					// 座位数据
					@SuppressWarnings("unchecked")
					SortedMap<Integer, ArrayList<SeatInfo>> seatInfosMap = (SortedMap<Integer, ArrayList<SeatInfo>>) result.datas.get("seatInfosMap");
					// 影厅信息
					hallInfo = (HallInfo) result.datas.get("hallInfo");
					// 行座位号
					@SuppressWarnings("unchecked")
					SortedMap<Integer, String> seatNumberMap = (SortedMap<Integer, String>) result.datas.get("seatNumberMap");
					// Row labels, map size, screen name and seat data are all set before
					// invalidate, so the first redraw uses the new hall.
					seatNumberView.setSeatNumberInfo(seatNumberMap);
					// 座位行列
					seatView.setRow(hallInfo.getMaxRownum() + 1);
					// Sized one past the largest number, so a hall whose highest column number is
					// 11 gets 12 columns.
					seatView.setColumn(hallInfo.getMaxColumn() + 1);
					// 电影银幕
					screenView.setScreenName(hallInfo.getHallName());
					seatView.setSeatData(seatInfosMap);
					seatView.invalidate();
				}
				else
				{
					// 显示错误信息
					UIUtil.showMessageText(context, result.message);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seat);
		initView();
		initData();
	}

	// 初始化界面控件
	private void initView()
	{
		tvFilmDate = (TextView) findViewById(R.id.tv_film_date);
		tvFilmTime = (TextView) findViewById(R.id.tv_film_time);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);

		layoutSelectSeatIn = (LinearLayout) findViewById(R.id.layout_select_seat_in);
		svSelectSeat = (HorizontalScrollView) findViewById(R.id.svSelectSeat);

		btnChangeSchedule = (Button) findViewById(R.id.btnChangeSchedule);
		btnChangeSchedule.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		seatView = (SeatView) findViewById(R.id.seat_view);
		seatNumberView = (SeatNumberView) findViewById(R.id.seat_number_view);
		screenView = (ScreenView) findViewById(R.id.screen_view);
		// Both views listen to zoom on the seat map so the row labels and screen banner scale with
		// it.
		seatView.addSeatZoomListener(seatNumberView);
		seatView.addSeatZoomListener(screenView);

		seatPopupWindow = new SeatPopupWindow(context, false,
				onTimePointItemClickListener);

		seatView.setSeatSeleteListener(seatSeleteListener);
	}

	// 初始化界面数据
	private void initData()
	{
		// 获取传递数据
		Intent intent = getIntent();
		showId = intent.getStringExtra("showId");
		currentFilmTimes = intent.getParcelableArrayListExtra("filmTimes");
		movieDate = intent.getStringExtra("date");
		movieTime = intent.getStringExtra("time");
		movieFormat = intent.getStringExtra("format");
		movieType = intent.getStringExtra("type");

		movieName = intent.getStringExtra("movie_name");
		cinemaName = intent.getStringExtra("cinema_name");
		moviePrice = intent.getDoubleExtra("moviePrice", 0.00);

		tvTitle.setText(movieName);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		seatView.clear();
		layoutSelectSeatIn.removeAllViews();
		svSelectSeat.setVisibility(View.GONE);

		// Runs on first show and on every return, e.g. back from the order screen, so availability
		// is fetched again and earlier picks are dropped.
		initSeatInfo(showId, movieDate, movieTime, movieFormat, movieType);
	}

	/**
	 * 加载座位信息
	 * 
	 * @param showId
	 */
	private void initSeatInfo(String showId, String date, String time,
			String format, String type)
	{
		// Posts its result to eventHandler under HttpTask.REQUEST_TICKET_SHOW; only the show id is
		// sent, date and time just label the header.
		HttpTask seatTask = new TicketShowSeatTask(SeatActivity.this,
				eventHandler, true);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("showId", showId);
		seatTask.request(param);

		tvFilmDate.setText(String.format("%s", getShowDate(date)));
		tvFilmTime.setText(String.format("%s %s%s", time, format, type));
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.btnChangeSchedule:
			seatPopupWindow.show(v, currentFilmTimes, "更改排期");
			break;
		case R.id.btn_sure:
			// Needs checkSeatRules to accept the picks and a loaded hall, because the hall name
			// and show id come from hallInfo.
			if (seatView.checkSeatRules() && hallInfo != null)
			{
				ConfirmOrderInfo confirmOrderInfo = new ConfirmOrderInfo();
				confirmOrderInfo.cinemaName = cinemaName;
				confirmOrderInfo.currentTime = System.currentTimeMillis();
				confirmOrderInfo.hallName = hallInfo.getHallName();
				confirmOrderInfo.movieFormat = movieFormat;
				confirmOrderInfo.movieName = movieName;
				confirmOrderInfo.movieType = movieType;
				confirmOrderInfo.movieTime = movieDate + " " + movieTime;
				confirmOrderInfo.showId = hallInfo.getShowId();

				String seatTicket = "";
				String seatId = "";
				String seatNo = "";

				ArrayList<SeatInfo> selectSeats = seatView.getSelectSeatInfo();

				// Builds three joined strings with separators only between seats; two seats at row
				// 3 columns 5 and 6 give seatTicket "3:5|3:6" and seatId "3排5座 3排6座", and seatNo
				// uses "|" the same way.
				for (int i = 0; i < selectSeats.size(); i++)
				{
					SeatInfo seatInfo = selectSeats.get(i);
					seatTicket += seatInfo.rowId + ":" + seatInfo.columnId;
					seatId += seatInfo.rowId + "排" + seatInfo.columnId + "座";
					seatNo += seatInfo.seatNo;

					if (i != selectSeats.size() - 1)
					{
						seatTicket += "|";
						seatNo += "|";
						seatId += " ";
					}
				}

				confirmOrderInfo.seatTicket = seatTicket;
				confirmOrderInfo.seatId = seatId;
				confirmOrderInfo.seatNo = seatNo;
				confirmOrderInfo.singlePrice = moviePrice;
				confirmOrderInfo.ticketCount = selectSeats.size();
				// Total is count times unit price, e.g. 2 seats at 35.0 give 70.0; the price
				// follows the last chosen schedule or the launch extra.
				confirmOrderInfo.allPrice = confirmOrderInfo.ticketCount
						* confirmOrderInfo.singlePrice;

				Intent intent = new Intent(SeatActivity.this,
						OrderSubmitActivity.class);
				intent.putExtra("confirmOrderInfo", confirmOrderInfo);
				startActivityForResult(intent, REQUEST_CODE);
				onGoTransition();
			}
			break;
		}
	}

	/**
	 * 获取播放日期
	 * 
	 * @param normalDate
	 */
	private String getShowDate(String normalDate)
	{
		String result = "";
		SimpleDateFormat normalDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		SimpleDateFormat showDateFormat = new SimpleDateFormat("MM月dd日");
		Calendar srcCalendar = Calendar.getInstance();

		Calendar currentCalendar = Calendar.getInstance();

		Calendar tomorrowCalendar = Calendar.getInstance();
		tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);

		Calendar strangeCalendar = Calendar.getInstance();
		strangeCalendar.add(Calendar.DAY_OF_YEAR, 2);

		try
		{
			srcCalendar.setTime(normalDateFormat.parse(normalDate));
			// Compares the input text with each reference day formatted as yyyy-MM-dd, so the
			// match depends on the input using that exact pattern.
			if (normalDate.equals(normalDateFormat.format(currentCalendar
					.getTime())))
				result = "今天";
			else if (normalDate.equals(normalDateFormat
					.format(tomorrowCalendar.getTime())))
				result = "明天";
			else if (normalDate.equals(normalDateFormat
					.format(strangeCalendar.getTime())))
				result = "后天";

			result += " " + showDateFormat.format(srcCalendar.getTime());

		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = "";
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
		// Other result codes are ignored and this screen stays open.
		case SeatActivity.RESULT_FINISH:
			finish();
			break;
		}
	}

}
