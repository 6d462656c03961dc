/*
 * Shows movie posters full screen in a swipeable pager. The image URLs come from the "posters"
 * intent extra, and the pager opens at the "currentPoster" index. Each page is built as an
 * ImageView with a PhotoViewAttacher kept in its tag, and destroyItem reads the tag back to clean
 * it up. Images load through Universal Image Loader with one shared options object. onClick
 * switches the pager's status bar between low profile and visible.
 */
package com.daldeto.paiyuanxian;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看电影海报大图
 * 
 */
public class PosterImageActivity1 extends FragmentActivity implements
		View.OnClickListener {

	private HackyViewPager mPager;

	private ImagePagerAdapter mAdapter;

	private ArrayList<String> posters = new ArrayList<String>();

	DisplayImageOptions options;

	@SuppressWarnings("deprecation")
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		 // The empty list made at the field is replaced by the extra, and the adapter reads from
		 // this list.
		 posters = intent.getStringArrayListExtra("posters");
		 int currentPoster = intent.getIntExtra("currentPoster", 0);
		

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.df_home)
				.showImageForEmptyUri(R.drawable.df_home)
				.showImageOnFail(R.drawable.df_home).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The page count is fixed when the adapter is built and equals the list size at that
		// moment.
		mAdapter = new ImagePagerAdapter(posters.size());

		mPager = new HackyViewPager(PosterImageActivity1.this);
		setContentView(mPager);
		mPager.setAdapter(mAdapter);
		// Keeps two pages on each side of the current one alive.
		mPager.setOffscreenPageLimit(2);
		// A value of -1 leaves the pager on its first page; an absent extra defaults to index 0.
		if (currentPoster != -1) {
			mPager.setCurrentItem(currentPoster);
		}
	}

	/**
	 * 切换状态栏的低调显示模式
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		int vis = mPager.getSystemUiVisibility();
		// If low profile is on, all flags are cleared to visible; otherwise low profile is
		// switched on.
		if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * 电影海报查看
	 * 
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private final int mSize;

		public ImagePagerAdapter(int size) {
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
			// The attacher is kept in the tag so that destroyItem can find it for cleanup.
			imageView.setTag(mAttacher);
			// The launcher icon is shown until the loader sets its own loading image or the
			// poster.
			imageView.setImageResource(R.drawable.ic_launcher);

			String mImageUrl = posters.get(position);
			ImageLoader.getInstance().displayImage(mImageUrl, imageView,
					options);

			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

			container.addView(imageView, mParams);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Relies on instantiateItem having stored the attacher as the view's tag.
			PhotoViewAttacher mAttacher = ((PhotoViewAttacher) ((View) object).getTag());
			mAttacher.cleanup();
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view and its key are the same
			// object.
			return view == object;
		}

	}

}
