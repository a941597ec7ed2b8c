package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner (no ad service here). It is an empty view; no ad is ever
 * served, so its listener is never told of a load and the banner stays hidden.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) { }

    public void setAdListener(AdListener listener) { }
}
