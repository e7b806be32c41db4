package com.music.hero.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.music.hero.EffectConfig;

/**
 * Seek bar drawn and touched as a vertical bar: measurement, size and canvas are swapped or
 * rotated so the horizontal base class renders upright.
 */
public class EqualizerVerticalBar extends AppCompatSeekBar {
  private float lastRawY;
  private boolean moved;
  private float moveThreshold;
  private float rawY;
  private boolean dragging;
  private int touchSlop;
  private OnVerticalBarChangeListener listener;

  public interface OnVerticalBarChangeListener {
    void onStopTracking();

    void onStartTracking();

    void onProgressChanged();
  }

  public EqualizerVerticalBar(Context context) {
    super(context);
  }

  public EqualizerVerticalBar(Context context, AttributeSet attr) {
    super(context, attr);
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Only this constructor sets the move threshold; with the other two it stays 0, so any nonzero
    // vertical move counts as a drag.
    moveThreshold = manager.getDefaultDisplay().getHeight() * EffectConfig.dragThreshold;
  }

  public EqualizerVerticalBar(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
    // Only this constructor sets the touch slop; with the other two it stays 0.
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  private void startDrag() {

    this.dragging = true;
    OnVerticalBarChangeListener callback = this.listener;
    if (callback != null) {
      callback.onStartTracking();
    }
  }

  private void updateProgress(MotionEvent event) {

    int height = this.getHeight();
    int paddingTop = this.getPaddingTop();
    // Usable track height, excluding top and bottom padding.
    int curHeight = height - paddingTop - this.getPaddingBottom();
    float progress = .0f;

    // Y grows downward, so the bottom maps to 0 and the top to full progress. Example: height 200,
    // padding 10 each, y 60 gives (180 - 60 + 10) / 180, about 0.72.
    int curY = (int) event.getY();
    if (curY > this.getHeight() - this.getPaddingBottom()) {
      progress = 0.0f;
    } else if (curY < paddingTop) {
      progress = 1.0f;
    } else {
      progress = (float) (curHeight - curY + paddingTop) / curHeight;
    }

    // The cast truncates, so the top edge reaches getMax() only when y is at or above the top
    // padding.
    int newProgress = (int) (progress * getMax());
    setProgress(newProgress);
  }

  private void stopDrag() {
    dragging = false;
    if (listener != null) {
      listener.onStopTracking();
    }
  }

  private void notifyProgressChanged() {
    if (listener != null)
      listener.onProgressChanged();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.rotate(-90f);// draw the horizontal bar vertically
    // After rotating by -90 degrees the drawing lies above the origin; shifting by the height
    // brings it back into the view.
    canvas.translate(-getHeight(), 0);
    if ("4.2.2".equals(Build.VERSION.RELEASE)) {
      setProgress(getProgress());
    }
    super.onDraw(canvas);
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measure with the specs swapped, then swap the result back so the base class lays out a
    // horizontal bar whose length is this view's height.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(),getMeasuredWidth());

  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Width and height are passed to the base swapped to match the rotated drawing; calling it
    // again after a progress change makes the base rebuild its drawable bounds.
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    boolean consumed = false;
    rawY = event.getRawY();
    switch (event.getAction()) {
      // Any action other than move, up or cancel (such as down) consumes the event and records the
      // starting Y for the move threshold.
      default: {
        consumed = true;
        lastRawY = rawY;
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        // Compared against the down position, not the previous move, so the threshold applies to
        // the total distance.
        final boolean isMoved = Math.abs(lastRawY - rawY) > moveThreshold;

        // ignore small moves until the threshold has been passed once
        if (isMoved || moved) {
          consumed = true;
          // Once set, every later move drags until the up or cancel event clears it.
          moved = true;
          setPressed(true);
          invalidate();
          // The start callback fires once a gesture, on its first drag move.
          if (!dragging) {
            startDrag();
          }
          updateProgress(event);
          onSizeChanged(getWidth(), getHeight(), 0, 0);
          if (dragging) {
            updateProgress(event);
            notifyProgressChanged();
          } else {

            // Check if we need to begin dragging

            if (Math.abs(event.getY()) > touchSlop) {

              // Start scrubbing

              setPressed(true);
              invalidate();
              startDrag();

              updateProgress(event);
              ViewParent parent = getParent();
              if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
              }

            }
          }

          onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        if (dragging) {
          notifyProgressChanged();
          updateProgress(event);
          stopDrag();
          setPressed(false);
        } else {
          // A tap without a drag still jumps to the touched position and reports it, with start
          // and stop callbacks around it.
          startDrag();
          updateProgress(event);
          notifyProgressChanged();
          stopDrag();
        }

        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
        // Assumes the view has a parent when the finger lifts.
        getParent().requestDisallowInterceptTouchEvent(false);
        moved = false;
        break;


      }
      case MotionEvent.ACTION_CANCEL: {
        // A parent that takes the gesture over ends the drag as a lift would, at the last level.
        if (dragging) {
          stopDrag();
        }
        setPressed(false);
        moved = false;
        break;
      }
    }

    return consumed;
  }

  public void setOnVerticalBarChangeListener(OnVerticalBarChangeListener onVerticalBarChangeListener) {
    this.listener = onVerticalBarChangeListener;
  }

  @Override public void setProgress(int progress) {
    super.setProgress(progress);
    // Keeps the rotated drawable in step with every progress change, including programmatic ones.
    onSizeChanged(getWidth(), getHeight(), 0, 0);
  }
}
