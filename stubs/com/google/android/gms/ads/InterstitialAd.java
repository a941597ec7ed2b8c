package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's full-screen ad (no ad service here). No ad is ever served: it never
 * loads, so it is never shown.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(AdRequest request) { }

    public void setAdListener(AdListener listener) { }

    public boolean isLoaded() {
        return false;
    }

    public void show() { }
}
