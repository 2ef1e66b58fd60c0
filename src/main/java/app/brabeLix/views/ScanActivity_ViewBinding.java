/*
 * Binds the scan screen's views to the fields of a ScanActivity and wires its flash and test-mode
 * buttons to the activity's click handlers. The constructor looks up each required view under the
 * given source, casts it to the field's type and assigns it on the target. It keeps the two
 * clickable views so that unbind can later clear every field, detach both listeners and drop its
 * reference to the activity. unbind must run at most once after construction, and a second call
 * throws.
 */
package app.brabeLix.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ScanActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then serves as the marker that the bindings are already cleared.
   */
  private ScanActivity target;

  /**
   * Kept only so that unbind can remove the click listener it installs.
   */
  private View flashView;

  private View testModeView;

  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not under source, and the description names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.ib_flash, "field 'ib_flash' and method 'onClickFlash'");
    target.ib_flash = Utils.castView(view, R.id.ib_flash, "field 'ib_flash'", ImageButton.class);
    flashView = view;
    // The debouncing listener drops a click that arrives while one is still being handled, so
    // rapid taps reach onClickFlash once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFlash();
      }
    });
    target.v_back_mask = Utils.findRequiredViewAsType(source, R.id.v_back_mask, "field 'v_back_mask'", ScanMaskView.class);
    target.iv_scan_frame_white = Utils.findRequiredViewAsType(source, R.id.iv_scan_frame_white, "field 'iv_scan_frame_white'", ImageView.class);
    target.iv_scan_hidden_frame = Utils.findRequiredViewAsType(source, R.id.iv_scan_hidden_frame, "field 'iv_scan_hidden_frame'", ImageView.class);
    target.tv_tag_msg = Utils.findRequiredViewAsType(source, R.id.tv_tag_msg, "field 'tv_tag_msg'", TextView.class);
    target.resultView = Utils.findRequiredViewAsType(source, R.id.result_view, "field 'resultView'", LinearLayout.class);
    target.tv_scan_data = Utils.findRequiredViewAsType(source, R.id.tv_scan_data, "field 'tv_scan_data'", TextView.class);
    target.buttonView = Utils.findRequiredViewAsType(source, R.id.result_button_view, "field 'buttonView'", ViewGroup.class);
    target.tv_scan_status = Utils.findRequiredViewAsType(source, R.id.tv_scan_status, "field 'tv_scan_status'", TextView.class);
    target.tv_scan_tagcode = Utils.findRequiredViewAsType(source, R.id.tv_scan_tagcode, "field 'tv_scan_tagcode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_test_mode, "field 'btn_test_mode' and method 'onClickTestMode'");
    target.btn_test_mode = Utils.castView(view, R.id.btn_test_mode, "field 'btn_test_mode'", Button.class);
    testModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam hands the clicked view to onClickTestMode as a Button, and it throws if the
        // view is not one.
        target.onClickTestMode((Button) Utils.castParam(v, "doClick", 0, "onClickTestMode", 0));
      }
    });
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // A second unbind reaches here with target already null and fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ib_flash = null;
    target.v_back_mask = null;
    target.iv_scan_frame_white = null;
    target.iv_scan_hidden_frame = null;
    target.tv_tag_msg = null;
    target.resultView = null;
    target.tv_scan_data = null;
    target.buttonView = null;
    target.tv_scan_status = null;
    target.tv_scan_tagcode = null;
    target.btn_test_mode = null;

    // Removing the listeners lets the views stop referring to the anonymous classes that hold the
    // activity.
    flashView.setOnClickListener(null);
    flashView = null;
    testModeView.setOnClickListener(null);
    testModeView = null;
  }
}
