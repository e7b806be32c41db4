/*
 * Dialog button callback that dismisses the ad dialog, logs a close event carrying the ad's id,
 * and then shows another ad when AdSettings.showAfterAction is set.
 */
package com.music.hero;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class AdClosedCallback implements MaterialDialog.SingleButtonCallback {

	final AppState owner;
	final AdItem ad;

	AdClosedCallback(AppState appState, AdItem item) {
		this.owner = appState;
		this.ad = item;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		dialog.cancel();
		AppRater.sendEvent(owner.activity, "enterad", "close_" + ad.adId);
		if (AdSettings.showAfterAction) {
			this.owner.showAd();
		}
	}

}
