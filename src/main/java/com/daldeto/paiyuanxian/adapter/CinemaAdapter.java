/*
 * Lists cinemas as rows showing name, address, price and distance, and opens a cinema's schedule
 * when its row is tapped. update stores the cinema list together with the movie id and sell flag.
 * getView binds each row and puts the CinemaInfo in the row's tag. The shared click listener reads
 * that tag back and forwards it, along with the stored movie id and sell flag, to
 * ScheduleByCinemaActivity. The click therefore relies on update having been called first.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.ScheduleByCinemaActivity;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CinemaAdapter extends BaseAdapter {

	ArrayList<CinemaInfo> datas = new ArrayList<CinemaInfo>();
	private String movieId;
	private int sellFlag;

	/**
	 * A null result becomes an empty list, so getCount returns 0 instead of throwing. movieId and
	 * sellFlag are saved here because the click listener sends them with every tap.
	 */
	public void update(ArrayList<CinemaInfo> result, String movieId, int sellFlag) {
		this.movieId = movieId;
		this.sellFlag = sellFlag;
		if (null == result) {
			result = new ArrayList<CinemaInfo>();
		}
		
		this.datas = result;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// The inflater is fetched from the parent's context on every call, since this adapter
		// keeps no Context of its own.
		LayoutInflater mLayoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == cv) {
			ViewHolder holder = new ViewHolder();
			cv= mLayoutInflater.inflate(R.layout.item_cinema_info, null);
			holder.layoutItem = cv.findViewById(R.id.layoutItem);
			holder.tvCinemaName = (TextView)cv.findViewById(R.id.tv_cinema_name);
			holder.tvPrice = (TextView)cv.findViewById(R.id.tv_price);
			holder.tvCinemaDistance = (TextView)cv.findViewById(R.id.tv_cinema_distance);
			holder.tvCinemaAddress = (TextView)cv.findViewById(R.id.tv_cinema_address);
			holder.line = cv.findViewById(R.id.line);
			cv.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)cv.getTag();
		CinemaInfo data = datas.get(position);
		// The divider is hidden only on the last row. With 4 cinemas, position 3 hides it and
		// positions 0 to 2 show it. Both branches must set visibility because row views are
		// recycled.
		if (this.datas.size() == (position+1)) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		
		// The tag ties the tapped row to its CinemaInfo, so one shared listener can serve every
		// row.
		holder.layoutItem.setTag(data);
		holder.layoutItem.setOnClickListener(this.cinemaInfoClickListener);
		holder.tvCinemaAddress.setText(data.getAddress());
		holder.tvCinemaName.setText(data.getName());
		float salePrice = 0.0f;
		// getSalePrice must not be null, since length() is called on it directly. An empty string
		// leaves the price text blank.
		if (data.getSalePrice().length() != 0) { //价格要被转换一下,转换不了就用0
			try {
				salePrice = Float.parseFloat((data.getSalePrice()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// "35" shows as "￥35.0". A string that fails to parse, such as "abc", is caught and
			// shows as "￥0.0".
			holder.tvPrice.setText(String.format("￥%.1f", salePrice));
		} else {
			holder.tvPrice.setText("");
		}
 		String distance = "";
 		// A distance of 0 makes the view INVISIBLE rather than GONE, so the row layout keeps its
 		// space.
 		if (data.getDistance() != 0) {
	 		// The distance is in metres and is shown in km with one decimal, so 1500 becomes
	 		// "1.5km".
	 		distance = String.format("%.1fkm", ((float)data.getDistance())/1000.0f);
	 		holder.tvCinemaDistance.setText(distance);
	 		holder.tvCinemaDistance.setVisibility(View.VISIBLE);
 		} else {
 			holder.tvCinemaDistance.setVisibility(View.INVISIBLE);
 		}
		return cv;
	}
	
	class ViewHolder {
		public TextView tvCinemaName;
		public TextView tvCinemaAddress;
		public TextView tvCinemaDistance;
		public View layoutItem;
		public TextView tvPrice;
		View line;
	}
	
	/**
	 * Logs an Umeng "dianyingyuan" event with the cinema's name, then starts the schedule screen
	 * using the context of the tapped view.
	 */
	private View.OnClickListener cinemaInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CinemaInfo info = (CinemaInfo)v.getTag();
			
			//友盟统计
			HashMap<String, String> dianyingyuanValue = new HashMap<String, String>();
			dianyingyuanValue.put("name", info.getName());
			MobclickAgent.onEvent(v.getContext(), "dianyingyuan", dianyingyuanValue);
			
    		Intent intent = new Intent(v.getContext(), ScheduleByCinemaActivity.class);
    		// Appending "" sends the id as a String extra, whatever type getId returns.
    		intent.putExtra("cinema_id", info.getId() + "");
			intent.putExtra("cinema_name", info.getName());
			intent.putExtra("cinema_address", info.getAddress());
			intent.putExtra("has_purchase", info.getIsBuy());
			intent.putExtra("cinema_sellflag", CinemaAdapter.this.sellFlag);
			intent.putExtra("movie_id", CinemaAdapter.this.movieId);
			v.getContext().startActivity(intent);
	    }
	}; 
}
