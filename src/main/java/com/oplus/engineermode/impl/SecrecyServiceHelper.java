package com.oplus.engineermode.impl;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.secrecy.ISecrecyService;

import com.oplus.engineermode.util.TelephonyDeviceInfo;
import com.oplus.engineermode.utils.DumpsysHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

import java.util.Locale;

/**
 * Reports what the secrecy service ("secrecy") says about a prototype device: whether its logs
 * (type 1), apps (type 2) and adb (type 4) are still encrypted. Nothing here decrypts or unlocks;
 * the service alone decides.
 */
public class SecrecyServiceHelper {
    private static final String TAG = "SecrecyServiceHelper";
    private static final String SECRECY_SERVICE_NAME = "secrecy";
    private static final String ENCRYPT_ALL_CONFIG = "unlock_type=id.imei=%s.encrypt_all=true";

    /**
     * @return true when the device runs the secrecy service.
     */
    public static boolean isSecrecySupported() {
        return ServiceManagerWrapper.getService(SECRECY_SERVICE_NAME) != null;
    }

    /**
     * @param type 1 log, 2 app, 4 adb
     * @return true while that kind is encrypted. A device without the service has nothing
     *         encrypted; a service that cannot answer counts as encrypted.
     */
    public static boolean getSecrecyState(int type) {
        IBinder binder = ServiceManagerWrapper.getService(SECRECY_SERVICE_NAME);
        if (binder == null) {
            Log.i(TAG, "secrecy service not found");
            return false;
        }
        ISecrecyService service = ISecrecyService.Stub.asInterface(binder);
        if (service == null) {
            Log.w(TAG, "secrecy service has no interface, treated as encrypted");
            return true;
        }
        try {
            return service.getSecrecyState(type);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "getSecrecyState " + type + " failed: " + e.getMessage());
            return true;
        }
    }

    /**
     * Asks the secrecy service to encrypt everything again (log, app and adb), through its dump
     * command, the same channel the decryption screens use.
     */
    public static void doSecrecyEncryptAll(Context context) {
        String imei = TelephonyDeviceInfo.getImei(context, 0);
        String config = String.format(Locale.US, ENCRYPT_ALL_CONFIG, imei == null ? "" : imei);
        String result = DumpsysHelper.dumpsysImpl(context, SECRECY_SERVICE_NAME,
                new String[]{"-config", config});
        Log.i(TAG, "doSecrecyEncryptAll: " + result);
    }
}
