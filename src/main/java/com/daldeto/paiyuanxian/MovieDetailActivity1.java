/*
 * Shows one movie's detail page. A header with poster, rating, credits and synopsis sits above a
 * comment list, and a horizontal strip shows still thumbnails. The movie comes either as a
 * serialized MovieInfo in the launching intent or from a MovieDetailTask request keyed by
 * movie_id, whose result returns through eventHandler; both paths end in setMovieDetailData. That
 * method fills the views, pairs thumbnails with large posters and starts the comment list binding.
 * onClick handles the share popup, the schedule screen and outside video playback, and a written
 * comment that returns RESULT_OK refreshes the list.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldeto.paiyuanxian.adapter.MovieDetailGalleryAdapter1;
import com.daldeto.paiyuanxian.bean.MovieImageData;
import com.daldeto.paiyuanxian.bean.MovieInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.MovieDetailTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.umengsocial.ShareFragment;
import com.daldeto.paiyuanxian.util.MobclickAgentUtil;
import com.daldeto.paiyuanxian.util.UIUtil;
import com.daldeto.paiyuanxian.view.MovieDetailListView1;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.twotoasters.android.horizontalimagescroller.widget.HorizontalImageScroller;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 展示电影详情页面
 *
 */
public class MovieDetailActivity1 extends BaseActivity {

	
	/**
	 * Passed to startActivityForResult by the write-comment button; onActivityResult matches on it
	 * to refresh the comment list.
	 */
	public static final int REQUEST_CODE_COMMENT = 2;
	
	private ImageButton btnBack;
	private ImageButton btnPlay;
	
	private ImageView ivDetail;	// 海报图
	private RatingBar rbScore;	// 评分
	private TextView tvActor;
	private TextView tvDirector;
	private TextView tvScore;
	private TextView tvMovieType;
	private TextView tvDuration;
	private TextView tvArea;
	private ImageButton ibMovieShare;	// 分享
	private TextView tvMovieDesc;	// 影片宣传语
	private TextView tvMovieIntroduce;	// 影片简介
	private LinearLayout layoutMovieType;	// 电影类型布局
	private LinearLayout layoutExtra;
	
	private Button ibMovieSchedule;	// 排期
	private Button ibWriteComment;	// 写影评
	
	private MovieDetailListView1 lvDetail = null;	// 该影片的评论列表
	
	private LayoutInflater mLayoutInflater = null;
	
	private LinearLayout layoutHeadView = null;
	
	/**
	 * Filled from the intent extra or from the request result, and null until one of them arrives;
	 * the share handlers and the schedule intent read it.
	 */
	private MovieInfo movieModel = null;
	
	private PopupWindow mShareDialog;
	
	/**
	 * Set only when the poster image finishes loading, so it is still null if the user shares
	 * before that or the load fails.
	 */
	private Bitmap shareBitmap;
	
	private View layoutBottom;
	private View layoutTop;
	
	
	HorizontalImageScroller scroller;
	
	DisplayImageOptions options;
	
	private String movieId;	// 影片ID
	/**
	 * Copied from the movie data in setMovieDetailData; while it is null or empty, the play button
	 * does nothing.
	 */
	private String link;	// 影片播放URI
	
	MovieDetailGalleryAdapter1 adapter;
	/**
	 * Large poster URLs in thumbnail order, holding only the posters whose MD5 matched a
	 * thumbnail.
	 */
	private ArrayList<String> posterPaths;
	private ArrayList<Integer> posterIndexes;	// 每张缩略图对应的大图在posterPaths中的位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_movie_detail);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		ibMovieShare = (ImageButton)findViewById(R.id.ibMovieShare);
		ibMovieShare.setOnClickListener(this);
		// Hidden until setMovieDetailData makes it visible; movieModel is assigned before that on
		// both load paths, so the share handlers can read it.
		ibMovieShare.setVisibility(View.GONE);
		
		layoutBottom = findViewById(R.id.layout_bottom);
		layoutTop = findViewById(R.id.layout_top);
		
		// 获取一个用于从XML文件加载布局的对象
		mLayoutInflater = LayoutInflater.from(this);
		// 加载列表头部布局
		layoutHeadView = (LinearLayout) mLayoutInflater.inflate(R.layout.layout_movie_detail_header1, null);
		// 获取ListView对象
		lvDetail = (MovieDetailListView1) findViewById(R.id.lv_detail);
		// 添加头部View对象
		lvDetail.addHeaderView(layoutHeadView);
	
		
		btnPlay = (ImageButton)findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
		
		// Looked up inside the header and later handed to the comment list's startBind.
		layoutExtra =  (LinearLayout)layoutHeadView.findViewById(R.id.layoutExtra);
		
		ibMovieSchedule = (Button) findViewById(R.id.ib_movie_schedule);
		ibMovieSchedule.setOnClickListener(this);
		// Shown only in eventHandler once the detail request returns, with success or failure, so
		// it stays hidden when the movie came in the intent.
		ibMovieSchedule.setVisibility(View.GONE);
		
		ivDetail = (ImageView)layoutHeadView.findViewById(R.id.ivThumbnail);
		
		tvDirector = (TextView)layoutHeadView.findViewById(R.id.tvDirector);
		tvScore = (TextView)layoutHeadView.findViewById(R.id.tvScore);
		
		tvActor = (TextView)layoutHeadView.findViewById(R.id.tvActor);
		tvMovieType = (TextView)layoutHeadView.findViewById(R.id.tvMovieType);
		tvDuration = (TextView)layoutHeadView.findViewById(R.id.tvDuration);
		tvArea = (TextView)layoutHeadView.findViewById(R.id.tvArea);
		rbScore = (RatingBar)layoutHeadView.findViewById(R.id.rbScore);
		
		tvMovieDesc = (TextView)layoutHeadView.findViewById(R.id.tvMovieDesc);
		tvMovieIntroduce = (TextView)layoutHeadView.findViewById(R.id.tvMovieIntroduce);
		ibWriteComment = (Button)layoutHeadView.findViewById(R.id.ibWriteComment);
		ibWriteComment.setOnClickListener(writeCommentClickListener);
		
		
		scroller = (HorizontalImageScroller) findViewById(R.id.scrollerPoster);
		// Create an adapter
		adapter = new MovieDetailGalleryAdapter1(this);
		
		
		scroller.setAdapter(adapter);
		
		// Set an item click listener on the scroller
		scroller.setOnItemClickListener(new SelectionToggleOnItemClickListener());
		
		
		// The placeholder image covers loading, empty URI and failure; images are cached in memory
		// and on disk, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.df_home)
			.showImageForEmptyUri(R.drawable.df_home)
			.showImageOnFail(R.drawable.df_home)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		
		// Replaces the header lookup with a search of the activity's view tree.
		tvMovieIntroduce = (TextView)findViewById(R.id.tvMovieIntroduce);
		
		// A missing extra counts as true, so the bottom bar shows by default.
		boolean showBottom = getIntent().getBooleanExtra("showBottom", true);
		if(showBottom){
			layoutBottom.setVisibility(View.VISIBLE);
		}else{
			layoutBottom.setVisibility(View.GONE);
		}
		
		
		movieId = getIntent().getStringExtra("movie_id");
		// A movieInfo extra takes precedence over movie_id: the id is replaced by the object's own
		// id and no request is sent.
		if (getIntent().hasExtra("movieInfo")) {
			movieModel = (MovieInfo) getIntent().getSerializableExtra("movieInfo");
			movieId = movieModel.getId();
			setMovieDetailData(movieModel);
		} else {
			getMovieDetailData();
		}
	}

	
	
	private void getMovieDetailData() {
		// The response comes back to eventHandler as a REQUEST_MOVIE_DETAIL message.
		HttpTask task = new MovieDetailTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("movieId", movieId);
		task.request(params);
	}
	
	/**
	 * 根据实体载入数据
	 */
	private void setMovieDetailData(MovieInfo data) {
		
		link = data.getLink();
		
		tvTitle.setText(data.getTitle());
		tvDirector.setText(data.getDirector());
		tvActor.setText(data.getMainCharacter());
		tvMovieType.setText(data.getGenre());
		tvDuration.setText(data.getMovieLength());
		tvArea.setText(data.getIssueArea());
		
		try {
			// A non-numeric score makes Float.valueOf throw NumberFormatException; the catch below
			// absorbs it and leaves both score views as they were.
			if (TextUtils.isEmpty(data.getRatingScore())) {		// 如果评分为空则隐藏评分布局
				rbScore.setVisibility(View.GONE);
				tvScore.setVisibility(View.GONE);
			} else {
				
				float ratingScore = Float.valueOf(data.getRatingScore());
				
				if (ratingScore > 0) {
					// Maps a 10-point score to 5 stars, e.g. 8.6 becomes 4.3; a score of zero or
					// below hides the stars but still shows the text.
					rbScore.setRating((ratingScore / 10) * 5);	// 设置显示为星级
					rbScore.setVisibility(View.VISIBLE);
				} else {
					rbScore.setVisibility(View.GONE);
				}
				
				tvScore.setText(data.getRatingScore());
				tvScore.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 宣传语
		if (!TextUtils.isEmpty(data.getFilmDesc())) {
			// Wraps the slogan in Chinese quotation marks.
			tvMovieDesc.setText(String.format("“%s”", data.getFilmDesc()));
			tvMovieDesc.setVisibility(View.VISIBLE);
		} else {
			tvMovieDesc.setVisibility(View.GONE);
		}
		tvMovieIntroduce.setText(data.getMovieSynopsis());
		
		
		// The listener only keeps the finished bitmap, so it can be attached to shares.
		ImageLoader.getInstance().displayImage(data.getThumbnailImg(), ivDetail, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				shareBitmap = loadedImage;
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		ArrayList<MovieImageData> thumbnailDatas = data.getImageData();
		ArrayList<MovieImageData> posterDatas = data.getBigData();
		
		// 按MD5为每张缩略图找到对应的大图
		posterPaths = new ArrayList<String>();
		posterIndexes = new ArrayList<Integer>();
		for (int i = 0; i < thumbnailDatas.size(); i++) {
			String thumbnailMD5 = thumbnailDatas.get(i).getMd5();
			// Recorded before the search, so it is the index the matching poster will take; for
			// thumbnails A, B and C with posters only for A and C, posterPaths is [A, C] and
			// posterIndexes is [0, 1, 1].
			posterIndexes.add(posterPaths.size());
			for (int j = 0; j < posterDatas.size(); j++) {
				String posterMD5 = posterDatas.get(j).getMd5();
				if (thumbnailMD5.equals(posterMD5)) {
					posterPaths.add(posterDatas.get(j).getUrl());
					break;
				}
			}
		}
		
		// The strip gets every thumbnail, matched or not, so a strip position equals the thumbnail
		// index used in posterIndexes.
		adapter.update(thumbnailDatas);
		
		// Detaches the current adapter before startBind binds this movie id's comment list
		// together with layoutExtra.
		lvDetail.setAdapter(null);
		lvDetail.startBind(data.getId(), layoutExtra);
		
		ibMovieShare.setVisibility(View.VISIBLE);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibMovieShare:	// 分享该影片
			MobclickAgentUtil.onEvent(context, "fengxiang_dianying");
			openShareDialog();
			break;
		case R.id.ib_movie_schedule:
			MobclickAgentUtil.onEvent(context, "paiqi_xiangqing");
			// movie_name is added only once movieModel exists; movie_id and cinema_from_poster are
			// always sent.
			Intent intent = new Intent(context, CinemaActivity.class); // 跳转到电影排期列表
			
			intent.putExtra("movie_id", movieId);
			intent.putExtra("cinema_from_poster", true);
			if (movieModel != null) {
				intent.putExtra("movie_name", movieModel.getTitle());
			}
			
			startActivity(intent);
			onGoTransition();
			break;
		case R.id.btnPlay:
			if (!TextUtils.isEmpty(link)) {
				MobclickAgentUtil.onEvent(context, "shiping_xiangqing");
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(link);
				it.setDataAndType(uri, "video/*");
				startActivity(it);
				onGoTransition();
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a comment write that returns RESULT_OK reloads the list; a cancelled write leaves
		// it unchanged.
		switch (requestCode) {
		case REQUEST_CODE_COMMENT:
			if (resultCode == RESULT_OK) {
				lvDetail.resetComment();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created as the activity is constructed on the main thread, so handleMessage runs there and
	 * can update views directly.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpTask.REQUEST_MOVIE_DETAIL:	// 影片详情请求返回
				RequestResult requestResult = (RequestResult) msg.obj;
				// On failure the server message is shown instead, and the schedule button is still
				// revealed below.
				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					movieModel = (MovieInfo) requestResult.datas.get("movieModel");
					setMovieDetailData(movieModel);
				} else {
					UIUtil.showMessageText(context, requestResult.message);
				}
				
				ibMovieSchedule.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
	
	
	
	public class SelectionToggleOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			// With no matched posters the click only shows a toast, and the poster viewer is not
			// opened.
			if (posterPaths != null && posterPaths.size() != 0) {
				HorizontalImageScroller scroller = (HorizontalImageScroller) parent;
				scroller.setCurrentImageIndex(position);
				
				Intent intent = new Intent(MovieDetailActivity1.this, PosterImageActivity1.class);
				Bundle data = new Bundle();
				data.putStringArrayList("posters", posterPaths);
				// Converts the strip position into the poster list index, e.g. position 2 in the
				// A/B/C example opens poster 1.
				data.putInt("currentPoster", posterIndexes.get(position));
				intent.putExtras(data);
				startActivity(intent);
			} else {
				UIUtil.showMessageText(MovieDetailActivity1.this, "暂无大图剧照");
			}
		}

	}
	
	
	
	/* 写评论 */
	private View.OnClickListener writeCommentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgentUtil.onEvent(MovieDetailActivity1.this, "pinglun");
			Intent intent = new Intent(MovieDetailActivity1.this, WriteCommentActivity.class);
			intent.putExtra("movie_id", movieId);
			// Started for a result so that onActivityResult can refresh comments after a
			// successful post.
			startActivityForResult(intent, REQUEST_CODE_COMMENT);
		}
	};
	
	
	/**
	 * Each call builds a new popup with four share targets; every target first closes the popup,
	 * then shares the title or a fixed sentence along with shareBitmap.
	 */
	private void openShareDialog() {
		View shareView = LayoutInflater.from(MovieDetailActivity1.this).inflate(R.layout.pop_sns_share, null);
		View layoutWechatFriend = shareView.findViewById(R.id.layoutWechatFriend);
		View layoutWechatFriendCircle = shareView.findViewById(R.id.layoutWechatFriendCircle);
		View layoutXinLang = shareView.findViewById(R.id.layoutXinLang);
		View layoutTengXun = shareView.findViewById(R.id.layoutTengXun);
		
		layoutWechatFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissShareDialog();
				ShareFragment shareFragment = new ShareFragment(MovieDetailActivity1.this);
				// Differs from the next target only in the final flag, false here and true there.
				shareFragment.wechatShare(movieModel.getTitle() + "\n上映日期：" + movieModel.getReleaseDate(), shareBitmap, "http://m.movieapp.example/", false);
			}
		});
		
		layoutWechatFriendCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissShareDialog();
				ShareFragment shareFragment = new ShareFragment(MovieDetailActivity1.this);
				shareFragment.wechatShare(movieModel.getTitle() + "\n上映日期：" + movieModel.getReleaseDate(), shareBitmap, "http://m.movieapp.example/", true);
			}
		});
		
		layoutXinLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissShareDialog();
				ShareFragment shareFragment = new ShareFragment(MovieDetailActivity1.this);
				
				String shareTx = "我在 @示例影讯 看到一部还不错的电影《"+movieModel.getTitle()+"》，感觉值得一看。感兴趣的朋友 不妨去看看！";
				shareFragment.snsPostShare(SHARE_MEDIA.SINA, shareTx, shareBitmap);
			}
		});
		
		layoutTengXun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissShareDialog();
				ShareFragment shareFragment = new ShareFragment(MovieDetailActivity1.this);
				String shareTx = "我在 @example_movies 看到一部还不错的电影《"+movieModel.getTitle()+"》，感觉值得一看。感兴趣的朋友 不妨去看看！";
				shareFragment.snsPostShare(SHARE_MEDIA.TENCENT, shareTx, shareBitmap);
			}
		});
		
		// Closes any popup still showing before the reference is replaced, so an old one is not
		// left open with no way to reach it.
		dismissShareDialog();
		mShareDialog = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// On the Android versions this code targets, a focusable PopupWindow needs a non-null
		// background to close on an outside touch or the back key.
		mShareDialog.setBackgroundDrawable(new BitmapDrawable());
		// Anchored just below the top bar.
		mShareDialog.showAsDropDown(layoutTop);
	}
	
	private void dismissShareDialog() {
		// The null check covers the call inside openShareDialog before the first popup is created.
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
		}
	}
	
}
