/*
 * Calls two platform classes through reflection. readEngineerData fetches a byte array of engineer
 * data for an op code, and hasIccCardGemini asks whether a SIM card is present in a given slot.
 * Both catch every exception and log it, returning a fallback value instead of throwing.
 */
package com.oplus.engineermode.network.manualtest;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;

public class OplusOSTelephonyManager {
    private static final String TAG = "OplusOSTelephonyManager";
    private static final String COLOR_OS_TELEPHONY_MANAGER_CLASS_NAME = "android.telephony.OplusOSTelephonyManager";
    private static final String COLOR_OS_TELEPHONY_MANAGER_GET_DEFAULT = "getDefault";
    private static final String OPLUSENGINEERMODE_CLASS_NAME = "android.engineer.OplusEngineerManager";

    public static byte[] readEngineerData(int op) {
        try {
            Class<?> oplusEngineerManager = Class.forName(OPLUSENGINEERMODE_CLASS_NAME);
            Method readEngineerData = oplusEngineerManager.getMethod("readEngineerData", int.class);
            // The Class object serves as the receiver; a failed lookup, invocation or cast is
            // logged and falls through to return null, so callers must handle a null array.
            byte[] readData = (byte[]) readEngineerData.invoke(oplusEngineerManager, op);
            return readData;
        } catch (Exception e) {
            Log.e(TAG, "readEngineerData Exception: " + e.toString());
        }
        return null;
    }

    public static boolean hasIccCardGemini(Context context, int slot) {
        boolean iccCardExist = false;
        try {
            Class<?> oplusTelephonyManager = Class.forName(COLOR_OS_TELEPHONY_MANAGER_CLASS_NAME);
            Method getDefaultMethod = oplusTelephonyManager.getMethod(COLOR_OS_TELEPHONY_MANAGER_GET_DEFAULT, Context.class);
            // getDefault(Context) supplies the instance on which hasIccCardGemini(int) is then
            // invoked, and the cast unboxes the result. Any failure leaves the initial false, so
            // "no card" and "query failed" look the same to the caller.
            Object oplusTelephonyManagerGetDefaultObject = getDefaultMethod.invoke(oplusTelephonyManager, context);
            Method hasIccCardGeminiMethod = oplusTelephonyManager.getMethod("hasIccCardGemini", int.class);
            iccCardExist = (boolean) hasIccCardGeminiMethod.invoke(oplusTelephonyManagerGetDefaultObject, slot);
        } catch (Exception e) {
            android.util.Log.w(TAG, "hasIccCardGemini failed, " + e.getMessage());
        }
        return iccCardExist;
    }

}
