/*
 * Requests dismissal of the keyguard for an activity only when the keyguard is not secure; a null
 * activity or a missing keyguard service makes the call return without effect.
 */
package com.oplus.engineermode.impl;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

import com.oplus.engineermode.utils.Log;

public class KeyguardManagerWrapper {
    private static final String TAG = "KeyguardManagerWrapper";

    /**
     * Requests dismissal of the keyguard when it is not secure.
     *
     * @param activity The activity.
     */
    public static void requestDismissKeyguard(Activity activity) {
        Log.i(TAG, "requestDismissKeyguard");
        if (activity == null) {
            Log.i(TAG, "invalid activity");
            return;
        }
        KeyguardManager keyguardManager = (KeyguardManager)
                activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && !keyguardManager.isKeyguardSecure()
                && !keyguardManager.isKeyguardSecure()) {
            // The null callback means the caller is not told whether the dismissal succeeded or
            // was cancelled.
            keyguardManager.requestDismissKeyguard(activity, null);
        }
    }
}
