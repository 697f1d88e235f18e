/*
 * Reads FeliCa capability flags from read-only system properties and reaches the FeliCa adapter
 * classes only through reflection, so callers need no compile-time link to them. Calls chain as
 * getFelicaDefaultAdapter(context), then getFelicaAdapterExtra on its result, then setRwP2pMode on
 * that extra object. Each step returns null or does nothing when given null, so a failure at any
 * point ends the chain quietly. Reflective failures, including a missing class, are caught and
 * logged instead of thrown.
 */
package com.oplus.engineermode.nfc.base;

import android.content.Context;
import android.os.OplusSystemProperties;

import com.oplus.engineermode.utils.Log;

public class FelicaAdapterHelper {
    private static final String TAG = "FelicaAdapterHelper";
    private static final String PROPERTY_SUPPORT_JAPAN_FELICA = "ro.oplus.nfc.support_japan_felica";
    private static final String PROPERTY_SUPPORT_GP_FELICA = "ro.oplus.nfc.gpfelica.support";
    private static final String PROPERTY_SUPPORT_FREQUENCY = "ro.oplus.nfc.frequency.support";
    private static final String PROPERTY_SUPPORT_CURRENT = "ro.oplus.nfc.current.support";

    private static final String CLASS_FELICA_ADAPTER_NAME = "com.felicanetworks.felica.FelicaAdapter";
    private static final String CLASS_FELICA_ADAPTER_EXTRA_NAME =
            "com.felicanetworks.felicaextra.FelicaAdapterExtra";

    /**
     * Each capability check reads its property on every call and treats an unset property as
     * false.
     */
    public static boolean isSupportFelica() {
        return OplusSystemProperties.getBoolean(PROPERTY_SUPPORT_JAPAN_FELICA, false);
    }

    public static boolean isSupportGpFelica() {
        return OplusSystemProperties.getBoolean(PROPERTY_SUPPORT_GP_FELICA, false);
    }

    public static boolean isSupportFrequency() {
        return OplusSystemProperties.getBoolean(PROPERTY_SUPPORT_FREQUENCY, false);
    }

    public static boolean isSupportCurrent() {
        return OplusSystemProperties.getBoolean(PROPERTY_SUPPORT_CURRENT, false);
    }

    public static Object getFelicaDefaultAdapter(Context context) {
        Object object = null;
        if (context != null) {
            try {
                Class<?> adapterClass = Class.forName(CLASS_FELICA_ADAPTER_NAME);
                // static method, so no receiver
                object = adapterClass.getMethod("getDefaultAdapter", Context.class)
                        .invoke(null, context);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Null when context is null, when the adapter class is missing, or when the call throws.
        return object;
    }

    public static Object getFelicaAdapterExtra(Object object) {
        Object adapterExtra = null;
        if (object != null) {
            try {
                Class<?> adapterClass = Class.forName(CLASS_FELICA_ADAPTER_NAME);
                Class<?> getAdapterExtra = Class.forName(CLASS_FELICA_ADAPTER_EXTRA_NAME);
                // The adapter class is resolved only to pick the get overload that takes that
                // type; the Class object given as receiver is ignored if get is static.
                adapterExtra = getAdapterExtra.getMethod("get", adapterClass)
                        .invoke(getAdapterExtra, object);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return adapterExtra;
    }

    public static void setRwP2pMode(Object object, boolean state) {
        if (object != null) {
            try {
                Class<?> setRwP2pMode = Class.forName(CLASS_FELICA_ADAPTER_EXTRA_NAME);
                // The method is looked up on the extra class, so object must be what
                // getFelicaAdapterExtra returned; any other type makes invoke throw, and that is
                // logged at info level.
                setRwP2pMode.getMethod("setRwP2pMode", boolean.class).invoke(object, state);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }
}
