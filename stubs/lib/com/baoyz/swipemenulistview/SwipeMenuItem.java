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

    public SwipeMenuItem(Context context) {
    }

    /** Background. */
    public void a(Drawable background) {
        this.background = background;
    }

    /** Width in pixels. */
    public void c(int width) {
        this.width = width;
    }

    /** Title size in sp. */
    public void a(int size) {
        titleSize = size;
    }

    /** Title. */
    public void a(String title) {
        this.title = title;
    }

    /** Title colour. */
    public void b(int color) {
        titleColor = color;
    }
}
