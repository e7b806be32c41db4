/*
 * Dialog button callback for accepting an ad: it dismisses the dialog, logs an open event with the
 * ad id, opens that id's market page, and then shows the next ad when AdSettings.showAfterAction
 * is set.
 */
package com.music.hero;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class AdOpenedCallback implements MaterialDialog.SingleButtonCallback {
	final AppState owner;
	final AdItem ad;

	AdOpenedCallback(AppState appState, AdItem item) {
		this.owner = appState;
		this.ad = item;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		dialog.cancel();
		AppRater.sendEvent(this.owner.activity, "enterad", "open_" + this.ad.adId);
		AppRater.openMarket(this.owner.activity, this.ad.adId);

		if (AdSettings.showAfterAction) {
			this.owner.showAd();
		}
	}

}
