/*
 * Shows the animated splash logo and runs a chain of requests before moving on. onCreate points
 * ContextUtil.serverUrl at productionUrl, clears ContextUtil.testCode and resets the show_test_msg
 * preference. When onPermissionsReady is called, device fields are written into RequestParams and
 * requestToken runs. A token reply leads to checkTermsAgreement, which either opens
 * AcceptTermsActivity or calls loadResources; the resource reply opens MainActivity after 800 ms
 * unless back was pressed. Each failure shows an ErrorDialog, using the network message when
 * ContextUtil.isNetworkAvailable is false.
 */
package app.brabeLix.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.api.service.RetrofitClient;
import app.brabeLix.api.service.ResponseCallback;
import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.ErrorDialog;
import app.brabeLix.utils.Logger;
import app.brabeLix.utils.SharedPrefs;
import app.brabeLix.utils.crypto.AesCipher;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;

public class SplashActivity extends BaseActivity {
    /**
     * Base URL assigned to ContextUtil.serverUrl on every onCreate.
     */
    public static String productionUrl = "https://adm.service.example/";
    public static String devUrl = "https://dev.service.example:8444/";
    @BindView(R.id.iv_intro_logo) ImageView iv_intro_logo;

    private ErrorDialog msgDialog;
    private String errorMsg;

    /**
     * Written on the main thread by onBackPressed and read on the delay thread in loadResources;
     * volatile makes that write visible there.
     */
    volatile boolean backPressed = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        AnimationDrawable animationDrawable = (AnimationDrawable) iv_intro_logo.getDrawable();
        animationDrawable.start();

        // Resets this shared state on every splash, so a leftover test code does not reach
        // ScanSucceseActivity's repeat logic.
        ContextUtil.serverUrl = productionUrl;
        ContextUtil.testCode = "";

        SharedPrefs sharedPrefs = new SharedPrefs();
        sharedPrefs.putBoolean("show_test_msg", false);
    }

    private void fillDeviceParams() {
        TelephonyManager tm = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
        // Without READ_PHONE_STATE this returns before touching RequestParams, so later requests
        // go out with whatever those static fields already hold.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String deviceId = tm.getDeviceId();
        // String concatenation turns a null id into "null" plus the app code; the check below
        // replaces that with "None" plus the app code.
        RequestParams.uuid = deviceId + ContextUtil.appCode;
        if (deviceId == null) {
            Logger.log("This Device has not an uuid");
            RequestParams.uuid = "None" + ContextUtil.appCode;
        }
        RequestParams.nation = Locale.getDefault().getCountry();
        RequestParams.timeZone = TimeZone.getDefault().getDisplayName();
        // For example, release "9" gives "AND9".
        RequestParams.osType = "AND" + Build.VERSION.RELEASE;
        RequestParams.phoneType = Build.MODEL;
        RequestParams.language = Locale.getDefault().getLanguage();
        RequestParams.appCode = ContextUtil.appCode;
    }

    @Override
    public void onPermissionsReady() {
        super.onPermissionsReady();
        fillDeviceParams();
        requestToken();
    }

    @Override
    public void loadResources() {
        RetrofitClient.getApi().getTagResources(RequestParams.buildCommonParams()).enqueue(new ResponseCallback<List<String>>() {
            @Override
            public void onData(List<String> tags) {
                // An empty list leaves RequestParams.tagList unchanged. Decrypted tags go into a
                // new list that is assigned only after every tag succeeds, so one failing tag
                // drops the whole batch instead of storing part of it.
                if (!tags.isEmpty()) {
                    try {
                        List<String> decryptedTags = new ArrayList<String>();

                        for (String tag : tags) {
                            decryptedTags.add(AesCipher.getInstance().decrypt(tag));
                        }

                        RequestParams.tagList = decryptedTags;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDataReceived(List<String> res) {
                // The 800 ms wait runs on a new thread so the main thread is not blocked.
                // backPressed is checked after the wait, so pressing back during it cancels the
                // move to MainActivity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!backPressed) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                errorMsg = t.getMessage();
                if (!ContextUtil.isNetworkAvailable) {
                    errorMsg = getResources().getString(R.string.check_pop_network_msg);
                }
                Logger.log("getResource() resultMsg = " + errorMsg);
                msgDialog = new ErrorDialog(SplashActivity.this, "", errorMsg);
            }

        });
    }

    public void requestToken() {

        RetrofitClient.getApi().fetchToken(RequestParams.buildCommonParams()).enqueue(new ResponseCallback<Map<String, String>>() {
            @Override
            public void onData(Map<String, String> data) {
                // Stored in the static RequestParams.token; a reply without the key stores null.
                RequestParams.token = data.get("token");
            }

            @Override
            public void onDataReceived(Map<String, String> res) {
                // The terms check starts only from here, so a failed token request ends the chain
                // with the error dialog.
                checkTermsAgreement();
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                // Once back has been pressed, a failure is ignored and no dialog opens over the
                // closing screen.
                if (backPressed) return;
                errorMsg = t.getMessage();
                if (!ContextUtil.isNetworkAvailable) {
                    errorMsg = getResources().getString(R.string.check_pop_network_msg);
                }
                Logger.log("getToken() resultMsg = " + errorMsg);
                msgDialog = new ErrorDialog(SplashActivity.this, "", errorMsg);
            }

        });
    }

    public void checkTermsAgreement() {

        RetrofitClient.getApi().getArticleAgreement(RequestParams.buildCommonParams()).enqueue(new ResponseCallback<Map<String, String>>() {
            @Override
            public void onData(Map<String, String> data) {
                // A null reply neither navigates nor loads resources, which leaves the splash on
                // screen.
                if (data != null) {
                    String agreed = data.get("article_1st");
                    // Only an exact "N" sends the user to the terms screen; any other value or a
                    // missing key continues to loadResources.
                    if ("N".equals(agreed)) {
                        Intent intent = new Intent(SplashActivity.this, AcceptTermsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    loadResources();
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                errorMsg = t.getMessage();
                if (!ContextUtil.isNetworkAvailable) {
                    errorMsg = getResources().getString(R.string.check_pop_network_msg);
                }
                Logger.log("goNext() resultMsg = " + errorMsg);
                msgDialog = new ErrorDialog(SplashActivity.this, "", errorMsg);
            }

        });
    }

}
