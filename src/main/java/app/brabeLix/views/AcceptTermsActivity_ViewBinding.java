/*
 * Binds AcceptTermsActivity's three views and its close button with ButterKnife. The constructor
 * looks up each required view by id, stores it in the activity's fields and wires btn_close to
 * onClickClose. unbind reverses all of this.
 */
package app.brabeLix.views;

import android.view.View;
import android.widget.TextView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.suke.widget.SwitchButton;

public class AcceptTermsActivity_ViewBinding implements Unbinder {
  private AcceptTermsActivity target;

  private View viewBtnClose;

  public AcceptTermsActivity_ViewBinding(final AcceptTermsActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or one of the wrong type makes these lookups throw, naming the field from the
    // description string.
    target.tv_terms_context = Utils.findRequiredViewAsType(source, R.id.tv_terms_context, "field 'tv_terms_context'", TextView.class);
    target.sb_accept = Utils.findRequiredViewAsType(source, R.id.sb_accept, "field 'sb_accept'", SwitchButton.class);
    target.tv_accept_context = Utils.findRequiredViewAsType(source, R.id.tv_accept, "field 'tv_accept_context'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClickClose'");
    viewBtnClose = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not run onClickClose
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    AcceptTermsActivity target = this.target;
    // A second unbind throws because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_terms_context = null;
    target.sb_accept = null;
    target.tv_accept_context = null;

    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
