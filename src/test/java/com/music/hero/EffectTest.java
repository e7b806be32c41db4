/*
 * Drives the effect page of the main screen under Robolectric. It checks that bass and stereo
 * angles stored in default preferences reach the BassBoost and Virtualizer once the page opens,
 * and that the on/off switches turn both effects off and persist that. It also checks that a drag
 * around the bass knob sets the strength and that the knob measures square. Each test seeds
 * preferences and songs before Device.startApp, opens page 4 and then reads the effects back
 * through Device.effect. The shared After hook closes the app after every test.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.music.hero.main.MainAppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
    private MainAppActivity main;

    @After
    public void closeApp() {
        Device.closeApp();
    }

    /**
     * Page 4 is the effect page. Passing false skips the scroll animation, so the page is current
     * at once, and Device.idle is called before any view or effect is looked up.
     */
    private void openEffectPage() {
        main.viewPager.setCurrentItem(4, false);
        Device.idle();
    }

    @Test
    public void storedEffectsComeBackWhenTheServiceBindsAndSwitchesTurnThemOff() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Angles are out of 360, and the asserts below expect strength = angle / 360 × 1000. So
        // 180 becomes 500 and 90 becomes 250.
        prefs.edit().putFloat("KEY_BASS_VALUE", 180f).putFloat("KEY_STEREO_VALUE", 90f).apply();
        Device.setSongs("First");
        main = Device.startApp();
        openEffectPage();
        BassBoost bass = Device.effect("bassBoost");
        Virtualizer stereo = Device.effect("virtualizer");
        assertTrue(bass.getEnabled() && stereo.getEnabled());
        assertEquals(500, bass.getRoundedStrength());
        assertEquals(250, stereo.getRoundedStrength());

        // One tap on each switch turns its enabled effect off. The strength drops to 0 and the
        // on/off keys are written as false.
        main.findViewById(R.id.ivBassOnOff).performClick();
        main.findViewById(R.id.ivStereoOnOff).performClick();
        assertFalse(bass.getEnabled() || stereo.getEnabled());
        assertEquals(0, bass.getRoundedStrength());
        assertEquals(0, stereo.getRoundedStrength());
        // The getBoolean default is true, so this passes only if false was actually stored for
        // both keys.
        assertFalse(prefs.getBoolean("KEY_BASS_ON_OFF", true) || prefs.getBoolean("KEY_STEREO_ON_OFF", true));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ivBassPic).getVisibility());
    }

    @Test
    public void aSwitchTappedBeforeTheServiceBindsIsIgnoredAndThePulsesEndWithThePage() {
        Device.setSongs("First");
        main = Device.startApp();
        main.viewPager.setCurrentItem(4, false);
        // The tap comes before Device.idle, so the switch is hit before the page has run its
        // queued setup. Bass is still enabled afterwards, which shows the tap was dropped.
        main.findViewById(R.id.ivBassOnOff).performClick();
        Device.idle();
        EffectFragment page = EqualizerTest.page(main, EffectFragment.class);
        assertTrue(((BassBoost) Device.effect("bassBoost")).getEnabled());
        // A pending message with code 0 on each handler is what keeps the two pulses going while
        // the page is shown.
        assertTrue(page.bassHandler.hasMessages(0) && page.stereoHandler.hasMessages(0));

        // Moving to page 0 must remove both messages, so no pulse is left scheduled for a page
        // that is gone.
        main.viewPager.setCurrentItem(0, false);
        Device.idle();
        assertFalse(page.bassHandler.hasMessages(0) || page.stereoHandler.hasMessages(0));
    }

    /**
     * The fixed screen size gives the knob a real width and height, so the touch points computed
     * from them land inside the view.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aQuarterTurnAlongTheBassKnobsRimTurnsItAndSetsTheStrengthAndItMeasuresSquare() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putFloat("KEY_BASS_VALUE", 180f).apply();
        Device.setSongs("First");
        main = Device.startApp();
        openEffectPage();
        View knob = main.findViewById(R.id.circleBarInBass);
        float x = knob.getWidth() / 2f, y = knob.getHeight() / 2f;
        // The drag runs on a circle at 35% of the shorter side from the centre, which stays within
        // the knob.
        float rim = Math.min(knob.getWidth(), knob.getHeight()) * 0.35f;
        long now = SystemClock.uptimeMillis();
        // Ten events at 0°, 10°, … 90°: the first is ACTION_DOWN and the other nine are moves.
        // This is a quarter turn clockwise on screen, because y grows downward.
        for (int step = 0; step <= 9; step++) {
            double angle = Math.toRadians(step * 10);
            knob.dispatchTouchEvent(MotionEvent.obtain(now, now, step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    x + rim * (float) Math.cos(angle), y + rim * (float) Math.sin(angle), 0));
        }
        float degree = EffectPrefs.getBassValue();
        // The knob started at 180, so at least half of the 90° drag must have registered.
        assertTrue(degree >= 180f + 45f);
        // Strength follows the angle by degree / 360 × 1000, within 2. For example, 247.5° gives
        // 687.5.
        assertEquals(degree / 360 * 1000, ((BassBoost) Device.effect("bassBoost")).getRoundedStrength(), 2);

        // given an exact width and a larger at-most height, knob and gauge measure square at the width
        for (View view : new View[]{knob, main.findViewById(R.id.circleBarOutFgBass)}) {
            view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
            assertEquals(100, view.getMeasuredWidth());
            assertEquals(100, view.getMeasuredHeight());
        }
    }
}
