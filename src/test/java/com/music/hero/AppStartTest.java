/*
 * Checks the launch path. With the needed permissions already granted, the permission gate is
 * expected to forward straight to the main screen and finish itself, and the main screen opens on
 * the boost page.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.music.hero.main.MainAppActivity;
import com.music.hero.main.RequestPermActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherWithPermissionsOpensMainScreenOnBoostPage() {
        // Granting beforehand is what lets the gate skip its own request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Device.PERMISSIONS);
        RequestPermActivity gate = Robolectric.buildActivity(RequestPermActivity.class).setup().get();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());

        MainAppActivity main = Device.startApp();
        // Index 2 is zero-based, so this is the third page.
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals("Boost", ((TextView) main.findViewById(R.id.tvTabName)).getText().toString());
    }
}
