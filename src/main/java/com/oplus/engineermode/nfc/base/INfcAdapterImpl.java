/*
 * Wraps the system NFC service for engineering tests, looking its binder up again by the name
 * "nfc" on every call, so an absent or restarted service is seen per call. When no interface is
 * found, enable and disable return false and setReaderMode only logs. Remote failures are logged
 * and give the same results. The CPLC read goes through a vendor adapter instead, and the NDEF
 * push toggles go through reflection.
 */
package com.oplus.engineermode.nfc.base;

import android.app.ActivityThread;
import android.nfc.IAppCallback;
import android.nfc.INfcAdapter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.quanenix.nfc.VendorNfcAdapter;

public class INfcAdapterImpl {
    private static final String TAG = "INfcAdapterImpl";

    public static boolean isAvailable() {
        // True only if the lookup returns a service at this moment; a later call may still find
        // none.
        return getNFCService() != null;
    }

    public static void setReaderMode(IBinder b, IAppCallback callback, int flags, Bundle extras) {
        try {
            INfcAdapter iNfcAdapter = getNFCService();
            if (null != iNfcAdapter) {
                iNfcAdapter.setReaderMode(b, callback, flags, extras);
            } else {
                Log.e("INfcAdapterImpl", "get nfc service failed");
            }
        } catch (RemoteException e) {
            Log.e("INfcAdapterImpl","setReaderMode failed, e = " + e.getMessage());
        }
    }

    public static String getCplc() {
        String cplc = null;
        try {
            // Any failure in getting the vendor adapter or reading from it is logged and leaves
            // null; an empty string is returned unchanged.
            cplc = VendorNfcAdapter.getVendorNfcAdapter().getCplc();
            if (!TextUtils.isEmpty(cplc)) {
                System.err.println("cplc:" + cplc);
            } else {
                System.err.println("cplc is null");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return cplc;
    }

    public static boolean enable() {
        try {
            INfcAdapter iNfcAdapter = getNFCService();
            if (null != iNfcAdapter) {
                return iNfcAdapter.enable(ActivityThread.currentOpPackageName());
            }
            Log.e(TAG, "get nfc service failed");
        } catch (RemoteException e) {
            Log.e(TAG, "enable failed, e = " + e.getMessage());
        }
        return false;
    }

    public static boolean disable() {
        try {
            INfcAdapter iNfcAdapter = getNFCService();
            if (null != iNfcAdapter) {
                return iNfcAdapter.disable(true, ActivityThread.currentOpPackageName());
            }
            Log.e(TAG, "get nfc service failed");
        } catch (RemoteException e) {
            Log.e(TAG, "disable failed, e = " + e.getMessage());
        }
        return false;
    }

    // Android Beam (NDEF push) left the NFC service's interface in Android 14; where the service
    // lacks it, nothing changes and false is returned.
    public static boolean enableNdefPush() {
        // Boolean.TRUE.equals turns a null or non-Boolean reflective result into false.
        return Boolean.TRUE.equals(ReflectionHelper.callDeclaredMethod(getNFCService(),
                "android.nfc.INfcAdapter", "enableNdefPush", null, null));
    }

    public static boolean disableNdefPush() {
        return Boolean.TRUE.equals(ReflectionHelper.callDeclaredMethod(getNFCService(),
                "android.nfc.INfcAdapter", "disableNdefPush", null, null));
    }

    private static INfcAdapter getNFCService(){
        IBinder binder = ServiceManager.getService("nfc");
        // asInterface gives null for a null binder, which is how a missing service reaches
        // callers.
        return INfcAdapter.Stub.asInterface(binder);
    }
}
