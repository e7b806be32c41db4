/*
 * Wraps the default shared preferences so the visualizer index can be saved from static code.
 */
package com.music.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class PreferenceStore
{
  static SharedPreferences preferences;

  /**
   * Must run before saveVisualizerIndex, because that method uses the static field this assigns.
   */
  PreferenceStore(Context context)
  {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  static void saveVisualizerIndex(int index)
  {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("KEY_VISUALIZER_VIEW_IND", index);
    editor.apply();
  }
}
