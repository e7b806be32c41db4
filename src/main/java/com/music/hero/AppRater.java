/*
 * Static helpers that take any Context, most of them reading or writing boolean flags in the
 * default shared preferences, where the rate prompt's "donotshowrate" flag and the ad switch live.
 * init must run before appTitle or appPackageName are read, since both are null until then.
 * updateAdConfig copies the online config's current value into the "adon" preference and
 * isAdConfigEnabled reads it back. The switch therefore keeps the last fetched value across
 * launches and reads as off before the first fetch.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * Rate prompt and app helpers over the default shared preferences. The ad switch is the online
 * config key "adon": "1" turns the ads on, anything else turns them off.
 */
public final class AppRater {
    public static String appTitle;
    public static String appPackageName;

    public static void init(Activity activity) {
        // Takes the label the launcher shows for the app, as resolved by the package manager.
        appTitle = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        appPackageName = activity.getPackageName();
    }

    public static void openRatePage(Context context) {
        openMarket(context, context.getPackageName());
    }

    public static void rateAndNeverAskAgain(Context context) {
        // The flag is written before the market is opened, so it stays set even if startActivity
        // throws for lack of a handler.
        putBoolean(context, "donotshowrate", true);
        openRatePage(context);
    }

    public static boolean isRateDismissed(Context context) {
        return getBooleanPref(context, "donotshowrate");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline, and a network that is still
        // connecting also counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // NEW_TASK lets callers pass a context that is not an Activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package is there; an unknown package makes the lookup
            // throw NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean getBooleanPref(Context context, String key) {
        // A key that was never written reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean isAdConfigEnabled(Context context) {
        return getBooleanPref(context, "adon");
    }

    public static void updateAdConfig(Context context) {
        // An absent key, or any value other than "1", stores false.
        putBoolean(context, "adon", "1".equals(OnlineConfigAgent.getInstance().getConfigParams(context, "adon")));
    }

    public static void sendEvent(Context context, String event, String label) {
        ActivityTracker.onEvent(context, event, label);
    }
}
