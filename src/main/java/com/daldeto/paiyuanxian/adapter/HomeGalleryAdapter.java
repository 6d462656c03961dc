/*
 * Feeds a gallery of cover cards, one per MovieInfo, loading each poster through Universal Image
 * Loader with one shared placeholder. Callers hand over the list and a movieType flag through
 * update, which swaps in the list and triggers a redraw. getView then reads each item's own type
 * together with that flag to decide whether the purchase button and the 3D/IMAX badge show.
 * Recycled rows keep their child views in a ViewHolder stored as the row's tag, so every
 * visibility is set on each branch to clear state left by a previous item.
 */
package com.daldeto.paiyuanxian.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.MovieInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @Description: 首页画廊适配器
 */
public class HomeGalleryAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount and getView work before the first update.
     */
    private ArrayList<MovieInfo> movieModels= new ArrayList<MovieInfo>();

    private LayoutInflater mLayoutInflater = null;

    public int currentPosition = 0;

    /**
     * Set by update; for items whose own type is not 1, the value 2 makes the purchase button
     * visible and any other value hides it.
     */
    public int movieType;

    private Context mContext;

    DisplayImageOptions options;

    public HomeGalleryAdapter(Activity context) {
        super();
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
        // The same drawable covers loading, an empty URI and a failed load; memory and disc
        // caching let a scrolled-back card reuse its bitmap, and RGB_565 uses two bytes per pixel
        // with no alpha channel.
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_home)
                .showImageForEmptyUri(R.drawable.df_home).showImageOnFail(R.drawable.df_home).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void update(ArrayList<MovieInfo> datas,int movieType) {
        // A null list becomes an empty one so getCount returns 0; a non-null list is kept by
        // reference, so the caller's later changes appear at the next redraw.
        this.movieModels= datas == null ? new ArrayList<MovieInfo>() : datas;
        this.movieType=movieType;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return movieModels!= null ? movieModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return movieModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView ivCover,ivMovieType;
        Button btnMoviePurchase;
        TextView tvMovieTitle,tvMovieScore;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookups run only for new rows; a recycled row reuses the holder kept
        // in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_movie_gallery, null);
            ViewHolder holder = new ViewHolder();
            holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.ivMovieType = (ImageView) convertView.findViewById(R.id.ivMovieType);
            holder.btnMoviePurchase= (Button) convertView.findViewById(R.id.btnMoviePurchase);
            holder.tvMovieTitle = (TextView) convertView.findViewById(R.id.tvMovieTitle);
            holder.tvMovieScore = (TextView) convertView.findViewById(R.id.tvMovieScore);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        MovieInfo movieModel = movieModels.get(position);

        String coverImgUrl = movieModel.getPosterLink();
        holder.tvMovieTitle.setText(movieModel.getTitle());
        holder.tvMovieScore.setText(movieModel.getRatingScore());
        ImageLoader.getInstance().displayImage(coverImgUrl, holder.ivCover,options);
        // The cover and the purchase button both carry the item as their tag, so a click handler
        // can read the MovieInfo back from the clicked view.
        holder.ivCover.setTag(movieModel);

        // Type 1 items hide both the button and the badge, whatever movieType is.
        if(movieModel.getType()==1){
            holder.btnMoviePurchase.setVisibility(View.GONE);
            holder.ivMovieType.setVisibility(View.GONE);
        }else{
            if(movieType==2){
                holder.btnMoviePurchase.setVisibility(View.VISIBLE);
            }else{
                holder.btnMoviePurchase.setVisibility(View.GONE);
            }

            //设置首页电影类型
            if(!TextUtils.isEmpty(movieModel.getFilmType())){
                // Lowercasing makes the keyword checks case-insensitive; for example "IMAX 3D"
                // becomes "imax 3d", matches both checks, and the later imax check overwrites the
                // 3d icon, so IMAX wins.
                String fileType=movieModel.getFilmType().toLowerCase();
                int iconType=0;
                if(fileType.contains("3d")){
                    iconType =  R.drawable.icon_3d;
                }
                if(fileType.contains("imax")){
                    iconType=R.drawable.icon_imax;
                }
                // 0 means neither keyword matched, so the badge is hidden rather than keeping a
                // recycled row's old icon.
                if(iconType!=0) {
                    holder.ivMovieType.setBackgroundResource(iconType);
                    holder.ivMovieType.setVisibility(View.VISIBLE);
                } else {
                    holder.ivMovieType.setVisibility(View.GONE);
                }
            }else{
                holder.ivMovieType.setVisibility(View.GONE);
            }
        }


        // The tag is refreshed on every bind so a recycled button points at its current movie.
        holder.btnMoviePurchase.setTag(movieModel);
        return convertView;
    }


}
