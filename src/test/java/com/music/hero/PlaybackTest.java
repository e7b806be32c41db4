/*
 * Checks playback from the main screen against three songs. It covers the play, next and play-mode
 * buttons, the progress bar and time labels, seeking, the play, previous and next broadcasts, and
 * the song list dialog. The service is reached through the static MainAppActivity.playerService
 * and the current song through main.app.currentIndex. Button states are read from the resource id
 * their image was created from. Time-driven steps both advance the main looper's clock and sleep
 * in real time, because progress ticks come from a separate thread.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.hero.main.MainAppActivity;
import com.music.hero.service.PlayerMusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private MainAppActivity main;

    @Before
    public void startApp() {
        Device.setSongs("First", "Second", "Third");
        main = Device.startApp();
    }

    @After
    public void closeApp() {
        Device.closeApp();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Also used by the other screen tests. It returns the drawable resource an ImageView shows,
     * which tells states such as play and pause apart.
     */
    static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Lets the clock run, then gives the progress thread time to post its tick. */
    private void play(long millis) throws InterruptedException {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        Thread.sleep(400);
        // The final idle runs the posted tick on the main thread, so the labels are up to date
        // when the caller reads them.
        Device.idle();
    }

    @Test
    public void playPausesAndNextMovesOn() {
        // The first play starts song 0 and swaps the button image to pause.
        Device.click(main, R.id.btnPlayPause);
        assertTrue(MainAppActivity.playerService.isPlaying());
        assertEquals("First", text(main.getWindow().getDecorView(), R.id.tvSongName));
        assertEquals(R.drawable.main_btn_pause, imageOf(main.findViewById(R.id.btnPlayPause)));

        Device.click(main, R.id.btnPlayPause);
        assertFalse(MainAppActivity.playerService.isPlaying());
        assertEquals(R.drawable.main_btn_play, imageOf(main.findViewById(R.id.btnPlayPause)));

        // Next moves to the second song and plays it, even though playback was paused.
        Device.click(main, R.id.btnNext);
        assertEquals("Second", text(main.getWindow().getDecorView(), R.id.tvSongName));
        assertTrue(MainAppActivity.playerService.isPlaying());
    }

    @Test
    public void progressShowsPositionAndTrackEndMovesToNextSong() throws InterruptedException {
        Device.click(main, R.id.btnPlayPause);
        play(30000);
        // 30 s into the 120 s song is 30000 / 120000 × 100 = 25 percent.
        assertEquals(25, ((SeekBar) main.findViewById(R.id.sbProgress)).getProgress());
        assertEquals("00:30", text(main.getWindow().getDecorView(), R.id.tvSongCurrentTime));
        assertEquals("02:00", text(main.getWindow().getDecorView(), R.id.tvSongTotalTime));

        // Another 91 s passes the end, at 121 s. The switch to the next song can land a few ticks
        // later, so up to ten extra rounds are allowed before the check.
        play(91000);
        for (int i = 0; i < 10 && !"Second".equals(text(main.getWindow().getDecorView(), R.id.tvSongName)); i++) {
            play(0);
        }
        assertEquals("Second", text(main.getWindow().getDecorView(), R.id.tvSongName));
    }

    @Test
    public void seekingPlaysFromTheChosenPercent() {
        SeekBar bar = (SeekBar) main.findViewById(R.id.sbProgress);
        // 50 percent of 120 s is 60 s. The time label follows the bar while it moves, before any
        // seek happens.
        bar.setProgress(50);
        assertEquals("01:00", text(main.getWindow().getDecorView(), R.id.tvSongCurrentTime));
        // The seek happens when the touch ends, so the listener is called directly. The position
        // must then lie within the first second after 60 s, with playback running.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Device.idle();
        int position = MainAppActivity.playerService.getCurrentPosition();
        assertTrue(position >= 60000 && position < 61000);
        assertEquals(R.drawable.main_btn_pause, imageOf(main.findViewById(R.id.btnPlayPause)));
    }

    @Test
    public void playModeCyclesAndIsSavedAndHandedToTheService() {
        // Three taps go through modes 2, 3 and 1 with the matching icons. Each value must land
        // both in preferences and in the service's static field.
        int[] modes = {2, 3, 1};
        int[] icons = {R.drawable.main_btn_shuffle, R.drawable.main_btn_repeat_one, R.drawable.main_btn_repeat_all};
        for (int i = 0; i < 3; i++) {
            Device.click(main, R.id.btnPlayMode);
            assertEquals(modes[i], PreferenceManager.getDefaultSharedPreferences(main).getInt("KEY_PLAY_MODE", 0));
            assertEquals(modes[i], PlayerMusicService.playMode);
            assertEquals(icons[i], imageOf(main.findViewById(R.id.btnPlayMode)));
        }
    }

    @Test
    public void serviceTakesPlayPrevAndNextBroadcasts() {
        // With nothing playing, the play broadcast starts the first song.
        main.sendBroadcast(new Intent("mainapp.play.click"));
        Device.idle();
        assertEquals("First", text(main.getWindow().getDecorView(), R.id.tvSongName));
        // Previous from the first song wraps to the last one, and next from the last wraps back to
        // the first.
        main.sendBroadcast(new Intent("mainapp.prev.click"));
        Device.idle();
        assertEquals("Third", text(main.getWindow().getDecorView(), R.id.tvSongName));
        main.sendBroadcast(new Intent("mainapp.next.click"));
        Device.idle();
        assertEquals("First", text(main.getWindow().getDecorView(), R.id.tvSongName));
        // The play broadcast toggles, so while a song is playing it pauses.
        main.sendBroadcast(new Intent("mainapp.play.click"));
        Device.idle();
        assertFalse(MainAppActivity.playerService.isPlaying());
    }

    @Test
    public void prevAfterAPauseStartsTheSongBeforeFromItsStartAndWithoutSongsDoesNothing() {
        main.sendBroadcast(new Intent("mainapp.play.click"));
        Device.idle();
        // After forty seconds, a pause and then previous must start the song before from its
        // start, not resume at 40 s.
        ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.SECONDS);
        main.sendBroadcast(new Intent("mainapp.play.click"));
        Device.idle();
        main.sendBroadcast(new Intent("mainapp.prev.click"));
        Device.idle();
        assertEquals("Third", text(main.getWindow().getDecorView(), R.id.tvSongName));
        assertTrue(MainAppActivity.playerService.getCurrentPosition() < 1000);

        main.sendBroadcast(new Intent("mainapp.next.click"));
        Device.idle();
        // An empty song list is loaded by tapping the scan item. Previous must then leave the
        // index at 0 instead of moving.
        Device.setSongs();
        Device.click(main, R.id.layoutScan);
        main.sendBroadcast(new Intent("mainapp.prev.click"));
        Device.idle();
        assertEquals(0, main.app.currentIndex);
    }

    @Test
    public void songListShowsSongsAndATapPlaysOneFromItsStart() {
        Device.click(main, R.id.btnPlayPause);
        // The first song plays for 40 s and is paused, so the list has a current song to colour,
        // and the row tap below must start from 0 rather than from there.
        ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.SECONDS);
        Device.click(main, R.id.btnPlayPause);
        Device.click(main, R.id.btnList);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvMusicList);
        // Rows are built straight from the adapter, without waiting for a layout pass.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("First", text(first, R.id.tvCellName));
        assertEquals("Artist", text(first, R.id.tvCellArtist));
        assertEquals("02:00", text(first, R.id.tvCellDuration));
        assertEquals(R.drawable.main_default_cover, imageOf(first.findViewById(R.id.ivCellCover)));
        // The current song's name is drawn in 0xFF03EBFC, while other rows use white.
        assertEquals(0xFF03EBFC, ((TextView) first.findViewById(R.id.tvCellName)).getCurrentTextColor());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(Color.WHITE, ((TextView) second.findViewById(R.id.tvCellName)).getCurrentTextColor());

        // Tapping the second row selects index 1 and plays it from its start, while the list keeps
        // all three rows.
        list.performItemClick(second, 1, 1);
        assertEquals(3, list.getCount());
        Device.idle();
        assertEquals(1, main.app.currentIndex);
        assertEquals("Second", text(main.getWindow().getDecorView(), R.id.tvSongName));
        assertTrue(MainAppActivity.playerService.getCurrentPosition() < 1000);
        assertEquals(R.drawable.main_btn_pause, imageOf(main.findViewById(R.id.btnPlayPause)));
    }
}
