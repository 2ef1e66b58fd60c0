/*
 * Wires OptionActivity's five view fields to the layout and sends taps on the terms row and the
 * test-mode button to onClickTerms and openTestMode. The two clickable views are kept in
 * notice_source and testMode_source so that unbind can detach their listeners after clearing the
 * fields. The switches and the version text get no listeners here; OptionActivity attaches the
 * switch listeners itself. Calling unbind after the bindings are already cleared throws
 * IllegalStateException.
 */
package app.brabeLix.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.suke.widget.SwitchButton;

public class OptionActivity_ViewBinding implements Unbinder {
	private OptionActivity target;
	private View notice_source;
	private View testMode_source;
	
	public OptionActivity_ViewBinding (OptionActivity target, View source) {
	this.target = target;
	
	View view;
	view = Utils.findRequiredView (source, R.id.ll_notice, "field 'll_notice' and method 'onClickTerms'");
	target.ll_notice = Utils.castView (view, R.id.ll_notice, "field 'll_notice'", LinearLayout.class);
	notice_source = view;
	// The debouncing listener ignores a click that comes right after another one, so a double tap
	// opens the terms screen only once.
	view.setOnClickListener (new DebouncingOnClickListener () {
				@Override
				public void doClick (View v) {
				target.onClickTerms ();
				}
				});
	
	target.sb_vibration = Utils.findRequiredViewAsType (source, R.id.sb_vibration, "field 'sb_vibration'", SwitchButton.class);
	target.sb_sound = Utils.findRequiredViewAsType (source, R.id.sb_sound, "field 'sb_sound'", SwitchButton.class);
	target.tv_version = Utils.findRequiredViewAsType (source, R.id.tv_version, "field 'tv_version'", TextView.class);
	
	// The local view variable is reused for the second clickable view; its own reference is saved
	// in testMode_source.
	view = Utils.findRequiredView (source, R.id.ib_test_mode, "field 'ib_test_mode' and method 'openTestMode'");
	target.ib_test_mode = Utils.castView (view, R.id.ib_test_mode, "field 'ib_test_mode'", ImageButton.class);
	testMode_source = view;
	// Debounced in the same way, so a quick double tap does not open two password dialogs.
	view.setOnClickListener (new DebouncingOnClickListener () {
				@Override
				public void doClick (View v) {
				target.openTestMode ();
				}
				});
	}

	@Override public void unbind() {
	OptionActivity target = this.target;
	if (target == null) throw new IllegalStateException ("Bindings already cleared.");
	this.target = null;
	
	target.ll_notice = null;
	target.sb_vibration = null;
	target.sb_sound = null;
	target.tv_version = null;
	target.ib_test_mode = null;
	
	// The listeners are removed through the saved views, because the target's fields were already
	// set to null above.
	notice_source.setOnClickListener (null);
	notice_source = null;
	testMode_source.setOnClickListener (null);
	testMode_source = null;
	}
}
