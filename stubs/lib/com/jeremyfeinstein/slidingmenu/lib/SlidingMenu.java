/*
 * Stand-in for the SlidingMenu library, which no registry serves: only the members the app calls.
 * attachToActivity wraps the activity's content; the menu slides in over it from its side.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth;
    private float fadeDegree;
    private View content;
    private View menu;
    private boolean showing;
    private float downX;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Moves the activity's content into this view, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and only the content view is wrapped; in the library
        // SLIDING_WINDOW wraps the whole window, action bar included.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content);
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
    }

    public void toggle() {
        showing = !showing;
        // Here the menu slides in over the content, and fadeDegree dims the content; in the
        // library the content slides aside to show the menu behind it, and fadeDegree fades the
        // menu.
        float hidden = mode == RIGHT ? behindWidth : -behindWidth;
        content.setAlpha(showing ? 1f - fadeDegree : 1f);
        if (showing) {
            menu.setVisibility(VISIBLE);
            menu.setTranslationX(hidden);
        }
        menu.animate().translationX(showing ? 0f : hidden).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!showing) menu.setVisibility(GONE);
            }
        });
    }

    public boolean isMenuShowing() {
        return showing;
    }

    /** In full-screen touch mode a swipe of half the menu's width opens or closes it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && touchModeAbove == TOUCHMODE_FULLSCREEN) {
            float opening = mode == RIGHT ? downX - event.getX() : event.getX() - downX;
            if (showing ? opening < -behindWidth / 2f : opening > behindWidth / 2f) {
                toggle();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
