/*
 * Reads the software privacy toggle for the microphone and camera, and asks the system UI to show
 * its sensor-use dialog. State queries use the binder interface from ServiceManager and return
 * false when the service is missing or the remote call fails. The dialog methods show a toast
 * first. While a secure keyguard is locked, they skip the dialog and return false. Otherwise they
 * start the system UI activity for the context's user and return true.
 */
package com.oplus.engineermode.impl;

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

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

public class SensorPrivacyManagerImpl {
    private static final String TAG = "SensorPrivacyManager";

    /**
     * Private constructor, because all members are static helpers.
     */
    private SensorPrivacyManagerImpl() {
    }

    /**
     * Only the software toggle type is queried. False means either privacy is off or the service
     * lookup or call failed, and callers cannot tell these cases apart.
     */
    private static boolean isSensorPrivacyEnabled(Context context, int sensor) {
        ISensorPrivacyManager service = ISensorPrivacyManager.Stub.asInterface(
                ServiceManager.getService(Context.SENSOR_PRIVACY_SERVICE));
        if (service != null) {
            try {
                return service.isToggleSensorPrivacyEnabled(SensorPrivacyManager.TOGGLE_TYPE_SOFTWARE, sensor);
            } catch (RemoteException e) {
                Log.e(TAG, "get sensor privacy state catch remote exception");
            }
        } else {
            Log.e(TAG, "get sensor privacy service failed");
        }
        return false;
    }

    public static boolean isMicrophonePrivacyEnabled(Context context) {
        boolean result = isSensorPrivacyEnabled(context, SensorPrivacyManager.Sensors.MICROPHONE);
        Log.i(TAG, "isMicrophonePrivacyEnabled = " + result);

        return result;
    }

    public static boolean isCameraPrivacyEnabled(Context context) {
        boolean result = isSensorPrivacyEnabled(context, SensorPrivacyManager.Sensors.CAMERA);
        Log.i(TAG, "isCameraPrivacyEnabled = " + result);
        return result;
    }

    /**
     * The toast appears even when the lock check below then suppresses the dialog.
     */
    public static boolean showMicrophoneUserDialog(Context context) {
        Log.i(TAG, "showMicrophoneUserDialog");
        Toast.makeText(context, R.string.mic_privacy_tips, Toast.LENGTH_LONG).show();
        return showSensorUseDialogAsUser(context,
                SensorPrivacyManager.Sensors.MICROPHONE);
    }

    public static boolean showCameraUserDialog(Context context) {
        Log.i(TAG, "showCameraUserDialog");
        Toast.makeText(context, R.string.camera_privacy_tips, Toast.LENGTH_LONG).show();
        return showSensorUseDialogAsUser(context,
                SensorPrivacyManager.Sensors.CAMERA);
    }

    private static boolean showSensorUseDialogAsUser(Context context, int sensor) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(
                Context.KEYGUARD_SERVICE);
        // Only a keyguard that is both secure and locked blocks the dialog. An insecure locked
        // keyguard, or a null KeyguardManager, lets it proceed.
        if (km != null && km.isKeyguardSecure() && km.isKeyguardLocked()) {
            Log.i(TAG, "won't show dialog before unlock");
            return false;
        }
        Intent dialogIntent = new Intent();
        dialogIntent.setComponent(ComponentName.unflattenFromString(
                "com.android.systemui/"
                        + "com.android.systemui.sensorprivacy.SensorUseStartedActivity"));
        dialogIntent.setPackage("com.android.systemui");
        // Keeps the dialog out of recents and marks the launch as not caused by a user action.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // These extras tell the dialog which package is asking and which sensor (microphone or
        // camera) it concerns.
        dialogIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, context.getPackageName());
        dialogIntent.putExtra(SensorPrivacyManager.EXTRA_SENSOR, sensor);
        IActivityManagerImpl.startActivityAsUser(context, dialogIntent,
                new Bundle(), context.getUserId());
        // True only means the start was requested. It does not wait for the user's choice in the
        // dialog.
        return true;
    }
}
