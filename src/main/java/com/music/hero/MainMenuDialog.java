/*
 * A full-width menu dialog over MainAppActivity that jumps to one of five pager pages. The index
 * passed in marks the current page's row with the chosen background. Tapping a row sets the
 * activity's viewPager to the matching position and closes the dialog. Index and pager position
 * share one mapping (0 visualizer, 1 mode, 2 boost, 3 equalizer, 4 effect), which must stay in
 * step with MainPagerAdapter. The close button and every row click end in the overridden dismiss,
 * which first calls the activity's setDarkBgVisible(false).
 */
package com.music.hero;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.hero.main.MainAppActivity;

import equaliizer.volume.booster.R;

public final class MainMenuDialog extends Dialog {
    private MainAppActivity activity;
    /**
     * Pager position of the page now shown; any value outside 0–4 highlights the equalizer row.
     */
    private int selectedIndex;

    private TextView menuTitle;
    private LinearLayout equalizerLayout, effectLayout, modeLayout, visualizerLayout, boostLayout;
    private TextView equalizerLabel, effectLabel, modeLabel, visualizerLabel, boostLabel;
    private ImageView closeButton;

    public MainMenuDialog(MainAppActivity activity, int i) {
        super(activity, R.style.theme_dialog_menu);
        this.activity = activity;
        this.selectedIndex = i;
    }

    @Override
    public void dismiss() {
        // Runs for the close button and for each menu row, so the activity's dark background is
        // switched off whichever way the dialog closes.
        activity.setDarkBgVisible(false);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.anim_dialog);
        setContentView(R.layout.dialog_main_menu);

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the dialog to the full display width; touching outside it does not close it.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);

        menuTitle = findViewById(R.id.tvMenu);
        menuTitle.setTypeface(FontLoader.getExtraBoldTypeface(activity));

        equalizerLayout = findViewById(R.id.layoutEqualizer);
        equalizerLayout.setOnClickListener(menuClickListener);
        effectLayout = findViewById(R.id.layoutEffect);
        effectLayout.setOnClickListener(menuClickListener);
        modeLayout = findViewById(R.id.layoutMode);
        modeLayout.setOnClickListener(menuClickListener);
        visualizerLayout = findViewById(R.id.layoutVisualizer);
        visualizerLayout.setOnClickListener(menuClickListener);
        boostLayout = findViewById(R.id.layoutBoost);
        boostLayout.setOnClickListener(menuClickListener);
        // Highlights the row for the current page using the shared index-to-page mapping.
        switch (selectedIndex) {
            case 0:
                visualizerLayout.setBackgroundResource(R.drawable.menu_chosen_bg);
                break;
            case 1:
                modeLayout.setBackgroundResource(R.drawable.menu_chosen_bg);
                break;
            case 2:
                boostLayout.setBackgroundResource(R.drawable.menu_chosen_bg);
                break;
            case 3:
                equalizerLayout.setBackgroundResource(R.drawable.menu_chosen_bg);
                break;
            case 4:
                effectLayout.setBackgroundResource(R.drawable.menu_chosen_bg);
                break;
            default:
                equalizerLayout.setBackgroundResource(R.drawable.menu_chosen_bg);
                break;
        }

        equalizerLabel = findViewById(R.id.tvEqualizer);
        // Every label gets the same cached typeface, which is created on the first call.
        equalizerLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));
        effectLabel = findViewById(R.id.tvEffect);
        effectLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));
        modeLabel = findViewById(R.id.tvMode);
        modeLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));
        visualizerLabel = findViewById(R.id.tvVisualizer);
        visualizerLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));
        boostLabel = findViewById(R.id.tvBoost);
        boostLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));

        closeButton = findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Assigned by a field initializer during construction, so it is already set when onCreate
     * attaches it to the rows. Each row moves the pager to its page (equalizer 3, effect 4, mode
     * 1, visualizer 0, boost 2), and an unknown id falls back to the equalizer page.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutEqualizer:
                    activity.viewPager.setCurrentItem(3);
                    break;
                case R.id.layoutEffect:
                    activity.viewPager.setCurrentItem(4);
                    break;
                case R.id.layoutMode:
                    activity.viewPager.setCurrentItem(1);
                    break;
                case R.id.layoutVisualizer:
                    activity.viewPager.setCurrentItem(0);
                    break;
                case R.id.layoutBoost:
                    activity.viewPager.setCurrentItem(2);
                    break;
                default:
                    activity.viewPager.setCurrentItem(3);
                    break;
            }
            // Closing after the page change also clears the activity's dark background through the
            // override.
            dismiss();
        }
    };
}
