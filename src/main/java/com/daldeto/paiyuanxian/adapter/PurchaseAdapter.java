/*
 * Lists the group-buy ticket offers for a cinema, one row each showing the offer's source, its
 * price with a yuan sign and its title. Rows reuse recycled views through a ViewHolder kept in the
 * row's tag. Tapping a row logs an analytics event with the source name. It then opens the offer's
 * mobile URL in the web view with a disclaimer message built from that source.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.WebViewActivity;
import com.daldeto.paiyuanxian.bean.CinemaPurchaseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseAdapter extends BaseAdapter {
	
	ArrayList<CinemaPurchaseInfo> datas = new ArrayList<CinemaPurchaseInfo>();
	
	/**
	 * The caller's list is stored directly and not copied; getCount reads its size.
	 */
	public void update(ArrayList<CinemaPurchaseInfo> datas) {
		this.datas = datas;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views looked up only once. A recycled row gets its
		// holder back from the tag, so the lookups are skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) parent
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_purchase_info,
					null);
			holder.layoutItem = (RelativeLayout) convertView
					.findViewById(R.id.layout_item);
			holder.tvPurchaseName = (TextView) convertView
					.findViewById(R.id.tv_purchase_name);
			holder.tvPurchaseMoney = (TextView) convertView
					.findViewById(R.id.tv_purchase_money);
			holder.tvPurchaseContent = (TextView) convertView
					.findViewById(R.id.tv_purchase_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CinemaPurchaseInfo cinemaPurchaseInfo = datas.get(position);
		// The offer object rides on the row layout's tag, so the single shared listener knows
		// which offer was tapped.
		holder.layoutItem.setTag(cinemaPurchaseInfo);
		holder.layoutItem.setOnClickListener(cinemaPurchaseInfoClickListener);
		holder.tvPurchaseName.setText(cinemaPurchaseInfo.getCrawlSource());
		holder.tvPurchaseMoney.setText("￥" + cinemaPurchaseInfo.getPrice());
		holder.tvPurchaseContent.setText(cinemaPurchaseInfo.getTitle());
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout layoutItem;
		public TextView tvPurchaseName;
		public TextView tvPurchaseMoney;
		public TextView tvPurchaseContent;
	}

	
	/**
	 * The web view receives type 2 and a disclaimer naming the source twice. The disclaimer says
	 * the deal info comes from that source, the app does not guarantee its content, and buyers
	 * should contact the source's customer service about problems.
	 */
	private View.OnClickListener cinemaPurchaseInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CinemaPurchaseInfo cinemaPurchaseInfo = (CinemaPurchaseInfo) v.getTag();
			HashMap<String, String> dianyingyuan = new HashMap<String, String>();
			dianyingyuan.put("name", cinemaPurchaseInfo.getCrawlSource());
			MobclickAgent.onEvent(v.getContext(), "tuangou", dianyingyuan);
			Intent intent = new Intent(v.getContext(), WebViewActivity.class);
			intent.putExtra("title", cinemaPurchaseInfo.getCrawlSource());
			intent.putExtra("url", cinemaPurchaseInfo.getWapUrl());
			intent.putExtra("type", 2);
			String msg = String.format("免责声明\n\n1.此团购信息由%s提供，拍院线不对此团购信息内容进行保证；\n2.团购券购买、使用中如遇到问题，请拨打%s客服电话咨询解决。", cinemaPurchaseInfo.getCrawlSource(), cinemaPurchaseInfo.getCrawlSource());
			intent.putExtra("message", msg);
			v.getContext().startActivity(intent);
		}
	};
	
	
}
