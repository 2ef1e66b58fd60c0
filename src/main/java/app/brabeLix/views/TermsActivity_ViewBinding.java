/*
 * Binds TermsActivity's terms TextView and routes clicks on btn_close to onClickClose; unbind
 * undoes both.
 */
package app.brabeLix.views;

import android.view.View;
import android.widget.TextView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TermsActivity_ViewBinding implements Unbinder {
  private TermsActivity target;

  private View viewBtnClose;

  public TermsActivity_ViewBinding(final TermsActivity target, View source) {
    this.target = target;

    View view;
    target.tv_terms_context = Utils.findRequiredViewAsType(source, R.id.tv_terms_context, "field 'tv_terms_context'", TextView.class);
    // btn_close has no field in the activity, so this binding alone keeps the view, in order to
    // remove its listener in unbind.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClickClose'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    TermsActivity target = this.target;
    // Unbinding twice throws IllegalStateException, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_terms_context = null;

    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
