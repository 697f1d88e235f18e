/*
 * Reads the software privacy toggle for the microphone or camera from the system sensor-privacy
 * binder service, and asks SystemUI to show its sensor-use dialog. Every member is static and
 * keeps no state. The two show methods post a toast and then hand off to one shared launcher. That
 * launcher refuses only while a secure keyguard is locked. The two status getters share one binder
 * lookup, which reports false whenever the service or the call fails.
 */
package com.oplus.engineermode.core.sdk.impl;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.ISensorPrivacyManager;
import android.hardware.SensorPrivacyManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.widget.Toast;

import com.oplus.engineermode.core.sdk.R;
import com.oplus.engineermode.utils.Log;

public class SensorPrivacyManagerImpl {
    private static final String TAG = "SensorPrivacyManager";

    /**
     * Private so the class is never instantiated; it is used only through its static methods.
     */
    private SensorPrivacyManagerImpl() {
    }

    /**
     * The service is fetched straight from ServiceManager on each call and the context is not
     * consulted. A false result therefore covers both "toggle off" and "service missing or remote
     * call failed".
     */
    private static boolean isSensorPrivacyEnabled(Context context, int sensor) {
        boolean isSupport = false;
        ISensorPrivacyManager sensorPrivacyService = ISensorPrivacyManager.Stub.asInterface(
                ServiceManager.getService(Context.SENSOR_PRIVACY_SERVICE));
        if (sensorPrivacyService != null) {
            try {
                // Only the software toggle type is queried; a hardware toggle for the same sensor
                // is not looked at here.
                isSupport = sensorPrivacyService.isToggleSensorPrivacyEnabled(
                        SensorPrivacyManager.TOGGLE_TYPE_SOFTWARE, sensor);
            } catch (RemoteException e) {
                Log.e(TAG, "get sensor privacy state catch remote exception");
            }
        } else {
            Log.e(TAG, "get sensor privacy service failed");
        }

        return isSupport;
    }

    /**
     * Get microphone privacy switch status.
     *
     * @return boolean enable status of microphone privacy switch.
     */
    public static boolean isMicrophonePrivacyEnabled(Context context) {
        boolean isMicrophonePrivacyEnabled = isSensorPrivacyEnabled(context,
                SensorPrivacyManager.Sensors.MICROPHONE);
        Log.i(TAG, "isMicrophonePrivacyEnabled = " + isMicrophonePrivacyEnabled);

        return isMicrophonePrivacyEnabled;
    }

    /**
     * Get camera privacy switch status.
     *
     * @return boolean enable status of camera privacy switch.
     */
    public static boolean isCameraPrivacyEnabled(Context context) {
        boolean isCameraPrivacyEnabled = isSensorPrivacyEnabled(context,
                SensorPrivacyManager.Sensors.CAMERA);
        Log.i(TAG, "isCameraPrivacyEnabled = " + isCameraPrivacyEnabled);

        return isCameraPrivacyEnabled;
    }

    /**
     * Opens dialog that informs user of microphone use.
     */
    public static boolean showMicrophoneUserDialog(Context context) {
        Log.i(TAG, "showMicrophoneUserDialog");
        // The toast is posted before the keyguard check, so it still appears when a locked secure
        // keyguard stops the dialog.
        Toast.makeText(context, R.string.mic_privacy_tips, Toast.LENGTH_LONG).show();
        return showSensorUseDialogAsUser(context, SensorPrivacyManager.Sensors.MICROPHONE);
    }

    /**
     * Opens dialog that informs user of camera use.
     */
    public static boolean showCameraUserDialog(Context context) {
        Log.i(TAG, "showCameraUserDialog");
        Toast.makeText(context, R.string.camera_privacy_tips, Toast.LENGTH_LONG).show();
        return showSensorUseDialogAsUser(context, SensorPrivacyManager.Sensors.CAMERA);
    }

    /**
     * Returns false only for a locked secure keyguard. Otherwise it returns true once the start
     * request is issued, since nothing is read back from startActivityAsUser.
     */
    private static boolean showSensorUseDialogAsUser(Context context, int sensor) {
        // Check for secure lockscreen before showing the activity
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A keyguard that is not secure (no PIN, pattern or password) never blocks the dialog,
        // even while it is showing.
        if (km != null && km.isKeyguardSecure()) {
            if (km.isKeyguardLocked()) {
                // Don't show over an already-secure lockscreen
                Log.i(TAG, "won't show dialog before unlock");
                return false;
            }
        }
        Intent dialogIntent = new Intent();
        // The explicit component plus setPackage pin resolution to the SystemUI activity rather
        // than any matching handler.
        dialogIntent.setComponent(ComponentName.unflattenFromString(
                "com.android.systemui/com.android.systemui.sensorprivacy.SensorUseStartedActivity"));
        dialogIntent.setPackage("com.android.systemui");
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // SystemUI is told which package is asking and which sensor, MICROPHONE or CAMERA, the
        // dialog concerns.
        dialogIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, context.getPackageName());
        dialogIntent.putExtra(SensorPrivacyManager.EXTRA_SENSOR, sensor);
        // Started for the caller's own user id, with an empty options bundle.
        IActivityManagerImpl.startActivityAsUser(context, dialogIntent, new Bundle(), context.getUserId());
        return true;
    }
}
