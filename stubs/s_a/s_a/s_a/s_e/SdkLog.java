/*
 * Stand-in for the standard id SDK's logger (obfuscated outside SDK, s_a.s_a.s_a.s_e), which logs
 * numbered events when enabled; here it writes to android.util.Log.
 */
package s_a.s_a.s_a.s_e;

import android.util.Log;

public class SdkLog {
    private static final String TAG = "IDHelper";

    public static boolean enabled;

    private SdkLog() {
    }

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void log(String message, Throwable throwable) {
        if (enabled) {
            Log.d(TAG, message, throwable);
        }
    }
}
