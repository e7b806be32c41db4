/*
 * Draws a knob bitmap rotated by a degree value and lets the user turn it by dragging around the
 * view's centre. Two bitmaps are decoded into static fields shared by every instance, and setBmp
 * picks which one onDraw paints; any other mode paints nothing. On each touch move, calculateAngle
 * turns the point into an angle, the change since the last point is added to degree, the result is
 * clamped to 50–310, and the listener is notified. setDegree applies the same clamp from code.
 * onSizeChanged and setBmp both call updateSize, so the bitmap and the view size can arrive in
 * either order.
 */
package com.music.hero.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import equaliizer.volume.booster.R;

public class CircleBarIn extends View {
	public static int BMP_OFF = 1;
	public static int BMP_ON = 2;

	private Paint paint = new Paint();
	/**
	 * These are static, so each is decoded once and then reused by every instance; the
	 * constructor's null checks guard that first load.
	 */
	private static Bitmap offBitmap, onBitmap;
	/**
	 * This starts at 0, which matches neither BMP_OFF nor BMP_ON, so nothing is drawn and the
	 * bitmap size stays 0 until setBmp is called.
	 */
	private int bmpMode;
	private float bmpWidth, bmpHeight;

	private float centerY, centerX;

	private float viewWidth, viewHeight;
	private float degree = 0f;
	/**
	 * This holds the angle of the previous touch point, from calculateAngle, and each move
	 * measures its turn against it.
	 */
	private float lastAngle;
	private boolean enabled = true;
	private float touchX, touchY;
	private OnChangeListener listener;

	public CircleBarIn(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (offBitmap == null) {
			offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effect_in_off);
		}
		if (onBitmap == null) {
			onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effect_in_on);
		}
	}

	/**
	 * Returns the direction from the centre to the point in degrees, clockwise on screen from the
	 * positive x axis, because screen y grows downward. The quadrant comes from the signs of the
	 * offsets, with atan of |dy/dx| added or subtracted. For example, dx=10, dy=0 gives 0; dx=0,
	 * dy=10 gives 90; dx=-10, dy=0 gives 180; dx=10, dy=-10 gives 2π−π/4, i.e. 315.
	 */
	private static float calculateAngle(float centerX, float centerY, float x, float y) {
		float tran_x = x - centerX, tran_y = y - centerY;
		double angle = 0.0;

		if (tran_x != 0.0) {
			float newAngle = Math.abs(tran_y / tran_x);
			if (tran_x > 0.0) {
				if (tran_y >= 0.0) {
					angle = Math.atan(newAngle);
				} else {
					angle = 2 * Math.PI - Math.atan(newAngle);
				}
			} else {
				if (tran_y >= 0.0) {
					angle = Math.PI - Math.atan(newAngle);
				} else {
					angle = Math.PI + Math.atan(newAngle);
				}
			}
		} else {
			// With dx zero the ratio is undefined, so a point straight below gives 90, while a
			// point straight above, or the exact centre, gives -90 rather than 270.
			if (tran_y > 0.0) {
				angle = Math.PI / 2;
			} else {
				angle = -Math.PI / 2;
			}
		}

		return (float) (angle * 180.0 / Math.PI);
	}

	private void updateSize() {
		if (bmpMode == BMP_OFF) {
			bmpWidth = offBitmap.getWidth();
			bmpHeight = offBitmap.getHeight();
		} else if (bmpMode == BMP_ON) {
			bmpWidth = onBitmap.getWidth();
			bmpHeight = onBitmap.getHeight();
		}

		// The touch centre is the view's middle, where onDraw turns the bitmap in both of its
		// branches.
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
	}

	public float getDegree() {
		return degree;
	}

	/**
	 * Rotation always happens about the bitmap's centre: the matrix moves that centre to the
	 * origin, rotates by degree, and moves it back.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Matrix matrix = new Matrix();

		RectF src = new RectF(0, 0, bmpWidth, bmpHeight);

		// A bitmap larger than the view on either side is first scaled down to fit, keeping its
		// aspect ratio, and then rotated about the view's centre.
		if (viewWidth < bmpWidth || viewHeight < bmpHeight) {
			// scale bitmap into view bounds
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			matrix.postTranslate(-viewWidth / 2, -viewHeight / 2);

			matrix.postRotate(degree);
			matrix.postTranslate(viewWidth / 2, viewHeight / 2);
		} else {
			// keep bitmap size, centered in view
			RectF dst = new RectF(0, 0, bmpWidth, bmpHeight);
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
			matrix.postTranslate(-bmpWidth / 2, -bmpHeight / 2);

			matrix.postRotate(degree);
			matrix.postTranslate(bmpWidth / 2, bmpHeight / 2);

			// For example, with a 300×300 view and a 200×200 bitmap, the ±100 shifts surround the
			// rotation and this step adds 50,50 so the bitmap sits centred.
			matrix.postTranslate((viewWidth - bmpWidth) / 2, (viewHeight - bmpHeight) / 2);
		}

		// set anti alias
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		if (bmpMode == BMP_OFF) {
			canvas.drawBitmap(offBitmap, matrix, paint);
		} else if (bmpMode == BMP_ON) {
			canvas.drawBitmap(onBitmap, matrix, paint);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This compares the sizes of the two specs and measures with the smaller spec for both
		// sides so the view comes out square.
		if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		} else {
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldH) {
		super.onSizeChanged(w, h, oldw, oldH);
		this.viewWidth = w;
		this.viewHeight = h;
		updateSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, returning false means the view does not take the gesture, and the event
		// is left for other handlers.
		if (!enabled) {
			return false;
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press only records the starting angle; degree does not change on a tap.
				touchX = event.getX();
				touchY = event.getY();
				lastAngle = calculateAngle(centerX, centerY, touchX, touchY);
				break;

			case MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				touchY = event.getY();
				float angle = calculateAngle(centerX, centerY, touchX, touchY);
				float moveAngle = angle - lastAngle;
				// Crossing the 0/360 seam makes the raw difference jump by nearly a full turn, so
				// anything beyond ±270 is folded back by 360 to recover the small real turn. For
				// example, 350 to 10 gives -340, corrected to +20.
				if (moveAngle < -270.0f)
					moveAngle += 360.0f;
				if (moveAngle > 270.0f)
					moveAngle -= 360.0f;
				degree += moveAngle;

				// Travel is limited to 50–310 degrees, a 260-degree range.
				if (degree > 310f)
					degree = 310f;
				if (degree < 50f)
					degree = 50f;

				// The listener fires on every move, even when the clamp left degree unchanged, and
				// it receives no value, so it must read getDegree.
				if (listener != null)
					listener.onChange();

				lastAngle = angle;
				postInvalidate();
				break;

			default:
				break;
			}
			// Returning true for ACTION_DOWN is what keeps the rest of the gesture's move events
			// coming to this view.
			return true;
		}
	}

	public void setBmp(int mode) {
		bmpMode = mode;
		// Switching bitmaps can change the drawn size, so updateSize runs before the redraw.
		updateSize();
		postInvalidate();
	}

	public void setDegree(float degree) {
		this.degree = degree;
		if (this.degree > 310f)
			this.degree = 310f;
		if (this.degree < 50f)
			this.degree = 50f;
		postInvalidate();
	}

	public void setEnable(boolean enable) {
		// This gates touch input only; setDegree still turns the knob while disabled.
		this.enabled = enable;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public interface OnChangeListener {
		void onChange();
	}
}
