/*
 * Looks up iv_history_img in the source view and assigns it to the activity as a ScaleImageView.
 * unbind clears it and may run only once.
 */
package app.brabeLix.views;

import android.view.View;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryImageViewActivity_ViewBinding implements Unbinder {
    private HistoryImageViewActivity target;

    public HistoryImageViewActivity_ViewBinding(HistoryImageViewActivity target, View source) {
        this.target = target;

        // Fails at once, naming the quoted field, if the id is missing or the view has another
        // type.
        target.iv_history_img = Utils.findRequiredViewAsType(source, R.id.iv_history_img, "field 'iv_history_img'", ScaleImageView.class);
    }

    @Override
    public void unbind() {
        HistoryImageViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_history_img = null;
    }
}
