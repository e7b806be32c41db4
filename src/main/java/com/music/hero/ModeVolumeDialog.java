/*
 * Shows a centred dialog for editing the six per-stream volume levels stored for one sound mode.
 * onCreate picks the mode's logo and title and sizes the window to 90% of the display width. It
 * then loads the saved preset from VolumePresets into six seek bars, each capped at AudioManager's
 * maximum for its stream. Save writes the bar positions back in the same order and tells the
 * ModeFragment to resync the selected mode and its set button before closing; cancel only closes.
 * Both buttons close through dismiss, which also hides the activity's dark background.
 */
package com.music.hero;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.hero.main.MainAppActivity;

import equaliizer.volume.booster.R;

final class ModeVolumeDialog extends Dialog
{
	private MainAppActivity activity;
	private ModeFragment modeCallback;
	/**
	 * Index 0 to 5 choosing the preset, logo and title; any other value leaves the header views as
	 * the layout sets them.
	 */
	private int mode;
	
	private ImageView modeLogo;
	private TextView modeTitle;
	private SeekBar musicSeek, ringSeek, notificationSeek, voiceCallSeek, systemSeek, alarmSeek;
	private ImageView cancelButton, saveButton;
	private TextView cancelText, saveText;
	
	private AudioManager audioManager;
	private VolumePresets volumeSettings;
	
	ModeVolumeDialog(MainAppActivity act, ModeFragment modeCb, int mode)
	{
		super(act, R.style.theme_dialog_set_mode_value);
		activity = act;
		modeCallback = modeCb;
		this.mode = mode;
	}
	
	@Override
	public void dismiss() {
		// The dim layer is hidden before closing, so both the cancel and the save path clear it.
		activity.setDarkBgVisible(false);
		super.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.anim_dialog);
		
		setContentView(R.layout.dialog_set_mode_value);
		
		Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the width is changed: 90% of the display, e.g. a 1080 px display gives 972 px.
        params.width = (int) (display.getWidth() * 0.9f);
        getWindow().setAttributes(params);
        
        // Taps outside the dialog are ignored, so it ends through the buttons or a dismiss call.
        setCanceledOnTouchOutside(false);
        
        volumeSettings = new VolumePresets(activity);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        
		modeLogo = (ImageView) findViewById(R.id.ivModeLogo);
		modeTitle = (TextView) findViewById(R.id.tvModeTitle);
		modeTitle.setTypeface(FontLoader.getExtraBoldTypeface(activity));
		
		// mode: 0 default, 1 music, 2 outdoor, 3 meeting, 4 sleep, 5 silent
		if (mode == 0)
		{
			modeLogo.setImageResource(R.drawable.set_mode_default);
			modeTitle.setText(R.string.mode_default);
		}
		else if (mode == 1)
		{
			modeLogo.setImageResource(R.drawable.set_mode_music);
			modeTitle.setText(R.string.mode_music);
		}
		else if (mode == 2)
		{
			modeLogo.setImageResource(R.drawable.set_mode_outdoor);
			modeTitle.setText(R.string.mode_outdoor);
		}
		else if (mode == 3)
		{
			modeLogo.setImageResource(R.drawable.set_mode_meeting);
			modeTitle.setText(R.string.mode_meeting);
		}
		else if (mode == 4)
		{
			modeLogo.setImageResource(R.drawable.set_mode_sleep);
			modeTitle.setText(R.string.mode_sleep);
		}
		else if (mode == 5)
		{
			modeLogo.setImageResource(R.drawable.set_mode_silent);
			modeTitle.setText(R.string.mode_silent);
		}
		
		musicSeek = (SeekBar) findViewById(R.id.sbMusic);
		ringSeek = (SeekBar) findViewById(R.id.sbRing);
		notificationSeek = (SeekBar) findViewById(R.id.sbNotification);
		voiceCallSeek = (SeekBar) findViewById(R.id.sbVoiceCall);
		systemSeek = (SeekBar) findViewById(R.id.sbSystem);
		alarmSeek = (SeekBar) findViewById(R.id.sbAlarm);
		
		cancelButton = (ImageView) findViewById(R.id.ivCancel);
		cancelButton.setOnClickListener(cancelListener);
		cancelText = (TextView) findViewById(R.id.tvCancel);
		cancelText.setTypeface(FontLoader.getExtraBoldTypeface(activity));
		saveButton = (ImageView) findViewById(R.id.ivSave);
		saveButton.setOnClickListener(saveListener);
		saveText = (TextView) findViewById(R.id.tvSave);
		saveText.setTypeface(FontLoader.getExtraBoldTypeface(activity));
		
		// Preset values are read by position: 0 music, 1 ring, 2 notification, 3 voice call, 4
		// system, 5 alarm; save writes the same order.
		int[] settings = VolumePresets.loadPreset(mode);
		
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Each bar spans 0 to that stream's maximum, so a stored level above it is shown clamped
		// to the maximum.
		musicSeek.setMax(maxVolume);
		musicSeek.setProgress(settings[0]);
		
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		ringSeek.setMax(maxVolume);
		ringSeek.setProgress(settings[1]);
		
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		notificationSeek.setMax(maxVolume);
		notificationSeek.setProgress(settings[2]);
		
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		voiceCallSeek.setMax(maxVolume);
		voiceCallSeek.setProgress(settings[3]);
		
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		systemSeek.setMax(maxVolume);
		systemSeek.setProgress(settings[4]);
		
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		alarmSeek.setMax(maxVolume);
		alarmSeek.setProgress(settings[5]);
	}
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes without saving; the stored preset keeps its values.
			dismiss();
		}
	};
	
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The array order matches the load order in onCreate, index for index.
			int[] settings = new int[] {
				musicSeek.getProgress(), ringSeek.getProgress(), notificationSeek.getProgress(),
				voiceCallSeek.getProgress(), systemSeek.getProgress(), alarmSeek.getProgress()
			};
			VolumePresets.savePreset(mode, settings);
			// The preset is written before the fragment is told to resync and to refresh its set
			// button.
			modeCallback.syncSelectedMode();
			modeCallback.updateSetButton();
			dismiss();
		}
	};
}
