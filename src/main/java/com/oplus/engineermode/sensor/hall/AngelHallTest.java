/*
 * Shows live readings as X, Y, Z, angle and sensitivity text. It reads the angle hall sensor, or
 * the hinge detect sensor when the feature option reports no angle hall support. Events arrive on
 * a handler thread created in onCreate, are counted, and are posted to the UI thread for display.
 * The listener is registered in onResume and unregistered in onPause, each resetting the count.
 * onDestroy quits the thread's looper. In model test mode, reset and fail buttons close the screen
 * with a result code.
 */
package com.oplus.engineermode.sensor.hall;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.AngelHall;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;

import java.util.Arrays;
import java.util.Locale;

public class AngelHallTest extends ModelTestItemBaseActivity {

    private static final String TAG = "AngelHallTest";

    private TextView mDataXTv;
    private TextView mDataYTv;
    private TextView mDataZTv;
    private TextView mAngelTv;
    private TextView mSensitivityTv;
    /**
     * Counts events since the last resume or pause. It is incremented on the sensor thread and
     * reset on the main thread, hence volatile.
     */
    private volatile int mDataCount;
    /**
     * Handler on the angel_hall_test thread, so sensor callbacks run off the main thread.
     */
    private Handler mDataHandler;
    /**
     * Pass does nothing and its button is hidden. Reset finishes with result 2 and fail with
     * result 3.
     */
    private final View.OnClickListener mJudgeClickLisenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pass:
                    break;
                case R.id.reset:
                    setResult(2);
                    finish();
                    break;
                case R.id.fail:
                    setResult(3);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s",
                    sensorEvent.sensor.getName(),
                    Arrays.toString(sensorEvent.values)));

            // Copied into a final local so each posted Runnable sees the count of its own event,
            // not a later one.
            final int dataCount = ++mDataCount;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first event after a reset of the count holds the UI thread for 20
                    // ms before drawing.
                    if (dataCount == 1) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    // The same check picks the sensor in registerListener, so the value layout
                    // matches the registered sensor. Angle hall values sit at indexes 0 to 4.
                    if (SensorFeatureOptions.isAngelHallSensorSupport()) {
                        // A shorter event leaves every field showing its previous text.
                        if (sensorEvent.values.length >= 5) {
                            mDataXTv.setText(String.format(Locale.US, "%.3f",
                                    sensorEvent.values[0]));
                            mDataYTv.setText(String.format(Locale.US, "%.3f",
                                    sensorEvent.values[1]));
                            mDataZTv.setText(String.format(Locale.US, "%.3f",
                                    sensorEvent.values[2]));
                            // The int cast truncates toward zero, so 89.7 shows as 89.
                            mAngelTv.setText(String.format(Locale.US, "%d",
                                    (int) sensorEvent.values[3]));
                            mSensitivityTv.setText(String.format(Locale.US, "%d",
                                    (int) sensorEvent.values[4]));
                        }
                    } else {
                        // Hinge detect values sit at indexes 11 to 15, so the event needs at least
                        // 16 entries.
                        if (sensorEvent.values.length >= 16) {
                            mDataXTv.setText(String.format(Locale.US,"%.3f",
                                    sensorEvent.values[11]));
                            mDataYTv.setText(String.format(Locale.US,"%.3f",
                                    sensorEvent.values[12]));
                            mDataZTv.setText(String.format(Locale.US,"%.3f",
                                    sensorEvent.values[13]));
                            mAngelTv.setText(String.format(Locale.US,"%d",
                                    (int) sensorEvent.values[14]));
                            mSensitivityTv.setText(String.format(Locale.US,"%d",
                                    (int) sensorEvent.values[15]));
                        }
                    }
                }
            });
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angel_hall_test);
        mDataXTv = findViewById(R.id.data_x_tv);
        mDataYTv = findViewById(R.id.data_y_tv);
        mDataZTv = findViewById(R.id.data_z_tv);
        mAngelTv = findViewById(R.id.angle_tv);
        mSensitivityTv = findViewById(R.id.sensitivity_tv);

        // The thread lives until onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("angel_hall_test");
        handlerThread.start();
        mDataHandler = new Handler(handlerThread.getLooper());

        setListenersForJudgeButtons();
    }

    private void setListenersForJudgeButtons() {
        RelativeLayout relativeLayout = findViewById(R.id.judgetment_layout);

        // Judge buttons are shown only in model test mode, and otherwise the whole layout is
        // hidden.
        if (isInModelTest()) {
            relativeLayout.setVisibility(View.VISIBLE);
            Button pass = findViewById(R.id.pass);
            pass.setOnClickListener(mJudgeClickLisenter);
            // Pass gets a listener but stays hidden, so only reset and fail can close the screen.
            pass.setVisibility(View.GONE);

            findViewById(R.id.reset).setOnClickListener(mJudgeClickLisenter);
            findViewById(R.id.fail).setOnClickListener(mJudgeClickLisenter);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches register the same listener at UI rate on mDataHandler. They differ only in
     * which sensor is fetched.
     */
    private void registerListener() {
        if (SensorFeatureOptions.isAngelHallSensorSupport()) {
            AngelHall angelHall = (AngelHall) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.AngelHall, true);
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                    angelHall, SensorManager.SENSOR_DELAY_UI,
                    mDataHandler);
        } else {
            HingeDetect hingeDetect = (HingeDetect) EngineerSensorManager.getInstance()
                    .getEngineerSensor(EngineerSensorType.HingeDetect, true);
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                    hingeDetect, SensorManager.SENSOR_DELAY_UI,
                    mDataHandler);
        }
    }

    /**
     * Removes the single listener from whichever sensor registerListener chose.
     */
    private void unregisterListener() {
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here makes the first event after every resume take the 20 ms delay again.
        mDataCount = 0;
        registerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDataCount = 0;
        unregisterListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the handler thread from onCreate. onPause has already run by this point and
        // unregistered the listener.
        mDataHandler.getLooper().quit();
    }

}
