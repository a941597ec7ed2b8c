package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener (no ad service here). The stand-ins never call it.
 */
public abstract class AdListener {

    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }
}
