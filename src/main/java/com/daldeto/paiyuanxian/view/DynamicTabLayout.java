/*
 * Builds a strip of equally weighted tabs at run time, each inflated from a layout, with a thin
 * divider placed before every tab after the first. Each tab's clickable layout is kept in the tabs
 * list. The click handlers walk that list to clear the selected state before marking the clicked
 * tab, so one tab at a time shows as selected. Callers add tabs, call init to click the first one,
 * and call clear before rebuilding the strip.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;

import java.util.ArrayList;

/**
 * 动态tab
 */
public class DynamicTabLayout extends LinearLayout {
	/**
	 * Holds the clickable layout of each added tab in insertion order, and index 0 is the tab init
	 * clicks. Dividers are children of this layout but never enter the list, so child indices and
	 * list indices differ.
	 */
	private ArrayList<View> tabs = new ArrayList<View>();

	/**
	 * Runs after the clicked tab has been marked selected. It carries no tab index, so callers
	 * tell tabs apart by giving each tab its own listener.
	 */
	public interface TabOnClickListener {
		public void onClick();
	}

	public DynamicTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicTabLayout(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getMode(widthMeasureSpec);
	}

	/**
	 * 功能描述：动态添加 tab
	 * 
	 * @param text
	 *            tab名称
	 * @param tabOnClickListener
	 *            tab点击回调
	 */
	public View addTab(String text, int res, final TabOnClickListener tabOnClickListener) {
		// Inflates a fresh tab and sets its label. When res is non-zero it also sets the icon
		// background, while res 0 leaves the icon as the layout defines it. Returns the same
		// layoutTab view that goes into tabs and into this strip.
		View layoutTab = LayoutInflater.from(getContext()).inflate(R.layout.merge_tab_layout, null);
		TextView btnCommon = (TextView) layoutTab.findViewById(R.id.btnCommon);
		ImageView ivIcon = (ImageView) layoutTab.findViewById(R.id.ivIcon);
		LinearLayout layout = (LinearLayout) layoutTab.findViewById(R.id.layoutTab);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on every tab splits the free space equally, so with three tabs each gets a
		// third.
		linearParams.weight = 1;
		btnCommon.setText(text);
		if (res != 0) {
			ivIcon.setBackgroundResource(res);
		}
		// Deselects every registered tab and then selects the clicked view, so selector drawables
		// show one active tab. The listener runs after the state change, and a null listener only
		// switches the selection.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 所有的tab设置为非选中状态
				for (int i = 0; i < tabs.size(); i++) {
					tabs.get(i).setSelected(false);
				}
				// 被点击的tab设置为选中状态
				v.setSelected(true);
				if (tabOnClickListener != null) {
					tabOnClickListener.onClick();
				}
			}
		});
		// A divider goes before every tab except the first, so three tabs give the children tab,
		// divider, tab, divider, tab. The divider is 1 pixel wide and fills the height.
		if (getChildCount() > 0) {
			// 添加分割线
			LinearLayout.LayoutParams ivSpaceParams = new LinearLayout.LayoutParams(1,
					LinearLayout.LayoutParams.FILL_PARENT);
			ivSpaceParams.gravity = Gravity.CENTER_VERTICAL;
			ImageView ivSpace = new ImageView(getContext());
			ivSpace.setBackgroundColor(0xFFC8CCD3);
			addView(ivSpace, ivSpaceParams);
		}
		tabs.add(layout);
		addView(layout, linearParams);
		return layout;
	}

	/**
	 * Same as the three-argument addTab with icon id 0, which keeps the layout's own icon.
	 */
	public View addTab(String text, TabOnClickListener tabOnClickListener) {
		return addTab(text, 0, tabOnClickListener);
	}

	/**
	 * 功能描述：排期添加tab
	 * 
	 * @param text
	 * @param tabOnClickListener
	 */
	public View addPaiqiTab(String text, final TabOnClickListener tabOnClickListener) {
		// Schedule variant: it uses its own layout with no icon and a 2-pixel divider coloured
		// from paiqi_bg_color. Its click handler also sets the selected state of each tab's
		// btnCommon label directly.
		View layoutTab = LayoutInflater.from(getContext()).inflate(R.layout.merge_tab_paiqi_layout, null);
		TextView btnCommon = (TextView) layoutTab.findViewById(R.id.btnCommon);
		LinearLayout layout = (LinearLayout) layoutTab.findViewById(R.id.layoutTab);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.weight = 1;
		btnCommon.setText(text);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 所有的tab设置为非选中状态
				for (int i = 0; i < tabs.size(); i++) {
					tabs.get(i).setSelected(false);
					tabs.get(i).findViewById(R.id.btnCommon).setSelected(false);
				}
				// 被点击的tab设置为选中状态
				v.setSelected(true);
				v.findViewById(R.id.btnCommon).setSelected(true);
				if (tabOnClickListener != null) {
					tabOnClickListener.onClick();
				}
			}
		});
		if (getChildCount() > 0) {
			// 添加分割线
			LinearLayout.LayoutParams ivSpaceParams = new LinearLayout.LayoutParams(2,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ivSpaceParams.gravity = Gravity.CENTER_VERTICAL;
			ImageView ivSpace = new ImageView(getContext());
			ivSpace.setBackgroundColor(getContext().getResources().getColor(R.color.paiqi_bg_color));
			addView(ivSpace, ivSpaceParams);
		}
		tabs.add(layout);
		addView(layout, linearParams);
		return layout;
	}

	/**
	 * 功能描述：点击第一个 tab
	 */
	public void init() {
		// Clicks the first tab when one exists, which selects it and runs its listener. Called
		// from the constructors, it finds the list empty, so callers call it again after adding
		// tabs.
		if (tabs.size() > 0) {
			tabs.get(0).performClick();
		}
	}

	/**
	 * 清空所有 tab，之后需要重新添加
	 */
	public void clear() {
		// Drops the registered tabs and every child, dividers included, so the next addTab starts
		// a fresh strip with no leading divider.
		tabs.clear();
		removeAllViews();
	}
}
