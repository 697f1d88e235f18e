/*
 * Reads device identifiers and SIM state. IMEI and MEID come from TelephonyManager, either for its
 * default slot or for a given slotId, and the GUID comes through reflection on an ID provider
 * class. The identifier getters return null when the telephony service is unavailable, while
 * getGUID falls back to an empty string.
 */
package com.oplus.engineermode.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;

public class TelephonyDeviceInfo {
    private static final String TAG = "TelephonyDeviceInfo";
    private static final int NVRAM_IMEI_FLAGS = 1000030;

    public static String getImei(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getImei();
        } else {
            Log.e(TAG, "TelephonyManager is null");
            return null;
        }
    }

    /**
     * slotId selects the SIM slot; the overloads without a slot leave the choice to
     * TelephonyManager.
     */
    public static String getImei(Context context, int slotId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getImei(slotId);
        } else {
            Log.e(TAG, "TelephonyManager is null");
            return null;
        }
    }

    public static String getMeid(Context context) {
        Log.d(TAG, "getMeid");
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getMeid();
        } else {
            Log.e(TAG, "TelephonyManager is null");
            return null;
        }
    }

    public static String getMeid(Context context, int slotId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getMeid(slotId);
        } else {
            Log.e(TAG, "TelephonyManager is null");
            return null;
        }
    }

    /**
     * Loads the provider class by name, builds it with its no-argument constructor and calls
     * getGUID(Context) on it. A null context, a missing class or method, any thrown exception or a
     * null result all give an empty string.
     */
    public static String getGUID(Context context) {
        Log.d(TAG, "getGUID");
        if (context != null) {
            try {
                Class<?> idProviderImpl = Class.forName("com.android.id.impl.IdProviderImpl");
                Object obj = idProviderImpl.newInstance();
                Method method = idProviderImpl.getMethod("getGUID", Context.class);
                if (obj != null && method != null) {
                    Object value = method.invoke(obj, context);
                    if (value != null) {
                        return (String) value;
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return "";
    }

    /**
     * Returns true when the slot's SIM state is either READY or NOT_READY; any other state, such
     * as absent, gives false.
     */
    public static boolean getSimsState(Context context, int slotId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState(slotId) == TelephonyManager.SIM_STATE_READY
                || telephonyManager.getSimState(slotId) == TelephonyManager.SIM_STATE_NOT_READY;
    }

}
