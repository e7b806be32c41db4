/*
 * Wraps the default SharedPreferences for the effect knobs and switches: angles are floats under
 * KEY_BASS_VALUE and KEY_STEREO_VALUE, on/off flags are booleans. The handle is static and set by
 * the constructor, so an instance must exist before any static getter runs.
 */
package com.music.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class EffectPrefs {

    static SharedPreferences prefs;

    EffectPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static float getBassValue() {
        return prefs.getFloat("KEY_BASS_VALUE", 0f);
    }

    void setBassValue(float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("KEY_BASS_VALUE", value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    void setBassOnOff(boolean onoff) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_BASS_ON_OFF", onoff);
        editor.apply();
    }

    static float getStereoValue() {
        return prefs.getFloat("KEY_STEREO_VALUE", 0f);
    }

    void setStereoValue(float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("KEY_STEREO_VALUE", value);
        editor.apply();
    }

    void setStereoOnOff(boolean onoff) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_STEREO_ON_OFF", onoff);
        editor.apply();
    }
}
