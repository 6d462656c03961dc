/*
 * Runs a two-step third-party login through the Umeng social SDK. doOauthVerify authorizes the
 * given platform, and when the result carries a non-empty uid it calls getPlatformInfo to fetch
 * the profile. The uid, screen name and access token are packed into a CooperationLoginResult and
 * passed to onComplete. An auth error, a missing uid, a status other than 200 or null info goes to
 * onError instead. Cancels are ignored, so the callback hears nothing when the user cancels.
 */
package com.daldeto.paiyuanxian.umengsocial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment {

	private UMSocialService mController;
	private Context mContext;

	public static interface LoginResultCallBack {
		public void onComplete(final SHARE_MEDIA shareMedia, CooperationLoginResult info);

		public void onError(SHARE_MEDIA shareMedia);
	}

	public LoginFragment(Context context) {
		mContext = context;
		// Controller fetched under a login-specific key string, apart from the key ShareFragment
		// uses for sharing.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	public void doOauthVerify(final SHARE_MEDIA shareMedia, final LoginResultCallBack callBack) {
		mController.doOauthVerify(mContext, shareMedia, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA arg0) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				if (callBack != null) {
					callBack.onError(platform);
				}
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					// Passes on the platform that was originally requested, not the one the SDK
					// reported.
					getPlatformInfo(shareMedia, callBack);
				} else {
					if (callBack != null) {
						callBack.onError(platform);
					}
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
			}
		});
	}

	public void getPlatformInfo(final SHARE_MEDIA shareMedia, final LoginResultCallBack callBack) {
		mController.getPlatformInfo(mContext, shareMedia, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
				// Shows a long toast saying login is in progress while the profile loads.
				Toast.makeText(mContext, "登录中，请稍候...", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (status == 200 && info != null) {
					Object uid = info.get("uid");
					String nickName = (String) info.get("screen_name");
					String accessToken = (String) info.get("access_token");
					CooperationLoginResult result = new CooperationLoginResult();
					// String.valueOf turns a missing uid into the text "null" rather than a null
					// reference.
					result.setUid(String.valueOf(uid));
					result.setNickName(nickName);
					result.setAccessToken(accessToken);
					if (callBack != null) {
						callBack.onComplete(shareMedia, result);
					}
				} else {
					if (callBack != null) {
						callBack.onError(shareMedia);
					}
				}
			}
		});
	}
}
