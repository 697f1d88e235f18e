package com.oplus.engineermode.network.base;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.provider.Settings;

import com.oplus.engineermode.utils.Log;

/**
 * Reads and switches airplane (flight) mode.
 */
public class AirplaneModeUtils {

    public static boolean isFlightModeEnable(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Writes the setting and tells the radios with the airplane-mode broadcast. Nothing is done
     * when the mode is already as asked.
     */
    public static void setAirplaneMode(String tag, Context context, boolean enable) {
        Log.i(tag, "setAirplaneMode " + enable);
        if (isFlightModeEnable(context) == enable) {
            return;
        }
        Settings.Global.putInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("state", enable);
        context.sendBroadcastAsUser(intent, UserHandle.ALL);
    }
}
