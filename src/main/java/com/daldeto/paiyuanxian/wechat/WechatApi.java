/*
 * Shares to WeChat friends or Moments through the WeChat Open SDK. It registers the app and checks
 * that WeChat is installed and, for Moments, new enough. It then builds a webpage or text message
 * with an optional thumbnail and sends it. Each failed step shows a toast and stops.
 */
package com.daldeto.paiyuanxian.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 通过微信开放SDK分享到微信好友或朋友圈
 */
public class WechatApi {

	private static final String APP_ID = "YOUR_WECHAT_APPID"; // 微信AKEY，同ShareFragment
	private static final int THUMB_SIZE = 150;

	/**
	 * 分享网页；url为空时只分享文字
	 * @param isToCircle true 朋友圈，false 好友
	 */
	public static void sendWebPageToWechat(Activity activity, String text, Bitmap bitmap, String url, boolean isToCircle) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "您还没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only Moments sharing needs a minimum WeChat API level; friend sharing skips this check.
		if (isToCircle && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
			Toast.makeText(activity, "您的微信版本不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
			return;
		}

		WXMediaMessage msg;
		if (url != null) {
			msg = new WXMediaMessage(new WXWebpageObject(url));
			// Only the webpage form gets a title; both forms get the description.
			msg.title = text;
		} else {
			msg = new WXMediaMessage(new WXTextObject(text));
		}
		msg.description = text;
		if (bitmap != null) {
			// 缩略图须小于32K
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each request's transaction id distinct, so responses can be matched
		// to requests.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isToCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// False means the SDK could not hand the request to WeChat; true does not mean the user
		// finished sharing.
		if (!api.sendReq(req)) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
