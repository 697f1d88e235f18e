/*
 * Queries SIM state through a telephony manager class that is looked up by name at runtime, so the
 * code still loads where that class is missing. Each method loads the class, calls its static
 * getDefault(Context) to get an instance, finds the named query method and invokes it on that
 * instance. Any failure, such as a missing class or method, an exception thrown inside the call,
 * or a null result on unboxing, is logged, and the method returns false. Nothing is cached, so
 * each call repeats the reflection.
 */
package com.oplus.engineermode.network.base;

import android.content.Context;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;

public class ReflectOplusOSTelephonyManager {
    private static final String TAG = "ReflectOplusOSTelephonyManager";
    private static final String TELEPHONY_MANAGER_CLASS_NAME =
            "android.telephony.OplusOSTelephonyManager";
    private static final String TELEPHONY_MANAGER_GET_DEFAULT = "getDefault";

    public static boolean isOplusSingleSimCard(Context context) {
        boolean isSingleSimCard = false;
        try {
            Class<?> oplusOSTelephonyManagerClass =
                    Class.forName(TELEPHONY_MANAGER_CLASS_NAME);
            Method getDefaultMethod = oplusOSTelephonyManagerClass.getMethod(
                    TELEPHONY_MANAGER_GET_DEFAULT, Context.class);
            Object oplusTelephonyManager =
                    getDefaultMethod.invoke(oplusOSTelephonyManagerClass, context);
            Method getInsertExtSimMethod = oplusOSTelephonyManagerClass.getMethod(
                    "isOplusSingleSimCard");
            // The cast unboxes the returned Boolean; a null result throws NullPointerException,
            // which the catch turns into false.
            isSingleSimCard =
                    (boolean) getInsertExtSimMethod.invoke(oplusTelephonyManager);
        } catch (Exception e) {
            Log.w(TAG, "isOplusSingleSimCard failed, " + e.getMessage());
        }
        Log.i(TAG, "isSingleSimCard = " + isSingleSimCard);
        return isSingleSimCard;
    }

    /**
     * slotId is a slot index such as PhoneConstants.SUB1 (0) or SUB2 (1), boxed to Integer by
     * invoke and passed to the int parameter.
     */
    public static boolean isSimInsert(Context context, int slotId) {
        boolean isInsert = false;
        try {
            Class<?> oplusOSTelephonyManagerClass =
                    Class.forName(TELEPHONY_MANAGER_CLASS_NAME);
            Method getDefaultMethod = oplusOSTelephonyManagerClass.getMethod(
                    TELEPHONY_MANAGER_GET_DEFAULT, Context.class);
            Object oplusTelephonyManager =
                    getDefaultMethod.invoke(oplusOSTelephonyManagerClass, context);
            Method getInsertExtSimMethod = oplusOSTelephonyManagerClass.getMethod("isSimInsert",
                    new Class[]{int.class});
            isInsert = (boolean) getInsertExtSimMethod.invoke(oplusTelephonyManager, slotId);
        } catch (Exception e) {
            Log.w(TAG, "isSimInsert failed, " + e.getMessage());
        }
        Log.i(TAG, "isSimInsert[" + slotId + "] = " + isInsert);
        return isInsert;
    }

    /**
     * Follows the same reflective steps as isSimInsert, but calls hasIccCardGemini for the given
     * slot.
     */
    public static boolean hasIccCardGemini(Context context, int slotId) {
        boolean hasIccCard = false;
        try {
            Class<?> oplusOSTelephonyManagerClass =
                    Class.forName(TELEPHONY_MANAGER_CLASS_NAME);
            Method getDefaultMethod = oplusOSTelephonyManagerClass.getMethod(
                    TELEPHONY_MANAGER_GET_DEFAULT, Context.class);
            Object oplusTelephonyManager =
                    getDefaultMethod.invoke(oplusOSTelephonyManagerClass, context);
            Method hasIccCardMethod = oplusOSTelephonyManagerClass.getMethod("hasIccCardGemini",
                    new Class[]{int.class});
            hasIccCard = (boolean) hasIccCardMethod.invoke(oplusTelephonyManager, slotId);
        } catch (Exception e) {
            Log.w(TAG, "hasIccCardGemini failed, " + e.getMessage());
        }
        Log.i(TAG, "hasIccCard[" + slotId + "] = " + hasIccCard);
        return hasIccCard;
    }
}
