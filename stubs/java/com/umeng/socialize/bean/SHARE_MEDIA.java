// Stand-in for the Umeng social SDK v4 (not served by any registry): the platforms the app shares to
// and signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QQ
}
