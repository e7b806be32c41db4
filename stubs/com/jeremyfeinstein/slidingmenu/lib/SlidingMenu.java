/*
 * Stand-in for the sliding menu library, which no registry serves: the activity's content and the
 * menu share one frame, and the menu shows at the left, behindOffset short of the full width, while
 * open. toggle() opens or closes it and isMenuShowing() tells whether it is open. The look setters
 * keep their values; nothing slides, fades or draws a shadow.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View menu;
    private boolean menuShowing;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    int touchModeAbove;
    float behindScrollScale;
    int shadowDrawable;
    int shadowWidth;
    float fadeDegree;
    int behindOffset;
    int mode;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    /**
     * slideStyle is ignored; the library treats SLIDING_CONTENT and SLIDING_WINDOW differently.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this);
    }

    public void setMenu(int layoutId) {
        menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        menu.setVisibility(View.GONE);
        // The width uses behindOffset as it is at this call, so setBehindOffsetRes must come
        // first; the library also applies an offset set later.
        addView(menu, new LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset,
                LayoutParams.MATCH_PARENT));
    }

    /** Opens the menu when closed, closes it when open. */
    public void toggle() {
        menuShowing = !menuShowing;
        menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
        if (menuShowing && openListener != null) {
            openListener.onOpen();
        } else if (!menuShowing && closeListener != null) {
            closeListener.onClose();
        }
    }

    /** Whether the menu is open. */
    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = resId;
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
