/*
 * Binds coupon orders to rows. update swaps the list and triggers a redraw, and getView fills a
 * cached holder with the cinema name, a coupon label derived from getProductSize, the validity end
 * and the order time.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.CouponOrderPayInfo;

import java.util.ArrayList;

/**
 * 通兑券订单列表，每行显示影院、券种、有效期和下单时间。
 */
public class CouponOrderAdapter extends BaseAdapter {

	private LayoutInflater mlayoutInflater = null;
	/**
	 * update(null)会清空列表，此时getCount为0
	 */
	private ArrayList<CouponOrderPayInfo> datas = null;

	public CouponOrderAdapter(Context context) {
		mlayoutInflater = LayoutInflater.from(context);
	}

	public void update(ArrayList<CouponOrderPayInfo> data) {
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
		if (convertView == null) {
			// The four text views are found once per inflated row and kept in the holder tag for
			// reuse.
			convertView = mlayoutInflater.inflate(R.layout.item_coupon, null);
			ViewHolder holder = new ViewHolder();
			holder.tvCinemaName = (TextView) convertView.findViewById(R.id.tvCinemaName);
			holder.tvProductType = (TextView) convertView.findViewById(R.id.tvProductType);
			holder.tvHotsellEnd = (TextView) convertView.findViewById(R.id.tvHotsellEnd);
			holder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		CouponOrderPayInfo info = datas.get(position);
		holder.tvCinemaName.setText(info.getCinemaName());
		// 券种与订单详情页相同：1 2D，2 3D，3 3.4D，4 IMAX，5 点卡，其他不显示
		switch (info.getProductSize()) {
		case 1:
			holder.tvProductType.setText("2D通兑劵");
			break;
		case 2:
			holder.tvProductType.setText("3D通兑劵");
			break;
		case 3:
			holder.tvProductType.setText("3.4D通兑劵");
			break;
		case 4:
			holder.tvProductType.setText("IMAX通兑劵");
			break;
		case 5:
			holder.tvProductType.setText("点卡");
			break;
		default:
			// Clearing the text matters because a recycled row would otherwise keep the previous
			// order's label.
			holder.tvProductType.setText("");
			break;
		}
		// A null value prints as the word null after the prefix, because string concatenation does
		// that.
		holder.tvHotsellEnd.setText("有效期至：" + info.getHotsellEnd());
		holder.tvOrderTime.setText("下单时间：" + info.getOrderTime());
		return convertView;
	}

	class ViewHolder {
		public TextView tvCinemaName;
		public TextView tvProductType;
		public TextView tvHotsellEnd;
		public TextView tvOrderTime;
	}

}
