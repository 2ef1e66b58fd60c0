/*
 * Binds ScanSucceseActivity's views by id and wires the confirm button to onClickBtnOk; unbind
 * undoes both. The constructor needs the inflated content view, which the activity supplies by
 * calling ButterKnife.bind after setContentView.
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

public class ScanSucceseActivity_ViewBinding implements Unbinder {
  private ScanSucceseActivity target;

  private View viewBtnOk;

  public ScanSucceseActivity_ViewBinding(final ScanSucceseActivity target, View source) {
    this.target = target;

    View view;
    target.iv_intro_logo = Utils.findRequiredViewAsType(source, R.id.iv_intro_logo, "field 'iv_intro_logo'", ImageView.class);
    target.ivGenuine = Utils.findRequiredViewAsType(source, R.id.genuine_image, "field 'ivGenuine'", ImageView.class);
    target.tvTop = Utils.findRequiredViewAsType(source, R.id.text1, "field 'tvTop'", TextView.class);
    target.tvBottom = Utils.findRequiredViewAsType(source, R.id.text2, "field 'tvBottom'", TextView.class);
    // btn_ok is looked up once as a plain View, so the same instance becomes btnConfirm, the click
    // target, and the reference unbind clears.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnConfirm' and method 'onClickBtnOk'");
    target.btnConfirm = Utils.castView(view, R.id.btn_ok, "field 'btnConfirm'", LinearLayout.class);
    viewBtnOk = view;
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // quick double tap does not launch ScanActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnOk();
      }
    });
  }

  @Override
  public void unbind() {
    ScanSucceseActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_intro_logo = null;
    target.ivGenuine = null;
    target.tvTop = null;
    target.tvBottom = null;
    target.btnConfirm = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
