package com.music.hero;

import equaliizer.volume.booster.R;

/**
 * Resources of the settings dialog shown for permanently denied permissions.
 */
public final class PermissionResources {
    /**
     * These hold resource ids, not text, and need a Context's getString to resolve.
     */
    public static final class Strings {
        public static final int rationale_ask_again = R.string.rationale_ask_again;
        public static final int title_settings_dialog = R.string.title_settings_dialog;
    }
}
