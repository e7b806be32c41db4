package com.music.hero;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * Ad and online-config state of the main screen. The constructor registers for the online config
 * and asks for it, then starts the ad-list load (message 14) and an interstitial load (message 11),
 * and asks for the ad to be shown (message 5, which shows nothing while ads are off).
 */
public final class AppState {
    public static String pendingId;
    public static String pendingSubId;
    /**
     * This holds the most recently constructed state, and onActivityPause marks only that one.
     */
    private static AppState current;

    public final Activity activity;
    public final Context context;
    /** Preference flag of the one-time "updateok" event. */
    public final String prefKey = "updateok";
    public final Handler handler;
    public boolean paused;
    ConfigMarker configMarker;
    boolean configDisabled;
    boolean pendingCheck = true;
    InterstitialAd interstitialAd;

    public AppState(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.handler = new MainHandler(this);
        current = this;
        // The listener is set before the request, so the reply reaches this state.
        OnlineConfigAgent.getInstance().setOnlineConfigListener(new OnlineConfigListener(this));
        OnlineConfigAgent.getInstance().updateOnlineConfig(activity);
        // Messages from one handler run in the order sent: ad list, then interstitial load, then
        // show.
        handler.sendEmptyMessage(14);
        handler.sendEmptyMessage(11);
        handler.sendEmptyMessage(5);
    }

    public static void onActivityPause() {
        if (current != null) {
            current.paused = true;
        }
    }

    /** Asks the online-config service for the config again. */
    void refresh() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(activity);
    }

    /** Shows the loaded interstitial, or else the first ad of the list in a dialog. */
    void showAd() {
        // Once the activity has paused, nothing is shown.
        if (paused) {
            return;
        }
        // A loaded interstitial takes precedence, and the dialog appears only when none is ready.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (!AdSettings.adItems.isEmpty()) {
            // Only the first ad of the list is ever offered.
            AdItem ad = AdSettings.adItems.get(0);
            ImageView image = new ImageView(activity);
            image.setImageBitmap(ad.image);
            new MaterialDialog.Builder(activity)
                    .customView(image, false)
                    .positiveText(android.R.string.ok)
                    .onPositive(new AdOpenedCallback(this, ad))
                    .negativeText(android.R.string.cancel)
                    .onNegative(new AdClosedCallback(this, ad))
                    .show();
        }
    }

    /**
     * true ends the activity, while false keeps it alive in the background.
     */
    void exitApp(boolean finish) {
        if (finish) {
            activity.finish();
        } else {
            activity.moveTaskToBack(true);
        }
    }

    void onInterstitialClosed(boolean finish) {
        if (finish) {
            exitApp(true);
        } else {
            // An interstitial shows only once, so a fresh one is requested for next time.
            handler.sendEmptyMessage(11);
        }
    }

    static void enableAds(AppState state, boolean enable) {
        // This writes the same "adon" key that AppRater.isAdConfigEnabled reads.
        AppRater.putBoolean(state.activity, "adon", enable);
    }

    static void enableBanner(AppState state, boolean enable) {
        AppRater.putBoolean(state.activity, "banner", enable);
    }

    static void loadInterstitial(AppState state) {
        // Each load makes a new InterstitialAd, replacing the one already shown.
        state.interstitialAd = new InterstitialAd(state.activity);
        state.interstitialAd.setAdListener(new InterstitialAdListener(state, false));
        state.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** The config has arrived, so a pending request for it is dropped. */
    static void refreshConfig(AppState state) {
        state.handler.removeMessages(0);
    }
}
