package com.daldeto.paiyuanxian.listener;

/**
 * 用于城市定位完成后通知更新UI的监听器类
 *
 */
public interface LocationCityListener {
	
	/**
	 * 用于通知更新UI，调用此方法后应该重新加载一次数据
	 */
	public void locationNotify();

}
