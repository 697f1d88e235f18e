/*
 * Helper routines for the touch panel. They identify the panel vendor by the manufacturer prefix
 * in its device info, read and set the double-tap gesture and the auto test and active modes
 * through OplusTouchHelper, run calibration, and store and check calibration results in engineer
 * data. tpCalibrate saves debug baseline info to a file, decides pass or fail by the report's last
 * line, and writes a record of the form version##verdict##panel id through saveTPCaliResult.
 * isTPCaliPass reads a stored record, accepts either a bare or a versioned form, and compares any
 * stored panel id with the main display's current LCD panel id.
 */
package com.oplus.engineermode.touchscreen.base;

import android.os.Build;
import android.text.TextUtils;

import com.oplus.engineermode.device.base.DeviceManager;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.storage.base.NativeDevice;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.TimeStampUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * TP common utils.
 */
public class TpCommonUtils {
    private static final String TAG = "TpCommonUtils";
    private static final String TOUCHSCREEN_CALIBRATION_DEBUG_INFO_SAVED_PATH =
            "tp_cali_baseline_%d_%s.txt";
    private static final String TP_CALI_PASS = "TP_CALI_PASS";
    private static final String TP_CALI_FAIL = "TP_CALI_FAIL";
    private static final String TP_CALI_VER_01 = "VER01";
    private static final String TP_CALI_VER_02 = "VER02";

    /**
     * check tp is or not samsung soft screen.
     *
     * @param id - touch panel id
     * @return - if it is samsung soft screen return true, else false
     */
    public static boolean isSamsungSoftScreen(int id) {
        Log.i(TAG, "isSamsungSoftScreen id = " + id);
        String deviceInfo = OplusMiscHelper.getTPDeviceInfo(id);
        String manufacture = DeviceManager.getManufactureFromDeviceInfo(deviceInfo);
        // Returns false when no manufacturer can be parsed from the device info; otherwise it
        // returns true only for a manufacturer beginning with "SEC_".
        if (!TextUtils.isEmpty(manufacture)) {
            return manufacture.startsWith("SEC_");
        }
        return false;
    }

    /**
     * check tp is ST samsung screen or not
     * @param id -- tp id
     * @return true - tp is ST, false otherwise
     */
    public static boolean isSTSamsungScreen(int id) {
        Log.i(TAG, "isSTSamsungScreen id = " + id);
        String deviceInfo = OplusMiscHelper.getTPDeviceInfo(id);
        String manufacture = DeviceManager.getManufactureFromDeviceInfo(deviceInfo);
        // As with the check above, returns false when no manufacturer can be parsed; otherwise
        // true only for a manufacturer beginning with "ST_".
        if (!TextUtils.isEmpty(manufacture)) {
            return manufacture.startsWith("ST_");
        }
        return false;
    }

    /**
     * black screen gesture (double tap to wake) state, e.g. "1" enabled, "0" disabled
     */
    public static String getBlackGestureEnableState() {
        return OplusTouchHelper.getDoubleTapMode();
    }

    public static void setBlackGestureEnableState(String state) {
        Log.i(TAG, "setBlackGestureEnableState state=" + state);
        OplusTouchHelper.setDoubleTapMode(state);
    }

    /**
     * set touch panel auto test mode.
     *
     * @param enable - auto test mode, e.g. "2" for model test mode, "3" for aging test mode
     * @return true - set auto test mode successfully, false - failed
     */
    public static boolean setTPAutoTestMode(String enable) {
        Log.i(TAG, "setTPAutoTestMode enable=" + enable);
        // The driver call returns an int, and only a positive value counts as success; zero or a
        // negative value means failure.
        return OplusTouchHelper.setTPAgingMode(enable) > 0;
    }

    /**
     * Keeps the panel in active (scanning) mode while on, "1" on and "0" off on the aging node.
     */
    public static boolean switchTPActiveMode(boolean enable) {
        Log.i(TAG, "switchTPActiveMode enable=" + enable);
        // Writes to the same node as setTPAutoTestMode, so this overwrites any auto test mode set
        // there.
        return OplusTouchHelper.setTPAgingMode(enable ? "1" : "0") > 0;
    }

    public static boolean switchSubTPActiveMode(boolean enable) {
        Log.i(TAG, "switchSubTPActiveMode enable=" + enable);
        // Same as switchTPActiveMode, but for the sub-display panel's node.
        return OplusTouchHelper.setSubTPAgingMode(enable ? "1" : "0") > 0;
    }

    /**
     * start TP calibrate
     *
     * @param id    tp id
     * @param panelId lcd panel id
     * @return TP calibrate result
     */
    public static boolean tpCalibrate(int id, String panelId) {
        Log.i(TAG, "tpCalibrate ++++, id = " + id);
        // An empty calibration report or empty baseline info falls through to recording a fail.
        String calibrateReport = OplusTouchHelper.tpCalibrate(id);
        Log.i(TAG, "tpCalibrate = " + calibrateReport);
        if (!TextUtils.isEmpty(calibrateReport)) {
            String baselineInfo = OplusTouchHelper.getDebugBaselineInfo(id);
            if (!TextUtils.isEmpty(baselineInfo)) {
                // Debug info is saved only when external storage is mounted. A failure to save it
                // is logged and does not change the verdict.
                if (!EngineerEnvironment.isExternalStorageMounted()) {
                    Log.e(TAG, "external storage not mounted");
                } else {
                    // The file name is built from the panel id and a timestamp; for example, id 0
                    // gives tp_cali_baseline_0_ followed by the timestamp and .txt, in the tp
                    // external files directory.
                    File saveFilePath = new File(EngineerEnvironment.getExternalFilesDir("tp"),
                            String.format(Locale.US, TOUCHSCREEN_CALIBRATION_DEBUG_INFO_SAVED_PATH,
                                    id, TimeStampUtils.getCurrentTimeStamp()));
                    try {
                        if (!saveFilePath.getParentFile().exists()) {
                            Log.i(TAG, "mk debug info dir result = " + saveFilePath.getParentFile().mkdirs());
                        }
                        FileOperationHelper.writeStringToFile(TAG,
                                saveFilePath.getAbsolutePath(), baselineInfo);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                int lastLineStartIndex = calibrateReport.trim().lastIndexOf('\n');
                String lastLine = calibrateReport.trim().substring(lastLineStartIndex + 1);
                // A pass returns whatever saveTPCaliResult returns, so if the pass record cannot
                // be stored the calibration reports false.
                if (lastLine.startsWith("0 error")) {
                    Log.i(TAG, "tpCalibrate ----");
                    return saveTPCaliResult(true, panelId);
                }
            }
        }
        // The fail record is stored but the outcome of storing it is ignored; the method returns
        // false either way.
        saveTPCaliResult(false, panelId);
        Log.i(TAG, "tpCalibrate ----");
        return false;
    }

    private static boolean saveTPCaliResult(boolean result, String lcdPanelId) {
        Log.i(TAG, "saveTPCaliResult panel id = " + lcdPanelId);
        // A record looks like "VER02##TP_CALI_PASS##abc" for panel id abc. Its length argument is
        // the number of chars in the string.
        String versionInfo = TP_CALI_VER_02;
        if (result) {
            // A pass on a device without the reserve partition reports success without writing
            // anything, while a fail is written in every case.
            if (NativeDevice.isReservePartitionExists()) {
                String tpCaliResult =
                        String.format(Locale.US, "%s##%s##%s", versionInfo, TP_CALI_PASS, lcdPanelId);
                return OplusEngineerManager.saveEngineerData(1000069,
                        tpCaliResult.getBytes(StandardCharsets.UTF_8), tpCaliResult.length());
            } else {
                Log.i(TAG, "saveTPCaliResult---oos system no oplusreserve1");
                return true;
            }
        } else {
            String tpCaliResult =
                    String.format(Locale.US, "%s##%s##%s", versionInfo, TP_CALI_FAIL, lcdPanelId);
            return OplusEngineerManager.saveEngineerData(1000069,
                    tpCaliResult.getBytes(StandardCharsets.UTF_8), tpCaliResult.length());
        }
    }

    /**
     * check TP is pass or not
     *
     * @param id tp id
     * @return true - if calibration pass, else false.
     */
    public static boolean isTPCaliPass(int id) {
        byte[] data = EngineerHidlHelper.readEngineerData(1000070);
        if (data != null && data.length > 0) {
            // trim strips every char up to U+0020, so zero bytes and whitespace padding around the
            // stored text do not spoil the comparisons below.
            String value = new String(data, StandardCharsets.UTF_8).trim();
            Log.i(TAG, "caliResult = " + value);
            // A record without separators is the bare form, and it passes only if it equals
            // TP_CALI_PASS exactly.
            if (!value.contains("##")) {
                return TP_CALI_PASS.equals(value);
            } else {
                String[] content = value.split("##");
                // A record without exactly three fields, or with an unknown version, counts as not
                // passed. split drops trailing empty fields, so "VER02##TP_CALI_PASS##" with an
                // empty panel id has two fields and fails.
                if (content.length == 3) {
                    if (TP_CALI_VER_01.equals(content[0])) {
                        // A VER01 record on a device first shipped with Android R is judged by its
                        // verdict alone. Elsewhere the stored panel id must also match, so a
                        // record made with a different panel id does not pass.
                        if (BaseFeatureOptions.DEVICE_INITIAL_SDK_INT == Build.VERSION_CODES.R) {
                            return TP_CALI_PASS.equals(content[1]);
                        } else {
                            String lcdPanelId = LcdCommonUtils.getLcdPanelId(DisplayID.MAIN_DISPLAY_ID);
                            return TP_CALI_PASS.equals(content[1]) && lcdPanelId.equals(content[2]);
                        }
                    } else if (TP_CALI_VER_02.equals(content[0])) {
                        String lcdPanelId = LcdCommonUtils.getLcdPanelId(DisplayID.MAIN_DISPLAY_ID);
                        return TP_CALI_PASS.equals(content[1]) && lcdPanelId.equals(content[2]);
                    }
                }
            }
        }
        return false;
    }

    /**
     * get touch screen devices info
     *
     * @param id touch screen id
     * @return info
     */
    public static String getTPDeviceInfo(int id) {
        // Falls back to the touch helper when the misc helper returns null or empty. Only the misc
        // path has its version extracted; the fallback string is returned unchanged.
        String tpDeviceInfo = OplusMiscHelper.getTPDeviceInfo(id);
        if (tpDeviceInfo == null || tpDeviceInfo.isEmpty()) {
            Log.i(TAG, "get tp device info failed, use touch aidl");
            return OplusTouchHelper.getTpDeviceInfo(id);
        }
        return DeviceManager.getVersionFromDeviceInfo(tpDeviceInfo);
    }
}
