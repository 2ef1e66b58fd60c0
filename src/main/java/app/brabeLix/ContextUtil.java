package app.brabeLix;

import android.app.Application;
import android.content.Context;

import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.Logger;

public class ContextUtil extends Application {
    public static int selectedIndex = -1;
    public static Logger.LogLevel logLevel = Logger.LogLevel.ERROR;
    public static String storagePath = "/storage/emulated/0/Android/data/com.example.brabeLix/files";

    public static boolean isAppRestarted = false;
    public static boolean isLoggedIn = false;
    public static boolean isNetworkAvailable;
    public static boolean isDebug = false;

    public static String userId = "";
    public static String userKey = "";
    public static RequestParams.ThemeMode themeStyle = RequestParams.ThemeMode.BASIC;
    public static int retryCount = 10;
    public static String lastScanResult = "";
    public static String currentUrl;

    public static int setting1 = 0;
    public static int setting2 = 0;
    public static int setting3 = 0;
    public static int setting4 = 0;
    public static int setting5 = 0;
    public static int setting6 = 0;
    public static int setting7 = 0;
    public static int setting8 = 0;
    public static int setting9 = 0;
    public static int setting10 = 0;

    public static String appVersion = "VA0011";

    private static ContextUtil instance;

    /**
     * Returns null until onCreate below has run, and startLocationService in BaseActivity
     * dereferences the result without a check.
     */
    public static ContextUtil getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the only assignment, so it happens once per process, and every static caller of
        // getInstance depends on it.
        instance = this;
    }
}
