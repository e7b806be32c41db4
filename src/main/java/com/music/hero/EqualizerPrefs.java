/*
 * Reads and writes equalizer settings in the default SharedPreferences file, the same file
 * EffectPrefs uses, under distinct keys. As in EffectPrefs, the static handle is set only by the
 * constructor, so one instance must be built before any static method runs; a second instance
 * simply replaces the handle.
 */
package com.music.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class EqualizerPrefs {

    static SharedPreferences prefs;

    EqualizerPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each of the five mode slots, 0 to 4, holds a string and returns an empty string when never
     * written.
     */
    static String getEqMode1() {
        return prefs.getString("KEY_EQ_MODE_1", "");
    }

    static void setEqMode1(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_EQ_MODE_1", value);
        // Each setter edits and applies on its own, so storing all five slots makes five separate
        // writes.
        editor.apply();
    }

    static String getEqMode2() {
        return prefs.getString("KEY_EQ_MODE_2", "");
    }

    static void setEqMode2(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_EQ_MODE_2", value);
        editor.apply();
    }

    static String getEqMode3() {
        return prefs.getString("KEY_EQ_MODE_3", "");
    }

    static void setEqMode3(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_EQ_MODE_3", value);
        editor.apply();
    }

    static String getEqMode4() {
        return prefs.getString("KEY_EQ_MODE_4", "");
    }

    static void setEqMode4(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_EQ_MODE_4", value);
        editor.apply();
    }

    static String getEqMode0() {
        return prefs.getString("KEY_EQ_MODE_0", "");
    }

    static void setEqMode0(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_EQ_MODE_0", value);
        editor.apply();
    }

    /**
     * Custom band values, slots 0 to 4, read as ints that default to 0 when never stored.
     */
    static int getCustomEq0() {
        return prefs.getInt("KEY_EQ_MODE_CUSTOM_0", 0);
    }

    static int getCustomEq1() {
        return prefs.getInt("KEY_EQ_MODE_CUSTOM_1", 0);
    }

    static int getCustomEq2() {
        return prefs.getInt("KEY_EQ_MODE_CUSTOM_2", 0);
    }

    static int getCustomEq3() {
        return prefs.getInt("KEY_EQ_MODE_CUSTOM_3", 0);
    }

    static int getCustomEq4() {
        return prefs.getInt("KEY_EQ_MODE_CUSTOM_4", 0);
    }

}
