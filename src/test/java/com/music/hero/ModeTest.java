/*
 * Checks the volume modes page. It covers the presets written on first run, applying a preset by
 * tapping its mode, editing a preset through the set dialog, and the highlight that marks which
 * preset the live stream volumes match. Presets are read back through VolumePresets.loadPreset as
 * six volumes in STREAMS order. The highlight is read from the resource id that each background or
 * image drawable was created from. Tapping a mode without notification policy access asks for that
 * access instead of applying the preset, so tests that apply presets grant it through the
 * NotificationManager shadow first.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.main.MainAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class ModeTest {
    /** The six streams in the order every preset stores them. */
    private static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
            AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_ALARM};
    private MainAppActivity main;
    private AudioManager audio;

    @Before
    public void startApp() {
        Device.setSongs("First");
        main = Device.startApp();
        audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void closeApp() {
        Device.closeApp();
    }

    private void allowPolicyAccess() {
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
    }

    /**
     * Returns the drawable resource the view's background was made from, which tells the selected
     * state from the unselected one.
     */
    private int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstRunFillsThePresetsFromEachStreamsMaximumInStreamOrder() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Each preset value is a fraction of that stream's maximum, cut to int. With a maximum of
        // 15, 0.58 × 15 = 8.7 is stored as 8. The -1 defaults make a missing key fail the check.
        assertEquals((int) (0.58f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), prefs.getInt("KEY_DEFAULT_MUSIC", -1));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), prefs.getInt("KEY_OUTDOOR_RING", -1));
        assertEquals((int) (0.30f * audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)), prefs.getInt("KEY_MEETING_VOICE_CALL", -1));
        assertEquals((int) (0.50f * audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)), prefs.getInt("KEY_SLEEP_ALARM", -1));
        // The silent mode stores 0 for the alarm, and the flag marking the presets as written is
        // true.
        assertEquals(0, prefs.getInt("KEY_SILENT_ALARM", -1));
        assertTrue(prefs.getBoolean("KEY_ALREADY_PRESET", false));
    }

    @Test
    public void tappingAModeAppliesItsVolumesAndTheSetDialogSavesNewOnes() {
        // Access is granted first. Without it the tap opens a prompt instead of applying the
        // volumes, as the last test shows.
        allowPolicyAccess();
        main.findViewById(R.id.layoutMusic).performClick();
        // Preset 1 holds the music mode's six volumes.
        int[] music = VolumePresets.loadPreset(1);
        for (int i = 0; i < 6; i++) {
            assertEquals(music[i], audio.getStreamVolume(STREAMS[i]));
        }
        assertEquals(R.drawable.mode_bg_selected, background(R.id.ivMusicBg));
        assertEquals(R.drawable.mode_music_selected, PlaybackTest.imageOf(main.findViewById(R.id.ivMusicMid)));
        assertTrue(main.findViewById(R.id.ivSetModeValue).isEnabled());

        main.findViewById(R.id.ivSetModeValue).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sbMusic)).setProgress(music[0] + 1);
        dialog.findViewById(R.id.ivSave).performClick();
        assertEquals(music[0] + 1, VolumePresets.loadPreset(1)[0]);
        assertEquals(music[3], VolumePresets.loadPreset(1)[3]);
        // The saved preset now differs from the live music volume by one, so the music mode is no
        // longer highlighted.
        assertEquals(R.drawable.mode_bg_unselected, background(R.id.ivMusicBg));
    }

    @Test
    public void highlightFollowsTheVolumesWhenTheyChange() {
        int[] outdoor = VolumePresets.loadPreset(2);
        for (int i = 0; i < 6; i++) {
            // The live volumes are set by hand to preset 2. The broadcast then makes the screen
            // compare them with the presets.
            audio.setStreamVolume(STREAMS[i], outdoor[i], 0);
        }
        main.sendBroadcast(new Intent("mode.bc.action"));
        Device.idle();
        assertEquals(R.drawable.mode_bg_selected, background(R.id.ivOutdoorBg));
        assertEquals(R.drawable.mode_bg_unselected, background(R.id.ivDefaultBg));
    }

    @Test
    public void withoutPolicyAccessATapAsksForItInTheSystemSettings() {
        // No policy access is granted here, so the tap shows a dialog whose positive button opens
        // the system's policy access settings.
        main.findViewById(R.id.layoutSleep).performClick();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
