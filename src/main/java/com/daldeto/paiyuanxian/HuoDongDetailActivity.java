/*
 * Shows one event's details: a header with time, description and an image gallery sits above a
 * list, and the event is fetched by id. onCreate builds the header and the adapters, then initData
 * sends HuoDongDetailTask with the "id" extra as activityId. eventHandler fills the header texts
 * and gives the gallery the main image followed by each tag image URL; on failure it shows the
 * server message. The back button closes with RESULT_CANCELED.
 */
package com.daldeto.paiyuanxian;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.HuoDongInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.HuoDongDetailTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.UIUtil;
import com.daldeto.paiyuanxian.view.HomeGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class HuoDongDetailActivity extends BaseActivity {
	private ImageButton btnBack;
	private ListView lvHuoDong = null;
	private LayoutInflater mLayoutInflater = null;
	private View layoutHeadView = null;

	private HuoDongDetailAdapter huoDongDetailAdapter;
	private HuoDongPicAdapter huoDongPicAdapter;
	private HomeGallery gallery;

	private TextView tvTitle, tvTime, tvDescription;

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_HUODONG_DETAIL:
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					// A success without a "huoDongInfo" entry leaves the header as laid out.
					HuoDongInfo huoDongInfo = (HuoDongInfo) requestResult.datas.get("huoDongInfo");
					if (huoDongInfo != null) {
						tvDescription.setText(huoDongInfo.getDescription());
						// Joins the two dates into one validity line, e.g. start A and end B give
						// "有效期：A 至 B".
						tvTime.setText(String.format("有效期：%s 至 %s", huoDongInfo.getStartDate(), huoDongInfo.getEndDate()));

						// The main image comes first, so with two tags the gallery shows three
						// pictures: image link, tag 0, tag 1.
						ArrayList<String> paths = new ArrayList<String>();
						paths.add(huoDongInfo.getImageLink());
						for (int i = 0; i < huoDongInfo.getTagArray().size(); i++) {
							paths.add(huoDongInfo.getTagArray().get(i).getUrl());
						}
						huoDongPicAdapter.update(paths);
					}
				} else 
					UIUtil.showMessageText(context, requestResult.message);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_huodong_detail);

		layoutHeadView = LayoutInflater.from(this).inflate(R.layout.layout_huodong_detail_header, null);
		lvHuoDong = (ListView) findViewById(R.id.lv_huodong);
		// On older Android versions addHeaderView fails if called after setAdapter, so the header
		// is added first.
		lvHuoDong.addHeaderView(layoutHeadView);

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(backClickListener);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText("活动详情");

		tvTime = (TextView) layoutHeadView.findViewById(R.id.tv_time);
		tvDescription = (TextView) layoutHeadView.findViewById(R.id.tv_description);
		gallery = (HomeGallery) layoutHeadView.findViewById(R.id.gallery);
		
		huoDongDetailAdapter = new HuoDongDetailAdapter();
		lvHuoDong.setAdapter(huoDongDetailAdapter);
		
		huoDongPicAdapter = new HuoDongPicAdapter(this);
		gallery.setAdapter(huoDongPicAdapter);

		// initData runs last because the reply it triggers writes to the header views and the
		// gallery adapter created above.
		initData();
	}

	public void initData() {
		// The id comes from the "id" extra set by the event list; a missing extra sends a null
		// activityId.
		String activityId = getIntent().getStringExtra("id");
		HttpTask httpTask = new HuoDongDetailTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activityId", activityId);
		httpTask.request(params);
	}

	/**
	 * Supplies one ImageView per URL to the gallery and loads each one through ImageLoader, with a
	 * placeholder while loading, for empty URLs and on failure.
	 */
	private class HuoDongPicAdapter extends BaseAdapter {

		private ArrayList<String> datas = new ArrayList<String>();
		private LayoutInflater mLayoutInflater = null;
		private Context mContext;
		DisplayImageOptions options;

		public HuoDongPicAdapter(Context context) {
			super();
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);

			// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes
			// per pixel.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_home)
					.showImageForEmptyUri(R.drawable.df_home).showImageOnFail(R.drawable.df_home).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		public void update(ArrayList<String> datas) {
			// The list reference is replaced rather than copied, and notifyDataSetChanged makes
			// the gallery rebuild its items.
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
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
			// Recycled views are reused, so the size from the dimension resources is set only when
			// a new ImageView is created.
			if (convertView == null) {
				convertView = new ImageView(mContext);
				int picHeight = (int) mContext.getResources().getDimension(R.dimen.huodong_detail_pic_height);
				int picWidth = (int) mContext.getResources().getDimension(R.dimen.huodong_detail_pic_width);
				convertView.setLayoutParams(new Gallery.LayoutParams(picWidth, picHeight));
			}
			ImageView ivPic = (ImageView) convertView;
			ivPic.setScaleType(ImageView.ScaleType.FIT_XY);

			String url = datas.get(position);
			ImageLoader.getInstance().displayImage(url, ivPic, options);

			return convertView;
		}
	}

	/**
	 * Reports no rows, so the list shows only its header view.
	 */
	private class HuoDongDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

}
