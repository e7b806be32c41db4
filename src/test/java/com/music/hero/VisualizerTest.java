/*
 * Drives the visualizer through the app's UI. The first test clicks the page's arrows, checks the
 * view index saved under "KEY_VISUALIZER_VIEW_IND", and checks that full screen opens only after
 * playback starts and gets that index. The second test starts FullScreenActivity directly, checks
 * that its arrows wrap the mode, and checks the controls' four-second hide timer.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.music.hero.main.MainAppActivity;
import com.music.hero.visualizer.FullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {
    @Test
    public void arrowsCycleAndSaveTheViewAndFullScreenOpensOnlyWhilePlaying() {
        Device.setSongs("First");
        MainAppActivity main = Device.startApp();
        // The pager is moved to page 0 without animation, and the test idles before it reads the
        // visualizer fragment's view.
        main.viewPager.setCurrentItem(0, false);
        Device.idle();
        View page = EqualizerTest.page(main, VisualizerFragment.class).getView();
        // With nothing saved yet, the first right arrow gives 1, the second gives 2 and the third
        // wraps back to 0; the colour button is visible only while index 2 is shown.
        int[] expected = {1, 2, 0};
        for (int index : expected) {
            page.findViewById(R.id.ivRight).performClick();
            assertEquals(index, PreferenceManager.getDefaultSharedPreferences(main).getInt("KEY_VISUALIZER_VIEW_IND", -1));
            assertEquals(index == 2 ? View.VISIBLE : View.INVISIBLE, page.findViewById(R.id.ivChangeColor).getVisibility());
        }
        // From index 0 the left arrow wraps back to the last index, 2.
        page.findViewById(R.id.ivLeft).performClick();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("KEY_VISUALIZER_VIEW_IND", -1));

        View fullScreen = page.findViewById(R.id.ivFullScreen);
        // Full screen stays disabled until the main activity's play button is clicked.
        assertFalse(fullScreen.isEnabled());
        main.findViewById(R.id.btnPlayPause).performClick();
        Device.idle();
        assertTrue(fullScreen.isEnabled());
        fullScreen.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries the current index 2 as "FULL_IND".
        assertEquals(2, intent.getIntExtra("FULL_IND", -1));
        Device.closeApp();
    }

    @Test
    public void fullScreenCyclesItsModesAndFadesItsControlsAfterFourSeconds() {
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class,
                new Intent().putExtra("FULL_IND", 2)).setup().get();
        ViewGroup layout = full.findViewById(R.id.layoutFullScreen);
        VisualizerView2 view = null;
        // If several children are VisualizerView2, the last one found is the one checked.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof VisualizerView2) {
                view = (VisualizerView2) layout.getChildAt(i);
            }
        }
        // The activity starts at mode 2, so the right arrow wraps to 0 and the left arrow goes
        // back to 2.
        full.findViewById(R.id.ivRight).performClick();
        assertEquals(0, view.mode);
        full.findViewById(R.id.ivLeft).performClick();
        assertEquals(2, view.mode);

        // Timing: after 3.9 s the controls still show. The tap restarts the wait, so at 3.9 s
        // after the tap they still show. At 5.6 s after the tap they are hidden and the left arrow
        // is disabled.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, full.findViewById(R.id.ivClose).getVisibility());
        layout.performClick();
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, full.findViewById(R.id.ivClose).getVisibility());
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, full.findViewById(R.id.ivClose).getVisibility());
        assertFalse(full.findViewById(R.id.ivLeft).isEnabled());
    }
}
