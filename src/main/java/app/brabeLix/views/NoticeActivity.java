/*
 * Shows the list of notices fetched from the server and opens a detail screen for the notice that
 * is tapped. onCreate binds the views and then calls loadNotices. The asynchronous callback in
 * loadNotices stores the received list in the notices field and sets a new NoticeAdapter on the
 * list view. noticeListSelect reads that same field by position and passes the chosen entry's
 * "title", "days" and "content" values as intent extras to NoticeContentActivity. On failure the
 * callback builds an ErrorDialog with the exception message, or with a fixed network message when
 * the network flag is off.
 */
package app.brabeLix.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.ErrorDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 공지사항 리스트를 관리한다.
 */
public class NoticeActivity extends BaseActivity {
	@BindView (R.id.lv_notice_list) ListView lv_notice_list;
	
	/**
	 * Set only by the loadNotices callback. The adapter rows and the click handler both index into
	 * this list, so a clicked position matches the row that was drawn for it.
	 */
	private List<Map<String, String>> notices;
	private String errorMessage;
	private ErrorDialog errorDialog;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_notice);
		ButterKnife.bind (this);
		setupTitleBar (this, R.string.menu_notice, true, false);

		//공지사항 리스트를 가져와 display 한다.
		loadNotices ();
	}
	
	/**
	 * 공지사항 리스트 목록을 받아온다.
	 */
	public void loadNotices() {
		RetrofitClient.getApi ().getNotice (RequestParams.buildCommonParams ()).enqueue (new ResponseCallback<List<Map<String, String>>>() {
							@Override
							public void onData(List<Map<String, String>> _notices) {
							// A null response keeps the list stored earlier, and the adapter is
							// still replaced with one built from that list.
							if (_notices != null) notices = _notices;
							lv_notice_list.setAdapter(new NoticeAdapter (NoticeActivity.this, notices));
							}

							@Override
							public void onFailure (Call<Map<String, Object>> call, Throwable t) {
							errorMessage = t.getMessage ();
                            // When the network flag is off, the localized network prompt replaces
                            // the exception message.
                            if(!ContextUtil.isNetworkAvailable){
                                errorMessage = getResources().getString(R.string.check_pop_network_msg);
                            }
							errorDialog = new ErrorDialog (NoticeActivity.this, "", errorMessage);
							}
							}
						);
	}
	
	/**
	 * 공지사항 리스트를 선택할 때 해당 공지사항 액티비티를 실행시킨다.
	 *
	 * @param position 공지사항의 index
	 */
	@OnItemClick(R.id.lv_notice_list) public void noticeListSelect (int position) {
		// The position comes from the list view, so it is the same index NoticeAdapter.getView
		// used to draw that row.
		Map<String,String> notice = notices.get(position);
			
		Intent noticeContentActivity = new Intent (this, NoticeContentActivity.class);
		noticeContentActivity.putExtra ("title", notice.get("title"));
		noticeContentActivity.putExtra ("days", notice.get("days"));
		noticeContentActivity.putExtra ("content", notice.get("content"));
			
		startActivity (noticeContentActivity);
	}
	
	/**
	 * 공지사항 리스트의 데이터를 받아와 UI에 공지사항 리스트를 출력한다.
	 */
	private class NoticeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> notices;
		
		public NoticeAdapter (Context context, List<Map<String, String>> notices) {
		this.context = context;
		this.notices = notices;
		inflater = LayoutInflater.from (context);
		}

		@Override
		public int getCount () {
		return (notices).size ();
		}
		
		@Override
		public Object getItem (int position) {
		return notices.get (position);
		}

		@Override
		public long getItemId (int position) {
		// Each row's id is simply its position.
		return position;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused when the list offers one, so a layout is inflated only for
		// new rows.
		if (convertView == null) convertView = inflater.inflate (R.layout.list_item_notice, null);		
		
		((TextView) convertView.findViewById (R.id.tv_notice_title)).setText (notices.get (position).get ("title"));
		((TextView) convertView.findViewById (R.id.tv_notice_days)).setText (notices.get (position).get ("days"));

		return convertView;
		}
	}

}
