/*
 * Holds equalizer gain presets as five-value arrays, one value per band, and the display names of
 * ten choices loaded from string resources.
 */
package com.music.hero;

import android.content.Context;

import equaliizer.volume.booster.R;

@SuppressWarnings({"deprecation", "unused"})
final class Presets {

    // Every array has five entries; flatGains is all zeros.
    static final int[] presetGains1 = {689, 223, 0, 223, 689};
    final static int[] presetGains2 = {1135, 669, 0, 669, 1135};
    final static int[] presetGains3 = {689, 223, -223, 223, 689};
    final static int[] presetGains4 = {1358, 0, 454, 912, 223};
    final static int[] presetGains5 = {-223, 446, 1127, 223, -454};
    final static int[] presetGains6 = {1358, 454, -669, 223, 1500};
    final static int[] presetGains7 = {912, 223, 1500, 669, 0};
    final static int[] presetGains8 = {1127, 669, -446, 912, 912};
    final static int[] flatGains = {0, 0, 0, 0, 0};

    // Static and rebuilt by each constructor call, so it stays null until a Presets is created and
    // then holds names resolved for that context's configuration.
    static String[] names;

    Presets(Context context) {
        // Ten names against nine gain arrays: the last slot is the custom entry.
        names = new String[10];
        names[0] = context.getString(R.string.equalizer_normal);
        names[1] = context.getString(R.string.equalizer_hip_hop);
        names[2] = context.getString(R.string.equalizer_rock);
        names[3] = context.getString(R.string.equalizer_dance);
        names[4] = context.getString(R.string.equalizer_pop);
        names[5] = context.getString(R.string.equalizer_latin);
        names[6] = context.getString(R.string.equalizer_metal);
        names[7] = context.getString(R.string.equalizer_classical);
        names[8] = context.getString(R.string.equalizer_flat);
        names[9] = context.getString(R.string.equalizer_custom);
    }
}
