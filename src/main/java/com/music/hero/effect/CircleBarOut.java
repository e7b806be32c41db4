/*
 * Draws a filled pie wedge that starts at the bottom of the view and sweeps clockwise by a clamped
 * angle, painted with a foreground bitmap through a shader so the wedge reveals that much of the
 * image. updateShader runs from onSizeChanged and setBmp and builds one matrix that both places
 * the shader's bitmap and maps the bitmap's rectangle into arcBounds, keeping image and oval
 * aligned. In BMP_OFF or the default mode, no shader is set and the bitmap rectangle has zero
 * size.
 */
package com.music.hero.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import equaliizer.volume.booster.R;

public class CircleBarOut extends View {
	public static int BMP_OFF = 1;
	public static int BMP_ON = 2;

	private RectF arcBounds = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is static, so it is decoded once and shared by all instances.
	 */
	private static Bitmap fgBitmap;

	private int bmpMode;
	private float viewWidth, viewHeight;
	private float sweepAngle = 0f;

	public CircleBarOut(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (fgBitmap == null) {
			fgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effect_out_fg);
		}
	}

	private void updateShader() {
		Matrix matrix = new Matrix();

		float bmpWidth = 0;
		float bmpHeight = 0;

		BitmapShader shader = null;

		// The sizes stay 0 outside BMP_ON, so src below is an empty rectangle.
		if (bmpMode == BMP_OFF) {
		} else if (bmpMode == BMP_ON) {
			bmpWidth = fgBitmap.getWidth();
			bmpHeight = fgBitmap.getHeight();
		}

		RectF src = new RectF(0, 0, bmpWidth, bmpHeight);

		if (viewWidth < bmpWidth || viewHeight < bmpHeight) {
			// scale bitmap into view bounds
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		} else {
			// keep bitmap size, centered in view
			RectF dst = new RectF(0, 0, bmpWidth, bmpHeight);
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

			matrix.postTranslate((viewWidth - bmpWidth) / 2, (viewHeight - bmpHeight) / 2);
		}

		if (bmpMode == BMP_OFF) {
		} else if (bmpMode == BMP_ON) {
			shader = new BitmapShader(fgBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		if (shader != null) {
			// The shader gets the same matrix that later maps arcBounds, so the texture lands
			// exactly under the arc's oval. CLAMP repeats the edge pixels for any area outside the
			// bitmap.
			shader.setLocalMatrix(matrix);
		}

		paint.setShader(shader);

		matrix.mapRect(arcBounds, src);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Android measures angles clockwise from the positive x axis, so 90 is the bottom of the
		// oval; with sweepAngle 50 the wedge covers 90 to 140 degrees. Passing useCenter as true
		// closes the shape through the centre into a pie slice.
		canvas.drawArc(arcBounds, 90, sweepAngle, true, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This compares the sizes of the two specs and measures square with the smaller one.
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
		updateShader();
	}

	public void setBmp(int mode) {
		bmpMode = mode;
		updateShader();
		invalidate();
	}

	public void setDegree(float degree) {
		this.sweepAngle = degree;

		// This is the same 50–310 range that CircleBarIn clamps its degree to, so the wedge never
		// becomes a full circle.
		if (this.sweepAngle > 310f)
			this.sweepAngle = 310f;
		if (this.sweepAngle < 50f)
			this.sweepAngle = 50f;

		invalidate();
	}
}
