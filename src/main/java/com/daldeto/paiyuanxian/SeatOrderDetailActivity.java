/*
 * Shows one ticket order read-only, from the SeatOrderInfo passed as the "seatOrderInfo" extra.
 * onCreate runs initView to bind the views and set the HTML notice, then initData to fill them
 * from the order; if the extra is missing, a toast is shown and the screen is left. The phone
 * field is disabled so the number cannot be edited here.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.SeatOrderInfo;

public class SeatOrderDetailActivity extends BaseActivity
{
	private TextView tvTitle;
	private TextView tvMovieName;
	private TextView tvMovieType;
	private TextView tvCinemaName;
	private TextView tvPlayTime;
	private TextView tvSeatNum;
	private TextView tvTotalPrice;
	private TextView tvSubmitDes;
	private EditText mEditPhoneNum;
	private TextView tvCode;

	private SeatOrderInfo seatOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_order_detail);

		initView();
		// Must run after initView, since it writes into the views bound there; a null order leaves
		// them as laid out.
		initData();
	}

	private void initView()
	{
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.tx_title_order_detail);

		tvMovieName = (TextView) findViewById(R.id.tvMovieName);
		tvMovieType = (TextView) findViewById(R.id.tvMovieType);
		tvSubmitDes = (TextView) findViewById(R.id.tvSubmitDes);
		tvSubmitDes
				.setText(Html
						.fromHtml("*请确认号码无误，以免影响接收电子票"
								+ " <p>"
								+ "*因运营商短信业务调整，部分用户可能无法接收取票短信，订票成功后可在网站或手机客户端“<font color=\"#ED3D34\">我的订单</font>”查询取票码。"
								+ " </p>"));

		tvCinemaName = (TextView) findViewById(R.id.tvCinemaName);
		tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
		tvSeatNum = (TextView) findViewById(R.id.tvSeatNum);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		mEditPhoneNum = (EditText) findViewById(R.id.edit_phone_num);
		mEditPhoneNum.setEnabled(false);
		tvCode = (TextView) findViewById(R.id.tvCode);

	}

	private void initData()
	{
		seatOrderInfo = (SeatOrderInfo) getIntent().getSerializableExtra(
				"seatOrderInfo");

		if (seatOrderInfo == null)
		{
			showToastLong("数据丢失，请重试.");
			onBackPressed();
		}
		else
		{
			tvMovieName.setText(seatOrderInfo.getMovieName());

			tvCinemaName.setText(seatOrderInfo.getCinemaName() + " "
					+ seatOrderInfo.getHallName());

			tvPlayTime.setText(seatOrderInfo.getShowDate() + " "
					+ seatOrderInfo.getShowTime());

			// Shows the ticket count then the seat text in brackets, e.g. "2张 （…）".
			tvSeatNum.setText(String.format("%d张 （%s）", seatOrderInfo.getCount(),
					seatOrderInfo.getSeatInfo()));

			tvTotalPrice.setText("￥ " + String.valueOf(seatOrderInfo.getAmount()));

			tvCode.setText(seatOrderInfo.getTicketCode());

			mEditPhoneNum.setText(seatOrderInfo.getMobile());
			
			// Replaces the HTML notice set in initView with the order's own message.
			tvSubmitDes.setText(seatOrderInfo.getMsg());
		}
	}

	/**
	 * Turns text like "3:5|3:6" into "3排5座 3排6座 ", ending with a space; segments without exactly
	 * one colon are skipped, and null gives an empty string.
	 */
	private String formatSeatInfo(String str)
	{
		String retStr = "";

		if (str != null)
		{
			String[] seat = str.split("\\|"); // 座位
			for (int i = 0; i < seat.length; i++)
			{
				String[] seatInfo = seat[i].split("\\:");
				if (seatInfo.length == 2)
				{
					String str1 = seatInfo[0] + "排" + seatInfo[1] + "座" + " ";
					retStr = retStr + str1;
				}
			}
		}
		return retStr;
	}

}
