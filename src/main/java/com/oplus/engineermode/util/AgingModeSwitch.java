/*
 * Toggles two system properties with "true" or "false" and writes secure settings through the
 * given context's content resolver. The property writers log and pass the value straight on. The
 * three settings writers catch any Throwable and only log it, so a caller cannot tell whether the
 * write took effect. disableLandscapeTips and resetLandscapeTips write the same key (0 and 3), so
 * whichever runs last decides the stored value.
 */
package com.oplus.engineermode.util;

import android.content.Context;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

public class AgingModeSwitch {
    private static final String TAG = "AgingModeSwitch";

    /**
     * Unlike FULL_AGING_PROP, this name has no "persist." prefix, and Android keeps only persist.*
     * properties across reboots.
     */
    private static final String AGING_MODE_PROP = "sys.oplus.eng.aging";
    private static final String FULL_AGING_PROP = "persist.sys.oplus.eng.full.aging";

    private static final String CONFIRMED = "confirmed";
    private static final String KEY_GESTURE_UP_ENTER_LANDSCAPE_TIPS_NUMBER
            = "up_gesture_enter_landscape_tips_num";
    private static final int GESTURE_UP_ENTER_LANDSCAPE_TIPS_NUMBER_ZERO = 0;
    private static final int GESTURE_UP_ENTER_LANDSCAPE_TIPS_NUMBER_INIT = 3;

    public static void switchAgingMode(boolean enable){
        Log.i(TAG, "switchAgingMode " + enable);
        // Boolean.toString yields exactly "true" or "false", so readers of the property only ever
        // see those two strings.
        SystemProperties.setAsSystemServer(AGING_MODE_PROP, Boolean.toString(enable));
    }

    public static void switchFullAgingMode(boolean enable) {
        Log.i(TAG, "switchFullAgingMode " + enable);
        SystemProperties.setAsSystemServer(FULL_AGING_PROP, Boolean.toString(enable));
    }

    public static void disableImmersiveModeConfirmation(Context context) {
        Log.d(TAG, "disableImmersiveModeConfirmation");
        try {
            // Catching Throwable covers runtime exceptions and errors alike; either is logged and
            // the method returns normally.
            Settings.Secure.putString(context.getContentResolver(), "immersive_mode_confirmations", CONFIRMED);
        } catch (Throwable t) {
            Log.w(TAG, "Error disableImmersiveModeConfirmation, " + t.getMessage());
        }
    }

    public static void disableLandscapeTips(Context context) {
        Log.d(TAG, "disableLandscapeTips");
        try {
            // Writing 0 here and INIT (3) in resetLandscapeTips are the only two values this class
            // puts under the key.
            Settings.Secure.putInt(context.getContentResolver(),
                    KEY_GESTURE_UP_ENTER_LANDSCAPE_TIPS_NUMBER,
                    GESTURE_UP_ENTER_LANDSCAPE_TIPS_NUMBER_ZERO);
        } catch (Throwable t) {
            Log.w(TAG, "Error disableLandscapeTips, " + t.getMessage());
        }
    }

    public static void resetLandscapeTips(Context context){
        Log.d(TAG, "resetLandscapeTips");
        try {
            Settings.Secure.putInt(context.getContentResolver(),
                    KEY_GESTURE_UP_ENTER_LANDSCAPE_TIPS_NUMBER,
                    GESTURE_UP_ENTER_LANDSCAPE_TIPS_NUMBER_INIT);
        } catch (Throwable t) {
            Log.w(TAG, "Error resetLandscapeTips, " + t.getMessage());
        }
    }
}
