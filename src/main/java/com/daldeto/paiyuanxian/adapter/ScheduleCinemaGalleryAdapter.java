/*
 * Supplies poster images for a Gallery of schedule entries, one ImageView per ScheduleTimeInfo.
 * Each view is sized from dimension resources and filled asynchronously by the shared image
 * loader, with a placeholder drawable shown while loading, for an empty URL and on failure.
 * update() replaces the list and refreshes the gallery.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.ScheduleTimeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ScheduleCinemaGalleryAdapter extends BaseAdapter {
	
	private Context mContext;
	DisplayImageOptions options;
	private ArrayList<ScheduleTimeInfo> datas = new ArrayList<ScheduleTimeInfo>();
	
    public ScheduleCinemaGalleryAdapter(Context c) {
        mContext = c;
        this.options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.df_home)
		        .showImageForEmptyUri(R.drawable.df_home) //空URL显示图片
		        .showImageOnFail(R.drawable.df_home) // 加载失败显示图片
		        .cacheInMemory(true)
			    .cacheOnDisc(true)
		        .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		        .build();
    }

    public void update(ArrayList<ScheduleTimeInfo> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
    
    public int getCount() {
    	return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only a new ImageView gets its fixed size. getDimension returns pixels as a float, and the
     * cast truncates it, e.g. 120.7 px becomes 120. A recycled view keeps the size it already has.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i;
        if (convertView == null) {
            i = new ImageView(mContext);
            int picHeight = (int) mContext.getResources().getDimension(R.dimen.paiqi_cinema_pic_height);
            int picWidth = (int) mContext.getResources().getDimension(R.dimen.paiqi_cinema_pic_width);
            i.setLayoutParams(new Gallery.LayoutParams(picWidth, picHeight));
        } else {
            i = (ImageView) convertView;
        }
        // FIT_XY stretches each poster to exactly the fixed width and height, ignoring its aspect
        // ratio.
        i.setScaleType(ImageView.ScaleType.FIT_XY);

        ScheduleTimeInfo scheduleTimeInfo = datas.get(position);
        String posterUrl = scheduleTimeInfo.getImg();

        // The loader shows the loading placeholder before the new poster, so a recycled view's old
        // image does not stay visible.
        ImageLoader.getInstance().displayImage(posterUrl,i,options);

        return i;
    }
}
