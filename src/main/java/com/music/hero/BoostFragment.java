/*
 * Builds the boost page, whose one button sets the music stream straight to the device maximum,
 * announces the change by broadcast and opens the boosted screen.
 */
package com.music.hero;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.music.hero.boost.BoostedActivity;

import equaliizer.volume.booster.R;

/**
 * Boost page: its button raises the music stream to its maximum and shows the boosted screen.
 */
public final class BoostFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boost, container, false);
        Button boostButton = (Button) view.findViewById(R.id.btnBoost);
        // The typeface is loaded through the host activity, which is attached by the time
        // onCreateView runs.
        boostButton.setTypeface(FontLoader.getExtraBoldTypeface(getActivity()));
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Flag 0 changes the level without showing the system volume panel or playing a
                // sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                // Tells the mode page the volume changed, as the volume keys do.
                getActivity().sendBroadcast(new Intent("mode.bc.action"));
                // The screen starts only after the volume change and the broadcast, so it opens on
                // the raised level.
                startActivity(new Intent(getActivity(), BoostedActivity.class));
            }
        });
        return view;
    }
}
