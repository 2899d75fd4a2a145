/*
 * Stand-in for the Google Mobile Ads SDK: there is no ad network here. Only what the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial that never gets an ad: loadAd reports no fill (code 3) to the listener,
 * isLoaded answers false and show shows nothing.
 */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener is called before this method returns, unlike the real SDK, which reports load
     * results later.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(3);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
