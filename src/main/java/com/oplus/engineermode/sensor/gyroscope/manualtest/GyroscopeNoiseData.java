/*
 * Runs a manual gyroscope noise test: pressing the start button builds a state machine on a
 * background HandlerThread, and sensor readings are cloned and posted to it as messages. The
 * machine first spends a short verify phase checking that the device is nearly still, then records
 * 12000 three-axis samples. From these it computes per-axis max, min, average, peak-to-peak and
 * standard deviation, writes everything to a CSV file, and shows the results. Sensor registration
 * and the keep-screen-on flag are shared by both sampling states; each state registers on enter
 * and unregisters on exit. Every text view update is posted back to the UI thread.
 */
package com.oplus.engineermode.sensor.gyroscope.manualtest;

import android.app.Activity;
import android.content.Context;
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
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensornew.sensor.SubGyroscopeSensor;
import com.oplus.engineermode.statemachine.State;
import com.oplus.engineermode.statemachine.StateMachine;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/*
 * Samples gyroscope data and computes the noise of each axis
 * <ul>
 *     <li>get Max,Min,Avg, peak-to-peak and RMS noise value from 12000 sample sets</li>
 * </ul>
 */
public class GyroscopeNoiseData extends Activity implements View.OnClickListener {

    private static final String TAG = "GyroscopeNoiseData";

    /**
     * Only this exact extra value selects the secondary gyroscope; see onCreate for what other
     * values do.
     */
    private static final String SENSOR_TYPE = "MAIN_2";

    /**
     * Read once from the launching intent's "SENSOR_TYPE" extra; null or empty means the default
     * gyroscope.
     */
    private String mSensorType;

    private SensorManager mSensorManager;

    /**
     * Stays null when no matching sensor exists or the extra is an unrecognised value;
     * registration then does nothing and no events ever reach the state machine.
     */
    private Sensor mGyroscopeSensor;

    private TextView mNoiseXMaxTv;

    private TextView mNoiseXMinTv;

    private TextView mNoiseXAvgTv;

    private TextView mNoiseYMaxTv;

    private TextView mNoiseYMinTv;

    private TextView mNoiseYAvgTv;

    private TextView mNoiseZMaxTv;

    private TextView mNoiseZMinTv;

    private TextView mNoiseZAvgTv;

    private TextView mRMSNoiseTv;

    private TextView mP2PNoiseTv;

    private TextView mVerifyResultTv;

    private Button mStartTestBtn;

    /**
     * Guards against registering the same listener twice, since the verify and sample states each
     * call register on entry and may overlap with an earlier registration.
     */
    private boolean mListenerRegister;

    /* Thread used to process all sensor event messages */
    private HandlerThread mSubThread;

    /* StateMachine worked in subthread */
    private NoiseDataStateMachine mNoiseDataStateMachine;

    /**
     * Runs on the sensor delivery thread and only forwards data; all counting and maths happen on
     * the state machine's looper.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events that arrive before the start button creates the machine are dropped.
            if (mNoiseDataStateMachine != null && event != null) {
                // The values array is cloned because the framework may reuse the event object for
                // later readings, and the message is processed later on another thread.
                mNoiseDataStateMachine.sendMessage(
                        NoiseDataStateMachine.MSG_SENSOR_EVENT_UPDATE, event.values.clone());
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gyroscope_noise_data_test_layout);

        // Must be read before the sensor lookup below, which branches on it.
        mSensorType = getIntent().getStringExtra("SENSOR_TYPE");

        mNoiseXMaxTv = findViewById(R.id.x_max_tv);
        mNoiseXMinTv = findViewById(R.id.x_min_tv);
        mNoiseXAvgTv = findViewById(R.id.x_avg_tv);
        mNoiseYMaxTv = findViewById(R.id.y_max_tv);
        mNoiseYMinTv = findViewById(R.id.y_min_tv);
        mNoiseYAvgTv = findViewById(R.id.y_avg_tv);
        mNoiseZMaxTv = findViewById(R.id.z_max_tv);
        mNoiseZMinTv = findViewById(R.id.z_min_tv);
        mNoiseZAvgTv = findViewById(R.id.z_avg_tv);

        mRMSNoiseTv = findViewById(R.id.rms_noise_tv);
        mP2PNoiseTv = findViewById(R.id.p2p_noise_tv);
        mVerifyResultTv = findViewById(R.id.verify_result_tv);

        mStartTestBtn = findViewById(R.id.start_btn);
        mStartTestBtn.setOnClickListener(this);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            // An empty extra picks the platform default gyroscope; "MAIN_2" picks the secondary
            // type from SubGyroscopeSensor; any other value leaves mGyroscopeSensor null.
            if (TextUtils.isEmpty(mSensorType)) {
                mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            } else {
                if (SENSOR_TYPE.equals(mSensorType)) {
                    mGyroscopeSensor = mSensorManager.getDefaultSensor(
                            SubGyroscopeSensor.getType());
                }
            }
        }

        // The thread is started here but stays idle until onClick hands its looper to a new state
        // machine.
        mSubThread = new HandlerThread("GYROSCOPE_NOISE");
        mSubThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters first so no further events are posted to a machine that is about to quit.
        unregisterGyroscopeSensor();

        if (mNoiseDataStateMachine != null) {
            // quitNow stops the machine without waiting for queued sensor messages, so a run in
            // progress is abandoned and no CSV is written for it.
            mNoiseDataStateMachine.quitNow();
        }

        if (mSubThread != null) {
            // The looper thread is quit last, after the machine that uses it.
            mSubThread.quit();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.start_btn == v.getId()) {
            // Disabling the button means a second machine cannot be started on the same thread
            // while one is running; nothing in this class enables it again.
            v.setEnabled(false);

            if (mSubThread != null) {
                // Constructing with the worker looper makes every state callback and
                // processMessage run off the UI thread.
                mNoiseDataStateMachine =
                        new NoiseDataStateMachine("GYROSCOPE_NOISE_MACHINE", mSubThread.getLooper());
                mNoiseDataStateMachine.start();
            }
        }
    }

    /**
     * Called from state enter() on the worker thread, so the window flag is set through
     * runOnUiThread.
     */
    private void registerGyroscopeSensor() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        if (mSensorManager != null && mGyroscopeSensor != null && !mListenerRegister) {
            // sampling period in microseconds
            mSensorManager.registerListener(mSensorEventListener, mGyroscopeSensor, 1250);
            mListenerRegister = true;
        }
    }

    /**
     * Safe to call repeatedly: the flag stops a second unregister, and clearing the screen flag
     * again has no extra effect.
     */
    private void unregisterGyroscopeSensor() {
        if (mSensorManager != null && mListenerRegister) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mListenerRegister = false;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Has three states: VerifyState, then SampleState or DoneState, with SampleState ending in
     * DoneState. Results move between states as deferred messages whose obj is a float array.
     */
    private class NoiseDataStateMachine extends StateMachine {

        /**
         * Message codes carried by the worker handler: raw sensor values, an out-of-range sample,
         * the end-of-sampling signal, and the finished noise array.
         */
        static final int MSG_SENSOR_EVENT_UPDATE = 100001;

        static final int MSG_GYROSCOPE_DATE_OUT_OF_RANGE = 100002;

        static final int MSG_GYROSCOPE_DATE_SAMPLE_ENOUGH = 100003;

        static final int MSG_GYROSCOPE_NOISE_DATA_UPDATE = 100004;

        /**
         * Slots in the 15-entry noiseData array: three groups of max, min and average for X, Y and
         * Z (0 to 8), then peak-to-peak for X, Y and Z (9 to 11), then standard deviation for X, Y
         * and Z (12 to 14).
         */
        static final int INDEX_X_DATA_MAX = 0;

        static final int INDEX_X_DATA_MIN = 1;

        static final int INDEX_X_DATA_AVG = 2;

        static final int INDEX_Y_DATA_MAX = 3;

        static final int INDEX_Y_DATA_MIN = 4;

        static final int INDEX_Y_DATA_AVG = 5;

        static final int INDEX_Z_DATA_MAX = 6;

        static final int INDEX_Z_DATA_MIN = 7;

        static final int INDEX_Z_DATA_AVG = 8;

        static final int INDEX_X_P2P_NOISE = 9;

        static final int INDEX_Y_P2P_NOISE = 10;

        static final int INDEX_Z_P2P_NOISE = 11;

        static final int INDEX_X_RMS_NOISE = 12;

        static final int INDEX_Y_RMS_NOISE = 13;

        static final int INDEX_Z_RMS_NOISE = 14;

        /**
         * The highest slot index, so arrays are sized NOISE_INDEX_MAX + 1 and a received array is
         * valid when its length exceeds it.
         */
        private static final int NOISE_INDEX_MAX = INDEX_Z_RMS_NOISE;

        private VerifyState mVerifyState;

        private SampleState mSampleState;

        private DoneState mDoneState;

        protected NoiseDataStateMachine(String name) {
            super(name);
        }

        protected NoiseDataStateMachine(String name, Handler handler) {
            super(name, handler);
        }

        /**
         * This is the only constructor that creates and adds the states and sets the initial
         * state; the activity always uses it.
         */
        protected NoiseDataStateMachine(String name, Looper looper) {
            super(name, looper);
            mVerifyState = new VerifyState();
            mSampleState = new SampleState();
            mDoneState = new DoneState();

            addState(mVerifyState);
            addState(mSampleState);
            addState(mDoneState);

            setInitialState(mVerifyState);
        }

        /**
         * Checks that the device is still before sampling: after a warm-up, each of about one
         * hundred readings must have all three axes under DATA_MAX in magnitude.
         */
        private class VerifyState extends State {
            /**
             * Threshold on the absolute value of each axis, in the sensor's own units; reaching it
             * on any axis fails the check.
             */
            private static final float DATA_MAX = 0.01f;

            private static final int START_SAMPLE_DELAY_IN_MILLIS = 1000;

            /**
             * Because the transition test is mSampleCount > 100, 101 readings (counts 0 through
             * 100) are checked, and the move happens on the following event.
             */
            private static final int MAX_SAMPLE_AMOUNT = 100;

            private int mSampleCount;

            private long mFirstSampleTimeStamp;

            protected VerifyState() {
            }

            @Override
            public void enter() {
                super.enter();
                mSampleCount = 0;
                mFirstSampleTimeStamp = 0;
                // Counters are reset before registering so a re-entry starts a fresh warm-up
                // window.
                registerGyroscopeSensor();
            }

            @Override
            public void exit() {
                super.exit();

                unregisterGyroscopeSensor();
                // Drops readings already queued for the verify phase so SampleState does not count
                // them.
                removeMessages(MSG_SENSOR_EVENT_UPDATE);
            }

            @Override
            public boolean processMessage(Message msg) {
                if (msg.what == MSG_SENSOR_EVENT_UPDATE) {

                    // The warm-up clock starts at the first event received, not at state entry, so
                    // time spent waiting for the sensor is not counted.
                    if (mFirstSampleTimeStamp == 0) {
                        mFirstSampleTimeStamp = SystemClock.uptimeMillis();
                    }

                    // Readings in the first 1000 ms after that first event are ignored entirely
                    // and neither checked nor counted.
                    if (SystemClock.uptimeMillis() - mFirstSampleTimeStamp
                            > START_SAMPLE_DELAY_IN_MILLIS) {
                        if (mSampleCount > MAX_SAMPLE_AMOUNT) {
                            transitionTo(mSampleState);
                        } else {
                            if (msg.obj != null) {
                                float[] eventValues = (float[]) msg.obj;
                                if (eventValues.length >= 3) {
                                    Log.i(TAG, String.format(
                                            Locale.US, "%.6f,%.6f,%.6f",
                                            eventValues[0],
                                            eventValues[1],
                                            eventValues[2]));

                                    // For example, readings of 0.004, -0.012, 0.001 fail because
                                    // |-0.012| >= 0.01, while 0.009 on every axis passes.
                                    if (Math.abs(eventValues[0]) >= DATA_MAX
                                        || Math.abs(eventValues[1]) >= DATA_MAX
                                        || Math.abs(eventValues[2]) >= DATA_MAX) {
                                        // Deferring the failing values to after the transition
                                        // lets DoneState show exactly which reading failed.
                                        deferMessage(obtainMessage(
                                                    MSG_GYROSCOPE_DATE_OUT_OF_RANGE, eventValues));
                                        transitionTo(mDoneState);

                                        // Clears queued readings so none are processed before the
                                        // transition to DoneState completes.
                                        removeMessages(MSG_SENSOR_EVENT_UPDATE);
                                    }

                                    mSampleCount++;
                                }
                            }
                        }
                    }
                }

                return super.processMessage(msg);
            }
        }

        /**
         * Collects MAX_SAMPLE_AMOUNT readings after its own warm-up, then computes the noise
         * statistics, saves them and passes them to DoneState.
         */
        private class SampleState extends State {

            /**
             * A longer warm-up than VerifyState's; the clock restarts here because
             * mFirstSampleTimeStamp is reset on enter.
             */
            private static final int START_SAMPLE_DELAY_IN_MILLIS = 2000;

            /**
             * At the requested 800 Hz this is about 15 seconds of data, plus the 2 second warm-up.
             */
            private static final int MAX_SAMPLE_AMOUNT = 12000;

            private int mSampleCount;

            private long mFirstSampleTimeStamp;

            /**
             * Parallel arrays indexed by mSampleCount; entry i of each holds the same reading.
             */
            private long[] mSampleTimeStamp;

            private float[] mSampleXData;

            private float[] mSampleYData;

            private float[] mSampleZData;

            protected SampleState() {
            }

            @Override
            public void enter() {
                super.enter();

                mSampleCount = 0;
                mFirstSampleTimeStamp = 0;
                // New buffers on each entry, so results from an earlier run cannot mix into this
                // one.
                mSampleTimeStamp = new long[MAX_SAMPLE_AMOUNT];
                mSampleXData = new float[MAX_SAMPLE_AMOUNT];
                mSampleYData = new float[MAX_SAMPLE_AMOUNT];
                mSampleZData = new float[MAX_SAMPLE_AMOUNT];

                registerGyroscopeSensor();
            }

            @Override
            public void exit() {
                super.exit();

                unregisterGyroscopeSensor();
                removeMessages(MSG_SENSOR_EVENT_UPDATE);
            }

            @Override
            public boolean processMessage(Message msg) {

                switch (msg.what) {
                    case MSG_SENSOR_EVENT_UPDATE:
                        if (mFirstSampleTimeStamp == 0) {
                            mFirstSampleTimeStamp = SystemClock.uptimeMillis();
                        }

                        if (SystemClock.uptimeMillis() - mFirstSampleTimeStamp >
                                START_SAMPLE_DELAY_IN_MILLIS) {

                            // Sampling ends on the first event after the buffers are full.
                            // Unregistering and clearing the queue before posting SAMPLE_ENOUGH
                            // means the computation runs once, on a complete set.
                            if (mSampleCount >= MAX_SAMPLE_AMOUNT) {
                                unregisterGyroscopeSensor();
                                removeMessages(MSG_SENSOR_EVENT_UPDATE);
                                sendMessage(MSG_GYROSCOPE_DATE_SAMPLE_ENOUGH);
                            } else {
                                if (msg.obj != null) {
                                    float[] eventValues = (float[]) msg.obj;
                                    if (eventValues.length >= 3) {
                                        Log.i(TAG, String.format(
                                                Locale.US, "%.6f,%.6f,%.6f",
                                                eventValues[0],
                                                eventValues[1],
                                                eventValues[2]));

                                        // Stores wall-clock milliseconds at processing time, not
                                        // the sensor event timestamp, so queue delays show up in
                                        // this column.
                                        mSampleTimeStamp[mSampleCount] = System.currentTimeMillis();
                                        mSampleXData[mSampleCount] = eventValues[0];
                                        mSampleYData[mSampleCount] = eventValues[1];
                                        mSampleZData[mSampleCount] = eventValues[2];

                                        mSampleCount++;
                                    }
                                }
                            }
                        }
                        break;
                    // Only reached once mSampleCount equals MAX_SAMPLE_AMOUNT, so every slot holds
                    // a real reading and the sorted ends are the true extremes.
                    case MSG_GYROSCOPE_DATE_SAMPLE_ENOUGH:
                        // Sorts copies so the original order stays intact for the per-sample CSV
                        // rows.
                        float[] sortedXData = Arrays.copyOf(mSampleXData, mSampleXData.length);
                        float[] sortedYData = Arrays.copyOf(mSampleYData, mSampleYData.length);
                        float[] sortedZData = Arrays.copyOf(mSampleZData, mSampleZData.length);

                        Arrays.sort(sortedXData);
                        Arrays.sort(sortedYData);
                        Arrays.sort(sortedZData);

                        float[] noiseData = new float[NOISE_INDEX_MAX + 1];
                        // After an ascending sort the max is the last element and the min the
                        // first; for example X values {0.002, -0.001, 0.003} give max 0.003 and
                        // min -0.001.
                        noiseData[INDEX_X_DATA_MAX] = sortedXData[MAX_SAMPLE_AMOUNT - 1];
                        noiseData[INDEX_X_DATA_MIN] = sortedXData[0];
                        noiseData[INDEX_X_DATA_AVG] = getAverageFromArray(sortedXData);

                        noiseData[INDEX_Y_DATA_MAX] = sortedYData[MAX_SAMPLE_AMOUNT - 1];
                        noiseData[INDEX_Y_DATA_MIN] = sortedYData[0];
                        noiseData[INDEX_Y_DATA_AVG] = getAverageFromArray(sortedYData);

                        noiseData[INDEX_Z_DATA_MAX] = sortedZData[MAX_SAMPLE_AMOUNT - 1];
                        noiseData[INDEX_Z_DATA_MIN] = sortedZData[0];
                        noiseData[INDEX_Z_DATA_AVG] = getAverageFromArray(sortedZData);

                        // Peak-to-peak is max minus min, so the example above gives 0.003 -
                        // (-0.001) = 0.004.
                        noiseData[INDEX_X_P2P_NOISE] = noiseData[INDEX_X_DATA_MAX]
                                - noiseData[INDEX_X_DATA_MIN];
                        noiseData[INDEX_Y_P2P_NOISE] = noiseData[INDEX_Y_DATA_MAX]
                                - noiseData[INDEX_Y_DATA_MIN];
                        noiseData[INDEX_Z_P2P_NOISE] = noiseData[INDEX_Z_DATA_MAX]
                                - noiseData[INDEX_Z_DATA_MIN];

                        // The value stored as RMS noise is the sample standard deviation about the
                        // mean, not the root of the mean square, so a constant offset on an axis
                        // does not raise it.
                        noiseData[INDEX_X_RMS_NOISE] = getStandardDiviation(sortedXData);
                        noiseData[INDEX_Y_RMS_NOISE] = getStandardDiviation(sortedYData);
                        noiseData[INDEX_Z_RMS_NOISE] = getStandardDiviation(sortedZData);

                        // Written before the UI update is queued, so the file exists by the time
                        // the results appear.
                        saveNoiseDataToCsv(noiseData);

                        // Deferred so that DoneState, not this state, handles the result after the
                        // transition.
                        deferMessage(obtainMessage(MSG_GYROSCOPE_NOISE_DATA_UPDATE, noiseData));
                        transitionTo(mDoneState);
                        break;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }

            /**
             * Sums in float and divides by the element count; for {1, 2, 3} the sum is 6 and the
             * average 2.
             */
            private float getAverageFromArray(float[] array) {
                float avg = 0;
                for (float f : array) {
                    avg += f;
                }

                return avg / array.length;
            }

            /**
             * Divides the sum of squared deviations by n - 1; for {1, 2, 3} the deviations squared
             * are 1, 0, 1, giving 2 / 2 = 1 and a result of 1.
             */
            private float getStandardDiviation(float[] array) {
                float var = 0;
                float avg = getAverageFromArray(array);

                for (float f : array) {
                    var += (f - avg) * (f - avg);
                }

                return (float) Math.sqrt(var / (array.length - 1));
            }

            /**
             * Builds a fresh CSV under the "sensor" external files directory in a "gyroscope"
             * subfolder. It holds a header, one row per sample, then label and value row pairs for
             * each axis's max/min/avg, peak-to-peak and standard deviation.
             */
            private void saveNoiseDataToCsv(float[] noiseData) {
                if (noiseData == null || mSampleTimeStamp == null || mSampleXData == null
                        || mSampleYData == null || mSampleZData == null) {
                    Log.e(TAG, "invalid noise data source");
                    return;
                }

                final String subDirectory = "gyroscope";
                String fileName = "gyroscope_noise_data.csv";

                File csvFile = new File(EngineerEnvironment.getExternalFilesDir("sensor"),
                        subDirectory + "/" + fileName);
                // If the folder cannot be created the whole save is skipped; the results are still
                // shown in the UI.
                if (!csvFile.getParentFile().exists()) {
                    final boolean result = csvFile.getParentFile().mkdirs();
                    Log.i(TAG, "mkdirs result = " + result);
                    if (!result) {
                        return;
                    }
                }

                // The writer below opens in append mode, so the old file is deleted first so that
                // only the current run's data remains.
                if (csvFile.exists()) {
                    final boolean result = csvFile.delete();
                    Log.d(TAG, "file already exists, delete first = " + result);
                }

                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(csvFile, true));
                    bw.write(String.format(Locale.US,
                            "%s,%s,%s,%s\n", "Timestamp", "RotationX", "RotationY", "RotationZ"));
                    // Bounded by mSampleCount rather than the array length, although at this point
                    // both are 12000.
                    for (int i = 0; i < mSampleCount; i++) {
                        bw.write(String.format(Locale.US,
                                "%s,%.6f,%.6f,%.6f\n",
                                Long.toString(mSampleTimeStamp[i]),
                                mSampleXData[i], mSampleYData[i], mSampleZData[i]));
                    }

                    // Label rows use localized resource strings while numbers use Locale.US, so
                    // the decimal separator is always a dot.
                    bw.write(String.format(Locale.US, "%s,%s,%s\n",
                            getString(R.string.gyro_noise_data_x_max),
                            getString(R.string.gyro_noise_data_x_min),
                            getString(R.string.gyro_noise_data_x_avg)));
                    bw.write(String.format(Locale.US, "%.6f,%.6f,%.6f\n",
                            noiseData[INDEX_X_DATA_MAX],
                            noiseData[INDEX_X_DATA_MIN],
                            noiseData[INDEX_X_DATA_AVG]));
                    bw.write(String.format(Locale.US, "%s,%s,%s\n",
                            getString(R.string.gyro_noise_data_y_max),
                            getString(R.string.gyro_noise_data_y_min),
                            getString(R.string.gyro_noise_data_y_avg)));
                    bw.write(String.format(Locale.US, "%.6f,%.6f,%.6f\n",
                            noiseData[INDEX_Y_DATA_MAX],
                            noiseData[INDEX_Y_DATA_MIN],
                            noiseData[INDEX_Y_DATA_AVG]));
                    bw.write(String.format(Locale.US, "%s,%s,%s\n",
                            getString(R.string.gyro_noise_data_z_max),
                            getString(R.string.gyro_noise_data_z_min),
                            getString(R.string.gyro_noise_data_z_avg)));
                    bw.write(String.format(Locale.US, "%.6f,%.6f,%.6f\n",
                            noiseData[INDEX_Z_DATA_MAX],
                            noiseData[INDEX_Z_DATA_MIN],
                            noiseData[INDEX_Z_DATA_AVG]));
                    bw.write(String.format(Locale.US, "%s\n",
                            getString(R.string.gyro_noise_data_p2p_noise)));
                    bw.write(String.format(Locale.US, "%.6f,%.6f,%.6f\n",
                            noiseData[INDEX_X_P2P_NOISE],
                            noiseData[INDEX_Y_P2P_NOISE],
                            noiseData[INDEX_Z_P2P_NOISE]));
                    bw.write(String.format(Locale.US, "%s\n",
                            getString(R.string.gyro_noise_data_rms_noise)));
                    bw.write(String.format(Locale.US, "%.6f,%.6f,%.6f\n",
                            noiseData[INDEX_X_RMS_NOISE],
                            noiseData[INDEX_Y_RMS_NOISE],
                            noiseData[INDEX_Z_RMS_NOISE]));
                    bw.flush();
                } catch (IOException e) {
                    // A write failure is only logged; the state machine still moves on and
                    // displays the results.
                    Log.i(TAG, e.getMessage());
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        /**
         * Final state with no outgoing transitions; it only turns the deferred result messages
         * into UI text.
         */
        private class DoneState extends State {

            protected DoneState() {
            }

            @Override
            public void enter() {
                super.enter();
            }

            @Override
            public void exit() {
                super.exit();
            }

            @Override
            public boolean processMessage(Message msg) {
                switch (msg.what) {
                    // Shows the failing reading with a calibration prompt; no statistics are
                    // computed on this path.
                    case MSG_GYROSCOPE_DATE_OUT_OF_RANGE:
                        if (msg.obj != null) {
                            float[] eventValues = (float[]) msg.obj;
                            if (eventValues.length >= 3) {
                                // The state machine runs on the worker thread, so views are
                                // updated through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips the update while the activity is finishing.
                                        if (!isFinishing()) {
                                            final String content = String.format(
                                                    Locale.US, "[%.6f,%.6f,%.6f]\n%s",
                                                    eventValues[0],
                                                    eventValues[1],
                                                    eventValues[2],
                                                    getString(R.string.gyro_noise_data_need_calibrate));
                                            mVerifyResultTv.setText(content);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case MSG_GYROSCOPE_NOISE_DATA_UPDATE:
                        if (msg.obj != null) {
                            float[] noiseData = (float[]) msg.obj;
                            // The length check ensures every index up to NOISE_INDEX_MAX exists
                            // before the runnable reads them.
                            if (noiseData.length > NOISE_INDEX_MAX) {
                                // Logs only the X group (max, min, average at slots 0 to 2).
                                Log.i(TAG, String.format(
                                        Locale.US, "noiseData = %.6f,%.6f,%.6f",
                                        noiseData[0],
                                        noiseData[1],
                                        noiseData[2]));

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            setTextViewContent(mNoiseXMaxTv,
                                                    R.string.gyro_noise_data_x_max,
                                                    noiseData[INDEX_X_DATA_MAX]);
                                            setTextViewContent(mNoiseXMinTv,
                                                    R.string.gyro_noise_data_x_min,
                                                    noiseData[INDEX_X_DATA_MIN]);
                                            setTextViewContent(mNoiseXAvgTv,
                                                    R.string.gyro_noise_data_x_avg,
                                                    noiseData[INDEX_X_DATA_AVG]);
                                            setTextViewContent(mNoiseYMaxTv,
                                                    R.string.gyro_noise_data_y_max,
                                                    noiseData[INDEX_Y_DATA_MAX]);
                                            setTextViewContent(mNoiseYMinTv,
                                                    R.string.gyro_noise_data_y_min,
                                                    noiseData[INDEX_Y_DATA_MIN]);
                                            setTextViewContent(mNoiseYAvgTv,
                                                    R.string.gyro_noise_data_y_avg,
                                                    noiseData[INDEX_Y_DATA_AVG]);
                                            setTextViewContent(mNoiseZMaxTv,
                                                    R.string.gyro_noise_data_z_max,
                                                    noiseData[INDEX_Z_DATA_MAX]);
                                            setTextViewContent(mNoiseZMinTv,
                                                    R.string.gyro_noise_data_z_min,
                                                    noiseData[INDEX_Z_DATA_MIN]);
                                            setTextViewContent(mNoiseZAvgTv,
                                                    R.string.gyro_noise_data_z_avg,
                                                    noiseData[INDEX_Z_DATA_AVG]);

                                            final String p2pNoiseText = String.format(Locale.US,
                                                    "%s\n%.6f,%.6f,%.6f",
                                                    getString(R.string.gyro_noise_data_p2p_noise),
                                                    noiseData[INDEX_X_P2P_NOISE],
                                                    noiseData[INDEX_Y_P2P_NOISE],
                                                    noiseData[INDEX_Z_P2P_NOISE]);
                                            mP2PNoiseTv.setText(p2pNoiseText);

                                            final String rmsNoiseText = String.format(Locale.US,
                                                    "%s\n%.6f,%.6f,%.6f",
                                                    getString(R.string.gyro_noise_data_rms_noise),
                                                    noiseData[INDEX_X_RMS_NOISE],
                                                    noiseData[INDEX_Y_RMS_NOISE],
                                                    noiseData[INDEX_Z_RMS_NOISE]);
                                            mRMSNoiseTv.setText(rmsNoiseText);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
                return super.processMessage(msg);
            }

            /**
             * Shows the label from resId above the value with six decimals, for example a label
             * line then "0.001234".
             */
            private void setTextViewContent(TextView textView, int resId, float value) {
                if (textView == null) {
                    Log.e(TAG, "invalid textview");
                    return;
                }

                String content = String.format(Locale.US,
                        "%s\n%.6f",
                        getString(resId),
                        value);
                textView.setText(content);
            }
        }
    }
}
