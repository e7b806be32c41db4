/*
 * Hosts the in-app visualizer. onCreateView adds a VisualizerView, restores the saved view index,
 * and wires arrow buttons that step that index through 0 to 2 with wrap-around and save it; the
 * colour button is shown only for index 2. onResume creates a 512-size VisualizerWrapper and
 * starts a Handler loop: each message pulls the spectrum into fftData, invalidates the view and
 * posts the next message, and onPause removes pending messages to stop it. A receiver for the play
 * and pause actions enables or disables the full-screen button; it is registered in onCreateView
 * and unregistered in onDestroyView.
 */
package com.music.hero;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.music.hero.main.MainAppActivity;
import com.music.hero.visualizer.FullScreenActivity;

import equaliizer.volume.booster.R;

public final class VisualizerFragment extends Fragment
{
	private MainAppActivity activity;
	private PreferenceStore settings;
	
	private VisualizerWrapper analyzer;
	private Handler refreshHandler;
    
	private RelativeLayout visualizerContainer;
    private VisualizerView visualizerView;
    private ImageView changeColorButton, leftButton, rightButton, fullScreenButton;
    private TextView nameText;
    
    /**
     * Selected view index; the arrows keep it in 0 to 2, and it is saved through PreferenceStore
     * and sent to full screen.
     */
    int viewIndex;
    
    private IntentFilter intentFilter;
    private BroadcastReceiver playbackReceiver;
    
    /**
     * Loop flag for refreshData; it is reset to false at the end so each call tries a fresh read.
     */
    private boolean dataReady = false;
    /**
     * Package-visible, and replaced by each successful read.
     */
    int[] fftData;
    
    private void updateColorButton(int vInd)
    {
    	// Only index 2 shows the colour button; an index outside 0 to 4 leaves its visibility
    	// unchanged.
    	if (vInd == 0) 		changeColorButton.setVisibility(View.INVISIBLE);
    	else if (vInd == 1) changeColorButton.setVisibility(View.INVISIBLE);
    	else if (vInd == 2) changeColorButton.setVisibility(View.VISIBLE);
    	else if (vInd == 3) changeColorButton.setVisibility(View.INVISIBLE);
    	else if (vInd == 4) changeColorButton.setVisibility(View.INVISIBLE);
    }
	
	@SuppressLint("HandlerLeak")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.fragment_visualizer, container, false);
		
    	activity = (MainAppActivity) getActivity();
    	settings = new PreferenceStore(activity);
    	// Restores the saved index, which the colour button below is set up for.
    	viewIndex = PreferenceStore.preferences.getInt("KEY_VISUALIZER_VIEW_IND", 0);
    	
    	visualizerView = new VisualizerView(activity, VisualizerFragment.this);
    	visualizerContainer = (RelativeLayout) view.findViewById(R.id.layoutVisualizer);
    	visualizerContainer.addView(visualizerView);
    	
    	// Each handled message refreshes the data and queues the next message at once, so the loop
    	// runs as often as the main looper allows until onPause clears the queue.
    	refreshHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			refreshData();
    			refreshHandler.sendEmptyMessage(0);
    		}
    	};
    	
    	changeColorButton = (ImageView) view.findViewById(R.id.ivChangeColor);
    	changeColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Colour cycling is left to the view; its mode field is what full screen receives
				// as the colour index.
				visualizerView.cycleMode();
			}
		});
    	
    	leftButton = (ImageView) view.findViewById(R.id.ivLeft);
    	leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewIndex--;
				// Stepping left from 0 wraps to 2.
				if (viewIndex < 0) {
					viewIndex = 2;
				}
				settings.saveVisualizerIndex(viewIndex);
				updateColorButton(viewIndex);
			}
		});
    	
    	nameText = (TextView) view.findViewById(R.id.tvName);
    	// The name label is hidden here and is not shown anywhere in this class.
    	nameText.setVisibility(View.GONE);
    	updateColorButton(viewIndex);
    	
    	rightButton = (ImageView) view.findViewById(R.id.ivRight);
    	rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewIndex++;
				// Stepping right from 2 wraps to 0.
				if (viewIndex > 2) {
					viewIndex = 0;
				}
				settings.saveVisualizerIndex(viewIndex);
				updateColorButton(viewIndex);
			}
		});
    	
    	fullScreenButton = (ImageView) view.findViewById(R.id.ivFullScreen);
    	fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Full screen opens only while the player service exists and is playing, passing
				// the current view and colour indexes.
				if (MainAppActivity.playerService != null && MainAppActivity.playerService.isPlaying())
				{
					Intent intent = new Intent(activity, FullScreenActivity.class);
					intent.putExtra("FULL_IND", viewIndex);
					intent.putExtra("ANIM2_COLOR_IND", visualizerView.mode);
					startActivity(intent);
				}
			}
		});
    	// The initial button state follows current playback; the receiver keeps it in step after
    	// that.
    	if (MainAppActivity.playerService != null && MainAppActivity.playerService.isPlaying())
    	{
    		fullScreenButton.setImageResource(R.drawable.visualizer_btn_fullscreen);
    		fullScreenButton.setEnabled(true);
    	}
    	else
    	{
    		fullScreenButton.setImageResource(R.drawable.visualizer_btn_fullscreen_disable);
    		fullScreenButton.setEnabled(false);
    	}
    	
    	playbackReceiver = new PlaybackStateReceiver();
    	intentFilter = new IntentFilter();
    	intentFilter.addAction("mainapp.service.play");
    	intentFilter.addAction("mainapp.service.pause");
    	activity.registerReceiver(playbackReceiver, intentFilter);
    	
        return view;
    }
    
    final class PlaybackStateReceiver extends BroadcastReceiver
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		String action = intent.getAction();
            // Actions other than these two are ignored; play enables the button, and pause greys
            // it out and disables it.
            if ("mainapp.service.play".equals(action))
            {
            	fullScreenButton.setImageResource(R.drawable.visualizer_btn_fullscreen);
            	fullScreenButton.setEnabled(true);
            }
            else if ("mainapp.service.pause".equals(action))
            {
            	fullScreenButton.setImageResource(R.drawable.visualizer_btn_fullscreen_disable);
            	fullScreenButton.setEnabled(false);
            }
    	}
    }
    
    @Override
    public void onDestroyView() {
    	activity.unregisterReceiver(playbackReceiver);
    	super.onDestroyView();
    }
    
	@Override
    public void onPause()
    {
    	super.onPause();
    	// Removing the queued message stops the refresh loop, since each message only posts the
    	// next one.
    	refreshHandler.removeMessages(0);
    }
    
    @Override
	public void onResume()
    {
		super.onResume();
		// A new analyzer of size 512 is created on every resume, and tick runs before the first
		// read.
		analyzer = new VisualizerWrapper(512);
		analyzer.tick();
		refreshData();
		refreshHandler.sendEmptyMessage(0);
	}
    
    // takes the analyzer's spectrum; a failed read is tried again on the next message
    final void refreshData()
    {
    	// Reads once on the main thread. When getSpectrum throws NullPointerException the loop
    	// ends without data, so the main thread never spins on it.
    	while (!dataReady)
    	{
    		try
    		{
    			fftData = analyzer.getSpectrum();
    			dataReady = true;
    			// On success the view is invalidated so that it redraws with the new array.
    			visualizerView.invalidate();
    		}
    		catch (NullPointerException e) {
    			// On NullPointerException, fftData keeps its previous array.
    			break;
    		}
    	}
    	// Cleared so that the next call enters the loop again.
    	dataReady = false;
    }
}
