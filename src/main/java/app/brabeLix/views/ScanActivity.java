/*
 * Runs one scan session. onCreate sizes the mask and frames; onResume opens the camera with this
 * activity as preview callback and starts a one-second timer; surfaceCreated starts the preview.
 * Each frame goes through onPreviewFrame to DataProc.process, and the counters on screen are
 * updated. A verdict, or the timer passing ContextUtil.timeoutGenuine, calls finishScan once: it
 * publishes the result in public statics, saves the captures and opens the next screen.
 */
package app.brabeLix.views;

import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.camera.DataProc;
import app.brabeLix.utils.LoopThread;
import app.brabeLix.utils.SharedPrefs;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;

import java.io.File;
import java.io.IOException;

/**
 * Scans a tag with the camera. Each preview frame goes to DataProc; its verdict, or the time limit
 * (ContextUtil.timeoutGenuine seconds), opens ScanResultActivity or ScanErrorActivity.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /** Share of the screen width, and of the preview's shorter side, that the scan square takes. */
    private static final float SCAN_SQUARE_RATIO = 0.6f;

    /**
     * Written only by finishScan, and left in place after this activity closes.
     */
    public static String tagCode = "";
    public static String statusCode = "";
    public static String ocrResult = "";
    public static Result scanResult;

    @BindView(R.id.ib_flash) ImageButton ib_flash;
    @BindView(R.id.v_back_mask) ScanMaskView v_back_mask;
    @BindView(R.id.iv_scan_frame_white) ImageView iv_scan_frame_white;
    @BindView(R.id.iv_scan_hidden_frame) ImageView iv_scan_hidden_frame;
    @BindView(R.id.tv_tag_msg) TextView tv_tag_msg;
    @BindView(R.id.result_view) LinearLayout resultView;
    @BindView(R.id.tv_scan_data) TextView tv_scan_data;
    @BindView(R.id.result_button_view) ViewGroup buttonView;
    @BindView(R.id.tv_scan_status) TextView tv_scan_status;
    @BindView(R.id.tv_scan_tagcode) TextView tv_scan_tagcode;
    @BindView(R.id.btn_test_mode) Button btn_test_mode;

    /**
     * Null before onResume, after onPause, or if opening failed; the surface and flash handlers
     * check for it.
     */
    Camera camera;
    private DataProc dataProc;
    private LoopThread loopThread;
    private int seconds;
    private boolean flashOn;
    /**
     * Both the preview callback and the timer can reach finishScan; once this is set, further
     * frames and ticks do nothing.
     */
    private boolean finished;
    private SoundPool soundPool;
    private int soundId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);

        // A new DataProc also zeroes the static success count, so each scan screen starts its
        // confirmation afresh.
        dataProc = new DataProc();
        // On a 1080-pixel-wide screen the square is 648 pixels; the same ratio is passed to
        // DataProc for cropping the preview.
        int frameSize = (int) (getResources().getDisplayMetrics().widthPixels * SCAN_SQUARE_RATIO);
        v_back_mask.setScanFrame(frameSize);
        iv_scan_frame_white.getLayoutParams().width = iv_scan_frame_white.getLayoutParams().height = frameSize;
        iv_scan_hidden_frame.getLayoutParams().width = iv_scan_hidden_frame.getLayoutParams().height = frameSize;
        resultView.setVisibility(new SharedPrefs().getBoolean("show_test_msg") ? View.VISIBLE : View.GONE);

        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundId = soundPool.load(this, R.raw.video_record, 1);
        ((SurfaceView) findViewById(R.id.sv_camera)).getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If opening fails, the error is only printed and camera stays null. No frames then
            // arrive, and the timer ends the scan as EXPIRED.
            camera = Camera.open();
            // Turns only the on-screen preview; the frames passed to onPreviewFrame keep the
            // camera's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        seconds = 0;
        loopThread = new LoopThread();
        loopThread.start(1000, loopThread.new LoopTask() {
            @Override
            protected void onTick() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check comes before the increment. With timeoutGenuine 20, the 21st
                        // tick sees 20 and ends the scan about 21 seconds after resume; seconds
                        // stops counting once finished is set.
                        if (!finished && seconds++ >= ContextUtil.timeoutGenuine) {
                            finishScan(DataProc.EXPIRED);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        // The timer stops first, and the callback is removed before release so no frame arrives
        // for a released camera.
        loopThread.stop();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without an open camera, no preview starts and no frames arrive.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * With test code "0040" and a picked image, its NV21 bytes stand in for the camera's frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive between finishScan and the activity closing are dropped.
        if (finished) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The picked image's bytes are read with the preview's width and height; if they are fewer
        // than that needs, process returns null.
        byte[] frame = "0040".equals(ContextUtil.testCode) && OptionActivity.imageBytes != null
                ? OptionActivity.imageBytes : data;

        String verdict = dataProc.process(frame, size.width, size.height, SCAN_SQUARE_RATIO);

        // Any listed read switches the hint to the confirming message and shows the second frame;
        // the status line then reads, e.g., "OK 1 / NG 0".
        boolean confirming = DataProc.successCount > 0;
        iv_scan_hidden_frame.setVisibility(confirming ? View.VISIBLE : View.GONE);
        tv_tag_msg.setText(confirming ? R.string.scan_confirm_msg : R.string.scan_tag_msg);
        tv_scan_status.setText("OK " + DataProc.successCount + " / NG " + dataProc.failCount);
        tv_scan_tagcode.setText(dataProc.lastCode);
        tv_scan_data.setText(size.width + "x" + size.height + ", " + frame.length + " bytes");

        if (verdict != null) {
            finishScan(verdict);
        }
    }

    private void finishScan(String status) {
        finished = true;
        statusCode = status;
        tagCode = dataProc.lastCode;
        scanResult = dataProc.lastResult;

        SharedPrefs sharedPrefs = new SharedPrefs();
        // Cleared first, so a missing or failed save leaves empty paths rather than the previous
        // scan's.
        ContextUtil.tagImagePath = "";
        ContextUtil.productImagePath = "";
        // Null only when no frame reached DataProc, e.g. when the camera never opened.
        if (DataProc.lastImageData != null) {
            try {
                File[] captures = dataProc.saveCaptures(MainActivity.storageDir);
                ContextUtil.tagImagePath = captures[0].getPath();
                ContextUtil.productImagePath = captures[1].getPath();
                sharedPrefs.putBoolean("exist_img", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Vibration and sound both default to on when the preference was never set.
        if (sharedPrefs.getBoolean("vibration", true)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
        if (sharedPrefs.getBoolean("alarm", true)) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }

        // Only GENUINE opens the result screen; NOT_GENUINE and EXPIRED both open the error
        // screen. finish() keeps back from returning to the scanner.
        startActivity(new Intent(this, DataProc.GENUINE.equals(status) ? ScanResultActivity.class : ScanErrorActivity.class));
        finish();
    }

    @OnClick(R.id.ib_flash)
    public void onClickFlash() {
        if (camera == null) return;
        flashOn = !flashOn;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Shows or hides the test overlay, and keeps the choice in "show_test_msg".
     */
    @OnClick(R.id.btn_test_mode)
    public void onClickTestMode(Button button) {
        boolean show = resultView.getVisibility() != View.VISIBLE;
        resultView.setVisibility(show ? View.VISIBLE : View.GONE);
        new SharedPrefs().putBoolean("show_test_msg", show);
    }
}
