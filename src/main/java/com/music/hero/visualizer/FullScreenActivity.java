/*
 * Shows a full-screen visualizer view with three overlay buttons that fade out after a period
 * without taps. The view's mode and theme come from the launching intent's extras; the side
 * buttons cycle the mode through 0, 1 and 2, and the close button finishes the activity.
 * showControls and a Handler share the timing: each background tap shows the buttons and schedules
 * a hide message 4 seconds ahead. That message starts the 1.5 second fade held in animatorSet.
 */
package com.music.hero.visualizer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.music.hero.ActivityTracker;
import com.music.hero.VisualizerView2;

import equaliizer.volume.booster.R;

public class FullScreenActivity extends Activity {

	private VisualizerView2 visualizer;
	private RelativeLayout rootLayout;
	private ImageView closeButton;
	private ImageView leftButton;
	private ImageView rightButton;
	private Handler hideHandler;
	private AnimatorSet animatorSet;

	private void showControls() {
		// Dropping the pending hide message means only the most recent 4000 ms countdown can start
		// the fade.
		this.hideHandler.removeMessages(0);
		// A fade already running stops here, before the buttons are shown again.
		this.animatorSet.cancel();
		// Cancelling the set also runs onAnimationEnd, which hides the buttons, so enabled state,
		// alpha and visibility must be restored after the cancel, not before.
		this.closeButton.setEnabled(true);
		this.leftButton.setEnabled(true);
		this.rightButton.setEnabled(true);
		this.closeButton.setAlpha(1.0f);
		this.leftButton.setAlpha(1.0f);
		this.rightButton.setAlpha(1.0f);
		this.closeButton.setVisibility(View.VISIBLE);
		this.leftButton.setVisibility(View.VISIBLE);
		this.rightButton.setVisibility(View.VISIBLE);
		this.hideHandler.sendEmptyMessageDelayed(0, 4000);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);
		getWindow().setBackgroundDrawable(null);
		this.visualizer = new VisualizerView2(this); 
		this.visualizer.mode = getIntent().getIntExtra("FULL_IND", 0);
		this.visualizer.theme = getIntent().getIntExtra("ANIM2_COLOR_IND", 0);
		this.rootLayout = (RelativeLayout) findViewById(R.id.layoutFullScreen); 
		this.rootLayout.addView(this.visualizer);
		this.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				showControls();
			}
		});
		this.closeButton = (ImageView) findViewById(R.id.ivClose);
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
			   finish();	
			}
		});
		this.leftButton = (ImageView) findViewById(R.id.ivLeft);
		this.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Steps the mode down with wrap-around, so 0 becomes 2.
				visualizer.mode--;
				if (visualizer.mode < 0) {
					visualizer.mode = 2;
				}
			}
		});
		this.rightButton = (ImageView) findViewById(R.id.ivRight);
		this.rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Steps the mode up with wrap-around, so 2 becomes 0.
				visualizer.mode++;
				if (visualizer.mode > 2) {
					visualizer.mode = 0;
				}
			}
		});
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(this.closeButton, "alpha", new float[]{1.0f, 0.0f});
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(this.leftButton, "alpha", new float[]{1.0f, 0.0f});
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(this.rightButton, "alpha", new float[]{1.0f, 0.0f});
		this.animatorSet = new AnimatorSet();
		animatorSet.play(anim1).with(anim2).with(anim3);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public final void onAnimationCancel(Animator arg0) {
			}

			@Override
			public final void onAnimationEnd(Animator arg0) {
				closeButton.setVisibility(View.INVISIBLE);
				leftButton.setVisibility(View.INVISIBLE);
				rightButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public final void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public final void onAnimationStart(Animator arg0) {
				// The buttons are disabled once the fade begins, so taps on a half-faded button do
				// nothing until showControls enables them again.
				closeButton.setEnabled(false);
				leftButton.setEnabled(false);
				rightButton.setEnabled(false);
			}
		});
		animatorSet.setDuration(1500);
		this.hideHandler = new Handler() {
			@Override
			public final void handleMessage(Message message) {
				super.handleMessage(message);
				animatorSet.start();
			}
		};
		showControls();
	}
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
}
