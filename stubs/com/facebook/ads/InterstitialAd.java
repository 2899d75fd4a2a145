/*
 * Stand-in for the Facebook Audience Network ads SDK: there is no ad network here. Only what the app
 * calls, under the names it calls.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * An interstitial that never gets an ad: a() (load) reports no fill to the listener's onError,
 * b() (is loaded) answers false and c() (show) shows nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }
}
