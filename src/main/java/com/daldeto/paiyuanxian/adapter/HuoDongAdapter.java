/*
 * Binds activities to rows. update swaps the list and triggers a redraw, and getView fills a
 * cached holder with the name, a validity range and an image fetched through ImageLoader, with
 * df_home as the placeholder.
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
import com.daldeto.paiyuanxian.bean.HuoDongInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 活动列表，每行显示活动图片、名称和有效期。
 */
public class HuoDongAdapter extends BaseAdapter {

	private LayoutInflater mlayoutInflater = null;
	/**
	 * update()之前为null，此时getCount为0
	 */
	private ArrayList<HuoDongInfo> datas = null;

	/**
	 * Shared by every row: df_home is shown while loading and for an empty or failed link, and
	 * images are cached in memory and on disk and decoded as RGB_565.
	 */
	DisplayImageOptions options;

	public HuoDongAdapter(Context context) {
		mlayoutInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_home)
				.showImageForEmptyUri(R.drawable.df_home).showImageOnFail(R.drawable.df_home).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void update(ArrayList<HuoDongInfo> data) {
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
			convertView = mlayoutInflater.inflate(R.layout.item_huodong, null);
			// Views are found once per inflated row and reused through the tag.
			ViewHolder holder = new ViewHolder();
			holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		HuoDongInfo huoDongInfo = datas.get(position);
		holder.tvName.setText(huoDongInfo.getName());
		// 与活动详情页相同的有效期格式
		holder.tvTime.setText(String.format("有效期：%s 至 %s", huoDongInfo.getStartDate(), huoDongInfo.getEndDate()));
		// Called on every bind, including for recycled rows, so the image view is always pointed
		// at the current entry's link.
		ImageLoader.getInstance().displayImage(huoDongInfo.getImageLink(), holder.ivThumbnail, options);
		return convertView;
	}

	class ViewHolder {
		public ImageView ivThumbnail;
		public TextView tvName;
		public TextView tvTime;
	}

}
