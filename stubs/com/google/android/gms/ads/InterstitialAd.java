/*
 * Stand-in for the ad network's interstitial, which is not rebuilt: loadAd loads at once and tells
 * the listener; show() opens and then closes the ad, telling the listener each time. Nothing is
 * drawn; each show is written to the log under the tag "InterstitialAd".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Needs no ad unit id and loads at once, unlike the library.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i("InterstitialAd", "shown");
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
