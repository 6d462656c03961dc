/*
 * Routes a tag code by its text. Movie codes go to the server with location and, when logged in,
 * the user id. Web addresses open in the web view, and activity codes are turned away with a
 * message. The server reply either forwards to the movie detail screen or fills this screen with
 * an activity's title, description and grid of tag pictures. Any score in the reply is shown and
 * added to the stored total.
 */
package com.daldeto.paiyuanxian;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.HuoDongTagPic;
import com.daldeto.paiyuanxian.bean.ScoreData;
import com.daldeto.paiyuanxian.bean.TagInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.TagHandleTask;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class TagsActivity extends BaseActivity {

	private TextView tvDescription;
	private String tagCode;
	private ProgressBar pbLoading;
	private GridView gvHuoDong;
	private HuoDongTagAdapter huoDongTagAdapter;
	private View layoutHuodong;
	private TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tags);
		// The extra must be present, because initData calls contains on it and would throw on
		// null.
		tagCode = getIntent().getStringExtra("tagCode");
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gvHuoDong = (GridView) findViewById(R.id.gv_huodong);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layoutHuodong = findViewById(R.id.layout_huodong);
		huoDongTagAdapter = new HuoDongTagAdapter(this);
		gvHuoDong.setAdapter(huoDongTagAdapter);
		initData();
	}

	private void initData() {
		// The checks run in this order, so a code containing both "movie" and "http" is requested,
		// not opened. A code that matches none of them leaves this screen open and empty.
		if (tagCode.contains("movie")) {
			HttpTask httpTask = new TagHandleTask(this, eventHandler, true);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("tagCode", tagCode);
			params.put("latitude", SyridexApp.locationData.latitude);
			params.put("longitude", SyridexApp.locationData.longitude);
			if (SyridexApp.isAccountLogined) {
				params.put("userAccount", LoginUtils.getValueByKey(context, "uid"));
			}
			httpTask.request(params);
		} else if (tagCode.contains("http")) {
			Intent toWebView = new Intent(this, WebViewActivity.class);
			toWebView.putExtra("url", tagCode);
			startActivity(toWebView);
			// Finishing right away means pressing back from the web view skips this screen.
			finish();
		} else if (tagCode.contains("activity")) {
			UIUtil.showMessageText(context, "该版本暂不支持活动标签的拍摄活动");
			finish();
		}
	}

	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case HttpTask.REQUEST_TAG_HANDLE:
				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS) {
					TagInfo tagInfo = (TagInfo) result.datas.get("tagInfo");
					// type 3: movie tag, type 4: activity tag
					if (tagInfo != null
							&& tagInfo.getType() == 3) {
						Intent intent = new Intent(context,
								MovieDetailActivity1.class);
						intent.putExtra("movieInfo", tagInfo.getMovieData());
						intent.putExtra("showBottom", false);
						startActivity(intent);
						finish();
					} else if (tagInfo != null && tagInfo.getType() == 4) {
						// Only this branch makes the activity section visible and fills it; a
						// reply of any other type changes nothing on screen.
						layoutHuodong.setVisibility(View.VISIBLE);
						tvTitle.setText(tagInfo.getActivityData().getName());
						tvDescription.setText(tagInfo.getActivityData()
								.getDescription());
						huoDongTagAdapter.update(tagInfo.getActivityData()
								.getTagArray());
					}
					// The score is checked for both tag types. The movie branch has already called
					// finish, but the toast and the score update still run within this same
					// handler call.
					ScoreData scoreData = (ScoreData) result.datas
							.get("scoreData");
					if (scoreData != null) {
						showToastShort(String.format("拍照成功，奖励%d积分",
								scoreData.getScore()));
						LoginUtils
								.plusScore(context, scoreData.getScore() + "");
					}
				} else {
					// On failure the server's message is shown and the screen closes, since there
					// is nothing to display.
					UIUtil.showMessageText(context, result.message);
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Grid adapter for an activity's tag pictures. It starts with an empty list, so the grid shows
	 * nothing until update is called.
	 */
	private class HuoDongTagAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private ArrayList<HuoDongTagPic> datas = new ArrayList<HuoDongTagPic>();
		DisplayImageOptions options;

		public HuoDongTagAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.df_icon)
					.showImageForEmptyUri(R.drawable.df_icon)
					.showImageOnFail(R.drawable.df_icon).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		/**
		 * Keeps the given list reference instead of copying it, then redraws the grid, so later
		 * changes to that list appear at the next redraw.
		 */
		public void update(ArrayList<HuoDongTagPic> data) {
			datas = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Each row is inflated once and its child views are cached in a Holder set as the
			// view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_huodong_tag, null);
				holder = new Holder();
				holder.ivTag = (ImageView) convertView
						.findViewById(R.id.iv_tag);
				holder.layoutLock = convertView.findViewById(R.id.layout_lock);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			HuoDongTagPic huodong = datas.get(position);

			// Flag 1 hides the lock overlay and any other value shows it. The picture loads in
			// both cases, with the default icon shown while loading, for an empty URL, or on
			// failure.
			if (huodong.getFlag() == 1) {
				holder.layoutLock.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(huodong.getUrl(),
						holder.ivTag, options);
			} else {
				holder.layoutLock.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(huodong.getUrl(),
						holder.ivTag, options);
			}

			return convertView;
		}

		class Holder {
			View layoutLock;
			ImageView ivTag;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code -1 reloads the tag, 0 closes the screen, and any other code is ignored; the
		// result code is never checked.
		switch (requestCode) {
		case -1:
			initData();
			break;
		case 0:
			finish();
			break;
		}
	}
}
