/*
 * Shows the list of cities grouped under index keys, with pinned section headers and a side letter
 * bar that jumps to a section. onCreate wires the views and then requests the list through
 * CityTask. eventHandler sorts the returned groups with CityKeyComparator, records where each
 * group's header falls in the flat list, and hands the groups to the adapter and the keys to the
 * letter bar. cityKeyPosition is shared between that handler and LetterListViewListener, which
 * reads it on each touch.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.adapter.CityListSectionedAdapter;
import com.daldeto.paiyuanxian.bean.CityKeyInfo;
import com.daldeto.paiyuanxian.config.Global;
import com.daldeto.paiyuanxian.http.core.CityTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.UIUtil;
import com.daldeto.paiyuanxian.view.LetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class CityActivity extends BaseActivity implements View.OnClickListener {

	private String cityName;
	private String cityId;
	private LetterListView letterListView;
	private PinnedHeaderListView lvCity;
	private ImageButton btnBack;
	private TextView tvTitle;
	/**
	 * Maps each key to the flat list position of its header row; insertion order follows the
	 * sorted keys.
	 */
	public LinkedHashMap<String, Integer> cityKeyPosition = new LinkedHashMap<String, Integer>();
	private CityListSectionedAdapter cityListSectionedAdapter;
	
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_CITY:

				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS) {

					ArrayList<CityKeyInfo> cityKeyInfos = (ArrayList<CityKeyInfo>) result.datas
							.get("cityKeyInfos");
					// Cleared on every reply, so a reply without cityKeyInfos leaves no stale
					// positions behind.
					cityKeyPosition.clear();
					if (cityKeyInfos != null) {
						CityKeyComparator cityKeyComparator = new CityKeyComparator();
						Collections.sort(cityKeyInfos, cityKeyComparator);

						int position = 0;
						ArrayList<String> keys = new ArrayList<String>();
						for (int i = 0; i < cityKeyInfos.size(); i++) {
							CityKeyInfo cityKeyInfo = cityKeyInfos.get(i);
							cityKeyPosition.put(cityKeyInfo.getKey(), position);
							// Each group takes its header row plus one row per city: keys "#" with
							// 2 cities, "A" with 3 and then "B" give positions 0, 3 and 7.
							position = position
									+ cityKeyInfo.getValue().size() + 1;
							keys.add(cityKeyInfo.getKey());
						}
						cityListSectionedAdapter.update(cityKeyInfos);
						letterListView.updateKeys(keys);
					}

				} else {
					UIUtil.showMessageText(context, result.message);
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityName = Global.global_c_name;
		cityId = Global.global_c_id;
		setContentView(R.layout.layout_city);
		((TextView) findViewById(R.id.tv_city_name)).setText(cityName);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.city_title));
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CityActivity.this.finish();
			}
		});
		
		lvCity = (PinnedHeaderListView) findViewById(R.id.lv_city);
		// The empty view is added hidden beside the list in its parent; setEmptyView lets the list
		// show it while the adapter has no rows.
		View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		emptyView.setVisibility(View.GONE);
		
		((ViewGroup) lvCity.getParent()).addView(emptyView);
		lvCity.setEmptyView(emptyView);

		
		letterListView = (LetterListView) findViewById(R.id.letter);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		cityListSectionedAdapter = new CityListSectionedAdapter();
		lvCity.setAdapter(cityListSectionedAdapter);
	
		initData();
	}

	private void initData() {
		cityId = Global.global_c_id;

		HttpTask task = new CityTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sent with an empty parameter map.
		task.request(params);

	}

	private class LetterListViewListener implements
			LetterListView.OnTouchLetterListener {

		@Override
		public void onTouchLetter(String s) {
			// s must be one of the keys last stored in cityKeyPosition; get returns null for any
			// other string, and unboxing that to int throws.
			int position = cityKeyPosition.get(s);
			lvCity.setSelection(position);
		}

	}
	
	/**
	 * Orders keys made only of ASCII letters after all other keys, e.g. "#" before "A"; letter
	 * keys compare by the English Collator, other keys by String.compareTo.
	 */
	public class CityKeyComparator implements Comparator<CityKeyInfo> {

		@Override
		public int compare(CityKeyInfo lhs, CityKeyInfo rhs) {
			String str1 = lhs.getKey();
			String str2 = rhs.getKey();

			// An empty key fails this pattern because it needs at least one letter, so it sorts
			// with the non-letter keys.
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(str1).matches()
					&& pattern.matcher(str2).matches()) {
				Collator cllator = Collator.getInstance(Locale.ENGLISH);
				return cllator.compare(str1, str2);
			} else {
				if (!pattern.matcher(str1).matches() && !pattern.matcher(str2).matches()) {
					return str1.compareTo(str2);
				} else if (!pattern.matcher(str1).matches()) {
					return -1;
				} else {
					return 1;
				}
			}
		}

	}

}
