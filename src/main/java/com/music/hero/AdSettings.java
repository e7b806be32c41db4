package com.music.hero;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Ad settings from the online config. The "ef" payload is a JSON object whose key "saa" set to 1
 * shows the ad again after it was opened or closed.
 */
final class AdSettings {
    static final ArrayList<AdItem> adItems = new ArrayList<AdItem>();
    static boolean eddadEnabled;
    static boolean edawdEnabled;
    /**
     * This starts true, and reset() sets it true again, unlike the other flags.
     */
    static boolean exitAdEnabled = true;
    static boolean loaded;
    static boolean showAfterAction;

    /** Clears the flags that the ad-list load sets again; the list stays until a load replaces it. */
    static void reset() {
        eddadEnabled = false;
        edawdEnabled = false;
        exitAdEnabled = true;
        loaded = false;
    }

    static void load(Context context, String json, Handler handler) {
        try {
            // optInt gives 0 when "saa" is absent, so only a value of 1 turns it on. A payload
            // that isn't JSON turns it off.
            showAfterAction = new JSONObject(json).optInt("saa") == 1;
        } catch (JSONException e) {
            showAfterAction = false;
        }
    }
}
