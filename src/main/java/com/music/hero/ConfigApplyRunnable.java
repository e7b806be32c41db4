/*
 * Runnable that clears AdSettings and reloads it from the JSON string captured at construction,
 * using the owner's activity and handler.
 */
package com.music.hero;

final class ConfigApplyRunnable implements Runnable {

	final AppState owner;
	final String configJson;

	ConfigApplyRunnable(AppState appState, String json) {
		this.owner = appState;
		this.configJson = json;
	}

	@Override
	public final void run() {
		AdSettings.reset();
		AdSettings.load(this.owner.activity, this.configJson,
				this.owner.handler);
	}

}
