/*
 * Shows scan results as rows with a description and a thumbnail that Universal Image Loader
 * fetches. A caller hands in a list through update, which triggers a redraw. getView then binds
 * each position from that list, recycling row views through a Holder kept in the view's tag.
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
import com.daldeto.paiyuanxian.bean.ScanInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CaptureResultListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater; //声明界面
	private ArrayList<ScanInfo> datas = new ArrayList<ScanInfo>(); //列表数据
	
	DisplayImageOptions options;
	
	public CaptureResultListAdapter(Context context) {
		this.mLayoutInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.scan_item_img_default)
		.showImageForEmptyUri(R.drawable.scan_item_img_default)
		.showImageOnFail(R.drawable.scan_item_img_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * The given list is kept by reference, not copied. It must be non-null, because getCount calls
	 * size() on it directly.
	 */
	public void update(ArrayList<ScanInfo> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int p) {
		return this.datas.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// A row is inflated only when the list has no recycled view to offer. The Holder saved as
		// the tag caches the child lookups so later binds skip findViewById.
		if (null == cv) {
			Holder holder = new Holder();
			cv= this.mLayoutInflater.inflate(R.layout.item_capture_result, null);
			holder.icon = (ImageView)cv.findViewById(R.id.scan_list_icon);
			holder.title = (TextView)cv.findViewById(R.id.scan_list_title);
			cv.setTag(holder);
		}
		
		Holder holder = (Holder)cv.getTag();
		// A null description is shown as an empty string, so a recycled row never keeps the
		// previous item's text.
		String text = datas.get(position).getDescription();
		if (null != text) {
			holder.title.setText(text);
		} else {
			holder.title.setText("");
		}
		String thumbnail_url = datas.get(position).getThumbnail_url();
		// The loader shows scan_item_img_default while loading, for an empty URL and on failure.
		// Loaded images are cached in memory and on disk.
		ImageLoader.getInstance().displayImage(thumbnail_url, holder.icon, options);
		return cv;
	}
	
	private final class Holder {
		public TextView title;
		public ImageView icon;
	}
}
