/*
 * Keeps the device's latest location and passes each fix on. Updates come from the GPS and network
 * providers, registered by requestUpdates either when the system starts the service or when a
 * screen calls locationInstance, and each registration first clears the previous one. Every fix,
 * live or replayed from a provider's last known location, runs through onLocationChanged. That
 * method stores the fix in the static fields, calls the screen listener if one is set, and passes
 * the provider and coordinates to MyApplication.sendLocation. onDestroy ends the updates.
 */
package com.belmenia.service;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.belmenia.common.MyApplication;

/**
 * Location service, started at login. It and locationInstance(activity) ask for location updates
 * where the permission is granted; each fix is kept for getLatitude and getLongitude, handed to
 * the activity when it is an OnLocationListener, and sent out through MyApplication.sendLocation.
 */
public class LocationTrack extends Service implements LocationListener {

    private static final long MIN_TIME_BW_UPDATES = 10000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * The instance getInstance hands out; onCreate replaces it with the running service, so later
     * getInstance calls reach the object holding the registrations.
     */
    private static LocationTrack locationTrack;
    /**
     * Static, so every instance reports the last fix whichever instance took it.
     */
    private static double latitude, longitude;
    LocationManager locationManager;
    OnLocationListener onLocationListener;

    /**
     * Before the service exists this makes a plain object the system never started; it can still
     * register through locationInstance and read the static coordinates.
     */
    public static LocationTrack getInstance() {
        if (locationTrack == null) {
            locationTrack = new LocationTrack();
        }
        return locationTrack;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationTrack = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestUpdates(this);
        // START_STICKY has the system restart the service after killing it; the intent may then be
        // null, which does no harm since it is not read.
        return START_STICKY;
    }

    /**
     * An activity that is not an OnLocationListener leaves any earlier listener in place.
     */
    public void locationInstance(Activity activity) {
        if (activity instanceof OnLocationListener) {
            onLocationListener = (OnLocationListener) activity;
        }
        requestUpdates(activity);
    }

    private void requestUpdates(Context context) {
        // Returns only when both fine and coarse permission are missing; either one is enough to
        // go on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Clears the registration made by an earlier call before registering again.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first; with both providers enabled the listener is registered twice and up
        // to two cached fixes are replayed, the network one last, so it is what the static fields
        // end up holding.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Updates come no more often than every 10 s (10000 ms) and only after a move of
                // 10 m.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    // Replays the provider's cached fix so coordinates are set before the first
                    // live update.
                    onLocationChanged(last);
                }
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Latitude and longitude are written before the listener call and the send, which both use
        // the new values.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (onLocationListener != null) {
            onLocationListener.onLocationListener(location);
        }
        // Runs for every fix, replayed ones included, whether or not a screen listens.
        MyApplication.getInstance().sendLocation(location.getProvider(), latitude, longitude);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            // Stops the manager from calling back a destroyed service.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
