/*
 * Holds the app-wide song list: loadSongs reads audio entries from MediaStore external content,
 * turns each one longer than 30 seconds into a TrackInfo, and stores the result in songs for other
 * code to read alongside currentIndex.
 */
package com.music.hero.service;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.music.hero.ContextHolder;
import com.music.hero.TrackInfo;

import java.util.ArrayList;

public class PlayerMusicApplication extends Application {
  int audioSessionId;
  public int currentIndex = 0;
  public ArrayList<TrackInfo> songs;

  @Override
  public void onCreate() {
    super.onCreate();
  }

  public final void loadSongs() {
    // Stays null when the query returns no cursor or zero rows, so songs is null rather than empty
    // then; rows that are all 30 s or shorter give an empty list instead.
    ArrayList<TrackInfo> songList = null;
    ContextHolder contextHolder = new ContextHolder(this);

    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    String[] projection = new String[] {"_id", "title", "duration", "artist", "album", "album_id", "_display_name", "_data"};
    Cursor cursor = contextHolder.context.getContentResolver().query(uri, projection, null, null, null);
    if (cursor != null)
    {
      if (cursor.getCount() > 0)
      {
        songList = new ArrayList<>();
        // moveToNext starts from before the first row, so the loop visits each row once.
        while (cursor.moveToNext())
        {
          long duration = cursor.getLong(cursor.getColumnIndex("duration"));
          // skip clips of 30 seconds or less
          if (duration > 30000L)
          {
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.trackId = cursor.getLong(cursor.getColumnIndex("_id"));
            trackInfo.title = cursor.getString(cursor.getColumnIndex("title"));
            trackInfo.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            trackInfo.artist = cursor.getString(cursor.getColumnIndex("artist"));
            trackInfo.album = cursor.getString(cursor.getColumnIndex("album"));
            trackInfo.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
            trackInfo.displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
            trackInfo.path = cursor.getString(cursor.getColumnIndex("_data"));
            songList.add(trackInfo);
          }
        }
      }
      // Closed only when non-null, and songs is replaced on every call.
      cursor.close();
    }
    this.songs = songList;
  }
}
