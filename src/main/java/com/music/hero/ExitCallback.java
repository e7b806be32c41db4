package com.music.hero;

final class ExitCallback implements MaterialDialog.ButtonCallback {

	final AppState owner;
	final boolean finishOnExit;

	ExitCallback(AppState appState, boolean b) {

		this.owner = appState;
		finishOnExit = b;
	}

	@Override
	public final void onClick(MaterialDialog dialog) {
		AppUtils.sendEvent(this.owner.activity, "exit", "click_exit");
		// The exit is performed before the dialog is cancelled.
		this.owner.exitApp(finishOnExit);

		dialog.cancel();
	}

}
