package com.music.hero;

final class CancelCallback implements MaterialDialog.ButtonCallback {

	final AppState owner;

	CancelCallback(AppState appState) {
		this.owner = appState;
	}

	@Override
	public final void onClick(MaterialDialog dialog) {
		// Only logs the cancel and dismisses the dialog; the app stays open.
		AppUtils.sendEvent(this.owner.activity, "exit", "click_cancel");
		dialog.cancel();

	}

}
