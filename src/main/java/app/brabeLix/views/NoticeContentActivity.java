/*
 * Displays one notice in detail, using the "title", "days" and "content" string extras that
 * NoticeActivity puts on its launching intent. ButterKnife.bind must run before the extras are
 * written, because the three TextView fields are null until then.
 */
package app.brabeLix.views;

import android.os.Bundle;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 공지사항 상세 내용을 관리한다.
 */
public class NoticeContentActivity extends BaseActivity {
	@BindView (R.id.tv_notice_title) TextView tv_notice_title;
	@BindView (R.id.tv_notice_days) TextView tv_notice_days;
	@BindView (R.id.tv_notice_content) TextView tv_notice_content;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView(R.layout.activity_notice_content);
		ButterKnife.bind (this);
		setupTitleBar (this, R.string.menu_notice, true, false);
		//공지사항의 정보를 얻어와 보여준다.
		tv_notice_title.setText (this.getIntent ().getStringExtra ("title"));
		tv_notice_days.setText (this.getIntent ().getStringExtra ("days"));
		tv_notice_content.setText (this.getIntent ().getStringExtra ("content"));
	}
}
