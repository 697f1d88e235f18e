/*
 * Runs a timed hinge sensor capture and lists one formatted row for each accepted reading.
 * onResume resets the counter and row list, records the start time, keeps the screen on and
 * registers a listener with EngineerSensorManager for the HingeDetect sensor. An event becomes a
 * row only if it has at least eight values and arrives at least 500 ms after the previously
 * accepted one. Rows are appended to the LinkedList that HingeDataAdapter also holds, then the
 * adapter is notified. The first event at or after 120 seconds unregisters the listener and clears
 * the keep-screen-on flag, and onPause also unregisters.
 */
package com.oplus.engineermode.sensor.hall;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

public class HingeDetectDataTest extends Activity
{
    /**
     * The minimum gap in milliseconds between accepted rows. Events that arrive sooner are still
     * logged but are not listed.
     */
    private static final int DEFAULT_UPDATE_TIME_GAP = 500;
    /**
     * The capture window in milliseconds, measured from mStartTime: 120000 ms is two minutes.
     */
    private static final int DURATION = 120000;
    private static final String TAG = "HingeDetectDataTest";
    private HingeDataAdapter mAdapter;
    /**
     * This is the same list instance the adapter reads, so every change made here alters what the
     * list view shows.
     */
    private LinkedList<HingeData> mContainer;
    /**
     * The 1-based sample number shown in each row. It counts accepted events only, not every event
     * logged.
     */
    private int mCount;
    /**
     * Set to the start time in onResume, so the first row can appear no sooner than 500 ms after
     * resume.
     */
    private long mLastTime;
    private ListView mListView;
    private SensorEventListener mSensorEventListener;
    private long mStartTime;
    private TextView mTime;

    /**
     * Holds strings that are already formatted for display, one instance per accepted sensor
     * event.
     */
    public static class HingeData
    {
        String count;
        String mAngel;
        String mMainGravityData;
        String mSensitivity;
        String mSubGravityData;

        public HingeData(String count, String mainGravityData, String subGravityData, String angel, String sensitivity)
        {
            this.count = count;
            this.mMainGravityData = mainGravityData;
            this.mSubGravityData = subGravityData;
            this.mAngel = angel;
            this.mSensitivity = sensitivity;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hinge_data_display);
        this.mTime = findViewById(R.id.time);
        this.mListView = findViewById(R.id.list);
        this.mContainer = new LinkedList<>();
        this.mAdapter = new HingeDataAdapter(this, this.mContainer);
        this.mListView.setAdapter(mAdapter);
        this.mSensorEventListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int i)
            {
            }

            @Override
            public void onSensorChanged(SensorEvent sensorEvent)
            {
                // The timeout is checked only when an event arrives. If the sensor stops
                // reporting, the listener stays registered until onPause.
                if (System.currentTimeMillis() - mStartTime >= DURATION) {
                    unregisterSensorListener();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                    return;
                }
                // Every event is logged before the filters run, including those later dropped by
                // the gap or length check.
                Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", sensorEvent.sensor.getName(), Arrays.toString(sensorEvent.values)));
                // Rejecting arrays shorter than eight keeps the reads of values[0] through
                // values[7] below within bounds.
                if (System.currentTimeMillis() - mLastTime < DEFAULT_UPDATE_TIME_GAP || sensorEvent.values.length < 8) {
                    return;
                }
                // Values 2 to 4 form the main gravity and values 5 to 7 the sub gravity, each to
                // four decimals. For example, 0.1, 9.8 and 0 give "0.1000,9.8000,0.0000".
                String mainGravity = String.format(Locale.US, "%.4f,%.4f,%.4f", sensorEvent.values[2], sensorEvent.values[3], sensorEvent.values[4]);
                String subGravity = String.format(Locale.US, "%.4f,%.4f,%.4f", sensorEvent.values[5], sensorEvent.values[6], sensorEvent.values[7]);
                // The int cast truncates toward zero, so 89.7 is shown as "89" and -0.5 as "0".
                String angel = String.format(Locale.US, "%d", (int) sensorEvent.values[0]);
                String sensitivity = String.format(Locale.US, "%d", (int) sensorEvent.values[1]);
                ++mCount;
                LinkedList<HingeData> linkedList = mContainer;
                Object[] sensitivityArgs = new Object[1];
                sensitivityArgs[0] = sensitivity;
                Object[] angelArgs = new Object[1];
                angelArgs[0] = angel;
                Object[] subGravityArgs = new Object[1];
                subGravityArgs[0] = subGravity;
                Object[] mainGravityArgs = new Object[1];
                mainGravityArgs[0] = mainGravity;
                // Gravity strings are right-aligned to width 18 and the angle and sensitivity to
                // width 4, so "89" becomes "  89". Longer strings are not cut.
                linkedList.add(new HingeData(String.valueOf(mCount), String.format(Locale.US, "%18s", mainGravityArgs), String.format(Locale.US, "%18s", subGravityArgs), String.format(Locale.US, "%4s", angelArgs), String.format(Locale.US, "%4s", sensitivityArgs)));
                // Scrolls so the newest rows stay in view: with 10 rows, selection goes to index
                // 6. With fewer than four rows it clamps to 0.
                int size = mContainer.size() - 4;
                ListView listView = mListView;
                if (size < 0) {
                    size = 0;
                }
                listView.setSelection(size);
                // Updated only after a row is accepted, so the 500 ms gap is measured between
                // accepted rows rather than between raw events.
                mLastTime = System.currentTimeMillis();
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterSensorListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume starts a fresh run: the counter, the rows and both timestamps are reset, so
        // the 120-second window restarts.
        this.mCount = 0;
        this.mContainer.clear();
        this.mAdapter.notifyDataSetChanged();
        this.mLastTime = (System.currentTimeMillis());
        this.mStartTime = mLastTime;
        this.mTime.setText(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault()).format(Long.valueOf(this.mStartTime)));
        // Re-added on every resume because the timeout path clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerSensorListener();
    }

    private void registerSensorListener()
    {
        // The same listener object is later passed to unregisterListener, so it must stay the one
        // registered here.
        EngineerSensorManager.getInstance().registerListener(mSensorEventListener, (HingeDetect) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.HingeDetect, true), 100);
    }

    private void unregisterSensorListener()
    {
        // Reached both from the timeout path and from onPause, so it can run twice for one
        // registration.
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }
}
