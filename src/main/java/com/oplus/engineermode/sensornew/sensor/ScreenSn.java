/*
 * Stores and reads a display panel serial number as calibration data for a virtual sensor type,
 * with index 1 for the main display and index 0 for the sub display. saveCalibrationData writes a
 * serial through OplusSensorFeatureHelper. getCaliSn reads the stored value back from
 * getSensorCalibrationData(). getSerialNum reads the live serial from the display panel feature
 * and left-pads it to 16 characters. Calibration status comes from a static flag rather than from
 * the stored data.
 */
package com.oplus.engineermode.sensornew.sensor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSn extends EngineerSensor {

    private static final String TAG = "ScreenSnSensor";

    private static final int SCREEN_SN_TYPE = 33171996;
    public static final int SCREEN_SN_TYPE_INDEX = 996;
    /**
     * JSON key of the stored sub-display serial read by getCaliSn; the main display uses
     * SCREEN_SN_MAIN instead.
     */
    public static final String SCREEN_SN = "sreen_sn";
    public static final String SCREEN_SN_MAIN = "main_sreen_sn";
    /**
     * Index values that saveCalibrationData treats as serial slots: 1 for the main display and 0
     * for the sub display.
     */
    public static final int BIND_SN_TYPE_MAIN = 1;
    public static final int BIND_SN_TYPE_SUB = 0;
    /**
     * Returned by getCaliSn when the key is absent or holds an empty string.
     */
    public static final String DEAFULT_SN = "0";
    /**
     * Static, so one value is shared by every instance; getSensorCalibrationStatus returns it
     * unchanged, and nothing in this class assigns it.
     */
    public static boolean sensorCalibrationStatus = false;

    public ScreenSn(Context context) {
        super(context);
    }

    @Override
    public String getEngineerModeSensorName() {
        return null;
    }

    @Override
    public boolean getSensorCalibrationStatus() {
        return sensorCalibrationStatus;
    }

    @Override
    public int getSensorType() {
        return SCREEN_SN_TYPE;
    }

    @Override
    public JSONObject getSensorCalibrationData() {
        return super.getSensorCalibrationData();
    }

    /**
     * Set current lcd sn to calibrate data
     */
    public boolean saveCalibrationData(String currentSn, int index) {
        // For indices 1 and 0, the serial is encoded with the platform default charset, and a null
        // serial aborts with false. Any other index is passed through with null data. Success
        // means the helper returned a positive count.
        byte[] data = null;
        if (index == BIND_SN_TYPE_MAIN || index == BIND_SN_TYPE_SUB) {
            if (currentSn == null) {
                Log.i(TAG, "saveCalibrationData is null");
                return false;
            }
            data = currentSn.getBytes();
        }
        return (OplusSensorFeatureHelper.saveCalibrationData(getSensorType(), index, data) > 0);
    }

    /**
     * Get calibrate sn
     */
    public String getCaliSn(DisplayState displayState) {
        String mCaliSn = DEAFULT_SN;
        JSONObject jsonObject = getSensorCalibrationData();
        // Picks the JSON key from the display state: main uses "main_sreen_sn", sub uses
        // "sreen_sn", and any other state returns null without reading a key.
        boolean mIsMainDisplay = DisplayState.MAIN_DISPLAY_ON.equals(displayState);
        if (mIsMainDisplay) {
            if (jsonObject != null && jsonObject.has(SCREEN_SN_MAIN)) {
                // Cleared so that a JSONException from getString makes the method return null
                // rather than the default "0".
                mCaliSn = null;
                try {
                    mCaliSn = jsonObject.getString(SCREEN_SN_MAIN);
                    if (mCaliSn == null || mCaliSn.equals("")) {
                        return DEAFULT_SN;
                    } else {
                        Log.i(TAG, "mCaliMainSn = " + mCaliSn);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                // A missing key falls through and returns the default "0".
                Log.i(TAG, "not found main_screen_sn");
            }
        } else if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
            if (jsonObject != null && jsonObject.has(SCREEN_SN)) {
                mCaliSn = null;
                try {
                    mCaliSn = jsonObject.getString(SCREEN_SN);
                    if (mCaliSn == null || mCaliSn.equals("")) {
                        return DEAFULT_SN;
                    } else {
                        Log.i(TAG, "mCaliSubSn = " + mCaliSn);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                Log.i(TAG, "not found screen_sn");
            }
        } else {
            return null;
        }
        return mCaliSn;
    }

    /**
     * Get current lcd sn
     */
    public String getSerialNum(DisplayState displayState) {
        // States other than main or sub leave this list null, so the method returns null.
        ArrayList<String> lcdProductInfoList = null;
        String serialNumber = null;
        if (displayState.equals(DisplayState.MAIN_DISPLAY_ON)) {
            lcdProductInfoList = OplusDisplayPanelFeature.getDisplayPanelInfo(
                    DisplayPanelFeatureID.OMMDP_SERIAL_NUMBER.getId());
        } else if (displayState.equals(DisplayState.SUB_DISPLAY_ON)) {
            lcdProductInfoList = OplusDisplayPanelFeature.getDisplayPanelInfo(
                    DisplayPanelFeatureID.OMMDP_SERIAL_NUMBER_SUB_DISPLAY.getId());
        }
        Log.i(TAG, "lcdProductInfoList = " + lcdProductInfoList);

        if (null != lcdProductInfoList) {
            // Only the first entry of the panel reply is examined.
            String productInfo = lcdProductInfoList.get(0);
            if (!TextUtils.isEmpty(productInfo)) {
                productInfo = productInfo.trim();
                Log.d(TAG, "productInfo = " + productInfo);
                // Replies containing "Unsupported" or "failed" are treated as having no serial and
                // give null.
                if (!productInfo.contains("Unsupported") && !productInfo.contains("failed")) {
                    // The serial is the text after the last space; with no space, lastIndexOf
                    // gives -1 and the whole string is used.
                    int index = productInfo.lastIndexOf(' ');
                    String tempSerialNum = productInfo.substring(index + 1);
                    if (!TextUtils.isEmpty(tempSerialNum)) {
                        StringBuilder builderTempSerialNum = new StringBuilder();
                        // Left-pads with '0' to 16 characters. For example, "panel 1A2B3C" yields
                        // "1A2B3C", diff is 10, and the result is "00000000001A2B3C". A serial of
                        // 16 or more characters makes diff zero or negative, so it is returned
                        // unpadded.
                        int diff = 16 - tempSerialNum.trim().length();
                        for (int i = 0; i < diff; i++) {
                            builderTempSerialNum.append('0');
                        }

                        builderTempSerialNum.append(tempSerialNum.trim());
                        serialNumber = builderTempSerialNum.toString();
                        Log.d(TAG, "serialNum : " + serialNumber);
                    }
                }
            }
        }
        return serialNumber;
    }
}
