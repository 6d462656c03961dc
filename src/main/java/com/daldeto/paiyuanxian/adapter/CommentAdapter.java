/*
 * Shows comments as rows with the user's account name, the comment content and a divider. update
 * replaces the list and redraws. getView fetches each CommentInfo through getItem and binds it
 * into views cached by a Holder in the row tag.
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
import com.daldeto.paiyuanxian.bean.CommentInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null; //声明界面
	/**
	 * Starts as an empty list, so getCount returns 0 before the first update call.
	 */
	private ArrayList<CommentInfo> data = new ArrayList<CommentInfo>(); //评论数据
	private Context context;
	
	private DisplayImageOptions options;

	public CommentAdapter(Context context) {
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(this.context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.df_home)
		.showImageForEmptyUri(R.drawable.df_home)
		.showImageOnFail(R.drawable.df_home)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * The list is kept by reference and must be non-null, because getCount calls size() on it.
	 */
	public void update(ArrayList<CommentInfo> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int p) {
		// Position size() returns a plain Object rather than throwing. Indices above size(), and
		// negative ones, still reach ArrayList.get and throw.
		if (p != this.data.size()) {
			return this.data.get(p);
		} else {
			return new Object();
		}
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (null == cv) {
			Holder holder = new Holder();
			cv= this.mLayoutInflater.inflate(R.layout.item_comment, null);
			holder.ivUser = (ImageView)cv.findViewById(R.id.ivUser);
			holder.tvUserName = (TextView)cv.findViewById(R.id.tvUsername);
			holder.tvUserContent = (TextView)cv.findViewById(R.id.tvUserContent);
			holder.line = cv.findViewById(R.id.line);
			cv.setTag(holder);
		}
		
		Holder holder = (Holder)cv.getTag();
		// The list asks only for positions below getCount, so this cast always receives a
		// CommentInfo.
		CommentInfo commentBean = (CommentInfo)this.getItem(position);
		String userName = commentBean.getUserAccount();
		String content = commentBean.getContent();
		holder.tvUserName.setText(userName);
		holder.tvUserContent.setText(content);
		// The divider is hidden only on the last row. With 3 comments, position 2 hides it. The
		// else branch is needed because a recycled view may have hidden it earlier.
		if (position ==data.size() -1) {
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return cv;
	}
	
	public final class Holder {
		public ImageView ivUser;
		public TextView tvUserName;
		public TextView tvUserContent;
		public View line;
	}
}
