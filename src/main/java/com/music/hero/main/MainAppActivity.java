/*
 * Runs the player's main screen. It has a five-page pager with arrow buttons and a tab title,
 * playback controls, level meters driven by a visualizer spectrum, and a sliding side menu.
 * onCreate binds to PlayerMusicService. When the connection arrives, the binder is stored in the
 * static playerService, the song list is loaded from the application, the playlist is pushed to
 * the service and the visualizer starts. PlaybackProgressThread polls the service position every
 * 250 ms and posts message 32 to uiHandler. ProgressMessageCallback then updates the progress bar
 * and time texts on the UI thread, and calls next when the remaining time stops moving near the
 * end. songs, app.currentIndex, playing, seeking and currentPosition are shared between the click
 * handlers, that thread and the callback.
 */
package com.music.hero.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.music.hero.ActivityTracker;
import com.music.hero.AppPreferences;
import com.music.hero.AppRater;
import com.music.hero.AppState;
import com.music.hero.EqualizerService;
import com.music.hero.MainMenuDialog;
import com.music.hero.MainPagerAdapter;
import com.music.hero.MusicListDialog;
import com.music.hero.PrivacyPolicyActivity;
import com.music.hero.RefreshThread;
import com.music.hero.FontLoader;
import com.music.hero.TrackInfo;
import com.music.hero.VisualizerWrapper;
import com.music.hero.service.PlayerMusicApplication;
import com.music.hero.service.PlayerMusicService;

import equaliizer.volume.booster.R;

import java.util.ArrayList;

/**
 * Main activity of the application, holding the five pages of the view pager,
 * the player controls and the sliding menu.
 */
public class MainAppActivity extends AppCompatActivity {
    /**
     * Written by updateLevels from the smoothed meter levels, then scaled by the music stream
     * volume and floored at 0.05. It is public static, so code outside this activity can read it.
     */
    public static float volume = 0;
    /**
     * Created lazily on the first volume key press or the first updateLevels pass, whichever comes
     * first.
     */
    public AudioManager audioManager;
    /**
     * True while the user drags the progress bar. PlaybackProgressThread skips polling while it is
     * set, so the bar is not moved under the finger.
     */
    boolean seeking = false;
    /**
     * Static binder of the bound service. onServiceConnected sets it and onServiceDisconnected
     * sets it back to null. The click handlers call it without a null check, so they assume the
     * connection is already up.
     */
    public static EqualizerService playerService;
    /**
     * Replaced by a new instance on every startVisualizer call, which happens on resume and on
     * service connection.
     */
    private VisualizerWrapper visualizer;
    /**
     * Stopped through its running flag. onPause also joins it; startVisualizer only clears the
     * flag before starting a new one.
     */
    private RefreshThread loaderThread;
    /**
     * Smoothed meter levels. Each one is the average of the new reading and the previous smoothed
     * value, which is kept in the matching Prev field.
     */
    public float leftLevel;
    public float rightLevel;
    public float leftLevelPrev;
    public float rightLevelPrev;
    /**
     * Spectrum read by updateLevels, which indexes entries 0 to 511.
     */
    private int[] fftData;
    /**
     * Loop guard in updateLevels. It is set once a spectrum has been read and cleared at the end
     * of every call.
     */
    private boolean visualizerReady = false;

    // For volume
    private int currentVolume = -1;
    /**
     * -1 means the stream values have not been read yet. The lazy init blocks test for it.
     */
    private int maxVolume = -1;

    // Keeps the playback progress thread running.
    public boolean activityRunning;

    /**
     * Set by the first play, next or seek, so that those three handlers between them start at most
     * one PlaybackProgressThread.
     */
    public boolean playbackThreadStarted;
    /**
     * Points at app.songs and is refreshed on service connection and on rescan. When it is null or
     * empty, play can only pause, while next and seek do nothing.
     */
    public ArrayList<TrackInfo> songs;

    /**
     * The adapter used in the view pager.
     */
    private MainPagerAdapter pagerAdapter;

    /**
     * Holds five pages, indexes 0 to 4. The title, the arrows and the main menu dialog all depend
     * on the current index.
     */
    public CustomViewPager viewPager;
    private TextView tabNameText;

    private TextView leftLabel;
    private TextView rightLabel;

    /**
     * Left and right level meters. updateLevels sets their values and timeHandler redraws them.
     */
    DrawingSeekBar leftSeekBar;
    DrawingSeekBar rightSeekBar;

    private TextView songNameText;

    public ImageButton playPauseButton;
    private ImageButton playModeButton;

    /**
     * Created again on every tap of the list button or the song name.
     */
    MusicListDialog songListDialog;

    public PlaybackProgressThread prog;

    private ImageButton nextButton;
    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * Its progress is written as a percent from 0 to 100 by ProgressMessageCallback.
     * onProgressChanged divides by getMax() to turn the value back into a time.
     */
    SeekBar progressBar;
    TextView currentTimeText;
    private TextView totalTimeText;

    private ImageButton menuButton;
    MainMenuDialog mainMenuDialog;

    private ImageButton listButton;

    private ImageButton slidingMenuButton;

    /**
     * Dimming overlay. It is shown while a dialog or the sliding menu is open and hidden when the
     * menu closes.
     */
    private View darkBgView;


    /**
     * Application object holding the song list and currentIndex. Every handler here reads the
     * current song through it.
     */
    public PlayerMusicApplication app;
    public Intent serviceIntent;

    /**
     * Created in onCreate, so uiHandler is bound to the UI thread's looper and its messages are
     * handled there, even though the progress thread posts them.
     */
    private Handler.Callback progressCallback;
    private Handler uiHandler;
    /**
     * The activity's own view of playback. The handlers below set it without asking the service,
     * while the rescan handler asks playerService.isPlaying() directly.
     */
    public boolean playing;
    private PlayerServiceConnection serviceConnection;

    /**
     * Written by PlaybackProgressThread on its own thread and read by ProgressMessageCallback on
     * the UI thread. Negative values are treated as 0.
     */
    private int currentPosition;
    /**
     * 1 is repeat all, 2 is shuffle and 3 is repeat one. It is read from preferences in onCreate
     * and copied into PlayerMusicService.playMode when the service connects.
     */
    int playMode;
    private AppPreferences prefs;


    private BroadcastReceiver songChangeReceiver;
    private IntentFilter songChangeFilter;
    /**
     * Redraws the meters for updateLevels, at most once every 35 ms.
     */
    private Handler timeHandler;
    private AppState appState;

    /**
     * lastUpdateTime is the time of the latest meter message and lastInvalidateTime the time of
     * the last redraw. Both are used only by timeHandler.
     */
    long lastUpdateTime;
    long lastInvalidateTime;

    /**
     * Side menu with the more, share, feedback, policy and scan entries. Back closes it, and its
     * open and close events show or hide darkBgView.
     */
    SlidingMenu slidingMenu;
    private TextView titleText;
    private TextView moreText;
    private TextView shareText;
    private TextView feedbackText;
    private TextView policyText;
    private LinearLayout moreLayout;
    private LinearLayout shareLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout policyLayout;

    /**
     * Scan entry in the side menu. Tapping it reloads the song list.
     */
    private LinearLayout scanLayout;
    private TextView scanText;

    /**
     * Update two navigation buttons: 1. Prevent cycling in navigation; 2. Show
     * a disabled button when the navigation is stopped at the beginning or end.
     */
    final void updateNavButtons() {
        // Example: on page 0 the left arrow is disabled. On page 4 (5 - 1) the right arrow is
        // disabled. On pages 1 to 3 both arrows are enabled.
        if (viewPager.getCurrentItem() <= 0) {
            leftButton.setEnabled(false);
            leftButton.setImageResource(R.drawable.main_btn_left_disable);
            rightButton.setEnabled(true);
            rightButton.setImageResource(R.drawable.main_btn_right);
        } else if (viewPager.getCurrentItem() >= 5 - 1) {
            rightButton.setEnabled(false);
            rightButton.setImageResource(R.drawable.main_btn_right_disable);
            leftButton.setEnabled(true);
            leftButton.setImageResource(R.drawable.main_btn_left);
        } else {
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
            leftButton.setImageResource(R.drawable.main_btn_left);
            rightButton.setImageResource(R.drawable.main_btn_right);
        }
    }

    /**
     * Sets the play mode icon from playMode. Any value other than 1, 2 or 3 leaves the current
     * icon unchanged.
     */
    final void updatePlayModeIcon() {
        // Repeat all
        if (playMode == 1)
            playModeButton.setImageResource(R.drawable.main_btn_repeat_all);
            // Shuffle
        else if (playMode == 2)
            playModeButton.setImageResource(R.drawable.main_btn_shuffle);
            // Repeat
        else if (playMode == 3)
            playModeButton.setImageResource(R.drawable.main_btn_repeat_one);
    }

    /**
     * Update the tab name on the tilte according to the page index
     */
    final void updateTabTitle() {
        // Page 0 is visualizer, 1 is mode, 2 is boost, 3 is equalizer and 4 is effect. Any other
        // index leaves the title text unchanged.
        int index = viewPager.getCurrentItem();
        if (index == 3) {
            tabNameText.setText(R.string.main_equalizer);
        } else if (index == 4) {
            tabNameText.setText(R.string.main_effect);
        } else if (index == 1) {
            tabNameText.setText(R.string.main_mode);
        } else if (index == 0) {
            tabNameText.setText(R.string.main_visualizer);
        } else if (index == 2) {
            tabNameText.setText(R.string.main_boost);
        }
    }

    /**
     * This method actually do multiple predefined works:
     * 1. Initialize the {@link ViewPager}
     * 2. Initialize the seek bar used to display the volume change.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainapp);
        // Drops the window background drawable, so only the layout's own background is drawn
        // behind the content.
        getWindow().setBackgroundDrawable(null);

        // Resets both static pending ids to "-1" on every create, before the rest of the setup
        // runs.
        AppState.pendingId = "-1";
        AppState.pendingSubId = "-1";
        AppRater.init(this);
        appState = new AppState(this);
        // Shows the splash layout at once and hides it after 3 s. The rest of onCreate keeps
        // running on the UI thread in the meantime.
        new SplashTask().execute();
        prefs = new AppPreferences(this);

        slidingMenuButton = (ImageButton) findViewById(R.id.btnSlidingMenu);
        slidingMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The menu can only be opened with this button, because touch mode is set to none
                // below.
                slidingMenu.toggle();
            }
        });

        tabNameText = (TextView) findViewById(R.id.tvTabName);
        tabNameText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));
        leftButton = (ImageButton) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Example: from page 0 the index is -1, which wraps round to 4.
                int index = viewPager.getCurrentItem() - 1;
                if (index < 0) {
                    index = 4;
                }
                viewPager.setCurrentItem(index);
            }
        });
        rightButton = (ImageButton) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Example: from page 4 the index is 5, which wraps round to 0.
                int index = viewPager.getCurrentItem() + 1;
                if (index == 5) {
                    index = 0;
                }
                viewPager.setCurrentItem(index);
            }
        });

        menuButton = (ImageButton) findViewById(R.id.btnMainMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new dialog is made on each tap and is given the page that is showing now.
                mainMenuDialog = new MainMenuDialog(MainAppActivity.this, viewPager.getCurrentItem());
                mainMenuDialog.show();
                setDarkBgVisible(true);
            }
        });

        viewPager = (CustomViewPager) findViewById(R.id.vPager);
        // The pager is put in its scan-scroll mode before the adapter is attached.
        viewPager.setScanScroll(true);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The app opens on page 2. The listener is added after this call, which is why
        // updateNavButtons is called by hand below.
        viewPager.setCurrentItem(2);

        // Add a listener to handle the change between different pages of fragments.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Keeps the title and the arrow states in step with the page that was just
                // selected.
                updateTabTitle();
                updateNavButtons();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Also refreshes the arrows whenever a drag starts, settles or ends.
                updateNavButtons();
            }
        });

        // Sets the arrow states for the starting page 2, which was chosen before the listener
        // existed.
        updateNavButtons();


        /**
         * Fill in the values to the VU meter and song name.
         */
        songNameText = (TextView) findViewById(R.id.tvSongName);
        songNameText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));

        leftLabel = (TextView) findViewById(R.id.tvL);
        leftLabel.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));
        rightLabel = (TextView) findViewById(R.id.tvR);
        rightLabel.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));

        leftSeekBar = (DrawingSeekBar) findViewById(R.id.dsbL);
        rightSeekBar = (DrawingSeekBar) findViewById(R.id.dsbR);
        playModeButton = (ImageButton) findViewById(R.id.btnPlayMode);
        playModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cycles 1 to 2 to 3 and back to 1. Each step is saved to preferences, shown on
                // the icon and sent to the service, so the service must already be connected.
                if (playMode == 1) {
                    playMode = 2;
                    AppPreferences.setPlayMode(2);
                } else if (playMode == 2) {
                    playMode = 3;
                    AppPreferences.setPlayMode(3);
                } else if (playMode == 3) {
                    playMode = 1;
                    AppPreferences.setPlayMode(1);
                }
                updatePlayModeIcon();
                playerService.setPlayMode(playMode);
            }
        });
        // Reads the saved mode, defaulting to 1 (repeat all) when none is stored.
        playMode = AppPreferences.preferences.getInt("KEY_PLAY_MODE", 1);
        updatePlayModeIcon();
        listButton = (ImageButton) findViewById(R.id.btnList);
        listButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the song list and dims the screen behind it.
                songListDialog = new MusicListDialog(MainAppActivity.this);
                songListDialog.show();
                setDarkBgVisible(true);
            }
        });

        // Tapping the song name area opens the same list dialog as the list button.
        findViewById(R.id.song_name_screen).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                songListDialog = new MusicListDialog(MainAppActivity.this);
                songListDialog.show();
                setDarkBgVisible(true);
            }
        });

        playPauseButton = (ImageButton) findViewById(R.id.btnPlayPause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no songs, the button can only pause: it stops playback if the UI thinks it
                // is playing, and otherwise does nothing.
                if (null == songs || songs.size() == 0) {
                    if (playing) {
                        playerService.pause();
                        playPauseButton.setImageResource(R.drawable.main_btn_play);
                        playing = false;
                    }
                    return;
                }
                // The first real play starts the progress thread. activityRunning must be true
                // before start, because the thread's loop exits as soon as it reads false.
                if (!playbackThreadStarted) {
                    activityRunning = true;
                    prog = new PlaybackProgressThread();
                    prog.start();
                    playbackThreadStarted = true;
                }
                // Pause
                if (playing) {
                    playerService.pause();
                    playPauseButton.setImageResource(R.drawable.main_btn_play);
                    playing = false;
                } else {
                    playerService.play();
                    playPauseButton.setImageResource(R.drawable.main_btn_pause);
                    playing = true;
                }
            }
        });
        nextButton = (ImageButton) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Next does nothing when there are no songs.
                if (null == songs || songs.size() == 0) {
                    return;
                }
                // The same lazy thread start as play, so the first next also begins progress
                // updates.
                if (!playbackThreadStarted) {
                    activityRunning = true;
                    prog = new PlaybackProgressThread();
                    prog.start();
                    playbackThreadStarted = true;
                }
                // next is followed by the pause icon and playing set to true, so the UI treats
                // the next song as playing.
                playerService.next();
                playPauseButton.setImageResource(R.drawable.main_btn_pause);
                playing = true;
            }
        });
        // Current time label. onProgressChanged and ProgressMessageCallback both write to it.
        currentTimeText = (TextView) findViewById(R.id.tvSongCurrentTime);
        currentTimeText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));
        progressBar = (SeekBar) findViewById(R.id.sbProgress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking does nothing when there are no songs.
                if (null == songs || songs.size() == 0) {
                    return;
                }
                // An index past the end, for example after a rescan shrank the list, is reset to
                // the first song.
                if (app.currentIndex >= songs.size()) {
                    app.currentIndex = 0;
                }
                // Clearing seeking before the seek lets the progress thread resume polling on its
                // next pass.
                seeking = false;
                // The progress value is passed straight on as a percent of the track.
                playerService.seekToPercent(seekBar.getProgress());
                playPauseButton.setImageResource(R.drawable.main_btn_pause);
                playing = true;
                // A seek also counts as starting playback, so it starts the progress thread if
                // play or next have not.
                if (!playbackThreadStarted) {
                    activityRunning = true;
                    prog = new PlaybackProgressThread();
                    prog.start();
                    playbackThreadStarted = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses position polling for as long as the finger is on the bar.
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for user drags and for setProgress calls from
                // ProgressMessageCallback. With no songs the label shows 00:00.
                if (null == songs || songs.size() == 0) {
                    currentTimeText.setText("00:00");
                    return;
                }
                // The same reset to song 0 as in onStopTrackingTouch, so that songs.get below
                // stays in range.
                if (app.currentIndex >= songs.size()) {
                    app.currentIndex = 0;
                }
                long audioLength = songs.get(app.currentIndex).duration;
                // Example: progress 50 with max 100 and duration 200000 gives formatTime(100000).
                // A progress above 100 or below 0 shows the time for 0.
                String timeString = FontLoader.formatTime((long) ((progress > 100 || progress < 0 ? 0 : progress) * 1.0f / progressBar.getMax() * audioLength));
                currentTimeText.setText(timeString);
            }
        });
        totalTimeText = (TextView) findViewById(R.id.tvSongTotalTime);
        totalTimeText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));

        // Init
        darkBgView = findViewById(R.id.viewDarkBg);
        // The overlay starts hidden until a dialog or the menu opens.
        darkBgView.setVisibility(View.INVISIBLE);

        // Sets the title for the starting page 2, since no page event has fired yet.
        this.updateTabTitle();
        /**
         * MISC Initialisation
         */

        this.app = (PlayerMusicApplication) this.getApplication();
        // The callback does the work for uiHandler. Both are made here so that handling stays on
        // the UI thread.
        this.progressCallback = new ProgressMessageCallback();
        this.uiHandler = new Handler(this.progressCallback);

        this.serviceIntent = new Intent(this, PlayerMusicService.class);
        this.serviceConnection = new PlayerServiceConnection();
        // BIND_AUTO_CREATE starts the service if needed. playerService stays unset until
        // onServiceConnected runs later on the main thread.
        this.bindService(this.serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);

        // Register a receiver listening to song change event from the service,
        // which will make changes to UI.
        this.songChangeReceiver = new SongChangeReceiver();
        // Only mainapp.service.play is listened for. The receiver is unregistered in onDestroy.
        this.songChangeFilter = new IntentFilter();
        this.songChangeFilter.addAction("mainapp.service.play");
        this.registerReceiver(this.songChangeReceiver, songChangeFilter);

        // The no-argument Handler binds to the UI thread's looper, so a message 0 from
        // updateLevels, which RefreshThread may also call, results in the redraw running on the UI
        // thread.
        timeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                lastUpdateTime = System.currentTimeMillis();
                // Example: a redraw at t=1000 skips messages at 1020 and 1030, and redraws again
                // at 1040, since 40 > 35. lastInvalidateTime starts at 0, so the first message
                // always redraws.
                if (lastUpdateTime - lastInvalidateTime > 35) {
                    lastInvalidateTime = lastUpdateTime;
                    leftSeekBar.invalidate();
                    rightSeekBar.invalidate();
                }
            }
        };

        slidingMenu = new SlidingMenu(this);
        // Swiping on the content never opens the menu. Only the menu button and the menu entries
        // toggle it, and back closes it.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setBehindScrollScale(0.75f);
        // Shadow drawn at the menu's edge while it slides.
        slidingMenu.setShadowDrawable(R.drawable.sliding_shadow);
        // The menu is not laid out yet, so the shadow width is taken from the screen's width,
        // which the attached menu spans.
        slidingMenu.setShadowWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.25f));
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_offset);
        // Attaches the menu to this activity's content, so the whole screen slides when it opens.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setMenu(R.layout.sliding_view);
        // These listeners keep the dimming overlay in step with the menu's open state.
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                setDarkBgVisible(true);
            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                setDarkBgVisible(false);
            }
        });

        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));
        moreText = (TextView) findViewById(R.id.tvMore);
        moreText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));
        shareText = (TextView) findViewById(R.id.tvShare);
        shareText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));
        feedbackText = (TextView) findViewById(R.id.tvFeedback);
        feedbackText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));
        policyText = (TextView) findViewById(R.id.tvPolicy);
        policyText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));
        scanText = (TextView) findViewById(R.id.tvScan);
        scanText.setTypeface(FontLoader.getExtraBoldTypeface(MainAppActivity.this));

        moreLayout = (LinearLayout) findViewById(R.id.layoutMore);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rating page through AppRater, then closes the menu.
                AppRater.openRatePage(MainAppActivity.this);
                slidingMenu.toggle();
            }
        });
        shareLayout = (LinearLayout) findViewById(R.id.layoutShare);
        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception while building or launching the share chooser is swallowed, and
                // the menu still closes afterwards.
                try {
                    Intent shareintent = new Intent(Intent.ACTION_SEND);
                    shareintent.setType("text/plain");
                    shareintent.putExtra(Intent.EXTRA_SUBJECT, AppRater.appTitle);
                    // The shared text is the recommendation string followed by the store link
                    // built from AppRater.appPackageName.
                    String overview = '\n' + getString(R.string.recommend_to_friends) + "\n\n";
                    shareintent.putExtra(Intent.EXTRA_TEXT,
                            overview + "https://play.google.com/store/apps/details?id="
                                    + AppRater.appPackageName + " \n\n");
                    startActivity(Intent.createChooser(shareintent,
                            getString(R.string.choose_one)));

                } catch (Exception x) {
                }
                slidingMenu.toggle();
            }
        });
        feedbackLayout = (LinearLayout) findViewById(R.id.layoutFeedback);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts an email chooser with the app title as subject, shows a toast and closes
                // the menu.
                Intent sendFeedback = new Intent(
                        Intent.ACTION_SEND);
                sendFeedback.setType("text/email");
                sendFeedback.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"support@app.example"});
                sendFeedback.putExtra(Intent.EXTRA_SUBJECT,
                        AppRater.appTitle);
                sendFeedback.putExtra(Intent.EXTRA_TEXT,
                        "Feedback for " + AppRater.appTitle + ":");
                startActivity(Intent.createChooser(sendFeedback, "Feedback:"));
                Toast.makeText(MainAppActivity.this,
                        getString(R.string.msg_feedback_toast),
                        Toast.LENGTH_LONG).show();
                slidingMenu.toggle();
            }
        });
        policyLayout = (LinearLayout) findViewById(R.id.layoutPolicy);
        policyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the privacy policy screen, then closes the menu.
                startActivity(new Intent(MainAppActivity.this, PrivacyPolicyActivity.class));
                slidingMenu.toggle();
            }
        });
        scanLayout = (LinearLayout) findViewById(R.id.layoutScan);
        scanLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan runs on the UI thread between the two toasts, so the "done" toast
                // appears only after loadSongs has returned.
                Toast.makeText(MainAppActivity.this, R.string.scanning_songs, Toast.LENGTH_SHORT).show();
                // Remembers the path of the current song so the rescan can tell whether the track
                // under the index changed.
                String currentPath = "";
                // The path stays empty when there are no songs or the index is already out of
                // range.
                if ((songs != null) && (songs.size() > 0)) {
                    if (app.currentIndex < songs.size()) {
                        currentPath = songs.get(app.currentIndex).path;
                    }
                }
                // loadSongs replaces app.songs, so the local reference is taken again and the
                // service is told to pick up the new list.
                app.loadSongs();
                songs = app.songs;
                playerService.updatePlaylist();
                // Calls next only if the service is playing and the index is now past the end or
                // points at another song.
                if (songs != null) {
                    // Example: index 5 and a rescan that finds 3 songs gives 5 >= 3, so a playing
                    // service moves on with next.
                    if (app.currentIndex >= songs.size()) {
                        if (playerService.isPlaying()) {
                            playerService.next();
                        }
                    } else if (!songs.get(app.currentIndex).path.equals(currentPath)
                            && playerService.isPlaying()) {
                        playerService.next();
                    }
                }
                // The menu closes after the toast, whether or not next was called.
                Toast.makeText(MainAppActivity.this, R.string.scanning_done, Toast.LENGTH_SHORT).show();
                slidingMenu.toggle();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes any pending messages with these codes from appState's handler, so none of them
        // run after the activity is gone.
        AppState appState = this.appState;
        for (int what : new int[]{
                0, 1, 2, 3, 4, 11, 12, 13, 5, 14, 6}) {
            appState.handler.removeMessages(what);
        }
        // Runs once per install: the first destroy sets the flag under prefKey and sends an
        // "updateok" event carrying the value of the "uupted" preference.
        if (!AppRater.getBooleanPref(appState.context, appState.prefKey)) {
            AppRater.putBoolean(appState.context, appState.prefKey, true);
            AppRater.sendEvent(appState.context, "updateok", ""
                    + AppRater.getBooleanPref(appState.context, "uupted"));
        }
        // Stops the progress thread's loop. The thread sees this on its next check, within about
        // 250 ms.
        activityRunning = false;
        // Undoes the receiver registration and the service binding made in onCreate.
        this.unregisterReceiver(this.songChangeReceiver);
        this.unbindService(this.serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Back first closes an open menu. Otherwise it shows the rating dialog when that is not
        // dismissed and a network is available. Failing both, it sends the home intent, so the
        // activity goes to the background instead of finishing.
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // break leads to the final return true, so the key is consumed.
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.toggle();
                    break;
                } else if (!AppRater.isRateDismissed(MainAppActivity.this) && AppRater.isNetworkAvailable(this)) {
                    // donotshowrate is stored before the dialog is built, so it is set no matter
                    // what the user picks.
                    AppRater.putBoolean(MainAppActivity.this, "donotshowrate", true);
                    // First dialog, built from music_rateapp, asks whether the user wants to rate
                    // the app.
                    final Dialog dialog = new Dialog(MainAppActivity.this, R.style.dialog);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    LinearLayout view = (LinearLayout) inflater.inflate(
                            R.layout.music_rateapp, null);
                    ((TextView) view.findViewById(R.id.rate_title1))
                            .setText(R.string.rate_title1);
                    ((TextView) view.findViewById(R.id.rate_title1))
                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                    ((TextView) view.findViewById(R.id.rate_title2))
                            .setText(R.string.rate_title2);
                    ((TextView) view.findViewById(R.id.rate_title2))
                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                    ((TextView) view.findViewById(R.id.rate_yes_tv))
                            .setText(R.string.rate_ok);
                    ((TextView) view.findViewById(R.id.rate_yes_tv))
                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                    ((RelativeLayout) view.findViewById(R.id.rate_yes))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Yes closes the question dialog and opens the star rating
                                    // dialog in its place.
                                    dialog.dismiss();
                                    final Dialog dialog2 = new Dialog(
                                            MainAppActivity.this,
                                            R.style.dialog);
                                    LayoutInflater yes_inflater =
                                            (LayoutInflater) getSystemService(
                                                    LAYOUT_INFLATER_SERVICE);
                                    LinearLayout yes_layout = (LinearLayout) yes_inflater
                                            .inflate(
                                                    R.layout.music_rate_star,
                                                    null);
                                    ((TextView) yes_layout
                                            .findViewById(R.id.rate_title2))
                                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                                    RatingBar starbar = ((RatingBar) yes_layout
                                            .findViewById(R.id.rate_starbar));
                                    // A rating above 4 sends "5stars", shows the store toast and
                                    // calls rateAndNeverAskAgain. Any lower rating sends the
                                    // truncated value. Example: 3.5 gives count 3 and sends
                                    // "3stars".
                                    starbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                        @Override
                                        public void onRatingChanged(
                                                RatingBar ratingBar,
                                                float rating,
                                                boolean fromUser) {
                                            int count = (int) ratingBar
                                                    .getRating();
                                            float countf = ratingBar
                                                    .getRating();
                                            if (countf > 4) {
                                                AppRater.sendEvent(MainAppActivity.this, "rate", "5stars");
                                                Toast.makeText(
                                                        MainAppActivity.this,
                                                        R.string.rate_on_play,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                                AppRater.rateAndNeverAskAgain(MainAppActivity.this);
                                            } else {
                                                AppRater.sendEvent(MainAppActivity.this, "rate", count
                                                        + "stars");
                                                Toast.makeText(
                                                        MainAppActivity.this,
                                                        R.string.rate_tanks_rate,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                            // The star dialog closes after any rating change.
                                            dialog2.dismiss();
                                        }
                                    });
                                    ((TextView) yes_layout
                                            .findViewById(R.id.rate_star_no))
                                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                                    ((TextView) yes_layout
                                            .findViewById(R.id.rate_star_no))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog2.dismiss();
                                                    // Declining from the star dialog only closes it and
                                                    // records "no_thanks".
                                                    AppRater.sendEvent(MainAppActivity.this, "rate", "no_thanks");
                                                }
                                            });
                                    // The star dialog uses the same cancel settings as the first
                                    // dialog.
                                    dialog2.setContentView(yes_layout);
                                    dialog2.setCanceledOnTouchOutside(true);
                                    dialog2.setCancelable(false);
                                    dialog2.show();
                                }
                            });
                    ((TextView) view
                            .findViewById(R.id.rate_cancel_tv))
                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                    ((TextView) view
                            .findViewById(R.id.rate_cancel_tv))
                            .setText(R.string.rete_no);
                    ((RelativeLayout) view.findViewById(R.id.rete_no))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // No closes the question dialog, records "sendfeedback" and
                                    // opens a second music_rateapp dialog with the feedback texts.
                                    dialog.dismiss();
                                    AppRater.sendEvent(MainAppActivity.this, "rate", "sendfeedback");
                                    final Dialog dialog2 = new Dialog(MainAppActivity.this, R.style.dialog);
                                    LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    LinearLayout view2 = (LinearLayout) inflater2.inflate(
                                            R.layout.music_rateapp, null);
                                    ((TextView) view2.findViewById(R.id.rate_title1))
                                            .setText(R.string.rate_feedback_title1);
                                    ((TextView) view2.findViewById(R.id.rate_title1))
                                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                                    ((TextView) view2.findViewById(R.id.rate_title2))
                                            .setText(R.string.rate_feedback_title2);
                                    ((TextView) view2.findViewById(R.id.rate_title2))
                                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                                    ((TextView) view2.findViewById(R.id.rate_yes_tv))
                                            .setText(R.string.rate_feedback_ok);
                                    ((TextView) view2.findViewById(R.id.rate_yes_tv))
                                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                                    ((RelativeLayout) view2.findViewById(R.id.rate_yes))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Builds the same email chooser and toast as the
                                                    // side menu's feedback entry.
                                                    dialog2.dismiss();
                                                    Intent sendFeedback = new Intent(Intent.ACTION_SEND);
                                                    sendFeedback.setType("text/email");
                                                    sendFeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                                                    sendFeedback.putExtra(Intent.EXTRA_SUBJECT, AppRater.appTitle);
                                                    sendFeedback.putExtra(Intent.EXTRA_TEXT, "Feedback for " + AppRater.appTitle + ":");
                                                    startActivity(Intent.createChooser(sendFeedback, "Feedback:"));
                                                    Toast.makeText(MainAppActivity.this, getString(R.string.msg_feedback_toast), Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            });
                                    ((TextView) view2.findViewById(R.id.rate_cancel_tv))
                                            .setTypeface(FontLoader.getGothamMediumTypeface(MainAppActivity.this));
                                    ((TextView) view2.findViewById(R.id.rate_cancel_tv))
                                            .setText(R.string.rate_feedback_no);
                                    ((RelativeLayout) view2.findViewById(R.id.rete_no))
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Declining feedback only closes the dialog.
                                                    dialog2.dismiss();
                                                }
                                            });
                                    dialog2.setContentView(view2);
                                    dialog2.setCanceledOnTouchOutside(true);
                                    dialog2.setCancelable(false);
                                    dialog2.show();
                                }
                            });
                    // The content is set after every view and listener inside it is ready.
                    dialog.setContentView(view);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // Sends the user to the home screen instead of finishing the activity.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addCategory(Intent.CATEGORY_HOME);
                    MainAppActivity.this.startActivity(i);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Lazy init. The inner -1 check only matters the first time, because both values
                // are read again below on every press.
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (currentVolume == -1 || maxVolume == -1) {
                        currentVolume = audioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        maxVolume = audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                // Lowers the music stream by one step. Example: at 0 the result is -1, which is
                // clamped back to 0.
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume -= 1;
                if (currentVolume < 0) currentVolume = 0;
                // Flags 0 means no system volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                // Sends mode.bc.action with no extras after every step.
                sendBroadcast(new Intent("mode.bc.action"));
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (currentVolume == -1 || maxVolume == -1) {
                        currentVolume = audioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        maxVolume = audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                // The maximum is read again on each press. Example: with max 15 and current 15 the
                // result is 16, which is clamped to 15.
                maxVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume += 1;
                if (currentVolume > maxVolume)
                    currentVolume = maxVolume;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                // The same broadcast as volume down.
                sendBroadcast(new Intent("mode.bc.action"));
                return true;
            default:
                // All other keys go to the default handling.
                return super.onKeyDown(key, event);
        }
        // Only reached through the break in the back key's close-menu branch.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
        // Static notice that an activity has paused.
        AppState.onActivityPause();
        // Capture is turned off on pause only when a visualizer exists and is supported.
        if (visualizer != null && !visualizer.unsupported) {
            if (playerService != null) {
                try {
                    // Turning capture off can fail; the exception is printed and ignored.
                    playerService.disableCapture();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Stops the refresh thread and waits for it to end, so no meter update runs while paused.
        // onResume always sets loaderThread before the first pause. An interrupt during the join
        // is ignored.
        try {
            loaderThread.running = false;
            loaderThread.join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
        // Marks appState as active again before the visualizer restarts.
        appState.paused = false;
        // Builds a new visualizer and refresh thread on every resume.
        this.startVisualizer();
    }

    /**
     * Makes a new visualizer with 512 values, takes a first reading and starts a fresh refresh
     * thread. It runs both on resume and on service connection, and each run stops and replaces
     * loaderThread.
     */
    private void startVisualizer() {
        // The old thread is only told to stop, not joined, so it may finish its current pass while
        // the new one starts.
        if (loaderThread != null) {
            loaderThread.running = false;
        }
        visualizer = new VisualizerWrapper(512);
        // Ticks the visualizer once before the first level read.
        visualizer.tick();
        updateLevels();
        loaderThread = new RefreshThread(this);
        // running must be true before start, or the thread's loop would not run.
        loaderThread.running = true;
        loaderThread.start();
    }

    /**
     * Reads one spectrum and turns it into left and right meter levels plus the static volume
     * value. It runs on the UI thread only through startVisualizer; RefreshThread may call it
     * again. A NullPointerException in getSpectrum or the reads after it ends the loop without
     * new levels, and the next call reads again. visualizerReady is cleared at the end so the next
     * call reads a fresh spectrum.
     */
    public final void updateLevels() {
        if (visualizer != null) {
            // Normally runs once, because visualizerReady becomes true right after the read. It
            // only ends early through the NullPointerException break.
            while (!visualizerReady) {
                try {
                    fftData = visualizer.getSpectrum();
                    visualizerReady = true;
                    // The peak of each half of the spectrum drives the left and right meters.
                    for (int c = 0; c < 2; c++) {
                        int max = 0;
                        // For c=0 the range is 0 to 255; for c=1 it is 256 up to 256 + 256 = 512,
                        // so 256 to 511.
                        for (int i = c * 256; i < c * 512 / 2 + 256; i++) {
                            if (Math.abs(fftData[i]) > max) {
                                max = Math.abs(fftData[i]);
                            }
                        }
                        // Example: a peak of 31 gives 372, and 372 / 93 is 4 in integer division.
                        // With a previous level of 2, the smoothed level becomes (2 + 4) / 2 = 3.
                        int mx = max * 12;
                        if (c == 0) {
                            // mx / 93 is an int division done before the float assignment, so each
                            // raw level is a whole number before it is averaged.
                            leftLevel = mx / 93;
                            float sum = leftLevelPrev + leftLevel;
                            leftLevel = (sum) / 2;
                            leftLevelPrev = leftLevel;
                        } else {
                            rightLevel = mx / 93;
                            float sum = rightLevelPrev + rightLevel;
                            rightLevel = sum / 2;
                            rightLevelPrev = rightLevel;
                        }
                    }
                    // Only sets the values. The redraw waits for timeHandler's message below.
                    leftSeekBar.setValue(leftLevel);
                    rightSeekBar.setValue(rightLevel);
                    timeHandler.sendEmptyMessage(0);
                    // rightLevelPrev equals rightLevel after the loop. Example: left 3 and right 5
                    // give (3 + 5) / 2 / 15 ≈ 0.267.
                    volume = (leftLevel + rightLevelPrev) / 2f / 15;

                    // The same lazy init as the volume keys. currentVolume is not read again here,
                    // so it holds the first value read or the last one set by a volume key.
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (currentVolume == -1 || maxVolume == -1) {
                            currentVolume = audioManager
                                    .getStreamVolume(AudioManager.STREAM_MUSIC);
                            maxVolume = audioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                    // Example: 0.267 at current volume 5 with max 15 becomes 0.267 / 5 * 15 ≈ 0.8.
                    // At volume 0 the divisor is 0.05, which avoids dividing by zero.
                    if (currentVolume == 0)
                        volume = (volume * 1.0f / 0.05f) * maxVolume;
                    else
                        volume = (volume * 1.0f / currentVolume) * maxVolume;
                    // Floors the result, so volume never drops below 0.05 after a successful read.
                    if (volume < 0.05f)
                        volume = 0.05f;
                } catch (NullPointerException e) {
                    // A null spectrum or meter leaves the loop with the levels set so far.
                    break;
                }
            }
        }
        // Cleared on every exit, so the next call reads a fresh spectrum.
        visualizerReady = false;
    }

    /**
     * Set the darkBgView visibility.
     *
     * @param visible
     */
    public final void setDarkBgVisible(boolean visible) {
        // INVISIBLE, rather than GONE, keeps the overlay's place in the layout.
        if (visible) {
            darkBgView.setVisibility(View.VISIBLE);
        } else {
            darkBgView.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * Playback Progress Thread for Updating PlayBack Progress Seek bar and
     * Progress Text
     */
    public final class PlaybackProgressThread extends Thread {
        public PlaybackProgressThread() {
        }

        @Override
        public final void run() {
            // Runs until onDestroy clears activityRunning. Nothing else stops it.
            while (activityRunning) {
                // update the position only when not seeking.
                if (!seeking) {
                    // Reads the service position from this background thread. It needs
                    // playerService to be non-null, which holds once a handler has started the
                    // thread.
                    currentPosition = playerService.getCurrentPosition();
                    if (playing) {
                        // 32 asks the progress callback to refresh the progress bar
                        uiHandler.sendEmptyMessage(32);
                    }
                }
                try {
                    // Sets the 250 ms polling period.
                    Thread.sleep(250);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The thread was built without a Runnable, so Thread.run here returns at once.
                super.run();
            }
        }
    }

    final class PlayerServiceConnection implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Casts the binder straight to EqualizerService, so the service must return that
            // binder type.
            MainAppActivity.playerService = (EqualizerService) service;
            // Songs are loaded before updatePlaylist, so the service picks up the fresh list.
            app.loadSongs();
            songs = app.songs;
            MainAppActivity.playerService.updatePlaylist();
            // Publishes the audio session, the active flag and the play mode through
            // PlayerMusicService's static fields.
            PlayerMusicService.audioSession = MainAppActivity.playerService.getAudioSessionId();
            PlayerMusicService.isActive = true;
            PlayerMusicService.playMode = playMode;
            // Restarts the visualizer now that the service is up, replacing the one created in
            // onResume.
            MainAppActivity.this.startVisualizer();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clears the binder when the service connection drops.
            MainAppActivity.playerService = null;
        }
    }

    final class SongChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Shows the title at app.currentIndex. songs must be loaded and the index in range
            // when the broadcast arrives.
            if ("mainapp.service.play".equals(intent.getAction())) {
                songNameText.setText(songs.get(app.currentIndex).title);
            }
        }
    }

    final class ProgressMessageCallback implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message msg) {
            // With no songs every message is ignored. The callback always returns false.
            if (null == songs || songs.size() == 0) {
                return false;
            }
            switch (msg.what) {
                case 32:

                    // Resets an out-of-range index to 0, as the seek bar handlers do.
                    if (app.currentIndex >= songs.size()) {
                        app.currentIndex = 0;
                    }
                    // A negative position is treated as 0 for the bar, the label and the
                    // remaining-time check.
                    currentPosition = currentPosition < 0 ? 0 : currentPosition;
                    long audioLength = songs.get(app.currentIndex).duration;

                    // Example: position 30000 of duration 120000 gives 3000000 / 120000 = 25.
                    int progress = (int) ((currentPosition * 100) / audioLength);
                    // A percent outside 0 to 100 is shown as 0.
                    progress = (progress > 100 || progress < 0 ? 0 : progress);
                    // Update progress
                    progressBar.setProgress(progress);
                    currentTimeText.setText(FontLoader.formatTime(currentPosition));
                    // The total time label is refreshed on every tick, so it follows song changes.
                    totalTimeText.setText(FontLoader.formatTime(audioLength));

                    // Tracks the time remaining across ticks. The first non-zero value and every
                    // change are recorded. A value that stays the same below 250, or a negative
                    // value, calls next and sets lastRemaining to -1. A value that stays the same
                    // with lastRemaining under 500 also calls next.
                    long remaining = audioLength - currentPosition;
                    if (lastRemaining == 0 && remaining != 0) {
                        lastRemaining = remaining;
                    } else if (lastRemaining != remaining) {
                        lastRemaining = remaining;
                    } else if (lastRemaining == remaining && lastRemaining < 250
                            || remaining < 0) {
                        // Example: remaining reads 200 on two ticks in a row, which is unchanged
                        // and below 250, so next is called.
                        playerService.next();
                        // -1 differs from the next remaining value, so the tick after a next just
                        // records the new value.
                        lastRemaining = -1;
                    } else if (lastRemaining - 250 < 250) {
                        // Example: ticks of 900, 650, 400 and 400. The fourth is unchanged, and
                        // 400 - 250 = 150 < 250, so next is called.
                        playerService.next();
                        lastRemaining = -1;
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Shared with ProgressMessageCallback. It starts at 0 so the first non-zero remaining time is
     * recorded, and -1 marks that a next was just issued.
     */
    private long lastRemaining = 0;

    /**
     * Keeps the splash layout visible for 3 s after onCreate starts it.
     */
    final class SplashTask extends AsyncTask<Void, Void, Void> {
        private Void waitSplash() {
            try {
                // Sleeps on the background thread, so the UI stays responsive while the splash
                // shows. An interrupt only cuts the wait short.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return waitSplash();
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the splash can be hidden here.
            findViewById(R.id.layoutSplash).setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the splash and clears its click listener before the wait begins.
            findViewById(R.id.layoutSplash).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutSplash).setOnClickListener(null);
        }
    }

}
