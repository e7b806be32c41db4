/*
 * Click handler that opens the market page for the ad's package id and logs an exit-screen click
 * event that names that id.
 */
package com.music.hero;

import android.view.View;

final class AdClickListener implements View.OnClickListener {
	final AppState owner;
	final String adId;

	AdClickListener(AppState appState, String id) {
		this.owner = appState;
		this.adId = id;
	}

	@Override
	public final void onClick(View v) {
		AppRater.openMarket(this.owner.activity, this.adId);
		AppRater.sendEvent(this.owner.activity, "exit", "click_" + this.adId);
	}

}
