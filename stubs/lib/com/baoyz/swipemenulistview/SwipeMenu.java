/*
 * Stand-in for the SwipeMenuListView library, which no registry serves: the items of a row's menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    /**
     * The context is dropped in this stub, unlike the library's SwipeMenu, which keeps it for
     * getContext.
     */
    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
