/*
 * Shows the terms text. onCreate sets the title bar and calls loadTerms, which fetches the article
 * and places its "1st_article" value in the text view. The close button goes back the same way as
 * the back key.
 */
package app.brabeLix.views;

import android.os.Bundle;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.ErrorDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Map;

import retrofit2.Call;

public class TermsActivity extends BaseActivity {

    @BindView(R.id.tv_terms_context) TextView tv_terms_context;

    private ErrorDialog msgDialog;
    private String errorMsg;

    @OnClick(R.id.btn_close)
    public void onClickClose() {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        ButterKnife.bind(this);

        /* header */
        setupTitleBar(this, R.string.option_terms, true, false);

        loadTerms();
    }

    public void loadTerms() {

        RetrofitClient.getApi().getArticle(RequestParams.buildCommonParams()).enqueue(new ResponseCallback<Map<String, String>>() {
            @Override
            public void onData(Map<String, String> data) {
                // A null reply shows the http_error string instead; a reply missing the key gives
                // null text, which leaves the view empty.
                if (data != null) {
                    tv_terms_context.setText(data.get("1st_article"));
                } else {
                    tv_terms_context.setText(getResources().getString(R.string.http_error));
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                // On failure the text view is left as it was and only the error dialog appears,
                // with the network message when offline.
                errorMsg = t.getMessage();
                if (!ContextUtil.isNetworkAvailable) {
                    errorMsg = getResources().getString(R.string.check_pop_network_msg);
                }
                msgDialog = new ErrorDialog(TermsActivity.this, "", errorMsg);
            }

        });
    }

}
