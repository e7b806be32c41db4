/*
 * Reads a whole URL into memory in 4 KB chunks and turns every failure into a null result.
 */
package com.music.hero;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

final class HttpDownloader {
    /** The bytes at url, or null when they can't be had. */
    static byte[] download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            // Callers must check for null; when a read fails partway through, the bytes already
            // read are dropped, not returned.
            return null;
        }
    }
}
