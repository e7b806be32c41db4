/*
 * Runs the stereo picture's pulse: each message sets the picture's alpha from the activity's
 * volume and posts the next message at once, so it repeats until removed.
 */
package com.music.hero;

import android.os.Handler;
import android.os.Message;

import com.music.hero.main.MainAppActivity;

final class StereoAnimHandler extends Handler {

    final EffectFragment fragment;

    StereoAnimHandler(EffectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        this.fragment.stereoPic.setAlpha(MainAppActivity.volume);
        this.fragment.stereoHandler.sendEmptyMessage(0);
    }
}
