/*
 * Backs the capture history list: update replaces the list and asks the view to redraw, and
 * getView binds each entry's name into a recycled or newly inflated row.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.CaptureHistoryInfo;

import java.util.ArrayList;

/**
 * 扫描历史列表，每行显示扫到的名称。
 */
public class CaptureHistoryAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	/**
	 * update()之前为null，此时getCount为0
	 */
	private ArrayList<CaptureHistoryInfo> datas = null;

	public CaptureHistoryAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void update(ArrayList<CaptureHistoryInfo> data) {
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
		// A holder with the name view is attached only when a row is first inflated; recycled rows
		// reuse it, which saves a lookup per bind.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_capture_history, null);
			ViewHolder holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Every bind overwrites the text, so a reused row never shows an earlier entry's name.
		holder.tvName.setText(datas.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
	}

}
