/*
 * Binds prizes to rows. update swaps the list and triggers a redraw, and getView fills a cached
 * holder with the prize name and its image from getTinyImg, loaded through ImageLoader.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.MyPrizeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我的奖品列表，每行显示奖品小图和名称。
 */
public class MyPrizeAdapter extends BaseAdapter {

	private LayoutInflater mlayoutInflater = null;
	/**
	 * update()之前为null，此时getCount为0
	 */
	private ArrayList<MyPrizeInfo> datas = null;

	/**
	 * Built once in the constructor and shared by every row: df_icon stands in while loading and
	 * for empty or failed links, with memory and disk caching and RGB_565 decoding.
	 */
	DisplayImageOptions options;

	public MyPrizeAdapter(Context context) {
		mlayoutInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_icon)
				.showImageForEmptyUri(R.drawable.df_icon).showImageOnFail(R.drawable.df_icon).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void update(ArrayList<MyPrizeInfo> data) {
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
			convertView = mlayoutInflater.inflate(R.layout.item_prize, null);
			// The holder is made only for a freshly inflated row; recycled rows return it from
			// their tag.
			ViewHolder holder = new ViewHolder();
			holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
			holder.tvPrizeName = (TextView) convertView.findViewById(R.id.tvPrizeName);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		MyPrizeInfo myPrizeInfo = datas.get(position);
		holder.tvPrizeName.setText(myPrizeInfo.getName());
		// The image is requested again on each bind, so a reused row shows the current prize.
		ImageLoader.getInstance().displayImage(myPrizeInfo.getTinyImg(), holder.ivThumbnail, options);
		return convertView;
	}

	class ViewHolder {
		public ImageView ivThumbnail;
		public TextView tvPrizeName;
	}

}
