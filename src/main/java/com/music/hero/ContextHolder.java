/*
 * Holds a Context in a public field that is set once, at construction.
 */
package com.music.hero;

import android.content.Context;

public final class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
