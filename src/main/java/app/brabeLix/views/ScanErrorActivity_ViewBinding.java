/*
 * Binds the scan-failure screen's views to a ScanErrorActivity and wires its rescan button to both
 * a click handler and a touch handler. The constructor assigns each required view to its field on
 * the target, and for the rescan button installs a debouncing click listener that calls
 * onClickRescan and a touch listener that forwards to onTouchScan. unbind, allowed once, nulls
 * every field and removes both listeners.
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

public class ScanErrorActivity_ViewBinding implements Unbinder {
  private ScanErrorActivity target;

  /**
   * One view carries both listeners, so unbind must clear both on it.
   */
  private View rescanView;

  /**
   * The touch listener never calls performClick, which this lint rule flags. Clicks still arrive
   * because onTouchScan returns false.
   */
  @SuppressLint("ClickableViewAccessibility")
  public ScanErrorActivity_ViewBinding(final ScanErrorActivity target, View source) {
    this.target = target;

    View view;
    target.tv_scan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tv_scan'", TextView.class);
    target.iv_intro_logo = Utils.findRequiredViewAsType(source, R.id.iv_intro_logo, "field 'iv_intro_logo'", ImageView.class);
    target.ivFake = Utils.findRequiredViewAsType(source, R.id.fake_image, "field 'ivFake'", ImageView.class);
    target.tvTop = Utils.findRequiredViewAsType(source, R.id.text1, "field 'tvTop'", TextView.class);
    target.tvBottom = Utils.findRequiredViewAsType(source, R.id.text2, "field 'tvBottom'", TextView.class);
    // A single lookup serves the field and both handlers, which is why the error description names
    // all three.
    view = Utils.findRequiredView(source, R.id.btn_rescan, "field 'btnRescan', method 'onClickRescan', and method 'onTouchScan'");
    target.btnRescan = Utils.castView(view, R.id.btn_rescan, "field 'btnRescan'", LinearLayout.class);
    rescanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRescan();
      }
    });
    // The touch listener returns whatever onTouchScan returns, and that value decides whether the
    // view's own click handling still runs.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchScan(event);
      }
    });
  }

  @Override
  public void unbind() {
    ScanErrorActivity target = this.target;
    // A second unbind throws here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_scan = null;
    target.iv_intro_logo = null;
    target.ivFake = null;
    target.tvTop = null;
    target.tvBottom = null;
    target.btnRescan = null;

    // Both listeners are removed before the reference is dropped.
    rescanView.setOnClickListener(null);
    rescanView.setOnTouchListener(null);
    rescanView = null;
  }
}
