/*
 * Stand-in for the SwipeMenuListView library, which no registry serves: fills a row's menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
