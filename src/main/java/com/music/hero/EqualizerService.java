package com.music.hero;

/**
 * Contract for the audio pipeline: buffer I/O, playback control and equalizer effect settings.
 */
public interface EqualizerService
{
	void start();
	
	int writeBuffer(byte[] data);
	
	int readBuffer(byte[] data);
	
	boolean isActive();
	
    void setMode(int id);
	
	void flush();
    
	void reset();
	
	void release();
	
	int getPosition();
	
	void seekTo(int msec);
	
	void pause();
	
	void stop();
	
	void setMute(boolean mute);
	
	void setEnabled(boolean enabled);
	
	void setBypass(boolean bypass);
	
	void setStrength(int strength);
	
	int getVolume();
	
	/**
	 * Takes exactly five bands, matching the five gains taken by setBandGains.
	 */
	void setBandLevels(int x0, int x1, int x2, int x3, int x4);
	
	int getBandLevel(int band);
	
	void setPreset(int id);
	
	int getPresetValue(int id);
	
	void setBandGains(int gain0, int gain1, int gain2, int gain3, int gain4);
	
	void setLoudness(boolean enabled);
	
	void setVirtualizer(boolean enabled);
}
