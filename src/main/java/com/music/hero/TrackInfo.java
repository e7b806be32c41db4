/*
 * Plain holder of one track's metadata, filled and read field by field by callers.
 */
package com.music.hero;

public final class TrackInfo {
    public String artist;
    public String displayName;
    public long albumId;
    public String album;
    public String path;
    public String title;
    public long trackId;
    public long duration;
}
