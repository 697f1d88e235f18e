/*
 * Bridges engineering-mode screens to device storage for the carrier version, GPS SNR data, PCB
 * and phone serials, and production-line test flags. On non-MTK boards, NV items are read and
 * written through a QcRilHook instance obtained in the constructor. That hook's callback flips
 * mIsQcRilHookReady and notifies handlers added with registerOnServiceConnected, so RIL-backed
 * calls only act after the ready notification. On MTK boards the carrier version goes through
 * OplusEngineerManager NVRAM calls instead. The partition copy is used for PART_CARRIER_CTRL, and
 * as a fallback for ALL_CARRIER_CTRL. dispose hands the hook instance back to QcRilHookHelper.
 */
package com.oplus.engineermode.util;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Registrant;
import android.os.RegistrantList;
import android.text.TextUtils;

import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.qcrilhook.IQcRilHookCallback;
import com.oplus.engineermode.qcrilhook.QcRilHookHelper;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class ExternFunction {
    private static final String TAG = "ExternFunction";
    /**
     * Hook handle from QcRilHookHelper, passed to every NV read and write; it is cleared when the
     * hook disconnects.
     */
    private Object mQcRilHookInstance;
    /**
     * Set only by the hook callback; every RIL path checks it first and, when it is false, just
     * logs and returns null or does nothing.
     */
    private boolean mIsQcRilHookReady;
    private RegistrantList mServiceReadyRegistrantList;
    private static final String PHONE_SN = "gsm.phoneserial";
    private static final String PHONE_SN_TABLET_MODEM = "vendor.gsm.phoneserial";

    public static final byte NOT_TEST_NV_FLAG = 0x00;
    public static final byte TEST_PASS_NV_FLAG = 0x01;
    public static final byte TEST_FAIL_NV_FLAG = 0x02;

    public static final int ENG_RESULT_LENGTH = 512;

    private static final String GSM_SERIAL = "vendor.gsm.serial";

    /**
     * Selects the carrier-version store: NV only, the partition only, or both (reads of ALL try NV
     * first and fall back to the partition).
     */
    public static final int NV_CARRIER_CTRL = 0;
    public static final int PART_CARRIER_CTRL = 1;
    public static final int ALL_CARRIER_CTRL = 2;


    /**
     * Each state change is broadcast to all registrants as an AsyncResult whose result is Boolean
     * true on ready and false on disconnect.
     */
    private IQcRilHookCallback mQcRilHookCallback = new IQcRilHookCallback() {
        @Override
        public void onQcRilHookReady() {
            mIsQcRilHookReady = true;
            AsyncResult asyncResult = new AsyncResult(null, true, null);
            mServiceReadyRegistrantList.notifyRegistrants(asyncResult);
        }

        @Override
        public void onQcRilHookDisconnected() {
            mIsQcRilHookReady = false;
            AsyncResult asyncResult = new AsyncResult(null, false, null);
            mServiceReadyRegistrantList.notifyRegistrants(asyncResult);
            // Cleared after registrants have been told false, so they learn of the disconnect
            // before the handle is dropped.
            mQcRilHookInstance = null;
        }
    };

    public ExternFunction(Context context) {
        mQcRilHookInstance = QcRilHookHelper.getQcRilHookInstance(context, mQcRilHookCallback);
        mServiceReadyRegistrantList = new RegistrantList();
    }

    public static String getPCBNumber() {
        Log.d(TAG, "getPCBNumber:");
        return SystemProperties.get(GSM_SERIAL, "");
    }

    public static String getPhoneSN() {
        Log.i(TAG, "IS_FLAVOR_TABLET:false");
        return SystemProperties.get(PHONE_SN, "");
    }

    /**
     * Returns the stored test records, first migrating any flags the HAL still holds. A null HAL
     * result returns the records as they are, and an all-zero result moves nothing. Otherwise the
     * bytes go into the record store, and the HAL copy is reset only if that transfer succeeded,
     * so a failed transfer is retried on the next call. For example, HAL bytes {0,1,0} trigger one
     * transfer and {0,0,0} trigger none.
     */
    public static byte[] getProductLineTestFlag() {
        byte[] testresult = EngineerHidlHelper.getProductLineTestResult();
        if (testresult == null) {
            return TestRecordAssistant.queryAllTestRecordArray();
        }
        for (byte value : testresult) {
            if (value != 0x00) {
                boolean resetResult = TestRecordAssistant.transferRecordsFromReserve(testresult);
                if (resetResult) {
                    EngineerHidlHelper.resetProductLineTestResult();
                }
                break;
            }
        }
        return TestRecordAssistant.queryAllTestRecordArray();
    }

    /**
     * Clears both the HAL copy and the record store; the returned value reflects only the
     * record-store clear.
     */
    public static boolean resetProductLineTestFlag() {
        EngineerHidlHelper.resetProductLineTestResult();
        return TestRecordAssistant.clearAllTestRecord();
    }

    public void dispose() {
        QcRilHookHelper.dispose(mQcRilHookInstance);
    }

    /**
     * Returns null when the hook is not ready, the read returns null, or it throws IOException;
     * otherwise it returns the raw NV bytes decoded as UTF-8, untrimmed.
     */
    private String getCarrierVersionFromRil() {
        String carrierVersion = null;
        try {
            if (mIsQcRilHookReady) {
                // NV item holding the carrier version
                byte[] buffer = QcRilHookHelper.doNvRead(mQcRilHookInstance, 6853);
                if (buffer != null) {
                    Log.i(TAG, "version = " + Arrays.toString(buffer));
                    /**
                     * NV item read command execute success, carrier version values readed
                     * from nv.
                     */
                    carrierVersion = new String(buffer, StandardCharsets.UTF_8);
                }
            } else {
                Log.i(TAG, "getCarrierVersionFromRil not ready");
            }
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        }
        return carrierVersion;
    }

    /**
     * Skips the write with only a log line when the hook is not ready; IOException is logged and
     * swallowed, so callers get no failure signal.
     */
    private void setCarrierVersionThroughRil(String value) {
        try {
            if (mIsQcRilHookReady) {
                QcRilHookHelper.doCarrierVersionWrite(mQcRilHookInstance,
                        value);
            } else {
                Log.i(TAG, "setCarrierVersionThroughRil not ready");
            }
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Unknown ctrl values fall through to the default case and yield null; every non-null result
     * is trimmed before it is returned.
     */
    public String getCarrierVersion(int ctrl) {
        Log.d(TAG, "getCarrierVersion");
        String carrierVersion = null;
        switch (ctrl) {
            case NV_CARRIER_CTRL:
                Log.d(TAG, "getCarrierVersion in NV_CARRIER_CTRL");
                if (!BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    carrierVersion = getCarrierVersionFromRil();
                } else {
                    byte[] buffer = OplusEngineerManager.getCarrierVersionFromNvram();
                    if (buffer != null) {
                        /**
                         * NV item read command execute success, carrier version values readed
                         * from nv.
                         */
                        carrierVersion = new String(buffer, StandardCharsets.UTF_8);
                    }
                }
                break;
            case PART_CARRIER_CTRL:
                Log.d(TAG, "getCarrierVersion in PART_CARRIER_CTRL");
                carrierVersion = OplusEngineerManager.getCarrierVersion();
                break;
            case ALL_CARRIER_CTRL:
                Log.d(TAG, "getCarrierVersion in ALL_CARRIER_CTRL");
                if (BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    byte[] buffer = OplusEngineerManager.getCarrierVersionFromNvram();
                    if (buffer != null) {
                        carrierVersion = new String(buffer, StandardCharsets.UTF_8);
                    }
                } else {
                    carrierVersion = getCarrierVersionFromRil();
                }
                // An NV value is kept only when it starts with '0' or '1'; anything else,
                // including null, falls back to the partition. For example, "1A" is kept while ""
                // or "X1" triggers the partition read. && binds tighter than ||, so each half
                // checks for null itself.
                if (carrierVersion != null && carrierVersion.startsWith("0")
                        || carrierVersion != null && carrierVersion.startsWith("1")) {
                    break;
                } else {
                    Log.d(TAG, "CarrierVersion from nv is invalid, read from Partition");
                    carrierVersion = OplusEngineerManager.getCarrierVersion();
                }
                break;
            default:
                break;
        }

        Log.i(TAG, "getCarrierVersion mCarrierVersion = " + carrierVersion);
        // String.trim drops leading and trailing chars up to U+0020, NUL included, so an NV buffer
        // of '1','0',0,0 becomes "10".
        return carrierVersion != null ? carrierVersion.trim() : null;
    }

    /**
     * Returns the raw NV bytes on non-MTK boards with a ready hook; returns null on MTK, when the
     * hook is not ready, on a null read, or on IOException.
     */
    public byte[] getGpsData() {
        if (!BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            try {
                if (mIsQcRilHookReady) {
                    // NV item holding the gps snr values
                    byte[] buffer = QcRilHookHelper.doNvRead(
                            mQcRilHookInstance, 6856);

                    if (buffer != null) {
                        /**
                         * NV item read command execute success, gps snr values readed from nv.
                         */
                        Log.i(TAG, "snr = " + Arrays.toString(buffer));
                        return buffer;
                    }
                } else {
                    Log.i(TAG, "getGpsData not ready");
                }
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Registrants stay in the list until unregistered and receive every later ready or disconnect
     * event. One added after the hook is already ready, or on MTK where no hook is needed, is
     * notified at once with true, so it does not wait for an event that has already happened.
     */
    public void registerOnServiceConnected(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        mServiceReadyRegistrantList.add(r);
        if (mIsQcRilHookReady || BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            AsyncResult asyncResult = new AsyncResult(null, true, null);
            r.notifyRegistrant(asyncResult);
        }
    }

    /**
     * Empty input is rejected. On MTK, values over 8 chars are rejected unless only the partition
     * is written, because NVRAM receives the fixed-size byte buffer built below.
     */
    public void setCarrierVersion(String value, int ctrl) {
        Log.d(TAG, "setCarrierVersion");
        if (TextUtils.isEmpty(value)) {
            Log.d(TAG, "value empty, setCarrierVersion fail");
            return;
        }
        if (value.length() > 8 && BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                && ctrl != PART_CARRIER_CTRL) {
            Log.d(TAG, "value too long for NVRAM, setCarrierVersion fail");
            return;
        }
        EMLog.d2(String.format(
                Locale.US, "new carrier version = { value=%s, ctrl=%d }", value, ctrl));
        // The buffer is at least 9 bytes, with a 0 right after the text. For example, "AB" gives 9
        // bytes A,B,0,0,... and "12345678" gives 9 bytes ending in 0. On the MTK NVRAM paths the
        // length check keeps it at exactly 9.
        byte[] valueArray = new byte[Math.max(9, value.length() + 1)];
        char[] value_c = value.toCharArray();
        for (int i = 0; i < value.length(); i++) {
            // Each char is narrowed to its low byte.
            valueArray[i] = (byte) value_c[i];
            Log.d(TAG, "byte = " + valueArray[i]);
        }
        valueArray[value.length()] = 0;
        Log.d(TAG, "length = " + value.length());
        switch (ctrl) {
            case NV_CARRIER_CTRL:
                Log.d(TAG, "setCarrierVersion in NV_CARRIER_CTRL");
                if (BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    OplusEngineerManager.saveCarrierVersionToNvram(valueArray);
                } else {
                    // The RIL path takes the String itself, not the byte buffer.
                    setCarrierVersionThroughRil(value);
                }
                break;
            case PART_CARRIER_CTRL:
                Log.d(TAG, "setCarrierVersion in PART_CARRIER_CTRL");
                OplusEngineerManager.setCarrierVersion(value);
                break;
            case ALL_CARRIER_CTRL:
                if (BaseFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    OplusEngineerManager.saveCarrierVersionToNvram(valueArray);
                } else {
                    setCarrierVersionThroughRil(value);
                }
                // ALL writes NV first and then the partition; the partition write happens even
                // when the NV write was skipped because the hook was not ready.
                OplusEngineerManager.setCarrierVersion(value);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the registrants whose handler is this one.
     */
    public void unregisterOnServiceConnected(Handler handler) {
        mServiceReadyRegistrantList.remove(handler);
    }
}
