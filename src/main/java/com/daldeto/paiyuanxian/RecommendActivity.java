/*
 * Lists recommended apps. onCreate sets up the list and its adapter, then starts a RecommendTask
 * that reports back through eventHandler. On a REQUEST_RECOMMEND message the handler either sorts
 * the returned list by getSort and hands it to the adapter, or shows the failure message as a
 * toast. Tapping a row opens its download link with ACTION_VIEW.
 */
package com.daldeto.paiyuanxian;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.RecommendInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RecommendTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 精品推荐：推荐应用列表（按 sort 排序），点一条打开它的下载地址
 */
public class RecommendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private RecommendAdapter recommendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recommend);
		tvTitle.setText(R.string.tx_title_recommend);
		ListView listView = (ListView) findViewById(R.id.listview);
		recommendAdapter = new RecommendAdapter(this);
		listView.setAdapter(recommendAdapter);
		listView.setOnItemClickListener(this);

		HttpTask task = new RecommendTask(this, eventHandler, true);
		task.request(null);
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate passes it to the task.
	 */
	private Handler eventHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other what value are ignored.
			if (msg.what == HttpTask.REQUEST_RECOMMEND) {
				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS) {
					ArrayList<RecommendInfo> recommendInfos = (ArrayList<RecommendInfo>) result.datas.get("recommendInfos");
					// Sorts ascending by sort value, so sorts 3, 1, 2 arrive as 1, 2, 3. The list
					// is sorted in place and then given to the adapter as is.
					Collections.sort(recommendInfos, new Comparator<RecommendInfo>() {
						@Override
						public int compare(RecommendInfo a, RecommendInfo b) {
							return a.getSort() - b.getSort();
						}
					});
					recommendAdapter.update(recommendInfos);
				} else {
					showToastShort(result.message);
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String downLink = ((RecommendInfo) recommendAdapter.getItem(position)).getDownLink();
		// isEmpty covers both null and an empty string, so tapping a row without a link does
		// nothing.
		if (!TextUtils.isEmpty(downLink)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downLink)));
		}
	}

	private class RecommendAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		/**
		 * Starts as an empty list so the list shows nothing before the response arrives; update
		 * swaps the reference rather than copying the list.
		 */
		private ArrayList<RecommendInfo> datas = new ArrayList<RecommendInfo>();
		DisplayImageOptions options;

		public RecommendAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.df_icon)
					.showImageForEmptyUri(R.drawable.df_icon)
					.showImageOnFail(R.drawable.df_icon).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		public void update(ArrayList<RecommendInfo> data) {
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
			if (convertView == null) {
				// Rows keep no holder, so the three child views are looked up again on every bind.
				convertView = mLayoutInflater.inflate(R.layout.item_recommend, null);
			}
			RecommendInfo info = datas.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getAppName());
			((TextView) convertView.findViewById(R.id.tv_des)).setText(info.getRemark());
			// The default icon is shown while loading and for an empty or failed link; RGB_565
			// uses two bytes per pixel instead of four.
			ImageLoader.getInstance().displayImage(info.getLogoLink(),
					(ImageView) convertView.findViewById(R.id.iv_icon), options);
			return convertView;
		}
	}
}
