/*
 * Shows a gift's image and name, taken from the "url" and "name" intent extras. The image loads
 * through Universal Image Loader and is cached in memory and on disk.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 赠品详情
 * 
 */
public class PresentDetailActivity extends BaseActivity {

	private TextView tvTitle;

	private ImageView ivPresentImg;

	private TextView tvPresentName;

	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_present_detail);
		initView();
	}

	public void initView() {
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.tx_present_detail);

		ivPresentImg = (ImageView) findViewById(R.id.iv_present_img);
		tvPresentName = (TextView) findViewById(R.id.tv_present_name);

		Intent intent = getIntent();
		String presentImgUrl = intent.getStringExtra("url");
		String presentName = intent.getStringExtra("name");

		// df_icon stands in while loading, for an empty or null URL, and when loading fails.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.df_icon)
				.showImageForEmptyUri(R.drawable.df_icon)
				.showImageOnFail(R.drawable.df_icon).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().displayImage(presentImgUrl, ivPresentImg,
				options);

		// When there is no name extra, the text from the layout is left as it is.
		if (presentName != null) {
			tvPresentName.setText(presentName);
		}
	}

	@Override
	public void finish() {
		// Only passes through to the base finish.
		super.finish();
	}

}
