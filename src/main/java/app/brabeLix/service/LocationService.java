/*
 * Started service that feeds GPS fixes into RequestParams. At creation it seeds gpsLat and gpsLon
 * from the last known GPS fix. It then asks for GPS updates every second, with no minimum
 * distance. Every fix goes through onLocationChanged and is stored as decimal strings. Binding is
 * not offered, and onDestroy stops the updates.
 */
package app.brabeLix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import app.brabeLix.data.RequestParams;
import app.brabeLix.utils.Logger;

/**
 * Keeps RequestParams.gpsLat and gpsLon at the latest GPS fix, so every request carries it.
 */
public class LocationService extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                onLocationChanged(last);
            }
            // This sits in the same try as the read above. Without location permission, both calls
            // are skipped, a line is logged and the previous coordinates stay.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
        } catch (SecurityException e) {
            Logger.log("no location permission");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        RequestParams.gpsLat = String.valueOf(location.getLatitude());
        RequestParams.gpsLon = String.valueOf(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
