/*
 * Holds the app's default SharedPreferences in a static field and writes the play mode into it
 * under KEY_PLAY_MODE.
 */
package com.music.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {
    public static SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the constructor assigns preferences, so an instance must be created before this is
     * called; apply() commits the write in the background.
     */
    public static void setPlayMode(int mode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("KEY_PLAY_MODE", mode);
        editor.apply();
    }
}
