/*
 * Groups cinemas under pinned area headers and lets a tap on a header open a popup listing areas
 * with their list positions. update stores the areas and builds cinemaAreaPosition, which maps
 * each area name to the flat list index of its header. The header click listener passes that map
 * to CinemaAreaPopupWindow. Item rows bind and open ScheduleByCinemaActivity the same way
 * CinemaAdapter does, using the movie id and sell flag saved by update.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.ScheduleByCinemaActivity;
import com.daldeto.paiyuanxian.bean.CinemaArea;
import com.daldeto.paiyuanxian.bean.CinemaInfo;
import com.daldeto.paiyuanxian.view.CinemaAreaPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class CinemaSectionedAdapter extends SectionedBaseAdapter {

	ArrayList<CinemaArea> datas = new ArrayList<CinemaArea>();
	/**
	 * LinkedHashMap keeps areas in list order. A repeated area name overwrites the earlier
	 * position but keeps its first place in the order.
	 */
	public LinkedHashMap<String, Integer> cinemaAreaPosition = new LinkedHashMap<String, Integer>();
	private String movieId;
	private int sellFlag;
	private CinemaAreaPopupWindow cinemaAreaPopupWindow;
	
	public CinemaSectionedAdapter(CinemaAreaPopupWindow cinemaAreaPopupWindow) {
		this.cinemaAreaPopupWindow = cinemaAreaPopupWindow;
	}
	
	/**
	 * result must be non-null, because the loop calls size() on it. The map is cleared first so
	 * areas from a previous load do not remain.
	 */
	public void update(ArrayList<CinemaArea> result, String movieId, int sellFlag) {
		this.cinemaAreaPosition.clear();
		this.datas = result;
		this.movieId = movieId;
		this.sellFlag = sellFlag;
		
		// 每个区域在列表中的起始位置，区域头也占一行
		int nowPosition = 0;
		// Each area takes one header row plus its cinema rows. With area A holding 3 cinemas and B
		// holding 2, A maps to 0 and B to 4, and the next area would start at 7.
		for (int i = 0; i < result.size(); i++) {
			CinemaArea cinemaArea = result.get(i);
			cinemaAreaPosition.put(cinemaArea.getAreaName(), nowPosition);
			int cinemaSize = cinemaArea.getAreaValue().size();
			nowPosition += (cinemaSize+1);
		}

		this.notifyDataSetChanged();
	}
	
	/**
	 * getItem and getItemId return placeholders. The row and header views read datas directly
	 * instead.
	 */
	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return datas.size();
	}

	@Override
	public int getCountForSection(int section) {
		// An area with an empty cinema list still gets a header but no rows.
		return datas.get(section).getAreaValue().size();
	}

	@Override
	public View getItemView(int section, int position, View cv, ViewGroup parent) {
		LayoutInflater mLayoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == cv) {
			ItemViewHolder holder = new ItemViewHolder();
			cv= mLayoutInflater.inflate(R.layout.item_cinema_info, null);
			holder.layoutItem = cv.findViewById(R.id.layoutItem);
			holder.tvCinemaName = (TextView)cv.findViewById(R.id.tv_cinema_name);
			holder.tvPrice = (TextView)cv.findViewById(R.id.tv_price);
			holder.tvCinemaDistance = (TextView)cv.findViewById(R.id.tv_cinema_distance);
			holder.tvCinemaAddress = (TextView)cv.findViewById(R.id.tv_cinema_address);
			holder.line = cv.findViewById(R.id.line);
			cv.setTag(holder);
		}
		
		ItemViewHolder holder = (ItemViewHolder)cv.getTag();
		CinemaInfo data = datas.get(section).getAreaValue().get(position);
		// The divider is hidden only after the last cinema of each section, so a section's final
		// row has no line before the next header.
		if (this.datas.get(section).getAreaValue().size() == (position+1)) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		
		holder.layoutItem.setTag(data);
		holder.layoutItem.setOnClickListener(this.cinemaInfoClickListener);
		holder.tvCinemaAddress.setText(data.getAddress());
		holder.tvCinemaName.setText(data.getName());
		// The price view is forced visible on every bind, so a recycled row always shows it.
		holder.tvPrice.setVisibility(View.VISIBLE);
		float salePrice = 0.0f;
		if (data.getSalePrice().length() != 0) { //价格要被转换一下,转换不了就用0
			try {
				salePrice = Float.parseFloat((data.getSalePrice()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.tvPrice.setText(String.format("￥%.1f", salePrice));
		} else {
			holder.tvPrice.setText("");
		}
 		String distance = "";
 		if (data.getDistance() != 0) {
	 		distance = String.format("%.1fkm", ((float)data.getDistance())/1000.0f);
	 		holder.tvCinemaDistance.setText(distance);
	 		holder.tvCinemaDistance.setVisibility(View.VISIBLE);
 		} else {
 			holder.tvCinemaDistance.setVisibility(View.INVISIBLE);
 		}
		return cv;
	}

	@Override
	public View getSectionHeaderView(int section, View cv, ViewGroup parent) {
		// A header view is inflated only when no view can be recycled. Its text, tag and listener
		// are set again on every call.
		if (null == cv) {
			LayoutInflater mLayoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cv= mLayoutInflater.inflate(R.layout.item_cinema_area, null);
		}
		CinemaArea cinemaArea = datas.get(section);
		// The tag carries the area name for cinemaAreaClickListener, which reads it back with
		// toString.
		cv.setTag(cinemaArea.getAreaName());
		TextView areaTextView = ((TextView)cv.findViewById(R.id.tv_cinema_area));
		areaTextView.setText(cinemaArea.getAreaName());
		TextView nameTextView = ((TextView)cv.findViewById(R.id.tv_cinema_num));
		// Shows the section's cinema count in brackets, for example "(3)" for three cinemas.
		nameTextView.setText(String.format("(%d)", datas.get(section).getAreaValue().size()));
		cv.setOnClickListener(cinemaAreaClickListener);
		return cv;
	}
	
	@Override
	public void onOver(PinnedHeaderListView pinnedHeaderListView) {
		if (pinnedHeaderListView.getCurrentHeader() != null) {
			pinnedHeaderListView.getCurrentHeader();
		}
	}
	
	@Override
	public void onEndOver(PinnedHeaderListView pinnedHeaderListView) {
		if (pinnedHeaderListView.getCurrentHeader() != null) {
			pinnedHeaderListView.getCurrentHeader();
		}
	}
	
	class ItemViewHolder {
		public TextView tvCinemaName;
		public TextView tvCinemaAddress;
		public TextView tvCinemaDistance;
		
		public View layoutItem;
		public TextView tvPrice;
		View line;
	}
	
	private View.OnClickListener cinemaInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CinemaInfo info = (CinemaInfo)v.getTag();
			
			//友盟统计
			HashMap<String, String> dianyingyuanValue = new HashMap<String, String>();
			dianyingyuanValue.put("name", info.getName());
			MobclickAgent.onEvent(v.getContext(), "dianyingyuan", dianyingyuanValue);
			
    		Intent intent = new Intent(v.getContext(), ScheduleByCinemaActivity.class);
    		intent.putExtra("cinema_id", info.getId() + "");
			intent.putExtra("cinema_name", info.getName());
			intent.putExtra("cinema_address", info.getAddress());
			intent.putExtra("has_purchase", info.getIsBuy());
			intent.putExtra("cinema_sellflag", CinemaSectionedAdapter.this.sellFlag);
			intent.putExtra("movie_id", CinemaSectionedAdapter.this.movieId);
			v.getContext().startActivity(intent);
	    }
	}; 
	
	
	private View.OnClickListener cinemaAreaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the tapped header as the anchor, the area name, and the live position map
			// built by update.
			String areaName = v.getTag().toString();
			cinemaAreaPopupWindow.show(v, areaName, CinemaSectionedAdapter.this.cinemaAreaPosition);
		}
	}; 
}
