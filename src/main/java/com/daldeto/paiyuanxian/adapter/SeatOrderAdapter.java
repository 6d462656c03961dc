/*
 * Lists ticket orders, showing for each its movie, cinema, optional phone number, optional ticket
 * redemption code and a coloured status label. Rows reuse views through a ViewHolder stored in the
 * row's tag. update() replaces the list, and a null list counts as empty in getCount and getItem.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;

import java.util.ArrayList;

public class SeatOrderAdapter extends BaseAdapter {

	private LayoutInflater mlayoutInflater = null;
	/**
	 * Stays null until the first update(), which is why getCount and getItem check for null.
	 */
	private ArrayList<SeatOrderInfo> datas = null;
	
	public SeatOrderAdapter(Context context) {
		mlayoutInflater = LayoutInflater.from(context);
	}

	public void update(ArrayList<SeatOrderInfo> data) {
		this.datas = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlayoutInflater.inflate(R.layout.item_order, null);
			holder.tvMovieName = (TextView) convertView
					.findViewById(R.id.tvMovieName);
			holder.tvCinemaName = (TextView) convertView
					.findViewById(R.id.tvCinemaName);
			holder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
			holder.tvMoblie = (TextView) convertView
					.findViewById(R.id.tvMoblie);
			holder.tvOrderStatus = (TextView) convertView
					.findViewById(R.id.tvOrderStatus);
			convertView.setTag(holder);
		}
		// The holder is read from the tag on both paths; for a new row it was just stored above.
		holder = (ViewHolder) convertView.getTag();

		SeatOrderInfo modelRight = datas.get(position);
		holder.tvMovieName.setText(modelRight.getMovieName());
		holder.tvCinemaName.setText(modelRight.getCinemaName());
		String moblie = modelRight.getMobile();
		// A phone number that is null, empty or only whitespace hides its line. Otherwise it is
		// shown with a "phone number:" prefix.
		if (moblie == null || "".equals(moblie.trim())) {
			holder.tvMoblie.setVisibility(View.GONE);
		} else {
			holder.tvMoblie.setText("手机号：" + moblie);
			holder.tvMoblie.setVisibility(View.VISIBLE);
		}
		String ticketCode = modelRight.getTicketCode();
		// The redemption code follows the same rule as the phone number, with a "redemption code:"
		// prefix.
		if (ticketCode == null || "".equals(ticketCode.trim())) {
			holder.tvCode.setVisibility(View.GONE);
		} else {
			holder.tvCode.setText("兑票码：" + ticketCode);
			holder.tvCode.setVisibility(View.VISIBLE);
		}

		int orderStatus = modelRight.getOrderStatus();
		// Statuses 1 and 5 both read as awaiting payment. 2 is expired and 3 is purchase failed,
		// both in the red resource colour. 4 is success and 6 is ticket issuing. Any other value,
		// e.g. 0 or 7, falls to the default and shows as refunded.
		switch (orderStatus) {
		case 1:
		case 5:
			holder.tvOrderStatus.setText("等待支付");
			holder.tvOrderStatus.setTextColor(0xFFFF9600);
			break;
		case 2:
			holder.tvOrderStatus.setText("订单失效");
			holder.tvOrderStatus.setTextColor(convertView.getContext().getResources().getColor(R.color.red));
			break;
		case 3:
			holder.tvOrderStatus.setText("购票失败");
			holder.tvOrderStatus.setTextColor(convertView.getContext().getResources()
					.getColor(R.color.red));
			break;
		case 4:
			holder.tvOrderStatus.setText("交易成功");
			holder.tvOrderStatus.setTextColor(0xFF57B206);
			break;
		case 6:
			holder.tvOrderStatus.setText("正在出票中");
			holder.tvOrderStatus.setTextColor(0xFF57B206);
			break;
		default:
			holder.tvOrderStatus.setText("退款成功");
			holder.tvOrderStatus.setTextColor(0xFF57B206);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvMovieName;
		public TextView tvCinemaName;
		public TextView tvCode;
		public TextView tvMoblie;
		public TextView tvOrderStatus;
	}

}
