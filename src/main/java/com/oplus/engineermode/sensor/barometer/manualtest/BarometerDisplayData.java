/*
 * Shows a growing numbered list of pressure readings while resumed, and when paused saves that
 * session's readings to a CSV with an average row. The sensor listener posts each value to a
 * main-looper Handler, whose addData appends a display row to mContainer (shown through
 * BarometerDataAdapter) and the raw value to mBarometerDataList. onResume starts a fresh session:
 * it creates a new storage list, resets the count, clears the rows and registers the listener.
 * onPause unregisters, clears queued messages and writes the file.
 */
package com.oplus.engineermode.sensor.barometer.manualtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ListView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Manual test : Display barometer data.
 */
@SuppressLint("DefaultLocale")
public class BarometerDisplayData extends Activity {
    private static final String TAG = "BarometerDisplayData";
    /**
     * Carries one reading in msg.obj to addData.
     */
    private static final int MSG_UPDATE_DATA = 100;
    /**
     * Makes the handler drop every message still queued.
     */
    private static final int MSG_CANCEL_UPDATE_DATA = 101;
    /**
     * The %s takes a yyyyMMddHHmmss time stamp; the path is relative to the "sensor" external
     * files directory.
     */
    private static final String BAROMOTER_DATA_EXCEL_PATH
            = "barometer/barometer_data_%s.csv";

    private ListView mListView;
    private BarometerDataAdapter mAdapter;
    /**
     * The same list object the adapter holds, so it is changed on the main thread and followed by
     * notifyDataSetChanged.
     */
    private LinkedList<Data> mContainer;
    /**
     * One-based row number, reset in each onResume.
     */
    private int mCount = 0;
    private SensorManager mSensorManager = null;
    private Sensor mPressure = null;
    private boolean mIsSensorEventListenerRegistered;
    /**
     * Created anew in each onResume, so each CSV covers one resume-to-pause session.
     */
    private List<Float> mBarometerDataList;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage = " + msg.what);
            switch (msg.what) {
                case MSG_UPDATE_DATA:
                    // The boxed Float in msg.obj is unboxed to addData's float parameter.
                    addData((Float) msg.obj);
                    break;

                case MSG_CANCEL_UPDATE_DATA:
                    // Removes whatever messages are still queued on this handler when this one is
                    // handled.
                    mHandler.removeCallbacksAndMessages(null);
                    break;

                default:
                    break;
            }
        }
    };

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    event.sensor.getName(), Arrays.toString(event.values)));
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                // Hands the value to the main looper so the list and adapter are only touched
                // there.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_UPDATE_DATA;
                msg.obj = event.values[0];
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the screen always on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.barometer_diaplay_data);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null) {
            // Stays null if there is no pressure sensor; registerSensor then skips registration.
            mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        }

        mListView = (ListView) findViewById(R.id.list);
        mContainer = new LinkedList<Data>();
        mAdapter = new BarometerDataAdapter(this, mContainer);
        mListView.setAdapter(mAdapter);

    }

    private void addData(float barometerValue) {
        mCount++;
        // For example, the third reading 1013.25 becomes row "3" with "X: 1013.250000 hPa".
        mContainer.add(new Data(String.valueOf(mCount), String.format(
                Locale.US, "X: %f hPa", barometerValue)));
        //Data for storage.
        mBarometerDataList.add(barometerValue);
        Log.d(TAG, "addData : mCount = " + mCount + ", barometerValue = " + barometerValue);

        // With 45 rows the selection is 45 - 30 = 15; with 30 or fewer rows it is the row count
        // itself.
        if (mContainer.size() > 30) {
            mListView.setSelection(mContainer.size() - 30);
        } else {
            mListView.setSelection(mContainer.size());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The previous session's list was already saved in onPause.
        mBarometerDataList = new ArrayList<Float>();
        registerSensor(mPressure, SensorManager.SENSOR_DELAY_UI);
        mCount = 0;
        mContainer.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterSensor();
        // Queued after unregistering so the handler clears pending updates.
        mHandler.obtainMessage(MSG_CANCEL_UPDATE_DATA).sendToTarget();
        if (mBarometerDataList != null) {
            saveBarometerDataToCsv(mBarometerDataList);
        }
    }

    /**
     * Register barometer sensor with rate.
     *
     * @param sensor Means barometer sensor.
     * @param rate   Means rate of barometer sensor.
     */
    private void registerSensor(Sensor sensor, int rate) {
        Log.i(TAG, "registerSensor");
        // Prevents double registration; a null sensor or manager leaves the listener unregistered.
        if (!mIsSensorEventListenerRegistered && sensor != null && mSensorManager != null) {
            mSensorManager.registerListener(
                    mSensorEventListener, sensor, rate);
            mIsSensorEventListenerRegistered = true;
        }
    }

    /**
     * Unregister barometer sensor.
     */
    private void unregisterSensor() {
        Log.i(TAG, "unregisterSensor");
        if (mIsSensorEventListenerRegistered) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mIsSensorEventListenerRegistered = false;
        }
    }

    /**
     * Save data of barometer in csv.
     *
     * @param dataList Means data to save.
     */
    private void saveBarometerDataToCsv(List<Float> dataList) {
        Log.i(TAG, "saveBarometerDataToCsv");
        if (!EngineerEnvironment.isExternalStorageMounted()) {
            Log.e(TAG, "external storage not mounted");
            return;
        }
        // An empty session writes no file.
        if (dataList == null || dataList.isEmpty()) {
            Log.i(TAG, "info invalid");
            return;
        }
        // The time stamp names the file: barometer/barometer_data_<yyyyMMddHHmmss>.csv under the
        // "sensor" external files directory.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(System.currentTimeMillis());
        File file = new File(EngineerEnvironment.getExternalFilesDir("sensor"),
                String.format(Locale.US, BAROMOTER_DATA_EXCEL_PATH, time));

        //If the create path is not exist, then we create it
        if (!file.getParentFile().exists()) {
            boolean mkdirResult = file.getParentFile().mkdirs();
            Log.i(TAG, "mkdirs result = " + mkdirResult);
            if (!mkdirResult) {
                return;
            }
        }
        // A file with the same second's stamp is deleted first, so the append-mode writer starts
        // from an empty file.
        if (file.exists()) {
            boolean deleteResult = file.delete();
            Log.d(TAG, "file already exists, delete first = " + deleteResult);
        }
        BufferedWriter bufferedWriter = null;
        try {
            FileWriter fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            // Holds the running sum in a float, which is divided by the count after the loop.
            float average = 0;
            // Rows are "index,value" with a zero-based index: [1000.0, 1002.0] gives
            // "0,1000.000000" and "1,1002.000000", then the average label with 1001.000000.
            for (int i = 0; i < dataList.size(); i++) {
                average = average + dataList.get(i);
                bufferedWriter.write(String.format(
                        Locale.US, "%d,%f\n", i, dataList.get(i)));
            }
            bufferedWriter.write(String.format(
                    Locale.US, "%s,%f\n", getString(R.string.barometer_averange_data),
                    average / dataList.size()));
            bufferedWriter.flush();

        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            // Closed in finally so the writer is released after an IOException as well.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e1) {
                    Log.i(TAG, e1.getMessage());
                }
            }
        }
    }

    /**
     * One display row; both fields are preformatted strings that the adapter sets directly on its
     * TextViews.
     */
    public class Data {
        String count;
        String data;

        public Data(String count, String data) {
            this.count = count;
            this.data = data;
        }

        public Data() {
        }
    }

}
