/*
 * Home screen: it starts the scan flow, fetches server settings and a notice, and runs the update
 * check. onCreate calls loadServerSettingValues, which copies the numeric settings into
 * ContextUtil and shows the notice unless its id was dismissed before. For a non-zero server
 * version it also starts VersionCheckThread. That thread reads the installed versionCode and posts
 * to MainHandler, which calls checkVersionUpdate on the main thread to offer an update.
 * onBackPressed needs a second press within about two seconds before it leaves.
 */
package app.brabeLix.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.data.HistoryDb;
import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.ErrorDialog;
import app.brabeLix.utils.Logger;
import app.brabeLix.utils.SharedPrefs;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit2.Call;

public class MainActivity extends BaseActivity {
    @BindView(R.id.iv_use)
    ImageView iv_use;
    @BindView(R.id.tv_scan)
    TextView tv_scan;
    @BindView(R.id.btn_scan)
    LinearLayout llScan;
    private VersionCheckThread versionCheckThread;
    private int installedVersion;
    private int serverVersion;
    private String resultMessage;
    /**
     * Folder that deleteScanImagesAndHistory searches for scan image files.
     */
    public static String storageDir = "/data/data/app.brabeLix/files/";
    private LinearLayout scanLayout;
    private ErrorDialog messageDialog;
    /**
     * Holds the exist_img preference as clearOldScans last read it.
     */
    public boolean hasExistingImages = false;
    /**
     * 2 means there was no recent back press; the countdown thread in onBackPressed lowers it and
     * then resets it to 2.
     */
    private int backPressCount = 2;
    public AlertDialog noticeDialog = null;

    /**
     * Created along with the activity, so its messages are handled on the main thread rather than
     * on VersionCheckThread.
     */
    private final MainHandler handler = new MainHandler(this);

    /**
     * Holds the activity weakly so that a pending message does not keep a finished activity alive;
     * if the activity has been collected, the message is dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();

            if (activity != null) {
                activity.checkVersionUpdate(msg);
            }
        }
    }

    /**
     * Offers an update only when the server version is strictly greater than the installed
     * versionCode and a download URL is set. For example, server 12 against installed 11 shows the
     * dialog, while 11 against 11 only logs. Back and outside touches cannot dismiss the dialog,
     * and its only button leads to the download.
     */
    private void checkVersionUpdate(Message msg) {
        Logger.log("mSerVersion = " + serverVersion);
        Logger.log("mDevVersion = " + installedVersion);
        Logger.log("ApiCommonData.DOWNLOAD_LOCATION = " + RequestParams.downloadUrl);

        if (serverVersion > installedVersion && !RequestParams.downloadUrl.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.update).setCancelable(false)
                    .setMessage(R.string.update_use)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(RequestParams.downloadUrl));

                            startActivity(intent);
                            // Before the activity finishes, stored scans and history are cleared
                            // if the exist_img preference says images exist.
                            clearOldScans();
                            finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } else {
            Logger.log("update not required");
        }
    }

    /**
     * Runs off the main thread and sets installedVersion before posting, so checkVersionUpdate
     * reads the value after the message arrives. If the package lookup fails, installedVersion
     * keeps its earlier value, which is 0 on the first run.
     */
    public class VersionCheckThread extends Thread {
        public void run() {
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                installedVersion = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Scanning requires API level 21 (LOLLIPOP) or later.
     */
    private boolean isScanSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * exist_img defaults to true, so files and history are deleted when the preference was never
     * written.
     */
    private void clearOldScans() {
        hasExistingImages = new SharedPrefs().getBoolean("exist_img", true);

        if (hasExistingImages) {
            Logger.log("loadMaxCount true");
            deleteScanImagesAndHistory();
        } else {
            Logger.log("loadMaxCount false");
        }
    }

    /**
     * Deletes every plain file in storageDir whose name contains "ireadScanImg" and leaves folders
     * and other files alone. It then empties HistoryDb and stores exist_img as false, so
     * clearOldScans skips deletion while the flag stays false. If the folder cannot be listed,
     * nothing is touched, including the database.
     */
    private void deleteScanImagesAndHistory() {
        Logger.log("checkMaxCount");
        SharedPrefs sharedPrefs = new SharedPrefs();
        File file = new File(storageDir);
        File[] listFile = file.listFiles();
        if (listFile == null) {
            Logger.log("List not exist");
            return;
        }
        for (int i = 0; i < listFile.length; i++) {
            if (!listFile[i].isDirectory() && (listFile[i].getName().contains("ireadScanImg"))) {
                Logger.log("delete i = " + i);
                listFile[i].delete();
            } else {
                Logger.log("folder or not image");

            }
        }
        new HistoryDb().deleteAll();

        sharedPrefs.putBoolean("exist_img", false);
    }

    /**
     * Shows the server notice in a custom dialog. The no-show button stores this notice's
     * announ_id, which loadServerSettingValues compares later to suppress the same notice; the
     * close button only dismisses. Both buttons use noticeDialog, which show() below assigns
     * before any click can arrive.
     */
    public void showNoticePopup(final Map<String, Object> announceData) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pop_notice, null);
        ((TextView) view.findViewById(R.id.tv_notice_pop_content)).setText(announceData.get("content").toString());
        view.findViewById(R.id.ib_notice_pop_no_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefs sharedPrefs = new SharedPrefs();
                sharedPrefs.putString("announ_id", announceData.get("announ_id").toString());
                noticeDialog.dismiss();
            }
        });
        view.findViewById(R.id.ib_notice_pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

        noticeDialog = new AlertDialog.Builder(this).setView(view).show();
    }

    public void loadServerSettingValues() {
        RetrofitClient.getApi().getPopupNotice(RequestParams.buildCommonParams()).enqueue(new ResponseCallback<Map<String, Object>>() {
            @Override
            protected void onData(Map<String, Object> result) {
                // Each value must arrive as a Double; intValue truncates it, so 3.7 becomes 3.
                ContextUtil.countGenuine = ((Double) result.get("count_genuine")).intValue();
                ContextUtil.countNotGenuine = ((Double) result.get("count_not_genuine")).intValue();
                ContextUtil.timeoutGenuine = ((Double) result.get("timeout_genuine")).intValue();
                ContextUtil.waitTime = ((Double) result.get("wait_time")).intValue();
                ContextUtil.waitTimeout = ((Double) result.get("wait_timeout")).intValue();
                ContextUtil.lineProfile = ((Double) result.get("line_profile")).intValue();
                ContextUtil.checkK = ((Double) result.get("check_k10")).intValue();
                ContextUtil.hiddenCodeNum = ((Double) result.get("hidden_code_num")).intValue();
                ContextUtil.recognitionLevel = ((Double) result.get("recognition_level")).intValue();
                ContextUtil.pixelMatchingLevel = ((Double) result.get("pixel_matching_level")).intValue();
                RequestParams.serverVersion = (String) result.get("version");
                RequestParams.downloadUrl = (String) result.get("down_url");

                // 서버에서 온 공지글 팝업
                if (result != null && result.get("content") != null && !result.get("content").equals("")) {
                    if(!(result.get("announ_id").toString().equals((new SharedPrefs().getString("announ_id", ""))))) {
                        showNoticePopup(result);
                    }
                }

                // A server version of 0 skips the update check entirely; any other value triggers
                // the read of installedVersion on VersionCheckThread.
                serverVersion = Integer.parseInt(RequestParams.serverVersion);
                if (serverVersion != 0) {
                    versionCheckThread = new VersionCheckThread();
                    versionCheckThread.start();
                }

                Logger.log("ContextUtil.COUNT_GENUINE = " + ContextUtil.countGenuine);
                Logger.log("ContextUtil.COUNT_NOT_GENUINE = " + ContextUtil.countNotGenuine);
                Logger.log("ContextUtil.TIMEOUT_GENUINE = " + ContextUtil.timeoutGenuine);
                Logger.log("ContextUtil.WAIT_TIME = " + ContextUtil.waitTime);
                Logger.log("ContextUtil.WAIT_TIMEOUT = " + ContextUtil.waitTimeout);
                Logger.log("ContextUtil.LINE_PROFILE = " + ContextUtil.lineProfile);
                Logger.log("ContextUtil.CHECK_K = " + ContextUtil.checkK);
                Logger.log("ContextUtil.HIDDEN_CODE_NUM = " + ContextUtil.hiddenCodeNum);
                Logger.log("ContextUtil.RECOGNITION_LEVEL = " + ContextUtil.recognitionLevel);
                Logger.log("ContextUtil.PIXEL_MATCHING_LEVEL = " + ContextUtil.pixelMatchingLevel);
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                // Uses the exception message, or the network message when ContextUtil reports no
                // network, and passes it to a new ErrorDialog.
                resultMessage = t.getMessage();
                Logger.log("Main loadServerSettingValues resultMsg = " + resultMessage);

                if (!ContextUtil.isNetworkAvailable)
                    resultMessage = getResources().getString(R.string.check_pop_network_msg);

                messageDialog = new ErrorDialog(MainActivity.this, "", resultMessage);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Double press to exit. While backPressCount is 2, a press shows a hint and starts a
        // thread that lowers the count at once and again after one second, then resets it to 2
        // after another second (2 to 1, 1 to 0, then 0 back to 2). A press while the count is 1 or
        // 0 leaves the activity.
        if(backPressCount == 2) {
            Toast.makeText(MainActivity.this, R.string.back_msg, Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(backPressCount == 0) {
                        backPressCount = 2;
                    } else {
                        backPressCount--;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Recursion takes the place of a loop here; it ends once the count has
                        // reached 0 and been reset.
                        run();
                    }
                }
            }).start();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.btn_scan)
    public void onClickScan() {
        // Devices below API level 21 get an error dialog instead of the scanner.
        if (isScanSupported()) {
            startActivity(new Intent(this, ScanActivity.class));
        } else {
            messageDialog = new ErrorDialog(MainActivity.this, "", getString(R.string.unsupported));
        }
    }

    /**
     * Only recolours the label while the button is pressed. Returning false leaves the event
     * unconsumed, so the click listener still fires.
     */
    @OnTouch(R.id.btn_scan)
    public boolean onTouchScan(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tv_scan.setTextColor(Color.WHITE);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            tv_scan.setTextColor(Color.GRAY);
        }

        return false;
    }

    /**
     * loadServerSettingValues is called here, so settings, notice and version check run once each
     * time the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        scanLayout = findViewById(R.id.btn_scan);

        // The layout must give iv_use an AnimationDrawable, or this cast throws.
        AnimationDrawable animation = (AnimationDrawable) iv_use.getDrawable();
        animation.start();

        setupSlidingMenu(this);
        setupTitleBar(this, R.string.app_name, false, true);
        loadServerSettingValues();

        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }
}
