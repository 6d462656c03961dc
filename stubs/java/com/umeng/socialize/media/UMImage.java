// Stand-in for the Umeng social SDK v4 (not served by any registry): an image to share (no platform
// is reached, so the bitmap is not kept).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}
}
