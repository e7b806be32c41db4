package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.main.MainAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    /**
     * Rock's levels in millibels for bands 0 to 4. Row 2 of the preset list holds it.
     */
    private static final int[] ROCK = {689, 223, -223, 223, 689};
    private MainAppActivity main;
    private EqualizerFragment page;

    @Before
    public void startApp() {
        Device.setSongs("First");
        main = Device.startApp();
        page = page(main, EqualizerFragment.class);
    }

    @After
    public void closeApp() {
        Device.closeApp();
    }

    /**
     * Returns the first attached fragment of the type. EffectTest uses it too.
     */
    static <T extends Fragment> T page(MainAppActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static Equalizer equalizer() {
        return Device.effect("equalizer");
    }

    private void choose(int item) {
        ListView list = page.presetPopup.getContentView().findViewById(R.id.lvSpinner);
        // The id passed equals the position, and no row view is given.
        list.performItemClick(null, item, item);
        Device.idle();
    }

    /** Moves far enough away for the page's view to go, and back. */
    private void reopenPage() {
        main.viewPager.setCurrentItem(0, false);
        Device.idle();
        // Page 3 is Equalizer.
        main.viewPager.setCurrentItem(3, false);
        Device.idle();
    }

    /** Taps the top of the first bar. */
    private void tapBar0() {
        long now = SystemClock.uptimeMillis();
        // y = 0 is the bar's top, which this range maps to +1500. x = 5 stays inside the bar.
        page.bar0.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 0, 0));
        page.bar0.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 0, 0));
    }

    private String shown() {
        return page.presetLabel.getText().toString();
    }

    private MaterialDialog openDialog(int button, String name) {
        main.findViewById(button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        return dialog;
    }

    @Test
    public void builtInPresetSetsBarsAndBandsAndPowerOffZeroesThem() {
        choose(2);
        assertEquals("Rock", shown());
        EqualizerVerticalBarLevels.assertBars(page, ROCK);
        for (short band = 0; band < 5; band++) {
            assertEquals(ROCK[band], equalizer().getBandLevel(band));
        }

        main.findViewById(R.id.cbPower).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("KEY_EQ_ON_OFF", true));
        for (short band = 0; band < 5; band++) {
            assertEquals(0, equalizer().getBandLevel(band));
        }
        // The label keeps showing +689 after power off, although band 0 is now 0.
        assertEquals("+689", ((TextView) main.findViewById(R.id.tvEq0)).getText().toString());
    }

    @Test
    public void tappingABarSwitchesToCustomSetsItsLevelAndSavesItAndThePresetComesBackWithThePage() {
        choose(2);
        tapBar0();
        assertEquals("Custom", shown());
        assertEquals("+1500", ((TextView) main.findViewById(R.id.tvEq0)).getText().toString());
        assertEquals(1500, equalizer().getBandLevel((short) 0));
        assertEquals(1500, PreferenceManager.getDefaultSharedPreferences(main).getInt("KEY_EQ_MODE_CUSTOM_0", 0));
        // The other bands are saved with Rock's levels, which they still hold.
        assertEquals(ROCK[1], PreferenceManager.getDefaultSharedPreferences(main).getInt("KEY_EQ_MODE_CUSTOM_1", 0));

        reopenPage();
        page = page(main, EqualizerFragment.class);
        assertEquals("Custom", shown());
        EqualizerVerticalBarLevels.assertBars(page, new int[]{1500, ROCK[1], ROCK[2], ROCK[3], ROCK[4]});
    }

    @Test
    public void aDragThatAParentCancelsEndsAndSavesTheLevelItReached() {
        long now = SystemClock.uptimeMillis();
        // The drag runs from the bottom to the top. It ends in ACTION_CANCEL with no ACTION_UP,
        // yet the level must still be saved.
        int bottom = page.bar0.getHeight();
        page.bar0.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bottom, 0));
        page.bar0.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 0, 0));
        page.bar0.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 0, 0));
        assertEquals(1500, PreferenceManager.getDefaultSharedPreferences(main).getInt("KEY_EQ_MODE_CUSTOM_0", 0));
        assertFalse(page.bar0.isPressed());
    }

    @Test
    public void customPresetIsSavedUnderAFreeNewNameIntoTheFirstFreeSlot() {
        // Nothing is custom yet, so saving is refused with a toast.
        main.findViewById(R.id.btnSave).performClick();
        assertEquals("Only the custom preset can be saved", ShadowToast.getTextOfLatestToast());

        choose(2);
        tapBar0();
        MaterialDialog dialog = openDialog(R.id.btnSave, "");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("Rock");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        // A name is refused when it is empty, a preset's name, or contains a comma. Stored presets
        // are comma-separated as name followed by five levels.
        dialog.getInputEditText().setText("Mine,1");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("Mine");
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Mine,1500,223,-223,223,689", EqualizerPrefs.getEqMode0());
        // Rows before 10 hold the built-in presets, with Custom at row 9. Stored presets follow
        // from row 10.
        assertEquals("Mine", page.presetNames.get(10));
        assertEquals("Mine", shown());

        // Tapping again returns to Custom so Save is allowed; a second "Mine" is then refused.
        tapBar0();
        openDialog(R.id.btnSave, "Mine");
        assertFalse(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).isEnabled());
        // B to E fill slots 1 to 4, so E lands in slot 4.
        for (String name : new String[]{"B", "C", "D", "E"}) {
            tapBar0();
            openDialog(R.id.btnSave, name).getActionButton(DialogAction.POSITIVE).performClick();
        }
        assertEquals("E,1500,223,-223,223,689", EqualizerPrefs.getEqMode4());
        tapBar0();
        // A sixth save, with all five slots taken, stores nothing and adds no row.
        openDialog(R.id.btnSave, "F").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("All five preset slots are taken", ShadowToast.getTextOfLatestToast());
        assertFalse(page.presetNames.contains("F"));
    }

    @Test
    public void storedPresetIsAppliedRenamedAndDeletedAndThePageComesBackOnIt() {
        EqualizerPrefs.setEqMode0("Mine,100,200,300,400,500");
        EqualizerPrefs.setEqMode1("Other,-100,-200,-300,-400,-500");
        // The page reads stored presets when its view is made, so it has to be rebuilt after
        // writing them.
        reopenPage();
        page = page(main, EqualizerFragment.class);

        // From flat bands, this makes Custom {1500, 0, 0, 0, 0}, which row 9 shows below.
        tapBar0();
        choose(10);
        assertEquals("Mine", shown());
        EqualizerVerticalBarLevels.assertBars(page, new int[]{100, 200, 300, 400, 500});
        choose(9);
        EqualizerVerticalBarLevels.assertBars(page, new int[]{1500, 0, 0, 0, 0});
        choose(10);

        // A rename keeps the slot and the levels.
        openDialog(R.id.btnEdit, "Yours").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Yours,100,200,300,400,500", EqualizerPrefs.getEqMode0());
        assertEquals("Yours", shown());

        // The rename moved Yours to the end of the list, so row 10 is now Other.
        choose(10);
        reopenPage();
        page = page(main, EqualizerFragment.class);
        assertEquals("Other", shown());
        EqualizerVerticalBarLevels.assertBars(page, new int[]{-100, -200, -300, -400, -500});

        // An empty name with the negative button deletes the preset. Its slot reads "" afterwards.
        openDialog(R.id.btnEdit, "").getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("", EqualizerPrefs.getEqMode1());
        assertFalse(page.presetNames.contains("Other"));
        assertEquals("Custom", shown());
        reopenPage();
        page = page(main, EqualizerFragment.class);
        assertEquals("Custom", shown());
        // Custom still holds the levels from the earlier tap.
        EqualizerVerticalBarLevels.assertBars(page, new int[]{1500, 0, 0, 0, 0});
    }

    /** Bars hold level + 1500 on this device's range of -1500 to 1500. */
    static final class EqualizerVerticalBarLevels {
        static void assertBars(EqualizerFragment page, int[] levels) {
            // For example, -223 gives progress 1277 and 1500 gives 3000.
            assertEquals(levels[0] + 1500, page.bar0.getProgress());
            assertEquals(levels[1] + 1500, page.bar1.getProgress());
            assertEquals(levels[2] + 1500, page.bar2.getProgress());
            assertEquals(levels[3] + 1500, page.bar3.getProgress());
            assertEquals(levels[4] + 1500, page.bar4.getProgress());
        }
    }
}
