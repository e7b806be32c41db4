package com.music.hero;

import android.util.Base64;

final class Base64Encoder {
    /** Base64 in the URL-safe alphabet, which has no '/', so the result can name a file. */
    static byte[] encode(byte[] data) {
        // NO_WRAP keeps line breaks out, which a file name can't hold.
        return Base64.encode(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
