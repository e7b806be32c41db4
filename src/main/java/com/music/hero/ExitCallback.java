/*
 * Confirm button callback for the exit dialog: it logs an exit click, asks the owner to exit with
 * the flag fixed at construction, and then dismisses the dialog.
 */
package com.music.hero;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ExitCallback implements MaterialDialog.SingleButtonCallback {

	final AppState owner;
	final boolean finishOnExit;

	ExitCallback(AppState appState, boolean b) {

		this.owner = appState;
		finishOnExit = b;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		AppRater.sendEvent(this.owner.activity, "exit", "click_exit");
		this.owner.exitApp(finishOnExit);

		dialog.cancel();
	}

}
