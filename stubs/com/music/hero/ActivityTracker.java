/*
 * Stand-in for the analytics service, which is not rebuilt: each session and event call is
 * written to the log under the tag "ActivityTracker".
 */
package com.music.hero;

import android.content.Context;
import android.util.Log;

public final class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event, String label) {
        Log.i(TAG, "event " + event + " " + label);
    }
}
