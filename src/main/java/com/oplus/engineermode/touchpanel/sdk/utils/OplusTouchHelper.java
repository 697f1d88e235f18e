/*
 * Gives access to touch-panel HAL nodes, each call naming a panel id and a node number. Every
 * private helper first tries the AIDL service, obtained by reflection and cached in mTouchService,
 * and otherwise falls back to the HIDL IOplusTouch service fetched fresh on each call. The public
 * methods pair a node constant with the default or sub-display panel id and forward to one of
 * three helpers: a support query, a string read or a string write. Failures are logged rather than
 * thrown, surfacing as false, null or -1, and a binder death clears the cache so the next call
 * reconnects.
 */
package com.oplus.engineermode.touchpanel.sdk.utils;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;
import java.util.NoSuchElementException;
import java.util.Objects;

import vendor.oplus.hardware.touch.V1_0.IOplusTouch;

public class OplusTouchHelper {
    private static final String TAG = "OplusTouchHelper";
    /**
     * Reflection target for the AIDL interface; its nested Stub supplies asInterface.
     */
    private static final String ITOUCH_CLASS = "vendor.oplus.hardware.touch.IOplusTouch";
    private static final String ITOUCH_STUB_NAME = ITOUCH_CLASS + "$Stub";
    /**
     * Instance name looked up in ServiceManager for the AIDL service.
     */
    private static final String TOUCH_SERVICE_NAME = "vendor.oplus.hardware.touch.IOplusTouch"
            + "/default";
    /**
     * Shared by all calls; null until getService connects and again after the binder dies.
     */
    private static Object mTouchService = null;

    /**
     * Node numbers sent to the HAL as the second argument of each support, read and write call.
     */
    private static final int DOUBLE_TAP_ENABLE_NODE = 1;
    private static final int BASELINE_TEST_NODE = 3;
    private static final int CALIBRATION_NODE = 4;
    private static final int BLACK_SCREEN_TEST_NODE = 13;
    private static final int BASELINE_RESULT_NODE = 14;
    private static final int BLACK_SCREEN_RESULT_NODE = 15;
    private static final int TP_AGING_TEST_NODE = 16;

    private static final int DEBUG_DELTA_NODE = 17;
    private static final int DEBUG_BASELINE_NODE = 18;
    private static final int HOVER_SELFDATA_NODE = 19;
    private static final int DEBUG_HEALTH_MONITOR_NODE = 20;
    private static final int OPLUS_TP_DEVICE_INFO_NODE = 85;
    /**
     * The support query counts a node as supported only when the HAL returns this value.
     */
    private static final int TOUCH_NODE_SUPPORT = 1;

    /**
     * Panel ids sent as the first HAL argument; the overloads without an id use DEFAULT_TP_IC_ID.
     */
    public static final int DEFAULT_TP_IC_ID = 0;
    public static final int SUB_DISPLAY_TP_IC_ID = 1;

    /**
     * Returns true when a cached proxy exists or a new one is built; false sends callers to the
     * HIDL path.
     */
    public static boolean getService() {
        if (Objects.nonNull(mTouchService)) {
            return true;
        } else {
            try {
                Class ctst = Class.forName(ITOUCH_STUB_NAME);
                // asInterface is static, so the receiver passed to invoke below is not used.
                Method asInterface = ctst.getMethod("asInterface", IBinder.class);
                // Returns null when no such service is registered, which leads to false without an
                // exception.
                IBinder binder = ServiceManager.getService(TOUCH_SERVICE_NAME);
                if (Objects.nonNull(binder)) {
                    mTouchService = asInterface.invoke(ctst, binder);
                    // Registers the death recipient so a restarted HAL gets a fresh proxy instead
                    // of a dead one.
                    binder.linkToDeath(new AidlDeathRecipient(), 0);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "error:" + e.getMessage());
                // Any reflection or binder failure leaves no proxy cached, so the next call
                // retries from scratch.
                mTouchService = null;
            }
            return false;
        }
    }

    /**
     * Runs when the HAL process dies and only clears the cache; reconnecting happens lazily in
     * getService.
     */
    private static class AidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            android.util.Log.e(TAG, "touch hal died, reset hal proxy!");
            mTouchService = null;
        }
    }

    /**
     * Callers pass the panel id as pkgCmd and the node number as dataLen.
     */
    private static boolean isTouchNodeSupport(int pkgCmd, int dataLen) {
        boolean ret = false;
        Log.d(TAG, "isTouchNodeSupport, deviceId=" + pkgCmd + ", nodeFlag=" + dataLen);
        if (getService()) {
            Log.i(TAG, "using Aidl");
            try {
                Class ctst = Class.forName(ITOUCH_CLASS);
                Method method = ctst.getMethod("isTouchNodeSupport", new Class[]{int.class,
                        int.class});
                // Any return other than TOUCH_NODE_SUPPORT, or any exception in the reflective
                // call, leaves ret false.
                ret = TOUCH_NODE_SUPPORT == (int) (method.invoke(mTouchService, pkgCmd, dataLen));
            } catch (Exception e) {
                Log.e(TAG, "isTouchNodeSupport exception caught " + e.getMessage());
            }
        } else {
            IOplusTouch oplusTouch;
            try {
                // The HIDL lookup throws NoSuchElementException when the service is absent; that
                // and RemoteException are logged and give the default result.
                oplusTouch = IOplusTouch.getService(false);
                Log.i(TAG, "using Hidl");
                if (oplusTouch != null) {
                    ret = TOUCH_NODE_SUPPORT == oplusTouch.isTouchNodeSupport(pkgCmd, dataLen);
                } else {
                    Log.e(TAG, "oplus touch is null");
                }
            } catch (RemoteException | NoSuchElementException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return ret;
    }

    private static String readNodeFile(int pkgCmd, int dataLen) {
        String dataFromNode = null;
        Log.d(TAG, "readNodeFile, deviceId=" + pkgCmd + ", nodeFlag=" + dataLen);
        if (getService()) {
            Log.i(TAG, "using Aidl");
            try {
                Class ctst = Class.forName(ITOUCH_CLASS);
                Method method = ctst.getMethod("touchReadNodeFile", new Class[]{int.class,
                        int.class});
                // The cast expects the AIDL method to return a String; a failed call leaves
                // dataFromNode null.
                dataFromNode = (String) method.invoke(mTouchService, pkgCmd, dataLen);
            } catch (Exception e) {
                Log.e(TAG, "touchReadNodeFile exception caught " + e.getMessage());
            }
        } else {
            IOplusTouch oplusTouch;
            try {
                oplusTouch = IOplusTouch.getService(false);
                Log.i(TAG, "using Hidl");
                if (oplusTouch != null) {
                    dataFromNode = oplusTouch.touchReadNodeFile(pkgCmd, dataLen);
                } else {
                    Log.e(TAG, "oplus touch is null");
                }
            } catch (RemoteException | NoSuchElementException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return dataFromNode;
    }

    private static int writeNodeFile(int pkgCmd, int dataLen, String info) {
        int ret = -1;
        Log.d(TAG, "writeNodeFile, deviceId=" + pkgCmd + ", nodeFlag: " + dataLen + ", info: "
                + info);
        // An empty payload returns -1 before any HAL call is made.
        if (TextUtils.isEmpty(info)) {
            return ret;
        }

        if (getService()) {
            Log.i(TAG, "using Aidl");
            try {
                Class ctst = Class.forName(ITOUCH_CLASS);
                Method method = ctst.getMethod("touchWriteNodeFile", new Class[]{int.class,
                        int.class, String.class});
                // ret keeps -1 on any failure; otherwise it is whatever value the HAL returns.
                ret = (int) method.invoke(mTouchService, pkgCmd, dataLen, info);
            } catch (Exception e) {
                Log.e(TAG, "touchWriteNodeFile exception caught " + e.getMessage());
            }
        } else {
            IOplusTouch oplusTouch;
            try {
                oplusTouch = IOplusTouch.getService(false);
                Log.i(TAG, "using Hidl");
                if (oplusTouch != null) {
                    ret = oplusTouch.touchWriteNodeFile(pkgCmd, dataLen, info);
                } else {
                    Log.e(TAG, "oplus touch is null");
                }
            } catch (RemoteException | NoSuchElementException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return ret;
    }

    public static boolean isTPCalibrationSupport() {
        return isTPCalibrationSupport(DEFAULT_TP_IC_ID);
    }

    /**
     * Same calibration support query aimed at SUB_DISPLAY_TP_IC_ID.
     */
    public static boolean isSubTPCalibrationSupport() {
        return isTPCalibrationSupport(SUB_DISPLAY_TP_IC_ID);
    }

    /**
     * @param tpId: typically is DEFAULT_TP_IC_ID
     * @return boolean
     */
    public static boolean isTPCalibrationSupport(int tpId) {
        return isTouchNodeSupport(tpId, CALIBRATION_NODE);
    }

    public static String tpCalibrate() {
        return tpCalibrate(DEFAULT_TP_IC_ID);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return String
     */
    public static String tpCalibrate(int tpId) {
        // Calibration goes through a read of CALIBRATION_NODE, not a write; the HAL's string is
        // returned as is, or null on failure.
        return readNodeFile(tpId, CALIBRATION_NODE);
    }

    public static boolean isTpDeviceInfoNodeSupport(int tpId) {
        return isTouchNodeSupport(tpId, OPLUS_TP_DEVICE_INFO_NODE);
    }

    /**
     * Checks support first, making two HAL calls, and returns null without reading when the node
     * is unsupported; the other read methods read without this check.
     */
    public static String getTpDeviceInfo(int tpId) {
        if (!isTouchNodeSupport(tpId, OPLUS_TP_DEVICE_INFO_NODE)) {
            return null;
        }
        return readNodeFile(tpId, OPLUS_TP_DEVICE_INFO_NODE);
    }

    public static String getDebugBaselineInfo() {
        return getDebugBaselineInfo(DEFAULT_TP_IC_ID);
    }

    public static String getDebugBaselineInfo(int tpId) {
        return readNodeFile(tpId, DEBUG_BASELINE_NODE);
    }

    public static String baselineTest() {
        return baselineTest(DEFAULT_TP_IC_ID);
    }

    public static String getBaselineTestResult() {
        return getBaselineTestResult(DEFAULT_TP_IC_ID);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return String
     */
    public static String getBaselineTestResult(int tpId) {
        return readNodeFile(tpId, BASELINE_RESULT_NODE);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return String
     */
    public static String baselineTest(int tpId) {
        // The baseline test itself is a read of BASELINE_TEST_NODE, while getBaselineTestResult
        // reads the separate result node.
        return readNodeFile(tpId, BASELINE_TEST_NODE);
    }

    public static boolean isBlackScreenTestSupport() {
        return isBlackScreenTestSupport(DEFAULT_TP_IC_ID);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return boolean
     */
    public static boolean isBlackScreenTestSupport(int tpId) {
        return isTouchNodeSupport(tpId, BLACK_SCREEN_TEST_NODE);
    }

    public static boolean enableBlackScreenTest() {
        return enableBlackScreenTest(DEFAULT_TP_IC_ID);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return boolean
     */
    public static boolean enableBlackScreenTest(int tpId) {
        // Writes "1" to the black screen node; only a positive HAL result counts as enabled, so 0
        // and -1 both give false.
        int result = writeNodeFile(tpId, BLACK_SCREEN_TEST_NODE, "1");
        return result > 0;
    }

    public static String blackScreenTest() {
        return blackScreenTest(DEFAULT_TP_IC_ID);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return String
     */
    public static String blackScreenTest(int tpId) {
        // Like baselineTest, a read; the matching result is read from BLACK_SCREEN_RESULT_NODE.
        return readNodeFile(tpId, BLACK_SCREEN_TEST_NODE);
    }

    public static String getBlackScreenTestResult() {
        return getBlackScreenTestResult(DEFAULT_TP_IC_ID);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return String
     */
    public static String getBlackScreenTestResult(int tpId) {
        return readNodeFile(tpId, BLACK_SCREEN_RESULT_NODE);
    }

    public static String getDoubleTapMode() {
        return getDoubleTapMode(DEFAULT_TP_IC_ID);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return String
     */
    public static String getDoubleTapMode(int tpId) {
        // Reads the current double-tap value as the HAL returns it; setDoubleTapMode writes the
        // same node.
        return readNodeFile(tpId, DOUBLE_TAP_ENABLE_NODE);
    }

    public static int setDoubleTapMode(String mode) {
        return setDoubleTapMode(DEFAULT_TP_IC_ID, mode);
    }

    /**
     * Set whether to enable double-tap wake-up
     *
     * @param: tpId : typically is DEFAULT_TP_IC_ID
     * @return: int
     */
    public static int setDoubleTapMode(int tpId, String mode) {
        // Empty mode returns -1, the same value writeNodeFile uses for failure.
        if (TextUtils.isEmpty(mode)) {
            return -1;
        }
        return writeNodeFile(tpId, DOUBLE_TAP_ENABLE_NODE, mode);
    }

    /**
     * Passes DEFAULT_TP_IC_ID directly instead of going through the int overload; both end in the
     * same support query.
     */
    public static boolean isTPAgingModeSupport() {
        return isTouchNodeSupport(DEFAULT_TP_IC_ID, TP_AGING_TEST_NODE);
    }

    public static boolean isTPAgingModeSupport(int tpId) {
        return isTouchNodeSupport(tpId, TP_AGING_TEST_NODE);
    }

    public static int setTPAgingMode(String mode) {
        return setTPAgingMode(DEFAULT_TP_IC_ID, mode);
    }

    /**
     * Targets SUB_DISPLAY_TP_IC_ID; the mode string is written unchanged to the aging node.
     */
    public static int setSubTPAgingMode(String mode) {
        return setTPAgingMode(SUB_DISPLAY_TP_IC_ID, mode);
    }

    public static int setTPAgingMode(int tpIcId, String mode) {
        if (TextUtils.isEmpty(mode)) {
            return -1;
        }
        return writeNodeFile(tpIcId, TP_AGING_TEST_NODE, mode);
    }

    public static String getDebugDeltaInfo() {
        return getDebugDeltaInfo(DEFAULT_TP_IC_ID);
    }

    public static String getDebugDeltaInfo(int tpId) {
        return readNodeFile(tpId, DEBUG_DELTA_NODE);
    }

    public static String getHoverSelfDataInfo() {
        return getHoverSelfDataInfo(DEFAULT_TP_IC_ID);
    }

    /**
     * @param tpId : typically is DEFAULT_TP_IC_ID
     * @return String
     */
    public static String getHoverSelfDataInfo(int tpId) {
        // Returns the hover self-data node's string, or null when neither HAL path answers.
        return readNodeFile(tpId, HOVER_SELFDATA_NODE);
    }
}
