/*
 * Runs the bass picture's pulse: each message sets the picture's alpha from the activity's volume
 * and posts the next message at once, so it repeats until removed.
 */
package com.music.hero;

import android.os.Handler;
import android.os.Message;

import com.music.hero.main.MainAppActivity;

final class BassAnimHandler extends Handler {

    final EffectFragment fragment;

    BassAnimHandler(EffectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        this.fragment.bassPic.setAlpha(MainAppActivity.volume);
        this.fragment.bassHandler.sendEmptyMessage(0);
    }
}
