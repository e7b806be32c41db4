package com.music.hero;

import android.graphics.Bitmap;

/**
 * One ad: the advertised package and its image.
 */
final class AdItem {
    final String adId;
    final Bitmap image;

    /**
     * Only the package name and image are kept.
     */
    AdItem(String title, String text, String packageName, Bitmap image, String link, String extra) {
        this.adId = packageName;
        this.image = image;
    }
}
