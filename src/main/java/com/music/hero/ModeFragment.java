/*
 * Shows six volume modes and, when one is tapped, applies that mode's saved set of six stream
 * volumes, keeping the highlighted mode in step with the device's actual volumes. onCreateView
 * wires the views and creates the VolumePresets store. On first run only, initPresets fills that
 * store with fractions of each stream's maximum. A tap checks notification policy access from SDK
 * 24 on, then stores the mode index, redraws the icons, writes all six volumes through
 * AudioManager and refreshes the set button. onResume and a broadcast receiver both run
 * syncSelectedMode and then updateSetButton, so the highlight follows volume changes made
 * elsewhere; the receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package com.music.hero;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.main.MainAppActivity;

import equaliizer.volume.booster.R;

/**
 * Must be hosted by a MainAppActivity: onCreateView casts getActivity() to it, and the set button
 * calls its setDarkBgVisible.
 */
public final class ModeFragment extends Fragment {
    private MainAppActivity activity;
    /**
     * Used both to write preset volumes on a tap and to read live volumes in syncSelectedMode; it
     * is only set in onCreateView, so none of those paths may run before the view is created.
     */
    private AudioManager  audioManager;
    private RelativeLayout defaultLayout, musicLayout, outdoorLayout;
    private ImageView defaultBg, musicBg, outdoorBg, meetingBg, sleepBg, silentBg;
    private ImageView defaultMidIcon, musicMidIcon, outdoorMidIcon, meetingMidIcon, sleepMidIcon, silentMidIcon;
    /**
     * The labels only receive the extra-bold typeface in onCreateView; no other code in this class
     * touches them.
     */
    private TextView defaultMidLabel, musicMidLabel, outdoorMidLabel, meetingMidLabel, sleepMidLabel, silentMidLabel;
    private RelativeLayout meetingLayout;
    private RelativeLayout sleepLayout;
    private RelativeLayout silentLayout;
    /**
     * Enabled and visible only while selectedMode is a mode index, as set by updateSetButton.
     */
    private ImageView setModeButton;
    /**
     * Replaced by a new dialog on every set-button tap.
     */
    private ModeVolumeDialog modeDialog;
    /**
     * -1 means no mode; 0 to 5 index both the layouts (default, music, outdoor, meeting, sleep,
     * silent) and the VolumePresets slots, so the two orders must stay aligned.
     */
    private int selectedMode;
    /**
     * Creating this also sets the static preferences that VolumePresets.loadPreset reads, so it
     * must exist before any preset is loaded.
     */
    private VolumePresets presets;

    /*
     * Receiver
     */
    private ModeReceiver modeReceiver;
    /**
     * Registered on the activity for the action mode.bc.action; each such broadcast re-derives the
     * selected mode from live volumes and updates the set button, the same two steps onResume
     * runs.
     */
    public final class ModeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The order matters: updateSetButton reads the selectedMode that syncSelectedMode has
            // just set.
            syncSelectedMode();
            updateSetButton();
        }
    }

    /*
     * Fill the presets once with fractions of each stream's maximum volume
     */
    private void initPresets() {
        // The flag makes the computed defaults get written only once; on later runs the six slots
        // keep whatever they already hold. The flag and the presets share the default preferences.
        if(!this.presets.prefs.getBoolean("KEY_ALREADY_PRESET" ,false)) {
            // Maximums vary by device and stream, so each preset is stored as absolute stream
            // indices computed from this device's maximums.
            final int maxMusic      = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final int maxRing       = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            final int maxNoti       = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            final int maxVoice      = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            final int maxSystem     = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            final int maxAlarm      = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            // i is the mode index, and temp holds one fraction per stream in the fixed order
            // music, ring, notification, voice call, system, alarm, the same order savePreset,
            // loadPreset and the tap handler use.
            for(int i = 0; i <= 5; i++) {
                final int[] vols = new int[6];
                final float[] temp = new float[6];
                // Mode 0 uses one fraction, 0.58, for all six streams.
                if(i == 0) {
                    temp[0] = 0.58f;
                    temp[1] = 0.58f;
                    temp[2] = 0.58f;
                    temp[3] = 0.58f;
                    temp[4] = 0.58f;
                    temp[5] = 0.58f;
                } else if(i == 1) {
                    // Mode 1 keeps music highest and notification and system lowest.
                    temp[0] = 0.65f;
                    temp[1] = 0.45f;
                    temp[2] = 0.15f;
                    temp[3] = 0.50f;
                    temp[4] = 0.15f;
                    temp[5] = 0.45f;
                } else if(i == 2) {
                    // Mode 2 puts ring at its full maximum and every other stream at 0.85.
                    temp[0] = 0.85f;
                    temp[1] = 1.00f;
                    temp[2] = 0.85f;
                    temp[3] = 0.85f;
                    temp[4] = 0.85f;
                    temp[5] = 0.85f;
                } else if(i == 3) {
                    // Mode 3 keeps music and ring at 0.15 and voice call at 0.30, and sets
                    // notification, system and alarm to zero.
                    temp[0] = 0.15f;
                    temp[1] = 0.15f;
                    temp[2] = 0.00f;
                    temp[3] = 0.30f;
                    temp[4] = 0.00f;
                    temp[5] = 0.00f;
                } else if(i == 4) {
                    // Mode 4 differs from mode 5 only in the alarm, at half its maximum; with an
                    // alarm maximum of 1 that half truncates to 0 and the two presets end up
                    // equal.
                    temp[0] = 0.00f;
                    temp[1] = 0.00f;
                    temp[2] = 0.00f;
                    temp[3] = 0.30f;
                    temp[4] = 0.00f;
                    temp[5] = 0.50f;
                } else if(i == 5) {
                    // Mode 5 leaves only voice call above zero: 0.30 of a voice maximum of 5 gives
                    // 1, but 0.30 of a maximum of 3 gives 0.
                    temp[0] = 0.00f;
                    temp[1] = 0.00f;
                    temp[2] = 0.00f;
                    temp[3] = 0.30f;
                    temp[4] = 0.00f;
                    temp[5] = 0.00f;
                }
                // The cast truncates toward zero; with a music maximum of 15, 0.58 gives 8 (8.7),
                // 0.65 gives 9 (9.75), 0.85 gives 12 (12.75) and 0.15 gives 2 (2.25).
                vols[0] = (int)(temp[0] * maxMusic);
                vols[1] = (int)(temp[1] * maxRing);
                vols[2] = (int)(temp[2] * maxNoti);
                vols[3] = (int)(temp[3] * maxVoice);
                vols[4] = (int)(temp[4] * maxSystem);
                vols[5] = (int)(temp[5] * maxAlarm);
                // Each call opens and applies its own editor, one per mode.
                this.presets.savePreset(i, vols);
            }
            final SharedPreferences.Editor editor = this.presets.prefs.edit();
            // The flag is set only after all six slots have been saved.
            editor.putBoolean("KEY_ALREADY_PRESET", true);
            editor.apply();
        }
    }

    /*
     * Update icons when click a mode
     */
    private void updateModeIcons() {
        // Every mode is first reset to the unselected look, so at most one can appear selected
        // once the chain below highlights the current mode.
        this.defaultBg.setBackgroundResource(R.drawable.mode_bg_unselected);
        this.musicBg.setBackgroundResource(R.drawable.mode_bg_unselected);
        this.outdoorBg.setBackgroundResource(R.drawable.mode_bg_unselected);
        this.meetingBg.setBackgroundResource(R.drawable.mode_bg_unselected);
        this.sleepBg.setBackgroundResource(R.drawable.mode_bg_unselected);
        this.silentBg.setBackgroundResource(R.drawable.mode_bg_unselected);

        this.defaultMidIcon.setImageResource(R.drawable.mode_default_unselected);
        this.musicMidIcon.setImageResource(R.drawable.mode_music_unselected);
        this.outdoorMidIcon.setImageResource(R.drawable.mode_outdoor_unselected);
        this.meetingMidIcon.setImageResource(R.drawable.mode_meeting_unselected);
        this.sleepMidIcon.setImageResource(R.drawable.mode_sleep_unselected);
        this.silentMidIcon.setImageResource(R.drawable.mode_silent_unselected);

        // A selectedMode of -1, or any value outside 0 to 5, matches no branch and leaves all six
        // unselected.
        if(this.selectedMode == 0) {
            this.defaultBg.setBackgroundResource(R.drawable.mode_bg_selected);
            this.defaultMidIcon.setImageResource(R.drawable.mode_default_selected);
        }
        else if(this.selectedMode == 1) {
            this.musicBg.setBackgroundResource(R.drawable.mode_bg_selected);
            this.musicMidIcon.setImageResource(R.drawable.mode_music_selected);
        }
        else if(this.selectedMode == 2) {
            this.outdoorBg.setBackgroundResource(R.drawable.mode_bg_selected);
            this.outdoorMidIcon.setImageResource(R.drawable.mode_outdoor_selected);
        }
        else if(this.selectedMode == 3) {
            this.meetingBg.setBackgroundResource(R.drawable.mode_bg_selected);
            this.meetingMidIcon.setImageResource(R.drawable.mode_meeting_selected);
        }
        else if(this.selectedMode == 4) {
            this.sleepBg.setBackgroundResource(R.drawable.mode_bg_selected);
            this.sleepMidIcon.setImageResource(R.drawable.mode_sleep_selected);
        }
        else if(this.selectedMode == 5) {
            this.silentBg.setBackgroundResource(R.drawable.mode_bg_selected);
            this.silentMidIcon.setImageResource(R.drawable.mode_silent_selected);
        }
    }

    /*
     *  On mode is click
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Each case stores its mode number only once access is there. When the permission
            // dialog is shown instead, selectedMode, icons and volumes stay as they were.
            switch (view.getId()) {
                // Each case repeats the same steps with its own layout id and mode index, so a
                // change to one branch must be copied to the others.
                case R.id.layoutDefault:
                    final NotificationManager notificationManager = (NotificationManager) ModeFragment.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Below SDK 24 the || short-circuits, so isNotificationPolicyAccessGranted is
                    // not called and the mode is applied directly.
                    if((Build.VERSION.SDK_INT < 24) || (notificationManager.isNotificationPolicyAccessGranted())) {
                        ModeFragment.this.selectedMode = 0;
                        ModeFragment.this.updateModeIcons();
                        if(ModeFragment.this.selectedMode != -1) {
                            // The volumes come from the stored slot; with untouched presets and a
                            // music maximum of 15, mode 0 sets music to 8.
                            final int[] vols = VolumePresets.loadPreset(ModeFragment.this.selectedMode);
                            // Flags of 0 change the volume without showing the system volume panel
                            // or playing a sound; vols[0] to vols[5] map onto the streams in
                            // preset order.
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vols[0], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_RING, vols[1], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vols[2], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vols[3], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, vols[4], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vols[5], 0);
                            // Runs after the volumes are written, so the button reflects the newly
                            // stored mode.
                            ModeFragment.this.updateSetButton();
                        }
                    } else {
                        // Without access, a tap only opens this dialog. Its positive button opens
                        // system settings; when the user comes back, onResume re-syncs from the
                        // live volumes, so the mode applies only after another tap.
                        new MaterialDialog.Builder(ModeFragment.this.activity)
                                .content(R.string.disturb_per_content)
                                .positiveText(R.string.disturb_per_grant)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
                                        // Opens the system screen where notification policy access
                                        // is granted to apps.
                                        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        ModeFragment.this.startActivity(intent);
                                    }
                                })
                                .autoDismiss(true)
                                .negativeText(R.string.disturb_per_cancel)
                                .show();
                    }
                    // Each case returns instead of breaking; nothing follows the switch.
                    return;

                // Same steps as the default layout, with mode index 1.
                case R.id.layoutMusic:
                    final NotificationManager notificationManager1 = (NotificationManager) ModeFragment.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if((Build.VERSION.SDK_INT < 24) || (notificationManager1.isNotificationPolicyAccessGranted())) {
                        ModeFragment.this.selectedMode = 1;
                        ModeFragment.this.updateModeIcons();
                        if(ModeFragment.this.selectedMode != -1) {
                            final int[] vols = VolumePresets.loadPreset(ModeFragment.this.selectedMode);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vols[0], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_RING, vols[1], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vols[2], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vols[3], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, vols[4], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vols[5], 0);
                            ModeFragment.this.updateSetButton();
                        }
                    } else {
                        new MaterialDialog.Builder(ModeFragment.this.activity)
                                .content(R.string.disturb_per_content)
                                .positiveText(R.string.disturb_per_grant)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
                                        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        ModeFragment.this.startActivity(intent);
                                    }
                                })
                                .autoDismiss(true)
                                .negativeText(R.string.disturb_per_cancel)
                                .show();
                    }
                    return;

                // Same steps as the default layout, with mode index 2.
                case R.id.layoutOutdoor:
                    final NotificationManager notificationManager2 = (NotificationManager) ModeFragment.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if((Build.VERSION.SDK_INT < 24) || (notificationManager2.isNotificationPolicyAccessGranted())) {
                        ModeFragment.this.selectedMode = 2;
                        ModeFragment.this.updateModeIcons();
                        if(ModeFragment.this.selectedMode != -1) {
                            final int[] vols = VolumePresets.loadPreset(ModeFragment.this.selectedMode);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vols[0], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_RING, vols[1], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vols[2], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vols[3], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, vols[4], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vols[5], 0);
                            ModeFragment.this.updateSetButton();
                        }
                    } else {
                        new MaterialDialog.Builder(ModeFragment.this.activity)
                                .content(R.string.disturb_per_content)
                                .positiveText(R.string.disturb_per_grant)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
                                        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        ModeFragment.this.startActivity(intent);
                                    }
                                })
                                .autoDismiss(true)
                                .negativeText(R.string.disturb_per_cancel)
                                .show();
                    }
                    return;

                // Same steps as the default layout, with mode index 3.
                case R.id.layoutMeeting:
                    final NotificationManager notificationManager3 = (NotificationManager) ModeFragment.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if((Build.VERSION.SDK_INT < 24) || (notificationManager3.isNotificationPolicyAccessGranted())) {
                        ModeFragment.this.selectedMode = 3;
                        ModeFragment.this.updateModeIcons();
                        if(ModeFragment.this.selectedMode != -1) {
                            final int[] vols = VolumePresets.loadPreset(ModeFragment.this.selectedMode);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vols[0], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_RING, vols[1], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vols[2], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vols[3], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, vols[4], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vols[5], 0);
                            ModeFragment.this.updateSetButton();
                        }
                    } else {
                        new MaterialDialog.Builder(ModeFragment.this.activity)
                                .content(R.string.disturb_per_content)
                                .positiveText(R.string.disturb_per_grant)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
                                        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        ModeFragment.this.startActivity(intent);
                                    }
                                })
                                .autoDismiss(true)
                                .negativeText(R.string.disturb_per_cancel)
                                .show();
                    }
                    return;

                // Same steps as the default layout, with mode index 4.
                case R.id.layoutSleep:
                    final NotificationManager notificationManager4 = (NotificationManager) ModeFragment.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if((Build.VERSION.SDK_INT < 24) || (notificationManager4.isNotificationPolicyAccessGranted())) {
                        ModeFragment.this.selectedMode = 4;
                        ModeFragment.this.updateModeIcons();
                        if(ModeFragment.this.selectedMode != -1) {
                            final int[] vols = VolumePresets.loadPreset(ModeFragment.this.selectedMode);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vols[0], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_RING, vols[1], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vols[2], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vols[3], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, vols[4], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vols[5], 0);
                            ModeFragment.this.updateSetButton();
                        }
                    } else {
                        new MaterialDialog.Builder(ModeFragment.this.activity)
                                .content(R.string.disturb_per_content)
                                .positiveText(R.string.disturb_per_grant)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
                                        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        ModeFragment.this.startActivity(intent);
                                    }
                                })
                                .autoDismiss(true)
                                .negativeText(R.string.disturb_per_cancel)
                                .show();
                    }
                    return;

                // Same steps as the default layout, with mode index 5.
                case R.id.layoutSilent:
                    final NotificationManager notificationManager5 = (NotificationManager) ModeFragment.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if((Build.VERSION.SDK_INT < 24) || (notificationManager5.isNotificationPolicyAccessGranted())) {
                        ModeFragment.this.selectedMode = 5;
                        ModeFragment.this.updateModeIcons();
                        if(ModeFragment.this.selectedMode != -1) {
                            final int[] vols = VolumePresets.loadPreset(ModeFragment.this.selectedMode);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vols[0], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_RING, vols[1], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vols[2], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vols[3], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, vols[4], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vols[5], 0);
                            ModeFragment.this.updateSetButton();
                        }
                    } else {
                        new MaterialDialog.Builder(ModeFragment.this.activity)
                                .content(R.string.disturb_per_content)
                                .positiveText(R.string.disturb_per_grant)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
                                        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        ModeFragment.this.startActivity(intent);
                                    }
                                })
                                .autoDismiss(true)
                                .negativeText(R.string.disturb_per_cancel)
                                .show();
                    }
                    return;

                default:
                    // Reached only for a view id not listed above; selectedMode becomes -1 before
                    // the access check, so this branch clears the stored mode whether or not
                    // access is granted.
                    ModeFragment.this.selectedMode = -1;
                    final NotificationManager notificationManager6 = (NotificationManager) ModeFragment.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if((Build.VERSION.SDK_INT < 24) || (notificationManager6.isNotificationPolicyAccessGranted())) {
                        // With selectedMode at -1, every icon is redrawn as unselected and the
                        // volume block below does not run.
                        ModeFragment.this.updateModeIcons();
                        if(ModeFragment.this.selectedMode != -1) {
                            final int[] vols = VolumePresets.loadPreset(ModeFragment.this.selectedMode);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vols[0], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_RING, vols[1], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vols[2], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vols[3], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, vols[4], 0);
                            ModeFragment.this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, vols[5], 0);
                            ModeFragment.this.updateSetButton();
                        }
                    } else {
                        new MaterialDialog.Builder(ModeFragment.this.activity)
                                .content(R.string.disturb_per_content)
                                .positiveText(R.string.disturb_per_grant)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
                                        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        ModeFragment.this.startActivity(intent);
                                    }
                                })
                                .autoDismiss(true)
                                .negativeText(R.string.disturb_per_cancel)
                                .show();
                    }
                    return;
            }
        }
    };

    /*
     * Set mode button on click
     */
    private View.OnClickListener setModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Hands the dialog the activity, this fragment and selectedMode as it stands at tap
            // time, then calls the activity's setDarkBgVisible(true) once the dialog is shown.
            ModeFragment.this.modeDialog = new ModeVolumeDialog(ModeFragment.this.activity, ModeFragment.this, ModeFragment.this.selectedMode);
            ModeFragment.this.modeDialog.show();
            ModeFragment.this.activity.setDarkBgVisible(true);
        }
    };

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_mode, container, false);
        // The cast throws ClassCastException for any other host. Presets and audioManager are set
        // up next, ahead of initPresets, which needs both.
        this.activity = (MainAppActivity) getActivity();

        //Presets & AudioManager
        this.presets                    = new VolumePresets(this.activity);
        this.audioManager               = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        // Starts with no mode; the first real value comes from syncSelectedMode in onResume.
        this.selectedMode               = -1;

        //Receiver
        this.modeReceiver               = new ModeReceiver();
        // Registered on the activity, not the view, so it has to be unregistered in onDestroyView.
        // Each newly created view registers a fresh receiver.
        this.activity.registerReceiver(this.modeReceiver, new IntentFilter("mode.bc.action"));

        //Init views
        this.defaultLayout              = (RelativeLayout) rootView.findViewById(R.id.layoutDefault);
        this.musicLayout                = (RelativeLayout) rootView.findViewById(R.id.layoutMusic);
        this.outdoorLayout              = (RelativeLayout) rootView.findViewById(R.id.layoutOutdoor);
        this.meetingLayout              = (RelativeLayout) rootView.findViewById(R.id.layoutMeeting);
        this.sleepLayout                = (RelativeLayout) rootView.findViewById(R.id.layoutSleep);
        this.silentLayout               = (RelativeLayout) rootView.findViewById(R.id.layoutSilent);
        // All six layouts share one listener, which branches on the clicked view id.
        this.defaultLayout.setOnClickListener(this.modeClickListener);
        this.musicLayout.setOnClickListener(this.modeClickListener);
        this.outdoorLayout.setOnClickListener(this.modeClickListener);
        this.meetingLayout.setOnClickListener(this.modeClickListener);
        this.sleepLayout.setOnClickListener(this.modeClickListener);
        this.silentLayout.setOnClickListener(this.modeClickListener);

        this.defaultBg                  = (ImageView) rootView.findViewById(R.id.ivDefaultBg);
        this.musicBg                    = (ImageView) rootView.findViewById(R.id.ivMusicBg);
        this.outdoorBg                  = (ImageView) rootView.findViewById(R.id.ivOutdoorBg);
        this.meetingBg                  = (ImageView) rootView.findViewById(R.id.ivMeetingBg);
        this.sleepBg                    = (ImageView) rootView.findViewById(R.id.ivSleepBg);
        this.silentBg                   = (ImageView) rootView.findViewById(R.id.ivSilentBg);

        this.defaultMidIcon             = (ImageView) rootView.findViewById(R.id.ivDefaultMid);
        this.musicMidIcon               = (ImageView) rootView.findViewById(R.id.ivMusicMid);
        this.outdoorMidIcon             = (ImageView) rootView.findViewById(R.id.ivOutdoorMid);
        this.meetingMidIcon             = (ImageView) rootView.findViewById(R.id.ivMeetingMid);
        this.sleepMidIcon               = (ImageView) rootView.findViewById(R.id.ivSleepMid);
        this.silentMidIcon              = (ImageView) rootView.findViewById(R.id.ivSilentMid);

        this.defaultMidLabel            = (TextView) rootView.findViewById(R.id.tvDefaultMid);
        this.musicMidLabel              = (TextView) rootView.findViewById(R.id.tvMusicMid);
        this.outdoorMidLabel            = (TextView) rootView.findViewById(R.id.tvOutdoorMid);
        this.meetingMidLabel            = (TextView) rootView.findViewById(R.id.tvMeetingMid);
        this.sleepMidLabel              = (TextView) rootView.findViewById(R.id.tvSleepMid);
        this.silentMidLabel             = (TextView) rootView.findViewById(R.id.tvSilentMid);

        // Each label fetches the typeface from FontLoader with the activity as context.
        this.defaultMidLabel.setTypeface(FontLoader.getExtraBoldTypeface(this.activity));
        this.musicMidLabel.setTypeface(FontLoader.getExtraBoldTypeface(this.activity));
        this.outdoorMidLabel.setTypeface(FontLoader.getExtraBoldTypeface(this.activity));
        this.meetingMidLabel.setTypeface(FontLoader.getExtraBoldTypeface(this.activity));
        this.sleepMidLabel.setTypeface(FontLoader.getExtraBoldTypeface(this.activity));
        this.silentMidLabel.setTypeface(FontLoader.getExtraBoldTypeface(this.activity));

        this.setModeButton              = (ImageView) rootView.findViewById(R.id.ivSetModeValue);
        // The button's state is left as laid out until the first updateSetButton call in onResume.
        this.setModeButton.setOnClickListener(this.setModeClickListener);

        //On first run, fill the presets
        this.initPresets();

        //Update UI
        this.updateModeIcons();

        // The icons were drawn while selectedMode was -1, so all show unselected until onResume
        // runs syncSelectedMode.
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        //Receiver
        if(this.modeReceiver != null) {
            // Nulling the field makes a repeated onDestroyView skip unregisterReceiver, which
            // throws IllegalArgumentException for a receiver that is no longer registered.
            this.activity.unregisterReceiver(this.modeReceiver);
            this.modeReceiver = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume because the volumes can change while the fragment is not in front;
        // the button update comes second so it sees the new selectedMode.
        this.syncSelectedMode();
        this.updateSetButton();
    }

    /*
     * Sync UI selected mode with real selected mode
     */
    final void syncSelectedMode() {
        int mode = -1;
        final int beforeMode = this.selectedMode;
        // Live indices, read in the same stream order the presets use.
        final int[] currVols = {this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                this.audioManager.getStreamVolume(AudioManager.STREAM_RING),
                this.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION),
                this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                this.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM),
                this.audioManager.getStreamVolume(AudioManager.STREAM_ALARM)};
        // Scans slots 0 to 5 and keeps the first whose music, voice call and alarm values equal
        // the live ones; ring, notification and system are not compared. With untouched presets
        // and maximums of 15, 5 and 7, live values 0, 1, 3 match slot 4, while 0, 1, 0 match slot
        // 5. If two slots are equal the lower index wins, and with no match mode stays -1.
        for(int i = 0; i <= 5; i ++) {
            final int[] volumes = VolumePresets.loadPreset(i);
            if((volumes[0] == currVols[0]) && (volumes[3] == currVols[3]) && (volumes[5] == currVols[5])) {
                mode = i;
                break;
            }
        }
        // Icons are redrawn only when the result changes, including a change to -1, which clears
        // the highlight.
        if(beforeMode != mode) {
            this.selectedMode = mode;
            this.updateModeIcons();
        }
    }

    /*
     *  Update set mode button
     */
    final void updateSetButton() {
        // Depends on selectedMode alone. INVISIBLE keeps the button's space in the layout, and the
        // disabled state stops taps from opening the dialog.
        if(selectedMode != -1) {
            setModeButton.setEnabled(true);
            setModeButton.setImageResource(R.drawable.mode_btn_change);
            setModeButton.setVisibility(View.VISIBLE);
        } else {
            setModeButton.setEnabled(false);
            setModeButton.setImageResource(R.drawable.mode_btn_change_disable);
            setModeButton.setVisibility(View.INVISIBLE);
        }
    }

}
