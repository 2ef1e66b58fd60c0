/*
 * Stand-in for the SwipeMenuListView library, which no registry serves: only the members the app
 * calls. A swipe in the set direction over a row shows that row's menu, a swipe back or a tap on an
 * item closes it; a tap on an item reports the row, the menu and the item's index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnMenuStateChangeListener menuStateChangeListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private MenuAdapter menuAdapter;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        menuStateChangeListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        menuAdapter = new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Here a menu opens or closes only when the finger lifts, after more than three touch
            // slops and more sideways than down, and it does so at once; in the library the row
            // follows the finger while it moves and, on lift, animates open if swiped past half
            // the menu's width or flung.
            float opening = (downX - event.getX()) * direction;
            if (Math.abs(opening) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3
                    && Math.abs(opening) > Math.abs(event.getY() - downY)) {
                int position = pointToPosition((int) downX, (int) downY);
                closeMenu();
                if (opening > 0 && position != INVALID_POSITION) openMenu(position);
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(event);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void openMenu(int position) {
        openPosition = position;
        menuAdapter.notifyDataSetChanged();
        if (menuStateChangeListener != null) menuStateChangeListener.onMenuOpen(position);
    }

    private void closeMenu() {
        if (openPosition == INVALID_POSITION) return;
        int position = openPosition;
        openPosition = INVALID_POSITION;
        menuAdapter.notifyDataSetChanged();
        if (menuStateChangeListener != null) menuStateChangeListener.onMenuClose(position);
    }

    /** Wraps each row of the app's adapter with its menu, shown for the open row. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is built anew with convertView ignored, and the creator refills the open
            // row's menu on every redraw; the library reuses row views and makes a menu once for
            // each new row.
            LinearLayout row = new LinearLayout(getContext());
            row.addView(adapter.getView(position, null, row), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (position != openPosition || menuCreator == null) return row;

            final SwipeMenu menu = new SwipeMenu(getContext());
            menuCreator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            closeMenu();
                        }
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT);
                if (direction == DIRECTION_LEFT) row.addView(button, params);
                else row.addView(button, i, params);
            }
            return row;
        }
    }
}
