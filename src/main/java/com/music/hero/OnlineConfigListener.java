/*
 * Receives online config updates and refreshes the ad state from them. Unless the owner has config
 * disabled, it refreshes, records whether an update arrived, and, when ads are enabled, reloads
 * AdSettings from the "ef" parameter.
 */
package com.music.hero;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

final class OnlineConfigListener implements UmengOnlineConfigureListener {
	
	final AppState owner;

	OnlineConfigListener(AppState appState) {
		this.owner = appState;
	}

	@Override
	public final void onDataReceived(JSONObject config) {

		if (this.owner.configDisabled) {
			return;
		}

		AppState.refreshConfig(this.owner);
		
		// A null update shows an ad only when no update was ever recorded and a check is pending.
		// Clearing pendingCheck first keeps later null updates from showing it again.
		if (config == null) {
			
			if (!AppRater.getBooleanPref(owner.activity, "uupted")
					&& this.owner.pendingCheck) {

				this.owner.pendingCheck = false;
				this.owner.handler.sendEmptyMessage(5);

			}
			
		} else {
			// The "uupted" flag marks that an update arrived, and the "vn" value is kept in
			// preferences.
			AppRater.putBoolean(this.owner.activity, "uupted", true);
			String versionName = OnlineConfigAgent.getInstance().getConfigParams(
					this.owner.activity, "vn");
			AppRater.putString(this.owner.activity, "vn", versionName);
			 
		}
		 
		AppRater.updateAdConfig(owner.activity);

		String configData = OnlineConfigAgent.getInstance().getConfigParams(
				owner.activity, "ef");

		// An empty or missing "ef" value leaves the current AdSettings untouched.
		if (AppRater.isAdConfigEnabled(owner.activity) && configData != null
				&& !configData.equals("")) {

			AdSettings.reset();
			AdSettings.load(owner.activity, configData, owner.handler);

		}

	}

}
