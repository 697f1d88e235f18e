/*
 * Exposes static key-provisioning calls backed by one shared KeyMintByAidl instance, which is
 * created and initialised once when the class loads. Each call first repeats init, so a connection
 * lost since then is re-established before the call is delegated; init returns at once while a
 * connection is held.
 */
package com.oplus.engineermode.impl;

import android.util.Log;

public class KeyMintAidlHelper {
    private static final String TAG = "KeyMintAidlHelper";
    private static IKeymintExtAidlHelper keyMintInstance = new KeyMintByAidl();
    static {
        if (keyMintInstance.init()){
            Log.d(TAG, "Keymint by aidl");
        }else{
            Log.d(TAG, "Keymint instance init error");
        }
    }

    /**
     * Reports whether a connection to the service exists now, connecting first if needed.
     */
    public static boolean isAidl() {
        return keyMintInstance.init();
    }

    public static String getVersion(){
        keyMintInstance.init();
        return keyMintInstance.getVersion();
    }

    public static String getProvisionStatus(){
        keyMintInstance.init();
        return keyMintInstance.getProvisionStatus();
    }

    public static boolean provisionBaseKeys(){
        keyMintInstance.init();
        return keyMintInstance.provisionBaseKeys();
    }

    public static boolean provisionDeviceIds(){
        keyMintInstance.init();
        return keyMintInstance.provisionDeviceIds();
    }

    public static boolean lockProvisionState(){
        keyMintInstance.init();
        return keyMintInstance.lockProvisionState();
    }

    public static boolean isProvisioned() {
        keyMintInstance.init();
        return keyMintInstance.isProvisioned();
    }

    /**
     * Operations a backend must provide; init is called before every operation, so it must be
     * cheap to repeat and return true while connected.
     */
    interface IKeymintExtAidlHelper {
        boolean init();
        String getVersion();
        String getProvisionStatus();
        boolean provisionBaseKeys();
        boolean provisionDeviceIds();
        boolean lockProvisionState();
        boolean isProvisioned();
    }
}
