/*
 * Application subclass that keeps app-wide settings, counters and flags in static fields and
 * exposes itself through getInstance. The instance is set in onCreate, so getInstance returns null
 * until the application object has been created. After that, getAppContext supplies the
 * application context that BaseActivity uses to start the location service.
 */
package app.brabeLix;

import android.app.Application;
import android.content.Context;

import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.Logger;

public class ContextUtil extends Application {
    public static int repeatScanCount = -1;
    public static Logger.LogLevel logLevel = Logger.LogLevel.ERROR;
    public static String storagePath = "/storage/emulated/0/Android/data/com.example.brabeLix/files";

    /**
     * BaseActivity.onResume clears this flag and then reloads the tag resources once.
     */
    public static boolean isAppRestarted = false;
    public static boolean isLoggedIn = false;
    /**
     * Left at Java's default of false; BaseActivity reads it to replace a failure message with the
     * network prompt.
     */
    public static boolean isNetworkAvailable;
    public static boolean isDebug = false;

    public static String serverUrl = "";
    public static String productImagePath = "";
    public static RequestParams.ThemeMode themeStyle = RequestParams.ThemeMode.BASIC;
    public static int historyLimit = 10;
    public static String testCode = "";
    public static String tagImagePath;

    public static int countGenuine = 0;
    public static int countNotGenuine = 0;
    public static int timeoutGenuine = 0;
    public static int waitTime = 0;
    public static int waitTimeout = 0;
    public static int lineProfile = 0;
    public static int checkK = 0;
    public static int hiddenCodeNum = 0;
    public static int recognitionLevel = 0;
    public static int pixelMatchingLevel = 0;

    public static String appCode = "VA0011";

    private static ContextUtil instance;

    public static ContextUtil getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
