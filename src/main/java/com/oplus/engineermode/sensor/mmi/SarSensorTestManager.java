/*
 * Runs the factory SAR proximity sensor test for the main and the down SAR sensor, driven by MMI
 * commands 6400 to 6403. Start registers sensor listeners that post each event to a private
 * handler thread. There, every channel is classed as FAR or NEAR and its calibration thresholds
 * are copied into a per-channel map and a flat int array. On the QCOM SEE architecture a log
 * sensor fills the same map and array instead. The result commands read the pass flag and the
 * array under a shared lock, and exit unregisters everything and saves the collected thresholds.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensor.sar.SarSensorInfo;
import com.oplus.engineermode.sensor.sar.SarSensorState;
import com.oplus.engineermode.sensor.sar.SarSensorTestState;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LogSensor;
import com.oplus.engineermode.sensornew.sensor.SarDownSensor;
import com.oplus.engineermode.sensornew.sensor.SarSensor;
import com.oplus.engineermode.testdata.data.sarsensortest.SarDownSensorTestData;
import com.oplus.engineermode.testdata.data.sarsensortest.SarSensorTestData;
import com.oplus.engineermode.testrecord.data.sarsensortest.SarSensorThreshold;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Command executor for the SAR MMI test; every handled request ends in exactly one sendResponse
 * call, either inside a result case or at the end of handleCommand.
 */
public class SarSensorTestManager extends CommandExcutor {
    private static final String TAG = "SarSensorTestManager";
    private static final String TAG_SUB1 = "SarSensorMMI_Test_Sar";
    /**
     * Reported as the first int of the 6400 start response: 2 when both the main and down SAR
     * sensors are supported, 1 when only one is.
     */
    private static final int SUPPORT_ONE_SAR_SENSOR = 1;
    private static final int SUPPORT_TWO_SAR_SENSOR = 2;

    private static final int CYCLE_DOWN_SAMPLE_THRESHOLD_EVENT = 100004;
    private static final int CYCLE_SAMPLE_THRESHOLD_EVENT = 100003;
    /**
     * Message.what codes the main and down sensor listeners post to SubHandler; each message
     * carries the SensorEvent that produced it as its obj.
     */
    private static final int CYCLE_DOWN_SAMPLE_EVENT = 100002;
    private static final int CYCLE_SAMPLE_EVENT = 100001;
    /**
     * Sampling rate passed to registerListener on MTK boards in place of the default value 2.
     */
    private static final int MTK_SAMPLING_RATE = 100000;

    private static final int SENSOR_ID_SENSOR_TYPE_SAR = 16;
    private static final int SENSOR_ID_SENSOR_TYPE_DOWN_SAR = 14;
    private static final int STRING_ID_LOG_SAR_PARAMETER_FAC = 21;

    private Sensor mSarDownSensorInstance;
    private Sensor mSarSensorInstance;
    private SarSensor mSarSensor;
    private SarDownSensor mSarDownSensor;
    private LogSensor mLogSensor;
    /**
     * Channel index to threshold maps, created only when the matching sensor is supported. The log
     * listener fills them (QCOM SEE) or SubHandler does (other platforms); 6400 clears them and
     * 6403 saves them.
     */
    private volatile Map<Integer /**Channel Index*/, SarSensorThreshold> mSarSensorChannelFacMap;
    private volatile Map<Integer /**Channel Index*/, SarSensorThreshold> mSarDownSensorChannelFacMap;
    /**
     * A channel counts as FAR only when its event value equals this range exactly; it stays 0.0 if
     * getSensor returned null in the constructor.
     */
    private float mSarSensorMaximumRange;
    private float mSarDownSensorMaximumRange;
    /**
     * One SarSensorInfo per channel, indexed by channel number, grown on the first event and
     * updated in place after that.
     */
    private List<SarSensorInfo> mSarSensorInfoList;
    private List<SarSensorInfo> mSarDownSensorInfoList;
    /**
     * Created by registerSarListener when any sensor exists, and set back to null by
     * unregisterSarListener after its looper quits.
     */
    private SubHandler mSarTestSubHandler;
    /**
     * Guards against registering or unregistering twice, so repeated 6400 or 6403 commands are
     * harmless.
     */
    private boolean mSarTestRigestered;
    /**
     * Taken from each sensor's event value length; both stay 0 for an absent sensor and are
     * reported as ints 1 and 2 of the start response.
     */
    private int mSarSensorChannelAmount = 0;
    private int mSarDownSensorChannelAmount = 0;

    /**
     * Pass verdicts computed on the handler thread after every sample and read by commands 6401
     * and 6402; 6400 resets them to false.
     */
    private boolean mResultDownSar = false;
    private boolean mResultSar = false;
    /**
     * Flat response arrays of length channelAmount * 4 + 1: element 0 is the channel amount, then
     * four ints per channel (far offset, far diff, near offset, near diff).
     */
    private int[] mSarResponseData;
    private int[] mSarDownResponseData;
    /**
     * Set to true while a result command copies the matching array, so every writer skips its
     * update until the flag drops back to false.
     */
    private boolean mSarResponseDataFlag = false;
    /**
     * Guards writes to both response arrays and their copy into a response, for both sensors.
     */
    private final Object mSarResponseLock = new Object();
    private boolean mSarDownResponseDataFlag = false;
    /**
     * Latest event per sensor, used by SubHandler as a fallback when a message arrives without an
     * event object.
     */
    private SensorEvent mSensorEvent;
    private SensorEvent mDownSensorEvent;

    /**
     * Main SAR listener: it only stores the event and hands it to SubHandler, so all channel
     * analysis runs on the handler thread.
     */
    private final SensorEventListener mSarSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "onSensorChanged : %s", Arrays.toString(event.values)));
            if (mSarSensor==null){
                return;
            }
            // Drops events from other sensor types that may reach this listener.
            if (event.sensor.getType() == mSarSensor.getSensorType()) {
                mSensorEvent = event;
                mSarTestSubHandler.sendMessage(mSarTestSubHandler.obtainMessage(CYCLE_SAMPLE_EVENT, event));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Down SAR listener; mirrors the main listener but posts CYCLE_DOWN_SAMPLE_EVENT and keeps the
     * latest event in mDownSensorEvent.
     */
    private final SensorEventListener mSarDownSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "down onSensorChanged : %s", Arrays.toString(event.values)));
            if (mSarDownSensor==null){
                return;
            }

            if (event.sensor.getType() == mSarDownSensor.getSensorType()) {
                mDownSensorEvent = event;
                mSarTestSubHandler.sendMessage(mSarTestSubHandler.obtainMessage(CYCLE_DOWN_SAMPLE_EVENT, event));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Log sensor listener, registered only on the QCOM SEE architecture. It reads factory
     * thresholds from log events rather than from the sensor's calibration JSON, and writes them
     * into the same maps and arrays SubHandler uses.
     */
    private final SensorEventListener mLogSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            // Log event values are read as [sensor id, string id, channel index, distance state
            // ordinal, diff threshold, offset threshold]; each float is truncated to int before
            // comparison.
            if (mLogSensor != null && event.sensor.getType() == mLogSensor.getSensorType()) {
                // 21 factory mode
                if (event.values.length >= 6) {
                    // sensor id 16 is the main SAR sensor, 14 the down SAR sensor
                    if ((int) event.values[0] == SENSOR_ID_SENSOR_TYPE_SAR && (int) event.values[1] == STRING_ID_LOG_SAR_PARAMETER_FAC) {
                        Log.i(TAG, String.format(Locale.US, "LogSensor sar onSensorChanged : %s", Arrays.toString(event.values)));
                        if (mSarSensorChannelFacMap != null) {
                            // Channel index from the event picks both the map key and the four-int
                            // block in the response array.
                            final int channelIndex = (int) event.values[2];
                            final int distanceState = (int) event.values[3];
                            final int diffThreshold = (int) event.values[4];
                            final int offsetThreshold = (int) event.values[5];
                            // Reuses the channel's existing threshold object, so a FAR report and
                            // a later NEAR report merge into one entry.
                            SarSensorThreshold sarSensorFacValue = mSarSensorChannelFacMap.get(channelIndex);

                            if (sarSensorFacValue == null) {
                                sarSensorFacValue = new SarSensorThreshold(channelIndex);
                            }

                            Log.i(TAG, "channelIndex is: " + channelIndex);
                            // The distance state arrives as a SarSensorState ordinal; any other
                            // value updates neither thresholds nor array, but the entry is still
                            // stored.
                            if (distanceState == SarSensorState.FAR.ordinal()) {
                                sarSensorFacValue.setFarDiffThreshold(diffThreshold);
                                sarSensorFacValue.setFarOffsetThreshold(offsetThreshold);
                                // The guard 4c+4 < 4n+1 lets only channel indexes below the
                                // channel amount write: with n = 2 the array length is 9, channel
                                // 1 writes indexes 5 to 8, and channel 2 (index 12) is skipped.
                                synchronized (mSarResponseLock) {
                                    if (!mSarResponseDataFlag && (channelIndex * 4 + 4 < (mSarSensorChannelAmount * 4 + 1) /* array len */)) {
                                        // For the main sensor's log reports, FAR puts the offset in
                                        // the channel's slot 1 and the diff in slot 2. NEAR puts the
                                        // offset in slot 3 and the diff in slot 4.
                                        mSarResponseData[channelIndex * 4 + 1] = offsetThreshold;
                                        mSarResponseData[channelIndex * 4 + 2] = diffThreshold;
                                    }
                                }
                            } else if (distanceState == SarSensorState.NEAR.ordinal()) {
                                sarSensorFacValue.setNearDiffThreshold(diffThreshold);
                                sarSensorFacValue.setNearOffsetThreshold(offsetThreshold);
                                synchronized (mSarResponseLock) {
                                    if (!mSarResponseDataFlag && (channelIndex * 4 + 4 < (mSarSensorChannelAmount * 4 + 1) /* array len */)) {
                                        mSarResponseData[channelIndex * 4 + 3] = offsetThreshold;
                                        mSarResponseData[channelIndex * 4 + 4] = diffThreshold;
                                    }
                                }
                            }

                            // Stores the object back, which is what adds a newly created channel
                            // entry to the map.
                            mSarSensorChannelFacMap.put(channelIndex, sarSensorFacValue);
                        }

                    } else if ((int) event.values[0] == SENSOR_ID_SENSOR_TYPE_DOWN_SAR && (int) event.values[1] == STRING_ID_LOG_SAR_PARAMETER_FAC) {
                        Log.i(TAG, String.format(Locale.US, "LogSensor sar down onSensorChanged : %s", Arrays.toString(event.values)));
                        // Down SAR branch; same layout and bound checks as the main branch,
                        // applied to mSarDownResponseData and mSarDownSensorChannelFacMap.
                        if (mSarDownSensorChannelFacMap != null) {
                            final int channelIndex = (int) event.values[2];
                            final int distanceState = (int) event.values[3];
                            final int diffThreshold = (int) event.values[4];
                            final int offsetThreshold = (int) event.values[5];
                            SarSensorThreshold sarSensorFacValue = mSarDownSensorChannelFacMap.get(channelIndex);

                            if (sarSensorFacValue == null) {
                                sarSensorFacValue = new SarSensorThreshold(channelIndex);
                            }

                            Log.i(TAG, "channelIndex is: " + channelIndex);
                            if (distanceState == SarSensorState.FAR.ordinal()) {
                                sarSensorFacValue.setFarDiffThreshold(diffThreshold);
                                sarSensorFacValue.setFarOffsetThreshold(offsetThreshold);
                                synchronized (mSarResponseLock) {
                                    // Same bound check against the down sensor's channel amount;
                                    // it is skipped while 6402 is copying this array.
                                    if (!mSarDownResponseDataFlag && (channelIndex * 4 + 4 < (mSarDownSensorChannelAmount * 4 + 1) /*array len*/ )) {
                                        mSarDownResponseData[channelIndex * 4 + 1] = offsetThreshold;
                                        mSarDownResponseData[channelIndex * 4 + 2] = diffThreshold;
                                    }
                                }
                            } else if (distanceState == SarSensorState.NEAR.ordinal()) {
                                sarSensorFacValue.setNearDiffThreshold(diffThreshold);
                                sarSensorFacValue.setNearOffsetThreshold(offsetThreshold);
                                synchronized (mSarResponseLock) {
                                    if (!mSarDownResponseDataFlag && (channelIndex * 4 + 4 < (mSarDownSensorChannelAmount * 4 + 1) /*array len */ )) {
                                        mSarDownResponseData[channelIndex * 4 + 3] = offsetThreshold;
                                        mSarDownResponseData[channelIndex * 4 + 4] = diffThreshold;
                                    }
                                }
                            }

                            // Stores the object back so a newly created down channel entry is
                            // kept.
                            mSarDownSensorChannelFacMap.put(channelIndex, sarSensorFacValue);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Looks up only the sensors the feature options report as supported, so every map, list and
     * array stays null for an unsupported sensor. The response arrays are sized here once and
     * never resized.
     */
    public SarSensorTestManager(Context context) {
        super(context);
        // Ensure is there sensor support
        if (SensorFeatureOptions.isSarSensorSupport()) {
            mSarSensor = (SarSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.SarSensor, true);
            mSarSensorChannelFacMap = new HashMap<>();
            mSarSensorInfoList = new ArrayList<>();
        } else {
            Log.i(TAG_SUB1, "SarSensor not support!");
        }
        if (SensorFeatureOptions.isLogSensorSupport()) {
            mLogSensor = (LogSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LogSensor, true);
        }

        // Ensure is there sensor support
        if (SensorFeatureOptions.isSarDownSensorSupport()) {
            mSarDownSensor = (SarDownSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.SarDownSensor, true);
            mSarDownSensorChannelFacMap = new HashMap<>();
            mSarDownSensorInfoList = new ArrayList<>();
        } else {
            Log.i(TAG_SUB1, "SarDownSensor not support!");
        }
        // A missing Android Sensor only leaves the maximum range at 0; the channel amount and
        // response array are still set up from the SarSensor wrapper.
        if (mSarSensor != null) {
            mSarSensorInstance = mSarSensor.getSensor();
            if (mSarSensorInstance != null) {
                mSarSensorMaximumRange = mSarSensorInstance.getMaximumRange();
                Log.i(TAG_SUB1, "sar sensor maximum range is " + mSarSensorMaximumRange);
            } else {
                Log.i(TAG_SUB1, "getSensor fail, sensor is null");
            }

            // One event value per channel, so a sensor reporting 3 values gets an array of 13: [3,
            // off0F, diff0F, off0N, diff0N, off1F, ...].
            mSarSensorChannelAmount = mSarSensor.getSensorEventValueLength();
            // first element holds the channel amount, then 4 values per channel
            mSarResponseData = new int[mSarSensorChannelAmount * 4 + 1];
            // Slot 0 is written once here and never overwritten, since channel blocks start at
            // index 1.
            mSarResponseData[0] = mSarSensorChannelAmount;
            Log.i(TAG_SUB1, "mSarSensorChannelAmount is " + mSarSensorChannelAmount);
        }

        if (mSarDownSensor != null) {
            mSarDownSensorInstance = mSarDownSensor.getSensor();
            if (mSarDownSensorInstance != null) {
                mSarDownSensorMaximumRange = mSarDownSensorInstance.getMaximumRange();
                Log.i(TAG_SUB1, "sar down sensor maximum range is " + mSarDownSensorMaximumRange);
            } else {
                Log.i(TAG_SUB1, "getSensor fail, down sensor is null");
            }

            // Same layout for the down sensor: a 2-value sensor gets a 9-element array starting
            // with 2.
            mSarDownSensorChannelAmount = mSarDownSensor.getSensorEventValueLength();
            // first element holds the channel amount, then 4 values per channel
            mSarDownResponseData = new int[mSarDownSensorChannelAmount * 4 + 1];
            mSarDownResponseData[0] = mSarDownSensorChannelAmount;
            Log.i(TAG_SUB1, "mSarDownSensorChannelAmount is " + mSarDownSensorChannelAmount);
        }
    }

    /**
     * Starts a dedicated handler thread and registers the available listeners on it.
     * mSarTestRigestered makes a second call a no-op until unregisterSarListener runs.
     */
    private void registerSarListener() {
        Log.i(TAG_SUB1, "registerListener");
        if (!mSarTestRigestered) {
            // Default rate 2 is used on all boards except MTK, which use MTK_SAMPLING_RATE.
            int samplingRate = 2;
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                samplingRate = MTK_SAMPLING_RATE;
            }
            Log.i(TAG_SUB1, "samplingRate is " + samplingRate);
            // The thread is created only when at least one sensor wrapper exists; otherwise
            // mSarTestSubHandler stays null.
            if (mSarSensor != null || mSarDownSensor != null || mLogSensor != null) {
                // sensor events are handled on a dedicated thread
                HandlerThread handlerThread = new HandlerThread("Sarsensor_MMI");
                handlerThread.start();
                mSarTestSubHandler = new SubHandler(handlerThread.getLooper());
            }

            if (mSarSensor != null) {
                // The handler is passed along with the listener, and it is also the target of the
                // CYCLE_* messages the listener posts.
                EngineerSensorManager.getInstance().registerListener(mSarSensorEventListener, mSarSensor,
                        samplingRate, mSarTestSubHandler);
                // Clears any leftover freeze from a previous run so sample data can be written
                // again.
                mSarResponseDataFlag = false;
            }

            if (mSarDownSensor != null) {
                EngineerSensorManager.getInstance().registerListener(mSarDownSensorEventListener, mSarDownSensor,
                        samplingRate, mSarTestSubHandler);
                mSarDownResponseDataFlag = false;
            }

            // The log listener is registered at rate 0 and only on QCOM SEE, while
            // unregisterSarListener removes it whenever mLogSensor exists.
            if (mLogSensor != null && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                EngineerSensorManager.getInstance().registerListener(mLogSensorEventListener, mLogSensor,
                        0, mSarTestSubHandler);
            }

            // Marked as registered even when no listener was attached, so a later unregister still
            // runs and resets state.
            mSarTestRigestered = true;
        }
    }

    /**
     * Removes every listener, then stops the handler thread; commands issued after this receive no
     * new samples.
     */
    private void unregisterSarListener() {
        Log.i(TAG_SUB1, "unregisterListener");
        if (mSarTestRigestered) {
            if (mSarSensor != null) {
                EngineerSensorManager.getInstance().unregisterListener(mSarSensorEventListener);
            }

            if (mSarDownSensor != null) {
                EngineerSensorManager.getInstance().unregisterListener(mSarDownSensorEventListener);
            }

            if (mLogSensor != null) {
                EngineerSensorManager.getInstance().unregisterListener(mLogSensorEventListener);
            }

            if (mSarTestSubHandler != null) {
                // quitSafely lets messages already due finish before the looper stops, and drops
                // any that are scheduled later.
                mSarTestSubHandler.getLooper().quitSafely();
                mSarTestSubHandler = null;
            }

            mSarTestRigestered = false;
        }
    }

    /**
     * Saves the main sensor's thresholds as SarSensorTestData, ordered by channel index 0 to
     * channelAmount - 1.
     */
    private void SaveSarTestData() {
        // With no map, or no threshold collected, a record with null thresholds is still saved.
        if (mSarSensorChannelFacMap == null || mSarSensorChannelFacMap.isEmpty()) {
            SarSensorTestData testData = new SarSensorTestData("SAR_SENSOR_TEST", true, null,
                    null);
            TestDataAssistant.saveTestData(testData);
            return;
        }
        // Keys outside 0..channelAmount-1 are never saved, and missing channels are skipped, so
        // the array can be shorter than the channel amount.
        final int channelAmount = mSarSensor.getSensorEventValueLength();
        List<SarSensorThreshold> sarSensorThresholdList = new ArrayList<>();
        for (int i = 0; i < channelAmount; i++) {
            if (mSarSensorChannelFacMap.containsKey(i)) {
                SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(i);
                if (sarSensorThreshold != null) {
                    sarSensorThresholdList.add(sarSensorThreshold);
                }
            }
        }
        // The array form of the list is passed as the last argument of the test data record.
        SarSensorTestData testData = new SarSensorTestData("SAR_SENSOR_TEST", true, null,
                sarSensorThresholdList.toArray(new SarSensorThreshold[0]));
        TestDataAssistant.saveTestData(testData);
    }

    /**
     * Down sensor counterpart of SaveSarTestData, producing SarDownSensorTestData.
     */
    private void SaveDownSarTestData() {
        if (mSarDownSensorChannelFacMap == null || mSarDownSensorChannelFacMap.isEmpty()) {
            SarDownSensorTestData testData = new SarDownSensorTestData("SAR_SENSOR_TEST", true, null,
                    null);
            TestDataAssistant.saveTestData(testData);
            return;
        }
        final int channelAmount = mSarDownSensor.getSensorEventValueLength();
        List<SarSensorThreshold> sarSensorThresholdList = new ArrayList<>();
        for (int i = 0; i < channelAmount; i++) {
            if (mSarDownSensorChannelFacMap.containsKey(i)) {
                SarSensorThreshold sarSensorThreshold = mSarDownSensorChannelFacMap.get(i);
                if (sarSensorThreshold != null) {
                    sarSensorThresholdList.add(sarSensorThreshold);
                }
            }
        }
        SarDownSensorTestData testData = new SarDownSensorTestData("SAR_SENSOR_TEST", true, null,
                sarSensorThresholdList.toArray(new SarSensorThreshold[0]));
        TestDataAssistant.saveTestData(testData);
    }

    /**
     * Dispatches on the MMI command number: 6400 start, 6401 main result, 6402 down result, 6403
     * exit. The result commands send and return early on a pass; all other paths fall through to
     * the single sendResponse at the end.
     */
    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);

        final int cmd = request.getMMICmd();
        String logMsg = new StringBuilder("handleCommand cmd = 0x")
                .append(Integer.toHexString(cmd)).toString();
        // Only case 6400 builds this array; the result cases send the shared response arrays
        // directly.
        int[] responseData;
        switch (cmd) {
            // Start: registers listeners, resets the per-run state, kicks off calibration and
            // reports which sensors and how many channels exist.
            case 6400: // sar test start
                Log.i(TAG_SUB1, logMsg);
                Log.i(TAG_SUB1, "Sar Sensor Test Start");
                if (SensorFeatureOptions.isSarSensorSupport() || SensorFeatureOptions.isSarDownSensorSupport()) {
                    // Listeners are registered before the lists and maps below are cleared, so the
                    // clearing also drops anything the first events already stored.
                    registerSarListener();
                    // Start response layout: [sensor count, main channel amount, down channel
                    // amount]; for example [2, 3, 2] for two sensors with 3 and 2 channels.
                    responseData = new int[3];
                    if (SensorFeatureOptions.isSarSensorSupport() && SensorFeatureOptions.isSarDownSensorSupport()) {
                        responseData[0] = SUPPORT_TWO_SAR_SENSOR;
                    } else {
                        responseData[0] = SUPPORT_ONE_SAR_SENSOR;
                    }
                    // Clears only the supported sensor's collections, because the other sensor's
                    // lists and maps are null.
                    if (SensorFeatureOptions.isSarSensorSupport()) {
                        mSarSensorInfoList.clear();
                        mSarSensorChannelFacMap.clear();
                        mResultSar = false;
                    }
                    if (SensorFeatureOptions.isSarDownSensorSupport()) {
                        mSarDownSensorInfoList.clear();
                        mSarDownSensorChannelFacMap.clear();
                        mResultDownSar = false;
                    }
                    responseData[1] = mSarSensorChannelAmount;
                    responseData[2] = mSarDownSensorChannelAmount;
                    // Calibration runs asynchronously per sensor, followed by a 50 ms sleep after
                    // each launch.
                    if (mSarSensor != null) {
                        // calibrate automatic
                        SensorCalibrateAsyncTask sensorSelfTestTool = new SensorCalibrateAsyncTask();
                        sensorSelfTestTool.execute(mSarSensor);
                        SystemClock.sleep(50);
                    }
                    if (mSarDownSensor != null) {
                        // calibrate automatic
                        SensorCalibrateAsyncTask sensorSelfTestTool = new SensorCalibrateAsyncTask();
                        sensorSelfTestTool.execute(mSarDownSensor);
                        SystemClock.sleep(50);
                    }

                    // The int array is converted to bytes with Utils.toByteArray before it is
                    // attached as the compatible response data.
                    response.setCompatibleResponseData(Utils.toByteArray(responseData));
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    Log.i(TAG_SUB1, "sar sensor not support!");
                    response.setResult(MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(false);
                }
                break;

            // Main result: PASS with the threshold array when the last analysed sample passed,
            // otherwise FAIL with no data.
            case 6401: // sar test result
                Log.i(TAG_SUB1, logMsg);
                Log.i(TAG_SUB1, "Sar Sensor Get Test Result");
                if (mResultSar) {
                    Log.i(TAG_SUB1, "Sar Sensor Test Pass");
                    // Raises the freeze flag before taking the lock, so samples handled during the
                    // copy leave the array untouched.
                    mSarResponseDataFlag = true;
                    synchronized (mSarResponseLock) {
                        response.setCompatibleResponseData(Utils.toByteArray(mSarResponseData));
                    }
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                    // Sends here and returns, so the common sendResponse below does not send a
                    // second reply.
                    sendResponse(response);
                    // Lifts the freeze only after the response is sent, letting later samples
                    // update the array again.
                    mSarResponseDataFlag = false;
                    return;
                } else {
                    Log.i(TAG_SUB1, "Sar Sensor Test Fail");
                    response.setResult(MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(false);
                }
                break;

            // Down result; same freeze, copy and send sequence as 6401, applied to the down
            // sensor's flag and array.
            case 6402: // down sar test result
                Log.i(TAG_SUB1, logMsg);
                Log.i(TAG_SUB1, "DownSar Sensor Get Test Result");
                if (mResultDownSar) {
                    Log.i(TAG_SUB1, "DownSar Sensor Test Pass");
                    mSarDownResponseDataFlag = true;
                    synchronized (mSarResponseLock) {
                        response.setCompatibleResponseData(Utils.toByteArray(mSarDownResponseData));
                    }
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                    sendResponse(response);
                    mSarDownResponseDataFlag = false;
                    return;
                } else {
                    Log.i(TAG_SUB1, "DownSar Sensor Test Fail");
                    response.setResult(MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(false);
                }
                break;

            // Exit: listeners are removed first so no new samples change the maps, then after a 50
            // ms pause both sensors' thresholds are saved.
            case 6403: // sar test exit
                Log.i(TAG_SUB1, logMsg);
                Log.i(TAG_SUB1, "Sar Sensor Test Exit");
                unregisterSarListener();
                SystemClock.sleep(50);
                SaveSarTestData();
                SaveDownSarTestData();
                response.setResult(MMICommandResult.PASS);
                response.setCompatibleResponseResult(true);
                break;
            // Unknown commands set no result, but the response built from the request is still
            // sent below.
            default:
        }

        // Reached by start, exit, failed result commands and unknown commands.
        sendResponse(response);
    }

    /**
     * Runs on the Sarsensor_MMI thread, and each message re-evaluates every channel of one sample
     * and recomputes the sensor's pass flag.
     */
    private class SubHandler extends Handler {

        SubHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Each case classifies the channels, updates the info list, optionally pulls
            // calibration thresholds, then recomputes the pass verdict.
            switch (message.what) {
                case CYCLE_SAMPLE_EVENT:
                    Log.i(TAG, "CYCLE_SAMPLE_EVENT received");
                    // Falls back to the last stored event when the message has no object.
                    SensorEvent event = (SensorEvent) message.obj;
                    if (event == null) {
                        event = mSensorEvent;
                    }
                    // The sample is processed only if it has at least one value per channel and
                    // the channel amount is positive; the verdict below is recomputed either way.
                    if (event != null && event.values.length >= mSarSensorChannelAmount
                            && mSarSensorChannelAmount > 0) {
                        for (int i = 0; i < mSarSensorChannelAmount; i++) {
                            SarSensorState distanceState;
                            // Exact float equality with the maximum range marks FAR; any other
                            // reading, even slightly lower, counts as NEAR.
                            if (event.values[i] == mSarSensorMaximumRange) {
                                distanceState = SarSensorState.FAR;
                            } else {
                                distanceState = SarSensorState.NEAR;
                            }
                            // On the first sample the list grows one entry per channel in order,
                            // so index i matches channel i; later samples only update the state.
                            if (mSarSensorInfoList.size() < mSarSensorChannelAmount) {
                                mSarSensorInfoList.add(new SarSensorInfo(distanceState, 0, 0));
                            } else {
                                mSarSensorInfoList.get(i).setDistanceState(distanceState);
                            }

                            // qualcomm platform has no need of this.
                            if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mSarSensorChannelFacMap != null) {
                                // On non-QCOM platforms the sensor's calibration JSON is read
                                // again for every channel of every sample, using keys sar_diff<i>
                                // and sar_offset<i>.
                                JSONObject calibrationFacData = mSarSensor.getSensorCalibrationData();
                                SarSensorThreshold sarSensorFacValue = mSarSensorChannelFacMap.get(i);
                                if (sarSensorFacValue == null) {
                                    sarSensorFacValue = new SarSensorThreshold(i);
                                }
                                if (distanceState == SarSensorState.FAR) {
                                    // Missing keys give diff -1 (explicit default) and offset 0
                                    // (optInt's default), both in the map and in the response
                                    // array.
                                    sarSensorFacValue.setFarDiffThreshold(calibrationFacData.optInt(
                                            String.format(Locale.US, "sar_diff%d", i), -1));
                                    sarSensorFacValue.setFarOffsetThreshold(calibrationFacData.optInt(
                                            String.format(Locale.US, "sar_offset%d", i)));
                                    synchronized (mSarResponseLock) {
                                        // Same layout and bound check as the log listener; FAR
                                        // fills slots 4i+1 and 4i+2 of the array.
                                        if (!mSarResponseDataFlag && (i * 4 + 4 < (mSarSensorChannelAmount * 4 + 1) /* array len */)) {
                                            mSarResponseData[i * 4 + 1] = calibrationFacData.optInt(
                                                    String.format(Locale.US, "sar_offset%d", i));
                                            mSarResponseData[i * 4 + 2] = calibrationFacData.optInt(
                                                    String.format(Locale.US, "sar_diff%d", i), -1);
                                        }
                                    }
                                } else if (distanceState == SarSensorState.NEAR) {
                                    sarSensorFacValue.setNearDiffThreshold(calibrationFacData.optInt(
                                            String.format(Locale.US, "sar_diff%d", i), -1));
                                    sarSensorFacValue.setNearOffsetThreshold(calibrationFacData.optInt(
                                            String.format(Locale.US, "sar_offset%d", i)));
                                    synchronized (mSarResponseLock) {
                                        if (!mSarResponseDataFlag && (i * 4 + 4 < (mSarSensorChannelAmount * 4 + 1) /* array len */)) {
                                            mSarResponseData[i * 4 + 3] = calibrationFacData.optInt(
                                                    String.format(Locale.US, "sar_offset%d", i));
                                            mSarResponseData[i * 4 + 4] = calibrationFacData.optInt(
                                                    String.format(Locale.US, "sar_diff%d", i), -1);
                                        }
                                    }
                                }
                                // Stores the object back so a new channel's entry is kept across
                                // samples.
                                mSarSensorChannelFacMap.put(i, sarSensorFacValue);
                            }
                        }
                    }
                    // Passes only if the list is non-empty and every channel's test state is PASS;
                    // the non-short-circuit & still logs every channel.
                    boolean passAnalysis = !mSarSensorInfoList.isEmpty();
                    for (int j = 0; j < mSarSensorInfoList.size(); j++) {
                        passAnalysis = passAnalysis & (mSarSensorInfoList.get(j).getTestState() == SarSensorTestState.PASS);
                        Log.d(TAG, "mResultSar " + j + " :" + passAnalysis);
                    }
                    // Overwritten on every sample, so a later failing sample can turn a passed
                    // result back to false before 6401 reads it.
                    mResultSar = passAnalysis;
                    break;
                case CYCLE_DOWN_SAMPLE_EVENT:
                    Log.i(TAG, "CYCLE_DOWN_SAMPLE_EVENT received");
                    // Down sensor counterpart of the main case, with the same fallback to the last
                    // stored event.
                    SensorEvent downEvent = (SensorEvent) message.obj;
                    if (downEvent == null) {
                        downEvent = mDownSensorEvent;
                    }
                    if (downEvent != null && downEvent.values.length >= mSarDownSensorChannelAmount
                            && mSarDownSensorChannelAmount > 0) {
                        for (int i = 0; i < mSarDownSensorChannelAmount; i++) {
                            SarSensorState distanceState;
                            // Same exact-equality FAR rule, compared with the down sensor's own
                            // maximum range.
                            if (downEvent.values[i] == mSarDownSensorMaximumRange) {
                                distanceState = SarSensorState.FAR;
                            } else {
                                distanceState = SarSensorState.NEAR;
                            }
                            if (mSarDownSensorInfoList.size() < mSarDownSensorChannelAmount) {
                                mSarDownSensorInfoList.add(new SarSensorInfo(distanceState, 0, 0));
                            } else {
                                mSarDownSensorInfoList.get(i).setDistanceState(distanceState);
                            }

                            // qualcomm platform has no need of this.
                            if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mSarDownSensorChannelFacMap != null) {
                                // Calibration JSON of the down sensor, with the same key names and
                                // defaults as the main sensor.
                                JSONObject calibrationFacData = mSarDownSensor.getSensorCalibrationData();
                                SarSensorThreshold sarSensorFacValue = mSarDownSensorChannelFacMap.get(i);
                                if (sarSensorFacValue == null) {
                                    sarSensorFacValue = new SarSensorThreshold(i);
                                }
                                if (distanceState == SarSensorState.FAR) {
                                    sarSensorFacValue.setFarDiffThreshold(calibrationFacData.optInt(
                                            String.format(Locale.US, "sar_diff%d", i), -1));
                                    sarSensorFacValue.setFarOffsetThreshold(calibrationFacData.optInt(
                                            String.format(Locale.US, "sar_offset%d", i)));
                                    synchronized (mSarResponseLock) {
                                        if (!mSarDownResponseDataFlag && (i * 4 + 4 < (mSarDownSensorChannelAmount * 4 + 1) /*array len*/)) {
                                            mSarDownResponseData[i * 4 + 1] = calibrationFacData.optInt(
                                                    String.format(Locale.US, "sar_offset%d", i));
                                            mSarDownResponseData[i * 4 + 2] = calibrationFacData.optInt(
                                                    String.format(Locale.US, "sar_diff%d", i), -1);
                                        }
                                    }
                                } else if (distanceState == SarSensorState.NEAR) {
                                    sarSensorFacValue.setNearDiffThreshold(calibrationFacData.optInt(
                                            String.format(Locale.US, "sar_diff%d", i), -1));
                                    sarSensorFacValue.setNearOffsetThreshold(calibrationFacData.optInt(
                                            String.format(Locale.US, "sar_offset%d", i)));
                                    synchronized (mSarResponseLock) {
                                        if (!mSarDownResponseDataFlag && (i * 4 + 4 < (mSarDownSensorChannelAmount * 4 + 1) /* array len */)) {
                                            mSarDownResponseData[i * 4 + 3] = calibrationFacData.optInt(
                                                    String.format(Locale.US, "sar_offset%d", i));
                                            mSarDownResponseData[i * 4 + 4] = calibrationFacData.optInt(
                                                    String.format(Locale.US, "sar_diff%d", i), -1);
                                        }
                                    }
                                }
                                mSarDownSensorChannelFacMap.put(i, sarSensorFacValue);
                            }
                        }
                    }
                    // Starts as false only for an empty list; channels masked below never lower
                    // it.
                    boolean passDownAnalysis = !mSarDownSensorInfoList.isEmpty();
                    for (int k = 0; k < mSarDownSensorInfoList.size(); k++) {

                        // Bit k of the down sensor's mask marks channel k as unused: with mask
                        // 0b10 channel 1 only gets the no-use tip and is left out of the verdict,
                        // so channel 0 alone decides it.
                        if (((mSarDownSensor.getNotNeedSarSensorChannelDate() >> k) & 0x01) == 1) {
                            mSarDownSensorInfoList.get(k).setNoUseChannelTips(true);
                            continue;
                        }

                        passDownAnalysis = passDownAnalysis & (mSarDownSensorInfoList.get(k).getTestState() == SarSensorTestState.PASS);
                        Log.d(TAG, "mResultDownSar " + k + " :" + passDownAnalysis);
                    }
                    // Read by command 6402; like the main verdict, it reflects only the most
                    // recent sample.
                    mResultDownSar = passDownAnalysis;
                    break;
                default:
            }
        }
    }

}
