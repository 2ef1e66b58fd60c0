/*
 * Connects NoticeActivity's list view field to the layout and routes item clicks to
 * noticeListSelect with the clicked position. The constructor looks up the view once and keeps it
 * in noticeList_source. unbind later uses that reference to remove the listener and clear both
 * fields. A second call to unbind throws IllegalStateException.
 */
package app.brabeLix.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.brabeLix.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NoticeActivity_ViewBinding implements Unbinder {
	private NoticeActivity target;
	private View noticeList_source;
	
	public NoticeActivity_ViewBinding (NoticeActivity target, View view) {
	this.target = target;
		
	View view1;
	view1 = Utils.findRequiredView (view, R.id.lv_notice_list, "field 'lv_notice_list' and method 'noticeListSelect'");
	target.lv_notice_list = Utils.castView (view1, R.id.lv_notice_list, "field 'lv_notice_list'", ListView.class);
	noticeList_source = view1;
	((AdapterView<?>) view1).setOnItemClickListener (new AdapterView.OnItemClickListener () {
				@Override
				public void onItemClick (AdapterView<?> parent, View itemView, int position, long id) {
				// Only the position is forwarded; the parent, item view and row id are not used.
				target.noticeListSelect (position);
				}
				});
	}

	@Override public void unbind() {
	NoticeActivity target = this.target;
	if (target == null) throw new IllegalStateException ("Bindings already cleared.");
	this.target = null;
	target.lv_notice_list = null;
	((AdapterView<?>) noticeList_source).setOnItemClickListener (null);
	noticeList_source = null;
	}
}
