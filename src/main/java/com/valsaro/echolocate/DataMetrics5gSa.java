/*
 * Hands out radio measurement records (downlink and uplink carrier lists, RRC, network, settings
 * and UI logs) and an API version number, but only to a caller that passes a package check. Each
 * constructor resolves a Context, fetches the shared DataMetricsPhoneStateUtils instance, records
 * the package name of the Binder calling uid, gets a RadioManager, and throws SecurityException at
 * once if the check fails. Every getter repeats that check with the stored name and throws
 * SecurityException on failure. On success, every getter except getApiVersion returns what
 * RadioManager supplies.
 */
package com.valsaro.echolocate;

import android.content.Context;
import android.util.Log;

import com.oplus.telephony.RadioManager;

import java.util.List;

public class DataMetrics5gSa {
    private Context mContext;
    private static final String TAG = DataMetrics5gSa.class.getSimpleName();
    private DataMetricsPhoneStateUtils mDataMetricsPhoneStateUtils = null;
    private RadioManager mRadioManager = null;
    /**
     * Resolved once, in the constructor. Later getters check this stored name and do not
     * re-resolve the current caller.
     */
    private String mPackageName = null;

    public DataMetrics5gSa(Context context) {
        Log.d(TAG, "new " + DataMetrics5gSa.class.getName() + " with context");
        mContext = context;
        // getInstance returns one process-wide object, so this context is only used if this is the
        // first call in the process.
        mDataMetricsPhoneStateUtils = DataMetricsPhoneStateUtils.getInstance(mContext);
        // Inside a Binder transaction this names the remote caller's package. Outside one,
        // Binder.getCallingUid yields this process's own uid.
        mPackageName = mDataMetricsPhoneStateUtils.getPackageName(mContext);

        mRadioManager = RadioManager.getInstance(mContext);
        // Failing here means no object is ever created for this caller, so the getters' own checks
        // only matter for state that changes after construction.
        boolean checkPermission = mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName);
        Log.d(TAG, "mPackageName = " + mPackageName + ", checkPermission = " + checkPermission);
        if (!checkPermission) {
            throw new SecurityException("Application no permission!");
        }
    }

    public DataMetrics5gSa() {
        Log.d(TAG, "new " + DataMetrics5gSa.class.getName() + " without context");
        // The Context comes from ActivityThread reflection. If that fails, getContext returns
        // null, and getPackageName below throws a NullPointerException on it.
        mContext = DataMetricsPhoneStateUtils.getContext();
        mDataMetricsPhoneStateUtils = DataMetricsPhoneStateUtils.getInstance(mContext);
        mPackageName = mDataMetricsPhoneStateUtils.getPackageName(mContext);

        mRadioManager = RadioManager.getInstance();
        boolean checkPermission = mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName);
        Log.d(TAG, "mPackageName = " + mPackageName + ", checkPermission = " + checkPermission);
        if (!checkPermission) {
            throw new SecurityException("Application no permission!");
        }
    }

    /**
     * Get DlCarrierLog
     *
     * @return DlCarrierLog
     */
    public List<DlCarrierLog> getDlCarrierLog() {
        // The check reads carrier config on every call. A handle built while echolocate was
        // enabled therefore starts throwing once the config turns it off.
        if (mDataMetricsPhoneStateUtils != null && mRadioManager != null
                && mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName)) {
            return mRadioManager.getEchoLocateDlCarrierLog();
        } else {
            throw new SecurityException("Application no permission!");
        }
    }

    /**
     * Get UlCarrierLog
     *
     * @return UlCarrierLog
     */
    public List<UlCarrierLog> getUlCarrierLog() {
        Log.d(TAG, "begin getUlCarrierLog");
        if (mDataMetricsPhoneStateUtils != null && mRadioManager != null
                && mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName)) {
            return mRadioManager.getEchoLocateUlCarrierLog();
        } else {
            throw new SecurityException("Application no permission!");
        }
    }

    /**
     * Get RrcLog
     *
     * @return RrcLog
     */
    public RrcLog getRrcLog() {
        RrcLog rrcLog = new RrcLog();
        if (mDataMetricsPhoneStateUtils != null && mRadioManager != null
                && mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName)) {
            return mRadioManager.getRrcLog();
        } else {
            throw new SecurityException("Application no permission!");
        }
    }

    /**
     * Get NetworkLog
     *
     * @return NetworkLog
     */
    public NetworkLog getNetworkLog() {
        NetworkLog networkLog = new NetworkLog();
        if (mDataMetricsPhoneStateUtils != null && mRadioManager != null
                && mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName)) {
            return mRadioManager.getEchoLocateNetworkLog();
        } else {
            throw new SecurityException("Application no permission!");
        }
    }

    /**
     * Get SettingsLog
     *
     * @return SettingsLog
     */
    public SettingsLog getSettingsLog() {
        SettingsLog settingsLog = new SettingsLog();

        if (mDataMetricsPhoneStateUtils != null
                && mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName)) {
            return mRadioManager.getEchoLocateSettingsLog();
        } else {
            throw new SecurityException("Application no permission!");
        }
    }

    /**
     * Get Api version
     */
    public int getApiVersion() {
        if (mDataMetricsPhoneStateUtils != null
                && mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName)) {
            // The value is a constant 3, yet a caller failing the check still gets
            // SecurityException rather than the number.
            return 3;
        } else {
            throw new SecurityException("Application no permission!");
        }
    }

    /**
     * Get UiLog
     *
     * @return UiLog
     */
    public UiLog getUiLog() {
        UiLog uiLog = new UiLog();
        if (mDataMetricsPhoneStateUtils != null
                && mDataMetricsPhoneStateUtils.isPermissionApplication(mContext, mPackageName)) {
            return mRadioManager.getEchoLocateUiLog();
        } else {
            throw new SecurityException("Application no permission!");
        }
    }
}
