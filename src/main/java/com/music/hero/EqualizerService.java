/*
 * Declares the calls that callers make on one audio session: copying waveform and FFT bytes into a
 * caller's array, and starting, pausing, advancing, seeking and looping playback. It also covers
 * the equalizer bands, bass boost and virtualizer. It holds no state and no code.
 */
package com.music.hero;

/**
 * Contract for the audio pipeline: visualizer capture, playback control and equalizer effect settings.
 */
public interface EqualizerService
{
	void pause();
	
	int getWaveForm(byte[] data);
	
	int getFft(byte[] data);
	
	boolean isPlaying();
	
    void setBassBoostStrength(int strength);
	
	void updatePlaylist();
    
	void next();
	
	void play();
	
	int getAudioSessionId();
	
	void setVirtualizerStrength(int strength);
	
	void enableCapture();
	
	void disableCapture();
	
	void setVirtualizerEnabled(boolean enabled);
	
	void setEnabled(boolean enabled);
	
	void setLooping(boolean looping);
	
	void seekToPercent(int percent);
	
	int getCurrentPosition();
	
	/**
	 * Takes exactly five values, so callers of both five-argument setters work with five bands.
	 */
	void setBandLevels(int x0, int x1, int x2, int x3, int x4);
	
	int getBandLevelRange(int index);
	
	void setPlayMode(int playMode);
	
	int getBandLevel(int band);
	
	void setBandGains(int gain0, int gain1, int gain2, int gain3, int gain4);
	
	void setBassBoostEnabled(boolean enabled);
	
	void setAutoNext(boolean autoNext);
}
