/*
 * Drives the bass-boost and stereo (virtualizer) panels. onCreateView binds EqualizerService and
 * wires the knobs and switches; until onServiceConnected runs, service is null and every switch
 * click and strength update returns early. On connect, each effect's on/off flag and knob angle
 * are read from EffectPrefs, pushed to the service, and shown on the switch, dot, outer bar and a
 * picture whose alpha BassAnimHandler or StereoAnimHandler pulses. Turning a knob saves its angle,
 * mirrors it on the outer bar and sends the scaled strength; onDestroyView unbinds and stops both
 * pulses.
 */
package com.music.hero;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.hero.effect.CircleBarIn;
import com.music.hero.effect.CircleBarOut;
import com.music.hero.main.MainAppActivity;

import equaliizer.volume.booster.R;

public final class EffectFragment extends Fragment {

    /**
     * Created per view in onCreateView and passed to unbindService in onDestroyView, so the same
     * object must be kept for both calls.
     */
    private BoundServiceConnection connection;
    /**
     * Null until the binding connects; the cast in onServiceConnected requires the binder handed
     * back to be an EqualizerService.
     */
    private EqualizerService service;
    private MainAppActivity activity;

    /**
     * Mirror the stored KEY_BASS_ON_OFF and KEY_STEREO_ON_OFF flags; loaded on connect and flipped
     * by the switches.
     */
    private boolean bassOn, stereoOn;
    /**
     * The animation handlers set these pictures' alpha directly, so they are package-visible.
     */
    ImageView bassPic, stereoPic;
    /**
     * Package-visible so each handler can post its next message through the field that refers to
     * it.
     */
    Handler bassHandler, stereoHandler;
    private CircleBarOut bassOutBar;
    private ImageView bassDot;
    private CircleBarIn bassInBar;
    private CircleBarOut stereoOutBar;
    private CircleBarIn stereoInBar;
    private ImageView stereoDot;
    private TextView stereoLabel, bassLabel;
    private ImageView bassSwitch, stereoSwitch;
    private EffectPrefs prefs;
    private TextView tipsView;


    /**
     * Sends nothing before the service is connected. Example: a stored angle of 180 degrees sends a
     * strength of 500, and 360 degrees sends 1000. When bass is off the code sends 0 and keeps the
     * stored angle.
     */
    private void applyBassStrength() {
        if (service == null) {
            return;
        }
        if (bassOn) {
            // the knob's 0..360 degrees map to a strength of 0..1000
            float strength = (EffectPrefs.getBassValue() * 1.0f / 360) * 1000;
            service.setBassBoostStrength((short) strength);
        } else {
            service.setBassBoostStrength((short) 0);
        }
    }

    /**
     * Runs on each knob change in this order: store the angle, copy it to the outer bar, then send
     * the strength, which reads the angle back from preferences and so needs the store to happen
     * first.
     */
    private CircleBarIn.OnChangeListener bassListener = new CircleBarIn.OnChangeListener() {
        @Override
        public void onChange() {
            float degree = bassInBar.getDegree();
            prefs.setBassValue(degree);
            bassOutBar.setDegree(degree);
            applyBassStrength();
        }
    };

    /**
     * Same sequence as the bass knob: the angle is stored first because applyStereoStrength reads
     * it back from preferences.
     */
    private CircleBarIn.OnChangeListener stereoListener = new CircleBarIn.OnChangeListener() {
        @Override
        public void onChange() {
            float degree = stereoInBar.getDegree();
            prefs.setStereoValue(degree);
            stereoOutBar.setDegree(degree);
            applyStereoStrength();
        }
    };

    /**
     * Example: a stored angle of 90 degrees sends 250, and 100 degrees gives 277.7, which the
     * short cast truncates to 277. Off sends 0 but leaves the stored angle.
     */
    private void applyStereoStrength() {
        if (service == null) {
            return;
        }
        if (stereoOn) {
            float strength = (EffectPrefs.getStereoValue() * 1.0f / 360)
                    * 1000;
            service.setVirtualizerStrength((short) strength);
        } else {
            service.setVirtualizerStrength((short) 0);
        }
    }

    // keeps the pager from scrolling while a knob is being dragged
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move both lock the pager; only up releases it, and any other action leaves
            // its state unchanged.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    activity.viewPager.setScanScroll(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    activity.viewPager.setScanScroll(false);
                    break;
                case MotionEvent.ACTION_UP:
                    activity.viewPager.setScanScroll(true);
                    break;
            }
            // Returns false for every action so the knob still receives and handles the touch
            // itself.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);

        // The cast requires the host to be MainAppActivity; its serviceIntent is used below and
        // its viewPager by the touch listener.
        activity = (MainAppActivity) getActivity();

        connection = new BoundServiceConnection();
        // The connection callback arrives later on the main thread, so the widgets found below
        // exist by the time it uses them.
        activity.bindService(activity.serviceIntent, connection, Context.BIND_AUTO_CREATE);

        // Also sets the static preference handle that the static EffectPrefs getters and the
        // connection callback read.
        prefs = new EffectPrefs(activity);
        bassPic = (ImageView) view.findViewById(R.id.ivBassPic);
        stereoPic = (ImageView) view.findViewById(R.id.ivStereoPic);
        // The handlers are created here but do not run; the first message is sent on connect or
        // when a switch turns on.
        bassHandler = new BassAnimHandler(this);
        stereoHandler = new StereoAnimHandler(this);

        // Both outer bars start hidden and both dots off; the connection callback sets the real
        // look once the stored flags are known.
        bassOutBar = (CircleBarOut) view.findViewById(R.id.circleBarOutFgBass);
        bassOutBar.setBmp(CircleBarOut.BMP_ON);
        bassOutBar.setVisibility(View.INVISIBLE);
        bassInBar = (CircleBarIn) view.findViewById(R.id.circleBarInBass);
        bassInBar.setBmp(CircleBarIn.BMP_OFF);
        bassInBar.setOnChangeListener(bassListener);
        bassDot = (ImageView) view.findViewById(R.id.ivBassDot);
        bassDot.setImageResource(R.drawable.effect_dot_off);

        stereoOutBar = (CircleBarOut) view.findViewById(R.id.circleBarOutFgStereo);
        stereoOutBar.setBmp(CircleBarOut.BMP_ON);
        stereoOutBar.setVisibility(View.INVISIBLE);
        stereoInBar = (CircleBarIn) view.findViewById(R.id.circleBarInStereo);
        stereoInBar.setBmp(CircleBarIn.BMP_ON);
        stereoInBar.setOnChangeListener(stereoListener);
        stereoDot = (ImageView) view.findViewById(R.id.ivStereoDot);
        stereoDot.setImageResource(R.drawable.effect_dot_off);

        bassLabel = (TextView) view.findViewById(R.id.tvBass);
        bassLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));

        stereoLabel = (TextView) view.findViewById(R.id.tvStereo);
        stereoLabel.setTypeface(FontLoader.getGothamMediumTypeface(activity));

        // Only the inner knobs lock the pager while being dragged.
        bassInBar.setOnTouchListener(touchListener);
        stereoInBar.setOnTouchListener(touchListener);

        bassSwitch = (ImageView) view.findViewById(R.id.ivBassOnOff);
        bassSwitch.setOnClickListener(bassClickListener);
        stereoSwitch = (ImageView) view.findViewById(R.id.ivStereoOnOff);
        stereoSwitch.setOnClickListener(stereoClickListener);

        tipsView = (TextView) view.findViewById(R.id.tvTips);
        tipsView.setTypeface(FontLoader.getGothamMediumTypeface(activity));

        return view;
    }

    /**
     * Ignored before the service connects. Otherwise it flips bassOn, stores it, and sets both the
     * service's looping flag and its bass boost to the new state before updating the widgets.
     */
    private View.OnClickListener bassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (service == null) {
                return;
            }
            bassOn = !bassOn;
            prefs.setBassOnOff(bassOn);
            service.setLooping(bassOn);
            service.setBassBoostEnabled(bassOn);

            // The pulse loop reposts itself forever, so removeMessages(0), in the off branch and in
            // onDestroyView, is the only thing that stops it.
            if (bassOn) {
                bassPic.setVisibility(View.VISIBLE);
                bassSwitch.setImageResource(R.drawable.effect_chb_on);
                bassOutBar.setVisibility(View.VISIBLE);
                bassInBar.setBmp(CircleBarIn.BMP_ON);
                bassDot.setImageResource(R.drawable.effect_dot_on);
                bassHandler.sendEmptyMessage(0);
            } else {
                bassHandler.removeMessages(0);
                bassPic.setVisibility(View.INVISIBLE);
                bassSwitch.setImageResource(R.drawable.effect_chb_off);
                bassOutBar.setVisibility(View.INVISIBLE);
                bassInBar.setBmp(CircleBarIn.BMP_OFF);
                bassDot.setImageResource(R.drawable.effect_dot_off);
            }

            // Re-sends the stored strength, 0 when now off, and redraws both bars at the stored
            // angle; setEnable then lets the knob turn only while bass is on.
            float degree = EffectPrefs.getBassValue();
            applyBassStrength();
            bassOutBar.setDegree(degree);
            bassInBar.setDegree(degree);

            bassInBar.setEnable(bassOn);
        }
    };

    /**
     * Mirrors the bass switch for stereo; the new state also goes to the service's auto-next flag
     * and to its virtualizer.
     */
    private View.OnClickListener stereoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (service == null) {
                return;
            }
            stereoOn = !stereoOn;
            prefs.setStereoOnOff(stereoOn);
            service.setAutoNext(stereoOn);
            service.setVirtualizerEnabled(stereoOn);

            if (stereoOn) {
                stereoPic.setVisibility(View.VISIBLE);
                stereoSwitch.setImageResource(R.drawable.effect_chb_on);
                stereoOutBar.setVisibility(View.VISIBLE);
                stereoInBar.setBmp(CircleBarIn.BMP_ON);
                stereoDot.setImageResource(R.drawable.effect_dot_on);
                stereoHandler.sendEmptyMessage(0);
            } else {
                stereoHandler.removeMessages(0);
                stereoPic.setVisibility(View.INVISIBLE);
                stereoSwitch.setImageResource(R.drawable.effect_chb_off);
                stereoOutBar.setVisibility(View.INVISIBLE);
                stereoInBar.setBmp(CircleBarIn.BMP_OFF);
                stereoDot.setImageResource(R.drawable.effect_dot_off);
            }

            // Sends the stored stereo strength, or 0 when off, and lets the knob accept input only
            // while stereo is on.
            float degree = EffectPrefs.getStereoValue();
            applyStereoStrength();
            stereoOutBar.setDegree(degree);
            stereoInBar.setDegree(degree);

            stereoInBar.setEnable(stereoOn);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds with the same connection object that onCreateView bound.
        activity.unbindService(connection);
        // Ends both pulse loops with the view; the next view restarts them when its service binds.
        bassHandler.removeMessages(0);
        stereoHandler.removeMessages(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Restores both effects from preferences each time the binding connects.
     */
    final class BoundServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {

            // From here on the switches and strength updates act instead of returning early.
            service = (EqualizerService) binder;

            // A missing flag defaults to true, so on first run both effects start on; writing it
            // back stores that default.
            bassOn = EffectPrefs.prefs.getBoolean("KEY_BASS_ON_OFF", true);
            prefs.setBassOnOff(bassOn);
            service.setLooping(bassOn);
            service.setBassBoostEnabled(bassOn);

            // Same widget states as the bass switch's branches; the else branch also clears any
            // pulse message already queued.
            if (bassOn) {
                bassPic.setVisibility(View.VISIBLE);
                bassSwitch.setImageResource(R.drawable.effect_chb_on);
                bassOutBar.setVisibility(View.VISIBLE);
                bassInBar.setBmp(CircleBarIn.BMP_ON);
                bassDot.setImageResource(R.drawable.effect_dot_on);
                bassHandler.sendEmptyMessage(0);
            } else {
                bassHandler.removeMessages(0);
                bassPic.setVisibility(View.INVISIBLE);
                bassSwitch.setImageResource(R.drawable.effect_chb_off);
                bassOutBar.setVisibility(View.INVISIBLE);
                bassInBar.setBmp(CircleBarIn.BMP_OFF);
                bassDot.setImageResource(R.drawable.effect_dot_off);
            }

            // applyBassStrength needs service, so it must follow the cast above.
            float degree = EffectPrefs.getBassValue();
            applyBassStrength();
            bassOutBar.setDegree(degree);
            bassInBar.setDegree(degree);

            bassInBar.setEnable(bassOn);

            // Stereo repeats the bass sequence with its own flag, which also defaults to true.
            stereoOn = EffectPrefs.prefs.getBoolean("KEY_STEREO_ON_OFF", true);
            prefs.setStereoOnOff(stereoOn);
            service.setAutoNext(stereoOn);
            service.setVirtualizerEnabled(stereoOn);

            if (stereoOn) {
                stereoPic.setVisibility(View.VISIBLE);
                stereoSwitch.setImageResource(R.drawable.effect_chb_on);
                stereoOutBar.setVisibility(View.VISIBLE);
                stereoInBar.setBmp(CircleBarIn.BMP_ON);
                stereoDot.setImageResource(R.drawable.effect_dot_on);
                stereoHandler.sendEmptyMessage(0);
            } else {
                stereoHandler.removeMessages(0);
                stereoPic.setVisibility(View.INVISIBLE);
                stereoSwitch.setImageResource(R.drawable.effect_chb_off);
                stereoOutBar.setVisibility(View.INVISIBLE);
                stereoInBar.setBmp(CircleBarIn.BMP_OFF);
                stereoDot.setImageResource(R.drawable.effect_dot_off);
            }

            float degree1 = EffectPrefs.getStereoValue();
            applyStereoStrength();
            stereoOutBar.setDegree(degree1);
            stereoInBar.setDegree(degree1);

            stereoInBar.setEnable(stereoOn);
        }

        /**
         * Leaves service and both flags as they were.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }
}
