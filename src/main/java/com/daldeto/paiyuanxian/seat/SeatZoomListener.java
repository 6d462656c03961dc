/*
 * Receives the seat grid's dimensions, rounded sizes and pan offset after each zoom or move.
 */
package com.daldeto.paiyuanxian.seat;

public interface SeatZoomListener {

	public void zoomChange(int r,int c,int boxSize,int seatSize,float paddingLeft,float paddingTop);
}
