/*
 * Supplies the five fragments of the main pager, creating a new one for each requested position.
 * It uses the same mapping as MainMenuDialog: 0 visualizer, 1 mode, 2 boost, 3 equalizer, 4
 * effect.
 */
package com.music.hero;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0–4 are requested because getCount is 5; any other position would yield
        // null.
        if (position == 3) {
            return new EqualizerFragment();
        } else if (position == 4) {
            return new EffectFragment();
        } else if (position == 1) {
            return new ModeFragment();
        } else if (position == 0) {
            return new VisualizerFragment();
        } else if (position == 2) {
            return new BoostFragment();
        } else {
            return null;
        }
    }
}
