/*
 * Runs a factory pre-check of an RGB colour sensor against golden reference values the operator
 * types in or that were saved from a previous run. On start, the twelve inputs are parsed, written
 * to a CSV file and locked, and the chosen sensor is registered. Each sensor event scales the
 * golden calibration by the ratio of golden to live channel data and compares the result with a
 * per-channel maximum. After the attempt budget runs out or a channel exceeds its maximum, the
 * listener unregisters itself, re-enables the inputs, and either shows a failure or opens the next
 * test screen.
 */
package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensor.sensortest.SensorPreelaborationTest;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Registers itself as the click handler for both buttons and owns the sensor listener, so all
 * state below is only touched from UI and sensor callbacks.
 */
public class PreelaborationTest extends Activity implements View.OnClickListener {

    private static final String TAG = "PreelaborationTest";
    private Button mStartTest;
    private Button mUnlockInput;
    private TextView mResultTextView;
    private TextView mRData;
    private TextView mGData;
    private TextView mBData;
    private TextView mCData;
    private TextView mRCali;
    private TextView mGCali;
    private TextView mBCali;
    private TextView mCCali;
    private EditText mRGoldenData;
    private EditText mGGoldenData;
    private EditText mBGoldenData;
    private EditText mCGoldenData;
    private EditText mRGoldenCali;
    private EditText mGGoldenCali;
    private EditText mBGoldenCali;
    private EditText mCGoldenCali;
    private EditText mRCaliMax;
    private EditText mGCaliMax;
    private EditText mBCaliMax;
    private EditText mCCaliMax;

    private EngineerSensor mRGBSensor;
    private SensorManager mSensorManager;

    /**
     * Guards registerRGBSensor and unregisterRGBSensor so the listener is never added twice or
     * removed when absent.
     */
    private boolean mALLSensorRegistered = false;
    /**
     * Counts sensor events examined in the current run; it is reset to 0 on each registration and
     * when a run ends.
     */
    private int mAchieveDataTime = 0;
    /**
     * Five events are evaluated; the sixth event, or the first event after a failure, ends the
     * run.
     */
    private static final int TRY_TIME = 5;
    /**
     * Set by the listener when any computed calibration exceeds its maximum; it makes the next
     * event end the run with a failure.
     */
    private boolean mFailFlag = false;
    /**
     * Boolean intent extras that pick a left or right main wise RGB sensor instead of the default
     * sensor.
     */
    private static final String MAIN_WISE_LEFT = "MAIN_WISE_LEFT";
    private static final String MAIN_WISE_RIGHT = "MAIN_WISE_RIGHT";

    /**
     * sensor type is main wise left or not.
     */
    private boolean mIsMainWiseLeft = false;
    /**
     * sensor type is main wise right or not.
     */
    private boolean mIsMainWiseRight = false;

    /**
     * Slots 0 to 3 show the raw R, G, B and C readings; slots 4 to 7 show the computed calibration
     * for the same channels.
     */
    private TextView[] mCalculateTextView = new TextView[8];
    /**
     * Slots 0 to 3 hold golden data, 4 to 7 golden calibration and 8 to 11 maximum calibration,
     * each in R, G, B, C order.
     */
    private EditText[] mGoldenSetting = new EditText[12];
    /**
     * Parsed copy of mGoldenSetting with the same index layout; the listener reads i, i + 4 and i
     * + 8 for channel i.
     */
    private int[] mSettingData = new int[12];

    /**
     * Stored under the app's external "others" directory as one line of comma-separated integers.
     */
    private static final String GOLDEN_INFO_FILE = "golden_info.csv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preelaboration_test);
        initResource();
        // Must run after initResource, because it writes saved values into the mGoldenSetting
        // fields.
        loadSettingData();
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mIsMainWiseLeft = getIntent().getBooleanExtra(MAIN_WISE_LEFT, false);
        mIsMainWiseRight = getIntent().getBooleanExtra(MAIN_WISE_RIGHT, false);
        // Priority is left extra, then right extra, then the wise RGB feature option, then the
        // plain RGB sensor; if both extras are set, left wins.
        if (mIsMainWiseLeft) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorLeft, true);
            Log.d(TAG, "MainWiseRGBSensorLeft");
        } else if (mIsMainWiseRight) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
            Log.d(TAG, "MainWiseRGBSensorRight");
        } else if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.WiseRGBSensor, true);
            Log.d(TAG, "WiseRGBSensor");
        } else {
            mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true);
            Log.d(TAG, "RGBSensor");
        }
    }

    @Override
    protected void onDestroy() {
        // Prevents the listener from outliving the activity if a run is still in progress.
        unregisterRGBSensor();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onclick view:" + v.getId());
        switch (v.getId()) {
            case R.id.color_sensor_start:
                // Only a complete set of twelve values is saved and starts a run; saving first
                // means the inputs survive even if the run is abandoned.
                if (achieveSettingData()) {
                    saveSettingData(getFilePath(), mSettingData);
                    registerRGBSensor();
                } else {
                    // The start button is re-enabled here so the operator can correct the inputs
                    // and try again.
                    mResultTextView.setText("INVALID SETTING DATA");
                    mStartTest.setEnabled(true);
                    changeSettingState(true);
                    changeSettingState(false);
                }
                break;
            case R.id.color_sensor_preelaboration_unlock:
                // The unlock button is disabled while the verification dialog is set up and shown.
                mUnlockInput.setEnabled(false);
                unlockParamInput();
                mUnlockInput.setEnabled(true);
                break;
            default:
                break;
        }
    }

    private void initResource() {
        mRGoldenData = (EditText) findViewById(R.id.color_golden_r_data);
        mGGoldenData = (EditText) findViewById(R.id.color_golden_g_data);
        mBGoldenData = (EditText) findViewById(R.id.color_golden_b_data);
        mCGoldenData = (EditText) findViewById(R.id.color_golden_c_data);
        mRGoldenCali = (EditText) findViewById(R.id.color_golden_r_cali);
        mGGoldenCali = (EditText) findViewById(R.id.color_golden_g_cali);
        mBGoldenCali = (EditText) findViewById(R.id.color_golden_b_cali);
        mCGoldenCali = (EditText) findViewById(R.id.color_golden_c_cali);
        mRCaliMax = (EditText) findViewById(R.id.color_sensor_R_cali_max);
        mGCaliMax = (EditText) findViewById(R.id.color_sensor_G_cali_max);
        mBCaliMax = (EditText) findViewById(R.id.color_sensor_B_cali_max);
        mCCaliMax = (EditText) findViewById(R.id.color_sensor_C_cali_max);

        // The array order defines the CSV column order and the indices used in the listener, so it
        // must stay in step with mSettingData.
        mGoldenSetting[0] = mRGoldenData;
        mGoldenSetting[1] = mGGoldenData;
        mGoldenSetting[2] = mBGoldenData;
        mGoldenSetting[3] = mCGoldenData;
        mGoldenSetting[4] = mRGoldenCali;
        mGoldenSetting[5] = mGGoldenCali;
        mGoldenSetting[6] = mBGoldenCali;
        mGoldenSetting[7] = mCGoldenCali;
        mGoldenSetting[8] = mRCaliMax;
        mGoldenSetting[9] = mGCaliMax;
        mGoldenSetting[10] = mBCaliMax;
        mGoldenSetting[11] = mCCaliMax;

        mRData = (TextView) findViewById(R.id.color_r_data);
        mGData = (TextView) findViewById(R.id.color_g_data);
        mBData = (TextView) findViewById(R.id.color_b_data);
        mCData = (TextView) findViewById(R.id.color_c_data);
        mRCali = (TextView) findViewById(R.id.color_r_cali);
        mGCali = (TextView) findViewById(R.id.color_g_cali);
        mBCali = (TextView) findViewById(R.id.color_b_cali);
        mCCali = (TextView) findViewById(R.id.color_c_cali);
        mCalculateTextView[0] = mRData;
        mCalculateTextView[1] = mGData;
        mCalculateTextView[2] = mBData;
        mCalculateTextView[3] = mCData;
        mCalculateTextView[4] = mRCali;
        mCalculateTextView[5] = mGCali;
        mCalculateTextView[6] = mBCali;
        mCalculateTextView[7] = mCCali;

        mResultTextView = (TextView) findViewById(R.id.preelaboration_result);
        mStartTest = (Button) findViewById(R.id.color_sensor_start);
        mUnlockInput = (Button) findViewById(R.id.color_sensor_preelaboration_unlock);
        mStartTest.setOnClickListener(this::onClick);
        mUnlockInput.setOnClickListener(this::onClick);
        // Inputs start locked and can only be edited after the unlock dialog succeeds.
        changeSettingState(false);
    }

    private void registerRGBSensor() {
        Log.i(TAG, "registerRGBSensor ");
        // A null sensor, meaning the requested type was not provided, leaves the run unstarted and
        // the start button stays disabled.
        if (!mALLSensorRegistered && mRGBSensor != null) {
            // Clears state from a previous run so the new run gets its full five events.
            mAchieveDataTime = 0;
            mFailFlag = false;
            mSensorManager.registerListener(mRGBSensorEventListener, mRGBSensor.getSensor(), SensorManager.SENSOR_DELAY_FASTEST);
            mALLSensorRegistered = true;
        }
    }

    /**
     * Parses the twelve fields in order, disabling each one as it is read; on the first empty
     * field it returns false, leaving the earlier fields disabled.
     */
    private boolean achieveSettingData() {
        String data;
        for (int i = 0; i < mGoldenSetting.length; i++) {
            data = mGoldenSetting[i].getText().toString();
            if (!TextUtils.isEmpty(data)) {
                mSettingData[i] = Integer.parseInt(data);
                mGoldenSetting[i].setEnabled(false);
            } else {
                return false;
            }
        }
        // The start button stays disabled until the listener ends the run.
        mStartTest.setEnabled(false);
        Log.i(TAG, "setting data:" + Arrays.toString(mSettingData));
        return true;
    }

    private void changeSettingState(boolean enabled) {
        for (EditText param : mGoldenSetting) {
            param.setEnabled(enabled);
        }
    }

    private void unregisterRGBSensor() {
        Log.i(TAG, "unregisterRGBSensor ");
        if (mALLSensorRegistered) {
            mSensorManager.unregisterListener(mRGBSensorEventListener);
            mALLSensorRegistered = false;
        }
    }

    /**
     * Evaluates live readings while a run is active and performs the end-of-run cleanup on the
     * event after the budget is used up.
     */
    private SensorEventListener mRGBSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, String.format(Locale.US, "mAchieveDataTime: %d, %s : %s",
                    mAchieveDataTime, event.sensor.getName(), Arrays.toString(event.values)));
            // When neither branch condition for continuing holds (five events counted or a failure
            // flagged), this event is consumed only to close the run.
            if (mAchieveDataTime < TRY_TIME && !mFailFlag) {
                mAchieveDataTime++;
                // The event must carry more than ten values; the channels are read from values[1]
                // to values[4], and shorter events use up an attempt without any check.
                if (event.values.length > 10) {
                    // scale golden cali by golden data / raw data and check it against the max cali
                    for (int i = 0; i < 4; i++) {
                        mCalculateTextView[i].setText((int) event.values[i + 1] + "");
                        // The int is promoted to float, so the division is not truncated. For
                        // example, golden data 1000, raw 800 and golden cali 500 give 1000 / 800.0
                        // × 500 = 625.0.
                        float tempCali = mSettingData[i] / event.values[i + 1] * mSettingData[i + 4];
                        mCalculateTextView[i + 4].setText(tempCali + "");
                        // The cast truncates before comparing, so 625.9 against a maximum of 625
                        // passes, while 625.0 against a maximum of 600 fails and stops checking
                        // the remaining channels.
                        if ((int) tempCali > mSettingData[i + 8]) {
                            mFailFlag = true;
                            return;
                        }
                    }
                }
            } else {
                // Restores the idle state: counter cleared, start button and inputs enabled,
                // listener removed.
                mAchieveDataTime = 0;
                mStartTest.setEnabled(true);
                changeSettingState(true);
                unregisterRGBSensor();
                if (mFailFlag) {
                    mResultTextView.setText(R.string.fail);
                } else {
                    // A run with no channel over its maximum moves on to SensorPreelaborationTest
                    // as a new task.
                    Intent intent = new Intent();
                    intent.setClass(PreelaborationTest.this, SensorPreelaborationTest.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };


    /**
     * Builds the CSV path and creates missing parent directories. It returns an empty string when
     * they cannot be created, which saveSettingData treats as a reason to skip writing.
     */
    public static String getFilePath() {
        String path = EngineerEnvironment.getExternalFilesDir("others").getAbsolutePath()
                + File.separator + GOLDEN_INFO_FILE;
        File mPath = new File(path);
        if (!mPath.getParentFile().exists()) {
            boolean result = mPath.getParentFile().mkdirs();
            Log.i(TAG, "mkdirs result = " + result);
            if (!result) {
                return "";
            }
        }

        return path;
    }

    /**
     * Pre-fills the inputs from the saved CSV; a missing file, empty content or a column count
     * other than twelve leaves the fields unchanged.
     */
    private void loadSettingData() {
        File mFile;
        mFile = new File(getFilePath());
        if (!mFile.exists()) {
            Log.i(TAG, "FILE not exists, don't have to load");
            return;
        }
        String data;
        data = FileOperationHelper.readStringFromFile(TAG, getFilePath());
        if (TextUtils.isEmpty(data)) {
            Log.i(TAG, "setting data is empty");
            return;
        }
        Log.i(TAG, "get setting data:" + data);
        // The saved line ends in a comma, and split drops trailing empty strings, so a file
        // written by saveSettingData with twelve values yields exactly twelve fields.
        String[] dataTemp = data.split(",");
        if (dataTemp.length != mGoldenSetting.length) {
            Log.i(TAG, "invalid setting data");
            return;
        }
        for (int i = 0; i < mGoldenSetting.length; i++) {
            mGoldenSetting[i].setText(dataTemp[i]);
        }
    }

    /**
     * Overwrites the file with all values in array order; I/O errors are only logged and the
     * writer is closed in finally.
     */
    private void saveSettingData(String filePath, int[] setting) {
        if (TextUtils.isEmpty(filePath) || setting == null) {
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            StringBuilder varBuffer = new StringBuilder();
            bufferedWriter = new BufferedWriter(new FileWriter(filePath, false));
            for (int i = 0; i < setting.length; i++) {
                // The US locale keeps the digits ASCII so loadSettingData can read them back; for
                // twelve values the line is "v0,v1,…,v11,".
                varBuffer.append(String.format(Locale.US, "%d,", setting[i]));
            }
            bufferedWriter.write(varBuffer.toString());
            bufferedWriter.flush();
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Shows a verification dialog; only a positive click with a successful verification re-enables
     * the input fields.
     */
    private void unlockParamInput() {
        ShowVerifyDialog dialog = new ShowVerifyDialog(this);
        dialog.setVerifyKeyMode(0);
        dialog.setTitle(getString(R.string.preelaboration_unlock_botton_tips));
        dialog.show(new ShowVerifyDialog.VerifyCallback() {
            @Override
            public void onPositiveClick(boolean verifyResult) {
                // Fields unlock only when verifyResult is true; otherwise they stay locked.
                if (verifyResult) {
                    changeSettingState(true);
                } else {
                    Log.i(TAG, "wrong passwd");
                }
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onNegativeClick() {

            }
        });

    }

}
