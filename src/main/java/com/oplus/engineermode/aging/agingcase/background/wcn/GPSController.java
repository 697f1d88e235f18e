/*
 * Switches location on and off for a WCN aging case and reports whether GNSS output arrived.
 * enable and disable write the secure LOCATION_MODE setting. startUpdate clears the update flag
 * and, through the LocationManagerImpl wrapper, registers a GPS location listener, a GNSS status
 * callback and an NMEA listener; stopUpdate removes them. Only the NMEA listener sets the flag, so
 * isLocationUpdated turns true once any NMEA sentence arrives after startUpdate, and two
 * registration flags stop repeated start or stop calls from registering or removing a listener
 * twice.
 */
package com.oplus.engineermode.aging.agingcase.background.wcn;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.gps.base.LocationManagerImpl;

import java.util.Locale;

public class GPSController {
    private static final String TAG = "GPSController";
    /**
     * Minimum interval between GPS updates in milliseconds; with a minimum distance of zero, a
     * lack of movement never holds an update back.
     */
    private static final long NOTIFY_MIN_TIME = 1000;
    private static final float NOTIFY_MIN_DISTANCE = (float) 0;
    private LocationManagerImpl mLocationManager;
    private Context mContext;
    /**
     * Written by the NMEA listener and read by isLocationUpdated; only startUpdate resets it.
     */
    private boolean mIsLocationUpdated;
    private boolean mOtherListenerRegistered;
    private boolean mUpdateListenerRegistered;
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // the location itself is not used
            Log.i(TAG, "onLocationChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled : " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "onProviderDisabled : " + provider);
        }
    };
    /**
     * These callbacks only log the GNSS engine's start, stop, time to first fix and satellite
     * count; none touches the update flag.
     */
    private GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
            super.onStarted();
            Log.i(TAG, "onStarted");
        }

        @Override
        public void onStopped() {
            Log.i(TAG, "onStopped");
            super.onStopped();
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            Log.i(TAG, "onFirstFix ttffMillis=" + ttffMillis);
            super.onFirstFix(ttffMillis);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
            if (gnssStatus != null) {
                Log.i(TAG, "onSatelliteStatusChanged satellites count = "
                        + gnssStatus.getSatelliteCount());
            } else {
                Log.i(TAG, "onSatelliteStatusChanged gnssStatus is null");
            }
            super.onSatelliteStatusChanged(gnssStatus);
        }
    };
    private OnNmeaMessageListener mOnNmeaMessageListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            Log.i(TAG, String.format(Locale.US, "onNmeaMessage timestamp = %d", timestamp));
            // any NMEA message counts as a location update
            mIsLocationUpdated = true;
        }
    };

    GPSController(Context context) {
        mContext = context;
        mLocationManager = new LocationManagerImpl(mContext);
    }

    public void enable() {
        if (mContext != null) {
            // The boolean result of putInt is only logged, so a caller checks isEnabled to learn
            // the outcome.
            boolean enable = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            Log.i(TAG, "enable = " + enable);
        }
    }

    public void startUpdate() {
        Log.i(TAG, "startUpdate");
        // Reset before the listeners are registered, so a message from a previous session cannot
        // count.
        mIsLocationUpdated = false;
        registerUpdateListener();
        registerOtherListeners();
    }

    public void stopUpdate() {
        Log.i(TAG, "stopUpdate");
        unRegisterUpdateListener();
        unRegisterOtherListeners();
    }

    private void registerOtherListeners() {
        if (mOtherListenerRegistered) {
            return;
        }
        mLocationManager.registerGnssStatusCallback(mGnssStatusCallback, null);
        mLocationManager.addNmeaListener(mOnNmeaMessageListener, null);
        mOtherListenerRegistered = true;
    }

    private void registerUpdateListener() {
        if (mUpdateListenerRegistered) {
            return;
        }
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                NOTIFY_MIN_TIME, NOTIFY_MIN_DISTANCE, mLocationListener);
        mUpdateListenerRegistered = true;
    }

    private void unRegisterOtherListeners() {
        if (!mOtherListenerRegistered) {
            return;
        }
        mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
        mLocationManager.removeNmeaListener(mOnNmeaMessageListener);
        mOtherListenerRegistered = false;
    }

    private void unRegisterUpdateListener() {
        // An IllegalArgumentException from removeUpdates is swallowed, so the flag is still
        // cleared.
        if (mUpdateListenerRegistered) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (IllegalArgumentException ignore) {

            }
            mUpdateListenerRegistered = false;
        }
    }

    public void disable() {
        if (mContext != null) {
            boolean disable = Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            Log.i(TAG, "disable = " + disable);
        }
    }

    /**
     * Asks the wrapper whether location is enabled and returns false when there is no wrapper.
     */
    public boolean isEnabled() {
        if (mLocationManager != null) {
            boolean enabled = mLocationManager.isLocationEnabled();
            Log.i(TAG, "isEnabled = " + enabled);
            return enabled;
        }
        return false;
    }

    public boolean isLocationUpdated() {
        Log.i(TAG, "isLocationUpdated = " + mIsLocationUpdated);
        return mIsLocationUpdated;
    }
}
