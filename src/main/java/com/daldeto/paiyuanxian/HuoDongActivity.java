/*
 * Lists events in a HuoDongListView and opens HuoDongDetailActivity for the tapped one. onCreate
 * runs initView, which binds the back button, the title, the list, the empty view and the item
 * listener. It then runs initData, which sets the title and calls the list's startBind with this
 * activity. initData relies on those views being bound first.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.HuoDongInfo;
import com.daldeto.paiyuanxian.view.HuoDongListView;

public class HuoDongActivity extends BaseActivity {
	private ImageButton btnBack;
	private HuoDongListView lvHuoDong;

	private AdapterView.OnItemClickListener huodongItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the item from the list's own adapter and passes its id under "id", the key
			// HuoDongDetailActivity reads.
			HuoDongInfo huoDongInfo = (HuoDongInfo) lvHuoDong.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.setClass(context, HuoDongDetailActivity.class);
			intent.putExtra("id", huoDongInfo.getId());
			startActivity(intent);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_huodong);
		initView();
		initData();
	}

	public void initView() {
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(backClickListener);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(R.string.issue_title);
		
		lvHuoDong = (HuoDongListView)findViewById(R.id.lv_huodong);
    	// The empty view is added to the list's parent so it sits in the layout, starts hidden,
    	// and is then handed to setEmptyView, which shows it in place of the list when there are
    	// no items.
    	View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
    	TextView tvContent = (TextView) emptyView.findViewById(R.id.tv_content);
    	tvContent.setText("暂无活动");
    	tvContent.setTextColor(getResources().getColor(R.color.black));
		emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
		emptyView.setVisibility(View.GONE);
    	((ViewGroup)lvHuoDong.getParent()).addView(emptyView);
    	lvHuoDong.setEmptyView(emptyView);
    	lvHuoDong.setOnItemClickListener(huodongItemClickListener);
	}

	public void initData() {
		// Replaces the resource title set in initView with this text.
		tvTitle.setText("活动");
		lvHuoDong.startBind(this);
	}
	@Override
	public void finish() {
		// Every finish, including the one from the back button, plays the right-slide transition.
		super.finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
