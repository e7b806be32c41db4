/*
 * Persists six volume presets, one per mode index 0 to 5, as separate integers in the app's
 * default SharedPreferences, under one key per mode and stream such as KEY_MEETING_ALARM. The
 * constructor stores the preferences in a static field that both static methods read, so a
 * VolumePresets must be created before savePreset or loadPreset is called. Each preset is an int
 * array of six stream volumes in the order music, ring, notification, voice call, system, alarm.
 */
package com.music.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class VolumePresets {
    /*
     * Preferences
     */
    static SharedPreferences prefs;

    VolumePresets(final Context context) {
        // Every construction replaces the shared static reference; because it is always the
        // context's default preferences, all instances end up reading and writing the same store,
        // and ModeFragment's presets.prefs resolves to this same field.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /*
     * Save preset
     */
    static void savePreset(final int mode, final int[] volumes) {
        // volumes needs at least six entries, or the puts throw ArrayIndexOutOfBoundsException. A
        // mode outside 0 to 5 matches no branch, so apply commits an empty edit and nothing is
        // stored.
        final SharedPreferences.Editor editor = prefs.edit();
        if(mode == 0) {
            editor.putInt("KEY_DEFAULT_MUSIC", volumes[0]);
            editor.putInt("KEY_DEFAULT_RING", volumes[1]);
            editor.putInt("KEY_DEFAULT_NOTIFICATION", volumes[2]);
            editor.putInt("KEY_DEFAULT_VOICE_CALL", volumes[3]);
            editor.putInt("KEY_DEFAULT_SYSTEM", volumes[4]);
            editor.putInt("KEY_DEFAULT_ALARM", volumes[5]);
        } else if(mode == 1) {
            editor.putInt("KEY_MUSIC_MUSIC", volumes[0]);
            editor.putInt("KEY_MUSIC_RING", volumes[1]);
            editor.putInt("KEY_MUSIC_NOTIFICATION", volumes[2]);
            editor.putInt("KEY_MUSIC_VOICE_CALL", volumes[3]);
            editor.putInt("KEY_MUSIC_SYSTEM", volumes[4]);
            editor.putInt("KEY_MUSIC_ALARM", volumes[5]);
        } else if(mode == 2) {
            editor.putInt("KEY_OUTDOOR_MUSIC", volumes[0]);
            editor.putInt("KEY_OUTDOOR_RING", volumes[1]);
            editor.putInt("KEY_OUTDOOR_NOTIFICATION", volumes[2]);
            editor.putInt("KEY_OUTDOOR_VOICE_CALL", volumes[3]);
            editor.putInt("KEY_OUTDOOR_SYSTEM", volumes[4]);
            editor.putInt("KEY_OUTDOOR_ALARM", volumes[5]);
        } else if(mode == 3) {
            editor.putInt("KEY_MEETING_MUSIC", volumes[0]);
            editor.putInt("KEY_MEETING_RING", volumes[1]);
            editor.putInt("KEY_MEETING_NOTIFICATION", volumes[2]);
            editor.putInt("KEY_MEETING_VOICE_CALL", volumes[3]);
            editor.putInt("KEY_MEETING_SYSTEM", volumes[4]);
            editor.putInt("KEY_MEETING_ALARM", volumes[5]);
        } else if(mode == 4) {
            editor.putInt("KEY_SLEEP_MUSIC", volumes[0]);
            editor.putInt("KEY_SLEEP_RING", volumes[1]);
            editor.putInt("KEY_SLEEP_NOTIFICATION", volumes[2]);
            editor.putInt("KEY_SLEEP_VOICE_CALL", volumes[3]);
            editor.putInt("KEY_SLEEP_SYSTEM", volumes[4]);
            editor.putInt("KEY_SLEEP_ALARM", volumes[5]);
        } else if(mode == 5) {
            editor.putInt("KEY_SILENT_MUSIC", volumes[0]);
            editor.putInt("KEY_SILENT_RING", volumes[1]);
            editor.putInt("KEY_SILENT_NOTIFICATION", volumes[2]);
            editor.putInt("KEY_SILENT_VOICE_CALL", volumes[3]);
            editor.putInt("KEY_SILENT_SYSTEM", volumes[4]);
            editor.putInt("KEY_SILENT_ALARM", volumes[5]);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadPreset right after this already sees the new values.
        editor.apply();
    }

    /*
     * Load preset
     */
    static int[] loadPreset(final int mode) {
        // Returns a new array on each call, so changing it does not alter the stored preset. A key
        // that was never saved reads as 0, and a mode outside 0 to 5 skips every branch:
        // loadPreset(-1) gives {0, 0, 0, 0, 0, 0}.
        final int[] volumes = new int[6];
        if(mode == 0) {
            volumes[0] = prefs.getInt("KEY_DEFAULT_MUSIC", 0);
            volumes[1] = prefs.getInt("KEY_DEFAULT_RING", 0);
            volumes[2] = prefs.getInt("KEY_DEFAULT_NOTIFICATION", 0);
            volumes[3] = prefs.getInt("KEY_DEFAULT_VOICE_CALL", 0);
            volumes[4] = prefs.getInt("KEY_DEFAULT_SYSTEM", 0);
            volumes[5] = prefs.getInt("KEY_DEFAULT_ALARM", 0);
        } else if(mode == 1) {
            volumes[0] = prefs.getInt("KEY_MUSIC_MUSIC", 0);
            volumes[1] = prefs.getInt("KEY_MUSIC_RING", 0);
            volumes[2] = prefs.getInt("KEY_MUSIC_NOTIFICATION", 0);
            volumes[3] = prefs.getInt("KEY_MUSIC_VOICE_CALL", 0);
            volumes[4] = prefs.getInt("KEY_MUSIC_SYSTEM", 0);
            volumes[5] = prefs.getInt("KEY_MUSIC_ALARM", 0);
        } else if(mode == 2) {
            volumes[0] = prefs.getInt("KEY_OUTDOOR_MUSIC", 0);
            volumes[1] = prefs.getInt("KEY_OUTDOOR_RING", 0);
            volumes[2] = prefs.getInt("KEY_OUTDOOR_NOTIFICATION", 0);
            volumes[3] = prefs.getInt("KEY_OUTDOOR_VOICE_CALL", 0);
            volumes[4] = prefs.getInt("KEY_OUTDOOR_SYSTEM", 0);
            volumes[5] = prefs.getInt("KEY_OUTDOOR_ALARM", 0);
        } else if(mode == 3) {
            volumes[0] = prefs.getInt("KEY_MEETING_MUSIC", 0);
            volumes[1] = prefs.getInt("KEY_MEETING_RING", 0);
            volumes[2] = prefs.getInt("KEY_MEETING_NOTIFICATION", 0);
            volumes[3] = prefs.getInt("KEY_MEETING_VOICE_CALL", 0);
            volumes[4] = prefs.getInt("KEY_MEETING_SYSTEM", 0);
            volumes[5] = prefs.getInt("KEY_MEETING_ALARM", 0);
        } else if(mode == 4) {
            volumes[0] = prefs.getInt("KEY_SLEEP_MUSIC", 0);
            volumes[1] = prefs.getInt("KEY_SLEEP_RING", 0);
            volumes[2] = prefs.getInt("KEY_SLEEP_NOTIFICATION", 0);
            volumes[3] = prefs.getInt("KEY_SLEEP_VOICE_CALL", 0);
            volumes[4] = prefs.getInt("KEY_SLEEP_SYSTEM", 0);
            volumes[5] = prefs.getInt("KEY_SLEEP_ALARM", 0);
        } else if(mode == 5) {
            volumes[0] = prefs.getInt("KEY_SILENT_MUSIC", 0);
            volumes[1] = prefs.getInt("KEY_SILENT_RING", 0);
            volumes[2] = prefs.getInt("KEY_SILENT_NOTIFICATION", 0);
            volumes[3] = prefs.getInt("KEY_SILENT_VOICE_CALL", 0);
            volumes[4] = prefs.getInt("KEY_SILENT_SYSTEM", 0);
            volumes[5] = prefs.getInt("KEY_SILENT_ALARM", 0);
        }
        return volumes;
    }

}
