/*
 * Shares text and an image to a chosen social platform through the Umeng SDK, or sends a web page
 * to WeChat through WechatApi. The constructor turns on SDK debug logging and error-code display
 * for the whole SDK. snsPostShare sets the content on a share controller and posts it, reporting
 * to a listener whose callbacks do nothing.
 */
package com.daldeto.paiyuanxian.umengsocial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.daldeto.paiyuanxian.wechat.WechatApi;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

@SuppressLint("ValidFragment")
public class ShareFragment extends Fragment {
	private Activity mContext;
	private UMSocialService mController;			//友盟SDK主控制器

	private static final String WECHAT_APPID = "YOUR_WECHAT_APPID"; // 微信AKEY

	public ShareFragment(Activity context) {
		Log.LOG = true;								//Debug打印日志
		SocializeConstants.SHOW_ERROR_CODE = true;	//返回错误码
		
		mContext = context;
	}
	
	//分享回调
	SocializeListeners.SnsPostListener mSnsListener = new SocializeListeners.SnsPostListener() {  
        
        @Override  
        public void onStart() {  
        }  
  
        @Override  
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {  
        }  
    }; 
    
    //分享到指定平台
    public void snsPostShare(SHARE_MEDIA shareMedia, String shareTx, Bitmap shareBitmap) {
        // Content and media are set on every call, including to null, so the values given for this
        // share replace whatever the controller held before.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");      
        
        if (shareTx != null) {
        	mController.setShareContent(shareTx);  	
        } else {
        	mController.setShareContent(null);  	
        }
        
        if (shareBitmap != null) {
            mController.setShareMedia(new UMImage(mContext, shareBitmap));  
        } else {
        	mController.setShareMedia(null); 
        }
        
        // The result reaches mSnsListener, which ignores both start and completion.
        mController.postShare(mContext, shareMedia, mSnsListener);  
    }
    
    //通过微信分享网页
    public void wechatShare(String shareTx, Bitmap shareBitmap, String shareUrl, boolean isToCircle) {
    	// isToCircle goes to WechatApi unchanged; this path does not use the Umeng controller.
    	WechatApi.sendWebPageToWechat(mContext, shareTx, shareBitmap, shareUrl, isToCircle);
    }

}
