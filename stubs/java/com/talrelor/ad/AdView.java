package com.talrelor.ad;

import android.content.Context;

/**
 * Stand-in for the talrelor ad SDK's AdView (the ad service itself, which no registry serves).
 * Ads are not rebuilt: only what UserCenterActivity calls is here; createPopup gives a popup that
 * never shows and request() asks no network for an ad.
 */
public class AdView {

    private AdView() {
    }

    public static AdView createPopup(Context context, String pubId) {
        return new AdView();
    }

    public void request() {
    }
}
