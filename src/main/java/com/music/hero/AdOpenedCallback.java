package com.music.hero;

final class AdOpenedCallback implements MaterialDialog.ButtonCallback {
	final AppState owner;
	final AdItem ad;

	AdOpenedCallback(AppState appState, AdItem item) {
		this.owner = appState;
		this.ad = item;
	}

	@Override
	public final void onClick(MaterialDialog dialog) {
		dialog.cancel();
		// The click is logged before the market opens; the ad may then show again when
		// showAfterAction is set.
		AppUtils.sendEvent(this.owner.activity, "enterad", "open_" + this.ad.adId);
		AppUtils.openMarket(this.owner.activity, this.ad.adId);

		if (AdSettings.showAfterAction) {
			this.owner.showAd();
		}
	}

}
