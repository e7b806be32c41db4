/*
 * A SurfaceView that draws an audio visualizer in one of five modes, chosen by the public mode
 * field, and a black screen for any other value. surfaceCreated starts a VisualizerWrapper over
 * 512 points and blocks until a first spectrum arrives. It then starts a DrawThread that is given
 * the holder and this view, and surfaceDestroyed stops that thread and waits for it. Modes 0 to 2
 * draw from the waveform array, and modes 3 and 4 show asset image frames that advance every 85
 * ms. nextCycleColor supplies the shifting colors for modes 0 and 1.
 */
package com.music.hero;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public final class VisualizerView2 extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Set by readAudioData once a spectrum is read, and cleared again before that method returns.
	 */
	private boolean dataReady = false;
	private DrawThread renderThread;
	/**
	 * Latest spectrum: modes 0 and 1 read only index 0, and mode 2 reads indexes 0 to 510 in steps
	 * of 10.
	 */
	private int[] waveform;
	/**
	 * Rolling history of waveform[0] values with the newest at index 0; only the first 50 slots
	 * are ever used.
	 */
	private int[] waveHistory = new int[500];
	private Paint paint;
	private VisualizerWrapper audioCapture;
	public int mode;
	/**
	 * Number of line pairs drawn per frame in mode 0, and also the divisor that spaces them.
	 */
	private int barCount;
	/**
	 * A half-step shift that puts the first line in mode 0 half a spacing away from the center.
	 */
	private float offset = 0.5f;
	/**
	 * Counts values shifted by 120, so indexes 0 to 240 cover values from -120 to 120.
	 */
	private int[] histogram; // [241]
	/**
	 * Multiplier that turns each 0 to 6 color level into a channel value; 6 * 42 = 252 stays
	 * within 255.
	 */
	private int colorStep;
	/**
	 * The color levels start at (0, 6, 6), which gives the cyan 0, 252, 252.
	 */
	private int redLevel;
	private int greenLevel;
	private int blueLevel;
	private int frameCounter;
	/**
	 * Number of nextCycleColor calls between two level steps.
	 */
	private int colorSpeed;
	/**
	 * Positions of the last 50 beat circles with the newest at index 0; -10000 marks a frame
	 * without a beat.
	 */
	private int[][] circles; // [50][2]
	/**
	 * Selects the mode 2 bar color from 0 to 6; any other value keeps the previous color.
	 */
	public int theme;
	private Bitmap currentBitmap;
	private Context context;
	private AssetManager assets;
	/**
	 * Time of the last frame advance, shared by modes 3 and 4.
	 */
	private long lastFrameTime;
	private String[] anim3Frames;
	private String[] anim4Frames;
	private int frame3Index;
	private int frame4Index;
	private String anim3Dir;
	private String anim4Dir;
	private int paintColor;

	public VisualizerView2(Context context) {
		super(context);
		this.paint = new Paint();

		this.barCount = 10;
		this.histogram = new int[241];
		this.colorStep = 42;
		this.redLevel = 0;
		this.greenLevel = 6;
		this.blueLevel = 6;
		this.frameCounter = 0;
		this.colorSpeed = 200;
		this.circles = new int[50][2];
		this.theme = 0;
		this.currentBitmap = null;
		this.context = context;
		getHolder().addCallback(this);
		assets = context.getAssets();
		anim3Dir = "anim3/";
		anim4Dir = "anim4/";

		// The frame lists are read once here; if listing fails, the arrays stay null.
		try {
			anim3Frames = assets.list("anim3");
			anim4Frames = assets.list("anim4");
		} catch (IOException e) {
			e.printStackTrace();
		}

		frame3Index = 0;
		frame4Index = 0;
	}

	/**
	 * Busy-waits until audioCapture returns a spectrum, treating a NullPointerException as not
	 * ready and retrying at once. It resets dataReady on the way out, so the next call reads
	 * afresh.
	 */
	final void readAudioData() {

		while (true) {

			if (dataReady) {
				break;
			} else {
				try {

					this.waveform = this.audioCapture.getSpectrum();
					this.dataReady = true;

				} catch (NullPointerException e) {
				}
			}

		}

		this.dataReady = false;

	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Mode 0 draws one mirrored pair of lines per history entry: horizontal for negative
		// values, vertical otherwise.
		if (this.mode == 0) {
			canvas.drawARGB(255, 0, 0, 0);
			// The first 50 slots are copied before index 0 is written, so the shift moves slot i
			// to i+1 without overwriting values that have not moved yet.
			int[] historyCopy = new int[50];
			System.arraycopy(this.waveHistory, 0, historyCopy, 0, 50);

			this.waveHistory[0] = this.waveform[0];
			System.arraycopy(historyCopy, 0, this.waveHistory, 1, 49);

			// Drawing stops at the first entry equal to 0 or -1, which hides every older entry
			// behind it.
			for (int i = 0; i < this.barCount && this.waveHistory[i] != 0
					&& this.waveHistory[i] != -1; ++i) {
				// The spacing is height/2/(barCount-1) in integer math: with a height of 1000 and
				// 10 bars it is 500/9 = 55, so entry 0 sits 27.5 pixels from the center and entry
				// 9 sits 522.5 pixels from it.
				float pos = (float) (i + this.offset)
						* (canvas.getHeight() / 2 / (this.barCount - 1));

				// Stroke width grows with magnitude: 50 or more gives 20, 35 to 49 gives 15, 25 to
				// 34 gives 10, 15 to 24 gives 3, 5 to 14 gives 2, and under 5 gives 1, so -40
				// gives 15.
				int iter = 1;
				if (Math.abs(this.waveHistory[i]) >= 50) {
					iter = 20;
				} else if (Math.abs(this.waveHistory[i]) < 50
						&& Math.abs(this.waveHistory[i]) >= 35) {
					iter = 15;
				} else if (Math.abs(this.waveHistory[i]) < 35
						&& Math.abs(this.waveHistory[i]) >= 25) {
					iter = 10;
				} else if (Math.abs(this.waveHistory[i]) < 25
						&& Math.abs(this.waveHistory[i]) >= 15) {
					iter = 3;
				} else if (Math.abs(this.waveHistory[i]) < 15
						&& Math.abs(this.waveHistory[i]) >= 5) {
					iter = 2;
				} else if (Math.abs(this.waveHistory[i]) < 5) {
					iter = 1;
				} else {
					iter = 2;
				}
				this.paint.setColor(this.nextCycleColor());
				this.paint.setStrokeWidth(iter);

				// A value outside -120 to 120 falls outside the histogram; the exception is
				// caught, so the lines are still drawn.
				try {
					++this.histogram[this.waveHistory[i] + 120];
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (this.waveHistory[i] < 0) {
					canvas.drawLine(0.0f, (int) (canvas.getHeight() / 2 + pos),
							canvas.getWidth(),
							(int) (canvas.getHeight() / 2 + pos), this.paint);
					canvas.drawLine(0.0f, (int) (canvas.getHeight() / 2 - pos),
							canvas.getWidth(),
							(int) (canvas.getHeight() / 2 - pos), this.paint);
				} else {
					canvas.drawLine((int) (canvas.getWidth() / 2 + pos), 0.0f,
							(int) (canvas.getWidth() / 2 + pos),
							canvas.getHeight(), this.paint);
					canvas.drawLine((int) (canvas.getWidth() / 2 - pos), 0.0f,
							(int) (canvas.getWidth() / 2 - pos),
							canvas.getHeight(), this.paint);
				}

			}

		} else if (this.mode == 1) {

			// Mode 1 spawns a circle at a random point on each sudden rise and draws every circle
			// with a radius that grows with its age.
			canvas.drawARGB(200, 0, 4, 20);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(10.0f);

			// The same one-slot shift of waveHistory as in mode 0, written as loops.
			int[] historyCopy = new int[50];
			for (int i = 0; i < 50; i++) {
				historyCopy[i] = this.waveHistory[i];
			}

			this.waveHistory[0] = this.waveform[0];
			for (int i = 1; i < 50; i++) {
				this.waveHistory[i] = historyCopy[i - 1];
			}

			int[][] circlesCopy = new int[50][2];
			for (int i = 0; i < 50; i++) {
				circlesCopy[i][0] = circles[i][0];
				circlesCopy[i][1] = circles[i][1];
			}

			// A beat is a current magnitude more than 20 above each of the two previous ones: with
			// history 10 and 15, a value of -40 qualifies, since 40 > 30 and 40 > 35.
			if (Math.abs(this.waveform[0]) > Math
					.abs(this.waveHistory[1]) + 20
					&& Math.abs(this.waveform[0]) > Math.abs(this.waveHistory[2]) + 20) {
				circles[0][0] = (int) (Math.random()
						* canvas.getWidth());
				circles[0][1] = (int) (Math.random()
						* canvas.getHeight());
			} else {

				// The sentinel shifts along with real positions, so frames without a beat keep
				// their place in the age order.
				this.circles[0][0] = -10000;
				this.circles[0][1] = -10000;

			}
			for (int i = 1; i < 50; i++) {
				this.circles[i][0] = circlesCopy[i - 1][0];
				this.circles[i][1] = circlesCopy[i - 1][1];
			}
			for (int i = 0; i < 50; i++) {
				// The color advances once per slot, skipped slots included, so the speed of the
				// cycle does not depend on how many circles show.
				this.paint.setColor(this.nextCycleColor());
				// height/2 is an integer before the division by 50.0: with a height of 1000 the
				// radius is i * 10, so the oldest circle has radius 490 and index 0 has radius 0
				// and is skipped.
				double r = i * (canvas.getHeight() / 2 / 50.0);
				if (r < 0.01f) {
					continue;
				}
				if (this.circles[i][0] == -10000
						|| this.circles[i][1] == -10000) {
					continue;
				}
				// Entries still at the initial (0, 0) are not drawn; a random point that lands
				// exactly there is dropped too.
				if (this.circles[i][0] == 0 && this.circles[i][1] == 0) {

				} else {

					canvas.drawCircle(this.circles[i][0], this.circles[i][1], (float) r,
							this.paint);
				}
			}
			// The paint is shared, and mode 2 fills its rectangles, so the style goes back to
			// FILL.
			this.paint.setStyle(Paint.Style.FILL);
		} else if (this.mode == 2) {

			// Mode 2 draws a bar for every tenth of the 512 points, from right to left. Each bar
			// is 5/512 of the width wide and reaches the value times 4 pixels above and below the
			// center. With a width of 1024, numx 10 spans x from 1004 to 994.
			canvas.drawARGB(255, 0, 4, 20);

			for (int numx = 0; numx < 512; numx += 10){

			if (this.theme == 0){
				this.paintColor = Color.rgb ( 25, 229, 225);
			}else if (this.theme == 1){
				this.paintColor = Color.rgb ( 25, 229, 119);
			}else if (this.theme == 2){
				this.paintColor = Color.rgb ( 0, 130, 253);
			}else if (this.theme == 3){
				this.paintColor = Color.rgb ( 207, 218, 55);
			}else if (this.theme == 4){
				this.paintColor = Color.rgb ( 253, 0, 126);
			}else if (this.theme == 5){
				this.paintColor = Color.rgb ( 165, 116, 255);
			}else if (this.theme == 6){
				this.paintColor = Color.rgb ( 202, 10, 10);
			}

			this.paint.setColor(this.paintColor);

			canvas.drawRect(
					canvas.getWidth() - canvas.getWidth() * numx / 512,
					(canvas.getHeight() / 2) + this.waveform[numx] * 4,
					canvas.getWidth() - (numx + 5) * canvas.getWidth() / 512,
					(canvas.getHeight() / 2) - this.waveform[numx] * 4, paint);

			}

		} else if (this.mode == 3) {

			// The current frame is loaded on every draw; if loading fails, currentBitmap keeps the
			// previous frame.
			try {
				this.currentBitmap = FontLoader
						.loadBitmap(this.context, this.anim3Dir
								+ this.anim3Frames[this.frame3Index]);
			} catch (Exception e) {
			}
			// The frame is stretched to fill the whole view.
			canvas.drawBitmap(this.currentBitmap, null, new Rect(0, 0,
					this.getWidth(), this.getHeight()), null);

			final long now = System.currentTimeMillis();
			// Frames advance at most once every 85 ms whatever the draw rate, about 11.8 frames
			// per second.
			if (now - this.lastFrameTime >= 85) {

				++this.frame3Index;
				this.lastFrameTime = now;
			}
			if (this.frame3Index >= anim3Frames.length) {
				this.frame3Index = 0;
			}

		} else if (this.mode == 4) {

			// Same as mode 3 over the anim4 frames; the shared lastFrameTime carries the timer
			// over when the mode switches.
			try {
				this.currentBitmap = FontLoader
						.loadBitmap(this.context, this.anim4Dir
								+ this.anim4Frames[this.frame4Index]);
			} catch (Exception e) {
			}

			canvas.drawBitmap(this.currentBitmap, null, new Rect(0, 0,
					this.getWidth(), this.getHeight()), null);

			final long now = System.currentTimeMillis();
			if (now - this.lastFrameTime >= 85) {

				++this.frame4Index;
				this.lastFrameTime = now;

			}
			if (this.frame4Index >= anim4Frames.length) {
				this.frame4Index = 0;
			}

		} else {
			canvas.drawARGB(255, 0, 0, 0);
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// readAudioData blocks until a spectrum is available, so waveform is set before the render
		// thread starts.
		this.audioCapture = new VisualizerWrapper(512);

		audioCapture.tick();
		this.readAudioData();

		this.renderThread = new DrawThread(this.getHolder(), this);
		this.renderThread.running = true;
		this.renderThread.start();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// running is cleared and then the thread is joined, so drawing has stopped before the
		// surface goes away; an interrupt during the wait is ignored.
		try {
			this.renderThread.running = false;
			this.renderThread.join();
		} catch (InterruptedException e) {
		}
	}

	// Walks the color around the hue circle, moving one step every colorSpeed calls
	private int nextCycleColor() {
		// The color is built from the levels before any step, so a change shows up on the next
		// call.
		int r = this.redLevel * this.colorStep;
		int g = this.greenLevel * this.colorStep;
		int b = this.blueLevel * this.colorStep;
		int color = Color.rgb(r, g, b);
		// Each branch moves one channel along an edge of the RGB cube: from (0, 6, 6) green falls
		// to 0, then red rises, blue falls, green rises, red falls and blue rises, back to (0, 6,
		// 6).
		if (this.redLevel == 0 && this.blueLevel == 6 && this.greenLevel != 0) {
			// With colorSpeed 200, a level changes on calls 0, 200, 400 and so on; six steps on
			// each of six edges make a full cycle of 36 steps, or 7200 calls.
			if (this.frameCounter % this.colorSpeed == 0) {
				--this.greenLevel;
			}
		} else if (this.greenLevel == 0 && this.blueLevel == 6
				&& this.redLevel != 6) {
			if (this.frameCounter % this.colorSpeed == 0) {
				++this.redLevel;
			}
		} else if (this.redLevel == 6 && this.greenLevel == 0
				&& this.blueLevel != 0) {
			if (this.frameCounter % this.colorSpeed == 0) {
				--this.blueLevel;
			}
		} else if (this.redLevel == 6 && this.blueLevel == 0
				&& this.greenLevel != 6) {
			if (this.frameCounter % this.colorSpeed == 0) {
				++this.greenLevel;
			}
		} else if (this.greenLevel == 6 && this.blueLevel == 0
				&& this.redLevel != 0) {
			if (this.frameCounter % this.colorSpeed == 0) {
				--this.redLevel;
			}
		} else if (this.redLevel == 0 && this.greenLevel == 6
				&& this.blueLevel != 6) {
			if (this.frameCounter % this.colorSpeed == 0) {
				++this.blueLevel;
			}
		}
		// This counts calls rather than frames, since modes 0 and 1 call it once per line pair or
		// circle.
		++this.frameCounter;

		return color;
	}
}
