/*
 * Runs the gyroscope part of an MMI command test. A start command creates a dedicated
 * HandlerThread and registers one SensorEventListener for the main gyroscope, and for the double
 * test also the sub gyroscope; it answers PASS at once. Each sensor event ORs per-axis direction
 * bits into mGyroXPass, mGyroYPass and mGyroZPass. Once all three equal mGyroPassMark, the test is
 * marked passed, listening stops and the thread's looper quits. Get-data commands report
 * mGyroSensorResult and exit commands tear the thread down. Command 4868 holds its reply until a
 * pass, or until onMMIRequestTimeout answers TIMEOUT on the same handler thread.
 */
package com.oplus.engineermode.sensor.mmi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.GyroscopeSensor;
import com.oplus.engineermode.sensornew.sensor.SubGyroscopeSensor;

import java.util.Arrays;
import java.util.Locale;

public class GyroscopeSensorTestManager extends CommandExcutor {
    private static final String TAG = "GyroscopeSensorTestManager";
    private static final String TAG_SUB1 = "GyroSensorMMI_Test_Gyro";
    private static final String TAG_SUB2 = "GyroSensorMMI_Test_Double_Gyro";

    /**
     * One bit per direction and sensor: 1 and 16 are the main gyroscope's positive and negative
     * swings, and 256 and 4096 are the other sensor's, so one int per axis can record all four.
     */
    private static final int MARK_POSITION_1 = 1;
    private static final int MARK_POSITION_2 = 16;
    private static final int MARK_POSITION_4 = 256;
    private static final int MARK_POSITION_8 = 4096;
    /**
     * Threshold on the scaled reading; because onSensorChanged multiplies by 19, a raw axis value
     * must reach about plus or minus 2.63 (50 / 19) to count.
     */
    private static final int GYRO_PASS = 50;
    /**
     * 17 for the single test, meaning both directions on the main gyroscope; 4369 for the double
     * test, which also needs both directions on the second sensor.
     */
    private static final int PASS_MARK = MARK_POSITION_1 | MARK_POSITION_2;
    private static final int DOUBLE_PASS_MARK = MARK_POSITION_1 | MARK_POSITION_2
            | MARK_POSITION_4 | MARK_POSITION_8;

    private final GyroscopeSensor mGyroscopeSensor;
    private final SubGyroscopeSensor mSubGyroscopeSensor;
    /**
     * Set only by the listener on a pass and reset by the start commands; the get-data commands
     * read it.
     */
    private boolean mGyroSensorResult;
    /**
     * Pending reply for command 4868; it is nulled after sending, so a pass and a timeout cannot
     * both answer it.
     */
    private MMIResponse mMMIResponse;

    /**
     * Handler of the current HandlerThread; null until a start command or 4868 first runs, and
     * replaced each time one runs.
     */
    private Handler mSubHandler;
    private int mGyroXPass;
    private int mGyroYPass;
    private int mGyroZPass;
    /**
     * Target that every axis value must equal; set by startListeningGyroscopeSensor.
     */
    private int mGyroPassMark = PASS_MARK;

    public GyroscopeSensorTestManager(Context context) {
        super(context);
        mGyroscopeSensor = (GyroscopeSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.GyroscopeSensor, true);
        mSubGyroscopeSensor = (SubGyroscopeSensor) EngineerSensorManager.getInstance()
                .getEngineerSensor(EngineerSensorType.SubGyroscopeSensor, true);
    }

    @Override
    protected void onMMIRequestTimeout(MMIRequest mmiRequest) {
        // Posted to the sensor thread so this runs between listener callbacks, never during one,
        // and the two never touch mMMIResponse at the same time.
        mSubHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMMIResponse != null) {
                    mMMIResponse.setResult(MMICommandResult.TIMEOUT);
                    sendResponse(mMMIResponse);
                    mMMIResponse = null;
                }
                // Unregister before quitting so no further events are queued on the ending thread.
                stopListeningGyroscopeSensor();
                mSubHandler.removeCallbacksAndMessages(null);
                mSubHandler.getLooper().quitSafely();
            }
        });
    }

    private final SensorEventListener mGyroscopeSensorListener = new SensorEventListener() {
        // Maps one scaled axis value to its direction bits: at or above 50 gives the positive bit,
        // at or below -50 the negative bit, and anything in between gives 0; events whose type
        // differs from the main gyroscope's are credited to the 256 and 4096 bits.
        public int getPassMark(double sensorData, int sensorType) {
            int passMark = 0;
            if (sensorData >= GYRO_PASS) {
                if (sensorType == mGyroscopeSensor.getSensorType()) {
                    passMark = MARK_POSITION_1;
                } else {
                    passMark = MARK_POSITION_4;
                }
            }
            if (sensorData <= -GYRO_PASS) {
                if (sensorType == mGyroscopeSensor.getSensorType()) {
                    passMark |= MARK_POSITION_2;
                } else {
                    passMark |= MARK_POSITION_8;
                }
            }
            return passMark;
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            double x = sensorEvent.values[0];
            double y = sensorEvent.values[1];
            double z = sensorEvent.values[2];
            int sensorType = sensorEvent.sensor.getType();
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged %s",
                    sensorEvent.sensor.getName(), Arrays.toString(sensorEvent.values)));
            // Rounds each axis to eight decimal places, and each value is then multiplied by 19
            // before the threshold check; for example x = 3.0 gives 57 and sets bit 1, while x =
            // -2.5 gives -47.5 and sets nothing.
            x = Math.round(x * 100000000) / 100000000f;
            y = Math.round(y * 100000000) / 100000000f;
            z = Math.round(z * 100000000) / 100000000f;
            // Bits are ORed in, so a direction reached once stays recorded across later events; an
            // axis is complete after swinging both ways, for example 1 then 16 gives 17.
            mGyroXPass |= getPassMark(x * 10.0 * 1.9, sensorType);
            mGyroYPass |= getPassMark(y * 10.0 * 1.9, sensorType);
            mGyroZPass |= getPassMark(z * 10.0 * 1.9, sensorType);
            Log.i(TAG, "mGyroXPass = " + mGyroXPass + ", mGyroYPass = "
                    + mGyroYPass + ", , mGyroZPass = " + mGyroZPass);
            // Exact equality: in single mode only bits 1 and 16 are expected, while in double mode
            // all four bits must be set on every axis.
            if (mGyroXPass == mGyroPassMark
                    && mGyroYPass == mGyroPassMark
                    && mGyroZPass == mGyroPassMark) {
                Log.i(TAG, "test pass");
                mGyroSensorResult = true;
                if (mMMIResponse != null) {
                    Log.i(TAG_SUB1, "test pass");
                    mMMIResponse.setResult(MMICommandResult.PASS);
                    sendResponse(mMMIResponse);
                    mMMIResponse = null;
                }
                stopListeningGyroscopeSensor();
                // Quitting the looper ends the HandlerThread, and a later start command builds a
                // new one.
                mSubHandler.getLooper().quitSafely();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private void stopListeningGyroscopeSensor() {
        Log.i(TAG, "stopListeningGyroscopeSensor");
        EngineerSensorManager.getInstance().unregisterListener(mGyroscopeSensorListener);
    }

    /**
     * Unregisters the same way as the no-argument form; the command only selects the log tag.
     */
    private void stopListeningGyroscopeSensor(int cmd) {
        if (cmd == 206 || cmd == 4868) {
            Log.i(TAG_SUB1, "unregisterListener");
        } else  if (cmd == 4930) {
            Log.i(TAG_SUB2, "unregisterListener");
        } else {
            Log.i(TAG, "unregisterListener");
        }
        EngineerSensorManager.getInstance().unregisterListener(mGyroscopeSensorListener);
    }

    private void startListeningGyroscopeSensor(boolean doubleGyro) {
        // Reset first so a single test run after a double one does not keep the 4369 target.
        mGyroPassMark = PASS_MARK;
        // Both sensors share one listener and deliver on mSubHandler, so all callbacks run on the
        // dedicated thread.
        EngineerSensorManager.getInstance().registerListener(mGyroscopeSensorListener,
                mGyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST, mSubHandler);
        if (doubleGyro) {
            mGyroPassMark = DOUBLE_PASS_MARK;
            EngineerSensorManager.getInstance().registerListener(mGyroscopeSensorListener,
                    mSubGyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST, mSubHandler);
            Log.i(TAG_SUB2, "registerListener");
        } else {
            Log.i(TAG_SUB1, "registerListener");
        }
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        int cmd = request.getMMICmd();
        String cmdHexStr = String.format(Locale.US, "handleCommand cmd = 0x%s",
                Integer.toHexString(cmd));
        switch (cmd) {
            // test start: single gyro / double gyro
            case 204:
            case 4928:
                // Tear down any previous run so an old thread and listener cannot keep setting
                // bits during the new test.
                if (mSubHandler != null) {
                    stopListeningGyroscopeSensor();
                    mSubHandler.removeCallbacksAndMessages(null);
                    mSubHandler.getLooper().quitSafely();
                }
                HandlerThread handlerThread = new HandlerThread("Sensor_Gyroscope");
                handlerThread.setPriority(Thread.MAX_PRIORITY);
                handlerThread.start();
                mSubHandler = new Handler(handlerThread.getLooper());
                // Clear the prior result and axis bits so get-data cannot report a stale pass.
                mGyroSensorResult = false;
                mGyroXPass = 0;
                mGyroYPass = 0;
                mGyroZPass = 0;
                if (cmd == 204) {
                    Log.i(TAG_SUB1, cmdHexStr);
                    Log.i(TAG_SUB1, "Gyro Sensor Test Start");
                    startListeningGyroscopeSensor(false);
                } else {
                    Log.i(TAG_SUB2, cmdHexStr);
                    Log.i(TAG_SUB2, "Double Gyro Sensor Test Start");
                    startListeningGyroscopeSensor(true);
                }
                // Start is answered PASS immediately; the real outcome is fetched later with 205
                // or 4929.
                response.setCompatibleResponseResult(true);
                response.setResult(MMICommandResult.PASS);
                sendResponse(response);
                break;
            // get data: single gyro / double gyro
            case 205:
            case 4929:
                if (cmd == 205) {
                    Log.i(TAG_SUB1, cmdHexStr);
                    Log.i(TAG_SUB1, "Gyro Sensor Get Data");
                    Log.i(TAG_SUB1, "GyroSensorResult = " + mGyroSensorResult);
                } else {
                    Log.i(TAG_SUB2, cmdHexStr);
                    Log.i(TAG_SUB2, "Double Gyro Sensor Get Data");
                    Log.i(TAG_SUB2, "GyroSensorResult = " + mGyroSensorResult);
                }
                // Reports mGyroSensorResult as it stands now; before any pass, or after a restart,
                // it is false and the result is FAIL.
                response.setCompatibleResponseData(Utils.toByteArray(mGyroSensorResult));
                response.setCompatibleResponseResult(true);
                response.setResult(mGyroSensorResult ? MMICommandResult.PASS
                        : MMICommandResult.FAIL);
                sendResponse(response);
                break;
            // test exit: single gyro / double gyro
            case 206:
            case 4930:
                if (cmd == 206) {
                    Log.i(TAG_SUB1, cmdHexStr);
                    Log.i(TAG_SUB1, "Gyro Sensor Test Exit");
                } else {
                    Log.i(TAG_SUB2, cmdHexStr);
                    Log.i(TAG_SUB2, "Double Gyro Sensor Test Exit");
                }
                // Unregisters even when no thread exists; the looper is quit only if one was
                // created.
                stopListeningGyroscopeSensor(cmd);
                if (mSubHandler != null) {
                    mSubHandler.removeCallbacksAndMessages(null);
                    mSubHandler.getLooper().quitSafely();
                }
                response.setCompatibleResponseResult(true);
                response.setResult(MMICommandResult.PASS);
                sendResponse(response);
                break;
            // single gyro test, response is sent once the test passes or times out
            case 4868:
                Log.i(TAG_SUB1, cmdHexStr);
                Log.i(TAG_SUB1, "Gyrp Sensor Test");

                if (mSubHandler != null) {
                    stopListeningGyroscopeSensor();
                    mSubHandler.removeCallbacksAndMessages(null);
                    mSubHandler.getLooper().quitSafely();
                }
                HandlerThread handlerThreadCmd = new HandlerThread("Sensor_Gyroscope");
                handlerThreadCmd.setPriority(Thread.MAX_PRIORITY);
                handlerThreadCmd.start();
                mSubHandler = new Handler(handlerThreadCmd.getLooper());
                mGyroXPass = 0;
                mGyroYPass = 0;
                mGyroZPass = 0;
                // Keeps a reply instead of sending now; it is sent by the listener on a pass or by
                // onMMIRequestTimeout.
                mMMIResponse = MMIResponse.fromMMIRequest(request);
                startListeningGyroscopeSensor(false);
                break;
            default:
                // An unrecognized command is answered with the response built from its request; no
                // result is set here.
                sendResponse(response);
                break;
        }
    }
}
