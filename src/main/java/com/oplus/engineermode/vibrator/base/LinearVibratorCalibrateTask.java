/*
 * Runs a one-shot linear vibrator calibration on a background thread and reports pass flags and
 * values through VibratorCalibrateCallback. startTest picks one of three flows by device feature.
 * The V3 flow starts calibration through the HIDL helper and reads back clock and period values.
 * The V4 flow asks the HAL extension from OplusVibratorHalCache to calibrate and return results,
 * and the default flow runs OSC and then F0 calibration. The getter methods parse HAL replies into
 * instance fields that startTest reads afterwards, and results are stored as a 20-byte record that
 * getCalibrationData decodes.
 */
package com.oplus.engineermode.vibrator.base;

import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.OplusEngineerManager;
import com.oplus.engineermode.storage.base.NativeDevice;
import com.oplus.engineermode.utils.CompareUtils;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class LinearVibratorCalibrateTask {
    private static final String TAG = "LinearVibratorCalibrateTask";
    /**
     * Positions of each value in the five-int record; each int takes four bytes, so the magic
     * number at index 4 starts at byte offset 16.
     */
    public static final int F0_CALI_DATA_INDEX = 0;
    public static final int OSC_DATA_INDEX = 1;
    public static final int F0_DATA_INDEX = 2;
    public static final int OSC_CALI_DATA_INDEX = 3;
    public static final int CALI_VER_MAGIC_NUMBER_INDEX = 4;
    private static final int CALI_DATA_LENGTH = 5;
    private static final int OSC_OFFSET = 15000;
    private static final int OSC_BASE_VALUE = 5000000;
    /**
     * The accepted OSC window is 5000000 ± 15000, which is 4985000 to 5015000.
     */
    public static final int OSC_MAX_VALUE = OSC_BASE_VALUE + OSC_OFFSET;
    public static final int OSC_MIN_VALUE = OSC_BASE_VALUE - OSC_OFFSET;
    public static final int CALI_VER_MAGIC_NUMBER = 99;
    private static final int INT_TO_BYTE_TRANSFER_UNIT = 4;
    /**
     * The getter callbacks and the startTest worker share these fields, and each run overwrites
     * them; a reply that fails to parse leaves the previous value in place.
     */
    private VibratorCalibrateCallback mVibratorCalibrateCallback;
    private int mF0Data;
    private int mOSCData;
    private int mFOResult;
    private int mOSCResult;
    private int mLraFrequency;
    private int mClkCalCount;
    private int mCltLraUs;

    public interface VibratorCalibrateCallback {
        void onCalibrateDone(boolean f0Result, boolean oscResult, int f0Data, int oscData);
    }

    public LinearVibratorCalibrateTask(VibratorCalibrateCallback callback) {
        mVibratorCalibrateCallback = callback;
    }

    public void startTest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isOscPass starts true, so a flow that never assigns it (the V4 flow) reports OSC
                // as passed.
                boolean isCaliPass = false;
                boolean isOscPass = true;
                boolean result;
                try {
                    if (DevicesFeatureOptions.isLinearVibratorV3()) {
                        Log.d(TAG, "write calibrate");
                        result = EngineerHidlHelper.setVibratorCalibrateData("lra_calibration", 1);
                        // The sleep gives the calibration started by the write time to run before
                        // its results are read.
                        Thread.sleep(1000);
                        getmClkCalCountTestResult();
                        getmCltLraUsTestResult();
                        // The V3 record stores cltLraUs and clkCalCount in the first two slots and
                        // zeros in the last two; the frequency is read only when both the save and
                        // the HAL write succeed.
                        mF0Data = 0;
                        mOSCResult = 0;
                        if (saveCalibrationData(mCltLraUs, mClkCalCount, mF0Data, mOSCResult) && result) {
                            Log.d(TAG, "get frequency");
                            getLraFrequency();
                            isCaliPass = isF0CaliPass(mLraFrequency);
                            // V3 has no separate OSC check, so both flags and both reported values
                            // come from the LRA frequency.
                            isOscPass = isCaliPass;
                            mFOResult = mLraFrequency;
                            mOSCResult = mLraFrequency;
                        } else {
                            isOscPass = false;
                        }
                    } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                        Log.d(TAG, "v4 calibrate");
                        // A new cache is created for each run, and getInstance is checked before
                        // each use, so an unavailable extension skips the call instead of
                        // throwing.
                        OplusVibratorHalCache instance = new OplusVibratorHalCache();
                        if (instance.getInstance() != null) {
                            try {
                                instance.getInstance().startCalibrate();
                            } catch (RemoteException ex) {
                                Log.d(TAG, ex.getMessage());
                            }
                        }

                        // The wait sits outside the null check, so it happens even when the HAL
                        // extension is unavailable.
                        Thread.sleep(2000);

                        Log.d(TAG, "get frequency");
                        int[] caliPara = null;
                        if (instance.getInstance() != null) {
                            try {
                                caliPara = instance.getInstance().getCalibrateResults();
                            } catch (RemoteException ex) {
                                Log.d(TAG, ex.getMessage());
                            }
                        }
                        // At least two results are required but only the first is used; when none
                        // come back, both flags keep their starting values (false, true) and the
                        // reported values keep what the fields already held.
                        if (caliPara != null
                                && caliPara.length >= 2) {
                            Log.i(TAG, "caliPara = " + Arrays.toString(caliPara));
                            isCaliPass = isF0CaliPass(caliPara[0]);

                            mFOResult = caliPara[0];
                            mOSCResult = caliPara[0];
                        }
                    } else {
                        // In the default flow, osc_cali is written with 3 and then with 1, each
                        // followed by a one-second wait, before OSC values are read; F0
                        // calibration follows via cali=1.
                        result = EngineerHidlHelper.setVibratorCalibrateData("osc_cali", 3);
                        Thread.sleep(1000);
                        boolean resultFalse = EngineerHidlHelper.setVibratorCalibrateData("osc_cali", 1);
                        Thread.sleep(1000);
                        getOSCTestResult();
                        getOSCData();
                        boolean resultTrue = EngineerHidlHelper.setVibratorCalibrateData("cali", 1);
                        Thread.sleep(1000);
                        getF0TestResult();
                        getF0Data();
                        // Without the reserve partition, the flags depend only on the range checks
                        // and the save result is ignored; with it, a failed save or any failed
                        // write leaves F0 false and forces OSC false.
                        if (!NativeDevice.isReservePartitionExists()) {
                            isCaliPass = isF0CaliPass(mFOResult);
                            isOscPass = isOSCCaliPass(mOSCResult);
                            saveCalibrationData(mFOResult, mOSCData, mF0Data, mOSCResult);
                        } else {
                            if (saveCalibrationData(mFOResult, mOSCData, mF0Data, mOSCResult)
                                    && result && resultFalse && resultTrue) {
                                isCaliPass = isF0CaliPass(mFOResult);
                                isOscPass = isOSCCaliPass(mOSCResult);
                            } else {
                                isOscPass = false;
                            }
                        }
                    }
                    // The callback runs on this worker thread, and an interrupted sleep skips it
                    // entirely.
                    if (mVibratorCalibrateCallback != null) {
                        mVibratorCalibrateCallback.onCalibrateDone(isCaliPass, isOscPass, mFOResult, mOSCResult);
                    }
                } catch (InterruptedException exception) {
                    Log.i(TAG, exception.getMessage());
                }
            }
        }).start();
    }

    public static boolean isF0CaliPass(int frequency) {
        return CompareUtils.isInRange(DevicesFeatureOptions.getLinearVibratorResonantFrequencyRange(), frequency);
    }
    public void getLraFrequency() {
        // Parses the trimmed reply as a decimal int without checking status; a non-numeric reply
        // is only logged.
        EngineerHidlHelper.getVibratorCalibrateResult("lra_frequency", (status, result) -> {
            try {
                mLraFrequency = Integer.parseInt(result.trim());
                Log.i(TAG, "mLraFrequency = " + mLraFrequency);
            } catch (NumberFormatException exception) {
                Log.i(TAG, exception.getMessage());
            }
        });
    }
    public void getmClkCalCountTestResult() {
        // Same parse pattern; in V3 this value fills slot 1 of the saved record.
        EngineerHidlHelper.getVibratorCalibrateResult("clkCalCount", (status, result) -> {
            try {
                mClkCalCount = Integer.parseInt(result.trim());
                Log.i(TAG, "mClkCalCount = " + mClkCalCount);
            } catch (NumberFormatException exception) {
                Log.i(TAG, exception.getMessage());
            }
        });
    }
    public void getmCltLraUsTestResult() {
        // Same parse pattern; in V3 this value fills slot 0 of the saved record.
        EngineerHidlHelper.getVibratorCalibrateResult("cltLraUs", (status, result) -> {
            try {
                mCltLraUs = Integer.parseInt(result.trim());
                Log.i(TAG, "mCltLraUs = " + mCltLraUs);
            } catch (NumberFormatException exception) {
                Log.i(TAG, exception.getMessage());
            }
        });
    }
    public void getF0TestResult() {
        // Fills mFOResult, which the default flow saves in slot 0 and checks with isF0CaliPass.
        EngineerHidlHelper.getVibratorCalibrateResult("f0", (status, result) -> {
            try {
                mFOResult = Integer.parseInt(result.trim());
                Log.i(TAG, "f0 = " + mFOResult);
            } catch (NumberFormatException exception) {
                Log.i(TAG, exception.getMessage());
            }
        });
    }

    public void getOSCTestResult() {
        // Fills mOSCResult, which the default flow saves in slot 3 and checks with isOSCCaliPass.
        EngineerHidlHelper.getVibratorCalibrateResult("osc_cali", (status, result) -> {
            try {
                mOSCResult = Integer.parseInt(result.trim());
                Log.i(TAG, "osc_cali = " + mOSCResult);
            } catch (NumberFormatException exception) {
                Log.i(TAG, exception.getMessage());
            }
        });
    }

    private void getF0Data() {
        // Fills mF0Data, saved in slot 2 by the default flow.
        EngineerHidlHelper.getVibratorCalibrateResult("f0_data", (status, result) -> {
            try {
                mF0Data = Integer.parseInt(result.trim());
                Log.i(TAG, "f0_data = " + mF0Data);
            } catch (NumberFormatException exception) {
                Log.i(TAG, exception.getMessage());
            }
        });
    }

    private void getOSCData() {
        // Fills mOSCData, saved in slot 1 by the default flow.
        EngineerHidlHelper.getVibratorCalibrateResult("osc_data", (status, result) -> {
            try {
                mOSCData = Integer.parseInt(result.trim());
                Log.i(TAG, "osc_data = " + mOSCData);
            } catch (NumberFormatException exception) {
                Log.i(TAG, exception.getMessage());
            }
        });
    }

    /**
     * Reads the stored vibrator calibration values.
     */
    public static int[] getCalibrationData() {
        // A record written by saveCalibrationData is read as five little-endian ints. Otherwise,
        // entries that are not set stay 0. The result is all zeros when the record is missing, has
        // no comma, or does not split into exactly five fields. A non-numeric field leaves only
        // its own entry at 0.
        int[] cliData = new int[CALI_DATA_LENGTH];
        // 1000060: engineer data id of the vibrator calibration record
        byte[] readData = OplusEngineerManager.readEngineerData(1000060);
        int value;
        // The binary form needs at least 20 bytes and 99 as the int at byte 16; for example, bytes
        // 63 00 00 00 there decode to 99. Extra trailing bytes are ignored.
        if (readData != null && readData.length >= CALI_DATA_LENGTH * INT_TO_BYTE_TRANSFER_UNIT
                && toInt(readData, CALI_VER_MAGIC_NUMBER_INDEX * INT_TO_BYTE_TRANSFER_UNIT) == CALI_VER_MAGIC_NUMBER) {
            for (int i = 0; i < CALI_DATA_LENGTH; i++) {
                cliData[i] = toInt(readData, i * INT_TO_BYTE_TRANSFER_UNIT);
            }
        } else if (readData != null && readData.length > 0) {
            String caliStr = new String(readData, StandardCharsets.UTF_8).trim();
            Log.i(TAG, "getCalibrationData caliStr = " + caliStr);
            if (!TextUtils.isEmpty(caliStr) && caliStr.contains(",")) {
                // Fields are parsed without trimming, so a field with a space, such as " 5",
                // throws and stays 0.
                String[] caliDataStr = caliStr.split(",");
                if (caliDataStr.length == CALI_DATA_LENGTH) {
                    for (int i = 0; i < CALI_DATA_LENGTH; i++) {
                        try {
                            value = Integer.parseInt(caliDataStr[i]);
                            cliData[i] = value;
                        } catch (NumberFormatException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                }
            }
        }
        return cliData;
    }

    /**
     * Saves the calibration values followed by the version magic number.
     */
    private static boolean saveCalibrationData(int f0Data, int oscData, int f0Cal, int oscCal) {
        Log.i(TAG, String.format(Locale.US, "f0=%d, oscData=%d, f0_data=%d, oscCali=%d", f0Data, oscData, f0Cal, oscCal));
        // The layout is bytes 0-3 f0Data, 4-7 oscData, 8-11 f0Cal, 12-15 oscCal and 16-19 the
        // magic 99, each little-endian, which matches the indices getCalibrationData reads.
        byte[] byteData = new byte[20];
        byte[] f0DataByte = toByteArray(f0Data, 4);
        System.arraycopy(f0DataByte, 0, byteData, 0, 4);
        byte[] oscDataByte = toByteArray(oscData, 4);
        System.arraycopy(oscDataByte, 0, byteData, 4, 4);
        byte[] f0CalDataByte = toByteArray(f0Cal, 4);
        System.arraycopy(f0CalDataByte, 0, byteData, 8, 4);
        byte[] oscCaliDataByte = toByteArray(oscCal, 4);
        System.arraycopy(oscCaliDataByte, 0, byteData, 12, 4);
        byte[] magicNumByte = toByteArray(CALI_VER_MAGIC_NUMBER, 4);
        System.arraycopy(magicNumByte, 0, byteData, 16, 4);
        // The save status is returned as is; the V3 flow and the reserve-partition path use it to
        // decide pass or fail.
        return OplusEngineerManager.saveEngineerData(
                1000060, byteData, byteData.length);
    }

    private static byte[] toByteArray(int iSource, int iArrayLen) {
        byte[] bLocalArr = new byte[iArrayLen];
        // The least significant byte goes first, so 5000000 (0x004C4B40) becomes 40 4B 4C 00;
        // lengths over 4 leave the extra bytes zero, and shorter ones drop the high bytes.
        for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
            bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
        }
        return bLocalArr;
    }

    private static int toInt(byte[] data, int offset) {
        int value = 0;
        for (int i = 0; i < INT_TO_BYTE_TRANSFER_UNIT; i++) {
            // Masking with 0xFF stops each byte from sign-extending, and the top byte shifted by
            // 24 restores the sign, so FF FF FF FF reads back as -1; the caller must keep offset+4
            // within the array.
            value |= (data[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    /***
     * judge osc calibrate result is in right range.
     */
    public static boolean isOSCCaliPass(int caliData) {
        // Both bounds are inclusive: 4985000 and 5015000 pass, while 4984999 fails.
        if (caliData < OSC_MIN_VALUE || caliData > OSC_MAX_VALUE) {
            return false;
        }
        return true;
    }
}
