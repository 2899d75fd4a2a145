/*
 * Stand-in for the Google Mobile Ads SDK: there is no ad network here. Only what the app calls.
 */
package com.google.android.gms.ads;

/**
 * Told of an interstitial's events; here only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
