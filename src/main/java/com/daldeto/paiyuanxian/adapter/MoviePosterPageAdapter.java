/*
 * Builds one full-screen page per movie for a vertical pager, each showing the movie's poster,
 * title, score, short description, format icon and a purchase button. update() swaps in a new list
 * and movie category, and getItemPosition makes the pager rebuild every page afterwards.
 * instantiateItem fills each page from the MovieInfo at that index and puts that same object as
 * the tag on the cover and the button. The two click listeners read that tag back to open either a
 * web page, the movie detail screen or the cinema list.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.CinemaActivity;
import com.daldeto.paiyuanxian.MovieDetailActivity1;
import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.WebViewActivity;
import com.daldeto.paiyuanxian.bean.MovieInfo;
import com.daldeto.paiyuanxian.util.MobclickAgentUtil;
import com.daldeto.paiyuanxian.view.AutofitTextView;
import com.handmark.pulltorefresh.extras.viewpager.PagerAdapter;
import com.handmark.pulltorefresh.extras.viewpager.VerticalViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class MoviePosterPageAdapter extends PagerAdapter {
    private ArrayList<MovieInfo> movieModels = new ArrayList<MovieInfo>();
    protected Context context;
    protected LayoutInflater inflater;
    private VerticalViewPager verticalViewPager;
    protected int emptyItemResourceId;
    /**
     * One set of display options is built in the constructor and reused for every page's cover
     * image.
     */
    private DisplayImageOptions options;
    public int currentPosition = 0;
    public int movieType; //影片类型（正在热映、即将上映）
    public MoviePosterPageAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same placeholder drawable covers loading, an empty URL and a failed load. RGB_565
        // decodes without alpha at two bytes per pixel, which halves bitmap memory for the
        // posters.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.df_home)
                .showImageForEmptyUri(R.drawable.df_home) //空URL显示图片
                .showImageOnFail(R.drawable.df_home) // 加载失败显示图片
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
    }

    /**
     * A null list becomes an empty one, so getCount and instantiateItem never dereference null.
     * The list passed in is kept by reference, not copied.
     */
    public void update(ArrayList<MovieInfo> datas, int type) {
        this.movieModels = datas == null ? new ArrayList<MovieInfo>() : datas;
        movieType = type;
        notifyDataSetChanged();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
    
    public void setVerticalViewPager(VerticalViewPager verticalViewPager) {
    	this.verticalViewPager = verticalViewPager;
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, so
     * new data from update() always shows up, even at an unchanged index.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem added and returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key object returned by instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
    	  return movieModels.size();
    }

    /**
     * Opens the cinema list for the tagged movie, passing its id and title and flagging that the
     * request came from the poster page. An analytics event is logged first.
     */
    View.OnClickListener moviePurchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MovieInfo movieInfo = (MovieInfo) v.getTag();
            MobclickAgentUtil.onEvent(v.getContext(), "paiqi_xiangqing");
            Intent intent = new Intent(v.getContext(), CinemaActivity.class);
            intent.putExtra("movie_id", movieInfo.getId());
            if(movieInfo != null){
            	intent.putExtra("movie_name", movieInfo.getTitle());
            }
            intent.putExtra("cinema_from_poster", true);
            v.getContext().startActivity(intent);
        }
    };
    
    /**
     * Opens the tagged movie's own link in the web view when it has one; otherwise it opens the
     * detail screen with the movie id and title. A click with no tag does nothing.
     */
    View.OnClickListener detailOnClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            MovieInfo movieModel = (MovieInfo) v.getTag();
            if(movieModel != null){
				if(!TextUtils.isEmpty(movieModel.getToppicLink())){
					Intent i = new Intent(context, WebViewActivity.class);  
					i.putExtra("url", movieModel.getToppicLink());
					i.putExtra("title", movieModel.getTitle());
					v.getContext().startActivity(i);
				}else{
					String movie_id = movieModel.getId();
		            Intent intent = new Intent(v.getContext(), MovieDetailActivity1.class);
		            intent.putExtra("movie_id", movie_id);
		            intent.putExtra("cinema_from_poster", true);
		            if(movieModel != null){
		            	intent.putExtra("movie_name", movieModel.getTitle());
		            }
		            v.getContext().startActivity(intent);
				}
            }
        }
    };

    @Override
    public View instantiateItem(final ViewGroup container, int position) {
        View itemView = null;
    	// With no movies there is nothing to build. getCount is then 0, so the pager should not
    	// ask for a page.
    	if(movieModels == null || movieModels.size() == 0){
    		return null;
    	}
        // The layout is inflated without a parent, so its root layout params come from the addView
        // call below.
        itemView = inflater.inflate(R.layout.item_movie_gallery, null);
        // Each page's view id equals its index in the list.
        itemView.setId(position);

        ImageView ivBlur = (ImageView) itemView.findViewById(R.id.ivBlur);
        final ImageView ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
        final ImageView ivMovieType = (ImageView) itemView.findViewById(R.id.ivMovieType);
        Button btnMoviePurchase = (Button) itemView.findViewById(R.id.btnMoviePurchase);
        final AutofitTextView tvMovieTitle = (AutofitTextView) itemView.findViewById(R.id.tvMovieTitle);
        final TextView tvMovieScore = (TextView) itemView.findViewById(R.id.tvMovieScore);
        TextView tvMovieDesc = (TextView) itemView.findViewById(R.id.tvMovieDesc);

        // In the addView(view, width, height) overload, -1 is MATCH_PARENT, so the page fills the
        // container in both directions.
        container.addView(itemView, -1, -1);

        MovieInfo movieModel = movieModels.get(position);
        // The page root, the cover and the purchase button all carry the same MovieInfo as their
        // plain tag.
        itemView.setTag(movieModel);
        String coverImgUrl = movieModel.getPosterLink();
        tvMovieTitle.setText(movieModel.getTitle());
        // When the auto-fit title shrinks its text, the score is set to the same pixel size so the
        // two stay matched.
        tvMovieTitle.setAutofitTextCallback(new AutofitTextView.AutofitTextCallback() {
        	@Override
        	public void callback(float adjustSize) {
        		tvMovieScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustSize);
        	}
        });
        if(TextUtils.isEmpty(movieModel.getRatingScore())){
            tvMovieScore.setVisibility(View.GONE);
        }else {
        	tvMovieScore.setText(movieModel.getRatingScore());
            tvMovieScore.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(movieModel.getFilmDesc())) {
            tvMovieDesc.setVisibility(View.VISIBLE);
            // The description is shown wrapped in typographic quotes, e.g. a description of abc
            // shows as “abc”.
            tvMovieDesc.setText(String.format("“%s”",movieModel.getFilmDesc()));
        }else {
            tvMovieDesc.setVisibility(View.GONE);
        }
        
        ivCover.setTag(movieModel);
        ivCover.setOnClickListener(detailOnClickListener);
        // The loader first shows the placeholder, then the poster. Only the completion callback
        // does anything.
        ImageLoader.getInstance().displayImage(coverImgUrl,ivCover,options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A keyed tag records that the poster finished loading. Because it uses a key, it
                // does not overwrite the plain MovieInfo tag the click listener reads.
                view.setTag(R.id.ivCover,true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        //模糊效果
        ivBlur.setImageBitmap(null);

        // Items of type 1 show only the cover and title. The button, format icon, description and
        // score are all hidden, which overrides the visibility set above.
        if(movieModel.getType() == 1){
            btnMoviePurchase.setVisibility(View.GONE);
            ivMovieType.setVisibility(View.GONE);
            tvMovieDesc.setVisibility(View.GONE);
            tvMovieScore.setVisibility(View.GONE);
        } else {
            // The purchase button appears only when the adapter's category (set by update) is 2.
            if (movieType == 2) {
                btnMoviePurchase.setVisibility(View.VISIBLE);
            } else {
                btnMoviePurchase.setVisibility(View.GONE);
            }

            //影片类型
            if (!TextUtils.isEmpty(movieModel.getFilmType())) {
                // The match is case-insensitive. IMAX is checked after 3D, so for "IMAX 3D" the
                // IMAX icon wins.
                String fileType = movieModel.getFilmType().toLowerCase();
                int iconType = 0;
                if (fileType.contains("3d")) { //3D
                    iconType = R.drawable.icon_3d;
                }
                if (fileType.contains("imax")) { //IMAX
                    iconType = R.drawable.icon_imax;
                }
                // When neither keyword matches, the icon's visibility is left as the layout set
                // it.
                if (iconType != 0) {
                    ivMovieType.setBackgroundResource(iconType);
                    ivMovieType.setVisibility(View.VISIBLE);
                }
            } else {
                ivMovieType.setVisibility(View.GONE);
            }
        }
        // The button is tagged on every page, even when it is hidden.
        btnMoviePurchase.setTag(movieModel);
        btnMoviePurchase.setOnClickListener(moviePurchaseClickListener);

        return itemView;
    }
    

}
