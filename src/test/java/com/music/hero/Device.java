package com.music.hero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;

import com.music.hero.main.MainAppActivity;
import com.music.hero.main.RequestPermActivity;
import com.music.hero.service.PlayerMusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part under Robolectric: the granted permissions, the media store's audio
 * rows, the media player's files and the system's binding of PlayerMusicService.
 */
public final class Device {
    /**
     * startApp grants these before the launcher screen is built, so the gate can forward straight
     * to the main screen.
     */
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO", "android.permission.ACCESS_NOTIFICATION_POLICY"};
    /**
     * Rows in the column order of MediaStoreProvider's cursor. The list is static, so it outlives
     * a test unless setSongs clears it.
     */
    private static final List<Object[]> songs = new ArrayList<>();
    private static ActivityController<MainAppActivity> mainScreen;
    private static PlayerMusicService service;
    /** What the device plays, as the visualizer captures it: unsigned 8-bit samples. */
    public static final byte[] sound = new byte[1024];

    /** The audio hardware's visualizer, with the capture sizes the device supports. */
    @Implements(Visualizer.class)
    public static final class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The largest capture size equals the 1024 bytes of sound, so no capture in this range
            // reads past its end.
            return new int[]{128, 1024};
        }

        @Implementation
        protected int native_getWaveForm(byte[] waveform) {
            // Copies waveform.length bytes, so a capture larger than sound would throw
            // IndexOutOfBoundsException.
            System.arraycopy(sound, 0, waveform, 0, waveform.length);
            return Visualizer.SUCCESS;
        }
    }

    /** The audio hardware's five-band equalizer, with levels from -1500 to 1500 millibels. */
    @Implements(Equalizer.class)
    public static final class DeviceEqualizer extends ShadowEqualizer {
        /**
         * One level per band, indexed 0 to 4, all starting at 0. A band outside that range throws
         * ArrayIndexOutOfBoundsException.
         */
        private final short[] levels = new short[5];

        @Implementation
        protected short getNumberOfBands() {
            return 5;
        }

        @Implementation
        protected short[] getBandLevelRange() {
            return new short[]{-1500, 1500};
        }

        @Implementation
        protected void setBandLevel(short band, short level) {
            // The level is stored as given, with no clamp to the range above.
            levels[band] = level;
        }

        @Implementation
        protected short getBandLevel(short band) {
            return levels[band];
        }
    }

    /** The media store's audio table, as PlayerMusicApplication.loadSongs reads it. */
    public static final class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // These columns must stay in the order addSong builds its rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "duration", "artist",
                    "album", "album_id", "_display_name", "_data"});
            // Every query returns every row and ignores the uri, projection, selection and order.
            for (Object[] row : songs) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Adds an audio file to the media store and makes it known to the media player. */
    public static void addSong(String title, long duration, String path) {
        // The id is the 1-based position, so ids restart at 1 after setSongs. The display name is
        // the title, and album_id is -1.
        songs.add(new Object[]{songs.size() + 1, title, duration, "Artist", "Album", -1, title, path});
        // The duration is cast to int, and 0 is the preparation delay. The 120000 ms setSongs
        // passes fits easily.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
    }

    /** Makes the titles the device's songs, two minutes each. */
    public static void setSongs(String... titles) {
        // Earlier songs would otherwise remain, since the list is static. Media info already given
        // to ShadowMediaPlayer is not removed.
        songs.clear();
        for (String title : titles) {
            // For example, "First" becomes /sdcard/Music/First.mp3, lasting 120000 ms.
            addSong(title, 120000, "/sdcard/Music/" + title + ".mp3");
        }
    }

    /** Starts the app from its launcher with the permissions granted and returns the main screen. */
    public static MainAppActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // "media" is the media store's authority, so the app's media store queries reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent serviceIntent = new Intent(app, PlayerMusicService.class);
        // The service is created here rather than by binding, so effect() can read fields of the
        // same instance the app binds to.
        service = Robolectric.buildService(PlayerMusicService.class).create().get();
        // From now on, bindService with this intent connects to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, PlayerMusicService.class), service.onBind(serviceIntent));
        RequestPermActivity gate = Robolectric.buildActivity(RequestPermActivity.class).setup().get();
        // The main screen is built from the intent the gate started, so it gets whatever the gate
        // put in it.
        Intent next = shadowOf(gate).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(MainAppActivity.class, next).setup();
        // Runs what the binding and the first layout posted before the screen is handed out.
        idle();
        return mainScreen.get();
    }

    /** The audio effect the service keeps in the named field. */
    @SuppressWarnings("unchecked")
    public static <T> T effect(String field) {
        try {
            // The field must be declared on PlayerMusicService itself. An unknown name becomes an
            // AssertionError, and a call before startApp reads from a null service.
            Field effect = PlayerMusicService.class.getDeclaredField(field);
            effect.setAccessible(true);
            // Unchecked: asking for the wrong type fails with ClassCastException where the result
            // is used.
            return (T) effect.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the main screen, which ends its progress and refresh threads. */
    public static void closeApp() {
        // Needs startApp to have run, since mainScreen is set only there.
        mainScreen.pause().stop().destroy();
    }

    /** Taps the activity's view and runs what that posts. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs what the main looper has due, up to a bound, since some pages redraw without end. */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 500 tasks run. If the looper is still busy after that, the rest stay queued for
        // the next idle.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }
}
