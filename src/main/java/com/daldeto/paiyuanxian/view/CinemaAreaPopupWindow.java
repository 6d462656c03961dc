/*
 * Shows a bottom popup with a wheel picker of area names and, on confirm, scrolls a
 * caller-supplied cinema ListView to the row mapped to the chosen area. show fills the wheel from
 * the map's keys in insertion order, preselects the current area and toggles the popup open or
 * shut. The sure button maps the picked name back through that same map and adds the list's header
 * count. The context must be an Activity, because init casts it to read the display.
 */
package com.daldeto.paiyuanxian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daldeto.paiyuanxian.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CinemaAreaPopupWindow {
	private Context context;
	private Button btn_cancel;
	private Button btn_sure;
	
	private WheelView wheelCinemaArea;
	/**
	 * Area name to its row index in lvCinema; its key order sets the wheel's order, and it is
	 * replaced on every show.
	 */
	private LinkedHashMap<String,Integer> cinemaAreaPosition;
	
	private CinemaAreaAdapter cinemaAreaAdapter;
	private ListView lvCinema;
	public PopupWindow pop;
	
	public CinemaAreaPopupWindow(Context context,ListView lvCinema){
		this.context = context;
		this.lvCinema = lvCinema;
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		View view = LayoutInflater.from(context).inflate(R.layout.pop_cinema_area, null); 
		btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
		btn_sure = (Button)view.findViewById(R.id.btn_sure);
		wheelCinemaArea = (WheelView)view.findViewById(R.id.wheel_cinema_area);
		wheelCinemaArea.setVisibleItems(5);
		
		btn_cancel.setOnClickListener(cancelOnClickListener);
		btn_sure.setOnClickListener(sureOnClickListener);
		
		int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth(); 
		int height = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		// Full width and content height; showAtLocation with Gravity.BOTTOM later pins it to the
		// bottom edge.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		pop.setAnimationStyle(R.style.PopupAnimation);
	}
	
	View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pop.dismiss();
		}
	};
	
	View.OnClickListener sureOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the name under the wheel's current item; cinemaAreaAdapter and
			// cinemaAreaPosition are set in show, which runs before this button can be pressed.
			String areaName = cinemaAreaAdapter.getItemText(wheelCinemaArea.getCurrentItem()).toString();
			int position = cinemaAreaPosition.get(areaName);
			// Header rows shift list positions, e.g. area index 5 with one header selects position
			// 6.
			if(lvCinema.getHeaderViewsCount() > 0){
				position = position + lvCinema.getHeaderViewsCount();
			}
			lvCinema.setSelection(position);
			pop.dismiss();
		}
	};
	
	public void show(View v,String currentArea,LinkedHashMap<String,Integer> cinemaAreaPosition){
		// Acts as a toggle: a call while the popup is showing only closes it, without rebuilding
		// the wheel.
		if(!pop.isShowing()){
			ArrayList<String> areas = new ArrayList<String>();
			Iterator<String> iterator = cinemaAreaPosition.keySet().iterator();
			
			this.cinemaAreaPosition = cinemaAreaPosition;
			
			// Stays 0, preselecting the first area, when currentArea matches no key; currentArea
			// must not be null because equals is called on it.
			int currentCinemaAreaPostion = 0;
			int index = 0;
			while(iterator.hasNext()){
				String areaName = iterator.next();
				areas.add(areaName);
				if(currentArea.equals(areaName)){
					currentCinemaAreaPostion = index;
				}
				index++;
			}
			
			// A new adapter each time so the wheel reflects the map passed to this call.
			cinemaAreaAdapter = new CinemaAreaAdapter(context, areas);
			wheelCinemaArea.setViewAdapter(cinemaAreaAdapter);
			wheelCinemaArea.setCurrentItem(currentCinemaAreaPostion);
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}else{
			pop.dismiss();
		}
	}
	
	public void hide(){
		if(pop.isShowing()){
			pop.dismiss();
		}
	}
	
	/**
	 * Wheel adapter that draws each area name into tv_cinema_area of the item layout, taking item
	 * count and text straight from the list.
	 */
	private class CinemaAreaAdapter extends AbstractWheelTextAdapter {
		private ArrayList<String> areas = new ArrayList<String>();

		protected CinemaAreaAdapter(Context context,ArrayList<String> areas) {
			super(context,R.layout.pop_cinema_area_item,NO_RESOURCE);
			setItemTextResource(R.id.tv_cinema_area);
			
			this.areas = areas;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		
		@Override
		public int getItemsCount() {
			return areas.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return areas.get(index);
		}
	}
}
