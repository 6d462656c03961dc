// Stand-in for the Umeng social SDK v4 (not served by any registry; no platform is reached from
// here). Share and sign-in answer "not done" (share code NOT_DONE, sign-in onError, profile status
// NOT_DONE) unless a test has set the platform's answer first with setShareCode / setPlatformInfo.
// Answers arrive on the main looper, after onStart.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UMServiceFactory {
	private static final int NOT_DONE = -1;

	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();
	private static final Map<SHARE_MEDIA, Integer> sShareCodes = new HashMap<SHARE_MEDIA, Integer>();
	private static final Map<SHARE_MEDIA, Map<String, Object>> sPlatformInfo = new HashMap<SHARE_MEDIA, Map<String, Object>>();
	private static final Set<SHARE_MEDIA> sSsoPlatforms = new HashSet<SHARE_MEDIA>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new Service();
			sServices.put(descriptor, service);
		}
		return service;
	}

	/** For tests: the code later shares to platform get (200 = shared); null resets to NOT_DONE. */
	public static synchronized void setShareCode(SHARE_MEDIA platform, Integer code) {
		sShareCodes.put(platform, code);
	}

	/** For tests: signing in to platform succeeds with this profile ("uid", "screen_name", "access_token"); null resets. */
	public static synchronized void setPlatformInfo(SHARE_MEDIA platform, Map<String, Object> info) {
		sPlatformInfo.put(platform, info);
	}

	public static synchronized void addSsoPlatform(SHARE_MEDIA platform) {
		sSsoPlatforms.add(platform);
	}

	private static synchronized Map<String, Object> platformInfo(SHARE_MEDIA platform) {
		Map<String, Object> info = sPlatformInfo.get(platform);
		// QQ 只能通过已添加的 SSO handler 登录
		return info == null || (platform == SHARE_MEDIA.QQ && !sSsoPlatforms.contains(platform)) ? null
				: new HashMap<String, Object>(info);
	}

	private static class Service implements UMSocialService {
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private final SocializeEntity mEntity = new SocializeEntity();
		private String mContent;
		private UMImage mImage;

		@Override
		public void setShareContent(String content) {
			mContent = content;
		}

		@Override
		public void setShareMedia(UMImage image) {
			mImage = image;
		}

		@Override
		public void postShare(final Context context, final SHARE_MEDIA platform,
				final SocializeListeners.SnsPostListener listener) {
			Integer set;
			synchronized (UMServiceFactory.class) {
				set = sShareCodes.get(platform);
			}
			final int code = set == null ? NOT_DONE : set;
			Log.d("share to " + platform + ": " + mContent + (mImage != null ? " +image" : "") + " -> " + code);
			listener.onStart();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (code != 200 && SocializeConstants.SHOW_ERROR_CODE) {
						Toast.makeText(context, "分享失败 [" + code + "]", Toast.LENGTH_SHORT).show();
					}
					listener.onComplete(platform, code, mEntity);
				}
			});
		}

		@Override
		public void doOauthVerify(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMAuthListener listener) {
			final Map<String, Object> info = platformInfo(platform);
			Log.d("sign in to " + platform + ": " + (info != null ? "done" : "not done"));
			listener.onStart(platform);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (info == null) {
						listener.onError(new SocializeException("sign-in to " + platform + " not done"), platform);
						return;
					}
					Bundle value = new Bundle();
					value.putString("uid", String.valueOf(info.get("uid")));
					value.putString("access_token", (String) info.get("access_token"));
					listener.onComplete(value, platform);
				}
			});
		}

		@Override
		public void getPlatformInfo(Context context, SHARE_MEDIA platform,
				final SocializeListeners.UMDataListener listener) {
			final Map<String, Object> info = platformInfo(platform);
			listener.onStart();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(info != null ? 200 : NOT_DONE, info);
				}
			});
		}
	}
}
