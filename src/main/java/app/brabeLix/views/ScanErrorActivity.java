/*
 * Shows the scan-failure screen. When both capture paths and the scan data are present, it uploads
 * the tag and product images as one multipart request and plays a loading animation. On a
 * successful reply it reveals the failure texts, switching to the expired message when needed, and
 * deletes both files. Without upload data it shows those texts at once. A test code starting with
 * "0020" shares ContextUtil.repeatScanCount with ScanResultActivity to reopen the scanner
 * automatically. The back key, the rescan button and the automatic repeat all go through
 * restartScan.
 */
package app.brabeLix.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.camera.DataProc;
import app.brabeLix.data.RequestParams;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.utils.ErrorDialog;
import app.brabeLix.utils.IOSLoadingView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

public class ScanErrorActivity extends BaseActivity {
    @BindView(R.id.text1)
    TextView tvTop;
    @BindView(R.id.text2)
    TextView tvBottom;
    @BindView(R.id.fake_image)
    ImageView ivFake;
    @BindView(R.id.iv_intro_logo)
    ImageView iv_intro_logo;
    @BindView(R.id.btn_rescan)
    LinearLayout btnRescan;
    @BindView(R.id.tv_scan)
    TextView tv_scan;

    /**
     * Holds the text for the error dialog, either the failure's own message or the network
     * message.
     */
    private String errorMessage = "";
    private ErrorDialog errorDialog;
    private int retryLimit = 13;

    /**
     * Assigned only in the upload branch of onCreate, and onData, which uses it, only runs after
     * that branch starts the upload.
     */
    private IOSLoadingView loadingView;

    /**
     * Each path is checked on its own, so a file that is already gone is skipped without affecting
     * the other.
     */
    private void deleteFiles(String tagFilePath, String productFilePath) {

        File tagFile = new File(tagFilePath);
        File productFile = new File(productFilePath);

        if(tagFile.exists())
            tagFile.delete();

        if(productFile.exists())
            productFile.delete();
    }

    //서버에 파일 업로드
    public void uploadFiles(File tagFile, File productFile) {

        // The form body is built only to pull out its parts, and the order of the addFormDataPart
        // calls fixes part(0) as the tag image and part(1) as the product image.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        RequestBody tag = RequestBody.create(MediaType.parse("multipart/form-data"), tagFile);
        RequestBody product = RequestBody.create(MediaType.parse("multipart/form-data"), productFile);

        builder.addFormDataPart("resultFileTag", tagFile.getName(), tag);
        builder.addFormDataPart("resultFileProduct", productFile.getName(), product);

        MultipartBody.Part tagFileData = builder.build().part(0);
        MultipartBody.Part productFileData = builder.build().part(1);

        // The remaining form fields of the request come from RequestParams and travel alongside
        // the two file parts.
        Map<String, RequestBody> params = RequestParams.buildImageParams();

        Call<Map<String, Object>> call = RetrofitClient.getApi().uploadResultImage(params, tagFileData, productFileData);

        call.enqueue(new ResponseCallback<Map<String, String>>(){
            @Override
            protected void onDataReceived(Map<String, String> value)
            {
                super.onDataReceived(value);
            }
            @Override
            protected void onData(Map<String, String> data) {

                // An expired status from ScanActivity replaces the texts with the expired message in
                // red. statusCode must be non-null by now.
                if(ScanActivity.statusCode.equals(DataProc.EXPIRED)){
                    tvTop.setText(R.string.scan_expired_msg);
                    tvTop.setTextColor(Color.RED);
                    tvBottom.setText(R.string.scan_expired_msg2);
                }

                // The loading view and the animated logo are hidden and the failure views shown
                // only after the server has answered.
                loadingView.setVisibility(View.GONE);
                iv_intro_logo.setVisibility(View.GONE);

                ivFake.setVisibility(View.VISIBLE);
                tvTop.setVisibility(View.VISIBLE);
                tvBottom.setVisibility(View.VISIBLE);
                btnRescan.setVisibility(View.VISIBLE);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateString = formatter.format(new Date(System.currentTimeMillis()));

                // Both captures are removed once the server has accepted them.
                deleteFiles(tagFile.getPath(), productFile.getPath());
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                errorMessage = t.getMessage();

                // When ContextUtil reports no network, the localized network message replaces the
                // raw failure text.
                if (!ContextUtil.isNetworkAvailable) {
                    errorMessage = getResources().getString(R.string.check_pop_network_msg);
                }

                errorDialog = new ErrorDialog(ScanErrorActivity.this, "", errorMessage);
            }
        });
    }

    /**
     * finish runs right after the scanner is started, so this screen is not kept behind it.
     */
    public void restartScan() {
        Intent intent = new Intent(this, ScanActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Going back always reopens the scanner rather than returning to an earlier screen.
        restartScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_error);
        ButterKnife.bind(this);
        setupSlidingMenu(this);
        setupTitleBar(this, R.string.app_name, true, true);

        // An upload needs both image paths non-empty plus a scan result and image data.
        if (!ContextUtil.tagImagePath.equals("") && !ContextUtil.productImagePath.equals("") && ScanActivity.scanResult != null  && DataProc.lastImageData != null) {

            String tagImagePath = ContextUtil.tagImagePath;
            String imagePath = ContextUtil.productImagePath;

            loadingView = findViewById(R.id.item_loading_image);

            loadingView.setVisibility(View.VISIBLE);
            iv_intro_logo.setVisibility(View.VISIBLE);

            // The logo's drawable must be an AnimationDrawable for this cast, and start makes its
            // frames play while the upload runs.
            AnimationDrawable ad = (AnimationDrawable) iv_intro_logo.getDrawable();
            ad.start();

            File tagFile = new File(tagImagePath);
            File imageFile = new File(imagePath);

            uploadFiles(tagFile, imageFile);

        } else {
            // Without upload data the failure views appear immediately, and loadingView stays
            // unassigned.
            ivFake.setVisibility(View.VISIBLE);
            tvTop.setVisibility(View.VISIBLE);
            tvBottom.setVisibility(View.VISIBLE);
            btnRescan.setVisibility(View.VISIBLE);
        }

        // A code starting with "0020" reopens the scanner as many times as the number after the prefix
        if (!ContextUtil.testCode.equals("") && ContextUtil.testCode.startsWith("0020")) {

            // A value of -1 means no repeat run is in progress, so the count is parsed from the
            // code only at the start of a run. With code "00203" the count becomes 3, and later
            // visits skip this block.
            if (ContextUtil.repeatScanCount == -1) {

                String sindex = "0";
                // A code of exactly "0020" has nothing after the prefix and counts as 0.
                if (ContextUtil.testCode.length() < 5) {
                    sindex = "0";
                } else {
                    sindex = ContextUtil.testCode.substring(4);
                }

                try {
                    ContextUtil.repeatScanCount = Integer.parseInt(sindex);
                } catch (NumberFormatException e) {
                    // A suffix that is not a whole number, such as "0020ab", also counts as 0.
                    ContextUtil.repeatScanCount = 0;
                }
            }

            // Tracing "00203": visits lower the count 3 to 2 and 2 to 1, each time scheduling a
            // restart, and the third visit reaches 0 and ends the run, so the scanner reopens
            // twice.
            ContextUtil.repeatScanCount--;

            if (ContextUtil.repeatScanCount > 0) {
                // The handler delays the restart by 500 ms on the thread that runs onCreate.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartScan();
                    }
                }, 500);

            } else {
                // Resetting to -1 lets the next run parse the code again.
                ContextUtil.repeatScanCount = -1;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.btn_rescan)
    public void onClickRescan() {
        restartScan();
    }

    @OnTouch(R.id.btn_rescan)
    public boolean onTouchScan(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tv_scan.setTextColor(Color.GRAY);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tv_scan.setTextColor(Color.WHITE);
        }
        return false;
    }
}
