/*
 * Stand-in for the ad network's listener; the ad network is not rebuilt (see InterstitialAd).
 */
package com.google.android.gms.ads;

/**
 * Lacks onAdFailedToLoad, which the library's AdListener has.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
