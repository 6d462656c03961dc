/*
 * Shows the logged-in user's profile and lets the user change it. setInfo runs on every resume,
 * reads values saved under LoginUtils keys and fills the rows. Nickname and phone edits open other
 * activities. Gender and birthday are sent straight to the server through UpdateExtendInfoTask.
 * For a new portrait, a popup offers camera or gallery, the picture goes through ClippingActivity,
 * and the clipped file is decoded into mCurUpPic and uploaded; after a successful upload the user
 * info is fetched again, saved and the portrait redrawn. Results of all three request kinds come
 * back to eventHandler, chosen by msg.what.
 */
package com.daldeto.paiyuanxian;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.paiyuanxian.bean.BaseUserInfo;
import com.daldeto.paiyuanxian.bean.ExtendInfo;
import com.daldeto.paiyuanxian.clipping.ClippingActivity;
import com.daldeto.paiyuanxian.http.core.GetUserInfoTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.UpdateExtendInfoTask;
import com.daldeto.paiyuanxian.http.core.UploadPortraitTask;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.Paths;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A single onClick serves the photo row and the four modify rows, switching on view id; the back
 * button has its own listener.
 */
public class MyUserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private PopupWindow				mUploadPicPop;
	private LinearLayout			layoutUserPhoto;
	private ImageView				ivUser;
	
	private LinearLayout			layoutModifyNickName;
	private LinearLayout			layoutModifyPhone;
	private LinearLayout			layoutModifySex;
	private LinearLayout			layoutModifyBirthday;
	private TextView 				tvModifyShannum;
	private TextView				tvModifyNickName;
	private TextView				tvModifyPhone;
	private TextView				tvModifySex;
	private TextView				tvModifyBirthday;
	private TextView				tvModifyCooperationStatus;
	private TextView				tvModifyCooperationName;
	
	private String					mShanNum;
	private String					mNickName;
	private String					mPhone;
	private String					mSex;
	private String					mBirthday;
	private String					mCreateFrom;
	
	/**
	 * Gender codes as saved under the "sex" key. The dialog index runs the other way: item 0 is 男
	 * (code "1") and item 1 is 女 (code "0").
	 */
	private String					mGenderWoman = "0";
	private String					mGenderMan = "1";
	/**
	 * Checked item in the gender dialog, 0 for man and 1 for woman; set by setInfo and by taps in
	 * the dialog.
	 */
	private int						mCurGenderItem = 0;
	
	//默认是1990年 1月 1日
	private int 					mYear = 1990;
	/**
	 * Month is kept 1-based (1 to 12). DatePickerDialog uses 0-based months, so
	 * showDatePickerDialog subtracts 1 and onDateSet adds 1 back.
	 */
	private int						mMonth = 1;
	private int						mDay = 1;
	
	/**
	 * Bitmap decoded from the clipped file and handed to UploadPortraitTask.
	 */
	private Bitmap 					mCurUpPic;
	
	/**
	 * Request codes let onActivityResult tell the gallery, camera and clipping results apart.
	 */
	private final int 				REQUEST_CODE_IMAGE = 311;				//相册图片
	private final int 				REQUEST_CODE_CAMERA = 312;				//拍照图片
	private final int 				REQUEST_CODE_MODIFY = 313;				//修改信息activity
	private final int 				REQUEST_CODE_CUT_AVATAR = 314;			//返回剪切头像
	
	/**
	 * Shared by initView and eventHandler. The default icon covers loading, an empty URL and
	 * failure, and memory and disc caching are both off, so each display loads the image again.
	 */
	DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_userinfo);
		// Only views and listeners are set up here. The data is filled in onResume, so values
		// changed in the nickname or phone screens show when the user comes back.
		initView();
	}
	
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.user_t_edit);
		ImageButton btnLeft = (ImageButton) findViewById(R.id.btnBack);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		tvModifyShannum = (TextView) findViewById(R.id.tvModifyShannum);
		tvModifyNickName = (TextView) findViewById(R.id.tvModifyNickName);
		tvModifyPhone = (TextView) findViewById(R.id.tvModifyPhone);
		tvModifySex = (TextView) findViewById(R.id.tvModifySex);
		tvModifyBirthday = (TextView) findViewById(R.id.tvModifyBirthday);
		tvModifyCooperationName = (TextView) findViewById(R.id.tvModifyCooperationName);
		tvModifyCooperationStatus = (TextView) findViewById(R.id.tvModifyCooperationStatus);
		
		layoutModifyNickName = (LinearLayout) findViewById(R.id.layoutModifyNickName);
		layoutModifyPhone = (LinearLayout) findViewById(R.id.layoutModifyPhone);
		layoutModifySex = (LinearLayout) findViewById(R.id.layoutModifySex);
		layoutModifyBirthday = (LinearLayout) findViewById(R.id.layoutModifyBirthday);
		
		layoutUserPhoto = (LinearLayout) findViewById(R.id.layoutUserPhoto);
		layoutUserPhoto.setOnClickListener(this);
		ivUser = (ImageView) findViewById(R.id.ivUser);
		// The 80px portrait URL saved at login; if it is null or empty the loader shows the
		// default icon.
		String portraits80 = LoginUtils.getValueByKey(this, "portraits_80");
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_user)
		.showImageForEmptyUri(R.drawable.icon_default_user)
		.showImageOnFail(R.drawable.icon_default_user)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();	
		
		ImageLoader.getInstance().displayImage(portraits80, ivUser, options);
		layoutModifyNickName.setOnClickListener(this);
		layoutModifyPhone.setOnClickListener(this);
		layoutModifySex.setOnClickListener(this);
		layoutModifyBirthday.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setInfo();
	}
	
	private void setInfo(){
		// Each value is read from saved login data, not from the server; an empty value shows a
		// default string instead.
		mShanNum = LoginUtils.getValueByKey(this, "shanNumber");
		mNickName = LoginUtils.getValueByKey(this, "nickname");
		mPhone = LoginUtils.getValueByKey(this, "phone");
		mSex = LoginUtils.getValueByKey(this, "sex");
		mBirthday = LoginUtils.getValueByKey(this, "birthday");
		mCreateFrom = LoginUtils.getValueByKey(this, "createFrom");
		LoginUtils.getValueByKey(this, "portraits_80");
		
		// An empty number leaves whatever text the layout already holds.
		if(mShanNum != null && !"".equals(mShanNum)){
			tvModifyShannum.setText(mShanNum);
		}
		
		if(mNickName != null && !"".equals(mNickName)){
			tvModifyNickName.setText(mNickName);
		}else{
			tvModifyNickName.setText(getString(R.string.tx_default_nickname));
		}
		
		if(mPhone != null && !"".equals(mPhone)){
			tvModifyPhone.setText(mPhone);
		}else{
			tvModifyPhone.setText(getString(R.string.tx_default_phone));
		}
		
		// For example "0" gives 女 and item 1, and "1" gives 男 and item 0; any other non-empty code
		// leaves both the text and mCurGenderItem unchanged.
		if(mSex != null && !"".equals(mSex)){
			if (mGenderWoman.equals(mSex)){
				tvModifySex.setText("女");
				mCurGenderItem = 1;
			}else if(mGenderMan.equals(mSex)){
				tvModifySex.setText("男");
				mCurGenderItem = 0;
			}
		}else{
			// A missing sex counts as man, so mSex is never null when modifyGender calls
			// mSex.equals.
			mSex = mGenderMan;
			tvModifySex.setText(getString(R.string.tx_default_sex));
			mCurGenderItem = 0;
		}
		
		// The default birthday string is also passed to initDate; if it does not split into three
		// parts, the picker keeps its previous date.
		if(mBirthday != null && !"".equals(mBirthday)){
			tvModifyBirthday.setText(mBirthday);
			initDate(mBirthday);
		}else{
			mBirthday = getString(R.string.tx_default_birthday);
			tvModifyBirthday.setText(mBirthday);
			initDate(mBirthday);
		}
		// createFrom "2" means Weibo and "3" means QQ; any other value hides the bound-account
		// name.
		if("2".equals(mCreateFrom)){
			tvModifyCooperationName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_weibo), null, null, null);
			tvModifyCooperationName.setText("新浪微博");
			tvModifyCooperationStatus.setText("已绑定");
		}else if("3".equals(mCreateFrom)){
			tvModifyCooperationName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_qq), null, null, null);
			tvModifyCooperationName.setText("QQ");
			tvModifyCooperationStatus.setText("已绑定");
		}else{
			tvModifyCooperationName.setVisibility(View.GONE);
			tvModifyCooperationStatus.setText("无绑定");
		}
	}
	
	//打开上传图片的PopupWin
	private void openPopupwin(){
		// Builds a new popup view and PopupWindow on each tap of the photo row.
		View windownView = LayoutInflater.from(MyUserInfoActivity.this).inflate(R.layout.layout_upload_pic_pop, null);
		Button cameraBtn = (Button) windownView.findViewById(R.id.btn_camera);
		Button fileBtn = (Button) windownView.findViewById(R.id.btn_gallery);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismiss the popup before leaving for the camera, so it is not still showing on
				// return.
				if(null != mUploadPicPop && mUploadPicPop.isShowing()){
					mUploadPicPop.dismiss();
				}
				//启动摄像头拍照
				File fileUri = new File(Paths.cardDirectory(), "pyx_temp_avatar.jpg");
				if(fileUri.exists()){  
					fileUri.delete();
				}
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				//指定照片存储位置为sd目录  
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));  
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		});
		fileBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(null != mUploadPicPop && mUploadPicPop.isShowing()){
					mUploadPicPop.dismiss();
				}
				//打开相册
				Intent intent = new Intent();  
				/* 开启Pictures画面Type设定为image */  
				intent.setType("image/*");  
				/* 使用Intent.ACTION_GET_CONTENT这个Action */  
				intent.setAction(Intent.ACTION_GET_CONTENT);  
				/* 取得相片后返回本画面 */  
				startActivityForResult(intent, REQUEST_CODE_IMAGE);
			}
		});
		
		
		//使用PopupWindow弹出式显示
		int popWidth = SyridexApp.displayWidth;
		// Full display width; the last argument makes the popup focusable.
		mUploadPicPop = new PopupWindow(windownView, popWidth , LayoutParams.WRAP_CONTENT,true); 
		// 设置按钮关闭的触发的事件 
		mUploadPicPop.setBackgroundDrawable(new BitmapDrawable()); 
		mUploadPicPop.setOutsideTouchable(true);
		mUploadPicPop.showAsDropDown(layoutUserPhoto);
	}
	
	/**
	 * Expects mCurUpPic to be set already; the upload result goes to eventHandler.
	 */
	private void startUpPicTask(){
		HttpTask task = new UploadPortraitTask(MyUserInfoActivity.this, eventHandler, true, mCurUpPic);
		task.setProgressMsg("头像上传中，请稍候...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LoginUtils.getValueByKey(this, "uid"));
		params.put("password",LoginUtils.getValueByKey(this,"password"));
		task.request(params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		
		// Gallery pick: the chosen URI goes to clipping with type 1.
		if(requestCode==REQUEST_CODE_IMAGE){
			//加载相册图片   
			if(data != null){
				Uri uri = data.getData();
				if(uri != null && !"".equals(uri.toString())){
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					clippingAvatar(uri, bundle);
				}
			}
		}else if(requestCode == REQUEST_CODE_CAMERA){
			//加载拍照图片
			File fileUri = new File(Paths.cardDirectory(), "pyx_temp_avatar.jpg");
			if(fileUri.exists()){
				Uri uri = Uri.fromFile(fileUri);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				bundle.putString("path", fileUri.toString());
				bundle.putBoolean("scale", true);
				clippingAvatar(uri, bundle);
			}
		}else if(requestCode == REQUEST_CODE_CUT_AVATAR){
			if(data != null){
				Uri uri = data.getData();
				if(uri != null && !"".equals(uri.toString())){
					try {
						// The URI's string form is opened as a file path, so this works only if
						// ClippingActivity returns a plain path, not a scheme URI.
						InputStream inputStream = new FileInputStream(uri.toString());
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						mCurUpPic = bitmap;
						inputStream .close();
						startUpPicTask();
					} catch (Exception e) {
						// Any failure in opening, decoding or starting the upload shows the same
						// retry toast.
						Toast.makeText(this, "截取图片失败，请重试", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "截取图片失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
		} 
	}
	
	/**
	 * Both sources pass through here. The MIME type is fixed to image/jpeg, and the bundle's
	 * "type" tells gallery (1) from camera (2).
	 */
	public void clippingAvatar(Uri uri,Bundle bundle){
		//裁剪
		Intent intent = new Intent(this, ClippingActivity.class);
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_CUT_AVATAR);
	}
	
	/**
	 *  处理消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler eventHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//查询用户信息
			case HttpTask.REQUEST_GET_USERINFO:
				RequestResult searchResult = (RequestResult) msg.obj;
				if (searchResult.type == HttpTask.STATUS_SUCCESS) {
					// Both objects are read from the result's datas map and saved through
					// LoginUtils, so later setInfo calls see the refreshed values.
					BaseUserInfo baseInfo = (BaseUserInfo) searchResult.datas.get("baseUserInfo");
					ExtendInfo extendInfo = (ExtendInfo) searchResult.datas.get("extendUserInfo");

					LoginUtils.setBaseUserInfo(MyUserInfoActivity.this, baseInfo);
					LoginUtils.setExtendUserInfo(MyUserInfoActivity.this, extendInfo);
					// After an upload this draws the new portrait from the refreshed info.
					String portraits80 = extendInfo.getUrl_80_80();
					ImageLoader.getInstance().displayImage(portraits80, ivUser, options);
				}else{
					showToastLong(searchResult.message);
				}

				break;
			//修改资料结果
			case HttpTask.REQUEST_UPDATE_EXTENDINFO:
				RequestResult result = (RequestResult) msg.obj;
				if(result.type == HttpTask.STATUS_SUCCESS){
					showToastLong(R.string.tip_modify_info_success);
				}else{
					showToastLong(result.message);
				}
				// Runs on success and on failure alike: the rows are redrawn from saved values,
				// replacing the text the dialogs set before the request.
				setInfo();
				break;

			//上传头像结果
			case HttpTask.REQUEST_UPLOAD_PORTRAIT:
				RequestResult upResult = (RequestResult) msg.obj;
				if(upResult.type == HttpTask.STATUS_SUCCESS){
					//上传成功后重新获取用户信息
					getUserInfo();
				}else{
					showToastShort(R.string.uploa_pic_failtrue);
				}
				break;
			}
		}
	};

	//**************获取用户信息*******************************

	private void getUserInfo() {
		// Sends only uid as userAccount; the result comes back as REQUEST_GET_USERINFO.
		HttpTask task = new GetUserInfoTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
		task.request(params);
	}
	
	
	
	//******************点击跳转修改信息的4个方法*****************************
	
	private void modifyNickName(){
		// Passes the current nickname to the edit screen; onGoTransition comes from BaseActivity.
		Intent intent = new Intent(this, SetNickNameActivity.class);
		intent.putExtra("NickName", mNickName);
		startActivity(intent);
		onGoTransition();
	}
	
	private void modifyPhone(){
		Intent intent = new Intent(this, PhoneAuthActivity.class);
		intent.putExtra("from", "UserInfoModify");
		startActivity(intent);
		onGoTransition();
	}

	private void modifyGender(String gender){
		// A request is sent only when the code is "0" or "1" and differs from the current mSex;
		// choosing the same gender again sends nothing.
		if(!mSex.equals(gender) && (mGenderMan.equals(gender) || mGenderWoman.equals(gender))){
			updateExtendInfo("sex", gender);
		}
	}

	private void modifyBirthday(String birthDay){
		// mBirthday is non-null after setInfo. Picking the date already saved sends nothing, and a
		// blank value is never sent.
		if(!mBirthday.equals(birthDay)){
			//判断不能为空
			if(birthDay != null && !"".equals(birthDay.trim())){
				updateExtendInfo("birthday", birthDay);
			}
		}
	}

	private void updateExtendInfo(String key, String value) {
		// Each call updates one field, sent along with uid and password; the result returns as
		// REQUEST_UPDATE_EXTENDINFO.
		HttpTask task = new UpdateExtendInfoTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
		params.put("password", LoginUtils.getValueByKey(this, "password"));
		params.put(key, value);
		task.request(params);

	}
	private void showGenderDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("请选择");
		// Tapping an item only records its index; nothing changes until the positive button is
		// pressed.
		dialog.setSingleChoiceItems(new String[]{"男","女"}, mCurGenderItem, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCurGenderItem = which;
			}
		});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text changes at once, but modifyGender still decides whether a request is
				// sent.
				if(mCurGenderItem == 0){
					tvModifySex.setText("男");
					modifyGender(mGenderMan);
				}else if(mCurGenderItem == 1){
					tvModifySex.setText("女");
					modifyGender(mGenderWoman);
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}
	
	private void showDatePickerDialog() {
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				// Example: choosing 5 March 1995 gives monthOfYear 2, so mMonth is 3 and the text
				// becomes "1995-03-05".
				mMonth = monthOfYear + 1;
				mDay = dayOfMonth;
				tvModifyBirthday.setText(mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth) + "-"
						+ (mDay < 10 ? "0" + mDay : mDay));
				// The formatted text is what gets compared with mBirthday and sent, so both use
				// the same yyyy-MM-dd form.
				modifyBirthday(tvModifyBirthday.getText().toString());
			}
		} , mYear, mMonth - 1, mDay);

		dialog.show();
	}
	
	private void initDate(String birthday){
		// "1995-03-05" gives 1995, 3 and 5. A part that is not a number resets all three to
		// 1990-1-1, and a string that does not split into three parts changes nothing.
		String[] births = birthday.split("\\-");
		if(births.length == 3){
			try {
				mYear = Integer.parseInt(births[0]);
				mMonth = Integer.parseInt(births[1]);
				mDay = Integer.parseInt(births[2]);
			} catch (Exception e) {
				mYear = 1990;
				mMonth = 1;
				mDay = 1;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rows with any other id fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.layoutUserPhoto:
			openPopupwin();
			break;
		case R.id.layoutModifyNickName:
			modifyNickName();
			break;
		case R.id.layoutModifySex:
			showGenderDialog();
			break;
		case R.id.layoutModifyBirthday:
			showDatePickerDialog();
			break;
		case R.id.layoutModifyPhone:
			modifyPhone();
			break;
		default:
			break;
		}
		
	}
}
