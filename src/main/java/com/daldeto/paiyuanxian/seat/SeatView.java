/*
 * Draws a grid of seats into an offscreen bitmap, scaled by the current zoom and shifted by
 * paddingRect, and turns touch gestures into panning, pinch zoom and seat taps. setSeatData
 * supplies the seat lists keyed by row. onDraw renders them through drawSeat. A tap on ACTION_UP
 * toggles a seat in selectedSeatInfo and brings along the love-seat partner that
 * getSeatInfoPosition leaves in relateClickSeatInfo. Zoom listeners receive the box size and
 * offset on the first draw and on every move, and checkSeatRules validates the final selection
 * against lone empty seats.
 */
package com.daldeto.paiyuanxian.seat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.util.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 排座View
 * 
 */
@SuppressLint("DrawAllocation")
public class SeatView extends ImageView
{

	/**
	 * The gesture state kept in mode; if it is still NONE at ACTION_UP, there was no drag or
	 * pinch, so the lift counts as a tap.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;// 拖拽
	private static final int ZOOM = 2;// 放大或缩小

	/**
	 * Bounds for currScale during a pinch; at 0.6 a 50 px box becomes 30 px, and at 1.3 it becomes
	 * 65 px.
	 */
	private static final float MIN_SCALE = 0.6f;// 最小缩放值
	private static final float MAX_SCALE = 1.3f;// 最大放大值
	
	private Bitmap normalSeatSelected;//选中座位 
	private Bitmap normalSeatSell;//已售座位
	private Bitmap normalSeatOptionSelect;//可选座位
	private Bitmap normalSeatLovers;//情侣座
	
	private SeatInfo downClickSeatInfo;
	private SeatInfo upClickSeatInfo;
	
	private int mode = NONE;// 当前动作和当前动作模式
	
	/**
	 * Reused across DRAG frames so that panning only re-blits it; NONE and ZOOM frames set it to
	 * null so the next drag rebuilds it at the new scale.
	 */
	private Bitmap seatBitmap;//拖动时缓存的座位图
	/**
	 * The box is the grid pitch, and each seat icon sits at its box's top-left corner, so at scale
	 * 1 a 10 px gap separates neighbours.
	 */
	private int originalBoxSize = 50;//原始box大小
	private int originalSeatSize = 40;//原始座位图片大小

	
	/**
	 * Keys are looked up by SeatInfo.row, so each key must equal the row of its seats. Within a
	 * row, list order decides a love seat's partner: the next element for loveIndex 1, the
	 * previous one for 2.
	 */
	private SortedMap<Integer,ArrayList<SeatInfo>> seatInfoMap;//座位数据
	
	/**
	 * These size the offscreen bitmap and the pan limits; seats whose row or column falls outside
	 * them land outside the bitmap.
	 */
	private int maxRow = 12;// 最大座位行数
	private int maxColumn = 10;// 最大座位列数
	
	private float currScale = 0.9f;// 当前缩放比例
	/**
	 * The scale when the current pinch began. It is updated only on ACTION_POINTER_UP, and each
	 * move multiplies it by the finger-distance ratio.
	 */
	private float prevScale = currScale;

	private PointF middlePoint = new PointF();// 双指缩放的中心点
	private PointF downPoint = new PointF();// 按下时的触摸点,用于区分拖动和点击的动作
	private PointF prevPoint = new PointF();// 上一次处理的触摸点

	/**
	 * Only left and top are used: the bitmap's offset in the view, kept at most 1 and negative
	 * once panned.
	 */
	private RectF paddingRect = new RectF();// 左边界和上边界
	private Paint paint = new Paint();
	
	private SeatSeleteListener seatSeleteListener;
	
	private ArrayList<SeatZoomListener> mSeatZoomListeners = new ArrayList<SeatZoomListener>();
	
	/**
	 * clear() sets it back to true so that listeners are told the layout again on the next draw.
	 */
	private boolean isFirst = true;//标记是否首次绘制
	
	private Paint seatPaint;

	public SeatView(Context context)
	{
		super(context);
		init();
	}

	public SeatView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	private void init(){
		normalSeatSelected = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_seat_selected);
		normalSeatSell = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_seat_sell);
		normalSeatOptionSelect = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_seat_option_select);
		normalSeatLovers = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.icon_seat_lover);
		seatPaint = new Paint();
		seatPaint.setAntiAlias(true);
		seatPaint.setColor(Color.WHITE);
		seatPaint.setTextSize(12f);
	}
	
	/**
	 * A null map is replaced by an empty one so that isSeatDataEmpty can test it. The map is
	 * stored by reference, and no redraw is requested here.
	 */
	public void setSeatData(SortedMap<Integer, ArrayList<SeatInfo>> seatInfoMap){
		if(seatInfoMap==null){
			seatInfoMap = new TreeMap<Integer, ArrayList<SeatInfo>>();
		}
		this.seatInfoMap = seatInfoMap;
	}
	public void setRow(int row){
		this.maxRow = row;
	}
	public void setColumn(int column){
		this.maxColumn = column;
	}
	/**
	 * The upper bound on selectedSeatInfo size enforced on tap; a love pair counts as two.
	 */
	private int limitSeat = 5;
	public void setLimitSeat(int limitSeat){
		this.limitSeat = limitSeat;
	}
	private ArrayList<SeatInfo> selectedSeatInfo = new ArrayList<SeatInfo>();
	/**
	 * Returns the live list, so a caller's changes affect drawing and the limit checks.
	 */
	public ArrayList<SeatInfo> getSelectSeatInfo(){
		return selectedSeatInfo;
	}
	
	public void setSeatSeleteListener(SeatSeleteListener seatSeleteListener){
		this.seatSeleteListener = seatSeleteListener;
	}
	public void addSeatZoomListener(SeatZoomListener listener){
		this.mSeatZoomListeners.add(listener);
	}
	
	/**
	 * Empties the caller's own map given to setSeatData, since it is held by reference; no redraw
	 * is requested here.
	 */
	public void clear(){
		if(seatInfoMap!=null){
			seatInfoMap.clear();
		}
		selectedSeatInfo.clear();
		isFirst = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec));
	}

	/**
	 * EXACTLY and AT_MOST both take the full spec size; UNSPECIFIED falls through to 0.
	 */
	private int measure(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(isSeatDataEmpty()){
			return;
		}
		// In NONE or ZOOM a fresh bitmap is built at currScale and recycled right after drawing;
		// dropping seatBitmap makes the next DRAG frame rebuild it.
		if (mode == NONE||mode == ZOOM)	{
			Bitmap tempBitmap = drawSeat();
			canvas.drawBitmap(tempBitmap, paddingRect.left, paddingRect.top,paint);
			tempBitmap.recycle();
			seatBitmap = null;
		} else if (mode == DRAG) {
			if(seatBitmap==null){
				seatBitmap = drawSeat();
			}
			canvas .drawBitmap(seatBitmap, paddingRect.left, paddingRect.top,paint);
		}
		// 首次绘制时通知缩放监听
		if(isFirst){
			onZoomChange();
			isFirst = false;
		}
	}
	
	private boolean isSeatDataEmpty(){
		return (seatInfoMap ==null||seatInfoMap.isEmpty());
	}

	private Bitmap drawSeat() {
		// Example: scale 0.9 gives a 45 px box and a 36 px icon. With 10 columns and 12 rows the
		// bitmap is 450×540, and the seat at column 3, row 2 is drawn at (135, 90).
		int newBoxSize = Math.round(originalBoxSize*currScale);
		int newSeatSize = Math.round(originalSeatSize*currScale);
		int seatBitmapWidth = newBoxSize * maxColumn;
		int seatBitmapHeight = newBoxSize * maxRow;
		Bitmap seatBitmap = Bitmap.createBitmap(seatBitmapWidth, seatBitmapHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(seatBitmap);
		Bitmap seatSelected = Bitmap.createScaledBitmap(normalSeatSelected, newSeatSize, newSeatSize, true);
		Bitmap seatSell = Bitmap.createScaledBitmap(normalSeatSell, newSeatSize, newSeatSize, true);
		Bitmap seatOptionSelect = Bitmap.createScaledBitmap(normalSeatOptionSelect, newSeatSize, newSeatSize, true);
		Bitmap seatLover = Bitmap.createScaledBitmap(normalSeatLovers, newSeatSize, newSeatSize, true);
		
		Integer key = null;
		ArrayList<SeatInfo> seatInfos = null;
		SeatInfo seatInfo = null;
		for (Iterator<Integer> iterator = seatInfoMap.keySet().iterator(); iterator.hasNext();){
			key = iterator.next();
			seatInfos = seatInfoMap.get(key);
			for(int m=0;m<seatInfos.size();m++){
				seatInfo = seatInfos.get(m);
				// loveIndex 0 draws the available icon, 1 and 2 the love-seat icon, and 4 the sold
				// icon; 3 and any other value draw nothing. status is not consulted here.
				switch (seatInfo.loveIndex) {
				case 0:
					canvas.drawBitmap(seatOptionSelect, seatInfo.column*newBoxSize, seatInfo.row*newBoxSize, null);
					break;
				case 1:
				case 2:
					canvas.drawBitmap(seatLover, seatInfo.column*newBoxSize, seatInfo.row*newBoxSize, null);
					break;
				case 4:
					canvas.drawBitmap(seatSell, seatInfo.column*newBoxSize, seatInfo.row*newBoxSize, null);
					break;
				default:
					break;
				}
			}
		}
		
		// Drawn after the base icons so that the selected icon covers them.
		for(int i=0;i<selectedSeatInfo.size();i++){
			canvas.drawBitmap(seatSelected, selectedSeatInfo.get(i).column*newBoxSize, selectedSeatInfo.get(i).row*newBoxSize, null);
		}
		// The scaled icons are only needed while drawing, so they are freed before returning. At
		// the icon's own size createScaledBitmap hands back the original, which must stay.
		if (seatSelected != normalSeatSelected) seatSelected.recycle();
		if (seatSell != normalSeatSell) seatSell.recycle();
		if (seatOptionSelect != normalSeatOptionSelect) seatOptionSelect.recycle();
		if (seatLover != normalSeatLovers) seatLover.recycle();
		System.gc();
		return seatBitmap;
	}
	
	private void onZoomChange(){
		for(int i=0;i<mSeatZoomListeners.size();i++){
			// Passes the same rounded sizes drawSeat uses, so row r's top edge is at paddingTop +
			// r*boxSize on screen.
			mSeatZoomListeners.get(i).zoomChange(maxRow, maxColumn, Math.round(originalBoxSize*currScale), Math.round(originalSeatSize*currScale), paddingRect.left, paddingRect.top);
		}
	}
	
	public void seatRemove(SeatInfo removeClickSeatInfo)
	{
		// Deselects from outside the view. For a love seat it finds the partner with
		// getRelativeLoveSeatInfo and drops that too. status 1 marks unselected seats and 0
		// selected ones, and the listener gets false.
		if(selectedSeatInfo.contains(removeClickSeatInfo)){
			
			if (removeClickSeatInfo.loveIndex == 1|| removeClickSeatInfo.loveIndex == 2){
				relateClickSeatInfo = getRelativeLoveSeatInfo(removeClickSeatInfo);
				relateClickSeatInfo.status = 1;
				selectedSeatInfo.remove(relateClickSeatInfo);
			}
			removeClickSeatInfo.status = 1;
			selectedSeatInfo.remove(removeClickSeatInfo);
			invalidate();
			if(seatSeleteListener!=null){
				seatSeleteListener.onSelete(false,selectedSeatInfo,removeClickSeatInfo);
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isSeatDataEmpty()){
			return false;
		}
		// ACTION_MASK strips the pointer index so that POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			downPoint.set(event.getX(), event.getY());
			prevPoint.set(event.getX(), event.getY());
			// ACTION_UP compares this seat with the one under the release, so a press that slides
			// onto another seat without passing the drag threshold selects nothing. The lookup
			// also updates relateClickSeatInfo.
			downClickSeatInfo = getSeatInfoPosition(event);
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = getDistance(event);
			// Fingers under 10 px apart are ignored, which keeps a tiny distance out of the
			// divisor below.
			if (oldDistance > 10f) {
				getMiddlePoint(middlePoint, event);
				mode = ZOOM;
			}
			break;
		// 移动
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				newDistance = getDistance(event);
				if (newDistance > 10f) {
					// Example: prevScale 0.9 with fingers spreading from 200 to 300 px gives 1.35,
					// which is clamped to 1.3.
					currScale = (newDistance / oldDistance) * prevScale;
					if (currScale < MIN_SCALE) {
						currScale = MIN_SCALE;
					} else if (currScale > MAX_SCALE) {
						currScale = MAX_SCALE;
					}
					invalidate();
				}
			} else {
				// Distance is measured from downPoint, so after the finger moves 20 px from the
				// press, every later move pans. The step itself uses prevPoint.
				float distanceX = event.getX() - downPoint.x;
				float distanceY = event.getY() - downPoint.y;
				double distance = Math.sqrt(distanceX * distanceX + distanceY
						* distanceY);
				if (distance > 20) {
					mode = DRAG;
					paddingRect.left += event.getX() - prevPoint.x;
					paddingRect.top += event.getY() - prevPoint.y;
					// The offset stays at most 1 so the grid cannot slide right of or below the
					// view's edge. Example: a 900 px grid in a 720 px view can go down to
					// -(900-720+5) = -185. A grid smaller than the view stays pinned at 1.
					if (paddingRect.left > 1) {
						paddingRect.left = 1;
					}
					if (paddingRect.top > 1) {
						paddingRect.top = 1;
					}
					if (Math.abs(paddingRect.left) + getMeasuredWidth() > getRealWidth()) {
						paddingRect.left = -(getRealWidth() - getMeasuredWidth() + 5);
					}
					if (Math.abs(paddingRect.top) + getMeasuredHeight() > getRealHeight()) {
						paddingRect.top = -(getRealHeight() - getMeasuredHeight() + 5);
					}
					if(getMeasuredWidth()>getRealWidth()){
						paddingRect.left = 1;
					}
					if(getMeasuredHeight()>getRealHeight()){
						paddingRect.top = 1;
					}
					prevPoint.set(event.getX(), event.getY());
					invalidate();
				}
			}
			// Listeners are called on every move in both modes, even when nothing changed.
			onZoomChange();
			break;
		case MotionEvent.ACTION_UP:
			if (mode == NONE) {
				upClickSeatInfo = getSeatInfoPosition(event);
				// A blank SeatInfo from getSeatInfoPosition, meaning empty space or an
				// unselectable seat, is recognised by row and column both being -1.
				if(upClickSeatInfo.column==-1&&upClickSeatInfo.row==-1){
					return true;
				}
					if(downClickSeatInfo.equals(upClickSeatInfo)){
						if(selectedSeatInfo.contains(upClickSeatInfo)){
							// relateClickSeatInfo here is the partner set by the
							// getSeatInfoPosition call during this same ACTION_UP.
							if (upClickSeatInfo.loveIndex == 1|| upClickSeatInfo.loveIndex == 2){
								relateClickSeatInfo.status = 1;
								selectedSeatInfo.remove(relateClickSeatInfo);
							}
							upClickSeatInfo.status = 1;
							selectedSeatInfo.remove(upClickSeatInfo);
							invalidate();
							if(seatSeleteListener!=null){
								seatSeleteListener.onSelete(false,selectedSeatInfo,upClickSeatInfo);
							}
						} else {
							if (upClickSeatInfo.loveIndex == 1|| upClickSeatInfo.loveIndex == 2){
								// A pair needs room for two: with a limit of 5 and 4 selected, 4+2
								// > 5 rejects. Once this passes, the partner is added, and the
								// single-seat check below then always passes for a pair.
								if((selectedSeatInfo.size()+2)>limitSeat){
									UIUtil.showMessageText(getContext(), String.format("选座数量不能超过%d个", limitSeat));
									return true;
								}
								relateClickSeatInfo.status = 0;
								selectedSeatInfo.add(relateClickSeatInfo);
							}
							if((selectedSeatInfo.size()+1)>limitSeat){
								UIUtil.showMessageText(getContext(), String.format("选座数量不能超过%d个", limitSeat));
								return true;
							}
							
							upClickSeatInfo.status = 0;
							selectedSeatInfo.add(upClickSeatInfo);
							invalidate();
							if(seatSeleteListener!=null){
								seatSeleteListener.onSelete(true,selectedSeatInfo,upClickSeatInfo);
							}
						}
					}
			}
			// Reset after the last finger lifts, ending any drag or pinch.
			mode = NONE;
			break;
		// 副点放开
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left down pans from where it is; its release is no tap.
			mode = DRAG;
			// Picks index 1 when index 0 lifts, otherwise index 0. Storing prevScale makes the
			// finished pinch the base for the next one.
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			prevPoint.set(event.getX(rest), event.getY(rest));
			prevScale = currScale;
			break;
		}
		return true;
	}
	
	private int getRealWidth(){
		// The grid size in view pixels at the current scale, equal to drawSeat's bitmap width; the
		// method below gives its height.
		return Math.round(originalBoxSize*currScale)*maxColumn;
	}
	
	private int getRealHeight(){
		return Math.round(originalBoxSize*currScale)*maxRow;
	}

	// 触碰两点间距离
	private float getDistance(MotionEvent event) {
		// Uses only pointers 0 and 1, whatever the number of fingers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 取手势中心点
	private void getMiddlePoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Set by getSeatInfoPosition and read by onTouchEvent and seatRemove. It is not cleared when a
	 * non-love seat is hit, so it holds the last partner found.
	 */
	private SeatInfo relateClickSeatInfo;
	private float oldDistance;
	private float newDistance;
	// 当选座为情侣座时获取与该座位相邻的座位
	private SeatInfo getRelativeLoveSeatInfo(SeatInfo loveSeatInfo) {
		// Finds the seat by row and column in its row list, then takes the neighbour by list
		// index. Returns null for a non-love seat or when the partner would fall past either end
		// of the list.
		SeatInfo relateClickSeatInfo = null;
		if (loveSeatInfo.loveIndex == 1|| loveSeatInfo.loveIndex == 2) {
			ArrayList<SeatInfo> seatInfos = seatInfoMap.get(loveSeatInfo.row);
			SeatInfo seatInfo = null;
			for (int i = 0; i < seatInfos.size(); i++) {
				seatInfo = seatInfos.get(i);
				if (seatInfo.column == loveSeatInfo.column && seatInfo.row == loveSeatInfo.row) {
					switch (loveSeatInfo.loveIndex) {
					case 1:
						if ((i + 1) < seatInfos.size()) {
							relateClickSeatInfo = seatInfos.get(i + 1);
						}
						break;
					case 2:
						if (i > 0) {
							relateClickSeatInfo = seatInfos.get(i - 1);
						}
						break;
					}
					break;
				}
			}
		}
		return relateClickSeatInfo;
	}
	// 根据用户的图片的座标系统获取用户选的位置
	private SeatInfo getSeatInfoPosition(MotionEvent event) {
		// Converts the touch to grid coordinates by adding back the pan offset. Example: box 45,
		// left -185, touch x 100 gives 285, which falls in column 6 (270–315). The strict
		// comparisons mean a point exactly on a cell edge hits no seat.
		int newBoxSize = Math.round(originalBoxSize*currScale);
		float currentXPosition = event.getX() + Math.abs(paddingRect.left);
		float currentYPosition = event.getY() + Math.abs(paddingRect.top);
		Integer key = null;
		ArrayList<SeatInfo> seatInfos = null;
		SeatInfo seatInfo = null;
		for (Iterator<Integer> iterator = seatInfoMap.keySet().iterator(); iterator.hasNext();){
			key = iterator.next();
			seatInfos = seatInfoMap.get(key);
			for(int m=0;m<seatInfos.size();m++){
				seatInfo = seatInfos.get(m);
				if (seatInfo.column*newBoxSize < currentXPosition&& currentXPosition < ((seatInfo.column*newBoxSize) + newBoxSize) && seatInfo.row*newBoxSize < currentYPosition && currentYPosition < ((seatInfo.row*newBoxSize) + newBoxSize)) {
					switch (seatInfo.loveIndex) {
					case 1:
						if ((m + 1) < seatInfos.size()) {
							relateClickSeatInfo = seatInfos.get(m + 1);
						}
						break;
					case 2:
						if (m > 0) {
							relateClickSeatInfo = seatInfos.get(m - 1);
						}
						break;
					}
					// loveIndex 3 and 4 return a blank seat, so they cannot be selected.
					if(seatInfo.loveIndex==3||seatInfo.loveIndex==4){
						seatInfo = new SeatInfo();
					}
					return seatInfo;
				}  
			}
		}
		seatInfo = new SeatInfo();
		return seatInfo;
	}
	
	public boolean checkSeatRules(){
		// For each selected seat, a free normal neighbour (loveIndex 0, status 1) on the left or
		// right counts as a lone gap if the seat beyond it is missing, selected, loveIndex 3 or
		// sold. Example: column 5 selected, 4 free, 3 selected is rejected; with 3 also free, it
		// passes. The first failure stops the loop and its message is shown, and an empty
		// selection fails with its own message.
		boolean check = true;
		String tipsStr = "";
		for(SeatInfo seatInfo:selectedSeatInfo){
			SeatInfo leftSeat1 = getNeighboringSeat(seatInfo, -1);
			SeatInfo leftSeat2 = getNeighboringSeat(seatInfo, -2);
			SeatInfo rightSeat1 = getNeighboringSeat(seatInfo, 1);
			SeatInfo rightSeat2 = getNeighboringSeat(seatInfo, 2);
			if(leftSeat1 != null && leftSeat1.loveIndex == 0 && leftSeat1.status == 1){
				tipsStr = String.format("请选择相邻座位，%s排%s座左边不要留下单独座位",seatInfo.rowId,seatInfo.columnId);
				if(leftSeat2 == null){
					check = false;
					break;
				}else if(leftSeat2.loveIndex == 0 && leftSeat2.status == 0){
					check = false;
					break;
				}else if((leftSeat2.loveIndex == 1 || leftSeat2.loveIndex == 2) && leftSeat2.status == 0){
					check = false;
					break;
				}else if(leftSeat2.loveIndex == 3){
					check = false;
					break;
				}else if(leftSeat2.loveIndex == 4){
					check = false;
					break;
				}
			}
			if(rightSeat1 != null && rightSeat1.loveIndex == 0 && rightSeat1.status == 1){
				tipsStr = String.format("请选择相邻座位，%s排%s座右边不要留下单独座位",seatInfo.rowId,seatInfo.columnId);
				if(rightSeat2 == null){
					check = false;
					break;
				}else if(rightSeat2.loveIndex == 0 && rightSeat2.status == 0){
					check = false;
					break;
				}else if((rightSeat2.loveIndex == 1 || rightSeat2.loveIndex == 2) && rightSeat2.status == 0){
					check = false;
					break;
				}else if(rightSeat2.loveIndex == 3){
					check = false;
					break;
				}else if(rightSeat2.loveIndex == 4){
					check = false;
					break;
				}
			}
		}
		
		if(selectedSeatInfo.size()==0){
			check = false;
			tipsStr = "亲，您还没选择座位";
		}
		
		if(!check){
			UIUtil.showMessageText(getContext(),tipsStr);
		}
		
		return check;
	}
	
	/**
	 * 根据座位信息偏移来取得座位
	 * @param curSeatInfo 当前座位
	 * @param seatCount   偏移座位数量
	 * @return 偏移后的座位,不存在时为null
	 */
	private SeatInfo getNeighboringSeat(SeatInfo curSeatInfo,int seatCount){
		int targetSeatRow = curSeatInfo.row;
		// The neighbour is matched by column value, not by list index, so a column with no entry
		// (such as an aisle) gives null, which checkSeatRules treats as an edge.
		int targetSeatColumn = curSeatInfo.column+seatCount;
		ArrayList<SeatInfo> curRowData = seatInfoMap.get(targetSeatRow);
		if(curRowData!=null){
			for(SeatInfo seatInfo :curRowData){
				if(seatInfo.column==targetSeatColumn){
					return seatInfo;
				}
			}
		}
		return null;
	}
	
}
