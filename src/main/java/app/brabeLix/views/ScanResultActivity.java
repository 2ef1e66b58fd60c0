/*
 * Shows the successful-scan screen. When both capture paths are set, it uploads the tag and
 * product images as one multipart request behind a loading animation. The reply supplies the site
 * link, button text, logo path and product name. The logo is then downloaded on a background task
 * whose result fills the screen, a history record is saved with the tag image path, and the
 * product file is deleted. The OK button opens the site when one was given and otherwise reopens
 * the scanner. The "0020" test code drives the same automatic repeat as ScanErrorActivity through
 * ContextUtil.repeatScanCount.
 */
package app.brabeLix.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.camera.DataProc;
import app.brabeLix.data.HistoryDb;
import app.brabeLix.data.HistoryRecord;
import app.brabeLix.data.RequestParams;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.utils.ErrorDialog;
import app.brabeLix.utils.IOSLoadingView;
import app.brabeLix.utils.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

public class ScanResultActivity extends BaseActivity {
    @BindView(R.id.genuine_image)
    ImageView ivGenuine;
    @BindView(R.id.serial)
    TextView tvSerial;
    @BindView(R.id.text1)
    TextView tvTop;
    @BindView(R.id.btn_ok)
    LinearLayout btnConfirm;
    @BindView(R.id.iv_intro_logo)
    ImageView iv_intro_logo;

    @BindView(R.id.product_image)
    ImageView ivProduct;

    @BindView(R.id.bottom_text)
    TextView tvBottomText;

    @BindView(R.id.text2)
    TextView tvBottom;

    /**
     * Written by the background download and read afterwards by showResult, and it stays null if
     * no image was decoded.
     */
    private Bitmap productBitmap;
    private ErrorDialog errorDialog;
    private IOSLoadingView loadingView;

    private String errorMessage = "";

    private void deleteProductFile(String productFilePath) {

        File productFile = new File(productFilePath);

        if(productFile.exists())
            productFile.delete();
    }

    /**
     * The stored serial is the product name with the OCR result appended when there is one, so
     * "Bag" and "A123" become "Bag - A123". The label is passed as a string resource id. Old
     * records are trimmed before the insert, and the id from insert is returned.
     */
    public long saveHistory(String product, int label, String imagePath, String datetime, String url) {
        String whole_serial = product;

        if (!ScanActivity.ocrResult.equals("")) {
            whole_serial = whole_serial + " - " + ScanActivity.ocrResult;
        }

        HistoryDb localDb = new HistoryDb();
        HistoryRecord record = new HistoryRecord(whole_serial,label,"S",imagePath,datetime,url);

        localDb.trimOldRecords();
        return localDb.insert(record);
    }

    /**
     * Downloads the logo off the main thread, and onPostExecute then updates the views on the main
     * thread.
     */
    private class ImageLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadBitmap((String[]) objects);
        }

        /**
         * Only the first URL is used. On an IOException the error is printed and productBitmap
         * keeps its prior value, null at first, so showResult falls back to the genuine image.
         */
        private Bitmap loadBitmap(String... urls) {
            URL url = null;
            URLConnection urlConn = null;
            HttpURLConnection httpConn = null;

            try {
                url = new URL(urls[0]);
                urlConn = url.openConnection();
                httpConn = (HttpURLConnection) urlConn;
                httpConn.setDoInput(true);
                httpConn.connect();
                InputStream in = null;
                in = httpConn.getInputStream();
                productBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return productBitmap;
        }

        @Override
        protected void onPostExecute(Object aObject) {
            showResult((Bitmap) aObject);
        }

        /**
         * Reads productBitmap directly, which is the same object doInBackground returned.
         */
        private void showResult(Bitmap result) {
            loadingView.setVisibility(View.GONE);
            iv_intro_logo.setVisibility(View.GONE);

            tvTop.setVisibility(View.VISIBLE);
            tvBottom.setVisibility(View.VISIBLE);

            if (!ScanActivity.ocrResult.equals("")) {
                tvSerial.setVisibility(View.VISIBLE);
                tvSerial.setText(ScanActivity.ocrResult);
            }

            if(productBitmap != null) {
                ivProduct.setImageBitmap(productBitmap);
                ivProduct.setVisibility(View.VISIBLE);
            }
            else
                ivGenuine.setVisibility(View.VISIBLE);

            // Picks the button label: with a site and a title, the title; with a site but no
            // title, the go-to-URL text; with no site, the OK text.
            if (siteUrl != null && !siteUrl.equals("")) { //siteUrl이 설정되 있따면
                if (buttonTitle != null && !buttonTitle.equals("")) { //btn_text가 있다면
                    tvBottomText.setText(buttonTitle); //btn_text
                } else {
                    tvBottomText.setText(R.string.btn_go_url); //go to url!
                }
            } else {
                tvBottomText.setText(R.string.button_ok);
            }

            tvBottomText.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created at the end of onCreate and executed once from the upload callback, since an
     * AsyncTask instance can run only once.
     */
    private ImageLoadTask imageTask;
    /**
     * Starts empty and becomes null when the reply has no "site" key, which is why every check
     * tests both null and empty.
     */
    private String siteUrl = "";
    private String buttonTitle = "";

    public void uploadFiles(File tagFile, File productFile) {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        RequestBody tag = RequestBody.create(MediaType.parse("multipart/form-data"), tagFile);
        RequestBody product = RequestBody.create(MediaType.parse("multipart/form-data"), productFile);

        builder.addFormDataPart("resultFileTag", tagFile.getName(), tag);
        builder.addFormDataPart("resultFileProduct", productFile.getName(), product);

        MultipartBody.Part tagFileData = builder.build().part(0);
        MultipartBody.Part productFileData = builder.build().part(1);

        Map<String, RequestBody> params = RequestParams.buildImageParams();

        Call<Map<String, Object>> call = RetrofitClient.getApi().uploadResultImage(params, tagFileData, productFileData);

        call.enqueue(new ResponseCallback<Map<String, String>>(){
            @Override
            protected void onData(Map<String, String> data) {
                // A missing key gives null from Map.get, which the label and click logic treat
                // like an empty value.
                siteUrl = data.get("site");
                buttonTitle = data.get("btn_text");

                Logger.log("button_title = "+ buttonTitle);

                // The logo URL is ContextUtil.serverUrl followed by the server's "logo" value.
                imageTask.execute(new String[]{ContextUtil.serverUrl + data.get("logo")});

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateString = formatter.format(new Date(System.currentTimeMillis()));

                // History records the tag capture path as the image and siteUrl as its url, so the
                // tag file is not deleted.
                saveHistory(data.get("product_name"),
                        R.string.certification_success_msg, tagFile.getPath(), dateString, siteUrl);

                // Only the product file goes, while the tag file stays because the history record
                // points to it.
                deleteProductFile(productFile.getPath());
            }

            @Override
            protected void onDataReceived(Map<String, String> value)
            {
                super.onDataReceived(value);
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                // Failure leaves the loading view in place and builds an error dialog with the
                // network message when ContextUtil reports no network.
                errorMessage = t.getMessage();

                if (!ContextUtil.isNetworkAvailable) {
                    errorMessage = getResources().getString(R.string.check_pop_network_msg);
                }

                errorDialog = new ErrorDialog(ScanResultActivity.this, "", errorMessage);
            }
        });
    }

    /**
     * Clears DataProc.successCount after starting the scanner, so the next scan counts successes
     * from zero.
     */
    public void restartScan() {
        Intent intent = new Intent(this, ScanActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

        DataProc.successCount = 0;
    }

    @Override
    public void onBackPressed() {
        // Going back always reopens the scanner and resets the success count through restartScan.
        restartScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        ButterKnife.bind(this);
        setupSlidingMenu(this);
        setupTitleBar(this, R.string.app_name, true, true);

        // Unlike the failure screen, only the two paths are required here before the upload
        // starts.
        if (!ContextUtil.tagImagePath.equals("") && !ContextUtil.productImagePath.equals("")) {
            String tagImagePath = ContextUtil.tagImagePath;
            String productImagePath = ContextUtil.productImagePath;

            loadingView = findViewById(R.id.item_loading_image);

            loadingView.setVisibility(View.VISIBLE);
            iv_intro_logo.setVisibility(View.VISIBLE);

            AnimationDrawable ad = (AnimationDrawable) iv_intro_logo.getDrawable();
            ad.start();

            File tagFile = new File(tagImagePath);
            File imageFile = new File(productImagePath);

            uploadFiles(tagFile, imageFile);
        }

        // A code starting with "0020" reopens the scanner as many times as the number after the prefix
        if (!ContextUtil.testCode.equals("") && ContextUtil.testCode.startsWith("0020")) {

            // Same counter logic as ScanErrorActivity: "00203" parses to 3, and visits on either
            // screen lower it, restarting while it stays above 0.
            if (ContextUtil.repeatScanCount == -1) {

                String sindex = "0";
                if (ContextUtil.testCode.length() < 5) {
                    sindex = "0";
                } else {
                    sindex = ContextUtil.testCode.substring(4);
                }

                try {
                    ContextUtil.repeatScanCount = Integer.parseInt(sindex);
                } catch (NumberFormatException e) {
                    ContextUtil.repeatScanCount = 0;
                }
            }

            ContextUtil.repeatScanCount--;

            // The restart waits 500 ms and goes through restartScan, so it also resets
            // DataProc.successCount.
            if (ContextUtil.repeatScanCount > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartScan();
                    }
                }, 500);

            } else {
                ContextUtil.repeatScanCount = -1;
            }
        }

        // Set after uploadFiles returns, and the enqueued call reports back later, when onData
        // uses it.
        imageTask = new ImageLoadTask();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.btn_ok)
    public void onClickBtnOk() {
        // With a site link the browser opens and this screen stays, and otherwise the scanner
        // restarts.
        if (siteUrl != null && !siteUrl.equals("")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(siteUrl));
            startActivity(i);
        } else {
            this.restartScan();
        }
    }
}
