/*
 * Polls about every 45 ms while running is true, calling updateLevels on the activity during
 * playback and for ten more ticks after it stops, roughly 450 ms.
 */
package com.music.hero;

import com.music.hero.main.MainAppActivity;

public final class RefreshThread extends Thread {

    /**
     * Must be set true before start(), or run exits at once; setting it false ends the loop after
     * the current tick.
     */
    public volatile boolean running;
    private int idleCounter = 10;
    private MainAppActivity activity;

    public RefreshThread(MainAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (running) {
            try {
                sleep(45L);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }

            // keep refreshing for a few more ticks after playback stops
            if (activity.playing) {
                idleCounter = 10;
                activity.updateLevels();
            } else {
                if (idleCounter > 0) {
                    idleCounter--;
                    activity.updateLevels();
                }
            }
        }
    }

}
