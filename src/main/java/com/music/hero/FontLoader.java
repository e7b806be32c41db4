/*
 * Static helpers for assets and display text. loadBitmap decodes an asset image, downscaled by a
 * sample size chosen from the image's bounds. Each typeface getter creates its font from assets
 * once and caches it in a static field. formatTime renders a millisecond duration as minutes and
 * seconds.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class FontLoader {
    private static Typeface gothamMediumTypeface, extraBoldTypeface;

    public static Bitmap loadBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's width and height into options and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(path)) {
            BitmapFactory.decodeStream(in, null,
                    options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        options.inSampleSize = computeSampleSize(options);
        options.inJustDecodeBounds = false;
        // Opens a fresh stream because the first decode has already consumed the previous one;
        // any failure returns null. Each stream is closed when its decode ends.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in,
                    null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks a downsampling factor that brings the image toward about 128×128 pixels. For 1024×768,
     * ceil(sqrt(48)) = 7, rounded up to the power of two 8. For 4000×3000 the raw value is 28,
     * which is rounded up to a multiple of 8, giving 32. A zero width or height gives 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options) {
        int w = options.outWidth;
        int h = options.outHeight;
        int initialSize = (int) Math.ceil(Math.sqrt((double) w * h / (128 * 128)));
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            return roundedSize;
        } else {
            return (initialSize + 7) / 8 * 8;
        }
    }

    public static Typeface getGothamMediumTypeface(Context context) {
        // The font is created on the first call only; later calls ignore context and return the
        // cached instance.
        if (gothamMediumTypeface == null) {
            gothamMediumTypeface = Typeface.createFromAsset(context.getAssets(), "gotham-medium.otf");
        }
        return gothamMediumTypeface;
    }

    public static Typeface getExtraBoldTypeface(Context context) {
        if (extraBoldTypeface == null) {
            extraBoldTypeface = Typeface.createFromAsset(context.getAssets(), "Axiforma-ExtraBold.otf");
        }
        return extraBoldTypeface;
    }

    public static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.CHINA);
        // a duration, not a wall-clock time: keep the zone offset out of it
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only minutes and seconds are printed, so 3,725,000 ms (1 h 2 min 5 s) shows as 02:05.
        return format.format(new Date(millis));
    }
}
