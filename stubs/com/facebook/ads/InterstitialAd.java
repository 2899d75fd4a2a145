/*
 * Stand-in for the Facebook Audience Network ads SDK: there is no ad network here. Only what the app
 * calls.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * An interstitial that never gets an ad: loadAd reports no fill to the listener's onError,
 * isAdLoaded answers false and show shows nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Ignores both arguments, unlike the real SDK, which requests ads for placementId.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
