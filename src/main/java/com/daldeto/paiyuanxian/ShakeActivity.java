/*
 * Runs a shake-to-win lottery page. A ShakeListener, active only between onResume and onPause,
 * calls onShakeListener, which animates, vibrates, plays a sound and sends a ShakeLotteryTask.
 * eventHandler receives both the activity-detail reply and the lottery reply; a lottery result
 * updates the locally stored score and switches the layout through setShakeStatus. shakeDetail,
 * loaded once, gates the rule popup and reveals the share button. SoundPool and AppConfig are
 * created in onStart and released in onStop, so the shake path relies on that lifecycle order.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.ShakeDetail;
import com.daldeto.paiyuanxian.bean.ShakeDraw;
import com.daldeto.paiyuanxian.config.AppConfig;
import com.daldeto.paiyuanxian.http.core.GetActiveDetailTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.SetMsgStatusTask;
import com.daldeto.paiyuanxian.http.core.ShakeLotteryTask;
import com.daldeto.paiyuanxian.listener.ShakeListener;
import com.daldeto.paiyuanxian.umengsocial.ShareFragment;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 摇一摇页面
 * 
 */
public class ShakeActivity extends BaseActivity {
	/**
	 * Null until GetActiveDetailTask succeeds; openRulePopWindow and onStart refetch while it is
	 * still null.
	 */
	private ShakeDetail shakeDetail;

	private View btnShare;
	private PopupWindow mShareDialog;

	private ImageView ivShake, ivShakeResult;
	private AnimationDrawable animationDrawable;
	
	private View btnRule;
	private Timer shakeTimer;
	private PopupWindow rulePopupWindow;

	private Button btnDetail;
	private View layoutStart, layoutFailure, layoutSuccess;
	private TextView tvStartDes, tvSuccessPrize;

	/**
	 * True while a lottery request is waiting for its reply; cleared as soon as any reply arrives.
	 */
	private boolean shakeRequest = false;
	/**
	 * Set false on a shake and set true again only by setShakeStatus("3"), so after a win or loss
	 * result ("1" or "2") further shakes are ignored on this page.
	 */
	private boolean canShake = true;

	// shake sound
	private Vibrator mVibrator;
	private SoundPool mSoundPool;
	private AppConfig mAppConfig;

	private ShakeListener mShakeListener;
	private int shakeTick = 2;
	private ShakeListener.OnShakeListener onShakeListener = new ShakeListener.OnShakeListener() {

		@Override
		public void onShake() {
			// A shake counts only when no request is pending, the account is logged in and shaking
			// is enabled.
			if(!shakeRequest && SyridexApp.isAccountLogined && !shakeRequest && canShake) {
				shakeRequest = true;
				canShake = false;
				
				// Resets to the start layout first so a previous result image is cleared before
				// the animation runs.
				setShakeStatus("3", null);
				ivShakeResult.setVisibility(View.GONE);
				ivShake.setImageResource(R.drawable.shake);
				// The drawable must be re-read after setImageResource, because the cast relies on
				// R.drawable.shake being an animation drawable.
				animationDrawable = (AnimationDrawable) ivShake.getDrawable();
				animationDrawable.start();
				tvStartDes.setText(String.format("晃动您的手机（摇奖中…）", shakeTick));
				mVibrator.vibrate(500);
				songPlay();

				// 开始获取地理位置信息
				mAppConfig.getLocation(ShakeActivity.this);
				// 开始摇奖
				startShakeLottery();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shake);

		// 初始化界面信息
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.tx_title_yaoyiyao);

		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		btnShare = findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		btnShare.setVisibility(View.INVISIBLE);
		
		ivShake = (ImageView) findViewById(R.id.ivShake);
		ivShakeResult = (ImageView) findViewById(R.id.ivShakeResult);
		btnRule = (Button) findViewById(R.id.btnRule);
		btnRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openRulePopWindow();
			}
		});
		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);
		
		layoutStart = findViewById(R.id.layoutStart);
		layoutFailure = findViewById(R.id.layoutFailure);
		layoutSuccess = findViewById(R.id.layoutSuccess);
		tvStartDes = (TextView) findViewById(R.id.tvStartDes);
		tvSuccessPrize = (TextView) findViewById(R.id.tvSuccessPrize);

		// 初始化shake监听器和音效
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(onShakeListener);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// 初始化界面
		setShakeStatus("3", null);
		// Marks the pending shake bulletin as read once, when the page is created.
		setMsgStatus();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Recreated on every onStart because onStop releases them; onShake uses both, and the
		// listener only runs after onResume, which comes after onStart.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 100);
		mAppConfig = new AppConfig();
		
		// 获取摇一摇活动信息
		if(shakeDetail == null) {
			getActiveInfo();
		}
	}
	
	/** 播放摇一摇声音 */
	private void songPlay() {
		// Each shake loads the sample again; playback waits for the load-complete callback because
		// a sample cannot play until it has finished loading.
		final int sourceid = mSoundPool.load(this, R.raw.beepyy, 0);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundPool.play(sourceid, 0.5f, 0.5f, 1, 0, 1);
			}
		});
	}

	/** 获取摇一摇活动信息 */
	private void getActiveInfo() {
		new GetActiveDetailTask(this, eventHandler, true).request(null);
	}

	/** 开始摇奖 */
	private void startShakeLottery() {
		HttpTask shakeLotteryTask = new ShakeLotteryTask(this, eventHandler, false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
		params.put("longitude", mAppConfig.longitude);
		params.put("latitude", mAppConfig.latitude);
		shakeLotteryTask.request(params);
	}
	
	/** 更新摇一摇消息状态为已读 */
	private void setMsgStatus() {
		// The bulletin id is cleared right after the request is sent, so reopening the page does
		// not report it again.
		String msgIdYaoyiyao = LoginUtils.getValueByKey(this, "msgYaoyiyao");
		if(msgIdYaoyiyao != null && !"".equals(msgIdYaoyiyao)) {
			HttpTask setMsgStatusTask = new SetMsgStatusTask(ShakeActivity.this, eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
			params.put("bulletinId", msgIdYaoyiyao);
			setMsgStatusTask.request(params);
			LoginUtils.setValueByKey(this, "msgYaoyiyao", null);
		}
	}

	/** 设置摇一摇界面显示状态 */
	private void setShakeStatus(String status, ShakeDraw shakeDraw) {
		// "1" shows the losing layout, "2" the winning layout with the prize name, and "3" the
		// idle start layout, which stops the animation and re-enables shaking. Any other value
		// changes nothing, so the shake animation keeps running. For example, a letteryFlag of "2"
		// shows icon_gift_reward and "恭喜你获得" followed by the prize name.
		if ("1".equals(status)) {
			layoutStart.setVisibility(View.GONE);
			layoutSuccess.setVisibility(View.GONE);
			layoutFailure.setVisibility(View.VISIBLE);
			
			ivShakeResult.setVisibility(View.VISIBLE);
			ivShakeResult.setImageResource(R.drawable.icon_gift_empty);
		} else if ("2".equals(status)) {
			layoutStart.setVisibility(View.GONE);
			layoutFailure.setVisibility(View.GONE);
			layoutSuccess.setVisibility(View.VISIBLE);
			
			ivShakeResult.setVisibility(View.VISIBLE);
			ivShakeResult.setImageResource(R.drawable.icon_gift_reward);

			if (shakeDraw != null)
				tvSuccessPrize.setText(String.format("恭喜你获得%s", shakeDraw.getPresentName()));
		} else if ("3".equals(status)) {
			layoutStart.setVisibility(View.VISIBLE);
			layoutFailure.setVisibility(View.GONE);
			layoutSuccess.setVisibility(View.GONE);
			canShake=true;
			tvStartDes.setText(String.format("晃动您的手机"));
			
			ivShakeResult.setVisibility(View.GONE);
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			ivShake.setImageResource(R.drawable.icon_gift_normal);
		}
	}
	
	
	/**
	 * Subtracts the draw's score from the stored score and floors the result at 0. For example,
	 * stored "100" minus "20" stores "80", and stored "10" minus "20" stores "0". If no score is
	 * stored, nothing happens. Non-numeric input throws inside the try, and the stored value stays
	 * unchanged.
	 */
	private void updateAccountScore(String score) {
		try {
			String preScore =  LoginUtils.getValueByKey(ShakeActivity.this, "score");
			if(preScore != null && !"".equals(preScore)) {
				int curScore = Integer.parseInt(preScore) - Integer.parseInt(score);
				if(curScore < 0) {
					curScore = 0;
				}
				LoginUtils.setValueByKey(ShakeActivity.this, "score", String.valueOf(curScore));
			}
		} catch(Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnShare:
			openShareDialog();
			break;
		case R.id.btnDetail:
			// 打开中奖详情页
			Intent intent = new Intent(this, PrizeActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shake listener runs only while the page is in the foreground.
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart makes both again
		if(mSoundPool != null) {
			mSoundPool.release();
		}
		// Stops the location updates started by getLocation during a shake.
		mAppConfig.removeLocation(this);
	}

	/**
	 * handler事件监听
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpTask.REQUEST_GET_ACTIVE_DETAIL:
				RequestResult result = (RequestResult) msg.obj;
				if (result.type == HttpTask.STATUS_SUCCESS) {
					shakeDetail = (ShakeDetail) result.datas.get("shakeDetail");
					// Sharing is offered only after the activity detail has loaded.
					btnShare.setVisibility(View.VISIBLE);
				}
				break;

			case HttpTask.REQUEST_SHAKE_LOTTERY:
				// Cleared before the result is read, so every reply type ends the pending state.
				shakeRequest = false;
				RequestResult result_one = (RequestResult) msg.obj;

				if (result_one.type == HttpTask.STATUS_SUCCESS) {
					ShakeDraw shakeDraw = (ShakeDraw) result_one.datas.get("shakeDraw");
					// The draw's flag is passed straight through as the setShakeStatus status.
					String letteryFlag = shakeDraw.getLetteryFlag();
					// 更新用户积分
					updateAccountScore(shakeDraw.getScore());
					// 更新界面显示
					setShakeStatus(letteryFlag, shakeDraw);
				} else if(result_one.type == HttpTask.STATUS_FAILURE103) {
					showToastShort(R.string.no_score);
					setShakeStatus("3", null);
				} else {
					showToastShort(R.string.list_no_data);
					setShakeStatus("3", null);
				}
				break;
			}
		}
	};

	private void openRulePopWindow() {
		// Without the detail, this tap only starts a fetch; the user has to tap again once it has
		// loaded.
		if (shakeDetail == null) {
			getActiveInfo();
		} else {
			View popView = LayoutInflater.from(this).inflate(R.layout.pop_rule, null);
			// Any rule popup already showing is closed before a new one replaces the reference.
			dismissRulePopWindow();
			// 初始化界面信息
			TextView tvActivityRule = (TextView) popView.findViewById(R.id.tvActivityRule);
			TextView tvReward = (TextView) popView.findViewById(R.id.tvReward);
			TextView tvGetPrize = (TextView) popView.findViewById(R.id.tvGetPrize);

			tvActivityRule.setText(shakeDetail.getDescription());

			rulePopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so the popup closes on an outside touch or the back
			// key.
			rulePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			rulePopupWindow.showAsDropDown(btnRule);
			rulePopupWindow.update();
		}
	}

	private void dismissRulePopWindow() {
		if (rulePopupWindow != null && rulePopupWindow.isShowing()) {
			rulePopupWindow.dismiss();
		}
	}
	
	/** 分享菜单弹窗 **/
	private void openShareDialog() {
		// Each share target first closes the popup, then builds its own ShareFragment and posts a
		// fixed text.
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_sns_share, null);
		View layoutWechatFriend = popView.findViewById(R.id.layoutWechatFriend);
		View layoutWechatFriendCircle = popView.findViewById(R.id.layoutWechatFriendCircle);
		View layoutXinLang = popView.findViewById(R.id.layoutXinLang);
		View layoutTengXun = popView.findViewById(R.id.layoutTengXun);


		layoutWechatFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissShareDialog();
				ShareFragment shareFragment = new ShareFragment(ShakeActivity.this);
				String shareTx = "我在参加 @示例账号 的“摇一摇，赢大奖”活动，名牌手表、平板电脑、电影票、抱枕……奖品统统都要摇出来！！！";
				shareFragment.wechatShare(shareTx, null, null, false);
			} 
		});

		layoutWechatFriendCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissShareDialog();
				ShareFragment shareFragment = new ShareFragment(ShakeActivity.this);
				String shareTx = "我在参加 @示例账号 的“摇一摇，赢大奖”活动，名牌手表、平板电脑、电影票、抱枕……奖品统统都要摇出来！！！";
				// The final true, against false in the previous listener, selects the second
				// wechatShare target.
				shareFragment.wechatShare(shareTx, null, null, true);
			}
		});

		layoutXinLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissShareDialog();
				ShareFragment shareFragment = new ShareFragment(ShakeActivity.this);
				String shareTx = "我在参加 @示例账号 的“摇一摇，赢大奖”活动，名牌手表、平板电脑、电影票、抱枕……奖品统统都要摇出来！！！";
				shareFragment.snsPostShare(SHARE_MEDIA.SINA, shareTx, null);
			}
		});
		layoutTengXun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissShareDialog();
				ShareFragment shareFragment = new ShareFragment(ShakeActivity.this);
				String shareTx = "我在参加 @sample_account 的“摇一摇，赢大奖”活动，名牌手表、平板电脑、电影票、抱枕……奖品统统都要摇出来！！！";
				shareFragment.snsPostShare(SHARE_MEDIA.TENCENT, shareTx, null);
			}
		});

		// An open share popup is closed before mShareDialog is replaced, so no earlier popup is
		// left showing.
		dismissShareDialog();
		mShareDialog = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mShareDialog.setBackgroundDrawable(new BitmapDrawable());
		mShareDialog.setAnimationStyle(R.style.PopupAnimation);
		mShareDialog.showAsDropDown(btnShare);
		mShareDialog.update();
	}

	private void dismissShareDialog() {
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
		}
	}

}
