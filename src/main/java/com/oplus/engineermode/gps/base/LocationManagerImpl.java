/*
 * Wraps the platform location service fetched from the given context, so location-enabled checks,
 * extra commands, GNSS status callbacks, NMEA listeners and location updates all go through one
 * guarded object. Each method first checks that the service handle is non-null, and otherwise logs
 * an error and returns false or does nothing. The three registration methods also check the fine
 * location permission at runtime before calling through. Their matching unregister and remove
 * methods take no permission check, and removeUpdates swallows an IllegalArgumentException from
 * the platform.
 */
package com.oplus.engineermode.gps.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class LocationManagerImpl {
    private static final String TAG = "LocationManagerImpl";
    /**
     * Null when getSystemService returns no location service; it is never reassigned, so
     * availability is fixed for the life of this object.
     */
    private final LocationManager mLocationManager;
    /**
     * Kept only for the runtime permission checks done before each registration.
     */
    private final Context mContext;

    public LocationManagerImpl(Context ct) {
        mContext = ct;

        mLocationManager = (LocationManager) ct.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Gate used by every other method before it touches the service handle.
     */
    public boolean isLocationManagerAvailable() {
        return mLocationManager != null;
    }

    public boolean isLocationEnabled() {
        if (isLocationManagerAvailable()) {
            return mLocationManager.isLocationEnabled();
        } else {
            Log.e(TAG, "get service failed");
            return false;
        }
    }

    public boolean isProviderEnabled(String provider) {
        if (isLocationManagerAvailable()) {
            return mLocationManager.isProviderEnabled(provider);
        } else {
            Log.e(TAG, "get service failed");
            return false;
        }
    }

    public boolean sendExtraCommand(String provider, String command, Bundle extras) {
        if (isLocationManagerAvailable()) {
            return mLocationManager.sendExtraCommand(provider, command, extras);
        } else {
            Log.e(TAG, "get service failed");
            return false;
        }
    }

    /**
     * The lint warning is suppressed because the explicit permission check below covers it. False
     * means the service was missing, the permission was denied, or the platform call itself
     * returned false, and callers cannot tell which from the result.
     */
    @SuppressLint("MissingPermission")
    public boolean registerGnssStatusCallback(GnssStatus.Callback callback, Handler handler) {
        if (isLocationManagerAvailable()) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access interface without permission");
                return false;
            }
            return mLocationManager.registerGnssStatusCallback(callback, handler);
        } else {
            Log.e(TAG, "get service failed");
            return false;
        }
    }

    /**
     * No permission check here, so a callback can still be unregistered after the permission has
     * been revoked.
     */
    public void unregisterGnssStatusCallback(GnssStatus.Callback callback) {
        if (isLocationManagerAvailable()) {
            mLocationManager.unregisterGnssStatusCallback(callback);
        } else {
            Log.e(TAG, "get service failed");
        }
    }

    /**
     * Follows the same guard order as registerGnssStatusCallback: service first, then permission,
     * then the platform call.
     */
    @SuppressLint("MissingPermission")
    public boolean addNmeaListener(OnNmeaMessageListener listener, Handler handler) {
        if (isLocationManagerAvailable()) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access interface without permission");
                return false;
            }
            return mLocationManager.addNmeaListener(listener, handler);
        } else {
            Log.e(TAG, "get service failed");
            return false;
        }
    }

    public void removeNmeaListener(OnNmeaMessageListener listener) {
        if (isLocationManagerAvailable()) {
            mLocationManager.removeNmeaListener(listener);
        } else {
            Log.e(TAG, "get service failed");
        }
    }

    /**
     * Returns void, so a request skipped for a missing service or permission leaves only a log
     * line and the listener will simply get no updates.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        if (isLocationManagerAvailable()) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "can't access interface without permission");
                return;
            }
            mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        } else {
            Log.e(TAG, "get service failed");
        }
    }

    /**
     * Any IllegalArgumentException from the platform removal is ignored, so this can be called for
     * teardown without the caller handling that exception.
     */
    public void removeUpdates(LocationListener listener) {
        if (isLocationManagerAvailable()) {
            try {
                mLocationManager.removeUpdates(listener);
            } catch (IllegalArgumentException ignore) {
            }
        } else {
            Log.e(TAG, "get service failed");
        }
    }
}
