/*
 * Runs an interactive SAR sensor test for a main SAR sensor and an optional down SAR sensor, and
 * records per-channel far/near thresholds as it goes. Sensor listeners store each event and post
 * it to SampleHandler, which runs on its own HandlerThread. SampleHandler rebuilds the per-channel
 * SarSensorInfo rows from the raw event values. On the QCOM see architecture it also merges
 * diff/offset records parsed from the log sensor, and elsewhere it reads the sensor's calibration
 * JSON. The test passes once every counted row of both sensors reports PASS after the start button
 * was pressed. The far/near thresholds collected in the two fac maps are saved as test data in
 * onStop.
 */
package com.oplus.engineermode.sensor.sar;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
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
import com.oplus.engineermode.testdata.data.sarsensortest.SarDownSensorTestData;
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

public class SarFullSensorTestActivity extends ModelTestItemBaseActivity implements View.OnClickListener {

    private static final String TAG = "SarFullSensorTestActivity";
    /**
     * Message codes for SampleHandler. The two sample codes re-evaluate the main and down rows.
     * The END code checks the combined result. The two threshold codes drive the periodic
     * calibration-data polling used when CURRENT_BOARD_PLATFORM_MTK is set.
     */
    private static final int CYCLE_SAMPLE_EVENT = 100001;
    private static final int CYCLE_DOWN_SAMPLE_EVENT = 100002;
    private static final int CYCLE_SAMPLE_EVENT_END = 100003;
    private static final int CYCLE_SAMPLE_THRESHOLD_EVENT = 100004;
    private static final int CYCLE_DOWN_SAMPLE_THRESHOLD_EVENT = 100005;
    /**
     * Passed as the rate argument to registerListener instead of SensorManager.SENSOR_DELAY_UI
     * when CURRENT_BOARD_PLATFORM_MTK is set.
     */
    private static final int MTK_SAMPLING_RATE = 100000;
    /**
     * Delay in milliseconds before the first threshold poll after the start button is pressed.
     * Each later poll is rescheduled MTK_SAMPLING_DELAY milliseconds after the previous one while
     * mStartTest stays true.
     */
    private static final int MTK_SAMPLING_START_DELAY = 1000;
    private static final int MTK_SAMPLING_DELAY = 100;
    /**
     * Positions inside the two-element float arrays held by the channel info maps: index 0 is diff
     * and index 1 is offset. SAR_SENSOR_INFO_LENGTH also serves as the fixed row count in the
     * dual-sensor branch of loadSarSensorInfo.
     */
    private static final int SAR_SENSOR_OFFSET_INDEX = 1;
    private static final int SAR_SENSOR_DIFF_INDEX = 0;
    private static final int SAR_SENSOR_INFO_LENGTH = 2;

    /**
     * JSON key in the calibration data whose integer value is a bit mask. Each channel owns two
     * adjacent bits, far in the lower and near in the upper. For example, a mask of 6 (binary
     * 0110) marks channel 1 near and channel 2 far.
     */
    private static final String MTK_SAR_NEAR_FAR_NEAR_FLAG = "sar_far_near";
    private static final int MTK_SAR_SENSOR_CHANNEL_1_FAR = 1 << 0;
    private static final int MTK_SAR_SENSOR_CHANNEL_1_NEAR = 1 << 1;
    private static final int MTK_SAR_SENSOR_CHANNEL_2_FAR = 1 << 2;
    private static final int MTK_SAR_SENSOR_CHANNEL_2_NEAR = 1 << 3;
    private static final int MTK_SAR_SENSOR_CHANNEL_3_FAR = 1 << 4;
    private static final int MTK_SAR_SENSOR_CHANNEL_3_NEAR = 1 << 5;
    private static final int MTK_SAR_SENSOR_CHANNEL_4_FAR = 1 << 6;
    private static final int MTK_SAR_SENSOR_CHANNEL_4_NEAR = 1 << 7;


    /**
     * Zero-based channel indexes. They serve both as keys of the info and fac maps and as
     * positions in the SarSensorInfo lists.
     */
    private static final int SAR_SENSOR_CHANNEL_1 = 0;
    private static final int SAR_SENSOR_CHANNEL_2 = 1;
    private static final int SAR_SENSOR_CHANNEL_3 = 2;
    private static final int SAR_SENSOR_CHANNEL_4 = 3;

    /**
     * Log sensor events carry the source sensor id in values[0] and a record kind in values[1].
     * The record-kind constants for main and down parameters share the value 16, so both branches
     * of the log listener match the same id for channels 1 and 2.
     */
    private static final int SENSOR_ID_SENSOR_TYPE_DOWN_SAR = 14;
    private static final int SENSOR_ID_SENSOR_TYPE_SAR = 16;
    private static final int STRING_ID_LOG_SAR_PARAMETER = 16;
    private static final int STRING_ID_LOG_DOWN_SAR_PARAMETER = 16;
    private static final int STRING_ID_LOG_SAR_PARAMETER_FAC = 21;
    private static final int STRING_ID_LOG_SAR_EXT_PARAMETER = 17;
    /**
     * Channel index mapped to {diff, offset} as reported by the log sensor. These maps are created
     * only on the QCOM see architecture, so they stay null elsewhere and the log listener then
     * skips parsing. The log listener writes them and the sample handler reads them, which is why
     * they are ConcurrentHashMaps behind volatile fields.
     */
    private volatile Map<Integer, float[]> mSarSensorChannelInfoMap;
    private volatile Map<Integer, float[]> mSarDownSensorChannelInfoMap;
    /**
     * Set after a log sensor record has been stored. loadSarSensorInfo and loadDownSarSensorInfo
     * merge map values on QCOM only while the flag is true. The threshold polling messages run
     * only while it is false.
     */
    private boolean mSarSensorChannelMapFlag = false;
    private boolean mSarDownSensorChannelMapFlag = false;
    /**
     * Channel index mapped to the far/near diff and offset thresholds gathered during the session.
     * initMap recreates both maps on every resume, and onStop converts them to test data.
     */
    private volatile Map<Integer, SarSensorThreshold> mSarSensorChannelFacMap;
    private volatile Map<Integer, SarSensorThreshold> mSarDownSensorChannelFacMap;

    /**
     * Wrappers obtained from EngineerSensorManager. Each stays null when its SensorFeatureOptions
     * check is false, which is why most down-sensor paths test for null.
     */
    private SarSensor mSarSensor;
    private SarDownSensor mSarDownSensor;

    private LogSensor mLogSensor;

    /**
     * Platform Sensor objects, read once in onCreate only to get the maximum range.
     */
    private Sensor mSarSensorInstance;
    private Sensor mSarDownSensorInstance;

    /**
     * Rows displayed by the two adapters. They are mutated on the SampleHandler thread, and
     * adapter refreshes are posted back to the UI thread.
     */
    private List<SarSensorInfo> mSarSensorInfoList;
    private List<SarSensorInfo> mSarDownSensorInfoList;

    private ListView mSarSensorChannelInfoListView;
    private ListView mSarDownSensorChannelInfoListView;
    private SarSensorChannelAdapter mSarSensorChannelAdapter;
    private SarSensorChannelAdapter mSarDownSensorChannelAdapter;

    /**
     * A channel value exactly equal to this range is classed FAR and any other value NEAR. With a
     * range of 5.0, a reading of 5.0 gives FAR and 0.0 gives NEAR. The range stays 0 when no
     * Sensor was found.
     */
    private float mSarSensorMaximumRange;
    private float mSarDownSensorMaximumRange;

    private Button mStartCalibrate;
    private TextView mResultTv;
    private TextView mSarSensorTypeTv;
    /**
     * Most recent raw events. Log-sensor-triggered messages carry a null payload, and the handler
     * then falls back to these to get current distance values.
     */
    private SensorEvent mSensorEvent;
    private SensorEvent mDownSensorEvent;
    /**
     * mStartTest is set by calibration() and cleared on pass or resume; it gates pass reporting
     * and the repeat of threshold polling. mTestExit makes the listeners drop events after
     * onPause. mListenerRegistered keeps registerListener from registering twice.
     */
    private boolean mStartTest;
    private boolean mTestExit;
    private boolean mListenerRegistered;
    /**
     * Latest evaluation of each sensor's rows. CYCLE_SAMPLE_EVENT_END reports a pass only when
     * both are true.
     */
    private boolean mResultDownSar = false;
    private boolean mResultSar = false;
    private SampleHandler mSampleHandler;


    /**
     * Keeps only events from the main SAR sensor's type and, unless the activity is paused, hands
     * them to SampleHandler. No parsing happens on the callback thread.
     */
    private final SensorEventListener mSarSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.d(TAG, "SarSensor get sensor type :" + event.sensor.getType());
            Log.i(TAG, String.format(Locale.US, "onSensorChanged : %s", Arrays.toString(event.values)));
            if (mSarSensor == null) {
                return;
            }
            // Compares sensor types so that events of any other type reaching this listener are
            // ignored.
            if (event.sensor.getType() == mSarSensor.getSensorType()) {
                if (mTestExit) {
                    return;
                }
                // Stored so that later messages without a payload, sent by the log listener, can
                // re-evaluate against the last real reading.
                mSensorEvent = event;
                mSampleHandler.sendMessage(mSampleHandler.obtainMessage(CYCLE_SAMPLE_EVENT, event));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // no-op
        }
    };

    /**
     * Down sensor counterpart of the main listener. It stores the event and posts
     * CYCLE_DOWN_SAMPLE_EVENT with it.
     */
    private final SensorEventListener mSarDownSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.d(TAG, "SarDownSensor get sensor type :" + event.sensor.getType());
            Log.i(TAG, String.format(Locale.US, "down onSensorChanged : %s", Arrays.toString(event.values)));
            if (mSarDownSensor == null) {
                return;
            }
            if (event.sensor.getType() == mSarDownSensor.getSensorType()) {
                if (mTestExit) {
                    return;
                }
                mDownSensorEvent = event;
                mSampleHandler.sendMessage(mSampleHandler.obtainMessage(CYCLE_DOWN_SAMPLE_EVENT, event));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // no-op
        }
    };

    /**
     * Parses diagnostic records from the log sensor into the info and fac maps. The layout is
     * values[0] source sensor id, values[1] record kind, and values[2] to values[5] payload. After
     * each record a payload-less sample message is sent, so the rows are rebuilt from the last
     * stored event.
     */
    private final SensorEventListener mLogSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.d(TAG, "LogSensor get sensor type :" + event.sensor.getType());
            Log.i(TAG, String.format(Locale.US, "LogSensor onSensorChanged : %s", Arrays.toString(event.values)));
            if (mLogSensor == null || event.sensor.getType() != mLogSensor.getSensorType()) {
                return;
            }
            // Every record kind reads up to values[5], so shorter events are dropped before any
            // index is touched.
            if (event.values.length < 6) {
                return;
            }
            // Main sensor records are parsed only when the info map exists, which means only on
            // the QCOM see architecture.
            if ((int) event.values[0] == SENSOR_ID_SENSOR_TYPE_SAR && mSarSensorChannelInfoMap != null) {
                // Cleared before the map is written and raised again after the switch. While it is
                // false, loadSarSensorInfo ignores the map on the QCOM path.
                mSarSensorChannelMapFlag = false;
                switch ((int) event.values[1]) {
                    // Payload is diff1, offset1, diff2, offset2 for channels 1 and 2. For example,
                    // values {16, 16, 120, 3000, 95, 2800} store channel 1 as {120, 3000} and
                    // channel 2 as {95, 2800}.
                    case (STRING_ID_LOG_SAR_PARAMETER):
                        float sarDualChannelDiff1 = event.values[2];
                        float sarDualChannelOffset1 = event.values[3];
                        float sarDualChannelDiff2 = event.values[4];
                        float sarDualChannelOffset2 = event.values[5];
                        mSarSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_1,
                                new float[]{sarDualChannelDiff1, sarDualChannelOffset1});
                        mSarSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_2,
                                new float[]{sarDualChannelDiff2, sarDualChannelOffset2});
                        // This case posts one sample message here and another after the switch, so
                        // it triggers two re-evaluations.
                        mSampleHandler.sendMessage(mSampleHandler.obtainMessage(CYCLE_SAMPLE_EVENT, null));
                        break;
                    // Same payload layout, this time for channels 3 and 4.
                    case (STRING_ID_LOG_SAR_EXT_PARAMETER):
                        float sarTripleChannelDiff1 = event.values[2];
                        float sarTripleChannelOffset1 = event.values[3];
                        float sarTripleChannelDiff2 = event.values[4];
                        float sarTripleChannelOffset2 = event.values[5];
                        mSarSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_3,
                                new float[]{sarTripleChannelDiff1, sarTripleChannelOffset1});
                        mSarSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_4,
                                new float[]{sarTripleChannelDiff2, sarTripleChannelOffset2});
                        mSampleHandler.sendMessage(mSampleHandler.obtainMessage(CYCLE_SAMPLE_EVENT,
                                null));
                        break;
                    // Factory threshold record with payload channel, state ordinal, diff and
                    // offset, all truncated to int. The record merges into any existing threshold
                    // for the channel, so separate FAR and NEAR records for the same channel
                    // accumulate. A state matching neither ordinal leaves the threshold unchanged
                    // but still stores it.
                    case (STRING_ID_LOG_SAR_PARAMETER_FAC):
                        if (mSarSensorChannelFacMap == null) {
                            break;
                        }
                        int channel = (int) event.values[2];
                        int state = (int) event.values[3];
                        int diff = (int) event.values[4];
                        int offset = (int) event.values[5];

                        SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(channel);
                        if (sarSensorThreshold == null) {
                            sarSensorThreshold = new SarSensorThreshold(channel);
                        }
                        if (state == SarSensorState.FAR.ordinal()) {
                            sarSensorThreshold.setFarDiffThreshold(diff);
                            sarSensorThreshold.setFarOffsetThreshold(offset);
                        } else if (state == SarSensorState.NEAR.ordinal()) {
                            sarSensorThreshold.setNearDiffThreshold(diff);
                            sarSensorThreshold.setNearOffsetThreshold(offset);
                        }
                        mSarSensorChannelFacMap.put(channel, sarSensorThreshold);
                        break;
                    default:
                        break;
                }
                // Reached for every record kind, including unknown ones, so any main-sensor log
                // record enables the map merge and triggers a re-evaluation.
                mSarSensorChannelMapFlag = true;
                mSampleHandler.sendMessage(mSampleHandler.obtainMessage(CYCLE_SAMPLE_EVENT, null));
            } else if ((int) event.values[0] == SENSOR_ID_SENSOR_TYPE_DOWN_SAR && mSarDownSensorChannelInfoMap != null) {
                mSarDownSensorChannelMapFlag = false;
                switch ((int) event.values[1]) {
                    case (STRING_ID_LOG_DOWN_SAR_PARAMETER):
                        float sarDualChannelDiff1 = event.values[2];
                        float sarDualChannelOffset1 = event.values[3];
                        float sarDualChannelDiff2 = event.values[4];
                        float sarDualChannelOffset2 = event.values[5];
                        mSarDownSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_1,
                                new float[]{sarDualChannelDiff1, sarDualChannelOffset1});
                        mSarDownSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_2,
                                new float[]{sarDualChannelDiff2, sarDualChannelOffset2});
                        break;
                    case (STRING_ID_LOG_SAR_EXT_PARAMETER):
                        float sarTripleChannelDiff1 = event.values[2];
                        float sarTripleChannelOffset1 = event.values[3];
                        float sarTripleChannelDiff2 = event.values[4];
                        float sarTripleChannelOffset2 = event.values[5];
                        mSarDownSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_3,
                                new float[]{sarTripleChannelDiff1, sarTripleChannelOffset1});
                        mSarDownSensorChannelInfoMap.put(SAR_SENSOR_CHANNEL_4,
                                new float[]{sarTripleChannelDiff2, sarTripleChannelOffset2});
                        break;
                    case (STRING_ID_LOG_SAR_PARAMETER_FAC):
                        if (mSarDownSensorChannelFacMap == null) {
                            break;
                        }
                        int channel = (int) event.values[2];
                        int state = (int) event.values[3];
                        int diff = (int) event.values[4];
                        int offset = (int) event.values[5];

                        SarSensorThreshold sarSensorThreshold = mSarDownSensorChannelFacMap.get(channel);
                        if (sarSensorThreshold == null) {
                            sarSensorThreshold = new SarSensorThreshold(channel);
                        }
                        if (state == SarSensorState.FAR.ordinal()) {
                            sarSensorThreshold.setFarDiffThreshold(diff);
                            sarSensorThreshold.setFarOffsetThreshold(offset);
                        } else if (state == SarSensorState.NEAR.ordinal()) {
                            sarSensorThreshold.setNearDiffThreshold(diff);
                            sarSensorThreshold.setNearOffsetThreshold(offset);
                        }
                        mSarDownSensorChannelFacMap.put(channel, sarSensorThreshold);
                        break;
                    default:
                        break;
                }
                mSarDownSensorChannelMapFlag = true;
                mSampleHandler.sendMessage(mSampleHandler.obtainMessage(CYCLE_DOWN_SAMPLE_EVENT, null));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // no-op
        }
    };

    /**
     * Merges one state's diff and offset into the main fac map for a channel. It creates the
     * threshold on first use and does nothing when the map is null. An unknown state stores the
     * threshold untouched.
     */
    private void saveMtkSarTestChangeRecord(int channel, int state, int diff, int offset) {
        if (mSarSensorChannelFacMap != null) {
            SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(channel);
            if (sarSensorThreshold == null) {
                sarSensorThreshold = new SarSensorThreshold(channel);
            }
            if (state == SarSensorState.FAR.ordinal()) {
                sarSensorThreshold.setFarDiffThreshold(diff);
                sarSensorThreshold.setFarOffsetThreshold(offset);
            } else if (state == SarSensorState.NEAR.ordinal()) {
                sarSensorThreshold.setNearDiffThreshold(diff);
                sarSensorThreshold.setNearOffsetThreshold(offset);
            }
            mSarSensorChannelFacMap.put(channel, sarSensorThreshold);
        }
    }

    /**
     * Turns the current calibration JSON into far/near thresholds. For each channel whose far or
     * near bit is set in the mask, it stores the current sar_diffN and sar_offsetN as that state's
     * threshold. Keys use the zero-based index, so channel 1 reads "sar_diff0". A missing diff
     * becomes -1 and a missing offset 0. With mask 5 and two channels, bits 0 and 2 record channel
     * 1 and channel 2 as far.
     */
    private void pollMtkSarOffsetAndDiff(JSONObject value) {
        // A null argument makes the method read the calibration data from the sensor itself.
        if (value == null) {
            value = mSarSensor.getSensorCalibrationData();
        }
        // Caps which bits are honoured: on a two-channel sensor, bits for channels 3 and 4 are
        // ignored.
        int sarSensorChannelAmount = mSarSensor.getSensorEventValueLength();
        // Without the mask key nothing is recorded, and any thresholds already stored stay as they
        // are.
        if (!value.has(MTK_SAR_NEAR_FAR_NEAR_FLAG)) {
            Log.i(TAG, "has no " + MTK_SAR_NEAR_FAR_NEAR_FLAG);
            return;
        }
        int farNearNearFlag = value.optInt(MTK_SAR_NEAR_FAR_NEAR_FLAG);
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_1_FAR) == MTK_SAR_SENSOR_CHANNEL_1_FAR) {
            if (sarSensorChannelAmount > 0) {
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_1, SarSensorState.FAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_1), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_1)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_2_FAR) == MTK_SAR_SENSOR_CHANNEL_2_FAR) {
            if (sarSensorChannelAmount > 1) {
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_2, SarSensorState.FAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_2), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_2)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_3_FAR) == MTK_SAR_SENSOR_CHANNEL_3_FAR) {
            if (sarSensorChannelAmount > 2) {
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_3, SarSensorState.FAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_3), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_3)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_4_FAR) == MTK_SAR_SENSOR_CHANNEL_4_FAR) {
            if (sarSensorChannelAmount > 3) {
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_4, SarSensorState.FAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_4), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_4)));
            }
        }

        // Near bits are processed after far bits against the same keys. A channel with both bits
        // set therefore gets the same current diff and offset stored as both its far and its near
        // threshold.
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_1_NEAR) == MTK_SAR_SENSOR_CHANNEL_1_NEAR) {
            if (sarSensorChannelAmount > 0) {
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_1, SarSensorState.NEAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_1), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_1)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_2_NEAR) == MTK_SAR_SENSOR_CHANNEL_2_NEAR) {
            if (sarSensorChannelAmount > 1) {
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_2, SarSensorState.NEAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_2), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_2)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_3_NEAR) == MTK_SAR_SENSOR_CHANNEL_3_NEAR) {
            if (sarSensorChannelAmount > 2) {
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_3, SarSensorState.NEAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_3), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_3)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_4_NEAR) == MTK_SAR_SENSOR_CHANNEL_4_NEAR) {
            if (sarSensorChannelAmount > 3) {
                saveMtkSarTestChangeRecord(SAR_SENSOR_CHANNEL_4, SarSensorState.NEAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_4), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_4)));
            }
        }
    }

    /**
     * Down sensor counterpart of saveMtkSarTestChangeRecord, writing into
     * mSarDownSensorChannelFacMap instead.
     */
    private void saveMtkDwonSarTestChangeRecord(int channel, int state, int diff, int offset) {
        if (mSarDownSensorChannelFacMap != null) {
            SarSensorThreshold sarSensorThreshold = mSarDownSensorChannelFacMap.get(channel);
            if (sarSensorThreshold == null) {
                sarSensorThreshold = new SarSensorThreshold(channel);
            }
            if (state == SarSensorState.FAR.ordinal()) {
                sarSensorThreshold.setFarDiffThreshold(diff);
                sarSensorThreshold.setFarOffsetThreshold(offset);
            } else if (state == SarSensorState.NEAR.ordinal()) {
                sarSensorThreshold.setNearDiffThreshold(diff);
                sarSensorThreshold.setNearOffsetThreshold(offset);
            }
            mSarDownSensorChannelFacMap.put(channel, sarSensorThreshold);
        }
    }

    /**
     * Down sensor counterpart of pollMtkSarOffsetAndDiff. It uses the same mask bits and key
     * names, applied to the down sensor's calibration data and channel count.
     */
    private void pollMtkDownSarOffsetAndDiff(JSONObject value) {
        if (value == null) {
            value = mSarDownSensor.getSensorCalibrationData();
        }
        int sarSensorChannelAmount = mSarDownSensor.getSensorEventValueLength();
        if (!value.has(MTK_SAR_NEAR_FAR_NEAR_FLAG)) {
            Log.i(TAG, "has no " + MTK_SAR_NEAR_FAR_NEAR_FLAG);
            return;
        }
        int farNearNearFlag = value.optInt(MTK_SAR_NEAR_FAR_NEAR_FLAG);
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_1_FAR) == MTK_SAR_SENSOR_CHANNEL_1_FAR) {
            if (sarSensorChannelAmount > 0) {
                saveMtkDwonSarTestChangeRecord(SAR_SENSOR_CHANNEL_1, SarSensorState.FAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_1), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_1)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_2_FAR) == MTK_SAR_SENSOR_CHANNEL_2_FAR) {
            if (sarSensorChannelAmount > 1) {
                saveMtkDwonSarTestChangeRecord(SAR_SENSOR_CHANNEL_2, SarSensorState.FAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_2), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_2)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_3_FAR) == MTK_SAR_SENSOR_CHANNEL_3_FAR) {
            if (sarSensorChannelAmount > 2) {
                saveMtkDwonSarTestChangeRecord(SAR_SENSOR_CHANNEL_3, SarSensorState.FAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_3), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_3)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_4_FAR) == MTK_SAR_SENSOR_CHANNEL_4_FAR) {
            if (sarSensorChannelAmount > 3) {
                saveMtkDwonSarTestChangeRecord(SAR_SENSOR_CHANNEL_4, SarSensorState.FAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_4), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_4)));
            }
        }

        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_1_NEAR) == MTK_SAR_SENSOR_CHANNEL_1_NEAR) {
            if (sarSensorChannelAmount > 0) {
                saveMtkDwonSarTestChangeRecord(SAR_SENSOR_CHANNEL_1, SarSensorState.NEAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_1), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_1)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_2_NEAR) == MTK_SAR_SENSOR_CHANNEL_2_NEAR) {
            if (sarSensorChannelAmount > 1) {
                saveMtkDwonSarTestChangeRecord(SAR_SENSOR_CHANNEL_2, SarSensorState.NEAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_2), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_2)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_3_NEAR) == MTK_SAR_SENSOR_CHANNEL_3_NEAR) {
            if (sarSensorChannelAmount > 2) {
                saveMtkDwonSarTestChangeRecord(SAR_SENSOR_CHANNEL_3, SarSensorState.NEAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_3), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_3)));
            }
        }
        if ((farNearNearFlag & MTK_SAR_SENSOR_CHANNEL_4_NEAR) == MTK_SAR_SENSOR_CHANNEL_4_NEAR) {
            if (sarSensorChannelAmount > 3) {
                saveMtkDwonSarTestChangeRecord(SAR_SENSOR_CHANNEL_4, SarSensorState.NEAR.ordinal(),
                        value.optInt(String.format(Locale.US, "sar_diff%d", SAR_SENSOR_CHANNEL_4), -1),
                        value.optInt(String.format(Locale.US, "sar_offset%d", SAR_SENSOR_CHANNEL_4)));
            }
        }
    }

    /**
     * Rebuilds the down sensor rows from one event, one channel at a time. Each channel's distance
     * state comes from values[i]. Its diff and offset come from the raw event on the first QCOM
     * pass, from the log-sensor map on later QCOM passes, or from the calibration JSON on other
     * platforms. The adapter refresh is posted even when no row changed.
     */
    private void loadDownSarSensorInfo(SensorEvent event) {
        int sarDownSensorChannelAmount = mSarDownSensor.getSensorEventValueLength();
        Log.i(TAG, "loadDownSarSensorInfo sarSensorChannelAmount：" + sarDownSensorChannelAmount);
        // An event carrying fewer values than the sensor has channels updates no rows.
        if ((event.values.length < sarDownSensorChannelAmount)) {
            // no-op
        } else {
            for (int i = 0; i < sarDownSensorChannelAmount; i++) {
                SarSensorState distanceState;
                if (event.values[i] == mSarDownSensorMaximumRange) {
                    distanceState = SarSensorState.FAR;
                } else {
                    distanceState = SarSensorState.NEAR;
                }
                // On the QCOM path, an empty list is seeded with a row built from the event
                // itself: offset at values[i + 2] and diff at values[i + 1]. Later channels of the
                // same pass fall through to the map branch, because the list is no longer empty.
                if (mSarDownSensorInfoList.isEmpty() && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    mSarDownSensorInfoList.add(new SarSensorInfo(distanceState,
                            (int) event.values[i + 2], (int) event.values[i + 1]));
                } else if (SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mSarDownSensorChannelMapFlag) {
                    Log.i(TAG, "loadDownSarSensorInfo received i：" + i);
                    Log.i(TAG, String.format(Locale.US, "loadDownSarSensorInfo received values : %s", Arrays.toString(event.values)));
                    if (mSarDownSensorChannelInfoMap != null) {
                        float[] sarInfo = mSarDownSensorChannelInfoMap.get(i);
                        if (sarInfo != null && sarInfo.length == SAR_SENSOR_INFO_LENGTH) {
                            if (mSarDownSensorInfoList.size() < sarDownSensorChannelAmount) {
                                mSarDownSensorInfoList.add(new SarSensorInfo(distanceState, (int) sarInfo[SAR_SENSOR_OFFSET_INDEX], (int) sarInfo[SAR_SENSOR_DIFF_INDEX]));
                            } else {
                                mSarDownSensorInfoList.get(i).setDistanceState(distanceState);
                                mSarDownSensorInfoList.get(i).setOffset((int) sarInfo[SAR_SENSOR_OFFSET_INDEX]);
                                mSarDownSensorInfoList.get(i).setDiff((int) sarInfo[SAR_SENSOR_DIFF_INDEX]);
                            }
                        }
                    }
                    // Copies the log-reported factory thresholds onto the row so the row can judge
                    // its own test state. The index check avoids reading past the end of a list
                    // that is still growing.
                    if (mSarDownSensorChannelFacMap.get(i) != null && i < mSarDownSensorInfoList.size()) {
                        SarSensorThreshold sarSensorThreshold = mSarDownSensorChannelFacMap.get(i);
                        SarSensorInfo sarSensorInfo = mSarDownSensorInfoList.get(i);
                        if (sarSensorInfo != null && sarSensorThreshold != null) {
                            sarSensorInfo.setFarDiffThreshold(sarSensorThreshold.getFarDiffThreshold());
                            sarSensorInfo.setFarOffsetThreshold(sarSensorThreshold.getFarOffsetThreshold());
                            sarSensorInfo.setNearDiffThreshold(sarSensorThreshold.getNearDiffThreshold());
                            sarSensorInfo.setNearOffsetThreshold(sarSensorThreshold.getNearOffsetThreshold());
                        }
                    }
                } else if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    mSarDownSensorChannelMapFlag = true;
                    JSONObject value = mSarDownSensor.getSensorCalibrationData();
                    if (mSarDownSensorInfoList.size() < sarDownSensorChannelAmount) {
                        mSarDownSensorInfoList.add(new SarSensorInfo(distanceState,
                                value.optInt(String.format(Locale.US, "sar_offset%d", i), -1),
                                value.optInt(String.format(Locale.US, "sar_diff%d", i), -1)));
                    } else {
                        mSarDownSensorInfoList.get(i).setDistanceState(distanceState);
                        mSarDownSensorInfoList.get(i).setOffset(value.optInt(String.format(Locale.US, "sar_offset%d", i)));
                        mSarDownSensorInfoList.get(i).setDiff(value.optInt(String.format(Locale.US, "sar_diff%d", i), -1));
                    }
                    // Records the channel's current diff and offset as its threshold for the state
                    // just observed. A channel seen first at FAR and later at NEAR ends up with
                    // both threshold pairs filled.
                    if (mSarDownSensorChannelFacMap != null) {
                        SarSensorThreshold sarSensorThreshold = mSarDownSensorChannelFacMap.get(i);
                        if (sarSensorThreshold == null) {
                            sarSensorThreshold = new SarSensorThreshold(i);
                        }
                        if (distanceState == SarSensorState.FAR) {
                            sarSensorThreshold.setFarDiffThreshold(value.optInt(String.format(Locale.US, "sar_diff%d", i), -1));
                            sarSensorThreshold.setFarOffsetThreshold(value.optInt(String.format(Locale.US, "sar_offset%d", i)));
                        } else if (distanceState == SarSensorState.NEAR) {
                            sarSensorThreshold.setNearDiffThreshold(value.optInt(String.format(Locale.US, "sar_diff%d", i), -1));
                            sarSensorThreshold.setNearOffsetThreshold(value.optInt(String.format(Locale.US, "sar_offset%d", i)));
                        }
                        mSarDownSensorChannelFacMap.put(i, sarSensorThreshold);
                    }
                    mSarDownSensorChannelMapFlag = false;
                }
            }
        }
        // This method runs on the SampleHandler thread, so the list refresh has to be posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSarDownSensorChannelAdapter.notifyDataSetChanged();
                mSarDownSensorChannelInfoListView.invalidate();
            }
        });
    }

    /**
     * Rebuilds the main sensor rows from one event, choosing the layout by sensor capability. A
     * dual SAR sensor packs two channels into one event. Channel-capable sensors give one distance
     * value per channel and take diff and offset from the log map or from the calibration JSON.
     * Any other sensor reports a single distance, diff and offset.
     */
    private void loadSarSensorInfo(SensorEvent event) {
        // Dual layout: values[0] is the shared distance, and channel k has its diff at 2k+1 and
        // its offset at 2k+2. For example, {5, 120, 3000, 95, 2800} gives row 0 diff 120 and
        // offset 3000, and row 1 diff 95 and offset 2800. At least five values are needed.
        if (SensorFeatureOptions.isDualSarSensor()) {
            final int length = 5;
            if (event.values.length < length) {
                // no-op
            } else {
                SarSensorState distanceState;
                if (event.values[0] == mSarSensorMaximumRange) {
                    distanceState = SarSensorState.FAR;
                } else {
                    distanceState = SarSensorState.NEAR;
                }
                // The first event creates both rows; later events overwrite them in place, so the
                // list always holds exactly two rows here.
                if (mSarSensorInfoList.isEmpty()) {
                    for (int i = 0; i < SAR_SENSOR_INFO_LENGTH; i++) {
                        mSarSensorInfoList.add(new SarSensorInfo(distanceState, (int) event.values[SAR_SENSOR_INFO_LENGTH * i + 2],
                                (int) event.values[SAR_SENSOR_INFO_LENGTH * i + 1]));
                    }
                } else {
                    for (int j = 0; j < SAR_SENSOR_INFO_LENGTH; j++) {
                        Log.i(TAG, "received i：" + j);
                        Log.i(TAG, String.format(Locale.US, "received values : %s", Arrays.toString(event.values)));
                        mSarSensorInfoList.get(j).setDistanceState(distanceState);
                        mSarSensorInfoList.get(j).setOffset((int) event.values[SAR_SENSOR_INFO_LENGTH * j
                                + 2]);
                        mSarSensorInfoList.get(j).setDiff((int) event.values[SAR_SENSOR_INFO_LENGTH * j
                                + 1]);
                    }
                }
            }
        } else {
            // values[i] is the distance reading of channel i, up to the channel count reported by
            // the sensor.
            if (mSarSensor.isSingleSensor() || mSarSensor.isQuadrupleChannelSupport() || mSarSensor.isTripleChannelSupport() || mSarSensor.isDualChannelSupport()) {
                int sarSensorChannelAmount = mSarSensor.getSensorEventValueLength();
                Log.i(TAG, "ChannelSupport sarSensorChannelAmount:" + sarSensorChannelAmount + " event.values.length:" + event.values.length);
                if ((event.values.length < sarSensorChannelAmount)) {
                    // no-op
                } else {
                    for (int i = 0; i < sarSensorChannelAmount; i++) {
                        SarSensorState distanceState;
                        if (event.values[i] == mSarSensorMaximumRange) {
                            distanceState = SarSensorState.FAR;
                        } else {
                            distanceState = SarSensorState.NEAR;
                        }
                        // Same merge as the down sensor: QCOM rows take diff and offset from the
                        // log map only after a record has raised the flag, and they take
                        // thresholds from the fac map. The first QCOM event does not seed rows
                        // here, so the list stays empty until a log record arrives.
                        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture() && mSarSensorChannelMapFlag) {
                            if (mSarSensorChannelInfoMap != null) {
                                float[] sarInfo = mSarSensorChannelInfoMap.get(i);
                                if (sarInfo != null && sarInfo.length == 2) {
                                    if (mSarSensorInfoList.size() < sarSensorChannelAmount) {
                                        mSarSensorInfoList.add(new SarSensorInfo(distanceState, (int) sarInfo[1], (int) sarInfo[0]));
                                    } else {
                                        mSarSensorInfoList.get(i).setDistanceState(distanceState);
                                        mSarSensorInfoList.get(i).setOffset((int) sarInfo[1]);
                                        mSarSensorInfoList.get(i).setDiff((int) sarInfo[0]);
                                    }
                                }
                            }
                            if (mSarSensorChannelFacMap.get(i) != null && i < mSarSensorInfoList.size()) {
                                SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(i);
                                SarSensorInfo sarSensorInfo = mSarSensorInfoList.get(i);
                                if (sarSensorInfo != null && sarSensorThreshold != null) {
                                    sarSensorInfo.setFarDiffThreshold(sarSensorThreshold.getFarDiffThreshold());
                                    sarSensorInfo.setFarOffsetThreshold(sarSensorThreshold.getFarOffsetThreshold());
                                    sarSensorInfo.setNearDiffThreshold(sarSensorThreshold.getNearDiffThreshold());
                                    sarSensorInfo.setNearOffsetThreshold(sarSensorThreshold.getNearOffsetThreshold());
                                }
                            }
                        } else if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                            mSarSensorChannelMapFlag = true;
                            JSONObject value = mSarSensor.getSensorCalibrationData();
                            if (mSarSensorInfoList.size() < sarSensorChannelAmount) {
                                mSarSensorInfoList.add(new SarSensorInfo(distanceState,
                                        value.optInt(String.format(Locale.US, "sar_offset%d", i), -1),
                                        value.optInt(String.format(Locale.US, "sar_diff%d", i), -1)));
                            } else {
                                mSarSensorInfoList.get(i).setDistanceState(distanceState);
                                mSarSensorInfoList.get(i).setOffset(value.optInt(String.format(Locale.US, "sar_offset%d", i)));
                                mSarSensorInfoList.get(i).setDiff(value.optInt(String.format(Locale.US, "sar_diff%d", i), -1));
                            }
                            if (mSarSensorChannelFacMap != null) {
                                SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(i);
                                if (sarSensorThreshold == null) {
                                    sarSensorThreshold = new SarSensorThreshold(i);
                                }
                                if (distanceState == SarSensorState.FAR) {
                                    sarSensorThreshold.setFarDiffThreshold(value.optInt(String.format(Locale.US, "sar_diff%d", i), -1));
                                    sarSensorThreshold.setFarOffsetThreshold(value.optInt(String.format(Locale.US, "sar_offset%d", i)));
                                } else if (distanceState == SarSensorState.NEAR) {
                                    sarSensorThreshold.setNearDiffThreshold(value.optInt(String.format(Locale.US, "sar_diff%d", i), -1));
                                    sarSensorThreshold.setNearOffsetThreshold(value.optInt(String.format(Locale.US, "sar_offset%d", i)));
                                }
                                mSarSensorChannelFacMap.put(i, sarSensorThreshold);
                            }
                            mSarSensorChannelMapFlag = false;
                        }
                    }
                }
            } else {
                // no channel support: values are distance, diff, offset
                if (event.values.length >= 3) {
                    // Fallback layout for a sensor without channel support: a single row built
                    // from distance, diff and offset, provided the event has at least three
                    // values.
                    float distance = event.values[0];
                    int diff = (int) event.values[1];
                    int offset = (int) event.values[2];
                    SarSensorState distanceState;
                    if (distance == mSarSensorMaximumRange) {
                        distanceState = SarSensorState.FAR;
                    } else {
                        distanceState = SarSensorState.NEAR;
                    }
                    if (mSarSensorInfoList.isEmpty()) {
                        mSarSensorInfoList.add(new SarSensorInfo(distanceState, offset, diff));
                    } else {
                        mSarSensorInfoList.get(0).setDistanceState(distanceState);
                        mSarSensorInfoList.get(0).setOffset(offset);
                        mSarSensorInfoList.get(0).setDiff(diff);
                    }
                }
            }
        }
        // Posted to the UI thread because this runs on the SampleHandler thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSarSensorChannelAdapter.notifyDataSetChanged();
                mSarSensorChannelInfoListView.invalidate();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sar_full_sensor_test_layout);
        mSarSensorChannelInfoListView = (ListView) findViewById(R.id.sar_sensor_channel_info_lv);
        mSarDownSensorChannelInfoListView = (ListView) findViewById(R.id.sar_down_sensor_channel_info_lv);
        mStartCalibrate = (Button) findViewById(R.id.start_calibration);
        mResultTv = (TextView) findViewById(R.id.result_tv);
        mSarSensorTypeTv = findViewById(R.id.sar_sensor_type);

        if (!isInModelTest()) {
            RelativeLayout judgetmentLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            if (judgetmentLayout != null) {
                judgetmentLayout.setVisibility(View.GONE);
            }
        } else {
            initResources();
        }

        if (SensorFeatureOptions.isSarSensorSupport()) {
            mSarSensor = (SarSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.SarSensor, true);
        }
        if (SensorFeatureOptions.isLogSensorSupport()) {
            mLogSensor = (LogSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.LogSensor, true);
        }
        if (SensorFeatureOptions.isSarDownSensorSupport()) {
            mSarDownSensor = (SarDownSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.SarDownSensor, true);
        }

        if (mSarSensor != null) {
            mSarSensorInstance = mSarSensor.getSensor();
            String type = mSarSensor.getSensorModule();
            if (type != null) {
                mSarSensorTypeTv.setText(type);
            }
        }
        if (mSarDownSensor != null) {
            mSarDownSensorInstance = mSarDownSensor.getSensor();
            String type = mSarDownSensor.getSensorModule();
            if (type != null) {
                // When both modules are present the label reads main module, a slash, then down
                // module.
                CharSequence sarType = mSarSensorTypeTv.getText();
                if (sarType != null) {
                    sarType = sarType + "/" + type;
                }
                mSarSensorTypeTv.setText(sarType);
            }
        }

        // The maximum range read here is the reference every later event is compared against to
        // decide FAR or NEAR.
        if (mSarSensorInstance != null) {
            mSarSensorMaximumRange = mSarSensorInstance.getMaximumRange();
            Log.i(TAG, "sar sensor maximum range is " + mSarSensorMaximumRange);
        } else {
            Log.i(TAG, "getSensor fail, sensor is null");
        }

        if (mSarDownSensorInstance != null) {
            mSarDownSensorMaximumRange = mSarDownSensorInstance.getMaximumRange();
            Log.i(TAG, "sar down sensor maximum range is " + mSarDownSensorMaximumRange);
        } else {
            Log.i(TAG, "getSensor fail, down sensor is null");
        }

        mSarSensorInfoList = new ArrayList<>();
        mSarDownSensorInfoList = new ArrayList<>();
        mSarSensorChannelAdapter = new SarSensorChannelAdapter(mSarSensorInfoList, this);
        mSarDownSensorChannelAdapter = new SarSensorChannelAdapter(mSarDownSensorInfoList, this);
        mSarSensorChannelInfoListView.setAdapter(mSarSensorChannelAdapter);
        mSarDownSensorChannelInfoListView.setAdapter(mSarDownSensorChannelAdapter);
        // All parsing and evaluation run on this thread through SampleHandler. Its looper is quit
        // in onDestroy.
        HandlerThread handlerThread = new HandlerThread("SarSensorSample");
        handlerThread.start();
        mSampleHandler = new SampleHandler(handlerThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTestExit = false;
        mSensorEvent = null;
        mDownSensorEvent = null;
        mStartTest = false;
        initMap();
        registerListener();
    }

    @Override
    protected void onPause() {
        // mTestExit is set first so that listener callbacks arriving during teardown post nothing.
        // Queued sample and polling messages are then removed before the listeners are
        // unregistered.
        super.onPause();
        mTestExit = true;
        mSampleHandler.removeMessages(CYCLE_SAMPLE_EVENT);
        mSampleHandler.removeMessages(CYCLE_DOWN_SAMPLE_EVENT);
        mSampleHandler.removeMessages(CYCLE_SAMPLE_THRESHOLD_EVENT);
        mSampleHandler.removeMessages(CYCLE_DOWN_SAMPLE_THRESHOLD_EVENT);
        unregisterListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SarSensorTestData sarSensorTestData;
        if (mSarSensorChannelFacMap != null && mSarSensorChannelFacMap.isEmpty() == false) {
            // Keys at or beyond the channel count are never visited, so thresholds recorded for
            // channels the sensor does not report are left out.
            int sarSensorChannelAmount = mSarSensor.getSensorEventValueLength();
            List<SarSensorThreshold> sarSensorThresholds = new ArrayList<>();
            for (int i = 0; i < sarSensorChannelAmount; i++) {
                if (mSarSensorChannelFacMap.containsKey(i)) {
                    SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(i);
                    if (sarSensorThreshold != null) {
                        sarSensorThresholds.add(sarSensorThreshold);
                    }
                }
            }

            sarSensorTestData = new SarSensorTestData("SAR_SENSOR_TEST", true, null,
                    sarSensorThresholds.toArray(new SarSensorThreshold[0]));
        } else {
            sarSensorTestData = new SarSensorTestData("SAR_SENSOR_TEST", true, null, null);
        }
        TestDataAssistant.saveTestData(sarSensorTestData);

        SarDownSensorTestData sarDownSensorTestData;
        if (mSarDownSensorChannelFacMap != null && mSarDownSensorChannelFacMap.isEmpty() == false) {
            int sarDownSensorChannelAmount = mSarDownSensor.getSensorEventValueLength();
            List<SarSensorThreshold> sarDownSensorThresholds = new ArrayList<>();
            for (int i = 0; i < sarDownSensorChannelAmount; i++) {
                if (mSarDownSensorChannelFacMap.containsKey(i)) {
                    SarSensorThreshold sarSensorThreshold = mSarDownSensorChannelFacMap.get(i);
                    if (sarSensorThreshold != null) {
                        sarDownSensorThresholds.add(sarSensorThreshold);
                    }
                }
            }

            sarDownSensorTestData = new SarDownSensorTestData("SAR_SENSOR_TEST", true, null,
                    sarDownSensorThresholds.toArray(new SarSensorThreshold[0]));
        } else {
            sarDownSensorTestData = new SarDownSensorTestData("SAR_SENSOR_TEST", true, null, null);
        }
        TestDataAssistant.saveTestData(sarDownSensorTestData);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSampleHandler.getLooper().quit();
    }


    /**
     * Registers the main listener, plus the down listener when a down sensor exists. MTK boards
     * use MTK_SAMPLING_RATE and other boards SENSOR_DELAY_UI. The log listener runs at the fastest
     * rate and only on the QCOM see architecture.
     */
    private void registerListener() {
        Log.i(TAG, "registerListener");
        if (!mListenerRegistered) {
            mListenerRegistered = true;
            int samplingRate = ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                    ? MTK_SAMPLING_RATE
                    : SensorManager.SENSOR_DELAY_UI;
            Log.i(TAG, "samplingRate is " + samplingRate);
            EngineerSensorManager.getInstance().registerListener(mSarSensorEventListener,
                    mSarSensor, samplingRate);

            if (mSarDownSensor != null) {
                EngineerSensorManager.getInstance().registerListener(mSarDownSensorEventListener,
                        mSarDownSensor, samplingRate);
            }
            // With both sensors present, a calibration task is started for each. The calling
            // thread then sleeps 100 ms before continuing.
            if (mSarDownSensor != null && mSarSensor != null) {
                new SensorCalibrateAsyncTask().execute(mSarSensor);
                new SensorCalibrateAsyncTask().execute(mSarDownSensor);
                SystemClock.sleep(100L);
            }


            if (mLogSensor != null && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                EngineerSensorManager.getInstance().registerListener(mLogSensorEventListener,
                        mLogSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
    }

    /**
     * Mirrors registerListener and clears the guard, so the next registerListener call registers
     * again. The log listener is unregistered whenever a log sensor exists.
     */
    private void unregisterListener() {
        Log.i(TAG, "unregisterListener");
        if (mListenerRegistered) {
            EngineerSensorManager.getInstance().unregisterListener(mSarSensorEventListener);
            if (mSarDownSensor != null) {
                EngineerSensorManager.getInstance().unregisterListener(mSarDownSensorEventListener);
            }
            if (mLogSensor != null) {
                EngineerSensorManager.getInstance().unregisterListener(mLogSensorEventListener);
            }
            mListenerRegistered = false;
        }
    }


    /**
     * Used only in model test. The pass button is hidden, so in practice a pass is reported
     * through CYCLE_SAMPLE_EVENT_END rather than by the operator. Reset and fail finish with
     * result codes 2 and 3.
     */
    private void initResources() {
        Button pass = (Button) findViewById(R.id.pass);
        pass.setOnClickListener(this);
        pass.setVisibility(View.GONE);
        Button reset = (Button) findViewById(R.id.reset);
        reset.setOnClickListener(this);
        Button fail = (Button) findViewById(R.id.fail);
        fail.setOnClickListener(this);
    }

    /**
     * Info maps exist only on the QCOM see architecture, which is the only place the log listener
     * fills them. Fac maps are always recreated, so every session collects thresholds from
     * scratch.
     */
    private void initMap() {
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            mSarSensorChannelInfoMap = new ConcurrentHashMap<>();
        }
        mSarSensorChannelFacMap = new ConcurrentHashMap<>();
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
            mSarDownSensorChannelInfoMap = new ConcurrentHashMap<>();
        }
        mSarDownSensorChannelFacMap = new ConcurrentHashMap<>();
    }

    /**
     * Starts a test round: flags reset, button tinted green, old result hidden. The row lists are
     * cleared through the handler, so the clear runs on the same thread that mutates them and
     * after any sample message already queued.
     */
    private void calibration() {
        mStartTest = true;
        mResultSar = false;
        mResultDownSar = false;
        mStartCalibrate.setTextColor(Color.GREEN);
        mResultTv.setVisibility(View.INVISIBLE);
        mSampleHandler.post(new Runnable() {
            @Override
            public void run() {
                mSarSensorInfoList.clear();
                mSarDownSensorInfoList.clear();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick");
        switch (view.getId()) {
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.start_calibration:
                mStartCalibrate.setEnabled(false);
                calibration();
                unregisterListener();
                registerListener();
                if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                    mSampleHandler.sendEmptyMessageDelayed(CYCLE_SAMPLE_THRESHOLD_EVENT, MTK_SAMPLING_START_DELAY);
                    mSampleHandler.sendEmptyMessageDelayed(CYCLE_DOWN_SAMPLE_THRESHOLD_EVENT, MTK_SAMPLING_START_DELAY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handler bound to the SarSensorSample looper. Every row update, result evaluation and
     * threshold poll runs here one message at a time, so these steps never overlap.
     */
    private class SampleHandler extends Handler {

        public SampleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "CYCLE_SAMPLE_EVENT received");
            switch (msg.what) {
                // A null payload, sent by the log listener, reuses the last main event. The result
                // is true only for a non-empty list whose rows all report PASS. Two PASS rows and
                // one FAIL give false, and an empty list gives false.
                case CYCLE_SAMPLE_EVENT:
                    SensorEvent event = (SensorEvent) msg.obj;
                    if (event == null) {
                        event = mSensorEvent;
                    }
                    if (event != null) {
                        loadSarSensorInfo(event);
                    }
                    boolean result = !mSarSensorInfoList.isEmpty();
                    for (int i = 0; i < mSarSensorInfoList.size(); i++) {
                        result &= mSarSensorInfoList.get(i).getTestState() == SarSensorTestState.PASS;
                        Log.d(TAG, "mResultSar " + i + " :" + result);
                    }
                    mResultSar = result;
                    if (result) {
                        // A pass here only requests the END check, which also requires the down
                        // result and an active test.
                        mSampleHandler.sendEmptyMessage(CYCLE_SAMPLE_EVENT_END);
                    }
                    break;
                // Down rows whose bit is set in the getNotNeedSarSensorChannelDate mask are marked
                // as unused and left out of the result. A mask of 2 excludes channel index 1, so
                // that row is marked and skipped.
                case CYCLE_DOWN_SAMPLE_EVENT:
                    Log.i(TAG, "CYCLE_DOWN_SAMPLE_EVENT received");
                    SensorEvent downEvent = (SensorEvent) msg.obj;
                    if (downEvent == null) {
                        downEvent = mDownSensorEvent;
                    }
                    if (downEvent != null) {
                        loadDownSarSensorInfo(downEvent);
                    }
                    result = !mSarDownSensorInfoList.isEmpty();
                    for (int i = 0; i < mSarDownSensorInfoList.size(); i++) {
                        if (((mSarDownSensor.getNotNeedSarSensorChannelDate() >> i) & 1) == 1) {
                            mSarDownSensorInfoList.get(i).setNoUseChannelTips(true);
                        } else {
                            result &= mSarDownSensorInfoList.get(i).getTestState() == SarSensorTestState.PASS;
                            Log.d(TAG, "mResultDownSar " + i + " :" + result);
                        }
                    }
                    mResultDownSar = result;
                    if (result) {
                        mSampleHandler.sendEmptyMessage(CYCLE_SAMPLE_EVENT_END);
                    }
                    break;
                case CYCLE_SAMPLE_EVENT_END:
                    // Reports a pass once both sensors passed during an active test. The UI is
                    // updated and the button re-enabled. In model or extra test the base class is
                    // told through onTestPassed; otherwise a PASS TestRecord for SAR_SENSOR_TEST
                    // is saved.
                    Log.d(TAG, "CYCLE_SAMPLE_EVENT_END");
                    Log.d(TAG, "CYCLE_SAMPLE_EVENT_END mResultDownSar:" + mResultDownSar + " mResultSar:" + mResultSar + " mStartTest:" + mStartTest);
                    if (mResultDownSar && mResultSar && mStartTest) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mResultTv.setText(R.string.pass);
                                mResultTv.setVisibility(View.VISIBLE);
                                mStartCalibrate.setTextColor(Color.WHITE);
                                mStartCalibrate.setEnabled(true);
                            }
                        });
                        if (isInModelTest() || isInExtraTest()) {
                            onTestPassed();
                        } else {
                            TestRecord testRecord = new TestRecord(ReserveTestResult.SAR_SENSOR_TEST);
                            if (isInExtraTest()) {
                                testRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
                            } else if (isInModelTest()) {
                                testRecord.setEntrance(TestEntrance.MODEL_TEST);
                            } else {
                                testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                            }
                            testRecord.setTestResult(TestResult.PASS);
                            TestRecordAssistant.saveTestRecord(testRecord);
                        }
                        // Clearing mStartTest makes later END messages no-ops and stops both
                        // threshold polls from rescheduling.
                        mStartTest = false;
                    }
                    break;
                // Threshold poll for MTK boards, skipped while a row update holds the flag. It
                // records far/near thresholds from the calibration mask, then refreshes each
                // existing row that has a threshold with the current offset and diff, defaulting
                // to 0 and -1. It reschedules itself every 100 ms while the test is active.
                case CYCLE_SAMPLE_THRESHOLD_EVENT:
                    if (mSarSensorChannelFacMap != null && mSarSensorChannelMapFlag == false) {
                        JSONObject jsonObject = mSarSensor.getSensorCalibrationData();
                        pollMtkSarOffsetAndDiff(jsonObject);
                        int sarSensorChannelAmount = mSarSensor.getSensorEventValueLength();
                        for (int i = 0; i < sarSensorChannelAmount; i++) {
                            SarSensorThreshold sarSensorThreshold = mSarSensorChannelFacMap.get(i);
                            SarSensorInfo sarSensorInfo = i < mSarSensorInfoList.size() ? mSarSensorInfoList.get(i) : null;
                            if (sarSensorInfo != null && sarSensorThreshold != null) {
                                sarSensorInfo.setOffset(jsonObject.optInt(String.format(Locale.US, "sar_offset%d", i)));
                                sarSensorInfo.setDiff(jsonObject.optInt(String.format(Locale.US, "sar_diff%d", i), -1));
                                sarSensorInfo.setFarDiffThreshold(sarSensorThreshold.getFarDiffThreshold());
                                sarSensorInfo.setFarOffsetThreshold(sarSensorThreshold.getFarOffsetThreshold());
                                sarSensorInfo.setNearDiffThreshold(sarSensorThreshold.getNearDiffThreshold());
                                sarSensorInfo.setNearOffsetThreshold(sarSensorThreshold.getNearOffsetThreshold());
                            }
                        }
                    }
                    if (mStartTest) {
                        mSampleHandler.sendEmptyMessageDelayed(CYCLE_SAMPLE_THRESHOLD_EVENT, MTK_SAMPLING_DELAY);
                    }
                    break;
                // Down sensor counterpart of the threshold poll, run only when a down sensor
                // exists. It is rescheduled on the same 100 ms cadence while mStartTest is true.
                case CYCLE_DOWN_SAMPLE_THRESHOLD_EVENT:
                    if (mSarDownSensor != null && mSarDownSensorChannelFacMap != null && mSarDownSensorChannelMapFlag == false) {
                        JSONObject jsonObject = mSarDownSensor.getSensorCalibrationData();
                        pollMtkDownSarOffsetAndDiff(jsonObject);
                        int sarDownSensorChannelAmount = mSarDownSensor.getSensorEventValueLength();
                        for (int i = 0; i < sarDownSensorChannelAmount; i++) {
                            SarSensorThreshold sarSensorThreshold = mSarDownSensorChannelFacMap.get(i);
                            SarSensorInfo sarSensorInfo = i < mSarDownSensorInfoList.size() ? mSarDownSensorInfoList.get(i) : null;
                            if (sarSensorInfo != null && sarSensorThreshold != null) {
                                sarSensorInfo.setOffset(jsonObject.optInt(String.format(Locale.US, "sar_offset%d", i)));
                                sarSensorInfo.setDiff(jsonObject.optInt(String.format(Locale.US, "sar_diff%d", i), -1));
                                sarSensorInfo.setFarDiffThreshold(sarSensorThreshold.getFarDiffThreshold());
                                sarSensorInfo.setFarOffsetThreshold(sarSensorThreshold.getFarOffsetThreshold());
                                sarSensorInfo.setNearDiffThreshold(sarSensorThreshold.getNearDiffThreshold());
                                sarSensorInfo.setNearOffsetThreshold(sarSensorThreshold.getNearOffsetThreshold());
                            }
                        }
                    }
                    if (mStartTest) {
                        mSampleHandler.sendEmptyMessageDelayed(CYCLE_DOWN_SAMPLE_THRESHOLD_EVENT, MTK_SAMPLING_DELAY);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
