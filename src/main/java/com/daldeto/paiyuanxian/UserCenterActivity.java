/*
 * Runs the personal-center screen: it shows the user's nickname, score and round avatar, a
 * login/logout button, a check-in button and rows that open other screens. When the window
 * attaches, initView binds views and listeners, then setView draws either the logged-in state or
 * the logged-out defaults. Server tasks report back through eventHandler, keyed by msg.what.
 * Avatar bitmaps come from TransformCircleBitmapThread through circleBitmapHandler. A picked or
 * captured photo is passed to ClippingActivity, the cropped file is decoded and uploaded, and a
 * successful upload fetches the user info again so the new avatar shows.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daldeto.paiyuanxian.bean.BaseUserInfo;
import com.daldeto.paiyuanxian.bean.ExtendInfo;
import com.daldeto.paiyuanxian.clipping.ClippingActivity;
import com.daldeto.paiyuanxian.http.core.CheckinTask;
import com.daldeto.paiyuanxian.http.core.GetUserInfoTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.UploadPortraitTask;
import com.daldeto.paiyuanxian.util.DipPxUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.MobclickAgentUtil;
import com.daldeto.paiyuanxian.util.Paths;
import com.daldeto.paiyuanxian.util.TransformCircleBitmapThread;
import com.daldeto.paiyuanxian.view.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talrelor.ad.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/*
 * 个人中心页面  
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Row views; initView registers this activity as click listener for each, and onClick
	 * dispatches on their ids.
	 */
	private View layoutUserPrize,layoutUserOrder,layoutUserCheckVersion,
	layoutUserFeedback, layoutUserRemberPassword,layoutUserAotoLogin,
	layoutUserAgreement, layoutUserAbout,layoutUserHistory,layoutUserRecommend,
	layoutUserCoupon,layoutUserShake,layoutUserClear;
	private RelativeLayout mLayoutUserInfo;
	private ToggleButton tbRemberPassword,tbAotoLogin;
	private Button btnLogin,btnPunch;
	private TextView tvUsername;
	private TextView tvScore;
	private ImageView ivUser;
	private PopupWindow mUploadPicPop;
	/**
	 * Request codes that onActivityResult uses to tell results apart; REQUEST_CODE_MODIFY is used
	 * for both the profile editor and the login screen.
	 */
	private final int REQUEST_CODE_IMAGE = 311;
	private final int REQUEST_CODE_CAMERA = 312;
	private final int REQUEST_CODE_MODIFY = 313;
	private final int REQUEST_CODE_CUT_AVATAR = 314;
	/**
	 * Holds the cropped avatar decoded in onActivityResult; it must be set before startUpPicTask,
	 * which hands it to the upload task.
	 */
	private Bitmap mCurUpPic;
	/**
	 * Built in initView with memory and disk caching off and RGB_565, which uses 2 bytes per pixel
	 * instead of 4.
	 */
	DisplayImageOptions options;
	/**
	 * Starts true so the first logged-in render fetches from the server; it is set back to true
	 * whenever the login screen is opened, so the render after returning fetches again, while
	 * other renders read stored values.
	 */
	private boolean isUpdateUserInfo = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are not looked up here; binding waits for onAttachedToWindow.
		super.onCreate(savedInstanceState);
		super.setContentView (R.layout.layout_user_center);	
		//通过代码创建AdView
		AdView adView = AdView.createPopup(this, "YOUR_AD_PUB_ID");
		adView.request();//发出广告请求
	}
	/**
	 * initView must run before setView, because setView reads btnLogin, tvUsername, tvScore and
	 * ivUser, which initView assigns.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		initView();
		setView();
	}
	

	/**
	 * Draws the screen from the global login flag; the Boolean tag stored on btnLogin is read back
	 * in onClick to choose between logout and login.
	 */
	private void setView(){
		if(SyridexApp.isAccountLogined){
			btnLogin.setText("退出");
			btnLogin.setTag(true);
			reSetTips();
			if(isUpdateUserInfo){
				// The flag is cleared before the request, so later renders in the same session use
				// stored values from updateUserInfo.
				isUpdateUserInfo = false;
				getUserInfo();
			}else{
				updateUserInfo();
			}
		}else{
			btnLogin.setText("登录");
			btnLogin.setTag(false);
			tvUsername.setVisibility(View.GONE);
			tvScore.setText("0");
			ivUser.setImageResource(R.drawable.icon_default_user);
		}
	}
	
	/**
	 * Looks up every view and wires listeners; btnPunch gets the tag "checkin", which onClick
	 * reads to pick the check-in branch.
	 */
	private void initView(){
		btnPunch = (Button)findViewById(R.id.btnPunch);
		btnPunch.setTextColor(Color.WHITE);
		btnPunch.setTag("checkin");
		btnPunch.setText("打卡");
		btnPunch.setOnClickListener(this);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle)).setText("我的");
		layoutUserPrize = findViewById(R.id.layoutUserPrize);
		layoutUserOrder = findViewById(R.id.layoutUserOrder);
		layoutUserRecommend = findViewById(R.id.layoutUserRecommend);
		layoutUserHistory = findViewById(R.id.layoutUserHistory);
		layoutUserAgreement = findViewById(R.id.layoutUserAgreement);
		layoutUserFeedback = findViewById(R.id.layoutUserFeedback);
		layoutUserAbout = findViewById(R.id.layoutUserAbout);
		layoutUserAotoLogin = findViewById(R.id.layoutUserAotoLogin);
		layoutUserRemberPassword = findViewById(R.id.layoutUserRemberPassword);
		layoutUserClear = findViewById(R.id.layoutUserClear);
		layoutUserCheckVersion = findViewById(R.id.layoutUserCheckVersion);
		layoutUserCoupon = findViewById(R.id.layoutUserCoupon);
		layoutUserShake =findViewById(R.id.layoutUserShake);
		tbAotoLogin = (ToggleButton)findViewById(R.id.tbAotoLogin);
		tbRemberPassword = (ToggleButton)findViewById(R.id.tbRemberPassword);
		
		// Initial states are set before the listeners are attached, so loading them does not write
		// the preferences back.
		tbAotoLogin.setChecked(LoginUtils.isAutoLogin(this));
		tbRemberPassword.setChecked(LoginUtils.isRemenberPW(this));
		
		tbAotoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LoginUtils.setAutoLogin(context,isChecked);
			}
		});
		tbRemberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LoginUtils.setRemenberPW(context, isChecked);
			}
		});

		layoutUserPrize.setOnClickListener(this);
		layoutUserOrder.setOnClickListener(this);
		layoutUserRecommend.setOnClickListener(this);
		layoutUserAgreement.setOnClickListener(this);
		layoutUserFeedback.setOnClickListener(this);
		layoutUserAbout.setOnClickListener(this);
		layoutUserAotoLogin.setOnClickListener(this);
		layoutUserRemberPassword.setOnClickListener(this);
		layoutUserCheckVersion.setOnClickListener(this);
		layoutUserHistory.setOnClickListener(this);
		layoutUserClear.setOnClickListener(this);
		layoutUserCoupon.setOnClickListener(this);
		layoutUserShake.setOnClickListener(this);
		
		mLayoutUserInfo =(RelativeLayout)findViewById(R.id.layoutUserInfo);
		mLayoutUserInfo.setOnClickListener(this);
		ivUser = (ImageView)findViewById(R.id.ivUser);
		ivUser.setOnClickListener(this);
		tvUsername = (TextView)findViewById(R.id.tvUsername);
		tvScore = (TextView)findViewById(R.id.tvScore);
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Renders from the values LoginUtils stored after the last fetch; a null or empty nickname or
	 * score leaves the view's current text.
	 */
	private void updateUserInfo(){
		// The default icon shows until the thread posts the circular bitmap to
		// circleBitmapHandler.
		ivUser.setImageResource(R.drawable.icon_default_user);
		String nickName = LoginUtils.getValueByKey(this, "nickname");
		String score = LoginUtils.getValueByKey(this, "score");
		
		if(nickName!=null && !"".equals(nickName)){
			tvUsername.setText(nickName);
		}
		tvUsername.setVisibility(View.VISIBLE);
		if(score!=null && !"".equals(score)){
			tvScore.setText(score);
		}
		
		String url = LoginUtils.getValueByKey(this, "portraits_80");
		TransformCircleBitmapThread transformCircleBitmapThread = new  TransformCircleBitmapThread(circleBitmapHandler, url);
		transformCircleBitmapThread.start();
		
	}
	private void reSetTips(){
		String msgIdYaoyiyao = LoginUtils.getValueByKey(this, "msgYaoyiyao");
		if(msgIdYaoyiyao!=null && "".equals(msgIdYaoyiyao)){
		}
	}
	
	/**
	 * Requests the profile for the stored uid; the result comes back to eventHandler as
	 * REQUEST_GET_USERINFO.
	 */
	private void getUserInfo(){
		HttpTask getUserInfoTask = new GetUserInfoTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
		getUserInfoTask.request(params);
	}
	/**
	 * Builds a popup with camera and gallery buttons, anchored below the user-info row; each
	 * button closes the popup before starting its activity.
	 */
	private void openPopupwin(){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_upload_pic_pop, null);
		Button cameraBtn = (Button)view.findViewById(R.id.btn_camera);
		Button fileBtn = (Button)view.findViewById(R.id.btn_gallery);
		
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mUploadPicPop!=null && mUploadPicPop.isShowing()){
					mUploadPicPop.dismiss();	
				}
				//创建Intent，用于启动手机的照相机
				File file  = new File(Paths.cardDirectory(),"pyx_temp_avatar.jpg");
                if (file.exists()) {
                    file.delete();
                }
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent , REQUEST_CODE_CAMERA);
				
			}
		});
		
		fileBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mUploadPicPop!=null && mUploadPicPop.isShowing()){
					mUploadPicPop.dismiss();	
				}
				//创建Intent，用于读取手机中的图片
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent , REQUEST_CODE_IMAGE);
				
			}
		});

		// With a 1080-px-wide display where 40 dp converts to 120 px, the popup is 960 px wide.
		int popWidth = SyridexApp.displayWidth - DipPxUtil.dip2px(this, 40.0F);
		
		mUploadPicPop = new PopupWindow(view,popWidth,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// A background drawable goes with setOutsideTouchable so that touching outside the
		// focusable popup dismisses it.
		mUploadPicPop.setBackgroundDrawable(new BitmapDrawable());
		mUploadPicPop.setOutsideTouchable(true);
		mUploadPicPop.showAsDropDown(mLayoutUserInfo);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivUser:
		// The avatar and the info row act alike: editor when logged in, login screen otherwise.
		case R.id.layoutUserInfo:
				if(SyridexApp.isAccountLogined){
					Intent intent = new Intent();
					intent.setClass(this, MyUserInfoActivity.class);
					startActivityForResult(intent, REQUEST_CODE_MODIFY);
					MobclickAgentUtil.onEvent(context, "bianji");
				}else{
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_MODIFY);
					isUpdateUserInfo = true;
				}
			break;
		case R.id.btnLogin:	
			// The Boolean tag from setView tells whether a user is logged in now.
			boolean isLogin = (Boolean) v.getTag();
			if(isLogin){
				// The check-in button is reset before logout so the next login starts with it
				// enabled; setView then draws the logged-out state.
				btnPunch.setText("打卡");
				btnPunch.setEnabled(true);
				LoginUtils.logout(this);
				Toast.makeText(this, getResources().getString(R.string.logout_success),Toast.LENGTH_SHORT).show();
				setView();
			}else{
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_MODIFY);
				isUpdateUserInfo = true;
				v.setTag(isLogin);
			}
			// Mirrors the global flag after either branch; in the login branch the flag is still
			// false because the login screen has not returned yet.
			v.setTag(SyridexApp.isAccountLogined);
			
			break;
		case R.id.btnPunch:
			String type = (String) v.getTag();
			if("register".equals(type)){
				Intent rintent = new Intent();
				rintent.setClass(this, RegisterActivity.class);
				this.startActivity(rintent);
			}else if("checkin".equals(type)){
				MobclickAgentUtil.onEvent(context, "daka");
				startDaKatask();
			}
			break;
		// These six rows go through onClickMyList, which sends a logged-out user to the login
		// screen.
		case R.id.layoutUserOrder:
		case R.id.layoutUserCoupon:
		case R.id.layoutUserShake:
		case R.id.layoutUserPrize:
		case R.id.layoutUserHistory:	
		case R.id.layoutUserFeedback:	
			onClickMyList(v.getId());
			break;
		case R.id.layoutUserRecommend:
			Intent rcdintent = new Intent();
			rcdintent.setClass(this, RecommendActivity.class);
			this.startActivity(rcdintent);
			break;
		case R.id.layoutUserAgreement:
			Intent agrintent = new Intent();
			agrintent.setClass(this, UserAgreementActivity.class);
			this.startActivity(agrintent);
			break;
		case R.id.layoutUserAbout:
			Intent aboutintent = new Intent();
			aboutintent.setClass(this, AboutActivity.class);
			this.startActivity(aboutintent);
			break;
		case R.id.layoutUserClear:
			//清除缓存
			File f = new File(Paths.paiyuanxianDirectoryOption());
			if(!f.exists()){//pyx文件夹不存在
				f.mkdir();
			}else{//循环删除文件
				deleteAllTempFiles(f);
			}
			//在清除完成后显示吐司
			Toast.makeText(this, getResources().getString(R.string.setup_isclear_cache),Toast.LENGTH_SHORT).show();
			break;
		case R.id.layoutUserCheckVersion:
			//检查更新
			Toast.makeText(this, getResources().getString(R.string.setup_isnew_version),Toast.LENGTH_SHORT).show();
			break;
		}
	}				

	/**
	 * Created during activity construction on the main thread, so task results are handled on the
	 * UI thread where views may be changed.
	 */
	private Handler eventHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HttpTask.REQUEST_GET_USERINFO:
				RequestResult rr = (RequestResult)msg.obj;
				if(rr.type == HttpURLConnection.HTTP_OK){
					BaseUserInfo user = (BaseUserInfo) rr.datas.get("baseUserInfo");
					ExtendInfo extend = (ExtendInfo) rr.datas.get("extendUserInfo");
					
					// The user data is stored before display, so updateUserInfo can later render
					// it without a request; an empty nickname falls back to the default string and
					// an empty score to 0.
					LoginUtils.setBaseUserInfo(UserCenterActivity.this, user);
					LoginUtils.setExtendUserInfo(UserCenterActivity.this, extend);

					if(user.getNickname() != null && !"".equals(user.getNickname())){
						tvUsername.setText(user.getNickname());
					}else{
						tvUsername.setText(getString(R.string.tx_default_nickname));
					}
					
					if(user.getScore()!=null && !"".equals(user.getScore())){
						tvScore.setText(user.getScore());
					}else{
						tvScore.setText("0");
					}
					
					String url = extend.getUrl_80_80();
					TransformCircleBitmapThread transformCircleBitmapThread = new  TransformCircleBitmapThread(circleBitmapHandler, url);
					transformCircleBitmapThread.start();
					
				}else{
					showToastLong(rr.message);
				}
				break;
			case HttpTask.REQUEST_UPLOAD_PORTRAIT:
				RequestResult rrup = (RequestResult)msg.obj;
				// A successful upload fetches the profile again so the new avatar URL is loaded.
				if(rrup.type == HttpURLConnection.HTTP_OK){
					getUserInfo();
				}else{
					showToastShort(R.string.uploa_pic_failtrue);
				}
				break;
			case HttpTask.REQUEST_USER_CHECKIN:
				RequestResult result = (RequestResult)msg.obj;
				// HTTP_OK disables the button and adds a bonus line when the result has a score,
				// so a score of 5 gives 赠送5积分; a null score shows no second line.
				if(result.type == HttpURLConnection.HTTP_OK){
					btnPunch.setTextColor(Color.parseColor("#ee737c"));
					btnPunch.setText("已打卡");
					btnPunch.setEnabled(false);
					String score=null;
					if(result.datas.get("score")!=null){
						score="赠送"+result.datas.get("score")+"积分";
					}
					CustomToast.makeToast(UserCenterActivity.this,getResources().getDrawable(R.drawable.icon_tips__takecard), "打卡成功", score,"#ffffff",2000).show(btnPunch);
					getUserInfo();
				}else if (result.type == HttpURLConnection.HTTP_UNAVAILABLE) {
					btnPunch.setTextColor(Color.parseColor("#ee737c"));
					btnPunch.setText("已打卡");
					btnPunch.setEnabled(false);
					CustomToast.makeToast(UserCenterActivity.this,getResources().getDrawable(R.drawable.icon_tips_takecard_wrone), "打卡失败", UserCenterActivity.this.getString(R.string.tip_had_checkined),"#ffffff",2000).show(btnPunch);
				}else {
					CustomToast.makeToast(UserCenterActivity.this,getResources().getDrawable(R.drawable.icon_tips_takecard_wrone), "打卡失败", result.message,"#ffffff",2000).show(btnPunch);
				}
				break;
			}
		}
	};
	/**
	 * 个人中心界面，开始打卡
	 */
	private void startDaKatask(){
		// Sends the stored uid; the result arrives as REQUEST_USER_CHECKIN.
		HttpTask checkinTask = new CheckinTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LoginUtils.getValueByKey(this, "uid"));
		checkinTask.request(params);
	}
	/**
	 *  ===========  跳转到我的各种页面  =====================
	 */
	private void onClickMyList(int id){
		// When logged out, every id leads to the login screen; otherwise the id picks the target
		// screen.
		Intent intent = new Intent();
		if(!SyridexApp.isAccountLogined){
			intent.setClass(this, LoginActivity.class);
		}else{
			switch (id) {
			case R.id.layoutUserOrder:
				intent.setClass(this, SeatOrderActivity.class);
				break;
			case R.id.layoutUserCoupon:
				intent.setClass(this, CouponOrderActivity.class);
				break;
			case R.id.layoutUserShake:
				intent.setClass(this, ShakeActivity.class);
				MobclickAgentUtil.onEvent(context, "yaoyiyao");
				break;
			case R.id.layoutUserPrize:
				intent.setClass(this, PrizeActivity.class);
				break;
			
			case R.id.layoutUserHistory:
				intent.setClass(this, CaptureHistoryActivity.class);
				break;
			case R.id.layoutUserFeedback:
				intent.setClass(this, FeedBackActivity.class);
				break;
				
			}
		}
		
		startActivity(intent);
	}
	
	/**
	 * Deletes files at every depth but keeps the folders themselves; listFiles returns null for a
	 * non-directory or unreadable path, which skips that level, and failed deletes are ignored.
	 */
	public void deleteAllTempFiles(File root) {
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllTempFiles(f);
				} else {
						f.delete();
				}
			}}
	
	//选图、拍照或裁剪返回后处理图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This code is shared by the profile editor and the login screen. The view is redrawn
		// for the login state whatever the resultCode is.
		if(requestCode == REQUEST_CODE_MODIFY){
			setView();
		}else if(requestCode == REQUEST_CODE_IMAGE) {
			//判断返回数据
			if(data!=null){
			Uri uri = data.getData();
			if(uri!=null&&!"".equals(uri.toString())){
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			clippingAvatar(uri,bundle);
					
			}}
		}else if(requestCode==REQUEST_CODE_CAMERA) {
			//直接截取摄像头拍摄的图片
			File files = new File(Paths.cardDirectory(),"pyx_temp_avatar.jpg");
			if(files.exists()) {
				//对拍摄的头像做裁剪操作
				Uri uri = Uri.fromFile(files);
				Bundle bundle = new Bundle();
				//设置类型
				bundle.putInt("type", 2);
				//设置路径
				bundle.putString("path", files.toString());
				bundle.putBoolean("scale", true);
				clippingAvatar(uri,bundle);
	
			}
		}else if (requestCode == REQUEST_CODE_CUT_AVATAR) {
			// The returned URI's string is opened directly with FileInputStream, so it must be a
			// plain file path; an empty URI or any failure to open or decode shows the retry
			// toast.
			if(data!=null){
				Uri uri = data.getData();
				if(uri!=null&&!"".equals(uri.toString())){
					try {
						InputStream in = new FileInputStream(uri.toString());
		                Bitmap bitmap = BitmapFactory.decodeStream(in);
		                mCurUpPic = bitmap;
		                in.close();
						startUpPicTask();
					} catch (Exception e) {
						Toast.makeText(this, "截取图片失败，请重试", Toast.LENGTH_LONG).show();
					}
				}else{
					 Toast.makeText(this, "截取图片失败，请重试", Toast.LENGTH_LONG).show();
				}}
		}
	}
	/**
	 * Uploads mCurUpPic with the stored uid and password while showing a progress message; the
	 * result arrives as REQUEST_UPLOAD_PORTRAIT.
	 */
	private void startUpPicTask(){
		HttpTask uploadPortraitTask = new UploadPortraitTask(this, eventHandler, true,mCurUpPic);
		uploadPortraitTask.setProgressMsg("头像上传中，请稍候...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LoginUtils.getValueByKey(this, "uid"));
		params.put("password", LoginUtils.getValueByKey(this, "password"));
		uploadPortraitTask.request(params);
	}
    /**
     * 截取用户头像
     * 
     */
    public void clippingAvatar(Uri uri,Bundle bundle){
		//启动裁剪图片的页面
        Intent intent = new Intent(this, ClippingActivity.class);
        // The bundle's type and path tell ClippingActivity where the image came from; the cropped
        // result returns with REQUEST_CODE_CUT_AVATAR.
        intent.setDataAndType(uri, "image/jpeg");
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_CUT_AVATAR);
    	
    }
    /**
     * 异步处理圆角头像
     */
    Handler circleBitmapHandler = new Handler(){
    	// A null or non-bitmap-free message leaves the current image, usually the default icon set
    	// before the thread started.
    	public void handleMessage(android.os.Message msg) {
    		Bitmap bitmap = null;
    		if(msg.obj!=null) bitmap=(Bitmap) msg.obj;
    		if(bitmap!=null) ivUser.setImageBitmap(bitmap);
    	}
    };
	
}
