/*
 * Handler that maps integer message codes to AppState actions. Its no-argument constructor binds
 * it to the Looper of the thread that creates it.
 */
package com.music.hero;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
	final AppState owner;

	MainHandler(AppState appState) {
		super();
		this.owner = appState;
	}

	@Override
	public final void handleMessage(Message m) {
		// Once the activity is finishing, every message is dropped, so queued work does not touch
		// a closing screen.
		if (this.owner.activity.isFinishing()) {
			return;
		}
		switch (m.what) {
		case 0: {
			this.owner.refresh();
			break;
		}
		case 1: {
			// An arg1 of 1 enables, and any other value disables.
			boolean enable = m.arg1 == 1;
			AppState.enableAds(this.owner, enable);
			break;
		}
		case 2: {
			AppRater.openRatePage(this.owner.activity);
			break;
		}
		case 5: {
			if (AppRater.isAdConfigEnabled(this.owner.activity)) {
				this.owner.showAd();
			}
			break;
		}
		case 6: {
			boolean enable = m.arg1 == 1;
			AppState.enableBanner(this.owner, enable);
			break;
		}
		case 11: {
			AppState.loadInterstitial(this.owner);
			break;
		}
		// Codes 12 and 13 only requeue code 0, so each ends in a refresh on a later pass.
		case 12: {
			this.sendEmptyMessage(0);
			break;
		}
		case 13: {
			this.sendEmptyMessage(0);
			break;
		}
		case 14: {
			// Loading the config can download images and write files, so it runs on its own thread
			// instead of this handler's.
			Thread thread = new Thread(new AdConfigLoader(this));
			thread.start();
			break;
		}

		}
	}

}
