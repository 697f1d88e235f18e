/*
 * Proxies reads, writes and support queries on numbered nodes of the vendor misc hardware service,
 * plus a calibration-data save. Each call first tries the binder proxy that getService looks up by
 * reflection and caches in mMiscService, and uses the HIDL IOplusMisc service only when that
 * lookup fails. Three private primitives (isMiscNodeSupport, readNodeFile, writeNodeFile) take a
 * device id and a node number, and every public helper calls them with fixed node constants and
 * interprets the text or code they return. The breath-light helpers parse a dash-separated support
 * string that getSupport reads from the red node and then the white node. A death recipient clears
 * the cached proxy so the next call looks the service up again.
 */
package com.oplus.engineermode.misc.sdk.utils;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.misc.sdk.constants.ColorCtrlType;
import com.oplus.engineermode.misc.sdk.constants.ColorCtrlWriteType;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;

import vendor.oplus.hardware.misc.V1_0.IOplusMisc;

/**
 * OplusMisc Proxy Code
 */
public class OplusMiscHelper {
    /**
     * Log tag shared by every message here, including the death recipient's.
     */
    private static final String TAG = "OplusMiscHelper";
    /**
     * Interface class whose methods are looked up by name on each call, so a renamed or
     * re-signatured HAL method surfaces only as a logged exception and a failure return.
     */
    private static final String IMISC_CLASS = "vendor.oplus.hardware.misc.IOplusMisc";
    /**
     * Nested Stub class whose static asInterface turns the raw binder into the proxy object.
     */
    private static final String IMISC_STUB_NAME = "vendor.oplus.hardware.misc.IOplusMisc$Stub";
    /**
     * Instance name passed to ServiceManager; a null reply means the service is not registered and
     * the HIDL path is used.
     */
    private static final String MISC_SERVICE_NAME = "vendor.oplus.hardware.misc.IOplusMisc/default";
    /**
     * Cached proxy shared by all static calls; null means not connected, set by getService and
     * cleared on lookup failure or binder death.
     */
    private static Object mMiscService;

    /**
     * Node numbers sent as the nodeType argument; most are paired with device id 0, while the
     * touch-panel helpers pass a caller-supplied index.
     */
    private static final int COLOR_CTRL_NODE = 40;
    private static final int COLOR_CTRL_TEMPERATURE_NODE = 41;
    private static final int COLOR_CTRL_VOLTAGE_NODE = 42;
    private static final int COLOR_CTRL_COVER_COLOR_NODE = 43;
    private static final int COLOR_CTRL_AVERAGE_AGING_DATA_NODE = 44;
    private static final int POGO_KEYPAD_BATTERY_LEVEL_NODE = 320;
    private static final int POGO_KEYPAD_BATTERY_CURRENT_NODE = 321;
    private static final int DEVINFO_OPLUS_BOARD_NODE = 86;
    private static final int AUDIO_MAIN_BOARD_NODE = 80;

    private static final int TRI_STATE_NODE = 122;
    /**
     * The support query counts as true only when the HAL returns exactly 1; any other value, error
     * codes included, means unsupported.
     */
    private static final int MISC_NODE_SUPPORT = 1;

    private static final int DEV_INFO_NODE = 82;
    private static final int DEV_INFO_LCD_NODE = 83;
    private static final int DEV_INFO_MAINBOARD_NODE = 84;
    private static final int DEVINFO_TP_NODE = 85;

    private static final int HALL_DATA_NODE = 120;
    private static final int HALL_DATA_CALIB_NODE = 121;
    private static final int HALL_CALIB_FLAG_NODE = 123;
    private static final int SINGLE_AXIS_TRI_STATE_NODE = 129;
    private static final int MAGNETIC_READ_NODE = 360;

    private static final int QCOM_HAPTICS_LRA_FREQUENCY_HZ_NODE = 150;

    /**
     * Used as the device id for every node, not only touch-panel ones.
     */
    public static final int DEFAULT_TP_IC_ID = 0;

    /**
     * A board-node reply must contain this marker before its text after the first colon is
     * examined.
     */
    private static final String KEY_DEVICE_VERSION = "Device version:";

    /**
     * Prefix required by the single-colour, brightness and marquee parsers; isBreathLightSupport
     * checks only "support" without the dash.
     */
    private static final String SUPPORT_START = "support-";

    private static final int IS_SUPPORT_PRESS_NODE = 140;

    //breath
    public static final int RED_BREATH_LIGHT_SUPPORT = 180;
    /**
     * These values are written straight through as node numbers; setBreathLightStatus accepts any
     * type from 180 through 246, which covers the red, green, blue, white and marquee brightness
     * and trigger nodes but not 247 or 248.
     */
    public static final int RED_BREATH_LIGHT_BRIGHTNESS = 185;
    public static final int RED_BREATH_LIGHT_TRIGGER = 186;
    private static final int GREEN_BREATH_LIGHT_BRIGHTNESS = 205;
    private static final int GREEN_BREATH_LIGHT_TRIGGER = 206;
    private static final int BLUE_BREATH_LIGHT_BRIGHTNESS = 225;
    private static final int BLUE_BREATH_LIGHT_TRIGGER = 226;

    public static final int WHITE_BREATH_LIGHT_BRIGHTNESS = 227;
    public static final int MARQUEE_BRIGHTNESS = 245;
    public static final int MARQUEE_TRIGGER = 246;
    public static final int WHITE_BREATH_LIGHT_SUPPORT = 248;
    /**
     * Fallback maximum brightness used when the support string carries no number.
     */
    public static final int BREATH_BRIGHTNESS_DEFAULT = 10;

    private static final int WHITE_BREATH_LIGHT_TRIGGER = 228;
    /**
     * Read-only node; setBreathLightStatus rejects it because it is above MARQUEE_TRIGGER.
     */
    public static final int MARQUEE_DIAGNOSIS = 247;

    /**
     * Returns true at once when a proxy is cached; otherwise it looks the service up again, so
     * every HAL helper repeats the lookup while the service is absent.
     */
    public static boolean getService() {
        if (Objects.nonNull(mMiscService)) {
            return true;
        }
        try {
            // A missing stub class throws here, and the catch returns false so callers fall back
            // to HIDL.
            Class<?> clazz = Class.forName(IMISC_STUB_NAME);
            Method method = clazz.getMethod("asInterface", IBinder.class);
            IBinder binder = ServiceManager.getService(MISC_SERVICE_NAME);
            if (Objects.nonNull(binder)) {
                // asInterface is static, so the class passed as receiver is ignored by reflection.
                mMiscService = method.invoke(clazz, new Object[]{binder});
                // The proxy is stored before the death link; if linking throws because the binder
                // is already dead, the catch resets the cache and the method returns false.
                binder.linkToDeath(new AidlDeathRecipient(), 0);
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, "error:" + e.getMessage());
            mMiscService = null;
        }
        return false;
    }

    /**
     * Once the binder proxy exists, a reflective failure returns false without trying HIDL.
     */
    private static boolean isMiscNodeSupport(int deviceType, int nodeType) {
        Log.d(TAG, "isMiscNodeSupport, deviceId=" + deviceType + ", nodeFlag=" + nodeType);
        if (getService()) {
            Log.i(TAG, "using Aidl");
            try {
                Class<?> clazz = Class.forName(IMISC_CLASS);
                Method method = clazz.getMethod("isMiscNodeSupport", int.class, int.class);
                // Any exception thrown inside the HAL arrives wrapped by reflection and is caught
                // below.
                int ret = (Integer) method.invoke(mMiscService, deviceType, nodeType);
                return MISC_NODE_SUPPORT == ret;
            } catch (Exception e) {
                Log.e(TAG, "isMiscNodeSupport exception caught " + e.getMessage());
            }
        } else {
            try {
                // getService(false) asks for the HIDL service without retrying; a missing service
                // throws NoSuchElementException.
                IOplusMisc miscHal = IOplusMisc.getService(false);
                Log.i(TAG, "using Hidl");
                if (miscHal != null) {
                    int ret = miscHal.isMiscNodeSupport(deviceType, nodeType);
                    return MISC_NODE_SUPPORT == ret;
                } else {
                    Log.e(TAG, "oplus misc is null");
                }
            } catch (RemoteException | NoSuchElementException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Returns the node's text as the HAL gives it, untrimmed, or null on any failure.
     */
    private static String readNodeFile(int deviceType, int nodeType) {
        Log.d(TAG, "readNodeFile, deviceId=" + deviceType + ", nodeFlag=" + nodeType);
        if (getService()) {
            Log.i(TAG, "using Aidl");
            try {
                Class<?> clazz = Class.forName(IMISC_CLASS);
                Method method = clazz.getMethod("miscReadNodeFile", int.class, int.class);
                if (method == null) {
                    return null;
                }
                // The HAL may itself return null, which callers treat like a failure.
                return (String) method.invoke(mMiscService, deviceType, nodeType);
            } catch (Exception e) {
                Log.e(TAG, "readNodeFile exception caught " + e.getMessage());
            }
        } else {
            Log.i(TAG, "using Hidl");
            try {
                IOplusMisc miscHal = IOplusMisc.getService(false);
                if (miscHal != null) {
                    return miscHal.miscReadNodeFile(deviceType, nodeType);
                } else {
                    Log.e(TAG, "oplus misc is null");
                }
            } catch (RemoteException | NoSuchElementException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns the HAL's status code unchanged, or -1 when data is empty or the call fails; public
     * callers treat only values above 0 as success.
     */
    private static int writeNodeFile(int deviceType, int nodeType, String data) {
        Log.d(TAG, "writeNodeFile, deviceId=" + deviceType + ", nodeFlag: " + nodeType
                + ", info: " + data);
        // Null or empty data is rejected before any HAL lookup, so such calls never reach the
        // service.
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        if (getService()) {
            Log.i(TAG, "using Aidl");
            try {
                Class<?> clazz = Class.forName(IMISC_CLASS);
                Method method = clazz.getMethod("miscWriteNodeFile", int.class, int.class,
                        String.class);
                return (Integer) method.invoke(mMiscService, deviceType, nodeType, data);
            } catch (Exception e) {
                Log.e(TAG, "miscWriteNodeFile exception caught " + e.getMessage());
            }
        } else {
            try {
                Log.i(TAG, "using Hidl");
                IOplusMisc miscHal = IOplusMisc.getService(false);
                if (miscHal != null) {
                    return miscHal.miscWriteNodeFile(deviceType, nodeType, data);
                } else {
                    Log.e(TAG, "oplus misc is null");
                }
            } catch (RemoteException | NoSuchElementException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return -1;
    }

    /**
     * dataLength is passed through unchecked against the array size.
     */
    public static boolean saveCalibrationData(int calibrationType, byte[] caliData,
            int dataLength) {
        Log.d(TAG, "saveCalibrationData, type=" + calibrationType);
        if (getService()) {
            Log.i(TAG, "using Aidl");
            try {
                Class<?> clazz = Class.forName(IMISC_CLASS);
                Method method = clazz.getMethod("saveCalibrationData", int.class, byte[].class,
                        int.class);
                return (Boolean) method.invoke(mMiscService, calibrationType, caliData, dataLength);
            } catch (Exception e) {
                Log.e(TAG, "saveCalibrationData exception caught " + e.getMessage());
            }
        } else {
            try {
                IOplusMisc miscHal = IOplusMisc.getService(false);
                if (miscHal != null) {
                    // The HIDL interface takes its own array type, so the bytes are converted
                    // first; the AIDL path passes the array as is.
                    return miscHal.saveCalibrationData(calibrationType,
                            EngineerHidlHelper.transferByteArray(caliData), dataLength);
                } else {
                    Log.e(TAG, "oplus misc is null");
                }
            } catch (RemoteException | NoSuchElementException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * get tri hall cali flag
     *
     * @return true if HAL node support false others
     */
    public static boolean getTriHallCaliFlag() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, HALL_CALIB_FLAG_NODE);
    }

    /**
     * Is electrochromic support.
     *
     * @return support true or false
     */
    public static boolean isElectrochromicSupport() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, COLOR_CTRL_NODE);
    }

    /**
     * Get electrochromic data.
     *
     * @return electrochromic type
     */
    public static int readElectrochromicType() {
        String data = readNodeFile(DEFAULT_TP_IC_ID, COLOR_CTRL_NODE);
        if (!TextUtils.isEmpty(data)) {
            // Non-numeric text throws NumberFormatException to the caller; only null or empty text
            // falls back to UNKNOWN.
            return Integer.parseInt(data.trim());
        } else {
            return (ColorCtrlType.UNKNOWN.getType());
        }
    }

    /**
     * Write electrochromic data by type.
     *
     * @param type Refer to description
     * @return write successfully or fail
     */
    public static boolean writeElectrochromicType(ColorCtrlWriteType type) {
        // The enum's ordinal is written as decimal digits, so reordering ColorCtrlWriteType
        // changes the value sent; Locale.US keeps the digits ASCII.
        int result = writeNodeFile(DEFAULT_TP_IC_ID, COLOR_CTRL_NODE,
                String.format(Locale.US, "%d", type.ordinal()));
        return result > 0;
    }

    /**
     * Write electrochromic temperature data.
     *
     * @param temperature electrochromic temperature
     * @return write successfully or fail
     */
    public static boolean writeElectrochromicTemperature(String temperature) {
        // Empty input returns false here instead of turning writeNodeFile's -1 into false.
        if (TextUtils.isEmpty(temperature)) {
            return false;
        }
        int result = writeNodeFile(DEFAULT_TP_IC_ID, COLOR_CTRL_TEMPERATURE_NODE, temperature);
        return result > 0;
    }

    /**
     * Read electrochromic voltage data.
     *
     * @return voltage data, or null on failure
     */
    public static String readElectrochromicVoltage() {
        return readNodeFile(DEFAULT_TP_IC_ID, COLOR_CTRL_VOLTAGE_NODE);
    }

    public static boolean isElectrochromicColorNodeSupport() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, COLOR_CTRL_COVER_COLOR_NODE);
    }

    /**
     * Read electrochromic color data.
     *
     * @return color data, or null on failure
     */
    public static String readElectrochromicColor() {
        return readNodeFile(DEFAULT_TP_IC_ID, COLOR_CTRL_COVER_COLOR_NODE);
    }

    /**
     * Read color ctrl average aging voltage.
     *
     * @return average aging voltage, or null on failure
     */
    public static String readColorCtrlAverageVoltage() {
        return readNodeFile(DEFAULT_TP_IC_ID, COLOR_CTRL_AVERAGE_AGING_DATA_NODE);
    }

    /**
     * read pogo keypad battery level
     *
     * @return battery level
     */
    public static String readPogoKeypadBatteryLevel() {
        return readNodeFile(DEFAULT_TP_IC_ID, POGO_KEYPAD_BATTERY_LEVEL_NODE);
    }

    /**
     * read pogo keypad battery current
     *
     * @return battery current
     */
    public static String readPogoKeypadBatteryCurrent() {
        return readNodeFile(DEFAULT_TP_IC_ID, POGO_KEYPAD_BATTERY_CURRENT_NODE);
    }

    /**
     * get pogo keypad battery current support
     *
     * @return battery current support
     */
    public static boolean isPogoKeypadBatteryCurrentSupport() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, POGO_KEYPAD_BATTERY_CURRENT_NODE);
    }

    /**
     * get pogo keypad battery level support
     *
     * @return battery level support
     */
    public static boolean isPogoKeypadBatteryLevelSupport() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, POGO_KEYPAD_BATTERY_LEVEL_NODE);
    }

    /**
     * Write color ctrl average aging voltage data.
     *
     * @param averageAging data
     * @return write successfully or fail
     */
    public static boolean writeColorCtrlAverageVoltage(String averageAging) {
        if (TextUtils.isEmpty(averageAging)) {
            return false;
        }
        // Success again requires a status above 0, so a HAL return of 0 reads as failure.
        int result = writeNodeFile(DEFAULT_TP_IC_ID, COLOR_CTRL_AVERAGE_AGING_DATA_NODE,
                averageAging);
        return result > 0;
    }

    /**
     * Only the text between the first and second colon is checked: "Device version: rev-old"
     * splits into "Device version" and " rev-old", and the trimmed second part ends with "old",
     * giving true.
     */
    public static boolean isASmallBoardOPDetectSupport() {
        String data = readNodeFile(DEFAULT_TP_IC_ID, DEVINFO_OPLUS_BOARD_NODE);
        if (!TextUtils.isEmpty(data) && data.contains(KEY_DEVICE_VERSION)) {
            String[] oplusInfo = data.split(":");
            if (oplusInfo.length > 1) {
                return oplusInfo[1].trim().endsWith("old");
            }
        }
        return false;
    }

    public static boolean isASmallBoardDetectSupport() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, AUDIO_MAIN_BOARD_NODE);
    }

    /**
     * Reads the same node that isASmallBoardDetectSupport queries.
     */
    public static String getASmallBoardInfo() {
        return readNodeFile(DEFAULT_TP_IC_ID, AUDIO_MAIN_BOARD_NODE);
    }

    /**
     * get three key data
     *
     * @return the state of three key
     */
    public static String readThreeKeyState() {
        return readNodeFile(DEFAULT_TP_IC_ID, TRI_STATE_NODE);
    }

    /**
     * get three hall key support
     *
     * @return hall support
     */
    public static boolean isThreeHallKeySupport() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, HALL_DATA_NODE);
    }

    /**
     * get single axis hall key support
     *
     * @return single hall support
     */
    public static boolean isSingleAxisHallKeySupport() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, SINGLE_AXIS_TRI_STATE_NODE);
    }

    /**
     * get three hall data
     *
     * @return the hall data
     */
    public static String readHallData() {
        return readNodeFile(DEFAULT_TP_IC_ID, HALL_DATA_NODE);
    }

    /**
     * write three hall cal data
     *
     * @return the result
     */
    public static int writeHallCliData(String data) {
        // Returns the HAL status code directly, not a boolean.
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        return writeNodeFile(DEFAULT_TP_IC_ID, HALL_DATA_CALIB_NODE, data);
    }

    /**
     * default tp_ic, get tp device info
     *
     * @return tp find chip info
     */
    public static String getTPDeviceInfo() {
        return getTPDeviceInfo(DEFAULT_TP_IC_ID);
    }

    /**
     * get tp device info
     *
     * @param tpIndex the index of tp
     * @return tp find chip info
     */
    public static String getTPDeviceInfo(int tpIndex) {
        // Unlike the other helpers, the device id comes from the caller to select a touch-panel
        // chip.
        return readNodeFile(tpIndex, DEVINFO_TP_NODE);
    }

    /**
     * tp ic support
     *
     * @param tpIndex the index of tp
     * @return support or not
     */
    public static boolean isTPICSupport(int tpIndex) {
        return isMiscNodeSupport(tpIndex, DEVINFO_TP_NODE);
    }

    /**
     * The value itself is not checked here; an empty value still yields -1 from writeNodeFile.
     */
    public static int setBreathLightStatus(int type, String breathLightValue) {
        if (type < RED_BREATH_LIGHT_SUPPORT || type > MARQUEE_TRIGGER) {
            Log.i(TAG, "invalid type or breathLightValue");
            return -1;
        }

        return writeNodeFile(DEFAULT_TP_IC_ID, type, breathLightValue);
    }

    public static int setWhiteBreathLightStatus(int type, String breathLightValue) {
        // Only the white trigger (228) and brightness (227) nodes pass.
        if (type != WHITE_BREATH_LIGHT_TRIGGER && type != WHITE_BREATH_LIGHT_BRIGHTNESS) {
            Log.i(TAG, "invalid type or breathLightValue");
            return -1;
        }

        return writeNodeFile(DEFAULT_TP_IC_ID, type, breathLightValue);
    }

    /**
     * No range check: any node number the caller gives is written.
     */
    public static int setMixtureBreathLightStatus(int type, String breathLightValue) {
        Log.i(TAG, "mixture type or breathLightValue: " + type + "," + breathLightValue);
        return writeNodeFile(DEFAULT_TP_IC_ID, type, breathLightValue);
    }

    /**
     * A reply that is just "support" counts as supported here, though the parsers below need
     * "support-".
     */
    public static boolean isBreathLightSupport() {
        String result = getSupport();
        Log.i(TAG, "[isBreathLightSupport]" + result);
        if (result == null || TextUtils.isEmpty(result)) {
            return false;
        }
        return result.trim().startsWith("support");
    }

    /**
     * Needs at least three dash-separated fields: "support-10-x" gives three and true,
     * "support-10" gives two and false.
     */
    public static boolean isSingleColorSupport() {
        String result = getSupport();
        Log.i(TAG, "[isSingleColorSupport]" + result);
        if (result == null || TextUtils.isEmpty(result) || (!result.trim().startsWith(
                SUPPORT_START))) {
            return false;
        }

        String[] supportSplit = result.trim().split("-");
        if (supportSplit.length < 3) {
            return false;
        }

        return true;
    }

    /**
     * Field 1 is the maximum: "support-20-x" returns 20; "support-" splits to one field because
     * trailing empties are dropped, so it returns 10; a non-numeric field 1 throws
     * NumberFormatException.
     */
    public static int getBreathLightMaxBrightness() {
        String result = getSupport();
        Log.i(TAG, "[getBreathLightMaxBrightness]" + result);
        if (result == null || TextUtils.isEmpty(result) || (!result.trim().startsWith(
                SUPPORT_START))) {
            return BREATH_BRIGHTNESS_DEFAULT;
        }
        String[] supportSplit = result.trim().split("-");
        if (supportSplit.length >= 2) {
            return Integer.parseInt(supportSplit[1].trim());
        }

        return BREATH_BRIGHTNESS_DEFAULT;
    }

    /**
     * The fourth field must equal "marquee" exactly, as in "support-10-x-marquee"; only the whole
     * string is trimmed, so inner spaces break the match.
     */
    public static boolean isMarqueeSupport() {
        String result = getSupport();
        Log.i(TAG, "[isMarqueeSupport]" + result);
        if (result == null || TextUtils.isEmpty(result) || (!result.trim().startsWith(
                SUPPORT_START))) {
            return false;
        }

        String[] strArray = result.trim().split("-");
        if (strArray.length < 4) {
            return false;
        }

        return "marquee".equals(strArray[3]);
    }

    /**
     * True for null, empty or whitespace-only text, so a blank node reply counts as absent.
     */
    private static boolean isSupportNull(String text) {
        Log.i(TAG, "[isSupportNull]" + text);
        if (text == null || TextUtils.isEmpty(text)) {
            return true;
        }

        if (text.trim() != null && (!TextUtils.isEmpty(text.trim()))) {
            return false;
        }
        return true;
    }

    /**
     * Reads red support first, then white, and returns the first non-blank reply untrimmed, or ""
     * when neither has one; every breath-light check calls this, costing up to two HAL reads each
     * time.
     */
    public static String getSupport() {
        String result = "";
        String redSupport = readNodeFile(DEFAULT_TP_IC_ID, RED_BREATH_LIGHT_SUPPORT);
        Log.i(TAG, "[getSupport][red]" + redSupport);
        if (!isSupportNull(redSupport)) {
            return redSupport;
        }
        String whiteSupport = readNodeFile(DEFAULT_TP_IC_ID, WHITE_BREATH_LIGHT_SUPPORT);
        Log.i(TAG, "[getSupport][white]" + whiteSupport);
        if (!isSupportNull(whiteSupport)) {
            return whiteSupport;
        }
        return result;
    }

    /**
     * Returns the raw reply, which is null when the read fails.
     */
    public static String marqueeDiagnosis() {
        String result = readNodeFile(DEFAULT_TP_IC_ID, MARQUEE_DIAGNOSIS);
        Log.i(TAG, "[marqueeDiagnosis]" + result);
        return result;
    }

    /**
     * Checks only the red node, so a device reporting support only on the white node returns
     * false.
     */
    public static boolean hasRedSupport() {
        String result = readNodeFile(DEFAULT_TP_IC_ID, RED_BREATH_LIGHT_SUPPORT);
        Log.i(TAG, "[getRedSupport]" + result);
        if (!isSupportNull(result)) {
            return true;
        }

        return false;
    }

    public static boolean isSupportPressureKey() {
        return isMiscNodeSupport(DEFAULT_TP_IC_ID, IS_SUPPORT_PRESS_NODE);
    }

    public static boolean isMagneticHallAvailable() {
        String hallAvailable = readNodeFile(DEFAULT_TP_IC_ID, MAGNETIC_READ_NODE);
        // TextUtils.isEmpty does not trim, so a whitespace-only reply still counts as available.
        return !TextUtils.isEmpty(hallAvailable);
    }

    /**
     * Registered on each new binder; its only job is to drop the cached proxy.
     */
    private static class AidlDeathRecipient implements IBinder.DeathRecipient {
        AidlDeathRecipient() {

        }

        @Override
        public void binderDied() {
            // Called on a binder thread; after this the next HAL helper runs getService again and
            // may reconnect or switch to HIDL.
            Log.e(TAG, "Misc hal died, reset hal proxy!");
            mMiscService = null;
        }
    }
}
