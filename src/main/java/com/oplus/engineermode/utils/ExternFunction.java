/*
 * Reads a carrier version string from one of three sources (a modem NV item through a QcRilHook
 * instance, an NVRAM buffer on MTK boards, or a partition), chosen by a control flag, and relays
 * hook readiness to registered handlers. The constructor builds a callback that sets or clears
 * mIsQcRilHookReady and notifies every registrant with an AsyncResult whose result is true on
 * ready and false on disconnect. The disconnect path also drops the hook instance. The RIL read
 * only runs while the flag is set, so calls made before the ready callback give null. A handler
 * registered after the hook is ready, or on an MTK board, is notified at once.
 */
package com.oplus.engineermode.utils;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Registrant;
import android.os.RegistrantList;

import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.qcrilhook.IQcRilHookCallback;
import com.oplus.engineermode.qcrilhook.QcRilHookHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ExternFunction {
    private static final String TAG = "ExternFunction";
    /**
     * Accepted values of the nvFlag argument of getCarrierVersion; any other value falls to the
     * default branch and yields null.
     */
    public static final int NV_CARRIER_CTRL = 0;
    public static final int PART_CARRIER_CTRL = 1;
    public static final int ALL_CARRIER_CTRL = 2;

    private static final String PHONE_SN = "gsm.phoneserial";
    private static final String PHONE_SN_TABLET_MODEM = "vendor.gsm.phoneserial";
    private static final String GSM_SERIAL = "vendor.gsm.serial";

    /**
     * Held only as an opaque handle passed back to QcRilHookHelper for reads and dispose; set to
     * null when the hook disconnects.
     */
    private Object mQcRilHookInstance;
    private IQcRilHookCallback mQcRilHookCallback;
    private RegistrantList mServiceReadyRegistrantList;
    /**
     * Written by the hook callback and read by getCarrierVersionFromRil and
     * registerOnServiceConnected to decide whether the hook may be used.
     */
    private boolean mIsQcRilHookReady;

    public ExternFunction(Context context) {
        mQcRilHookCallback = new IQcRilHookCallback() {

            @Override
            public void onQcRilHookReady() {
                mIsQcRilHookReady = true;
                AsyncResult result = new AsyncResult(null, true, null);
                mServiceReadyRegistrantList.notifyRegistrants(result);
            }

            @Override
            public void onQcRilHookDisconnected() {
                mIsQcRilHookReady = false;
                AsyncResult result = new AsyncResult(null, false, null);
                mServiceReadyRegistrantList.notifyRegistrants(result);
                mQcRilHookInstance = null;
            }

        };
        mQcRilHookInstance = QcRilHookHelper.getQcRilHookInstance(context, mQcRilHookCallback);
        mServiceReadyRegistrantList = new RegistrantList();
    }

    public void dispose() {
        QcRilHookHelper.dispose(mQcRilHookInstance);
    }

    private String getCarrierVersionFromRil() {
        String carrierVersion = null;
        // An IOException from the NV read is logged and swallowed, so the caller just sees null.
        try {
            if (mIsQcRilHookReady) {
                // NV item 6853 holds the carrier version
                byte[] val = QcRilHookHelper.doNvRead(mQcRilHookInstance, 6853);
                if (val != null) {
                    Log.i(TAG, "version = " + Arrays.toString(val));
                    // The bytes are decoded as UTF-8 without trimming; getCarrierVersion trims
                    // before returning.
                    carrierVersion = new String(val, StandardCharsets.UTF_8);
                }
            } else {
                Log.i(TAG, "getCarrierVersionFromRil not ready");
            }
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        }
        return carrierVersion;
    }

    public String getCarrierVersion(int nvFlag) {
        String carrierVersion = null;
        Log.d(TAG, "getCarrierVersion");
        switch (nvFlag) {
            case PART_CARRIER_CTRL:
                Log.d(TAG, "getCarrierVersion in PART_CARRIER_CTRL");
                carrierVersion = OplusEngineerManager.getCarrierVersion();
                break;
            case ALL_CARRIER_CTRL:
                Log.d(TAG, "getCarrierVersion in ALL_CARRIER_CTRL");
                if (BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    byte[] data = OplusEngineerManager.getCarrierVersionFromNvram();
                    if (data != null) {
                        carrierVersion = new String(data, StandardCharsets.UTF_8);
                    }
                } else {
                    carrierVersion = getCarrierVersionFromRil();
                }
                // The NV value counts as valid only if it starts with the character '0' or '1'.
                // For example, "1ABC" is kept, while "2ABC" or null falls back to the partition
                // value.
                if (carrierVersion == null || (!carrierVersion.startsWith("0") && !carrierVersion.startsWith("1"))) {
                    Log.d(TAG, "CarrierVersion from nv is invalid, read from Partition");
                    carrierVersion = OplusEngineerManager.getCarrierVersion();
                }
                break;
            case NV_CARRIER_CTRL:
                Log.d(TAG, "getCarrierVersion in NV_CARRIER_CTRL");
                // Unlike ALL_CARRIER_CTRL, this branch has no partition fallback, so a null or odd
                // NV value is returned as it is, apart from trimming.
                if (!BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    carrierVersion = getCarrierVersionFromRil();
                } else {
                    byte[] data = OplusEngineerManager.getCarrierVersionFromNvram();
                    if (data != null) {
                        carrierVersion = new String(data, StandardCharsets.UTF_8);
                    }
                }
                break;
            default:
                break;
        }
        Log.i(TAG, "getCarrierVersion mCarrierVersion = " + carrierVersion);
        // String.trim strips leading and trailing characters up to U+0020, NUL included, so an NV
        // buffer read as "1A" followed by two NUL characters comes back as "1A".
        return carrierVersion == null ? null : carrierVersion.trim();
    }

    public static String getPCBNumber() {
        // Gives an empty string, not null, when the property is unset.
        return SystemProperties.get(GSM_SERIAL, "");
    }

    public static String getPhoneSN() {
        Log.i(TAG, "IS_FLAVOR_TABLET:false");
        return SystemProperties.get(PHONE_SN, "");
    }

    /**
     * register the service ready notify
     *
     * @param h    handler
     * @param what handler what
     * @param obj  handler obj
     */
    public void registerOnServiceConnected(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        // The registrant is added before any immediate notify, so it also receives later ready and
        // disconnect results.
        mServiceReadyRegistrantList.add(r);

        // On MTK boards getCarrierVersion reads NVRAM and never touches the hook, so registrants
        // are told ready there even when mIsQcRilHookReady is false.
        if (mIsQcRilHookReady || BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            r.notifyRegistrant(new AsyncResult(null, true, null));
        }
    }

    /**
     * unregister the service ready notify
     *
     * @param h    the handler to be unregister
     */
    public void unregisterOnServiceConnected(Handler h) {
        // Removal is keyed by handler only, not by the what or obj given at registration.
        mServiceReadyRegistrantList.remove(h);
    }
}
