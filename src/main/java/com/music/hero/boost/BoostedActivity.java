/*
 * Shows a thank-you screen whose three panels slide up from below the display one after another,
 * with a back arrow that closes the screen and a rate button that calls AppRater. onCreate binds
 * the views and fonts, hides the panels, and builds three translation animators whose end
 * listeners start the next one. A Handler message posted with a delay starts the first animator.
 * Each panel becomes visible only when its own slide begins. Pauses and resumes are reported to
 * ActivityTracker.
 */
package com.music.hero.boost;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.music.hero.ActivityTracker;
import com.music.hero.AppRater;
import com.music.hero.EffectConfig;
import com.music.hero.FontLoader;

import equaliizer.volume.booster.R;

public class BoostedActivity extends Activity {
	private ImageView backButton;
	private TextView titleView;
	private TextView stringView;
	private TextView thanksView;
	private TextView pleaseView;
	private ImageView rateButton;
	private TextView rateView;
	private RelativeLayout topLayout;
	private LinearLayout midLayout;
	private RelativeLayout downLayout;
	private Handler handler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boosted);
		// Clearing the window's own background drawable means the window paints nothing behind the
		// layout.
		getWindow().setBackgroundDrawable(null);

		backButton = (ImageView) findViewById(R.id.ivBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing the activity is all the back arrow does; no result is set.
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setTypeface(FontLoader.getExtraBoldTypeface(BoostedActivity.this));

		stringView = (TextView) findViewById(R.id.tvStr);
		stringView.setTypeface(FontLoader.getGothamMediumTypeface(BoostedActivity.this));

		thanksView = (TextView) findViewById(R.id.tvTks);
		thanksView.setTypeface(FontLoader.getGothamMediumTypeface(BoostedActivity.this));

		pleaseView = (TextView) findViewById(R.id.tvPlease);
		pleaseView.setTypeface(FontLoader.getGothamMediumTypeface(BoostedActivity.this));

		rateButton = (ImageView) findViewById(R.id.ivRate);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap calls AppRater with this activity as the context; nothing here blocks
				// repeated taps.
				AppRater.rateAndNeverAskAgain(BoostedActivity.this);
			}
		});

		rateView = (TextView) findViewById(R.id.tvRate);
		rateView.setTypeface(FontLoader.getExtraBoldTypeface(BoostedActivity.this));

		topLayout = (RelativeLayout) findViewById(R.id.layoutTop);
		midLayout = (LinearLayout) findViewById(R.id.layoutMid);
		downLayout = (RelativeLayout) findViewById(R.id.layoutDown);

		// The rate button is enabled before any slide runs, and the last slide's end listener
		// enables it again.
		rateButton.setEnabled(true);
		// Panels start invisible so they do not show at their final place during the slideDelay
		// wait; each animator's start listener reveals its own panel.
		topLayout.setVisibility(View.INVISIBLE);
		midLayout.setVisibility(View.INVISIBLE);
		downLayout.setVisibility(View.INVISIBLE);

		// Using the full display height as the start offset puts each panel entirely below the
		// screen. On a 1920-pixel display a panel begins at translationY 1920 and ends at 0, its
		// layout position.
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		final ObjectAnimator ani1 = ObjectAnimator.ofFloat(topLayout, "translationY", screenHeight, 0);
		final ObjectAnimator ani2 = ObjectAnimator.ofFloat(midLayout, "translationY", screenHeight, 0);
		final ObjectAnimator ani3 = ObjectAnimator.ofFloat(downLayout, "translationY", screenHeight, 0);

		ani1.setDuration(EffectConfig.slideDuration);
		ani1.setInterpolator(new AccelerateDecelerateInterpolator());
		ani2.setDuration(EffectConfig.slideDuration);
		ani2.setInterpolator(new AccelerateDecelerateInterpolator());
		ani3.setDuration(EffectConfig.slideDuration);
		ani3.setInterpolator(new AccelerateDecelerateInterpolator());

		// Chaining on end runs top, then middle, then bottom, each for slideDuration. A cancel has an
		// empty handler, so the rest of the chain never starts and later panels stay invisible.
		ani1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				// The panel is made visible just as its slide starts from the bottom offset, so it
				// never flashes at its final spot first.
				topLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				ani2.start();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		ani2.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				midLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				ani3.start();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		ani3.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				downLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// The end of the last slide finishes the chain, and the rate button is left
				// enabled.
				rateButton.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		// A Handler built with no Looper argument binds to the thread running onCreate, which is
		// the main thread, so the chain starts on the UI thread. Any message starts ani1, because
		// the message's what value is never read.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ani1.start();
			}
		};

		// The first slide waits slideDelay milliseconds, then runs the whole chain.
		handler.sendEmptyMessageDelayed(0, EffectConfig.slideDelay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause and resume is passed to ActivityTracker with this activity.
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
}
