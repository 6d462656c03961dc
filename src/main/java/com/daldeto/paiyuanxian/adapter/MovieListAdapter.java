/*
 * Renders the movie list: each row shows a thumbnail, title, score, director, main-character text,
 * running time and an optional 3D/IMAX badge taken from a MovieInfo. update replaces the backing
 * list and the movieType flag, then redraws. Each row's purchase button carries its MovieInfo as
 * its tag, and one shared click listener reads that tag to open CinemaActivity with the movie's id
 * and title. The divider line is hidden under the last row only.
 */
package com.daldeto.paiyuanxian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.CinemaActivity;
import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.MovieInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 电影列表适配器
 */

public class MovieListAdapter extends BaseAdapter {

	/**
	 * Starts empty so the list can draw before the first update.
	 */
	private List<MovieInfo> datas = new ArrayList<MovieInfo>();

	private LayoutInflater mlayoutInflater = null;

	public int movieType;

	DisplayImageOptions options;

	public MovieListAdapter(Context context) {

		this.mlayoutInflater = LayoutInflater.from(context);

		// The same placeholder covers loading, an empty URI and failure; caching in memory and on
		// disc avoids reloading thumbnails while scrolling, and RGB_565 keeps each bitmap at two
		// bytes per pixel.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_home)
				.showImageForEmptyUri(R.drawable.df_home).showImageOnFail(R.drawable.df_home).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public void update(ArrayList<MovieInfo> data, int movieType) {
		// A null list becomes an empty one; a non-null list is kept by reference, so the caller's
		// later edits show at the next redraw.
		this.datas = (data == null ? new ArrayList<MovieInfo>() : data);
		this.movieType = movieType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size() ;
	}

	@Override
	public Object getItem(int position) {
		// A position equal to the list size yields a plain Object instead of throwing; every other
		// position must lie within the list.
		return position == datas.size() ? new Object() : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView ivMovie;
		public TextView tvTitle;
		public TextView tvScore;
		public TextView tvDirector;
		public TextView tvActor;
		public TextView tvDuration;
		public View line;
		ImageView ivMovieType;
	}

	/**
	 * One listener instance serves every row; it knows nothing about rows itself and finds the
	 * movie only through the clicked button's tag, which getView resets on every bind.
	 */
	View.OnClickListener movieListPurchaseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MovieInfo movieModel = (MovieInfo) v.getTag();

			// The id and title travel as the "movie_id" and "movie_name" extras.
			Intent intent = new Intent(v.getContext(), CinemaActivity.class);
			intent.putExtra("movie_id", movieModel.getId());
			if(movieModel != null){
				intent.putExtra("movie_name", movieModel.getTitle());
			}
			v.getContext().startActivity(intent);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			ViewHolder holder = new ViewHolder();

			convertView = mlayoutInflater.inflate(R.layout.item_movie_list, null);
			holder.ivMovie = (ImageView) convertView.findViewById(R.id.ivMovie);
			holder.ivMovieType = (ImageView) convertView.findViewById(R.id.ivMovieType);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
			holder.tvDirector = (TextView) convertView.findViewById(R.id.tv_director);
			holder.tvActor = (TextView) convertView.findViewById(R.id.tv_actor);
			holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			holder.line = convertView.findViewById(R.id.line);
			// The stateless listener is attached once per inflated row; per-row data comes from
			// the tag set during each bind.
			convertView.findViewById(R.id.btnMoviePurchase).setOnClickListener(movieListPurchaseClickListener);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		MovieInfo movieModel = (MovieInfo) this.getItem(position);
		// Rebinding the tag here keeps a recycled button pointing at the movie now shown in its
		// row.
		convertView.findViewById(R.id.btnMoviePurchase).setTag(movieModel);

		String title  = movieModel.getTitle();
		String score  = movieModel.getRatingScore();
		String director = movieModel.getDirector();
		String actor= movieModel.getMainCharacter();
		String thumbnailLink = movieModel.getThumbnailLink();

		holder.tvTitle.setText(title);
		holder.tvScore.setText(score);
		holder.tvDirector.setText(director);
		holder.tvActor.setText(actor);

		holder.tvDuration.setText(movieModel.getMovieLength());



		// For example, with 5 items only position 4 satisfies 5 == 4 + 1, so only the last row
		// hides its divider.
		if (datas.size() == position + 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		//设置电影列表类型
		if(!TextUtils.isEmpty(movieModel.getFilmType())){
			// Lowercasing makes the match case-insensitive; "IMAX 3D" matches both checks, and the
			// later imax check overwrites the 3d icon, so IMAX wins.
			String fileType=movieModel.getFilmType().toLowerCase();
			int iconType=0;
			if(fileType.contains("3d")){
				iconType =  R.drawable.icon_3d;
			}
			if(fileType.contains("imax")){
				iconType=R.drawable.icon_imax;
			}
			if(iconType!=0) {
				holder.ivMovieType.setBackgroundResource(iconType);
				holder.ivMovieType.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the badge's space, so rows with and without a badge keep the
				// same layout.
				holder.ivMovieType.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.ivMovieType.setVisibility(View.INVISIBLE);
		}

		ImageLoader.getInstance().displayImage(thumbnailLink, holder.ivMovie, options);
		return convertView;
	}

}
