/*
 * Runs a background sensor aging test: it listens to each enabled sensor from the aging setting,
 * changes the sampling rate of sensors that ask for it every 30 seconds, and turns what arrived
 * into a per-sensor result and an overall state. startAging posts mRegisterAllSensor after 5
 * seconds on the base class's aging handler; that task opens a private event thread for callbacks
 * and schedules the repeating rate switch. Pausing or stopping cancels the pending tasks and posts
 * mUnregisterAllSensor, which records PASS, FAIL or SKIP per sensor name in mAgingItemDetail.
 * Stopping then posts mAgingStopTask, which reads those entries to decide the overall state.
 * Accelerometer data is also checked for a trailing run of identical readings on any axis.
 */
package com.oplus.engineermode.aging.agingcase.background.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.SensorAgingSetting;
import com.oplus.engineermode.aging.setting.activity.sensor.SensorAgingItem;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sensor任务
 */
public class SensorAgingManager extends AgingTaskManagerBase {

    private static final String TAG = "SensorAgingManager";

    /**
     * Period of mRestartSensorTask: after this many milliseconds, each enabled item that needs
     * switching moves to the next delay in SENSOR_DELAY_ARRAY.
     */
    private static final int SENSOR_SWITCH_SAMPLE_DELAY_MILLIS = 30 * 1000;
    /**
     * Sampling rates ordered fastest to slowest. An item's delay index selects one, and
     * mRestartSensorTask wraps it with modulo: index 4 gives 4 % 4 = 0, back to
     * SENSOR_DELAY_FASTEST.
     */
    private static final int[] SENSOR_DELAY_ARRAY = new int[]{
            SensorManager.SENSOR_DELAY_FASTEST,
            SensorManager.SENSOR_DELAY_GAME,
            SensorManager.SENSOR_DELAY_UI,
            SensorManager.SENSOR_DELAY_NORMAL
    };

    /**
     * Mode and value passed together to OplusSensorFeatureHelper.setPhoneMode whenever a sensor
     * fails and SensorFeatureOptions reports dump support.
     */
    private static final byte SENSOR_PHONE_MODE_DUMP = 0x1;
    private static final byte SENSOR_PHONE_MODE_DUMP_ON = 0x1;
    /**
     * An accelerometer fails when, at unregister time, any axis has repeated the same value at
     * least this many times in a row.
     */
    private static final int GSENSOR_DATA_STATS_AMOUNT = 20;

    private HandlerThread mSensorEventThread;
    private Handler mSensorEventHandler;

    /**
     * Starts empty so the listener and tasks can iterate it before initAging runs, or when there
     * is no setting; initAging replaces it with the filtered list.
     */
    private List<SensorAgingItem> mSensorAgingItemList = new ArrayList<>();

    /**
     * Last accelerometer value per axis and the length of its current run of exactly equal
     * readings. The listener writes them on the sensor event thread and mUnregisterAllSensor reads
     * them. Nothing here resets them, so runs carry over across pause and resume.
     */
    private float mGsensorDataValueX;
    private long mGsensorDataCountX;
    private float mGsensorDataValueY;
    private long mGsensorDataCountY;
    private float mGsensorDataValueZ;
    private long mGsensorDataCountZ;

    public SensorAgingManager(Context context, JSONObject agingItemSetting,
                              Looper mainLooper, Looper sensorLooper) {
        super(context, agingItemSetting, mainLooper, sensorLooper);
    }

    @Override
    public String getAgingItemName() {
        // The name comes from the shared SensorAgingSetting singleton, not from the per-item
        // setting passed to the constructor.
        return SensorAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();

        if (mAgingItemSetting != null) {
            mSensorAgingItemList = SensorAgingSetting.getInstance().getAllSensorAgingItems(mAgingItemSetting);
            Iterator<SensorAgingItem> sensorAgingItemIterator = mSensorAgingItemList.iterator();
            while (sensorAgingItemIterator.hasNext()) {
                SensorAgingItem item = sensorAgingItemIterator.next();
                // Flicker sensors are dropped here, so they are never registered, switched or
                // judged. Without a setting the list stays empty.
                if (item.getEngineerSensorType().equals(EngineerSensorType.FlickerSensor)
                        || item.getEngineerSensorType().equals(EngineerSensorType.RearFlickerSensor)) {
                    sensorAgingItemIterator.remove();
                }
            }
        }
    }

    @Override
    public void startAging() {
        super.startAging();

        if (mAgingHandler != null) {
            // First registration waits 5 seconds; pause, resume and stop cancel it if it has not
            // run yet.
            mAgingHandler.postDelayed(mRegisterAllSensor, 5 * 1000);
        }

        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();

        if (mAgingHandler != null) {
            // Pending registration and rate switch are cleared first, so only one registration is
            // queued even if resume comes before the delayed start fires.
            mAgingHandler.removeCallbacks(mRegisterAllSensor);
            mAgingHandler.removeCallbacks(mRestartSensorTask);
            mAgingHandler.post(mRegisterAllSensor);
        }

        onAgingResume();
    }

    @Override
    public void pauseAging() {
        super.pauseAging();

        if (mAgingHandler != null) {
            // Cancelling both tasks before queueing the unregister keeps a delayed registration
            // from adding listeners again after they are removed.
            mAgingHandler.removeCallbacks(mRegisterAllSensor);
            mAgingHandler.removeCallbacks(mRestartSensorTask);

            mAgingHandler.post(mUnregisterAllSensor);
        }

        onAgingPause();
    }

    @Override
    public void stopAging() {
        super.stopAging();

        if (mAgingHandler != null) {
            mAgingHandler.removeCallbacks(mRegisterAllSensor);
            mAgingHandler.removeCallbacks(mRestartSensorTask);

            // Both tasks go to the same handler in this order, so mAgingItemDetail is filled by
            // the unregister before mAgingStopTask reads it.
            mAgingHandler.post(mUnregisterAllSensor);
            mAgingHandler.post(mAgingStopTask);
        }
    }

    /**
     * Receives events on mSensorEventHandler's thread. Each event is matched to the first item
     * whose sensor has the same Android sensor type; the break ends the search there, so only that
     * item is marked received.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            for (SensorAgingItem item : mSensorAgingItemList) {
                EngineerSensor engineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        item.getEngineerSensorType(), true);
                if ((engineerSensor != null) && (event.sensor.getType() == engineerSensor.getSensorType())) {
                    // Only the first event per item is logged and marks it received; for the
                    // accelerometer it also seeds the per-axis values.
                    if (!item.isSensorEventReceived()) {
                        Log.i(TAG,
                                String.format(Locale.US, "sensor:%s, data:%s", event.sensor.getName(),
                                        Arrays.toString(event.values)));

                        item.setSensorEventReceived(true);
                        if (item.getEngineerSensorType() == EngineerSensorType.AccelerometerSensor) {
                            mGsensorDataValueX = event.values[0];
                            mGsensorDataValueY = event.values[1];
                            mGsensorDataValueZ = event.values[2];
                        }
                    }

                    // Counts consecutive, exactly equal float readings per axis; any change stores
                    // the new value and restarts the count at 0. The first event was just stored,
                    // so it already counts once: starting from 0, X readings 0.5, 0.5, 0.5, 0.6
                    // give counts 1, 2, 3, 0.
                    if (item.getEngineerSensorType() == EngineerSensorType.AccelerometerSensor) {
                        if (mGsensorDataValueX == event.values[0]) {
                            mGsensorDataCountX++;
                        } else {
                            mGsensorDataValueX = event.values[0];
                            mGsensorDataCountX = 0;
                        }

                        if (mGsensorDataValueY == event.values[1]) {
                            mGsensorDataCountY++;
                        } else {
                            mGsensorDataValueY = event.values[1];
                            mGsensorDataCountY = 0;
                        }

                        if (mGsensorDataValueZ == event.values[2]) {
                            mGsensorDataCountZ++;
                        } else {
                            mGsensorDataValueZ = event.values[2];
                            mGsensorDataCountZ = 0;
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Removes the listener from all sensors and ends the event thread. It then writes each item's
     * result into mAgingItemDetail under its sensor name; items whose sensor is not found get no
     * entry.
     */
    private final Runnable mUnregisterAllSensor = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mUnregisterAllSensor in");
            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);

            // Clearing the thread makes mRestartSensorTask skip its work, and the next
            // mRegisterAllSensor builds a new thread.
            if (mSensorEventThread != null) {
                mSensorEventThread.quit();
                mSensorEventThread = null;
            }

            for (SensorAgingItem item : mSensorAgingItemList) {
                EngineerSensor engineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        item.getEngineerSensorType(), true);
                if (engineerSensor != null) {
                    if (item.isItemEnable()) {
                        if (item.getEngineerSensorType() == EngineerSensorType.AccelerometerSensor) {
                            Log.i(TAG, String.format(Locale.US,
                                    "mGsensorDataCountX=%d, mGsensorDataCountY=%d, mGsensorDataCountZ=%d",
                                    mGsensorDataCountX, mGsensorDataCountY, mGsensorDataCountZ));

                            // Only the trailing run counts. A streak of 25 equal values followed
                            // by a change ends at count 0 and still passes. A stream ending with
                            // 20 or more equal values on any axis fails, and so does an
                            // accelerometer that never delivered an event.
                            if (item.isSensorEventReceived()
                                    && (mGsensorDataCountX < GSENSOR_DATA_STATS_AMOUNT)
                                    && (mGsensorDataCountY < GSENSOR_DATA_STATS_AMOUNT)
                                    && (mGsensorDataCountZ < GSENSOR_DATA_STATS_AMOUNT)) {
                                try {
                                    mAgingItemDetail.put(engineerSensor.getSensorName(), AgingState.PASS.name());
                                } catch (JSONException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                            } else {
                                try {
                                    mAgingItemDetail.put(engineerSensor.getSensorName(), AgingState.FAIL.name());
                                    if (SensorFeatureOptions.isDumpSensorSupport()) {
                                        OplusSensorFeatureHelper.setPhoneMode(SENSOR_PHONE_MODE_DUMP,
                                                SENSOR_PHONE_MODE_DUMP_ON);
                                    }
                                } catch (JSONException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                                Log.i(TAG, String.format(Locale.US,
                                        "mGsensorDataValueX=%f, mGsensorDataValueY=%f, mGsensorDataValueZ=%f",
                                        mGsensorDataValueX, mGsensorDataValueY, mGsensorDataValueZ));
                            }
                        } else {
                            // Other sensors pass if at least one event arrived. If none did,
                            // nothing is written here, and mAgingStopTask's FAIL default judges
                            // them failed.
                            if (item.isSensorEventReceived()) {
                                try {
                                    mAgingItemDetail.put(engineerSensor.getSensorName(), AgingState.PASS.name());
                                } catch (JSONException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                            }
                        }
                    } else {
                        // Disabled items are recorded as SKIP for the detail report;
                        // mAgingStopTask never judges them.
                        try {
                            mAgingItemDetail.put(engineerSensor.getSensorName(), AgingState.SKIP.name());
                        } catch (JSONException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    }
                }
            }
            Log.i(TAG, "mUnregisterAllSensor out");
        }
    };


    /**
     * While registered, this runs every 30 seconds. Each enabled item that needs switching
     * advances its delay index and is registered again on its own at the next rate. The task then
     * posts itself again until resume, pause, stop or mAgingStopTask cancels it.
     */
    private final Runnable mRestartSensorTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mRestartSensorTask in");

            // After mUnregisterAllSensor clears the thread, this guard skips the switch, but the
            // task still posts itself again below.
            if ((mSensorAgingItemList != null) && (mSensorEventThread != null) && (mSensorEventHandler != null)) {
                for (SensorAgingItem item : mSensorAgingItemList) {
                    if (item.isItemEnable() && item.isNeedSwitchSensorDelay()) {
                        Log.i(TAG, item.toString());
                        item.setSensorDelayIndex(item.getSensorDelayIndex() + 1);
                        EngineerSensor engineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                                item.getEngineerSensorType(), true);
                        if (engineerSensor != null) {
                            // Only this sensor is unregistered, so the listener stays on the other
                            // sensors.
                            EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener, engineerSensor);
                            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                                    engineerSensor, SENSOR_DELAY_ARRAY[item.getSensorDelayIndex()
                                            % SENSOR_DELAY_ARRAY.length], mSensorEventHandler);
                        }
                    }
                }
            }

            if (mAgingHandler != null) {
                mAgingHandler.postDelayed(mRestartSensorTask, SENSOR_SWITCH_SAMPLE_DELAY_MILLIS);
            }
            Log.i(TAG, "mRestartSensorTask out");
        }
    };

    /**
     * Creates the event thread if needed and registers every enabled item whose sensor exists, at
     * the rate its current delay index selects, with callbacks on that thread. It then starts the
     * rate-switch chain 30 seconds later.
     */
    private final Runnable mRegisterAllSensor = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mRegisterAllSensor in");

            if (mSensorEventThread == null) {
                // Inside this anonymous Runnable, this refers to the Runnable, so its default
                // string becomes part of the thread name.
                mSensorEventThread = new HandlerThread("SensorAgingManager" + this);
                mSensorEventThread.start();
                mSensorEventHandler = new Handler(mSensorEventThread.getLooper());
            }

            if ((mSensorAgingItemList != null) && (mSensorEventHandler != null)) {
                for (SensorAgingItem item : mSensorAgingItemList) {
                    EngineerSensor engineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                            item.getEngineerSensorType(), true);
                    if (engineerSensor != null) {
                        if (item.isItemEnable()) {
                            Log.i(TAG, item.toString());
                            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                                    engineerSensor, SENSOR_DELAY_ARRAY[item.getSensorDelayIndex()],
                                    mSensorEventHandler);
                        }
                    }
                }
            }

            if (mAgingHandler != null) {
                mAgingHandler.postDelayed(mRestartSensorTask, SENSOR_SWITCH_SAMPLE_DELAY_MILLIS);
            }
            Log.i(TAG, "mRegisterAllSensor out");
        }
    };

    /**
     * Decides the overall state. Runs shorter than 30 seconds since mAgingStartTimeStampMillis are
     * SKIP, with the elapsed milliseconds in the overview. Otherwise the state is PASS unless an
     * enabled, found sensor has FAIL or no entry in mAgingItemDetail; each failing name is
     * appended as a new line, so two failures give "A fail\nB fail".
     */
    private final Runnable mAgingStopTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mAgingStopTask in");

            long currentTimeStamp = SystemClock.elapsedRealtime();
            if ((currentTimeStamp - mAgingStartTimeStampMillis) < 30 * 1000L) {
                setAgingState(AgingState.SKIP);

                mAgingOverview = String.format(Locale.US, "aging time less than 30s[%d]",
                        (currentTimeStamp - mAgingStartTimeStampMillis));
            } else {
                setAgingState(AgingState.PASS);

                Log.i(TAG, mAgingItemDetail.toString());
                for (SensorAgingItem item : mSensorAgingItemList) {
                    Log.i(TAG, item.toString());

                    if (item.isItemEnable()) {
                        EngineerSensor engineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                                item.getEngineerSensorType(), true);
                        if (engineerSensor != null) {
                            // optString falls back to FAIL when no entry was written, so a sensor
                            // that never delivered an event fails. This class stores only
                            // AgingState names in these entries, so valueOf can parse them back.
                            AgingState agingState = AgingState.valueOf(mAgingItemDetail.optString(
                                    engineerSensor.getSensorName(), AgingState.FAIL.name()));

                            if (agingState.equals(AgingState.FAIL)) {
                                if (TextUtils.isEmpty(mAgingOverview)) {
                                    mAgingOverview = String.format(Locale.US, "%s fail", engineerSensor.getSensorName());
                                } else {
                                    mAgingOverview = String.format(Locale.US,
                                            "%s\n%s fail", mAgingOverview, engineerSensor.getSensorName());
                                }

                                Log.i(TAG, "mAgingOverview = " + mAgingOverview);
                                setAgingState(AgingState.FAIL);
                                if (SensorFeatureOptions.isDumpSensorSupport()) {
                                    OplusSensorFeatureHelper.setPhoneMode(SENSOR_PHONE_MODE_DUMP,
                                            SENSOR_PHONE_MODE_DUMP_ON);
                                }
                            }
                        }
                    }
                }

            }

            // Reports the final state through the base class, then clears any registration or rate
            // switch still pending, so nothing registers again after the stop.
            onAgingStop(mAgingState.name());

            if (mAgingHandler != null) {
                mAgingHandler.removeCallbacks(mRegisterAllSensor);
                mAgingHandler.removeCallbacks(mRestartSensorTask);
            }

            Log.i(TAG, "mAgingStopTask out");
        }
    };
}
