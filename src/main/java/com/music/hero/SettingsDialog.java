/*
 * Holds what the settings dialog for permanently denied permissions shows, together with the host
 * that started it and a context taken from that host. Builder resolves the context as soon as it
 * is made, and the dialog's constructor resolves it again from the host in the same way, so both
 * see the same kind of context.
 */
package com.music.hero;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * What the settings dialog for permanently denied permissions shows, and who started it.
 */
public final class SettingsDialog {
    public final Object host;
    public final Context context;
    public final int theme;
    public final String rationale;
    public final String title;
    public final String positiveButtonText;
    public final String negativeButtonText;
    public final int requestCode;

    public SettingsDialog(Object host, int theme, String rationale, String title, String positiveButtonText,
                   String negativeButtonText, int requestCode, byte unused) {
        this.host = host;
        this.context = Builder.contextOf(host);
        this.theme = theme;
        this.rationale = rationale;
        this.title = title;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.requestCode = requestCode;
    }

    public static final class Builder {
        public final Object host;
        public final Context context;
        public int theme;
        public String rationale;
        public String title;
        public String positiveButtonText;
        public String negativeButtonText;
        /**
         * A value of -1 means no request code has been set.
         */
        public int requestCode = -1;

        public Builder(Object host) {
            this.host = host;
            this.context = contextOf(host);
        }

        /**
         * A support fragment gives its context and a platform fragment gives its activity; either
         * one is null while the fragment is detached. Any other host is cast to Context, so a host
         * of another type throws ClassCastException.
         */
        static Context contextOf(Object host) {
            if (host instanceof Fragment) {
                return ((Fragment) host).getContext();
            } else if (host instanceof android.app.Fragment) {
                return ((android.app.Fragment) host).getActivity();
            }
            return (Context) host;
        }
    }
}
