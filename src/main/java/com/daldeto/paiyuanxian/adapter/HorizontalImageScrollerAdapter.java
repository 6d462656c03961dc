/*
 * Supplies poster thumbnails for a horizontal image scroller, one per ScheduleTimeInfo, and tracks
 * which one is selected. update swaps in the list and, when data first arrives with nothing
 * selected, selects index 0. setCurrentIndex changes the selection. Both redraw through
 * notifyDataSetChanged, so getView can paint a border behind the selected item and a transparent
 * background behind the others. currentImageIndex is -1 while nothing is selected, which
 * hasCurrentIndex reports as false.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.ScheduleTimeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HorizontalImageScrollerAdapter extends BaseImageScrollerAdapter {

    protected View.OnClickListener imageOnClickListener;

    /**
     * -1 means no selection; any other value is compared directly against row positions in
     * getView.
     */
    protected int currentImageIndex = -1;

    private ArrayList<ScheduleTimeInfo> datas = new ArrayList<ScheduleTimeInfo>();

    private LayoutInflater mlayoutInflater = null;

    DisplayImageOptions options;

    public HorizontalImageScrollerAdapter(Context context) {
        super(context);
        this.mlayoutInflater = LayoutInflater.from(context);
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_home)
                .showImageForEmptyUri(R.drawable.df_home).showImageOnFail(R.drawable.df_home).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void update(ArrayList<ScheduleTimeInfo> data) {
        // A null list becomes an empty one; the list is kept by reference, not copied.
        this.datas = data == null ? new ArrayList<ScheduleTimeInfo>() : data;
        // Only a negative index is reset to 0, so a selection made earlier is kept across reloads,
        // and an empty list leaves an unset index at -1.
        if (datas.size() > 0 && currentImageIndex < 0) {
            currentImageIndex = 0;
        }
        // 通知数据发生改变
        notifyDataSetChanged();
    }

    public ArrayList<ScheduleTimeInfo> getDatas() {
        return datas;
    }

    @Override
    public void setCurrentIndex(int index) {
        // Any int is stored without a range check; a value outside 0 to count-1 matches no row, so
        // no item is highlighted.
        currentImageIndex = index;
        // 通知数据发生改变
        notifyDataSetChanged();
    }

    @Override
    public int getCurrentIndex() {
        return currentImageIndex;
    }

    @Override
    public boolean hasCurrentIndex() {
        return currentImageIndex >= 0;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public ImageView image;
        public RelativeLayout layoutItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            ViewHolder holder = new ViewHolder();

            convertView = mlayoutInflater.inflate(R.layout.item_paiqi_image_scroll, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);

            convertView.setTag(holder);

        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Both branches set the background so a recycled view that was once the selected one loses
        // its border.
        if (currentImageIndex == position) {
            holder.layoutItem.setBackgroundResource(R.drawable.paiqi_border_bg);
        } else {
            holder.layoutItem.setBackgroundColor(convertView.getResources().getColor(R.color.transparent));
        }
        // Posters load through the shared options, so an empty or failing URL shows the df_home
        // placeholder instead.
        ScheduleTimeInfo scheduleTimeInfo = datas.get(position);

        String posterUrl = scheduleTimeInfo.getImg();

        ImageLoader.getInstance().displayImage(posterUrl, holder.image,options);
        return convertView;
    }

}
