/*
 * Opens the system settings screen and reports whether an active network is connected. Both go
 * through the application context from ContextUtil, the check by asking ConnectivityManager for
 * its active NetworkInfo.
 */
package app.brabeLix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import app.brabeLix.ContextUtil;

public class NetworkUtil {

    public static void openNetworkSettings() {
        //네트워크 설정 화면을 연다.
        ContextUtil.getInstance().getApplicationContext().startActivity((new Intent(Settings.ACTION_SETTINGS)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    //네트워크 연결 상태 검사
    public static boolean isNetworkConnected() {

        NetworkInfo networkInfo = getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which is reported as not connected instead
        // of being dereferenced.
        return networkInfo != null && networkInfo.isConnected();
    }

    //활성화 된 NetworkInfo 를 가져옴
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)ContextUtil.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

}
