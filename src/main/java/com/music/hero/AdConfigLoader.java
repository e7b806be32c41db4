/*
 * Background job that reads the online config value "bb", parses it as JSON and rebuilds the
 * shared AdSettings state: three feature flags and a list of ads read from the keys "ad0" through
 * "ad9". For each ad whose package is not installed, it looks for an image in the app's drawables,
 * then in the bitmap cache, then by download, and adds an AdItem when one is found. MainHandler
 * starts it on a new thread. It posts nothing back and sets AdSettings.loaded only when the
 * network is available.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class AdConfigLoader implements Runnable {

	final MainHandler handler;

	AdConfigLoader(MainHandler mainHandler) {

		this.handler = mainHandler;
	}

	@Override
	public final void run() {
		String adConfigJson = OnlineConfigAgent.getInstance().getConfigParams(
				this.handler.owner.activity, "bb");

		if (adConfigJson == null) {
			return;
		} else if (adConfigJson.equals("")) {
			return;
		}

		// Settings are reset before the network check, so with no network they stay cleared and
		// loaded is not set.
		AdSettings.reset();
		Context context = this.handler.owner.activity;
		Handler handler = this.handler.owner.handler;
		boolean isNetworkAvailable = AppRater.isNetworkAvailable(context);

		if (isNetworkAvailable) {
			AdSettings.adItems.clear();
			if (adConfigJson != null && !adConfigJson.equals("")
					&& !adConfigJson.equals(";") && !adConfigJson.equals("；")) {
				ArrayList<AdItem> adItems = AdSettings.adItems;
				ArrayList<AdItem> newItems = new ArrayList<AdItem>();
				BitmapCache bitmapCache = BitmapCache.getInstance(context);

				try {
					JSONObject adConfig = new JSONObject(adConfigJson);
					// eddad and edawd are off unless present and equal to 1, while bexit is on
					// unless present and different from 1.
					if (adConfig.has("eddad")
							&& adConfig.getInt("eddad") == 1) {
						AdSettings.eddadEnabled = true;
					} else {
						AdSettings.eddadEnabled = false;
					}

					if (adConfig.has("edawd")
							&& adConfig.getInt("edawd") == 1) {
						AdSettings.edawdEnabled = true;
					} else {
						AdSettings.edawdEnabled = false;
					}

					if (adConfig.has("bexit")
							&& adConfig.getInt("bexit") != 1) {
						AdSettings.exitAdEnabled = false;
					} else {
						AdSettings.exitAdEnabled = true;
					}
					// Keys are probed one by one, so gaps such as ad0 and ad3 with nothing between
					// are allowed.
					for (int i = 0; i < 10; ++i) {
						if (adConfig.has("ad" + i)) {

							JSONObject adData = (JSONObject) adConfig.get("ad"
									+ i);
							String packageName = (String) adData.get("a2");
							String imageUrl = (String) adData.get("img");
							String resourceName;
							Bitmap bitmap = null;
							// Ads for packages already installed on the device are skipped.
							if (AppRater.isPackageInstalled(context, packageName)) {
							} else {
								String[] knownPackages = AppConstants.packageNamesA;
								int count = knownPackages.length;
								for (int k = 0; k < count; ++k) {
									String knownPackage = knownPackages[k];
									if (knownPackage.equals(packageName)) {
										// A bundled drawable is looked up by the package name with
										// dots turned into underscores, so "com.example.app"
										// becomes "com_example_app".
										resourceName = knownPackage
												.replace(".", "_");
										int resId = context.getResources()
												.getIdentifier(resourceName,
														"drawable",
														context.getPackageName());
										if (resId != 0) {
											bitmap = BitmapFactory
													.decodeResource(
															context.getResources(),
															resId);
										}
									}
								}
								// Only when no drawable matched does it try the cache, then the
								// download, which also fills the cache for the next run.
								if (bitmap == null) {
									if (bitmapCache.contains(packageName)) {
										bitmap = bitmapCache
												.getBitmap(packageName);
									} else {
										byte[] data = HttpDownloader
												.download(imageUrl);
										// A null or empty download leaves this ad out and caches
										// nothing.
										if (data != null && data.length != 0) {
											bitmap = BitmapFactory.decodeByteArray(
													data, 0, data.length);
											bitmapCache.put(packageName, data);
										}
									}
								}
								if (bitmap != null) {
									boolean exists = false;
									if (adItems != null) {
										for (int i2 = 0; i2 < adItems.size(); i2++) {
											// An existing entry that is null, has a null or empty
											// id, or has this package id counts as a match and
											// keeps the new item out.
											if (adItems.get(i2) == null ||
													adItems.get(i2).adId == null ||
													adItems.get(i2).adId.equals("") ||
													adItems.get(i2).adId.equals(packageName)){
												exists = true;
												break;
											}
										}
									}
									if (!exists)
										newItems.add(new AdItem("", "", packageName, bitmap, "", ""));
								}
							}

						}

					}
				} catch (JSONException e) {
				}
				// This sits after the catch, so ads parsed before a malformed entry are still
				// kept.
				adItems.addAll(newItems);

			}
			AdSettings.loaded = true;
			
		}

	}

}
