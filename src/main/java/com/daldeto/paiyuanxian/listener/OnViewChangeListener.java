package com.daldeto.paiyuanxian.listener;

/**
 * 界面ViewPager切换监听器 
 *
 */
public interface OnViewChangeListener {
	
	//当前页面position
	public void OnViewChange(int position);

}
