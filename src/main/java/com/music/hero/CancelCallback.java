/*
 * Cancel button callback for the exit dialog: it logs a cancel click under the exit category and
 * dismisses the dialog without exiting.
 */
package com.music.hero;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class CancelCallback implements MaterialDialog.SingleButtonCallback {

	final AppState owner;

	CancelCallback(AppState appState) {
		this.owner = appState;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		AppRater.sendEvent(this.owner.activity, "exit", "click_cancel");
		dialog.cancel();

	}

}
