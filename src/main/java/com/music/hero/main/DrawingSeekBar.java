/*
 * Draws a progress bitmap stretched from the left edge to a width of value times one fifteenth of
 * the view width, so value counts filled segments.
 */
package com.music.hero.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import equaliizer.volume.booster.R;

public class DrawingSeekBar extends View {

  private float segmentWidth;
  private float value;
  private Bitmap progressBitmap;

  public DrawingSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_dsb_progress_fg);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // A new width gives new segments, so onDraw measures them again.
    this.segmentWidth = 0.0F;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // the bar is split into 15 segments
    if (this.segmentWidth <= 0.1F) {
      // Computed on draw because the width is only known after layout; a width of 300 gives 20 per
      // segment, so a value of 7.5 fills 150 px.
      this.segmentWidth = 1.0F * getWidth() / 15.0F;
    }
    RectF rect = new RectF(0.0F, 0.0F, this.value * this.segmentWidth, this.progressBitmap.getHeight());
    canvas.drawBitmap(this.progressBitmap, null, rect, null);
  }

  /**
   * Negative values become 0, and every other value is kept as given.
   */
  public void setValue(float newValue) {
    if (newValue < 0.0F) {
      this.value = 0.0F;
      return;
    }
    this.value = newValue;
  }
}
