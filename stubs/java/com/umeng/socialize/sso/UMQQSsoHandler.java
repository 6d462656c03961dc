// Stand-in for the Umeng social SDK v4 (not served by any registry): QQ sign-in goes through this
// handler, so QQ sign-in fails until one is added.
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

public class UMQQSsoHandler {
	public UMQQSsoHandler(Context context, String appId, String appKey) {
	}

	public void addToSocialSDK() {
		UMServiceFactory.addSsoPlatform(SHARE_MEDIA.QQ);
	}
}
