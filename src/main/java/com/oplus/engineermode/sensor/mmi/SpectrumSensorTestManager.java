/*
 * Runs factory MMI tests of the rear spectrum sensor. handleCommand maps numeric MMI commands to
 * these actions: start or stop live readings, start an asynchronous calibration, report
 * calibration coefficients, and return five-sample averages saved per light source. One
 * SensorEventListener is registered and unregistered through guarded helpers. It decodes each
 * event into the latest-reading fields and, while sampling is active, adds events into running
 * sums. Calibration runs in a SensorCalibrateAsyncTask whose outcome lands in mResult, so a result
 * command must come after its start command's task ends. Replies are built in mMMiResponse and
 * sent from handleCommand or CaliSpectrumSensor.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.RearRGBSensor;
import com.oplus.engineermode.sensornew.sensor.SpectrumSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************
 * BACK SPECTRUM MMITEST
 **********************************************************************/
public class SpectrumSensorTestManager extends CommandExcutor {

    private static final int SAMPLE_DELAY_IN_MILLIS = 1000;

    private static final String TAG = "SpectrumSensorTestManager";
    /**
     * TAG_SUB1 labels the live-reading commands; TAG_SUB2 labels calibration and the averaged
     * sample commands.
     */
    private static final String TAG_SUB1 = "SpectrumSensorMMI_GetData_BackSpectrum";
    private static final String TAG_SUB2 = "SpectrumSensorMMI_Cali_BackSpectrum";
    /**
     * Passed to OplusSensorFeatureHelper.getSensorCalibrationData as the sensor type whose stored
     * calibration string getCali6000KData parses; it is not a platform Sensor type.
     */
    private static final int CALI_6000k_DATA_SENSOR_TYPE = 999999;

    /**
     * Guards against registering the listener twice or unregistering it when it is not registered;
     * only the two helpers below change it.
     */
    private boolean mSpectrumSensorRegistered = false;
    /**
     * True while averaging samples. It starts true, so the averaged-data commands fail until a
     * 4879 run has collected five samples and then seen one more event.
     */
    private boolean mSpectrumensorTestStart = true;
    /**
     * Set by 4884 only when the last calibration passed, and cleared when a new 6000K calibration
     * starts; 5013 reads stored coefficients only while it is true.
     */
    private boolean mSpectrumSensorCali6000KDone = false;
    /**
     * Written by the calibration task's callbacks: false before the work starts, true only when it
     * returns 0. It is read later by the result commands.
     */
    private boolean mResult = false;
    private int mTestSampleNum = 0;

    /**
     * Reply for the command in progress, replaced on each handleCommand call; CaliSpectrumSensor
     * also writes to it, so it must be set before that helper runs.
     */
    private MMIResponse mMMiResponse;
    private SpectrumSensor mSpectrumSensor;

    /**
     * Latest decoded reading, overwritten on every event and returned as-is by command 4880.
     */
    private int mCCTMean;
    private int mZData, mYData, mXLData;
    private int mNIRData, mVISData;
    private int mF1Data, mF2Data, mF3Data, mF4Data, mF5Data, mF6Data, mF7Data, mF8Data;
    private int mLuxMean, mGain;

    /**
     * Running sums of up to five samples, divided by SPECTRUM_TEST_DATA_SAMPLE_NUM when reported.
     * mGainSample is the exception: it holds the last sample's gain, not a sum.
     */
    private int mCCTMeanSample;
    private int mZDataSample, mYDataSample, mXLDataSample;
    private int mNIRDataSample, mVISDataSample;
    private int mF1DataSample, mF2DataSample, mF3DataSample, mF4DataSample, mF5DataSample, mF6DataSample, mF7DataSample, mF8DataSample;
    private int mLuxMeanSample, mGainSample;
    private static final int SPECTRUM_TEST_DATA_SAMPLE_NUM = 5;


    /**
     * Slot numbers passed to SpectrumSensor.saveTestData to say which light source the averaged
     * data belongs to; commands 5008 through 5012 map to them in order.
     */
    private static final int SPECTRUM_TEST_DATA_5000K_INDEX = 0;
    private static final int SPECTRUM_TEST_DATA_6500K_INDEX = 1;
    private static final int SPECTRUM_TEST_DATA_3000K_INDEX = 2;
    private static final int SPECTRUM_TEST_DATA_4500K_INDEX = 3;
    private static final int SPECTRUM_TEST_DATA_6000K_INDEX = 4;

    /**
     * Single listener shared by live reads, sampling and non-QCOM calibration. The register and
     * unregister helpers control when it receives events.
     */
    private SensorEventListener mSpectrumSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s : %s",
                    event.sensor.getName(), Arrays.toString(event.values)));
            // Events with one value or none are ignored completely, so they neither update
            // readings nor count as samples.
            if (event.values.length > 1) {
                // On the QCOM SEE architecture the event carries sixteen plain values in this
                // order, ending with lux mean and gain at indices 14 and 15.
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    mCCTMean = (int) event.values[0];
                    mZData = (int) event.values[1];
                    mYData = (int) event.values[2];
                    mXLData = (int) event.values[3];
                    mVISData = (int) event.values[4];
                    mNIRData = (int) event.values[5];
                    mF1Data = (int) event.values[6];
                    mF2Data = (int) event.values[7];
                    mF3Data = (int) event.values[8];
                    mF4Data = (int) event.values[9];
                    mF5Data = (int) event.values[10];
                    mF6Data = (int) event.values[11];
                    mF7Data = (int) event.values[12];
                    mF8Data = (int) event.values[13];
                    mLuxMean = (int) event.values[14];
                    mGain = (int) event.values[15];
                }else{
                    // Otherwise the values at indices 2, 3 and 4 are packed integers: their low 16
                    // bits are raw counts, and bits 16 to 23 of the first two hold the two bytes
                    // of the gain.
                    int[] tempRawData = new int[3];
                    float mXLDataFloat = 0;
                    float mYDataFloat = 0;
                    float mVISDataFloat = 0;
                    tempRawData[0] = (int)event.values[2];
                    tempRawData[1] = (int)event.values[3];
                    tempRawData[2] = (int)event.values[4];
                    
                    // Gain takes its low byte from bits 16 to 23 of raw[0] and its high byte from
                    // bits 16 to 23 of raw[1]. Example: raw[0] = 0x00100200 and raw[1] =
                    // 0x00000400 give gain 0x10 = 16.
                    mGain = ((tempRawData[0] >> 16)&0x00FF)|((tempRawData[1] >> 8)&0xFF00);
                    // Counts are scaled by 512 and divided by gain, with 0.5 used when gain is 0
                    // to avoid dividing by zero. Continuing the example: XL = 1024 * 512 / 16 =
                    // 32768 and Y = 512 * 512 / 16 = 16384.
                    mXLDataFloat = (float)((tempRawData[1]&0xFFFF)*512)/(mGain==0?0.5f:mGain);
                    mYDataFloat = (float)((tempRawData[0]&0xFFFF)*512)/(mGain==0?0.5f:mGain);
                    mVISDataFloat = (float)((tempRawData[2]&0xFFFF)*512)/(mGain==0?0.5f:mGain);
                    
                    // On this path gain comes from the decoded bits, not from an event value, and
                    // index 15 is never read.
                    mCCTMean = (int)event.values[0];
                    mZData = (int)event.values[1];
                    mYData = (int)mYDataFloat;
                    mXLData = (int)mXLDataFloat;
                    mVISData = (int)mVISDataFloat;
                    mNIRData = (int) event.values[5];
                    mF1Data = (int) event.values[6];
                    mF2Data = (int) event.values[7];
                    mF3Data = (int) event.values[8];
                    mF4Data = (int) event.values[9];
                    mF5Data = (int) event.values[10];
                    mF6Data = (int) event.values[11];
                    mF7Data = (int) event.values[12];
                    mF8Data = (int) event.values[13];
                    mLuxMean = (int) event.values[14];
                }

                // Sampling adds the first five events after a 4879 reset into the sums. The sixth
                // event only clears the flag, so the averages are ready once six events have
                // arrived.
                if (mSpectrumensorTestStart) {
                    if (mTestSampleNum < SPECTRUM_TEST_DATA_SAMPLE_NUM) {
                        mTestSampleNum += 1;
                        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                            mCCTMeanSample += (int) event.values[0];
                            mZDataSample += (int) event.values[1];
                            mYDataSample += (int) event.values[2];
                            mXLDataSample += (int) event.values[3];
                            mVISDataSample += (int) event.values[4];
                            mNIRDataSample += (int) event.values[5];
                            mF1DataSample += (int) event.values[6];
                            mF2DataSample += (int) event.values[7];
                            mF3DataSample += (int) event.values[8];
                            mF4DataSample += (int) event.values[9];
                            mF5DataSample += (int) event.values[10];
                            mF6DataSample += (int) event.values[11];
                            mF7DataSample += (int) event.values[12];
                            mF8DataSample += (int) event.values[13];
                            mLuxMeanSample += (int) event.values[14];
                            // Gain is assigned, not added, so the reported gain is the fifth
                            // sample's gain while every other channel is averaged.
                            mGainSample = (int) event.values[15];
                        }else{
                            int[] tempRawData = new int[3];
                            float mXLDataFloat = 0;
                            float mYDataFloat = 0;
                            float mVISDataFloat = 0;
                            tempRawData[0] = (int)event.values[2];
                            tempRawData[1] = (int)event.values[3];
                            tempRawData[2] = (int)event.values[4];
                            
                            // Same packed decoding as above, but it writes the sample gain so that
                            // the latest-reading gain is left alone.
                            mGainSample = ((tempRawData[0] >> 16)&0x00FF)|((tempRawData[1] >> 8)&0xFF00);
                            mXLDataFloat = (float)((tempRawData[1]&0xFFFF)*512)/(mGainSample==0?0.5f:mGainSample);
                            mYDataFloat = (float)((tempRawData[0]&0xFFFF)*512)/(mGainSample==0?0.5f:mGainSample);
                            mVISDataFloat = (float)((tempRawData[2]&0xFFFF)*512)/(mGainSample==0?0.5f:mGainSample);
                            
                            mCCTMeanSample += (int)event.values[0];
                            mZDataSample += (int)event.values[1];
                            mYDataSample += (int)mYDataFloat;
                            mXLDataSample += (int)mXLDataFloat;
                            mVISDataSample += (int)mVISDataFloat;
                            mNIRDataSample += (int) event.values[5];
                            mF1DataSample += (int) event.values[6];
                            mF2DataSample += (int) event.values[7];
                            mF3DataSample += (int) event.values[8];
                            mF4DataSample += (int) event.values[9];
                            mF5DataSample += (int) event.values[10];
                            mF6DataSample += (int) event.values[11];
                            mF7DataSample += (int) event.values[12];
                            mF8DataSample += (int) event.values[13];
                            mLuxMeanSample += (int) event.values[14];
                        }
                    } else {
                        // Clearing this flag is what lets the 5008 to 5012 commands succeed. Later
                        // events still update the latest-reading fields but no longer touch the
                        // sums.
                        mSpectrumensorTestStart = false;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SpectrumSensorTestManager(Context context) {
        super(context);
    }

    /**
     * Every branch fills mMMiResponse. Cases that break reach the sendResponse at the end, while
     * the averaged-data, 5013 and default cases send and return themselves.
     */
    @Override
    public void handleCommand(MMIRequest request) {
        mMMiResponse = MMIResponse.fromMMIRequest(request);
        int mMMICmd = request.getMMICmd();
        switch (mMMICmd) {

            // Starts a live read: it resets the sample count, all sums and the sampling flag, then
            // registers the listener on the spectrum sensor. PASS here only means the listener was
            // requested, not that data arrived.
            case 4879:
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s",
                        Integer.toHexString(mMMICmd)));
                mSpectrumensorTestStart = true;
                mTestSampleNum = 0;
                mCCTMeanSample = 0;
                mZDataSample = 0;
                mYDataSample = 0;
                mXLDataSample = 0;
                mVISDataSample = 0;
                mNIRDataSample = 0;
                mF1DataSample = 0;
                mF2DataSample = 0;
                mF3DataSample = 0;
                mF4DataSample = 0;
                mF5DataSample = 0;
                mF6DataSample = 0;
                mF7DataSample = 0;
                mF8DataSample = 0;
                mLuxMeanSample = 0;
                mGainSample = 0;
                Log.i(TAG_SUB1, "Back Spectrum Get Data Start");
                mSpectrumSensor = (SpectrumSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.SpectrumSensor, true);
                registerSpectrumSensor(mSpectrumSensor);
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                break;

            // Stops the listener and returns the latest single reading as 15 ints: XL, Y, Z, F1 to
            // F8, NIR, VIS, lux and CCT. The gain is not included.
            case 4880:
                Log.i(TAG_SUB1, String.format(Locale.US, "handleCommand cmd = 0x%s",
                        Integer.toHexString(mMMICmd)));
                Log.i(TAG_SUB1, "Back Spectrum Get Data");
                unregisterSpectrumSensor();
                mMMiResponse.setResult(MMICommandResult.PASS);
                mMMiResponse.setCompatibleResponseResult(true);
                int[] dataTest1 = {mXLData, mYData, mZData,
                        mF1Data, mF2Data, mF3Data, mF4Data, mF5Data, mF6Data, mF7Data, mF8Data,
                        mNIRData, mVISData,
                        mLuxMean, mCCTMean};
                byte[] byteData1 = Utils.toByteArray(dataTest1);
                mMMiResponse.setCompatibleResponseData(byteData1);
                break;

            // Starts the calibration with type 0, logged as 3000K. The reply only says the task
            // was started; 4882 fetches the outcome after the task has finished.
            case 4881:
                Log.i(TAG_SUB2, String.format(Locale.US, "handleCommand cmd = 0x%s",
                        Integer.toHexString(mMMICmd)));
                Log.i(TAG_SUB2, "Back Spectrum 3000K Cali Start");
                RearRGBSensor mRearRgbSensor =
                        (RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true);
                mSpectrumSensor = (SpectrumSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.SpectrumSensor, true);
                CaliSpectrumSensor(mRearRgbSensor, mSpectrumSensor, 0);

                break;

            // Both calibration result commands share this path and differ only in the log line and
            // in whether a pass marks the 6000K calibration done.
            case 4882:
            case 4884:
                Log.i(TAG_SUB2, String.format(Locale.US, "handleCommand cmd = 0x%s", Integer.toHexString(mMMICmd)));
                // Entries that are never filled stay 0. That happens for all 28 if no spectrum
                // sensor has been obtained, and for the rest once a JSON key is missing.
                int[] caliData = new int[28];
                if (mSpectrumSensor != null) {
                    if (mMMICmd == 4882) {
                        Log.i(TAG_SUB2, "Back Spectrum 3000K Cali Result");
                    }else{
                        Log.i(TAG_SUB2, "Back Spectrum 6000K Cali Result");
                    }
                    JSONObject jsonObject = mSpectrumSensor.getSensorCalibrationData();
                    Log.d(TAG_SUB2, "cali data is " + jsonObject.toString());
                    try {
                        // Indices 0 to 13 hold the gain1 set and 14 to 27 hold the gain2 set, each
                        // in the order XL, Y, Z, F1 to F8, NIR, VIS, F.
                        caliData[0] = jsonObject.getInt("XL_cali_gain1");
                        caliData[1] = jsonObject.getInt("Y_cali_gain1");
                        caliData[2] = jsonObject.getInt("Z_cali_gain1");
                        caliData[3] = jsonObject.getInt("F1_cali_gain1");
                        caliData[4] = jsonObject.getInt("F2_cali_gain1");
                        caliData[5] = jsonObject.getInt("F3_cali_gain1");
                        caliData[6] = jsonObject.getInt("F4_cali_gain1");
                        caliData[7] = jsonObject.getInt("F5_cali_gain1");
                        caliData[8] = jsonObject.getInt("F6_cali_gain1");
                        caliData[9] = jsonObject.getInt("F7_cali_gain1");
                        caliData[10] = jsonObject.getInt("F8_cali_gain1");
                        caliData[11] = jsonObject.getInt("NIR_cali_gain1");
                        caliData[12] = jsonObject.getInt("VIS_cali_gain1");
                        caliData[13] = jsonObject.getInt("F_cali_gain1");

                        caliData[14] = jsonObject.getInt("XL_cali_gain2");
                        caliData[15] = jsonObject.getInt("Y_cali_gain2");
                        caliData[16] = jsonObject.getInt("Z_cali_gain2");
                        caliData[17] = jsonObject.getInt("F1_cali_gain2");
                        caliData[18] = jsonObject.getInt("F2_cali_gain2");
                        caliData[19] = jsonObject.getInt("F3_cali_gain2");
                        caliData[20] = jsonObject.getInt("F4_cali_gain2");
                        caliData[21] = jsonObject.getInt("F5_cali_gain2");
                        caliData[22] = jsonObject.getInt("F6_cali_gain2");
                        caliData[23] = jsonObject.getInt("F7_cali_gain2");
                        caliData[24] = jsonObject.getInt("F8_cali_gain2");
                        caliData[25] = jsonObject.getInt("NIR_cali_gain2");
                        caliData[26] = jsonObject.getInt("VIS_cali_gain2");
                        caliData[27] = jsonObject.getInt("F_cali_gain2");

                    } catch (JSONException e) {
                        Log.i(TAG_SUB2, e.getMessage());
                    }
                }
                // Relies on mResult from the most recent calibration task. If that task is still
                // running it is false, and the reply reports FAIL.
                if (mResult && request.getMMICmd() == 4884) {
                    mSpectrumSensorCali6000KDone = true;
                }
                // On non-QCOM builds CaliSpectrumSensor registered the listener for calibration,
                // so it is released here once the result is read.
                if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    unregisterSpectrumSensor();
                }
                Log.i(TAG_SUB2, "mResult = " + mResult);
                byte[] dataTest = Utils.toByteArray(caliData);
                mMMiResponse.setCompatibleResponseData(dataTest);
                mMMiResponse.setResult(mResult ? MMICommandResult.PASS : MMICommandResult.FAIL);
                mMMiResponse.setCompatibleResponseResult(mResult);
                break;

            // Starts the calibration with type 1, logged as 6000K, and clears the done flag so
            // that 5013 fails until a later 4884 sees this run pass.
            case 4883:
                Log.i(TAG_SUB2, String.format(Locale.US, "handleCommand cmd = 0x%s",
                        Integer.toHexString(mMMICmd)));
                RearRGBSensor rearRgbSensor =
                        (RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true);
                mSpectrumSensor = (SpectrumSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.SpectrumSensor, true);
                Log.i(TAG_SUB2, "Back Spectrum 6000K Cali Start");
                CaliSpectrumSensor(rearRgbSensor, mSpectrumSensor, 1);
                mSpectrumSensorCali6000KDone = false;
                break;

            case 5008:
            case 5009:
            case 5010:
            case 5011:
            case 5012:
                // Averages are only reported after a 4879 run has finished sampling; while
                // sampling is active, or with no sensor, the reply is FAIL.
                if (mSpectrumSensor != null && !mSpectrumensorTestStart) {
                    int temp = 0;

                    if (request.getMMICmd() == 5008) {
                        Log.i(TAG_SUB2, "Back Spectrum Get 5000K Data");
                        temp = SPECTRUM_TEST_DATA_5000K_INDEX;
                    } else if (request.getMMICmd() == 5009) {
                        Log.i(TAG_SUB2, "Back Spectrum Get 6500K Data");
                        temp = SPECTRUM_TEST_DATA_6500K_INDEX;
                    } else if (request.getMMICmd() == 5010) {
                        Log.i(TAG_SUB2, "Back Spectrum Get 3000K Data");
                        temp = SPECTRUM_TEST_DATA_3000K_INDEX;
                    } else if (request.getMMICmd() == 5011) {
                        Log.i(TAG_SUB2, "Back Spectrum Get 4500K Data");
                        temp = SPECTRUM_TEST_DATA_4500K_INDEX;
                    } else {
                        Log.i(TAG_SUB2, "Back Spectrum Get 6000K Data");
                        temp = SPECTRUM_TEST_DATA_6000K_INDEX;
                    }
                    // Integer division truncates each average. For example, XL sums of 32768 * 5 =
                    // 163840 give 32768. Gain is sent as-is as the sixteenth value.
                    int[] tempData = {
                            mXLDataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mYDataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mZDataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mF1DataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mF2DataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mF3DataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mF4DataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mF5DataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mF6DataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mF7DataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mF8DataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mNIRDataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mVISDataSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mLuxMeanSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mCCTMeanSample / SPECTRUM_TEST_DATA_SAMPLE_NUM,
                            mGainSample
                    };
                    byte[] dataByte = Utils.toByteArray(tempData);
                    mMMiResponse.setCompatibleResponseData(dataByte);
                    // The same array that is sent back is also stored under the chosen
                    // light-source slot, and then the listener is released.
                    mSpectrumSensor.saveTestData(tempData, temp);
                    unregisterSpectrumSensor();
                    mMMiResponse.setResult(MMICommandResult.PASS);
                    mMMiResponse.setCompatibleResponseResult(true);
                    sendResponse(mMMiResponse);
                    return;
                } else {
                    if (mSpectrumensorTestStart){
                        Log.d(TAG_SUB2, "test data sampling ");
                    }
                    mMMiResponse.setResult(MMICommandResult.FAIL);
                    mMMiResponse.setCompatibleResponseResult(false);
                    sendResponse(mMMiResponse);
                    return;
                }


            // Returns the 6000K coefficients read from persisted storage, in the 28-entry layout
            // used by 4882 and 4884. The result is PASS only if a passing 6000K calibration was
            // recorded, while the compatible result reflects mResult.
            case 5013:
                Log.i(TAG_SUB2, String.format(Locale.US, "handleCommand cmd = 0x%s",
                        Integer.toHexString(mMMICmd)));
                int[] caliData6000K = new int[28];
                if (mSpectrumSensorCali6000KDone) {
                    Log.i(TAG_SUB2, "Back Spectrum Get 6000K Cali Data");
                    // If the stored string is null or does not parse, this returns an empty
                    // object; the first getInt then throws, the exception is caught, and every
                    // entry stays 0.
                    JSONObject jsonObject6000K = getCali6000KData(CALI_6000k_DATA_SENSOR_TYPE);
                    Log.d(TAG_SUB2, "cali data is " + jsonObject6000K.toString());
                    try {
                        caliData6000K[0] = jsonObject6000K.getInt("XL_cali_gain1");
                        caliData6000K[1] = jsonObject6000K.getInt("Y_cali_gain1");
                        caliData6000K[2] = jsonObject6000K.getInt("Z_cali_gain1");
                        caliData6000K[3] = jsonObject6000K.getInt("F1_cali_gain1");
                        caliData6000K[4] = jsonObject6000K.getInt("F2_cali_gain1");
                        caliData6000K[5] = jsonObject6000K.getInt("F3_cali_gain1");
                        caliData6000K[6] = jsonObject6000K.getInt("F4_cali_gain1");
                        caliData6000K[7] = jsonObject6000K.getInt("F5_cali_gain1");
                        caliData6000K[8] = jsonObject6000K.getInt("F6_cali_gain1");
                        caliData6000K[9] = jsonObject6000K.getInt("F7_cali_gain1");
                        caliData6000K[10] = jsonObject6000K.getInt("F8_cali_gain1");
                        caliData6000K[11] = jsonObject6000K.getInt("NIR_cali_gain1");
                        caliData6000K[12] = jsonObject6000K.getInt("VIS_cali_gain1");
                        caliData6000K[13] = jsonObject6000K.getInt("F_cali_gain1");

                        caliData6000K[14] = jsonObject6000K.getInt("XL_cali_gain2");
                        caliData6000K[15] = jsonObject6000K.getInt("Y_cali_gain2");
                        caliData6000K[16] = jsonObject6000K.getInt("Z_cali_gain2");
                        caliData6000K[17] = jsonObject6000K.getInt("F1_cali_gain2");
                        caliData6000K[18] = jsonObject6000K.getInt("F2_cali_gain2");
                        caliData6000K[19] = jsonObject6000K.getInt("F3_cali_gain2");
                        caliData6000K[20] = jsonObject6000K.getInt("F4_cali_gain2");
                        caliData6000K[21] = jsonObject6000K.getInt("F5_cali_gain2");
                        caliData6000K[22] = jsonObject6000K.getInt("F6_cali_gain2");
                        caliData6000K[23] = jsonObject6000K.getInt("F7_cali_gain2");
                        caliData6000K[24] = jsonObject6000K.getInt("F8_cali_gain2");
                        caliData6000K[25] = jsonObject6000K.getInt("NIR_cali_gain2");
                        caliData6000K[26] = jsonObject6000K.getInt("VIS_cali_gain2");
                        caliData6000K[27] = jsonObject6000K.getInt("F_cali_gain2");

                    } catch (JSONException e) {
                        Log.i(TAG_SUB2, e.getMessage());
                    }
                }
                byte[] dataTest6000K = Utils.toByteArray(caliData6000K);
                mMMiResponse.setCompatibleResponseData(dataTest6000K);
                mMMiResponse.setResult(mSpectrumSensorCali6000KDone ? MMICommandResult.PASS : MMICommandResult.FAIL);
                mMMiResponse.setCompatibleResponseResult(mResult);
                sendResponse(mMMiResponse);
                return;
            // Unknown commands get the reply built from the request, with nothing else changed.
            default:
                sendResponse(mMMiResponse);
                return;
        }
        sendResponse(mMMiResponse);
    }

    /**
     * Registers at the fastest rate the first time only; later calls return without doing anything
     * until unregisterSpectrumSensor clears the flag.
     */
    private void registerSpectrumSensor(SpectrumSensor pSpectrumSensor) {
        Log.i(TAG_SUB1, "registerListener");
        Log.i(TAG_SUB2, "registerListener");
        if (!mSpectrumSensorRegistered) {
            EngineerSensorManager.getInstance().registerListener(mSpectrumSensorEventListener, pSpectrumSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
            mSpectrumSensorRegistered = true;
        }
    }

    /**
     * Safe to call repeatedly because the flag makes every call after the first do nothing.
     */
    private void unregisterSpectrumSensor() {
        Log.i(TAG_SUB1, "registerListener");
        Log.i(TAG_SUB2, "registerListener");
        if (mSpectrumSensorRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSpectrumSensorEventListener);
            mSpectrumSensorRegistered = false;
        }
    }

    /**
     * Never returns null: a null or unparsable calibration string gives an empty JSONObject, so
     * callers must handle missing keys.
     */
    public JSONObject getCali6000KData(int sensorType) {
        String caliDataStr = OplusSensorFeatureHelper.getSensorCalibrationData(sensorType);
        Log.i(TAG_SUB2, String.format(Locale.US, "sensor : %d, caliDataStr = %s", sensorType,
                caliDataStr == null ? "null" : caliDataStr));
        JSONObject cali6000KData = new JSONObject();
        try {
            if (caliDataStr != null) {
                cali6000KData = new JSONObject(caliDataStr);
            }
        } catch (JSONException e) {
            Log.i(TAG_SUB2, e.getMessage());
        }
        return cali6000KData;
    }

    /**
     * type is passed straight to the calibration task. The commands pass 0 for the 3000K start and
     * 1 for the 6000K start.
     */
    private void CaliSpectrumSensor(RearRGBSensor rgbSensor, SpectrumSensor spectrumSensor, int type) {
        if ((rgbSensor != null) && (spectrumSensor != null)) {
            // On QCOM builds the rear RGB sensor is calibrated. Otherwise the spectrum sensor is
            // calibrated, and its listener is registered first because the calibration uses its
            // event stream.
            EngineerSensor engineerSensor = rgbSensor;
            if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                registerSpectrumSensor(spectrumSensor);
                engineerSensor = spectrumSensor;
            }
            new SensorCalibrateAsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Clearing mResult before the work starts keeps a result command from reading
                    // a previous run's pass while this one is in progress.
                    mResult = false;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    Log.i(TAG_SUB2, "calResut = " + result);
                    // 0 means the calibration passed
                    if (result.intValue() == 0) {
                        Log.i(TAG_SUB2, "Cali is Pass");
                        mResult = true;
                    } else {
                        Log.i(TAG_SUB2, "Cali is Fail");
                        mResult = false;
                    }
                }
            }.execute(engineerSensor, type);
            // PASS only means the calibration was started; the real outcome is reported later
            // through mResult. This path does not send the response, so the caller's final
            // sendResponse does.
            mMMiResponse.setResult(MMICommandResult.PASS);
            mMMiResponse.setCompatibleResponseResult(true);
        } else {
            // If either sensor is missing, the FAIL reply is sent here and mResult is left as it
            // was.
            mMMiResponse.setResult(MMICommandResult.FAIL);
            Log.i(TAG_SUB2, "RearRgbSensor or SpectrumSensor is NULL");
            sendResponse(mMMiResponse);
        }
    }

    /**
     * Timeouts take no action here: any registered listener stays registered and the stored state
     * is kept.
     */
    @Override
    protected void onMMIRequestTimeout(MMIRequest pRequest) {

    }

}
