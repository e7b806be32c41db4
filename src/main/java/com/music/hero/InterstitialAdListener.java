/*
 * Interstitial ad listener that, when the ad closes, passes the finish flag captured at
 * construction to the owner's onInterstitialClosed.
 */
package com.music.hero;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
	final AppState owner;
	final boolean finishAfter;

	InterstitialAdListener(AppState appState, boolean finish) {
		super();
		this.owner = appState;
		this.finishAfter = finish;
	}

	@Override
	public final void onAdClosed() {
		super.onAdClosed();
		owner.onInterstitialClosed(this.finishAfter);
	}

}
