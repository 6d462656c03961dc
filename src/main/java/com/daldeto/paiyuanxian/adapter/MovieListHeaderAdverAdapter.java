/*
 * Shows advertisement banners above the movie list, one image per MovieListHeaderInfo, and opens
 * WebViewActivity with the item's link when a banner is tapped. update swaps in the given list and
 * redraws. getView loads the banner image, or clears the view and paints it grey when the item has
 * no image URL. The click listener finds its item through the ImageView's tag, which getView
 * refreshes on every bind.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.WebViewActivity;
import com.daldeto.paiyuanxian.bean.MovieListHeaderInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MovieListHeaderAdverAdapter extends BaseAdapter {

	private ArrayList<MovieListHeaderInfo> datas = new ArrayList<MovieListHeaderInfo>();

	private LayoutInflater mInflater;
	DisplayImageOptions options;


	public MovieListHeaderAdverAdapter(Context context) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_home)
				.showImageForEmptyUri(R.drawable.df_home).showImageOnFail(R.drawable.df_home).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void update(ArrayList<MovieListHeaderInfo> datas){
		// The list is stored as given, by reference, so later changes by the caller appear at the
		// next redraw.
		this.datas = datas;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// No ViewHolder here: findViewById runs on every bind, new or recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_movie_list_header_adver, null);
		}

		ImageView ivAdver = (ImageView) convertView.findViewById(R.id.iv_adver);
		MovieListHeaderInfo movieListHeaderInfo = this.datas.get(position);
		String imageUrl = movieListHeaderInfo.getImageUrl();
		// An empty URL cancels any load still pending for this recycled view, so an earlier item's
		// image cannot arrive later and cover the cleared grey state.
		if(TextUtils.isEmpty(imageUrl)){
			ImageLoader.getInstance().cancelDisplayTask(ivAdver);
			ivAdver.setImageDrawable(null);
			ivAdver.setBackgroundColor(ivAdver.getContext().getResources().getColor(R.color.grey));
		}else{
			ImageLoader.getInstance().displayImage(imageUrl, ivAdver, options);
		}

		// The tag is reset on every bind, so the listener always reads the item currently shown.
		ivAdver.setTag(movieListHeaderInfo);
		// A new listener is built on each bind; it reads the item from the clicked view's tag
		// rather than keeping its own reference.
		ivAdver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MovieListHeaderInfo movieListHeaderInfo = (MovieListHeaderInfo) view.getTag();
				Intent i = new Intent(view.getContext(), WebViewActivity.class);
				// The item's link travels as the "url" extra.
				i.putExtra("url", movieListHeaderInfo.getUrl());
				view.getContext().startActivity(i);
			}
		});
		return convertView;
	}


}
