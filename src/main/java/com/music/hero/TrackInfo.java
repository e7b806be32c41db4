package com.music.hero;

/**
 * Plain holder for one track's media metadata; fields are set directly and may stay unset.
 */
public final class TrackInfo {
    public String path;
    public String album;
    public long albumId;
    public String artist;
    public String genre;
    public String title;
    public long trackId;
    public long duration;
}
