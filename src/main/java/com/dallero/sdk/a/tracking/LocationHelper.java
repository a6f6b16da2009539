/*
 * Reads a coarse network location and stores latitude and longitude as strings in PreferenceStore.
 * getLocation goes ahead only when the manifest requests ACCESS_COARSE_LOCATION and the network
 * provider is enabled. On API 23 and later it also needs the runtime grant, with fallbacks for
 * support libraries that lack checkSelfPermission. requestLocation registers a one-shot listener
 * for later fixes and also reads the last known location at once. Results go into one-element
 * arrays that it shares with the caller.
 */
package com.dallero.sdk.a.tracking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dallero.sdk.storage.PreferenceStore;

public class LocationHelper {
    //retrieve updated location information
    private static void requestLocation(final LocationManager locationManager,
                                        final Context context, final double[] latitude,
                                        final double[] longitude) {
        //first try with network
        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Register the listener with the Location Manager to receive location updates
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10,
                new LocationListener() {
                    @Override
                    public void onLocationChanged(final Location location) {
                        // Removing the listener on the first fix makes this a single update. The
                        // callback arrives through the calling thread's looper after getLocation
                        // has returned its copy, so only the stored preferences see this value.
                        locationManager.removeUpdates(this);
                        latitude[0] = location.getLatitude();
                        longitude[0] = location.getLongitude();
                        PreferenceStore.setLat(context, latitude[0] + "");
                        PreferenceStore.setLon(context, longitude[0] + "");
                    }

                    @Override
                    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(final String provider) {
                    }

                    @Override
                    public void onProviderDisabled(final String provider) {
                    }
                });
        // Reads the cached location synchronously right after registering, so a known fix is
        // available without waiting for the listener.
        if (locationManager != null) {
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // getLastKnownLocation returns null when no fix is cached. The resulting
                    // NullPointerException is caught by the general handler below, and the arrays
                    // stay at -1.
                    final Location location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    latitude[0] = location.getLatitude();
                    longitude[0] = location.getLongitude();
                    PreferenceStore.setLat(context, latitude[0] + "");
                    PreferenceStore.setLon(context, longitude[0] + "");
                }
            } catch (final NoSuchMethodError e) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 20102 ------>>>");
                Log.e("Adsdk library", "Your support-v4 library does not have \"checkSelfPermission\" method. you should use at least version \"23.0.0\" of the support library.");

                //support library without checkSelfPermission:
                final Location location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                latitude[0] = location.getLatitude();
                longitude[0] = location.getLongitude();
                PreferenceStore.setLat(context, latitude[0] + "");
                PreferenceStore.setLon(context, longitude[0] + "");
            } catch (final Exception e) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 15114 ------>>>");
            }
        }

    }

    /**
     * Checks only what the manifest requests, not what the user has granted. Any failure while
     * reading package info yields false.
     */
    private static boolean hasPermission(final Context context, final String permission) {
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                for (final String p : pi.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (final Exception e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 15115 ------>>>");
        }
        return false;
    }

    /**
     * Returns a new two-element array {latitude, longitude}. Each value is -1 unless a cached
     * location was found during this call.
     */
    public static double[] getLocation(final Context context) {
        // -1 until a location is known
        final double[] latitude = {-1};
        final double[] longitude = {-1};
        if (hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            try {
                final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER)) {
                    // From API 23 a manifest entry is not enough, because the permission must also
                    // be granted at run time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            //For API Level 23 and over, we must check permission at each time
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                requestLocation(locationManager, context, latitude, longitude);
                            }
                        } catch (final NoSuchMethodError e) {
                            Log.e("ADSDK", "<<<------ Exception on Ad : Error 20101 ------>>>");
                            Log.e("Adsdk library", "Your support-v4 library does not have \"checkSelfPermission method\".  you should use at least version \"23.0.0\" of the support library.");

                            //fall back without the permission check:
                            requestLocation(locationManager, context, latitude, longitude);
                        } catch (final Exception e) {
                            Log.e("ADSDK", "<<<------ Exception on Ad : Error 15112 ------>>>");

                            //fall back without the permission check:
                            requestLocation(locationManager, context, latitude, longitude);
                        }
                    } else {
                        //For Builds before API Level 23:
                        requestLocation(locationManager, context, latitude, longitude);
                    }
                }
            } catch (final Exception e) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 15113 ------>>>");
            }
        }
        return new double[]{latitude[0], longitude[0]};
    }
}
