package com.oplus.engineermode.core.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.Surface;

import com.oplus.engineermode.utils.Log;

/**
 * Turns the screen's auto-rotation on and off, so sensor tests and aging runs keep a fixed
 * orientation while the device is moved.
 */
public class ScreenRotationSwitch {
    private static final String TAG = "ScreenRotationSwitch";

    private static final int ROTATION_OFF = 0;
    private static final int ROTATION_ON = 1;

    /**
     * @return 1 when auto-rotation is on, 0 when it is off.
     */
    public static int getScreenRotationState(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, ROTATION_OFF);
    }

    /**
     * Turns auto-rotation off and locks the screen to its natural orientation.
     */
    public static void switchOffScreenRotation(Context context) {
        Log.i(TAG, "switchOffScreenRotation");
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.USER_ROTATION, Surface.ROTATION_0);
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, ROTATION_OFF);
    }

    public static void switchOnScreenRotation(Context context) {
        Log.i(TAG, "switchOnScreenRotation");
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, ROTATION_ON);
    }
}
