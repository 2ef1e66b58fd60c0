/*
 * Uploads the captured scan file as a multipart form request. When the server replies, it swaps
 * the loading animation for the result image, both texts and the confirm button. onCreate starts
 * the animation and the upload only when ContextUtil.tagImagePath is non-empty, then runs the
 * "0020" repeat logic through the static ContextUtil.repeatScanCount, which outlives each activity
 * instance. The confirm button and the back key both lead to restartScan, and a repeat run calls
 * it on its own after 500 ms.
 */
package app.brabeLix.views;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.camera.DataProc;
import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.ErrorDialog;
import app.brabeLix.utils.IOSLoadingView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;

/**
 * Shows the scan result, uploads the captured file from ContextUtil.tagImagePath, and sends the user
 * back to scanning while a "0020" repeat count remains.
 */
public class ScanSucceseActivity extends BaseActivity {

    /**
     * Bound by ButterKnife.bind in onCreate; the logo carries the loading animation, and the other
     * three views and btnConfirm are made visible only once the upload succeeds.
     */
    @BindView(R.id.iv_intro_logo) ImageView iv_intro_logo;
    @BindView(R.id.genuine_image) ImageView ivGenuine;
    @BindView(R.id.text1) TextView tvTop;
    @BindView(R.id.text2) TextView tvBottom;

    @BindView(R.id.btn_ok) LinearLayout btnConfirm;

    /**
     * Text for the failure dialog; it holds the throwable's message, or the network string when
     * ContextUtil.isNetworkAvailable is false.
     */
    private String errorMsg = "";

    private ErrorDialog resultDialog;
    private IOSLoadingView loadingView;

    private int pendingCount = 0;

    /**
     * Wraps the file in one form part named "resultFile" with its file name and sends it with the
     * image parameters from RequestParams.buildImageParams. loadingView must already be set by
     * onCreate, because the success callback hides it.
     */
    public void uploadResultFile(File resultFile) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), resultFile);
        builder.addFormDataPart("resultFile", resultFile.getName(), imageBody);

        // part(0) takes back the only part added above, so the built body serves just to produce
        // that part.
        MultipartBody.Part file1 = builder.build().part(0);
        // The builder holds this one part; Retrofit leaves a null part out of the request.
        MultipartBody.Part file2 = null;
        Map<String, RequestBody> map = RequestParams.buildImageParams();

        RetrofitClient.getApi().uploadResultImage(map, file1, file2).enqueue(new ResponseCallback<Map<String, String>>() {
            @Override
            protected void onData(Map<String, String> data) {
                // Holds for 500 ms before leaving the loading state for the result views.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loadingView.setVisibility(View.GONE);
                iv_intro_logo.setVisibility(View.GONE);
                ivGenuine.setVisibility(View.VISIBLE);
                tvTop.setVisibility(View.VISIBLE);
                tvBottom.setVisibility(View.VISIBLE);
                btnConfirm.setVisibility(View.VISIBLE);
                long now = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String now_time = sdf.format(new Date(now));

            }

            @Override
            protected void onDataReceived(Map<String, String> res) {
                super.onDataReceived(res);
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                // A failure leaves the loading animation running and shows only the error dialog,
                // so the user leaves through the back key or another restart.
                errorMsg = t.getMessage();
                if (!ContextUtil.isNetworkAvailable) {
                    errorMsg = getResources().getString(R.string.check_pop_network_msg);
                }

                resultDialog = new ErrorDialog(ScanSucceseActivity.this, "", errorMsg);
            }

        });
    }

    /**
     * Opens a new ScanActivity before finishing this one, and zeroes DataProc.successCount so the
     * next scan run counts from zero.
     */
    public void restartScan() {
        Intent i = new Intent(this, ScanActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
        DataProc.successCount = 0;
    }

    @OnClick(R.id.btn_ok)
    public void onClickBtnOk() {
        restartScan();
    }

    /**
     * Back does not return to the previous screen; like the confirm button, it restarts scanning.
     */
    @Override
    public void onBackPressed() {
        restartScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_succese);
        ButterKnife.bind(this);

        setupSlidingMenu(this);

        /* header */
        setupTitleBar(this, R.string.app_name, true, true);

        String imageUrl = "";
        if (!ContextUtil.tagImagePath.equals("")) {
            imageUrl = ContextUtil.tagImagePath;
            loadingView = findViewById(R.id.item_loading_image);
            loadingView.setVisibility(View.VISIBLE);
            iv_intro_logo.setVisibility(View.VISIBLE);
            // The logo's background must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_intro_logo.getBackground();
            animationDrawable.start();
            // The upload is enqueued before the repeat check below, so it is sent even when an
            // automatic restart is then scheduled.
            uploadResultFile(new File(imageUrl));
        }

        // Results starting with "0020" carry a repeat count after the prefix; go back to scanning until it runs out.
        if (!"".equals(ContextUtil.testCode) && ContextUtil.testCode.startsWith("0020")) {
            // A repeatScanCount of -1 means no repeat run is active, so the count is read once from
            // after the four-character prefix. For example, "00203" gives 3 and a bare "0020"
            // gives 0. A non-numeric suffix makes parseInt throw.
            if (ContextUtil.repeatScanCount == -1) {
                String checkLastScanCount = "0";
                if (ContextUtil.testCode.length() < 5) {
                    checkLastScanCount = "0";
                } else {
                    checkLastScanCount = ContextUtil.testCode.substring(4);
                }
                ContextUtil.repeatScanCount = Integer.parseInt(checkLastScanCount);
            }
            // Worked run for "00203": the first screen reads 3 and decrements to 2, so it
            // restarts. The next goes from 2 to 1 and restarts. The third goes from 1 to 0, stays
            // on the result and resets to -1. A count of 0 or 1 never restarts.
            ContextUtil.repeatScanCount--;
            if (ContextUtil.repeatScanCount > 0) {
                // The Handler is created on onCreate's main thread, so restartScan runs there 500
                // ms after the screen is created.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartScan();
                    }
                }, 500);
                return;
            } else {
                // Back to -1 so the next "0020" result reads its count afresh.
                ContextUtil.repeatScanCount = -1;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }


}
