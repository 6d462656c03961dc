/*
 * Lays out a film's showtimes in a CellLayout, either as a three-column grid or, when there are
 * none, as an empty-state view. setData swaps the child view, feeds the list to the inner adapter
 * and estimates the grid's full height from one measured item and the row count. updateUI then
 * reports that height as a LOADING_FINISH message to the handler given through setuiHandler. Cells
 * with flag 1 are drawn as bookable and forward taps to the listener only while seats are shown;
 * other cells are dimmed and ignore taps.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.TimeData;
import com.daldeto.paiyuanxian.tabpage.CellLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TimePointGridView extends CellLayout{
  /**
   * Value of msg.what in the message that updateUI sends.
   */
  public static final int                LOADING_FINISH = 1;
  private LayoutInflater mLayoutInflater = null;
  private GridView gvTimePoint;
  private View emptyView;
  private LoadingView loadingView;
  private Typeface paiqiFont;
  private ArrayList<TimeData> timeDatas = new ArrayList<TimeData>();
  private String date;
  private boolean isUpdate = false;
  private boolean isShowSeat = false;
  private TimePointItemClickListener mTimePointItemClickListener;
  private Handler uiHandler;
  /**
   * Height estimate from the last non-empty setData, sent as arg1 of the LOADING_FINISH message.
   */
  private int dataHeight;
  public TimePointGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  
  
  /**
   * Builds the grid once and keeps it; setData only detaches it and re-adds it. The grid starts
   * attached with an empty list.
   */
  private void init(){
    this.mLayoutInflater = LayoutInflater.from(getContext());
    this.gvTimePoint = new GridView(getContext());
    this.gvTimePoint.setHorizontalSpacing(10);
    this.gvTimePoint.setVerticalSpacing(10);
    this.gvTimePoint.setNumColumns(3);
    this.timePointAdapter = new TimePointAdapter();
    gvTimePoint.setAdapter(this.timePointAdapter);
    
    this.loadingView = new LoadingView(getContext());
    this.loadingView.showLoading(R.color.black, "正在努力为您加载数据");
    
    
    this.emptyView = mLayoutInflater.inflate(R.layout.layout_paiqi_empty_view, null);
    this.emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    this.paiqiFont = Typeface.createFromAsset(getContext().getAssets(), "font/paiqiFont.ttf");
    
    this.gvTimePoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // A tap is forwarded only for a bookable cell, under the same condition that makes getView
        // draw the able background.
        if (mTimePointItemClickListener != null) {
          TimeData timeData = timeDatas.get(position);
          int flag = timeData.getIsFlag();
          if (flag == 1 && isShowSeat) {
            mTimePointItemClickListener.callback(date, timeDatas.get(position));
          } 
        }
      }
    });
    
    addView(gvTimePoint);
  }
  
  public void setOnTimePointItemClickListener(TimePointItemClickListener t){
    this.mTimePointItemClickListener = t;
  }
  
  public void setuiHandler(Handler uiHandler){
    this.uiHandler = uiHandler;
  }
  
  public GridView getGvtimePoint(){
    return gvTimePoint;
  }
  
  public boolean isUpdate(){
    return isUpdate;
  }
  
  public int getDataHeight(){
    return dataHeight;
  }
  
  /**
   * Posts dataHeight as arg1 so the handler can size its container; nothing is sent until
   * setuiHandler has been called.
   */
  public void updateUI(ArrayList<TimeData> timeDatas){
      if (uiHandler != null) {
          Message message = new Message();
          message.what = TimePointGridView.LOADING_FINISH;
          message.arg1 = dataHeight;
          uiHandler.sendMessage(message);
      }
  }
  
  public void setData(ArrayList<TimeData> timeDatas, String date, boolean isShowSeat){
    removeAllViews();
    // On empty input only the empty view is shown; the previous list, date, flag and dataHeight
    // are kept.
    if (timeDatas == null || timeDatas.size() == 0) {
      addView(this.emptyView);
    } else {
      this.isShowSeat = isShowSeat;
      this.timeDatas = timeDatas;
      this.date = date;
      addView(gvTimePoint);
      
      // Refreshes the adapter before measuring, since getView reads timeDatas and isShowSeat.
      this.timePointAdapter.notifyDataSetChanged();
      
      // 测量单个条目高度，按行数计算整体高度
      View itemView = this.timePointAdapter.getView(0, null, gvTimePoint);
      // Measures the first item off screen to get one row's height; every row is taken to be that
      // tall.
      itemView.measure(1, 1);
      int itemHeight = itemView.getMeasuredHeight();
      int itemSpace = 12;
      // Rows are the item count divided by 3, rounded up. Example: 7 items give 2 + 1 = 3 rows,
      // and with items 60 px tall dataHeight = (60 + 12) * 3 = 216.
      int rowCount = (timeDatas.size() / 3 + (timeDatas.size() % 3 > 0 ? 1 : 0));
      dataHeight = (itemHeight + itemSpace) * rowCount;
      return;
    }
  }

  public class TimePointAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return timeDatas.size();
    }

    @Override
    public Object getItem(int position) {

      return timeDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // The holder lookups run once per inflated view; recycled views reuse them through the tag.
      if (convertView == null) {
        convertView = mLayoutInflater.inflate(
            R.layout.item_time_point, null);
        ViewHolder holder = new ViewHolder();
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        
        // 售卖电影的类型、格式及电影单价
        holder.tv_movie_type = (TextView) convertView.findViewById(R.id.tv_movie_type);
        holder.tv_movie_format = (TextView) convertView.findViewById(R.id.tv_movie_format);
        holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

        convertView.setTag(holder);
      }
      ViewHolder holder = (ViewHolder) convertView.getTag();
      TimeData timeData = timeDatas.get(position);
      String time = timeData.getTimePoint();
      int flag = timeData.getIsFlag();
      
      holder.tvTime.setTypeface(paiqiFont);
      holder.tvTime.setText(time);
      // Each field is both set and cleared, because a recycled view would otherwise keep the
      // previous row's text and visibility.
      if (!TextUtils.isEmpty(timeData.getMovieType())) {
        holder.tv_movie_type.setText(timeData.getMovieType());
        holder.tv_movie_type.setVisibility(View.VISIBLE);
      } else {
        holder.tv_movie_type.setText("");
        holder.tv_movie_type.setVisibility(View.GONE);
      }
      
      if (!TextUtils.isEmpty(timeData.getMovieFormat())) {
        holder.tv_movie_format.setText(timeData.getMovieFormat());
        holder.tv_movie_format.setVisibility(View.VISIBLE);
      } else {
        holder.tv_movie_format.setText("");
        holder.tv_movie_format.setVisibility(View.GONE);
      }
      
      // A zero price hides the label. Example: 40.0 shows as 40 and 32.456 as 32.46, after the
      // escaped sign.
      if (timeData.getMoviePrice() != 0) {
        DecimalFormat df = new DecimalFormat("#.##");
        holder.tv_price.setText("\uffe5" + df.format(timeData.getMoviePrice()));
        holder.tv_price.setVisibility(View.VISIBLE);
      } else {
        holder.tv_price.setText("");
        holder.tv_price.setVisibility(View.GONE);
      }

      // Same bookable test as the click listener; the else branch resets all four colors so that
      // recycled cells do not keep the bookable look.
      if (flag == 1 && isShowSeat) {
        convertView.setBackgroundResource(R.drawable.item_time_point_able);
        holder.tv_movie_type.setTextColor(Color.WHITE);
        holder.tvTime.setTextColor(Color.WHITE);
        holder.tv_movie_format.setTextColor(Color.WHITE);
        holder.tv_price.setTextColor(0xffff4800);
      } else {
        convertView.setBackgroundResource(R.drawable.item_time_point_unable);
        holder.tvTime.setTextColor(0xff6b6b6b);
        holder.tv_movie_type.setTextColor(0xff6b6b6b);
        holder.tv_movie_format.setTextColor(0xff6b6b6b);
        holder.tv_price.setTextColor(0xff6b6b6b);
      }
      
      return convertView;
    }

    class ViewHolder {
      TextView tvTime;
      
      // 售卖电影的类型、格式及电影单价
      TextView tv_movie_type;
      TextView tv_movie_format;
      TextView tv_price;
    }

  }
  private TimePointAdapter timePointAdapter;
  
  /**
   * Receives the date passed to setData together with the tapped bookable cell.
   */
  public interface TimePointItemClickListener{
    void callback(String date, TimeData timeData);
  }

}
