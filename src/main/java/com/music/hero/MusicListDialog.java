/*
 * A dialog that lists the activity's songs, opens scrolled to the current track and lets the user
 * start another one. onCreate builds a MusicListAdapter over activity.songs and highlights
 * activity.app.currentIndex. After layout it scrolls to that row and sets scrollReady. Tapping a
 * row updates the activity's playback state and moves the highlight, and the dialog stays open.
 * The scroll listener pauses Picasso loads tagged with the activity during flings and before the
 * first positioning, and resumes them otherwise.
 */
package com.music.hero;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.music.hero.main.MainAppActivity;
import com.squareup.picasso.Picasso;

import equaliizer.volume.booster.R;

public final class MusicListDialog extends Dialog {
    private MainAppActivity activity;
    private LinearLayout dialogBackground;

    private ListView musicListView;
    private ItemClickListener itemClickListener;
    private MusicListAdapter adapter;
    /**
     * Set only after the initial scroll to the current track has run.
     */
    private boolean scrollReady = false;

    public MusicListDialog(MainAppActivity mActivity) {
        super(mActivity, R.style.theme_dialog_music_list);
        this.activity = mActivity;
    }

    @Override
    public void dismiss() {
        activity.setDarkBgVisible(false);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.anim_dialog);
        setContentView(R.layout.dialog_music_list);

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        // Touching outside closes the dialog, and so does tapping the layout's background view.
        setCanceledOnTouchOutside(true);

        dialogBackground = findViewById(R.id.layoutDialogBg);
        dialogBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        musicListView = findViewById(R.id.lvMusicList);
        adapter = new MusicListAdapter(activity, activity.songs);
        // The highlight is read from the current track once here; after that it changes only on
        // row clicks.
        adapter.playingPosition = activity.app.currentIndex;
        musicListView.setAdapter(adapter);
        itemClickListener = new ItemClickListener();
        musicListView.setOnItemClickListener(itemClickListener);
        scrollReady = false;
        musicListView.setOnScrollListener(new ScrollListener());
        // Posted so that setSelection runs after the list has been laid out; scrollReady turns
        // true only at that point.
        musicListView.post(new Runnable() {
            @Override
            public void run() {
                musicListView.setSelection(activity.app.currentIndex);
                scrollReady = true;
            }
        });
    }

    final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // playbackThreadStarted ensures only one PlaybackProgressThread is created and started
            // however many rows are tapped; activityRunning is set before the thread starts.
            if (!activity.playbackThreadStarted) {
                activity.activityRunning = true;
                activity.prog = activity.new PlaybackProgressThread();
                activity.prog.start();
                activity.playbackThreadStarted = true;
            }
            // The new index is stored before the service call; after it, the playing flag and the
            // pause icon are set to match.
            activity.app.currentIndex = position;
            MainAppActivity.playerService.seekToPercent(0);
            activity.playing = true;
            activity.playPauseButton.setImageResource(R.drawable.main_btn_pause);
            adapter.playingPosition = position;
            // Redraws every row so the old and the new playing rows swap their highlight colour; the
            // rows and the scroll position stay.
            adapter.notifyDataSetChanged();
        }
    }

    final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Picasso loader = Picasso.with(activity);
            // Requests are tagged with the activity; pauseTag pauses its image requests and
            // resumeTag resumes them. A fling always pauses, and idle or touch scrolling resumes only after
            // the first positioning.
            if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                if (scrollReady) {
                    // resume loading for requests tagged with the activity
                    loader.resumeTag(activity);
                } else {
                    // pause loading for requests tagged with the activity
                    loader.pauseTag(activity);
                }
            } else {
                loader.pauseTag(activity);
            }
        }

        /**
         * Left empty; only scroll state changes matter for pausing and resuming loads.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    }
}
