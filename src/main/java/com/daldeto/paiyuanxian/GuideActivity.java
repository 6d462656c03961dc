/*
 * Shows the four drawables in PAGES as swipeable full-size images, with one dot per page below
 * them. Every page change, and the first display, goes through OnViewChange, which lights the
 * current dot and shows the start layout only on the last page. Tapping the start button finishes
 * with RESULT_OK.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldeto.paiyuanxian.listener.OnViewChangeListener;

/**
 * 首次启动的引导页：左右滑动翻页，下方圆点指示当前页，最后一页点“开始”返回启动页
 */
public class GuideActivity extends BaseActivity implements OnViewChangeListener {
	private static final int[] PAGES = { R.drawable.scroll_page1, R.drawable.scroll_page2,
			R.drawable.scroll_page3, R.drawable.scroll_page4 };

	/**
	 * Sized from PAGES so that dot index i always matches page i.
	 */
	private ImageView[] dots = new ImageView[PAGES.length];
	private View layoutStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		layoutStart = findViewById(R.id.layout_start);
		findViewById(R.id.startBtn).setOnClickListener(this);

		LinearLayout layoutDot = (LinearLayout) findViewById(R.id.layout_dot);
		for (int i = 0; i < PAGES.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setPadding(5, 5, 5, 5);
			layoutDot.addView(dots[i]);
		}

		ViewPager pager = (ViewPager) findViewById(R.id.layout_scroll);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself serves as the key object, which is what the identity test
				// in isViewFromObject relies on.
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				OnViewChange(position);
			}
		});
		// The listener is not called for the page shown first, so the dots are set by hand here.
		OnViewChange(0);
	}

	@Override
	public void OnViewChange(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.iv_indicator_focused
					: R.drawable.iv_indicator_unfocused);
		}
		// With four pages, only position 3 shows the start layout.
		layoutStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.startBtn) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
