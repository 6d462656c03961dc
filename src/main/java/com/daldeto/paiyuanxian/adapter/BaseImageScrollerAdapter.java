/*
 * Abstract list-adapter base that gives subclasses a layout inflater, shared image display options
 * and a selected image index. Subclasses supply the four adapter methods. Calling setCurrentIndex
 * stores the index and asks the list to redraw, so each getView implementation can read the new
 * value.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldeto.paiyuanxian.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public abstract class BaseImageScrollerAdapter extends BaseAdapter {
	DisplayImageOptions options;
	protected LayoutInflater mlayoutInflater = null; //声明界面
	/**
	 * A value of -1 means no image is selected, and hasCurrentIndex tests for any value of 0 or
	 * more.
	 */
	protected int currentImageIndex = -1; //当前图片的位置
	
	public BaseImageScrollerAdapter(Context context) {
		this.mlayoutInflater = LayoutInflater.from(context);
		// The same placeholder is used while loading, for an empty URI and on failure. RGB_565
		// stores 2 bytes per pixel instead of the 4 that ARGB_8888 needs.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.df_home)
		.showImageForEmptyUri(R.drawable.df_home)
		.showImageOnFail(R.drawable.df_home)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public void setCurrentIndex(int currentImageIndex) {
		this.currentImageIndex = currentImageIndex;
		this.notifyDataSetChanged();
	}

	public int getCurrentIndex() {
		return currentImageIndex;
	}
	
	public boolean hasCurrentIndex() {
		return this.currentImageIndex >= 0;
	}

	@Override
	abstract public int getCount();

	@Override
	abstract public Object getItem(int p);

	@Override
	abstract public long getItemId(int p);

	@Override
	abstract public View getView(int position, View cv, ViewGroup parent);

}
