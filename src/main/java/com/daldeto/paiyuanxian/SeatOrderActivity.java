/*
 * Lists the user's ticket orders in an unpaid tab and a paid tab and routes a tapped order by its
 * status. Statuses 1 and 5 open the payment screen for a result, 2 only shows an expired notice,
 * and 3, 4, 6 and 7 open the read-only detail screen; any other status does nothing. When a screen
 * started for a result returns SeatActivity.RESULT_FINISH, the list is reloaded.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.view.DynamicTabLayout;
import com.daldeto.paiyuanxian.view.SeatOrderListView;

public class SeatOrderActivity extends BaseActivity
{
	private SeatOrderListView seatOrderListView;

	/**
	 * 列表点击事件监听器
	 */
	private OnItemClickListener orderItemClickListener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Takes the item from the list's adapter by position; a null item is ignored.
			SeatOrderInfo orderInfo = (SeatOrderInfo) seatOrderListView
					.getAdapter().getItem(position);

			if (orderInfo != null)
			{
				int status = orderInfo.getOrderStatus();

				switch (status)
				{
				case 1: // 进入支付界面
				case 5:
					Intent intent = new Intent(SeatOrderActivity.this,
							SeatOrderPayActivity.class);
					intent.putExtra("seatOrderInfo", orderInfo);
					intent.putExtra("from", "SeatOrderActivity");
					// Started for a result so a finished payment can trigger refreshList in
					// onActivityResult.
					startActivityForResult(intent, 0);
					onGoTransition();
					break;
				case 2: // 已过期 提示订单已过期
					showToastLong("抱歉，此订单已过期失效.");
					break;
				case 3:
				case 4:
				case 6:
				case 7: // 进入订单详情
					Intent detailIntent = new Intent(SeatOrderActivity.this,
							SeatOrderDetailActivity.class);
					detailIntent.putExtra("seatOrderInfo", orderInfo);
					startActivity(detailIntent);
					onGoTransition();
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seat_order);

		initView();
	}

	public void initView()
	{
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.user_t_order);

		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// 影票订单列表
		seatOrderListView = (SeatOrderListView) findViewById(R.id.list_order);
		seatOrderListView.setOnItemClickListener(orderItemClickListener);

		View emptyView = LayoutInflater.from(this).inflate(
				R.layout.layout_empty_view, null);
		// Fills the parent, which becomes this view's container just below.
		emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		TextView tvContent = (TextView) emptyView.findViewById(R.id.tv_content);
		tvContent.setText("暂无订单");
		emptyView.setVisibility(View.GONE);
		((ViewGroup) seatOrderListView.getParent()).addView(emptyView);
		seatOrderListView.setEmptyView(emptyView);

		DynamicTabLayout layoutTabButton = (DynamicTabLayout) findViewById(R.id.layoutTabButton);

		// Tabs are added in display order, and each one's callback binds the matching order set to
		// the same list.
		layoutTabButton.addTab("未支付", R.drawable.btn_tab_unpay,
				new DynamicTabLayout.TabOnClickListener()
				{

					@Override
					public void onClick()
					{
						seatOrderListView.bindUnpaidOrder();
					}
				});

		layoutTabButton.addTab("已支付", R.drawable.btn_tab_paid,
				new DynamicTabLayout.TabOnClickListener()
				{

					@Override
					public void onClick()
					{
						seatOrderListView.bindPaidOrder();
					}
				});

		// Called after every addTab so the layout sets up with both tabs present.
		layoutTabButton.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
		case SeatActivity.RESULT_FINISH:
			// Reloads so orders whose status changed during payment show up in their new state.
			seatOrderListView.refreshList();
			break;
		}
	}
}
