/*
 * Fixes the spinner adapter to String items for the equalizer popup.
 */
package com.music.hero;

import android.content.Context;

final class StringSpinnerAdapter extends BaseSpinnerAdapter<String> {
    StringSpinnerAdapter(Context ctx) {
        super(ctx);
    }
}
