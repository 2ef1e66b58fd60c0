/*
 * Stand-in for the SwipeMenuListView library, which no registry serves: one button of a row's menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable background;
    int width;
    int titleSize;
    String title;
    int titleColor;

    /**
     * The context is dropped in this stub; the library's item keeps it to load resource ids.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Title size in sp. */
    public void setTitleSize(int size) {
        titleSize = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }
}
