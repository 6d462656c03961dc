/*
 * Shows cities grouped under pinned key headers, and records the tapped city as the current one.
 * update replaces the grouped data and redraws. Each item row stores its CityInfo in its tag. The
 * click listener writes the city id and name both to Global and through ConfigurationHelper, then
 * closes the hosting screen.
 */
package com.daldeto.paiyuanxian.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.CityInfo;
import com.daldeto.paiyuanxian.bean.CityKeyInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.util.ConfigurationHelper;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class CityListSectionedAdapter extends SectionedBaseAdapter {

	ArrayList<CityKeyInfo> datas = new ArrayList<CityKeyInfo>();
	/**
	 * The list is stored by reference and must be non-null, since getSectionCount calls size() on
	 * it.
	 */
	public void update(ArrayList<CityKeyInfo> result) {
		this.datas = result;
		this.notifyDataSetChanged();
	}
	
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
		return datas.get(section).getValue().size();
	}

	@Override
	public View getItemView(int section, int position, View cv, ViewGroup parent) {
		// Without a holder, every bind looks up line and tv_city_name again with findViewById.
		if (null == cv) {
			LayoutInflater mLayoutInflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cv= mLayoutInflater.inflate(R.layout.item_city, null);
		}
		
		final CityInfo data = datas.get(section).getValue().get(position);
		// The divider is hidden only after a section's last city, and set again each time because
		// views are recycled.
		if (this.datas.get(section).getValue().size() == (position+1)) {
			cv.findViewById(R.id.line).setVisibility(View.GONE);
		} else {
			cv.findViewById(R.id.line).setVisibility(View.VISIBLE);
		}
		
		((TextView)cv.findViewById(R.id.tv_city_name)).setText(data.getName());
		
		// 设置城市列表的监听
		cv.setTag(data);
		// One listener serves every row and finds the city through the view's tag.
		cv.setOnClickListener(this.cityInfoClickListener);
		
		return cv;
	}

	/**
	 * 城市列表的监听
	 */
	private View.OnClickListener cityInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The in-memory Global fields update the running app, and ConfigurationHelper stores
			// the same id and name through the context. The cast requires the row's context to be
			// an Activity, which is then finished.
			CityInfo cityInfo = (CityInfo)v.getTag();
			Global.global_c_id = cityInfo.getId();
			Global.global_c_name = cityInfo.getName();
			
			ConfigurationHelper.setCityId(v.getContext(), cityInfo.getId());
    		ConfigurationHelper.setCityName(v.getContext(), cityInfo.getName());
    		((Activity)v.getContext()).finish();
	    }
	}; 
	
	@Override
	public View getSectionHeaderView(int section, View cv, ViewGroup parent) {
		// A header is inflated only when no view is recycled, and only its key text is rebound.
		if (null == cv) {
			LayoutInflater mLayoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cv= mLayoutInflater.inflate(R.layout.item_city_key, null);
		}
		CityKeyInfo cityInfo = datas.get(section);
		TextView textView = ((TextView)cv.findViewById(R.id.tv_city_key));
		textView.setText(cityInfo.getKey());
		return cv;
	}

	@Override
	public void onOver(PinnedHeaderListView pinnedHeaderListView) {
		//覆盖时
	}

	@Override
	public void onEndOver(PinnedHeaderListView pinnedHeaderListView) {
		//离开时
	}
}
