/*
 * Checks whether the GPS provider is enabled and opens the system location settings, both through
 * the application context held by ContextUtil's singleton.
 */
package app.brabeLix.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import app.brabeLix.ContextUtil;

public class LocationUtil {

    public static boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager)ContextUtil.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtil.getInstance().getApplicationContext().startActivity(intent);
    }
}
