/*
 * Binds the splash logo ImageView by id for SplashActivity and clears it in unbind; there are no
 * click bindings.
 */
package app.brabeLix.views;

import android.view.View;
import android.widget.ImageView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.iv_intro_logo = Utils.findRequiredViewAsType(source, R.id.iv_intro_logo, "field 'iv_intro_logo'", ImageView.class);
  }

  /**
   * A second unbind throws, because the first one nulled target.
   */
  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_intro_logo = null;
  }
}
