package com.daldeto.paiyuanxian.seat;

import java.util.ArrayList;

/**
 * 被点击后引发对应事件监听器。
 * 
 */
public interface SeatSeleteListener {
	/**
	 * 所选座位有了新变化
	 * 
	 * @param isSelectDetermined
	 * @param seats
	 */
	public void onSelete(boolean isSelectDetermined,
			ArrayList<SeatInfo> seats, SeatInfo toSelectSeat);
}
