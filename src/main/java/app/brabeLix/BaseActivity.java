/*
 * Base activity that runs a chain of start-up checks on every resume and gives subclasses shared
 * screen setup. onResume calls requestRequiredPermissions, which passes through checkPermissions,
 * checkNetworkSetting and checkLocationSetting. Each step either stops, with a dialog or a
 * permission request, or hands on to the next step. Only the last step starts the location service
 * and calls the onPermissionsReady hook. Subclasses also get a right-side sliding menu, a title
 * bar with optional back and menu buttons, and a rightward swipe that goes back while backEnabled
 * is set.
 */
package app.brabeLix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.brabeLix.data.RequestParams;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.service.LocationService;
import app.brabeLix.utils.ErrorDialog;
import app.brabeLix.utils.LocationUtil;
import app.brabeLix.utils.Logger;
import app.brabeLix.utils.NetworkUtil;
import app.brabeLix.utils.ServiceUtil;
import app.brabeLix.utils.crypto.AesCipher;
import app.brabeLix.views.HistoryActivity;
import app.brabeLix.views.NoticeActivity;
import app.brabeLix.views.OptionActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class BaseActivity extends AppCompatActivity {
    /**
     * Checked in onRequestPermissionsResult so that only the results of this class's own request
     * are handled.
     */
    private final int PERMISSION_REQUEST_CODE = 9999;

    private SlidingMenu slidingMenu;
    /**
     * Swipe state for dispatchTouchEvent: downX is the raw X at ACTION_DOWN, deltaX the offset at
     * the last ACTION_MOVE, and velocity the absolute horizontal speed there in pixels per second.
     */
    private float downX, moveX;
    private int deltaX, velocity;
    private VelocityTracker velocityTracker;

    /**
     * Set by setupTitleBar from its back-button argument; while true, dispatchTouchEvent tracks
     * swipes and can call onBackPressed.
     */
    public boolean backEnabled;
    /**
     * Holds the dialog shown last so its button handlers can dismiss it; each new dialog replaces
     * the reference.
     */
    private DialogFragment popupDialog;
    /**
     * Stops showPermissionDialog from stacking dialogs; only the settings button clears it.
     */
    private boolean permissionDialogShowing;
    private ErrorDialog errorDialog;
    private String errorMessage;

    private void trackMovement(MotionEvent event) {
        // Obtained lazily, so the first event after resetVelocityTracker gets a fresh tracker for
        // the new gesture.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    /**
     * Collects every permission not yet granted, but only on Android 6.0 and later, where
     * permissions are granted at runtime. It then picks one outcome: the settings dialog if any
     * denied permission wants a rationale or the dialog is already up; otherwise a system request
     * for the missing ones; or the network check if nothing is missing. After a system request the
     * chain does not go on from here, and the next onResume runs the check again.
     */
    private void checkPermissions(String[] permissions) {
        boolean shouldRequestPermission = false;
        List<String> permissionList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);

                    // True for a permission the user denied before without choosing never to be
                    // asked again; a single such permission sends all missing ones to the settings
                    // dialog instead of a new request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        shouldRequestPermission = true;
                    }
                }
            }

            if (permissionList.size() != 0) {
                // While the settings dialog shows, no new request is made: a permission denied for
                // good would be refused at once and bring the dialog back on every resume.
                if (shouldRequestPermission || permissionDialogShowing) {
                    showPermissionDialog();
                } else {
                    // Copies the list into the array that requestPermissions takes; for example,
                    // missing CAMERA and READ_PHONE_STATE give a two-element array.
                    String[] list = new String[permissionList.size()];
                    for (int i = 0; i < permissionList.size(); i++) list[i] = permissionList.get(i);
                    ActivityCompat.requestPermissions(this, list, PERMISSION_REQUEST_CODE);
                }
            } else {
                checkNetworkSetting();
            }
        } else {
            checkNetworkSetting();
        }
    }

    /**
     * Converts dp with the screen density and truncates the result; at density 2.625, 75 dp gives
     * 196.875, which is returned as 196.
     */
    private int dpToPx(int dp) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Fills in the given intent so it opens this app's system details page. API 9 and later use
     * the details action with a package: URI; API 8 and earlier name the settings
     * InstalledAppDetails class and pass the package name as an extra. Together the two version
     * checks cover every API level.
     */
    private void buildAppSettingsIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
    }

    private void resetVelocityTracker() {
        // Returns the tracker to the system; nulling the field makes trackMovement obtain a new
        // one. It is called at ACTION_UP after trackMovement has run for that event, so the
        // tracker is non-null here.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int getHorizontalVelocity() {
        // A unit of 1000 ms gives pixels per second; the sign is dropped because deltaX alone
        // decides the direction.
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getXVelocity());
    }

    private void showPermissionDialog() {
        // The settings button clears the flag before opening app settings, so a later check can
        // show the dialog again; the quit button finishes the activity.
        if (permissionDialogShowing) return;
        permissionDialogShowing = true;
        // The result is kept in popupDialog so the settings handler below can dismiss it.
        popupDialog = new com.a.a.b_2.a_2(this)
                .a(20)
                .a(0.7f)
                .a(getResources().getString(R.string.check_pop_permissions_msg_title), 48, 140)
                .a(getResources().getString(R.string.check_pop_permissions_msg), Color.BLACK, 38, new int[]{50, 0, 50, 50})
                .a(getResources().getString(R.string.button_setting), Color.rgb(30, 144, 255), 45, 120, new com.a.a.b_2.d() {
                    @Override
                    public void a(View v) {
                        permissionDialogShowing = false;
                        popupDialog.dismiss();
                        openAppSettings();
                    }
                })
                .a(getResources().getString(R.string.button_quit), Color.rgb(30, 144, 255), 45, 120, new com.a.a.b_2.c() {
                    @Override
                    public void a(View v) {
                        finish();
                    }
                })
                .a(false)
                .b(false)
                .c();
    }

    /**
     * Second check: with no connection, offers network settings or quit and stops; otherwise moves
     * on to the location check. The chain only goes on at the next onResume, which starts again
     * from the permission check.
     */
    private void checkNetworkSetting() {
        if (!NetworkUtil.isNetworkConnected()) {
            popupDialog = new com.a.a.b_2.a_2(this)
                    .a(20)
                    .a(0.7f)
                    .a(getResources().getString(R.string.check_pop_network_msg), Color.BLACK, 50, new int[]{50, 50, 50, 50})
                    .a(getResources().getString(R.string.button_setting), Color.rgb(30, 144, 255), 45, 120, new com.a.a.b_2.d() {
                        @Override
                        public void a(View v) {
                            popupDialog.dismiss();
                            NetworkUtil.openNetworkSettings();
                        }
                    })
                    .a(getResources().getString(R.string.button_quit), Color.rgb(30, 144, 255), 45, 120, new com.a.a.b_2.c() {
                        @Override
                        public void a(View v) {
                            finish();
                        }
                    })
                    .a(false)
                    .b(false)
                    .c();
        } else {
            checkLocationSetting();
        }
    }

    /**
     * Last check: with GPS off, offers location settings or quit. With GPS on, it starts the
     * location service and calls onPermissionsReady. Because onResume runs the whole chain each
     * time, subclasses get onPermissionsReady on every resume that passes all the checks.
     */
    private void checkLocationSetting() {
        if (!LocationUtil.isGpsEnabled()) {
            popupDialog = new com.a.a.b_2.a_2(this)
                    .a(20)
                    .a(0.7f)
                    .a(getResources().getString(R.string.check_pop_gps_msg), Color.BLACK, 50, new int[]{50, 50, 50, 50})
                    .a(getResources().getString(R.string.button_setting), Color.rgb(30, 144, 255), 45, 120, new com.a.a.b_2.d() {
                        @Override
                        public void a(View v) {
                            popupDialog.dismiss();
                            LocationUtil.openLocationSettings();
                        }
                    })
                    .a(getResources().getString(R.string.button_quit), Color.rgb(30, 144, 255), 45, 120, new com.a.a.b_2.c() {
                        @Override
                        public void a(View v) {
                            finish();
                        }
                    })
                    .a(false)
                    .b(false)
                    .c();
        } else {
            startLocationService();
            onPermissionsReady();
        }
    }

    /**
     * Skipped if ServiceUtil reports a service running under the name "LocationService". Any
     * exception from startService is printed and swallowed, so checkLocationSetting still reaches
     * onPermissionsReady.
     */
    private void startLocationService() {
        if (!ServiceUtil.isServiceRunning(ContextUtil.getInstance().getAppContext(), "LocationService")) {
            try {
                Intent gpsIntent = new Intent(ContextUtil.getInstance().getAppContext(), LocationService.class);
                startService(gpsIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens this app's details page so the user can grant denied permissions by hand; the intent's
     * action and data come from buildAppSettingsIntent.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        buildAppSettingsIntent(intent);
        startActivity(intent);
    }

    //Override.
    protected void onPermissionsReady() {
    }

    //Public.
    public void requestRequiredPermissions() {
        // Checked on every resume; any permission added here also becomes a condition for
        // onPermissionsReady on Android 6.0 and later.
        checkPermissions(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        });
    }

    /**
     * Attaches a 75 dp right-side menu to the given activity that can be swiped open from anywhere
     * on the content. It wires the close button and the notice, history and option entries; each
     * entry starts its screen and then closes the menu. Run it before the title bar's menu button
     * can be pressed, because that button toggles slidingMenu.
     */
    public void setupSlidingMenu(final Activity activity) {
        slidingMenu = new SlidingMenu(activity);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindWidth(dpToPx(75));
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.menu);

        ImageButton ibt_close = slidingMenu.findViewById(R.id.ibt_close);
        ibt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingMenu.toggle();
            }
        });

        LinearLayout ll_notice = slidingMenu.findViewById(R.id.ll_notice);
        ll_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NoticeActivity.class);
                // The intent is built on the passed activity but started through this one, with
                // NEW_TASK set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                slidingMenu.toggle();
            }
        });

        LinearLayout ll_history = slidingMenu.findViewById(R.id.ll_history);
        ll_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, HistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                slidingMenu.toggle();
            }
        });

        LinearLayout ll_option = slidingMenu.findViewById(R.id.ll_option);
        ll_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OptionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                slidingMenu.toggle();
            }
        });
    }

    /**
     * Sets the title from a string resource and shows the back and menu buttons on request.
     * backButton and menuButton are unboxed, so passing null throws NullPointerException.
     * backButton also turns the swipe-back gesture on or off through backEnabled.
     */
    public void setupTitleBar(final Activity activity, int titleId, Boolean backButton, Boolean menuButton) {
        this.backEnabled = backButton;
        TextView tv_title = activity.findViewById(R.id.tv_title);
        tv_title.setText(titleId);

        if (backButton) {
            ImageButton ibt_back = activity.findViewById(R.id.ibt_back);
            ibt_back.setVisibility(View.VISIBLE);
            ibt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        if (menuButton) {
            final ImageButton ibt_menu = activity.findViewById(R.id.ibt_menu);
            ibt_menu.setVisibility(View.VISIBLE);
            ibt_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slidingMenu.toggle();
                }
            });
        }
    }

    /**
     * Fetches tag resources with the common request parameters, decrypts each item, and only then
     * assigns the whole list to RequestParams.tagList. If any item fails to decrypt, the earlier
     * tagList stays in place; an empty response also leaves it unchanged. On a failed request the
     * message is kept in errorMessage and an ErrorDialog is built from it.
     */
    public void loadResources() {
        Call<Map<String, Object>> call = RetrofitClient.getApi().getTagResources(RequestParams.buildCommonParams());
        call.enqueue(new ResponseCallback<List<String>>() {
            @Override
            public void onData(List<String> data) {
                if (!data.isEmpty()) {
                    try {
                        List<String> dataList = new ArrayList<>();
                        for (String item : data) {
                            String strTag = AesCipher.getInstance().decrypt(item);
                            dataList.add(strTag);
                        }
                        Logger.log("resources = " + dataList.size());
                        RequestParams.tagList = dataList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.log("data is empty");
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                errorMessage = t.getMessage();
                Logger.log("Splash getResource resultMsg = " + errorMessage);

                // When ContextUtil.isNetworkAvailable is false, which is its default, the network
                // prompt string replaces the error message.
                if (!ContextUtil.isNetworkAvailable)
                    errorMessage = getResources().getString(R.string.check_pop_network_msg);
                errorDialog = new ErrorDialog(BaseActivity.this, "", errorMessage);
            }
        });
    }

    //Override.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locks the screen to portrait and runs full screen with no title bar.
        // requestWindowFeature only works before content is set, so subclasses must call
        // setContentView after super.onCreate.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // IMMERSIVE keeps the navigation bar hidden while the user interacts, until they swipe in
        // from the edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys change the music stream, show the volume UI and play a feedback sound;
        // returning true consumes the key. All other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManager audioManagerDown = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManagerDown.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManager audioManagerUp = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManagerUp.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denial brings up the settings dialog. An empty grantResults, as from a
        // cancelled request, leaves isAllGranted true and shows nothing.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            for (int granted : grantResults) {
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (!isAllGranted) {
                showPermissionDialog();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before child views see the event and always passes it on to super, so swipe
        // detection never blocks normal touch handling.
        if (backEnabled) {
            trackMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    // Resetting deltaX on each down stops a tap from reusing an earlier swipe's
                    // offset; velocity is not reset, but it cannot trigger back on its own.
                    deltaX = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getRawX();
                    // Positive only for rightward drags; for example, down at 100 and a last move
                    // at 700 give 600.
                    deltaX = (int) (moveX - downX);
                    velocity = getHorizontalVelocity();
                    break;
                case MotionEvent.ACTION_UP:
                    // Back is triggered by a rightward drag of more than 500 raw pixels at over
                    // 200 px/s, unless slidingMenu.isMenuShowing() returns true.
                    if (deltaX > 500 && velocity > 200) {
                        // A null slidingMenu counts as closed, so screens without a menu still get
                        // swipe-back.
                        if (slidingMenu == null || !slidingMenu.isMenuShowing()) onBackPressed();
                    }
                    resetVelocityTracker();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check chain runs on every resume, including returns from other screens.
        requestRequiredPermissions();

        if (ContextUtil.isAppRestarted) {
            Logger.log("ggg IS_APP_RESTARTED");
            // Cleared before loading, so resources are fetched once each time the static flag is
            // set, even when several activities resume.
            ContextUtil.isAppRestarted = false;
            loadResources();
        }
    }
}
