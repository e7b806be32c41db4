/*
 * Checks two app rules under Robolectric: FontLoader.formatTime turns milliseconds into minutes
 * and seconds only, and VolumePresets stores a separate six-value array for each of modes 0 to 5.
 */
package com.music.hero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void timesShowMinutesAndSecondsOnly() {
        assertEquals("00:00", FontLoader.formatTime(0));
        assertEquals("01:05", FontLoader.formatTime(65000));
        // 3725000 ms is 3725 s, which is 62 min 5 s; the expected "02:05" shows that the hour is
        // dropped and only the minutes left over are shown.
        assertEquals("02:05", FontLoader.formatTime(3725000));
    }

    @Test
    public void eachModeKeepsItsOwnSixVolumesInStreamOrder() {
        // The instance is built with the application context before any of the static save or load
        // calls below.
        new VolumePresets(RuntimeEnvironment.getApplication());
        for (int mode = 0; mode < 6; mode++) {
            VolumePresets.savePreset(mode, new int[]{mode * 10, mode * 10 + 1, mode * 10 + 2,
                    mode * 10 + 3, mode * 10 + 4, mode * 10 + 5});
        }
        // All six presets are written before any is read back, so a mode that overwrote another
        // mode's values, or stored them out of order, would fail here.
        for (int mode = 0; mode < 6; mode++) {
            assertArrayEquals(new int[]{mode * 10, mode * 10 + 1, mode * 10 + 2, mode * 10 + 3,
                    mode * 10 + 4, mode * 10 + 5}, VolumePresets.loadPreset(mode));
        }
    }
}
