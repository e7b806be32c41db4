/*
 * Exercises the main screen's controls around the pager: the arrows and the main menu dialog that
 * move across five pages, the level meters fed by captured sound, the volume keys, the sliding
 * menu items, and the back key with its rate prompt. Every test starts a fresh app with two songs
 * and closes it afterwards. Outcomes are read from views and from Robolectric shadows of the
 * application, such as started activities, broadcasts, toasts and dialogs. For the meters, they
 * are also read from the live refresh threads, found by reflection.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.music.hero.main.MainAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The store link that the More item, the share text and a five-star rating are all checked
     * against.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=equaliizer.volume.booster";
    private MainAppActivity main;

    @Before
    public void startApp() {
        Device.setSongs("First", "Second");
        main = Device.startApp();
    }

    @After
    public void closeApp() {
        Device.closeApp();
    }

    private String tabTitle() {
        return ((TextView) main.findViewById(R.id.tvTabName)).getText().toString();
    }

    /**
     * The dim overlay is shown while a menu is open, so the tests use it to tell whether a menu is
     * open.
     */
    private boolean darkBackground() {
        return main.findViewById(R.id.viewDarkBg).getVisibility() == View.VISIBLE;
    }

    /**
     * Each call removes the oldest started intent from the shadow's queue. Calls must therefore
     * follow the order of the taps that started them, and a tap that started nothing leaves null.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The back key is fed to onKeyDown directly rather than dispatched through the window, and
     * Device.idle follows before anything is checked.
     */
    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.idle();
    }

    @Test
    public void arrowsAndMainMenuMoveAcrossTheFivePages() {
        String[] titles = {"Visualizer", "Mode", "Boost", "Equalizer", "Effect"};
        // The screen opens on page 2, so two right taps reach the last page. There the right arrow
        // turns disabled and shows its disabled image.
        Device.click(main, R.id.btnRight);
        Device.click(main, R.id.btnRight);
        assertEquals(titles[4], tabTitle());
        assertFalse(main.findViewById(R.id.btnRight).isEnabled());
        assertEquals(R.drawable.main_btn_right_disable, PlaybackTest.imageOf(main.findViewById(R.id.btnRight)));
        // Four left taps walk back through pages 3 to 0, checking each title on the way. On page 0
        // the left arrow ends up disabled.
        for (int page = 3; page >= 0; page--) {
            Device.click(main, R.id.btnLeft);
            assertEquals(titles[page], tabTitle());
        }
        assertFalse(main.findViewById(R.id.btnLeft).isEnabled());

        Device.click(main, R.id.btnMainMenu);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(darkBackground());
        // In the menu, the item for the current page (here the first) carries the chosen
        // background.
        assertEquals(R.drawable.menu_chosen_bg,
                shadowOf(menu.findViewById(R.id.layoutVisualizer).getBackground()).getCreatedFromResId());
        // Picking an item moves the pager, closes the menu and hides the overlay, all at once.
        menu.findViewById(R.id.layoutEqualizer).performClick();
        Device.idle();
        assertEquals(3, main.viewPager.getCurrentItem());
        assertEquals(titles[3], tabTitle());
        assertFalse(menu.isShowing());
        assertFalse(darkBackground());

        // from the first page straight to the last, the left arrow comes back
        main.viewPager.setCurrentItem(0);
        Device.click(main, R.id.btnMainMenu);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutEffect).performClick();
        Device.idle();
        assertTrue(main.findViewById(R.id.btnLeft).isEnabled());
    }

    /** The meters' refresh threads of this screen that still run. */
    private int runningRefreshThreads() throws ReflectiveOperationException {
        Field activity = RefreshThread.class.getDeclaredField("activity");
        activity.setAccessible(true);
        int count = 0;
        // Every live thread in the JVM is scanned. The running flag and the private activity field
        // leave out threads that have stopped or that serve another activity instance, such as one
        // left from an earlier test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof RefreshThread && ((RefreshThread) thread).running && activity.get(thread) == main) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void metersFollowTheCaptureAndVolumeKeysStepTheMusicStream() throws Exception {
        // From the start, exactly one running refresh thread belongs to this screen.
        assertEquals(1, runningRefreshThreads());
        // The refresh thread works in real time, so the test sleeps rather than advancing the
        // looper. A buffer of 0xC0 bytes must give both channels a level above zero.
        Arrays.fill(Device.sound, (byte) 0xC0);
        Device.click(main, R.id.btnPlayPause);
        Thread.sleep(300);
        assertTrue(main.leftLevel > 0 && main.rightLevel > 0);
        // With every byte at 0x80, the left level must fall to zero. The longer wait gives the
        // thread time to refresh again.
        Arrays.fill(Device.sound, (byte) 0x80);
        Thread.sleep(600);
        assertEquals(0f, main.leftLevel, 0.01f);

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting one step below the maximum, two up presses must stop at the maximum rather than
        // go past it. At 0, a down press must stay at 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        for (int i = 0; i < 2; i++) {
            main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The last broadcast after the key presses is the mode action. ModeTest shows that the
        // screen uses it to re-check which preset matches the volumes.
        assertEquals("mode.bc.action", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void slidingMenuOpensClosesAndEachItemDoesItsWork() {
        Device.click(main, R.id.btnSlidingMenu);
        assertTrue(darkBackground());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMore).getVisibility());
        Device.click(main, R.id.btnSlidingMenu);
        assertFalse(darkBackground());

        // Each item starts one activity, and each nextStarted call is paired with the tap just
        // before it.
        menuItem(R.id.layoutMore);
        assertEquals(STORE_PAGE, nextStarted().getDataString());

        menuItem(R.id.layoutShare);
        // The started intent carries the share intent under EXTRA_INTENT, as a chooser does. The
        // subject and the text holding the store link are read from that inner intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Music Player", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));

        menuItem(R.id.layoutFeedback);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The feedback item also shows a thank-you toast alongside the mail chooser.
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        menuItem(R.id.layoutPolicy);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The song list grows to three before Scan, so a size of 3 proves the scan read the songs
        // again rather than keeping the two from setup.
        Device.setSongs("First", "Second", "Third");
        menuItem(R.id.layoutScan);
        assertEquals(3, main.songs.size());
        assertEquals("Scan finished", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the menu, taps the item and checks that the menu closed. */
    private void menuItem(int id) {
        Device.click(main, R.id.btnSlidingMenu);
        Device.click(main, id);
        assertFalse(darkBackground());
    }

    @Test
    public void backClosesTheMenuThenShowsTheRatePromptOnceThenGoesHome() {
        // With the sliding menu open, the first back only closes it.
        Device.click(main, R.id.btnSlidingMenu);
        back();
        assertFalse(darkBackground());

        // The second back, with no menu open, shows the rate prompt. Yes then leads to a second
        // dialog with the star bar.
        back();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.rate_yes).performClick();
        RatingBar stars = ShadowDialog.getLatestDialog().findViewById(R.id.rate_starbar);
        // Five stars open the store page and set the flag that marks the prompt as dismissed.
        stars.setRating(5);
        assertEquals(STORE_PAGE, nextStarted().getDataString());
        assertTrue(AppRater.isRateDismissed(main));

        // With the prompt dismissed, back starts an intent to the home screen.
        back();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void ratePromptFewerStarsThankAndNoLeadsToTheFeedbackMail() {
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_yes).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rate_starbar)).setRating(3);
        // Three stars only thank the user. No activity is started, so the queue returns null.
        assertEquals("Thanks for rating", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        // The flag is reset so that the next back shows the prompt again, whatever the three-star
        // rating stored.
        AppRater.putBoolean(main, "donotshowrate", false);
        back();
        // Answering no replaces the prompt with a feedback dialog. Its yes button starts the mail
        // chooser with a send intent inside.
        ShadowDialog.getLatestDialog().findViewById(R.id.rete_no).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals("Sorry to hear that", ((TextView) feedback.findViewById(R.id.rate_title1)).getText().toString());
        feedback.findViewById(R.id.rate_yes).performClick();
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }
}
