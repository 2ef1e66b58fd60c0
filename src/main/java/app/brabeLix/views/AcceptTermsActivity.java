/*
 * Shows terms text fetched from the server and lets the user agree with a switch. On close it
 * either submits the agreement and restarts SplashActivity or, if the switch is off, sends
 * nothing. Network failures show a dialog that finishes the activity. Both failure paths read the
 * shared ContextUtil.isNetworkAvailable flag to choose between the throwable's message and the
 * network-check message, and both dialogs clear that flag.
 */
package app.brabeLix.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.data.RequestParams;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.utils.ErrorDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.suke.widget.SwitchButton;

import java.util.Map;

import retrofit2.Call;

public class AcceptTermsActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {


    private String errorMessage;

    @BindView(R.id.tv_terms_context)
    TextView tv_terms_context; //약관 내용

    @BindView(R.id.sb_accept)
    SwitchButton sb_accept; //약관화면 동의 스위치

    @BindView(R.id.tv_accept)
    TextView tv_accept_context; //약관화면 동의 텍스트

    private ErrorDialog errorDialog;
    /**
     * Grey used for the agreement label while the switch is off, both at start and whenever it is
     * turned off.
     */
    private String unselectedColorHex = "#a9a9a9";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_terms);
        ButterKnife.bind(this);

        setupTitleBar(this, R.string.option_terms, false, false);

        // The request is asynchronous, so the text view is filled later by the callback while
        // setup continues below.
        loadTerms();

        sb_accept.setOnCheckedChangeListener(this);
        tv_accept_context.setTextColor(Color.parseColor(unselectedColorHex));
    }

    public void loadTerms() {
        RetrofitClient.getApi().getArticle(RequestParams.buildCommonParams()).enqueue(new ResponseCallback<Map<String, String>>() {

            @Override
            public void onData(Map<String, String> data) {

                if (data != null) {
                    // A non-null response shows only its "1st_article" entry, which is null if
                    // that key is absent; a null response shows the generic HTTP error string.
                    tv_terms_context.setText(data.get("1st_article"));
                } else {

                    tv_terms_context.setText(getResources().getString(R.string.http_error));
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {

                errorMessage = t.getMessage();

                // Once a dialog has cleared this flag, failures report the network-check message
                // instead of the throwable's text until the flag is set true again.
                if(!ContextUtil.isNetworkAvailable){
                    errorMessage =getResources().getString(R.string.check_pop_network_msg);
                }
                showErrorDialog(errorMessage);

            }
        });
    }
    @OnClick(R.id.btn_close)
    public void onClickClose() {


        if(sb_accept.isChecked()){

            RetrofitClient.getApi().submitAgreementReceive(
                    RequestParams.buildCommonParams(),
                    "Y",
                    "Y").enqueue(new ResponseCallback<Map<String, String>>() {

                @Override
                public void onData(Map<String, String> data) {

                }

                @Override
                public void onDataReceived(Map<String, String> data) {

                    // Relaunches SplashActivity and finishes this screen so that it leaves the
                    // back stack.
                    restartSplash();

                }

                @Override
                public void onFailure(Call<Map<String, Object>> call, Throwable t) {

                    errorMessage = t.getMessage();

                    if(!ContextUtil.isNetworkAvailable){
                        errorMessage =getResources().getString(R.string.check_pop_network_msg);
                    }

                    // Constructing ErrorDialog shows it at once, and its button finishes this
                    // activity.
                    errorDialog =  new ErrorDialog(AcceptTermsActivity.this,"",errorMessage);


                }

            });

        }else {

            // With the switch off, no agreement request is sent and this activity is not finished.
            new com.a.a.b_2.a_2(this)
                    .a(20).a(0.7F)
                    .a(getResources().getString(R.string.app_name), 48, 140)
                    .a(getResources().getString(R.string.terms_dialog_msg), Color.BLACK, 38, new int[]{0, 0, 0, 50})
                    .a(
                            getResources().getString(R.string.button_ok), Color.rgb(30, 144, 255), 45,
                            120, (com.a.a.b_2.d) null)
                    .a(false).b(false).c();
        }
    }

    public void restartSplash() {
        Intent i = new Intent(AcceptTermsActivity.this, SplashActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Only sb_accept is handled; onCreate registers this listener on that switch alone.
        switch(view.getId()) {
            case R.id.sb_accept:

                //스위치 버튼이 True 이면, tv_accept_context Color 를 appname Color로
                if(isChecked) {
                    tv_accept_context.setTextColor(getResources().getColor(R.color.appName));
                }else {
                    //false 인 경우, tv_accept_context Color 를 회색으로
                    tv_accept_context.setTextColor(Color.parseColor(unselectedColorHex));
                }
                break;

        }
    }


    //오류 알림 Dialog.
    private void showErrorDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AcceptTermsActivity.this );

        builder.setTitle(R.string.app_name).setMessage(msg).setCancelable(false).setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button already dismisses the dialog, so only the screen
                        // needs finishing.
                        finish();

                    }
                });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);

        alert.show();
        // Cleared here as ErrorDialog's constructor does, so later failures on any screen that
        // checks it use the network-check message.
        ContextUtil.isNetworkAvailable = false;

    }
}
