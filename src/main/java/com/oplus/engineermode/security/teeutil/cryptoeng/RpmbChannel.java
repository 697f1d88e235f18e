package com.oplus.engineermode.security.teeutil.cryptoeng;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The command channel to the cryptoeng HAL, which runs the commands in the secure world (RPMB,
 * keys, secure boot state). The HAL is looked up by reflection, as the other security services
 * are, so a device without it gets null instead of an error.
 */
public final class RpmbChannel {
    private static final String TAG = "RpmbChannel";
    private static final String CRYPTOENG_CLASS = "vendor.oplus.hardware.cryptoeng.V1_0.ICryptoeng";

    private RpmbChannel() {
    }

    /**
     * Sends one command and returns the HAL's reply, or null when the HAL is absent or fails.
     */
    public static byte[] processCmdV2(byte[] cmd) {
        try {
            Class<?> clazz = Class.forName(CRYPTOENG_CLASS);
            Object service = clazz.getMethod("getService").invoke(null);
            if (service == null) {
                return null;
            }
            ArrayList<Byte> request = new ArrayList<>();
            for (byte b : cmd) {
                request.add(b);
            }
            Method invoke = clazz.getMethod("cryptoeng_invoke_command", ArrayList.class);
            @SuppressWarnings("unchecked")
            ArrayList<Byte> reply = (ArrayList<Byte>) invoke.invoke(service, request);
            if (reply == null) {
                return null;
            }
            byte[] result = new byte[reply.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = reply.get(i);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "processCmdV2 failed: " + e.getMessage());
            return null;
        }
    }
}
