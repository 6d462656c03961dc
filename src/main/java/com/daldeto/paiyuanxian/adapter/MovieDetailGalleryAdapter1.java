/*
 * Feeds a scrolling strip of movie stills, one ImageView per MovieImageData, loading each URL
 * through Universal Image Loader with a shared placeholder. update replaces the list and selects
 * index 0 if nothing was selected yet. setCurrentIndex stores a new selection and triggers a
 * redraw, while getCurrentIndex and hasCurrentIndex report it, with -1 meaning none. getView draws
 * every item the same way, so the index matters only to callers that read it back.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.MovieImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MovieDetailGalleryAdapter1 extends BaseImageScrollerAdapter {

    protected View.OnClickListener imageOnClickListener;

    /**
     * -1 means no selection; it becomes 0 on the first non-empty update.
     */
    protected int currentImageIndex = -1;

    private ArrayList<MovieImageData> datas = new ArrayList<MovieImageData>();

    private LayoutInflater mlayoutInflater = null;
    private Context context;

    DisplayImageOptions options;

    public MovieDetailGalleryAdapter1(Context context) {
        super(context);
        this.context = context;
        this.mlayoutInflater = LayoutInflater.from(context);
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_home)
                .showImageForEmptyUri(R.drawable.df_home).showImageOnFail(R.drawable.df_home).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void update(ArrayList<MovieImageData> data) {
        // A null list becomes an empty one, and a selection made earlier is kept because only a
        // negative index is reset to 0.
        this.datas = data == null ? new ArrayList<MovieImageData>() : data;
        if (datas.size() > 0 && currentImageIndex < 0) {
            currentImageIndex = 0;
        }
        // 通知数据发生改变
        notifyDataSetChanged();
    }

    public ArrayList<MovieImageData> getDatas() {
        return datas;
    }

    @Override
    public void setCurrentIndex(int index) {
        // Stored without a range check; the redraw repaints every row, but none of them depends on
        // the index.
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
        public View layoutItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and lookups run only for new views; recycled ones reuse the holder from their
        // tag.
        if (convertView == null) {

            ViewHolder holder = new ViewHolder();

            convertView = mlayoutInflater.inflate(R.layout.item_movie_detail_image_scroll, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            // Looked up as a plain View because getView never changes it.
            holder.layoutItem = convertView.findViewById(R.id.layoutItem);

            convertView.setTag(holder);

        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        MovieImageData imageData = datas.get(position);

        String thumbnailLink = imageData.getUrl();

        // With the shared options, a missing URL or failed load shows the df_home placeholder
        // instead of an empty image.
        ImageLoader.getInstance().displayImage(thumbnailLink, holder.image,options);
        return convertView;
    }
}
