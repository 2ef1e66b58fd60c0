/*
 * Connects HistoryActivity to its layout. The constructor finds lv_history_list in the source
 * view, casts it to SwipeMenuListView and sends item clicks to historyListSelect with the clicked
 * position. unbind undoes this once by clearing the field and the listener.
 */
package app.brabeLix.views;

import android.view.View;
import android.widget.AdapterView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class HistoryActivity_ViewBinding implements Unbinder {
    private HistoryActivity target;

    private View listView;

    public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description if the id is absent, and castView
        // fails if the view is not a SwipeMenuListView.
        target.lv_history_list = Utils.castView(view = Utils.findRequiredView(source, R.id.lv_history_list, "field 'lv_history_list' and method 'historyListSelect'"), R.id.lv_history_list, "field 'lv_history_list'"
                , SwipeMenuListView.class);
        listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.historyListSelect(position);
            }
        });
    }

    @Override
    public void unbind() {
        HistoryActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv_history_list = null;

        ((AdapterView<?>) listView).setOnItemClickListener(null);
        listView = null;
    }
}
