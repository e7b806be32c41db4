/*
 * Runs a bound Android service that owns one MediaPlayer and plays tracks from the application's
 * song list, with equalizer, bass boost, virtualizer and visualizer effects attached to the
 * player's audio session. Playback is driven both by broadcasts handled in ControlReceiver,
 * registered in onCreate, and by calls on the ServiceBinder that onBind returns. Both routes share
 * the playing flag, the saved position, the static playMode and application.currentIndex, and both
 * end in playCurrentTrack. The effect objects exist only after onBind, and onDestroy releases them
 * along with the player.
 */
package com.music.hero.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.music.hero.EqualizerService;
import com.music.hero.TrackInfo;

import equaliizer.volume.booster.R;

import java.util.ArrayList;
import java.util.Random;

public class PlayerMusicService extends Service {
	/**
	 * Handles the play/pause toggle, previous and next broadcasts; any other action, including the
	 * MAIN action also in the filter, falls through with no effect.
	 */
	final class ControlReceiver extends BroadcastReceiver {
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("mainapp.play.click".equals(action)) {
				// Pausing saves the player's position because playCurrentTrack resets and
				// re-prepares the player, so without it the next play would start from 0 instead
				// of resuming; the pause broadcast lets listeners update.
				if (playing) {
					mediaPlayer.pause();
					position = mediaPlayer.getCurrentPosition();
					playing = false;
					sendBroadcast(new Intent("mainapp.service.pause"));
					return;
				}
				playCurrentTrack();
				return;
			} else if ("mainapp.prev.click".equals(action)) {
				// As with next, there is no size to wrap against without a playlist.
				if (playlist == null) {
					return;
				}
				int index = application.currentIndex;
				// Modes 1 and 3 step back and wrap, so with 4 tracks index 0 becomes 3. Mode 2
				// draws a random index from 0 to songs.size() - 1, which may repeat the current
				// track, and an empty list gives 0.
				if (playMode == 1) {
					index--;
					if (index < 0) {
						index = playlist.size() - 1;
					}
				} else if (playMode == 2) {
					int total = application.songs.size();
 					if (total == 0) {
						index = 0;
					} else {
						index = new Random().nextInt(total);
					}
				} else if (playMode == 3) {
					index--;
					if (index < 0) {
						index = playlist.size() - 1;
					}
				}
				application.currentIndex = index;
				// The track before starts at 0, not at a saved pause point.
				position = 0;
				playCurrentTrack();
				return;
			} else if ("mainapp.next.click".equals(action)) {
				if (playlist == null) {
					return;
				}
				int index = application.currentIndex;
				// Mode 1 steps forward and wraps to 0 past the last track; in mode 3 no branch
				// runs, so the same index is stored and that track restarts from 0.
				if (playMode == 1) {
					index++;
					if (index >= playlist.size()) {
						index = 0;
					}
				} else if (playMode == 2) {
					int total = application.songs.size();
					if (total == 0) {
						index = 0;
					} else {
						index = new Random().nextInt(total);
					}
				} 
				application.currentIndex = index;
				position = 0;
				playCurrentTrack();
				return;
			}
		}
	}

	/**
	 * Bound interface for the UI.
	 */
	final class ServiceBinder extends Binder implements EqualizerService {
		
		@Override
		public final int getWaveForm(byte[] buffer) {
			return visualizer.getWaveForm(buffer);
		}

		@Override
		public final void play() {
			playCurrentTrack();
		}

		@Override
		public final void setPlayMode(int playmode) {
			playMode = playmode;
		}

		@Override
		public final void setBandLevels(int level1, int level2, int level3, int level4, int level5) {
			// The array is allocated on the first call and then overwritten in place, one slot per
			// argument.
			if (bandLevels == null) {
				bandLevels = new int[5];
			}
			bandLevels[0] = level1;
			bandLevels[1] = level2;
			bandLevels[2] = level3;
			bandLevels[3] = level4;
			bandLevels[4] = level5;
		}

		@Override
		public final void setEnabled(boolean enable) {
			if (equalizer != null) {
				equalizer.setEnabled(enable);
			}
		}

		@Override
		public final int getFft(byte[] buffer) {
			return visualizer.getFft(buffer);
		}

		@Override
		public final void pause() {
			if (playing) {
				mediaPlayer.pause();
				position = mediaPlayer.getCurrentPosition();
				playing = false;
				sendBroadcast(new Intent("mainapp.service.pause"));
			}
		}

		@Override
		public final void seekToPercent(int percent) {
			// Seeking restarts the track at a computed offset: with a duration of 200000 and 25
			// percent, position becomes 50000, which playCurrentTrack then passes to seekTo.
			position = (int) (playlist.get(application.currentIndex).duration * percent / 100L);
			playCurrentTrack();
		}

		@Override
		public final void setBandGains(int level1, int level2, int level3, int level4, int level5) {
			try {
				if (equalizer != null) {
					// A gain is written only when the device's equalizer has at least that many
					// bands, so on a 3-band equalizer level4 and level5 are dropped. Gains are
					// narrowed to short, and an UnsupportedOperationException from the effect is
					// swallowed.
					if (equalizer.getNumberOfBands() > 0) {
						equalizer.setBandLevel((short) 0, (short) level1);
					}
					if (equalizer.getNumberOfBands() >= 2) {
						equalizer.setBandLevel((short) 1, (short) level2);
					}
					if (equalizer.getNumberOfBands() >= 3) {
						equalizer.setBandLevel((short) 2, (short) level3);
					}
					if (equalizer.getNumberOfBands() >= 4) {
						equalizer.setBandLevel((short) 3, (short) level4);
					}
					if (equalizer.getNumberOfBands() >= 5) {
						equalizer.setBandLevel((short) 4, (short) level5);
					}
				}
			} catch (UnsupportedOperationException e) {
			}
		}

		@Override
		public final void setLooping(boolean looping) {
			PlayerMusicService.this.looping = looping;
		}

		@Override
		public final int getBandLevelRange(int index) {
			if (equalizer == null) {
				return 0;
			}
			// Equalizer.getBandLevelRange returns the minimum at index 0 and the maximum at index
			// 1, so callers pass 0 or 1; without an equalizer both read as 0.
			short[] ranges = equalizer.getBandLevelRange();
			return ranges[index];
		}

		@Override
		public final void next() {
			if (playlist == null) {
				return;
			}
			int index = application.currentIndex;
			if (playMode == 1) {
				index++;
				if (index >= playlist.size()) {
					index = 0;
				}
			} else if (playMode == 2) {
				int total = application.songs.size();
				if (total == 0) {
					index = 0;
				} else {
					index = new Random().nextInt(total);
				}
			} 
			application.currentIndex = index;
			position = 0;
			playCurrentTrack();
		}

		@Override
		public final void setBassBoostEnabled(boolean enable) {
			if (bassBoost != null) {
				bassBoost.setEnabled(enable);
			}
		}

		@Override
		public final int getBandLevel(int index) {
			if (equalizer == null) {
				return 0;
			}
			return equalizer.getBandLevel((short) index);
		}

		@Override
		public final boolean isPlaying() {
			return playing;
		}

		@Override
		public final void setVirtualizerStrength(int strength) {
			if (virtualizer != null) {
				virtualizer.setStrength((short) strength);
			}
		}

		@Override
		public final void setAutoNext(boolean repeat) {
			autoNext = repeat;
		}
		
		@Override
		public final int getCurrentPosition() {
			return mediaPlayer.getCurrentPosition();
		}

		@Override
		public final void setBassBoostStrength(int strength) {
			if (bassBoost != null) {
				bassBoost.setStrength((short) strength);
			}
		}

		@Override
		public final void setVirtualizerEnabled(boolean enabled) {
			if (virtualizer != null) {
				virtualizer.setEnabled(enabled);
			}
		}
		
		@Override
		public final int getAudioSessionId() {
			return mediaPlayer.getAudioSessionId();
		}

		@Override
		public final void enableCapture() {
			// The state is checked before toggling and IllegalStateException is ignored, so
			// repeated calls leave capture as it was.
			if (visualizer != null) {
				try {
					if (!visualizer.getEnabled()) {
						visualizer.setEnabled(true);						
					}
				} catch (IllegalStateException e) {
				}
			}
		}

		@Override
		public final void disableCapture() {
			if (visualizer != null) {
				try {
					if (visualizer.getEnabled()) {
						visualizer.setEnabled(false);
					}
				} catch (IllegalStateException e) {
				}
			}
		}

		@Override
		public final void updatePlaylist() {
			playlist = application.songs;
		}
	}
	public static boolean isActive;
	public static int audioSession;
	// 1 = in order, 2 = shuffle, 3 = "next" keeps the current track
	public static int playMode = 1;
	private boolean looping;
	private boolean playing;
	private boolean started = false;
	private BassBoost bassBoost;
	private boolean autoNext;
	private IBinder binder;
	private Virtualizer virtualizer;
	private int[] bandLevels;
	private Visualizer visualizer;
	private ArrayList<TrackInfo> playlist;
	private BroadcastReceiver controlReceiver;
	private Equalizer equalizer;
	private int position;
	private IntentFilter intentFilter;
	private MediaPlayer mediaPlayer;
	private PlayerMusicApplication application;

	/**
	 * Loads the track at application.currentIndex from its path, prepares it synchronously, seeks
	 * to the saved position and starts it. Position is then cleared, so the next call begins at 0
	 * unless a pause or seek sets it again. The method returns early on a null or empty song list,
	 * and on any exception it shows a toast and leaves the flags unchanged.
	 */
	private void playCurrentTrack() {
		if ((application.songs == null) || (application.songs.size() == 0)) {
			return;
		}
		try {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.stop();
			}
			// reset returns the player to its idle state, which setDataSource requires even when a
			// track was already loaded.
			this.mediaPlayer.reset();
			this.mediaPlayer.setDataSource(this.playlist.get(this.application.currentIndex).path);
			this.mediaPlayer.prepare();
			this.mediaPlayer.seekTo(this.position);
			this.mediaPlayer.start();
			this.application.audioSessionId = this.mediaPlayer.getAudioSessionId();
			this.position = 0;
			this.playing = true;
			this.started = true;
			sendBroadcast(new Intent("mainapp.service.play"));
		} catch (Exception e) {
			Toast.makeText(this, R.string.main_play_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public IBinder onBind(Intent intent) {
		this.binder = new ServiceBinder();
		// Each effect is attached to the player's own session with priority 0. If a constructor
		// throws, the effects after it stay null, which is why the binder's effect setters check
		// for null.
		int id = this.mediaPlayer.getAudioSessionId();
		try {
			this.equalizer = new Equalizer(0, id);
			this.bassBoost = new BassBoost(0, id);
			this.virtualizer = new Virtualizer(0, id);
			this.visualizer = new Visualizer(id);
			// The capture size sets how many bytes getWaveForm and getFft fill.
			this.visualizer.setCaptureSize(512);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.binder;
	}

	public void onCreate() {
		// The song list and current index are read from the application object, so the cast
		// requires the application class to be PlayerMusicApplication.
		this.application = (PlayerMusicApplication) getApplication();
		this.playlist = this.application.songs;
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public final void onCompletion(MediaPlayer mp) {
			}
		});
		this.controlReceiver = new ControlReceiver();
		this.intentFilter = new IntentFilter();
		this.intentFilter.addAction("android.intent.action.MAIN");
		this.intentFilter.addAction("mainapp.play.click");
		this.intentFilter.addAction("mainapp.prev.click");
		this.intentFilter.addAction("mainapp.next.click");
		// Registered here and unregistered first in onDestroy, so the receiver lives exactly as
		// long as the service.
		registerReceiver(this.controlReceiver, this.intentFilter);
		super.onCreate();
	}

	public void onDestroy() {
		unregisterReceiver(this.controlReceiver);
		if (this.mediaPlayer != null) {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.stop();
			}
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		// Frees the audio effects that onBind made on the player's session.
		if (this.equalizer != null) this.equalizer.release();
		if (this.bassBoost != null) this.bassBoost.release();
		if (this.virtualizer != null) this.virtualizer.release();
		if (this.visualizer != null) this.visualizer.release();
		super.onDestroy();
	}
}
