/*
 * Lets paging by swipe be switched off: while scrollEnabled is false, both touch handlers return
 * false before ViewPager sees the event, so no swipe is intercepted or scrolled.
 */
package com.music.hero.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

  private boolean scrollEnabled = true;

  public CustomViewPager(Context context) {
    super(context);
  }

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return this.scrollEnabled && super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return this.scrollEnabled && super.onInterceptTouchEvent(ev);
  }

  /**
   * Enabled by default, and the flag is read afresh on every touch event.
   */
  public void setScanScroll(boolean scrollEnabled) {
    this.scrollEnabled = scrollEnabled;
  }
}
