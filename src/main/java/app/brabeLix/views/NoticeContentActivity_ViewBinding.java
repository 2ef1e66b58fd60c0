/*
 * Looks up the three detail TextViews of NoticeContentActivity in the given view and assigns them
 * to its fields, and unbind sets them back to null. The target reference also serves as a guard.
 * It is nulled on the first unbind, so a second call throws IllegalStateException instead of
 * clearing the fields again.
 */
package app.brabeLix.views;

import android.view.View;
import android.widget.TextView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NoticeContentActivity_ViewBinding implements Unbinder {
	private NoticeContentActivity target;
	
	public NoticeContentActivity_ViewBinding (NoticeContentActivity target, View view) {
	this.target = target;
	
	target.tv_notice_title = Utils.findRequiredViewAsType (view, R.id.tv_notice_title, "field 'tv_notice_title'", TextView.class);
	target.tv_notice_days = Utils.findRequiredViewAsType (view, R.id.tv_notice_days, "field 'tv_notice_days'", TextView.class);
	target.tv_notice_content = Utils.findRequiredViewAsType (view, R.id.tv_notice_content, "field 'tv_notice_content'", TextView.class);
	}

	@Override public void unbind() {
	NoticeContentActivity target = this.target;
		if (target == null) throw new IllegalStateException ("Bindings already cleared.");
	this.target = null;
	
	target.tv_notice_title = null;
	target.tv_notice_days = null;
	target.tv_notice_content = null;
	}
}
