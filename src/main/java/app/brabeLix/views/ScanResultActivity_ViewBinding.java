/*
 * Binds the successful-scan screen's views to a ScanResultActivity and wires its confirm button to
 * onClickBtnOk through a debouncing click listener. The constructor fills each required field on
 * the target from the source view. unbind, allowed once, nulls every field, removes the listener
 * and drops the activity reference.
 */
package app.brabeLix.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ScanResultActivity_ViewBinding implements Unbinder {
  private ScanResultActivity target;

  private View okView;

  public ScanResultActivity_ViewBinding(final ScanResultActivity target, View source) {
    this.target = target;

    View view;
    target.iv_intro_logo = Utils.findRequiredViewAsType(source, R.id.iv_intro_logo, "field 'iv_intro_logo'", ImageView.class);
    target.ivGenuine = Utils.findRequiredViewAsType(source, R.id.genuine_image, "field 'ivGenuine'", ImageView.class);
    target.ivProduct = Utils.findRequiredViewAsType(source, R.id.product_image, "field 'ivProduct'", ImageView.class);
    target.tvSerial = Utils.findRequiredViewAsType(source, R.id.serial, "field 'tvSerial'", TextView.class);
    target.tvTop = Utils.findRequiredViewAsType(source, R.id.text1, "field 'tvTop'", TextView.class);
    target.tvBottom = Utils.findRequiredViewAsType(source, R.id.text2, "field 'tvBottom'", TextView.class);
    // A single lookup serves both the btnConfirm field and the click handler.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnConfirm' and method 'onClickBtnOk'");
    target.btnConfirm = Utils.castView(view, R.id.btn_ok, "field 'btnConfirm'", LinearLayout.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnOk();
      }
    });
    // Like every lookup here, this throws if the layout has no such id or the view is not a
    // TextView.
    target.tvBottomText = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'tvBottomText'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanResultActivity target = this.target;
    // The null check makes a second unbind fail instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_intro_logo = null;
    target.ivGenuine = null;
    target.ivProduct = null;
    target.tvSerial = null;
    target.tvTop = null;
    target.tvBottom = null;
    target.btnConfirm = null;
    target.tvBottomText = null;

    // Detaching the listener lets the button stop referring to the anonymous class that holds the
    // activity.
    okView.setOnClickListener(null);
    okView = null;
  }
}
