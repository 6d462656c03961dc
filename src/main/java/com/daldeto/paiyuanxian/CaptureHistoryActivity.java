/*
 * Shows the capture-history list with a title bar, a back button and a search popup anchored under
 * the top layout. onCreate builds the views, then initData asks the list view to bind its data by
 * calling startBind with this activity. Text typed in the popup's keyword field goes straight to
 * the list view: an empty field calls reset, and anything else calls filterData with the whole
 * text. Tapping a row whose type is "1" opens MovieDetailActivity1 with that row's id as
 * "movie_id"; rows of other types do nothing.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.CaptureHistoryInfo;
import com.daldeto.paiyuanxian.util.DipPxUtil;
import com.daldeto.paiyuanxian.view.CaptureHistoryListView;

public class CaptureHistoryActivity extends BaseActivity {
	private CaptureHistoryListView lvCaptureHistory;
	private Button btnSearch;
	private View layoutTop;
	private PopupWindow mPopSearch;
	private EditText etKeyWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_capture_history);
		initView();
		initData();
	}

	public void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("拍摄历史");
		View view = findViewById(R.id.btnBack);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchBar();
			}
		});
		layoutTop = findViewById(R.id.layout_top);
		lvCaptureHistory = (CaptureHistoryListView) findViewById(R.id.lv_capture_history);
		// The empty view is inflated separately and added to the list's parent, because
		// setEmptyView only switches its visibility and the view must already sit in the layout to
		// appear. It starts GONE, so it stays hidden until the list reports no items.
		View view1 = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
		TextView text = (TextView) view1.findViewById(R.id.tv_content);
		text.setText("暂无数据");
		view1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view1.setVisibility(View.GONE);
		((ViewGroup) (lvCaptureHistory.getParent())).addView(view1);
		lvCaptureHistory.setEmptyView(view1);
		lvCaptureHistory.setOnItemClickListener(huodongItemClickListener);
		// The popup is built once here, so showSearchBar normally only toggles it.
		createSearchBar();
	}
	
	public void initData() {
		lvCaptureHistory.startBind(this);
	}

	private AdapterView.OnItemClickListener huodongItemClickListener =
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CaptureHistoryInfo captureHistoryInfo = (CaptureHistoryInfo) lvCaptureHistory.getAdapter().getItem(position);
					if (captureHistoryInfo.getType().equals("1")) {
						Intent intent = new Intent();
						intent.setClass(context, MovieDetailActivity1.class);
						intent.putExtra("movie_id", captureHistoryInfo.getId());
						startActivity(intent);
					}
				}
			};

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A popup still showing when the activity is destroyed would leak its window, so it is
		// dismissed before the superclass teardown runs.
		if (mPopSearch != null && mPopSearch.isShowing()) {
			mPopSearch.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 搜索栏
	 */
	private void createSearchBar() {
		View vRoot = LayoutInflater.from(context).inflate(R.layout.layout_search_bar, null);
		etKeyWord = (EditText) vRoot.findViewById(R.id.s_keyword);
		etKeyWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on every keystroke. Clearing the field takes the reset path
				// instead of filtering on an empty string.
				if (s.toString().equals("")) {
					lvCaptureHistory.reset();
				} else {
					lvCaptureHistory.filterData(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The popup is full width and 60dp high; dip2px converts the height to pixels for the
		// current screen density.
		mPopSearch = new PopupWindow(vRoot, ViewGroup.LayoutParams.MATCH_PARENT, DipPxUtil.dip2px(context, 60.0F));
		//一定要设置background，outside点击才有用
		mPopSearch.setBackgroundDrawable(new BitmapDrawable());
		mPopSearch.update();
		//使其聚集
		mPopSearch.setFocusable(true);
		//设置允许在外点击消失
		mPopSearch.setOutsideTouchable(true);
	}

	/**
	 * 显示搜索框
	 */
	private void showSearchBar() {
		// Each tap toggles the popup under layoutTop. If the popup has not been created, this tap
		// only creates it, and a later tap shows it.
		if (mPopSearch != null) {
			if (mPopSearch.isShowing()) {
				mPopSearch.dismiss();
			} else {
				mPopSearch.showAsDropDown(layoutTop);
			}
		} else {
			createSearchBar();
		}
	}

}
