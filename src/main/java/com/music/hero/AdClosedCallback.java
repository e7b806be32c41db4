package com.music.hero;

final class AdClosedCallback implements MaterialDialog.ButtonCallback {

	final AppState owner;
	final AdItem ad;

	AdClosedCallback(AppState appState, AdItem item) {
		this.owner = appState;
		this.ad = item;
	}

	@Override
	public final void onClick(MaterialDialog dialog) {
		dialog.cancel();
		// Logs the close and may show the ad again, matching the open path.
		AppUtils.sendEvent(owner.activity, "enterad", "close_" + ad.adId);
		if (AdSettings.showAfterAction) {
			this.owner.showAd();
		}
	}

}
