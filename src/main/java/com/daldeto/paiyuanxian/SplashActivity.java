/*
 * Runs the launch screen. On first start it opens the guide and waits for it to return; otherwise
 * it goes straight to loading. Loading requests the advert picture, shows the stored background
 * picture in the meantime, and initialises AppConfig. When the advert reply arrives, the picture
 * is replaced and stored if its URL is new. Three seconds later the tab host replaces this screen.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.daldeto.paiyuanxian.config.AppConfig;
import com.daldeto.paiyuanxian.http.core.AdvertPictureTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.ConfigurationHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {
	private ImageView ivShow;
	private ImageView ivWelcomeLogo;
	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcome);

		ivShow = (ImageView) findViewById(R.id.iv_show);
		ivWelcomeLogo = (ImageView) findViewById(R.id.iv_welcome_logo);

		int showWidth = SyridexApp.displayWidth;
		ivWelcomeLogo.getLayoutParams().width = showWidth;
		// Integer division runs first, so a 1080-pixel width gives 1080 / 11 = 98, times 4 = 392
		// pixels of height.
		ivWelcomeLogo.getLayoutParams().height = showWidth / 11 * 4;

		ivShow.getLayoutParams().width = showWidth;
		// Same rounding here: 1080 / 10 * 9 gives 972.
		ivShow.getLayoutParams().height = showWidth / 10 * 9;

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		if (ConfigurationHelper.IsShowGuide(context)) {
			Intent intent = new Intent();
			intent.setClass(context, GuideActivity.class);
			startActivityForResult(intent, 0);
		} else {
			initData();
		}
	}

	public void initData() {
		HttpTask request = new AdvertPictureTask(context, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		request.request(params);

		String backPath = ConfigurationHelper
				.getBackgroundPicture(context);
		ImageLoader.getInstance().displayImage(backPath, ivShow, options);
		AppConfig.init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the guide, including backing out, clears the guide flag so the guide
		// shows only once, and then loading runs.
		ConfigurationHelper.setShowGuide(context, false);
		initData();
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, SyridexTabHostActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_ADVERT_PICTURE:
				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS) {
					String imagUrl = result.datas.get("imageUrl").toString();
					String oldPicPath = ConfigurationHelper
							.getBackgroundPicture(context);
					// An empty or unchanged URL leaves in place the background that initData
					// already displayed.
					if (!TextUtils.isEmpty(imagUrl)
							&& !imagUrl.equals(oldPicPath)) {
						ImageLoader.getInstance().displayImage(imagUrl, ivShow,
								options);
						ConfigurationHelper.setBackgroundPicture(
								context, imagUrl);
					}
				}
				// This is scheduled whether or not the request succeeded, so the splash always
				// moves on once the advert reply arrives; other message codes never schedule it.
				uiHandler.sendEmptyMessageDelayed(0, 3000);
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}
}
