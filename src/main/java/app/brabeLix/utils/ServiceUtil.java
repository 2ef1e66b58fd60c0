/*
 * Checks the running services for one whose class name ends in a dot plus the given simple name.
 * So "LocationService" matches app.brabeLix.service.LocationService, but not a class named
 * MyLocationService.
 */
package app.brabeLix.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

    /**
     * True when a running service's class has the given simple name.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().endsWith("." + serviceName)) {
                return true;
            }
        }
        return false;
    }
}
