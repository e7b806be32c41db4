/*
 * Stand-in for the ad network's request; the ad network is not rebuilt (see InterstitialAd).
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
