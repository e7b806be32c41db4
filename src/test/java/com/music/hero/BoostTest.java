/*
 * Tests the boost button and the boosted screen under Robolectric. The first test lowers music to
 * 3, taps boost, and checks that the stream reaches its maximum, that the last broadcast is the
 * mode action and that the boosted screen was started. The second advances the main looper's clock
 * through the panel slide chain timed by EffectConfig, then taps rate and back.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.music.hero.boost.BoostedActivity;
import com.music.hero.main.MainAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    @Test
    public void boostRaisesMusicToMaximumAndOpensTheBoostedScreen() {
        Device.setSongs("First");
        MainAppActivity main = Device.startApp();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Starting below the maximum makes the equality check below show a real change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        main.findViewById(R.id.btnBoost).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since other broadcasts may come before it.
        assertEquals("mode.bc.action", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(BoostedActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Device.closeApp();
    }

    @Test
    public void boostedScreenSlidesItsPanelsInTurnAndItsButtonsWork() {
        BoostedActivity boosted = Robolectric.buildActivity(BoostedActivity.class).setup().get();
        int[] panels = {R.id.layoutTop, R.id.layoutMid, R.id.layoutDown};
        for (int panel : panels) {
            assertEquals(View.INVISIBLE, boosted.findViewById(panel).getVisibility());
        }
        // At 100 ms short of slideDelay, every panel must still be hidden.
        ShadowLooper.idleMainLooper(EffectConfig.slideDelay - 100, TimeUnit.MILLISECONDS);
        for (int panel : panels) {
            assertEquals(View.INVISIBLE, boosted.findViewById(panel).getVisibility());
        }
        // the chain starts after slideDelay and each slide starts when the one before it ends
        ShadowLooper.idleMainLooper(100 + 3 * EffectConfig.slideDuration + 100, TimeUnit.MILLISECONDS);
        // The clock now stands at slideDelay plus three slide durations plus 100 ms of margin, so
        // every slide has ended and each panel rests visible at translation 0.
        for (int panel : panels) {
            assertEquals(View.VISIBLE, boosted.findViewById(panel).getVisibility());
            assertEquals(0f, boosted.findViewById(panel).getTranslationY(), 0.1f);
        }

        boosted.findViewById(R.id.ivRate).performClick();
        // Rate is expected to open the market page for the app's own package and to set the
        // never-ask flag checked next.
        assertEquals("https://play.google.com/store/apps/details?id=equaliizer.volume.booster",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(AppRater.isRateDismissed(boosted));
        boosted.findViewById(R.id.ivBack).performClick();
        // Back is expected to finish the screen.
        assertTrue(boosted.isFinishing());
    }
}
