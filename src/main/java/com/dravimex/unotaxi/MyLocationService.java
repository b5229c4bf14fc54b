/*
 * Background service that listens to both the network and GPS location providers. It publishes the
 * latest fix as strings in public static fields, where other code in the process can read it.
 * Updates are requested every 5 seconds with no minimum distance. Each start command either stops
 * the service, when the intent carries BanderaPosicion true, or removes and re-registers both
 * listeners. START_STICKY asks the system to recreate the service after it is killed.
 */
package com.dravimex.unotaxi;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class MyLocationService extends Service {

    private String TAG = "MyLocationService";
    private LocationManager myLocationManager = null;

    private static final long INTERVAL = 5000;
    /**
     * Zero means updates arrive on time alone, even when the device has not moved.
     */
    private static final float DISTANCE = 0;
    /**
     * Replaced on every non-null fix; the string fields below are derived from it.
     */
    public static Location loc;

    private static boolean TERMINA_SERVICIO = false;

    public static String lat = "";
    public static String lang = "";
    public static String direccionEnGrados = "";
    public static String accuracy = "";
    public static String velocidad = "";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        try {
            // The intent is null when the system restarts a sticky service. The exception is
            // swallowed, and the flag keeps its previous value, which is false in a fresh process.
            TERMINA_SERVICIO = intent.getBooleanExtra("BanderaPosicion", false);
        } catch (NullPointerException e) {
        } catch (Exception ex) {
        }

        if (TERMINA_SERVICIO) {
            onDestroy();
            stopSelf(startId);
        } else {
            // Calling the lifecycle methods directly removes the current listeners and registers
            // them again, so repeated starts do not stack registrations.
            onDestroy();
            onCreate();
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        initializeLocationManager();

        try {
            // Each provider is requested in its own try, so a missing or refused provider does not
            // block the other. Index 1 is the network listener and index 0 the GPS one.
            myLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, INTERVAL, DISTANCE,
                    locationListeners[1]);
        } catch (java.lang.SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
        try {
            myLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, INTERVAL, DISTANCE,
                    locationListeners[0]);
        } catch (java.lang.SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myLocationManager != null) {
            for (int i = 0; i < locationListeners.length; i++) {
                try {

                    // Without either location permission the method returns here, so no listener
                    // is removed and the manager reference is kept.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    myLocationManager.removeUpdates(locationListeners[i]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        myLocationManager = null;
    }

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        myLocationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private class LocationListener implements android.location.LocationListener {
        Location lastKnowLocation;

        public LocationListener(String Provider) {
            lastKnowLocation = new Location(Provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (null != location) {
                loc = location;
                // Values become strings by concatenation, so a latitude of 19.5 is stored as
                // "19.5". Bearing, accuracy and speed are kept in the units Location reports:
                // degrees, metres and metres per second.
                MyLocationService.lat = loc.getLatitude() + "";
                MyLocationService.lang = loc.getLongitude() + "";
                MyLocationService.direccionEnGrados = loc.getBearing() + "";
                MyLocationService.accuracy = loc.getAccuracy() + "";
                MyLocationService.velocidad = loc.getSpeed() + "";

                Log.e("onLocationChanged LAT ", loc.getLatitude() + "");
                Log.e("onLocationChanged LONG ", loc.getLongitude() + "");
            }
            lastKnowLocation.set(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Initialised with the instance, before onCreate runs. Listing GPS first and network second
     * fixes the indices that onCreate uses.
     */
    LocationListener[] locationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)};

}
