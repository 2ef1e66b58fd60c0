/*
 * Attaches MainActivity's three view fields to their views. It sends btn_scan clicks to
 * onClickScan and touches to onTouchScan, whose return value decides whether the touch is
 * consumed. unbind removes both listeners and nulls the fields, and it may run only once.
 */
package app.brabeLix.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View scanView;

    @SuppressLint("ClickableViewAccessibility")
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        target.iv_use = Utils.findRequiredViewAsType(source, R.id.iv_use, "field 'iv_use'", ImageView.class);
        target.tv_scan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tv_scan'", TextView.class);
        // btn_scan is looked up once and bound to llScan. The same view receives both listeners,
        // so scanView is kept so that unbind can remove them.
        target.llScan = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_scan, "field 'llScan', method 'onClickScan', and method 'onTouchScan'"), R.id.btn_scan, "field 'llScan'",LinearLayout.class);
        scanView = view;
        // DebouncingOnClickListener drops clicks that come too soon after a previous one, so a
        // fast double tap reaches onClickScan once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickScan();
            }
        });
        // Touch events reach this listener before the click is performed; since onTouchScan
        // returns false, the view still performs its click.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouchScan(event);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_use = null;
        target.tv_scan = null;
        target.llScan = null;

        scanView.setOnClickListener(null);
        scanView.setOnTouchListener(null);
        scanView = null;
    }
}
