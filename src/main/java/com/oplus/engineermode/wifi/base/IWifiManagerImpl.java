/*
 * Static helpers that read or change Wi-Fi state by calling the system Wi-Fi binder interface
 * directly. Each call looks up the service again. When the service is missing or a remote call
 * fails, the method logs it and returns a neutral value instead: an empty list, null, false or
 * WIFI_STATE_UNKNOWN. getConfiguredNetworks reaches its binder method and the returned slice
 * object through reflection. getScanResults uses the public WifiManager instead of the binder.
 */
package com.oplus.engineermode.wifi.base;

import android.content.Context;
import android.net.Network;
import android.net.wifi.IWifiManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;

import java.util.Collections;
import java.util.List;

public class IWifiManagerImpl {
    private static final String TAG = "IWifiManagerImpl";

    /**
     * Nothing is cached. Every helper gets a fresh proxy, which is null when the service is not
     * registered.
     */
    private static IWifiManager getWifiService() {
        return IWifiManager.Stub.asInterface(ServiceManager.getService(Context.WIFI_SERVICE));
    }

    public static boolean isWifiServiceAvailable() {
        IWifiManager wifiService = getWifiService();
        return wifiService != null;
    }

    @SuppressWarnings({"unchecked"})
    public static List<WifiConfiguration> getConfiguredNetworks(Context context) {
        try {
            IWifiManager wifiService = getWifiService();
            if (wifiService != null) {
                // Reflection passes exactly three arguments: the caller's op package name, its
                // attribution tag and false. The parameter types must match the binder method's
                // declared signature, or the call throws.
                Object parceledListSlice = ReflectionHelper.callDeclaredMethod(
                        wifiService, IWifiManager.class.getCanonicalName(),
                        "getConfiguredNetworks",
                        new Class[]{String.class, String.class, boolean.class},
                        new Object[]{context.getOpPackageName(), context.getAttributionTag(), false});

                if (parceledListSlice != null) {
                    Log.i(TAG, "parceledListSlice is not null");

                    // The binder returns a wrapper object, and its no-argument getList yields the
                    // actual list of configurations.
                    Object obj = ReflectionHelper.callDeclaredMethod(parceledListSlice,
                            parceledListSlice.getClass().getCanonicalName(), "getList", null, null);
                    if (obj != null) {
                        List<WifiConfiguration> list = (List<WifiConfiguration>)obj;
                        Log.i(TAG, "config list is not null, size = " + list.size());
                        return list;
                    }
                }
            } else {
                Log.e(TAG, "get wifi service failed");
            }
        } catch (Exception e) {
            Log.e(TAG, "get networks failed, e = " + e.getMessage());
        }
        // Reached on every failure path, so the result is never null, only possibly empty.
        return Collections.emptyList();
    }

    public static Network getCurrentNetwork() {
        try {
            IWifiManager wifiService = getWifiService();
            if (wifiService != null) {
                return wifiService.getCurrentNetwork();
            } else {
                Log.e(TAG, "get wifi service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get current networks failed, e = " + e.getMessage());
        }
        return null;
    }

    public static SoftApConfiguration getSoftApConfiguration() {
        try {
            IWifiManager wifiService = getWifiService();
            if (wifiService != null) {
                return wifiService.getSoftApConfiguration();
            } else {
                Log.e(TAG, "get wifi service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get soft ap config failed, e = " + e.getMessage());
        }
        return null;
    }

    public static boolean setSoftApConfiguration(Context context, SoftApConfiguration config) {
        try {
            IWifiManager wifiService = getWifiService();
            if (wifiService != null) {
                // Returns the service's own answer. The fallback false below cannot be told apart
                // from a rejected configuration.
                return wifiService.setSoftApConfiguration(config, context.getOpPackageName());
            } else {
                Log.e(TAG, "get wifi service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "set soft ap config failed, e = " + e.getMessage());
        }
        return false;
    }

    public static String getCountryCode(Context context) {
        try {
            IWifiManager wifiService = getWifiService();
            if (wifiService != null) {
                return wifiService.getCountryCode(context.getOpPackageName(),
                        context.getAttributionTag());
            } else {
                Log.e(TAG, "get wifi service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get country code failed, e = " + e.getMessage());
        }
        return null;
    }

    public static String[] getFactoryMacAddresses() {
        try {
            IWifiManager wifiService = getWifiService();
            if (wifiService != null) {
                return wifiService.getFactoryMacAddresses();
            } else {
                Log.e(TAG, "get wifi service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get factory mac failed, e = " + e.getMessage());
        }
        return null;
    }

    /**
     * Goes through the public WifiManager, so there is no RemoteException handling here. It
     * returns null, not an empty list, when the manager is unavailable.
     */
    public static List<ScanResult> getScanResults(Context context) {
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        if (wifiManager != null) {
            return wifiManager.getScanResults();
        } else {
            Log.e(TAG, "get wifi manager failed");
            return null;
        }
    }

    public static int getWifiState() {
        // Stays WIFI_STATE_UNKNOWN if the service is missing or the call fails.
        int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
        try {
            IWifiManager wifiService = getWifiService();
            if (wifiService != null) {
                wifiState = wifiService.getWifiEnabledState();
            } else {
                Log.e(TAG, "get wifi service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get wifi state failed, e = " + e.getMessage());
        }
        return wifiState;
    }

    public static boolean isWifiEnabled() {
        int wifiState = getWifiState();
        // Only the fully enabled state counts. Enabling, disabling, disabled and unknown all give
        // false.
        return wifiState == WifiManager.WIFI_STATE_ENABLED;
    }

    public static boolean setWifiEnabled(Context context, boolean enabled) {
        try {
            IWifiManager wifiService = getWifiService();
            if (wifiService != null) {
                // Identifies the caller by its op package name only. Returns false both when the
                // service refuses and when it cannot be reached.
                return wifiService.setWifiEnabled(context.getOpPackageName(), enabled);
            } else {
                Log.e(TAG, "get wifi service failed");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "set wifi enabled failed, e = " + e.getMessage());
        }
        return false;
    }
}
