/*
 * Decides whether a caller may read the echolocate metrics, and supplies the caller's package name
 * and a fallback application Context for that decision. One lazily created instance keeps a
 * TelephonyManager and the default voice phone id as they were at creation, and it stores its
 * context in a static field. isPermissionApplication combines three tests: a carrier-config flag
 * read for the first subscription of that phone id, a package-name prefix test, and a
 * privileged-or-system app test. getContext reaches the application object through ActivityThread
 * reflection and caches it in its own static field.
 */
package com.valsaro.echolocate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsMmTelManager;
import android.util.Log;

/**
 * phone utils
 */
public class DataMetricsPhoneStateUtils {

    /**
     * Set by the constructor. isPermissionApplication reads carrier config through this field, not
     * through the context argument it receives.
     */
    private static Context mContext;
    private static final String TAG = DataMetricsPhoneStateUtils.class.getSimpleName();

    private ImsMmTelManager mImsMmTelManager;
    public TelephonyManager mTelephonyManager;
    /**
     * Captured once at construction. The singleton is never rebuilt, so a later change of default
     * voice phone is not seen.
     */
    private int mPhoneId;

    /**
     * key for rtt status
     */
    private static final String SETTINGS_RTT_OPERATION_MODE = "settings_rtt_operation_mode";
    private static final String SETTINGS_RTT_TRANSCRIPT = "settings_rtt_transcript";
    private static final String SETTINGS_VONR_TOGGLE_VISIBLE = "vonr_voice_on_nr_toggle_visible";
    private static final String SETTINGS_VONR_TOGGLE_STATUS = "vonr_voice_on_nr_setting";
    private static final String ERROR_CODE = "-2";
    private static final int OPERATION_MODE_DURING_CALLS = 0;

    private static final int API_INDEX_GET_DL_CARRIER_LOG    = 100;
    private static final int API_INDEX_GET_UL_CARRIER_LOG    = 101;
    private static final int API_INDEX_GET_RRC_LOG           = 102;
    private static final int API_INDEX_GET_NETWORK_LOG       = 103;
    private static final int API_INDEX_GET_API_VERSION       = 104;
    private static final int API_INDEX_5GSA_BASE = 100;

    private static final String UST_CARRIER_CONFIG_SA5G_BAND_KEY = "StandaloneBands5G";
    private static final String UST_CARRIER_CONFIG_VERSION_KEY = "version";
    private static DataMetricsPhoneStateUtils instance;
    /**
     * Boolean carrier-config key. When it is absent from the bundle, echolocate counts as
     * unsupported.
     */
    public static final String KEY_OPLUS_CARRIER_IS_SUPPORT_ECHOLOCATE = "oplus_carrier_is_support_echolocate";
    /**
     * Cache for getContext. It stays null after a failed lookup, so the next call tries the
     * reflection again.
     */
    private static Context CONTEXT_INSTANCE = null;

    public static DataMetricsPhoneStateUtils getInstance(Context context) {
        // The class lock makes concurrent first calls build only one instance. Every later call
        // ignores its context argument.
        synchronized (DataMetricsPhoneStateUtils.class) {
            if (instance == null) {
                instance = new DataMetricsPhoneStateUtils(context);
            }
            return instance;
        }
    }

    private DataMetricsPhoneStateUtils(Context context) {
        Log.e("DataMetricsPhoneStateUtils", "DataMetricsPhoneStateUtils");
        mContext = context;
        // "phone" is the string value of Context.TELEPHONY_SERVICE.
        mTelephonyManager = (TelephonyManager) context.getSystemService("phone");
        mPhoneId = SubscriptionManager.getDefaultVoicePhoneId();
    }

    /**
     * Get context
     */
    public static Context getContext() {
        // Same class lock as getInstance, so cache checks and fills do not interleave.
        synchronized (DataMetricsPhoneStateUtils.class) {
            if (CONTEXT_INSTANCE == null) {
                try {
                    Class<?> activityThreadClass =
                            Class.forName("android.app.ActivityThread");
                    // currentActivityThread is static, so the receiver passed to invoke is
                    // ignored.
                    Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                            .invoke(activityThreadClass);
                    CONTEXT_INSTANCE = (Context) activityThread.getClass().getMethod(
                            "getApplication").invoke(activityThread);
                } catch (Exception e) {
                    // Any reflection failure is only printed. CONTEXT_INSTANCE stays null and null
                    // is returned.
                    e.printStackTrace();
                }
            }
            return CONTEXT_INSTANCE;
        }
    }

    public String getPackageName(Context context) {
        int callingUid = Binder.getCallingUid();
        // Resolves whatever uid Binder reports. A uid with no package gives null, which
        // isPermissionApplication then rejects.
        return context.getPackageManager().getNameForUid(callingUid);
    }

    /**
     * Check permission
     */
    public boolean isPermissionApplication(Context context, String pkgName) {
        // Access is granted only when three things hold: carrier config enables echolocate, the
        // name starts with com.valsaro or com.evdaro, and the package is privileged or a system
        // app. A null or empty name, or an uninstalled package, gives false.
        boolean result = false;
        // The package lookup uses the argument context, while the carrier flag below uses the
        // stored mContext.
        PackageManager packageManager = context.getPackageManager();
        try {
            // The carrier flag is evaluated first, so every call queries CarrierConfigManager even
            // for a name that fails the prefix test. Example: "com.valsaro.meter" passes the
            // prefix test and is looked up, while "com.example.x" yields false without a lookup.
            if (isSupportEcholocate(mContext, mPhoneId) && pkgName != null && pkgName.length() > 0
                    && null != packageManager && (pkgName.startsWith("com.valsaro")
                    || pkgName.startsWith("com.evdaro"))) {
                // Throws NameNotFoundException for a package that is not installed. The catch
                // below turns that into false.
                ApplicationInfo ai = packageManager.getApplicationInfo(pkgName, 0);
                // Either flag is enough. A system app that is not privileged still passes.
                if (ai != null && (ai.isPrivilegedApp() || ai.isSystemApp())) {
                    result = true;
                    Log.e(TAG, "isPermissionApplication - pkgName: " + pkgName +
                            ", isPrivilegedApp: " + ai.isPrivilegedApp()
                            + ", isSystemApp: " + ai.isSystemApp());
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            result = false;
        }
        return result;
    }

    private boolean isSupportEcholocate(Context context, int phoneId) {
        boolean isSupportEls  = false;
        PersistableBundle b = null;
        // An empty or null result, as with no active subscription on that phone id, leaves the
        // bundle null and the answer false.
        int[] subIds = SubscriptionManager.getSubId(phoneId);
        if (subIds != null && subIds.length > 0) {
            CarrierConfigManager configManager = (CarrierConfigManager) context
                    .getSystemService(Context.CARRIER_CONFIG_SERVICE);
            if (null != configManager) {
                // Only the first subscription id for the phone id is consulted.
                b = configManager.getConfigForSubId(subIds[0]);
            }
        }
        if (null != b) {
            isSupportEls = b.getBoolean(KEY_OPLUS_CARRIER_IS_SUPPORT_ECHOLOCATE, false);
            Log.d(TAG, "key of El: " + isSupportEls);
        }
        return isSupportEls;
    }

    /**
     * Strips double quotes and parses the rest as a float
     */
    public float stringToFloat(String str) {
        // Example: the input "\"12.5\"" becomes 12.5f. A non-numeric remainder throws
        // NumberFormatException, and a null input throws NullPointerException.
        return Float.parseFloat(str.replaceAll("\"", ""));
    }

    /**
     * These helpers append a trailing space. loge also prefixes "ERR: ".
     */
    private void log(String msg) {
        Log.i(TAG, msg + " ");
    }

    private void logd(String msg) {
        Log.d(TAG, msg + " ");
    }

    private void loge(String msg) {
        Log.e(TAG, "ERR: " + msg + " ");
    }
}
