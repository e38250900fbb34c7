// Stand-in for Google Mobile Ads' AdListener (the ad service is not rebuilt here): the callbacks that AdsManager overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
