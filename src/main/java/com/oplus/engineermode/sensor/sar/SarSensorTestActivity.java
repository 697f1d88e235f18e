/*
 * Runs an interactive test of the SAR sensor, or of the down SAR sensor, and shows each channel's
 * near/far state, diff, offset and thresholds in a list. A sensor listener stores the newest SAR
 * event. On QCOM SEE builds it also parses log-sensor events into two concurrent maps, one for
 * per-channel diff/offset and one for thresholds. It then posts CYCLE_SAMPLE_EVENT to
 * SampleHandler, which runs on its own HandlerThread. The handler rebuilds the SarSensorInfo list
 * from the event, the maps or the calibration JSON, and refreshes the list on the UI thread. It
 * reports a pass once every channel that is not masked out reaches PASS. On MTK boards the handler
 * re-posts itself every 100 ms, and onStop saves whatever thresholds were collected as
 * SarSensorTestData.
 */
package com.oplus.engineermode.sensor.sar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LogSensor;
import com.oplus.engineermode.sensornew.sensor.SarDownSensor;
import com.oplus.engineermode.sensornew.sensor.SarSensor;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.testdata.data.sarsensortest.SarSensorTestData;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.data.sarsensortest.SarSensorThreshold;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Test activity that also acts as the click listener for the pass, reset and fail buttons, which
 * are wired only when running inside a model test.
 */
public class SarSensorTestActivity extends ModelTestItemBaseActivity implements View.OnClickListener {

    private static final String TAG = "SarSensorTestActivity";

    private ListView mSarSensorChannelInfoListView;
    /**
     * Rows shown by the adapter, one per channel. The list is filled and cleared only on the
     * sampling thread (loadSarSensorInfo and the clear posted by registerListener), and the
     * adapter is notified afterwards on the UI thread.
     */
    private List<SarSensorInfo> mSarSensorInfoList;
    private SarSensorChannelAdapter mSarSensorChannelAdapter;
    private SampleHandler mSampleHandler;
    /**
     * Newest event from the SAR sensor itself, never from the log sensor. It is written on the
     * sensor callback thread and read on the sampling thread, hence volatile. While it is null the
     * handler ignores every sample message, and onResume resets it to null.
     */
    private volatile SensorEvent mSarSensorEvent;
    private SarSensor mSarSensor;
    /**
     * Reference value for distance readings: a reading equal to this is treated as FAR, and any
     * other value as NEAR.
     */
    private float mSarSensorMaximumRange;
    private TextView mResultTv;
    /**
     * Keeps registerListener and unregisterListener idempotent, so repeated calls from onCreate,
     * onResume and the menu do not register twice.
     */
    private boolean mListenerRegistered;
    /**
     * Set in onPause and cleared in onResume. While true, both the listener and the handler drop
     * incoming data.
     */
    private boolean mTestExit;

    private LogSensor mLogSensor;
    /**
     * Channel index mapped to {diff, offset}, filled from log-sensor parameter events. It is
     * created only on QCOM SEE builds and is replaced with an empty map on each registration, so
     * readings from a previously selected sensor do not survive.
     */
    private volatile Map<Integer, float[]> mSarSensorChannelInfoMap;
    /**
     * Channel index mapped to its far/near diff and offset thresholds, filled from FAC log events
     * or from MTK calibration JSON. It is recreated on every registration and read by onStop.
     */
    private volatile Map<Integer, SarSensorThreshold> mSarSensorChannelFacMap;

    private static final int CYCLE_SAMPLE_EVENT = 100001;
    /**
     * Positions inside the float[] pairs stored in mSarSensorChannelInfoMap: the diff is element 0
     * and the offset is element 1.
     */
    private static final int SAR_SENSOR_DIFF_INDEX = 0;
    private static final int SAR_SENSOR_OFFSET_INDEX = 1;
    /**
     * Compared against values[0] of a log-sensor event to keep only entries from the SAR and down
     * SAR sensors.
     */
    private static final int SENSOR_ID_SENSOR_TYPE_DOWN_SAR = 14;
    private static final int SENSOR_ID_SENSOR_TYPE_SAR = 16;
    /**
     * Compared against values[1] of a log-sensor event to choose how values[2..5] are interpreted.
     */
    private static final int STRING_ID_LOG_SAR_PARAMETER = 16;
    private static final int STRING_ID_LOG_SAR_EXT_PARAMETER = 17;
    private static final int STRING_ID_LOG_DOWN_SAR_PARAMETER = 14;
    private static final int STRING_ID_LOG_SAR_PARAMETER_FAC = 21;
    /**
     * Number of floats per channel pair; in the dual-SAR layout it is also the number of channels
     * read.
     */
    private static final int SAR_SENSOR_INFO_LENGTH = 2;
    private static final int SAR_SENSOR_CHANNEL_1 = 0;
    private static final int SAR_SENSOR_CHANNEL_2 = 1;
    private static final int SAR_SENSOR_CHANNEL_3 = 2;
    private static final int SAR_SENSOR_CHANNEL_4 = 3;
    /**
     * Key in the calibration JSON whose integer value is a bitmask of the channels and distance
     * states to record.
     */
    private static final String MTK_SAR_NEAR_FAR_NEAR_FLAG = "sar_far_near";
    /**
     * Channel n (counted from 0) uses bit 2n for FAR and bit 2n+1 for NEAR; for example 0x5
     * selects channel 1 FAR and channel 2 FAR.
     */
    private static final int MTK_SAR_SENSOR_CHANNEL_1_FAR = 0x1;
    private static final int MTK_SAR_SENSOR_CHANNEL_1_NEAR = 0x2;
    private static final int MTK_SAR_SENSOR_CHANNEL_2_FAR = 0x4;
    private static final int MTK_SAR_SENSOR_CHANNEL_2_NEAR = 0x8;
    private static final int MTK_SAR_SENSOR_CHANNEL_3_FAR = 0x10;
    private static final int MTK_SAR_SENSOR_CHANNEL_3_NEAR = 0x20;
    private static final int MTK_SAR_SENSOR_CHANNEL_4_FAR = 0x40;
    private static final int MTK_SAR_SENSOR_CHANNEL_4_NEAR = 0x80;
    /**
     * Registration rate used instead of SENSOR_DELAY_UI on MTK boards.
     */
    private static final int MTK_SAMPLING_RATE = 100000;
    /**
     * Delay in milliseconds before the MTK sampling loop posts its next CYCLE_SAMPLE_EVENT.
     */
    private static final int MTK_SAMPLING_DELAY = 100;

    /**
     * Shared listener for both the SAR sensor and the log sensor; the sensor type of each event
     * decides which branch runs.
     */
    private final SensorEventListener mSarSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "onSensorChanged : %s", Arrays.toString(event.values)));
            if (mSarSensor == null) {
                return;
            }
            if (mTestExit) {
                return;
            }

            // SAR event: keep it as the newest sample and hand it to the sampling thread as
            // msg.obj. On MTK boards the thresholds are refreshed from calibration data first, so
            // that the handler sees them.
            if (event.sensor.getType() == mSarSensor.getSensorType()) {
                mSarSensorEvent = event;
                if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    pollMtkSarOffsetAndDiff(null);
                }
                mSampleHandler.sendMessage(mSampleHandler.obtainMessage(CYCLE_SAMPLE_EVENT, event));
            } else if (mLogSensor != null && event.sensor.getType() == mLogSensor.getSensorType()
                    && event.values.length >= 6) {
                int sensorType = (int)event.values[0];
                if (sensorType != SENSOR_ID_SENSOR_TYPE_SAR && sensorType != SENSOR_ID_SENSOR_TYPE_DOWN_SAR) {
                    return;
                }

                // For parameter events, values[2] and values[3] are the diff and offset of the
                // first channel of the pair, and values[4] and values[5] those of the second. For
                // example, {16, 16, 120, 300, 80, 250} stores {120, 300} for channel 0 and {80,
                // 250} for channel 1.
                int logType = (int)event.values[1];
                if(logType == STRING_ID_LOG_SAR_PARAMETER || logType == STRING_ID_LOG_DOWN_SAR_PARAMETER){
                    if (mSarSensorChannelInfoMap != null) {
                        mSarSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_1, new float[] {event.values[2], event.values[3]});
                        mSarSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_2, new float[] {event.values[4], event.values[5]});
                    }
                }else if(logType == STRING_ID_LOG_SAR_EXT_PARAMETER){
                    if (mSarSensorChannelInfoMap != null) {
                        mSarSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_3, new float[] {event.values[2], event.values[3]});
                        mSarSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_4, new float[] {event.values[4], event.values[5]});
                    }
                }else if(logType == STRING_ID_LOG_SAR_PARAMETER_FAC){
                    if (mSarSensorChannelFacMap != null) {
                        int channelIndex = (int)event.values[2];
                        int distance = (int)event.values[3];
                        int farDiffThresh = (int)event.values[4];
                        int farOffsetThresh = (int)event.values[5];
                        SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(channelIndex);
                        // The first event for a channel creates its entry; later events update the
                        // same object. The entry is put back even when the distance matches
                        // neither state.
                        if(sarSensorThreshold == null){
                            sarSensorThreshold = new SarSensorThreshold(channelIndex);
                        }
                        if(distance == SarSensorState.FAR.ordinal()){
                            sarSensorThreshold.setFarDiffThreshold(farDiffThresh);
                            sarSensorThreshold.setFarOffsetThreshold(farOffsetThresh);
                        }else if(distance == SarSensorState.NEAR.ordinal()) {
                            sarSensorThreshold.setNearDiffThreshold(farDiffThresh);
                            sarSensorThreshold.setNearOffsetThreshold(farOffsetThresh);
                        }
                        mSarSensorChannelFacMap.put(channelIndex,sarSensorThreshold);
                    }
                }
                // Posted with no event, so the handler falls back to mSarSensorEvent. This does
                // nothing until at least one SAR event has arrived.
                mSampleHandler.sendMessage(mSampleHandler.obtainMessage(CYCLE_SAMPLE_EVENT, null));
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    /**
     * Merges one far or near threshold pair into the channel's entry, creating the entry if
     * needed, in the same way as the FAC log branch. It does nothing before the map exists, that
     * is, before the first registration.
     */
    private void saveMtkSarTestChangeRecord(int channelIndex, int distance, int farDiffThresh, int farOffsetThresh) {
        if (mSarSensorChannelFacMap != null) {
            SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(channelIndex);
            if(sarSensorThreshold == null){
                sarSensorThreshold = new SarSensorThreshold(channelIndex);
            }
            if(distance == SarSensorState.FAR.ordinal()){
                sarSensorThreshold.setFarDiffThreshold(farDiffThresh);
                sarSensorThreshold.setFarOffsetThreshold(farOffsetThresh);
            }else if(distance == SarSensorState.NEAR.ordinal()) {
                sarSensorThreshold.setNearDiffThreshold(farDiffThresh);
                sarSensorThreshold.setNearOffsetThreshold(farOffsetThresh);
            }
            mSarSensorChannelFacMap.put(channelIndex,sarSensorThreshold);
        }
    }


    /**
     * For each set bit in the sar_far_near mask whose channel lies within the sensor's channel
     * count, records that channel's current sar_diffN (default -1) and sar_offsetN (default 0 from
     * optInt) as its FAR or NEAR thresholds. For example, a mask of 0x3 on a two-channel sensor
     * writes the same diff and offset into both the far and near pairs of channel 0. A null
     * argument means the calibration data is fetched fresh.
     */
    private void pollMtkSarOffsetAndDiff(JSONObject calibrationData){
        if(calibrationData == null){
            calibrationData = mSarSensor.getSensorCalibrationData();
        }
        // Caps each bit check, so mask bits for channels the sensor does not have are ignored.
        int channelSize = mSarSensor.getSensorEventValueLength();

        if(calibrationData.has(MTK_SAR_NEAR_FAR_NEAR_FLAG)){
            int farNearFlag =  calibrationData.optInt(MTK_SAR_NEAR_FAR_NEAR_FLAG);
            if((farNearFlag & MTK_SAR_SENSOR_CHANNEL_1_FAR) == MTK_SAR_SENSOR_CHANNEL_1_FAR && channelSize > 0){
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_1, SarSensorState.FAR.ordinal(),
                        calibrationData.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_1),-1),
                        calibrationData.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_1)));
            }
            if((farNearFlag & MTK_SAR_SENSOR_CHANNEL_2_FAR) == MTK_SAR_SENSOR_CHANNEL_2_FAR && channelSize > 1){
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_2, SarSensorState.FAR.ordinal(),
                        calibrationData.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_2),-1),
                        calibrationData.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_2)));
            }
            if((farNearFlag & MTK_SAR_SENSOR_CHANNEL_3_FAR) == MTK_SAR_SENSOR_CHANNEL_3_FAR && channelSize > 2){
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_3, SarSensorState.FAR.ordinal(),
                        calibrationData.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_3),-1),
                        calibrationData.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_3)));
            }
            if((farNearFlag & MTK_SAR_SENSOR_CHANNEL_4_FAR) == MTK_SAR_SENSOR_CHANNEL_4_FAR && channelSize > 3){
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_4, SarSensorState.FAR.ordinal(),
                            calibrationData.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_4),-1),
                            calibrationData.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_4)));
            }


            if((farNearFlag & MTK_SAR_SENSOR_CHANNEL_1_NEAR) == MTK_SAR_SENSOR_CHANNEL_1_NEAR && channelSize > 0){
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_1, SarSensorState.NEAR.ordinal(),
                        calibrationData.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_1),-1),
                        calibrationData.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_1)));
            }
            if((farNearFlag & MTK_SAR_SENSOR_CHANNEL_2_NEAR) == MTK_SAR_SENSOR_CHANNEL_2_NEAR && channelSize > 1){
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_2, SarSensorState.NEAR.ordinal(),
                        calibrationData.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_2),-1),
                        calibrationData.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_2)));
            }
            if((farNearFlag & MTK_SAR_SENSOR_CHANNEL_3_NEAR) == MTK_SAR_SENSOR_CHANNEL_3_NEAR && channelSize > 2){
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_3, SarSensorState.NEAR.ordinal(),
                        calibrationData.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_3),-1),
                        calibrationData.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_3)));
            }
            if((farNearFlag & MTK_SAR_SENSOR_CHANNEL_4_NEAR) == MTK_SAR_SENSOR_CHANNEL_4_NEAR && channelSize > 3){
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_4, SarSensorState.NEAR.ordinal(),
                        calibrationData.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_4),-1),
                        calibrationData.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_4)));
            }

        }else{
            Log.i(TAG,"has no "+MTK_SAR_NEAR_FAR_NEAR_FLAG);
        }
    }

    /**
     * Updates mSarSensorInfoList from one SAR event. Which layout is used is decided by the
     * feature options and the channel support flags of the sensor. Rows are created on the first
     * event and updated in place afterwards, so the adapter keeps showing the same objects.
     */
    private void loadSarSensorInfo(SensorEvent event) {
        if (SensorFeatureOptions.isDualSarSensor()) {
            // Dual-SAR layout: values[0] is one distance shared by both channels, and channel i
            // has its diff at values[2i+1] and its offset at values[2i+2]. For example, {max, 30,
            // 500, 40, 600} gives channel 0 diff 30 and offset 500, channel 1 diff 40 and offset
            // 600, both FAR.
            if (event.values.length >= 5) {
                SarSensorState sarSensorState =
                        event.values[0] == mSarSensorMaximumRange ? SarSensorState.FAR : SarSensorState.NEAR;
                if (mSarSensorInfoList.isEmpty()) {
                    for (int i = 0; i < SAR_SENSOR_INFO_LENGTH; i++) {
                        SarSensorInfo sarSensorInfo = new SarSensorInfo(sarSensorState, (int)event.values[SAR_SENSOR_INFO_LENGTH * i + 2],
                                (int)event.values[SAR_SENSOR_INFO_LENGTH * i + 1]);
                        sarSensorInfo.setTestAmount(mSarSensor.getTestRound());
                        mSarSensorInfoList.add(sarSensorInfo);
                    }
                } else {
                    for (int i = 0; i < SAR_SENSOR_INFO_LENGTH; i++) {
                        mSarSensorInfoList.get(i).setDistanceState(sarSensorState);
                        mSarSensorInfoList.get(i).setOffset((int)event.values[SAR_SENSOR_INFO_LENGTH * i + 2]);
                        mSarSensorInfoList.get(i).setDiff((int)event.values[SAR_SENSOR_INFO_LENGTH * i + 1]);
                    }
                }
            }
        } else if((mSarSensor.isSingleSensor() || mSarSensor.isQuadrupleChannelSupport() || mSarSensor.isTripleChannelSupport() || mSarSensor.isDualChannelSupport())) {
            // Multi-channel layout: values[channelIndex] is that channel's own distance. Events
            // shorter than the channel count are ignored entirely.
            int channelSize = mSarSensor.getSensorEventValueLength();
            if (event.values.length >= channelSize) {
                for(int channelIndex = 0; channelIndex < channelSize; channelIndex++) {
                    SarSensorState sarSensorState =
                            event.values[channelIndex] == mSarSensorMaximumRange ? SarSensorState.FAR : SarSensorState.NEAR;
                    // Adds one row per index until the list reaches channelSize. Because
                    // registerListener clears the list, row i stays aligned with channel i.
                    if(mSarSensorInfoList.size() < channelSize){
                        SarSensorInfo sarSensorInfo = new SarSensorInfo();
                        sarSensorInfo.setTestAmount(mSarSensor.getTestRound());
                        mSarSensorInfoList.add(sarSensorInfo);
                    }
                    // On QCOM SEE builds, diff and offset come from the log-sensor map. A
                    // channel's state and values stay unchanged until a log event for that channel
                    // has arrived.
                    if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        if (mSarSensorChannelInfoMap != null) {
                            float[] sarChannelInfo = mSarSensorChannelInfoMap.get(channelIndex);
                            if (sarChannelInfo != null && sarChannelInfo.length == SAR_SENSOR_INFO_LENGTH) {
                                mSarSensorInfoList.get(channelIndex).setDistanceState(sarSensorState);
                                mSarSensorInfoList.get(channelIndex).setOffset((int)sarChannelInfo[SAR_SENSOR_OFFSET_INDEX]);
                                mSarSensorInfoList.get(channelIndex).setDiff((int)sarChannelInfo[SAR_SENSOR_DIFF_INDEX]);
                            }
                        }
                        // Copies all four thresholds only when the FAC map already holds an entry
                        // for this channel.
                        if (mSarSensorChannelFacMap != null){
                            SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(channelIndex);
                            SarSensorInfo sarSensorInfo = mSarSensorInfoList.get(channelIndex);
                            if(sarSensorInfo != null && sarSensorThreshold != null){
                                sarSensorInfo.setFarDiffThreshold(sarSensorThreshold.getFarDiffThreshold());
                                sarSensorInfo.setFarOffsetThreshold(sarSensorThreshold.getFarOffsetThreshold());
                                sarSensorInfo.setNearDiffThreshold(sarSensorThreshold.getNearDiffThreshold());
                                sarSensorInfo.setNearOffsetThreshold(sarSensorThreshold.getNearOffsetThreshold());
                            }
                        }
                    } else {
                        // On other builds, offset and diff are read from calibration JSON keys
                        // suffixed with the channel index, with defaults of 0 and -1. The same
                        // JSON is then passed to pollMtkSarOffsetAndDiff, which runs once per
                        // channel, so the thresholds copied below reflect this reading.
                        JSONObject calibrationData = mSarSensor.getSensorCalibrationData();
                        mSarSensorInfoList.get(channelIndex).setDistanceState(sarSensorState);
                        mSarSensorInfoList.get(channelIndex).setOffset(calibrationData.optInt(String.format(Locale.US, "sar_offset%d", channelIndex)));
                        mSarSensorInfoList.get(channelIndex).setDiff(calibrationData.optInt(String.format(Locale.US, "sar_diff%d", channelIndex),-1));
                        pollMtkSarOffsetAndDiff(calibrationData);
                        if (mSarSensorChannelFacMap != null){
                            SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(channelIndex);
                            SarSensorInfo sarSensorInfo = mSarSensorInfoList.get(channelIndex);
                            if(sarSensorInfo != null && sarSensorThreshold != null){
                                sarSensorInfo.setFarDiffThreshold(sarSensorThreshold.getFarDiffThreshold());
                                sarSensorInfo.setFarOffsetThreshold(sarSensorThreshold.getFarOffsetThreshold());
                                sarSensorInfo.setNearDiffThreshold(sarSensorThreshold.getNearDiffThreshold());
                                sarSensorInfo.setNearOffsetThreshold(sarSensorThreshold.getNearOffsetThreshold());
                            }
                        }
                    }
                }
            }
        } else {
            // Fallback single-channel layout: values[0] is the distance, values[1] the diff and
            // values[2] the offset, kept in a single row.
            if (event.values.length >= 3) {
                float distance = event.values[0];
                int offset = (int)event.values[2];
                int diff = (int)event.values[1];
                SarSensorState sarSensorState =
                    distance == mSarSensorMaximumRange ? SarSensorState.FAR : SarSensorState.NEAR;
                if (mSarSensorInfoList.isEmpty()) {
                    SarSensorInfo sarSensorInfo = new SarSensorInfo(sarSensorState, offset, diff);
                    sarSensorInfo.setTestAmount(mSarSensor.getTestRound());
                    mSarSensorInfoList.add(sarSensorInfo);
                } else {
                    mSarSensorInfoList.get(0).setDistanceState(sarSensorState);
                    mSarSensorInfoList.get(0).setOffset(offset);
                    mSarSensorInfoList.get(0).setDiff(diff);
                }
            }
        }
        // Runs even when the event was too short to update anything.
        refreshDataSheet();
    }

    /**
     * Called from the sampling thread, so the adapter notification is posted to the UI thread.
     */
    private void refreshDataSheet() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSarSensorChannelAdapter != null) {
                    mSarSensorChannelAdapter.notifyDataSetChanged();
                }
                if (mSarSensorChannelAdapter != null) {
                    mSarSensorChannelInfoListView.invalidate();
                }
            }
        });
    }

    /**
     * The log sensor is loaded before the SAR sensor because registerListener hands mLogSensor to
     * the manager on QCOM SEE builds. The SAR sensor takes precedence over the down SAR sensor
     * when both are supported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sar_sensor_test_layout);
        mSarSensorChannelInfoListView = findViewById(R.id.sar_sensor_channel_info_lv);
        mResultTv = findViewById(R.id.result_tv);
        if (!isInModelTest()) {
            RelativeLayout judgetmentLayout = (RelativeLayout)findViewById(R.id.judgetment_layout);
            if (judgetmentLayout != null) {
                judgetmentLayout.setVisibility(View.GONE);
            }
        } else {
            initResources();
        }

        if (SensorFeatureOptions.isLogSensorSupport()) {
            mLogSensor = (LogSensor)EngineerSensorManager.getInstance().getEngineerSensor(
                EngineerSensorType.LogSensor, true);
        }

        if (SensorFeatureOptions.isSarSensorSupport()) {
            loadSarSensor();
        } else if (SensorFeatureOptions.isSarDownSensorSupport()) {
            loadDownSarSensor();
        }
        // List and adapter are created after the sensor is loaded. The list clear posted by
        // registerListener is skipped here because mSampleHandler does not exist yet.
        mSarSensorInfoList = new ArrayList<>();
        mSarSensorChannelAdapter = new SarSensorChannelAdapter(mSarSensorInfoList, this);
        mSarSensorChannelInfoListView.setAdapter(mSarSensorChannelAdapter);
        // All event processing runs on this thread; onDestroy ends it by quitting its looper.
        HandlerThread sensorThread = new HandlerThread("SarSensorSample");
        sensorThread.start();
        mSampleHandler = new SampleHandler(sensorThread.getLooper());
    }

    /**
     * Switches to the main SAR sensor, hiding the result text until a pass. It unregisters first
     * so that registerListener attaches to the newly fetched sensor and resets the maps and the
     * list. If getSensor returns null, the previous maximum range is kept.
     */
    private void loadSarSensor() {
        Log.i(TAG, "loadSarSensor");
        setTitle(R.string.sar_sensor_test_title);
        mResultTv.setText("");
        mResultTv.setVisibility(View.INVISIBLE);
        unregisterListener();
        mSarSensor =
            (SarSensor)EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.SarSensor, true);
        if (mSarSensor != null) {
            Sensor sensor = mSarSensor.getSensor();
            if (sensor != null) {
                mSarSensorMaximumRange = sensor.getMaximumRange();
                Log.i(TAG, "sar sensor maximum range is " + mSarSensorMaximumRange);
            } else {
                Log.i(TAG, "getSensor fail, sensor is null");
            }
        }
        registerListener();
    }

    /**
     * Same steps as loadSarSensor for the down SAR sensor, except the title differs and the result
     * text is left visible.
     */
    private void loadDownSarSensor() {
        Log.i(TAG, "loadDownSarSensor");
        setTitle(R.string.down_sar_sensor_test_title);
        mResultTv.setVisibility(View.VISIBLE);
        unregisterListener();
        mSarSensor =
            (SarDownSensor)EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.SarDownSensor,
                true);
        if (mSarSensor != null) {
            Sensor sensor = mSarSensor.getSensor();
            if (sensor != null) {
                mSarSensorMaximumRange = sensor.getMaximumRange();
                Log.i(TAG, "sar sensor maximum range is " + mSarSensorMaximumRange);
            } else {
                Log.i(TAG, "getSensor fail, sensor is null");
            }
        }
        registerListener();
    }

    /**
     * The sensor-switch menu appears only when both sensors are supported; returning false shows
     * no menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (SensorFeatureOptions.isSarDownSensorSupport() && SensorFeatureOptions.isSarSensorSupport()) {
            menu.add(Menu.NONE, Menu.FIRST, 0, "Sar Sensor");
            menu.add(Menu.NONE, Menu.FIRST + 1, 0, "Down Sar Sensor");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                loadSarSensor();
                break;
            case Menu.FIRST + 1:
                loadDownSarSensor();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The stale event is cleared first, so the handler ignores sample messages until a fresh SAR
     * event arrives. Registration is a no-op on the first resume, because onCreate has already
     * registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSarSensorEvent = null;

        registerListener();
        mTestExit = false;
    }

    /**
     * The exit flag is set before pending work is removed and the listener unregistered, so a
     * callback already running drops its data.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mTestExit = true;

        mSampleHandler.removeCallbacksAndEqualMessages(null);
        unregisterListener();
    }

    /**
     * Collects the thresholds for channels 0 up to channelSize - 1 in index order, skipping gaps;
     * a map holding channels 0 and 2 on a four-channel sensor yields [t0, t2]. A record is saved
     * even when no thresholds were collected, with null for them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SarSensorTestData testData;
        if(mSarSensorChannelFacMap != null && !mSarSensorChannelFacMap.isEmpty()){
            SarSensorThreshold[] sarSensorThresholds;

            int channelSize = mSarSensor.getSensorEventValueLength();
            List<SarSensorThreshold> sarThresholdList = new ArrayList<SarSensorThreshold>();
            for(int index = 0 ; index < channelSize ; index ++){
                if(mSarSensorChannelFacMap.containsKey(index)){
                    SarSensorThreshold item = mSarSensorChannelFacMap.get(index);
                    if(item != null) {
                        sarThresholdList.add(item);
                    }
                }
            }
            sarSensorThresholds = sarThresholdList.toArray(new SarSensorThreshold[0]);
            testData = new SarSensorTestData("SAR_SENSOR_TEST", true ,null, sarSensorThresholds);
        }else{
            testData = new SarSensorTestData("SAR_SENSOR_TEST", true ,null, null);
        }
        TestDataAssistant.saveTestData(testData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSampleHandler.getLooper().quit();
    }

    /**
     * The flag is set first to keep the call idempotent. The list clear is posted to the sampling
     * thread so it cannot interleave with loadSarSensorInfo.
     */
    private void registerListener() {
        if (!mListenerRegistered) {
            Log.i(TAG, "registerListener");
            mListenerRegistered = true;
            if (mSampleHandler != null) {
                mSampleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSarSensorInfoList != null) {
                            mSarSensorInfoList.clear();
                            refreshDataSheet();
                        }
                    }
                });
            }
            int samplingRate = ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK ? MTK_SAMPLING_RATE : SensorManager.SENSOR_DELAY_UI;
            Log.i(TAG, "samplingRate is " + samplingRate);
            EngineerSensorManager.getInstance().registerListener(mSarSensorEventListener, mSarSensor, samplingRate);
            // The log sensor and a fresh channel map are used only on QCOM SEE builds; on other
            // builds mSarSensorChannelInfoMap stays as it was.
            if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                mSarSensorChannelInfoMap = new ConcurrentHashMap<>();
                EngineerSensorManager.getInstance().registerListener(mSarSensorEventListener, mLogSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
            }
            // A fresh threshold map on every registration keeps thresholds from a previously
            // selected sensor out of the record saved in onStop.
            mSarSensorChannelFacMap = new ConcurrentHashMap<>();
            new SensorCalibrateAsyncTask().execute(mSarSensor);
        }
    }

    /**
     * Unregisters by listener only, which is the same object registered for both the SAR and the
     * log sensor.
     */
    private void unregisterListener() {
        if (mListenerRegistered) {
            Log.i(TAG, "unregisterListener");
            EngineerSensorManager.getInstance().unregisterListener(mSarSensorEventListener);
            mListenerRegistered = false;
        }
    }

    /**
     * The pass button is wired but hidden, so a manual result can only be fail or reset.
     */
    private void initResources() {
        Button button = (Button)findViewById(R.id.pass);
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);

        button = (Button)findViewById(R.id.reset);
        button.setOnClickListener(this);

        button = (Button)findViewById(R.id.fail);
        button.setOnClickListener(this);
    }

    /**
     * Returns result code 1 for pass, 3 for fail and 2 for reset to the caller, then closes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the SarSensorSample thread and turns each CYCLE_SAMPLE_EVENT into a list refresh and
     * a pass check.
     */
    private class SampleHandler extends Handler {

        public SampleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            Log.i(TAG, "CYCLE_SAMPLE_EVENT received");
            switch (msg.what) {
                case CYCLE_SAMPLE_EVENT:
                    if (mTestExit) {
                        break;
                    }
                    // A message with no event (a log-sensor update or an MTK re-post) uses the
                    // newest stored SAR event instead.
                    if (mSarSensorEvent != null) {
                        SensorEvent event = (SensorEvent)msg.obj;
                        if (event == null) {
                            event = mSarSensorEvent;
                        }
                        if (event != null) {
                            loadSarSensorInfo(event);
                            Log.i(TAG, Arrays.toString(mSarSensorInfoList.toArray()));
                            if (!mSarSensorInfoList.isEmpty()) {
                                boolean result = true;
                                // Bit i of getNotNeedSarSensorChannelDate marks channel i as
                                // unused: its row shows a tip and is left out of the verdict. With
                                // mask 0b10 on two channels only channel 0 is judged; if every
                                // channel is masked, the result stays true.
                                for (int i = 0; i < mSarSensorInfoList.size(); i++) {
                                    if (((mSarSensor.getNotNeedSarSensorChannelDate() >> i) & 1) == 1) {
                                        mSarSensorInfoList.get(i).setNoUseChannelTips(true);
                                    } else {
                                        result &= mSarSensorInfoList.get(i).getTestState() == SarSensorTestState.PASS;
                                    }
                                }
                                if (result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i(TAG, "sar sensor test pass");
                                            mResultTv.setText(R.string.pass);
                                            mResultTv.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    // Outside model and extra tests a manual PASS record is
                                    // written; inside them the base class is notified instead.
                                    // This repeats on every sample for as long as all judged
                                    // channels pass.
                                    if (!isInModelTest() && !isInExtraTest()) {
                                        TestRecord record = new TestRecord(ReserveTestResult.SAR_SENSOR_TEST);
                                        if (isInExtraTest()) {
                                            record.setEntrance(
                                                TestEntrance.AFTER_SALE_MANUAL_TEST);
                                        } else if (isInModelTest()) {
                                            record.setEntrance(TestEntrance.MODEL_TEST);
                                        } else {
                                            record.setEntrance(TestEntrance.MANUAL_TEST);
                                        }
                                        record.setTestResult(TestResult.PASS);
                                        TestRecordAssistant.saveTestRecord(record);
                                    } else {
                                        onTestPassed();
                                    }
                                }
                            }
                        }

                        // MTK sampling loop: it re-posts itself every 100 ms only when no sample
                        // message is already queued, so SAR events and the loop do not pile up. It
                        // starts only after the first SAR event and stops once mTestExit is set.
                        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                                && !mSampleHandler.hasMessages(CYCLE_SAMPLE_EVENT)) {
                            mSampleHandler.sendEmptyMessageDelayed(CYCLE_SAMPLE_EVENT, MTK_SAMPLING_DELAY);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
