/*
 * This activity calibrates an RGB or colour light sensor chosen by the TEST_MODE intent extra,
 * either as a two-step 3000K then 6000K sequence or as a single after-sale calibration. A button
 * click builds an MSG_CALIBRATE message that carries a calibration type in obj and a follow-up
 * message code in arg1. The main-looper handler runs SensorCalibrateAsyncTask on the selected
 * EngineerSensor and, when it finishes, posts that follow-up code with obj set to 1 or 0. The
 * follow-up cases update the buttons and result text, and the after-sale cases reread the
 * calibration JSON to log its version before and after. onCreate has to pick mRGBSensor before
 * onResume enables the buttons, and in diagnostic mode onResume starts the front after-sale
 * calibration by itself.
 */
package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.sensor.sensorselftest.SensorCalibrateAsyncTask;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.RGBSensor;
import com.oplus.engineermode.sensornew.sensor.RearRGBSensor;
import com.oplus.engineermode.sensornew.sensor.SpectrumSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RGBSensorCalibrate extends Activity implements View.OnClickListener {
    /**
     * Internal test-mode codes. onCreate maps the TEST_MODE string to one of these, and they
     * decide which sensor is used and which buttons are shown.
     */
    private static final int FRONT = 1;
    private static final int BACK = 2;
    private static final int AFTER_SALE = 3;
    private static final int BACK_AFTER_SALE = 4;
    private static final int MAIN_WISE_LEFT = 5;
    private static final int MAIN_WISE_RIGHT = 6;
    private static final int AFTER_SALE_MAIN_WISE_LEFT = 7;
    private static final int AFTER_SALE_MAIN_WISE_RIGHT = 8;
    /**
     * Accepted values of the TEST_MODE extra, each matched in onCreate to the int code declared
     * above.
     */
    private static final String FRONT_TEST = "FRONT_TEST";
    private static final String BACK_TEST = "BACK_TEST";
    private static final String AFTER_SALE_TEST = "AFTER_SALE_TEST";
    private static final String BACK_AFTER_SALE_TEST = "BACK_AFTER_SALE_TEST";
    private static final String MAIN_WISE_LEFT_TEST = "MAIN_WISE_LEFT";
    private static final String MAIN_WISE_RIGHT_TEST = "MAIN_WISE_RIGHT";
    private static final String AFTER_SALE_MAIN_WISE_LEFT_TEST = "AFTER_SALE_MAIN_WISE_LEFT";
    private static final String AFTER_SALE_MAIN_WISE_RIGHT_TEST = "AFTER_SALE_MAIN_WISE_RIGHT";
    private static final String TEST_MODE = "TEST_MODE";

    private static final String TAG = "RGBSensorCalibrate";
    /**
     * Handler message codes. Codes 1000, 1001, 1003 and 1004 travel in arg1 of an MSG_CALIBRATE
     * message and later come back as msg.what once calibration ends.
     */
    private static final int MSG_UPDATE_3000K = 1000;
    private static final int MSG_UPDATE_6000K = 1001;
    private static final int MSG_CALIBRATE = 1002;
    private static final int MSG_UPDATE_AFTER_SALE = 1003;
    private static final int MSG_UPDATE_BACK_AFTER_SALE = 1004;
    /**
     * JSON key in the sensor calibration data whose value is logged before and after an after-sale
     * calibration.
     */
    private static final String DATA_VERSION = "cali_para_ver";
    /**
     * Calibration type sent for after-sale calibration when the platform is not the QCOM SEE
     * architecture.
     */
    public static final int MTK_RGB_AFTER_SALE_CALI = 5;
    private Button mThreeCaliBt;
    private Button mSixCaliBt;
    private Button mAFCali;
    private Button mBackAFCali;
    private TextView mCaliInfo;
    private TableRow mCaliF;
    private TextView mResultTv;
    private TextView mRAverageTv;
    private TextView mGAverageTv;
    private TextView mBAverageTv;
    private TextView mCAverageTv;
    private TextView mFAverageTv;
    private LinearLayout mChannelCaliLayout;

    /**
     * Read from the DIAGNOSTIC_MODEL_TEST extra. When set, onResume starts the front after-sale
     * calibration, and its result finishes the activity with a result code.
     */
    private boolean mIsDiagnosticModelTest = false;
    /**
     * Stays 0 when the TEST_MODE extra is missing or empty, and becomes -1 for an unknown string.
     * Neither value matches a sensor case in onCreate, so mRGBSensor stays null and the two-step
     * layout is shown.
     */
    private int mTestFlag;
    private SensorManager mSensorManager;
    /**
     * Last calibration JSON read. The MSG_CALIBRATE case and both after-sale cases share it, so a
     * failed read can leave an older object in place.
     */
    private JSONObject mDataCali;
    /**
     * The value -1 means the version key was absent or the data was never read.
     */
    private int mCaliVersionBefore = -1;
    private int mCaliVersionAfter = -1;
    /**
     * Chosen in onCreate from mTestFlag. Null when no case matched or the manager returned
     * nothing.
     */
    private EngineerSensor mRGBSensor;
    /**
     * Android sensor behind mRGBSensor. onResume uses it being non-null to decide whether to
     * enable the calibration buttons.
     */
    private Sensor mRGBSensorInstance;

    /**
     * Both callbacks are empty, so no sensor event data is used. Registering this listener in
     * onResume only enables the sensor stream while the activity is resumed.
     */
    private SensorEventListener mRGBSensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Bound to the main looper so every UI change in the cases below runs on the UI thread,
     * including the follow-up messages posted from the task's onPostExecute.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stays -1 in cases that never read msg.obj.
            int result = -1;
            switch (msg.what) {
                // The 3000K button stays disabled on success so the user goes on to 6000K. On a 0
                // result it is re-enabled for a retry and the result text shows fail.
                case MSG_UPDATE_3000K:
                    result = (int) msg.obj;
                    if (result == 1) {
                        Log.i(TAG, "3000K success, enable 6000K");
                        mSixCaliBt.setEnabled(true);
                    } else if (result == 0) {
                        Log.i(TAG, "3000K failed, retry");
                        mThreeCaliBt.setEnabled(true);
                        mResultTv.setText(R.string.fail);
                        mResultTv.setTextColor(Color.RED);
                    }
                    break;
                // Whatever the outcome, the buttons return to the start of the sequence: 3000K
                // enabled, 6000K disabled.
                case MSG_UPDATE_6000K:
                    mSixCaliBt.setEnabled(false);
                    mThreeCaliBt.setEnabled(true);
                    result = (int) msg.obj;
                    if (result == 1) {
                        Log.i(TAG, "6000K success, set result");
                        mResultTv.setText(R.string.pass);
                        mResultTv.setTextColor(Color.GREEN);
                    } else if (result == 0) {
                        Log.i(TAG, "6000K failed, retry");
                        mResultTv.setText(R.string.fail);
                        mResultTv.setTextColor(Color.RED);
                    }
                    break;
                // obj holds the calibration type given to the task, and arg1 holds the message
                // code to post back when the task finishes.
                case MSG_CALIBRATE:
                    int type = (Integer) msg.obj;
                    int buttontype = msg.arg1;
                    // Only the after-sale buttons read the calibration data first, so that the
                    // version before calibration can be logged next to the version after.
                    if (buttontype == MSG_UPDATE_AFTER_SALE || buttontype == MSG_UPDATE_BACK_AFTER_SALE) {
                        if (mRGBSensor != null) {
                            mDataCali = mRGBSensor.getSensorCalibrationData();
                        } else {
                            mResultTv.setText("RGB Sensor is null");
                            mResultTv.setTextColor(Color.RED);
                            mAFCali.setEnabled(false);
                            Log.d(TAG, "RGBcaliDate is null");
                        }
                        if (mDataCali != null) {
                            mCaliVersionBefore = mDataCali.optInt(DATA_VERSION, -1);
                        }
                    }
                    // With no sensor, no task starts and no follow-up message arrives, so the
                    // button disabled in onClick is not re-enabled by this handler.
                    if(mRGBSensor != null) {
                        new SensorCalibrateAsyncTask() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected void onPostExecute(Integer calResut) {
                            super.onPostExecute(calResut);
                            Log.i(TAG, "calResut = " + calResut);
                            Message msg = mHandler.obtainMessage();
                            // Sends the follow-up code carried in arg1, so the handler dispatches
                            // to the 3000K, 6000K or after-sale case that matches the clicked
                            // button.
                            msg.what = buttontype;
                            if (calResut == 0) {
                                msg.obj = 1;
                            } else {
                                msg.obj = 0;
                            }
                            Log.i(TAG, "send messge what : " + buttontype + ", obj = " + msg.obj);
                            mHandler.sendMessage(msg);
                        }
                        }.execute(mRGBSensor, type);
                    }
                    break;
                // Reached only from the task's onPostExecute, and the task only starts when
                // mRGBSensor is non-null. The data is reread here to get the version after
                // calibration.
                case MSG_UPDATE_AFTER_SALE:
                    mAFCali.setEnabled(true);
                    mDataCali = mRGBSensor.getSensorCalibrationData();
                    mCaliVersionAfter = mDataCali.optInt(DATA_VERSION, -1);
                    result = (int) msg.obj;
                    Log.i(TAG, "mCaliVersionBefore:" + mCaliVersionBefore + ", mCaliVersionAfter"
                            + mCaliVersionAfter + ", RESULT:" + result);
                    // The QCOM SEE branch and the other branch apply the same display and result
                    // handling.
                    if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                        if (result == 1) {
                            mResultTv.setText("SUCCESS");
                            mResultTv.setTextColor(Color.GREEN);
                            if (mIsDiagnosticModelTest) {
                                // In diagnostic mode a pass returns 80001. A failure returns 80002
                                // with a PHENOMENON extra of "Fail". Either way the activity
                                // finishes.
                                setResult(80001);
                                finish();
                            }
                        } else {
                            mResultTv.setText("FAIL");
                            mResultTv.setTextColor(Color.RED);
                            if (mIsDiagnosticModelTest) {
                                Intent intent = new Intent();
                                intent.putExtra("PHENOMENON", "Fail");
                                setResult(80002, intent);
                                finish();
                            }
                        }
                    } else {
                        if (result == 1) {
                            mResultTv.setText("SUCCESS");
                            mResultTv.setTextColor(Color.GREEN);
                            if (mIsDiagnosticModelTest) {
                                setResult(80001);
                                finish();
                            }
                        } else {
                            mResultTv.setText("FAIL");
                            mResultTv.setTextColor(Color.RED);
                            if (mIsDiagnosticModelTest) {
                                Intent intent = new Intent();
                                intent.putExtra("PHENOMENON", "Fail");
                                setResult(80002, intent);
                                finish();
                            }
                        }
                    }
                    break;
                // Re-enables the back after-sale button, then reloads the calibration data to show
                // the averaged channel values.
                case MSG_UPDATE_BACK_AFTER_SALE:
                    mBackAFCali.setEnabled(true);
                    mDataCali = mRGBSensor.getSensorCalibrationData();
                    // For the right main-wise modes, data from the MainCTRGBSensorRight sensor
                    // replaces the data just read, but only when that sensor exists.
                    if (mTestFlag == MAIN_WISE_RIGHT || mTestFlag == AFTER_SALE_MAIN_WISE_RIGHT) {
                        EngineerSensor wiseRGBSensorRight =
                                EngineerSensorManager.getInstance().getEngineerSensor(
                                        EngineerSensorType.MainCTRGBSensorRight, false);
                        if(wiseRGBSensorRight != null) {
                            mDataCali = wiseRGBSensorRight.getSensorCalibrationData();
                        }
                    }
                    mCaliVersionAfter = mDataCali.optInt(DATA_VERSION, -1);
                    // Each key is read in order. The first missing key throws, so the fields after
                    // it keep their previous text. For example, if only F_cali is absent, R
                    // through C are updated and F is not. The exception is logged, and the result
                    // below is still shown.
                    try {
                        mRAverageTv.setText(mDataCali.getInt("R_cali") + "");
                        mGAverageTv.setText(mDataCali.getInt("G_cali") + "");
                        mBAverageTv.setText(mDataCali.getInt("B_cali") + "");
                        mCAverageTv.setText(mDataCali.getInt("C_cali") + "");
                        mFAverageTv.setText(mDataCali.getInt("F_cali") + "");
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException ");
                        Log.i(TAG, e.getMessage());
                    }
                    result = (int) msg.obj;
                    Log.i(TAG, "mCaliVersionBefore:" + mCaliVersionBefore + ", mCaliVersionAfter"
                            + mCaliVersionAfter + ", RESULT:" + result);
                    // Here obj 1 shows SUCCESS and any other value shows FAIL. This case never
                    // finishes the activity, even in diagnostic mode.
                    if (result == 1) {
                        mResultTv.setText("SUCCESS");
                        mResultTv.setTextColor(Color.GREEN);
                    } else {
                        mResultTv.setText("FAIL");
                        mResultTv.setTextColor(Color.RED);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the launch extras, binds the views, chooses the sensor for the test mode and sets
     * which buttons are visible for that mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_temperature_cali);
        // Passes true to hide the status bar elements for this screen.
        SystemUiVisibilityManager.getInstance().hideStatusBarElement(getWindow().getInsetsController(), getWindow().getDecorView(), true);

        mIsDiagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        String tempFlag = getIntent().getStringExtra(TEST_MODE);
        Log.d(TAG, "tempFlag:" + tempFlag);
        // A null or empty extra skips the mapping, so mTestFlag keeps its default of 0.
        if (tempFlag != null && !tempFlag.isEmpty()) {
            switch (tempFlag) {
                case FRONT_TEST:
                    mTestFlag = FRONT;
                    break;
                case BACK_TEST:
                    mTestFlag = BACK;
                    break;
                case AFTER_SALE_TEST:
                    mTestFlag = AFTER_SALE;
                    break;
                case BACK_AFTER_SALE_TEST:
                    mTestFlag = BACK_AFTER_SALE;
                    break;
                case MAIN_WISE_LEFT_TEST:
                    mTestFlag = MAIN_WISE_LEFT;
                    break;
                case MAIN_WISE_RIGHT_TEST:
                    mTestFlag = MAIN_WISE_RIGHT;
                    break;
                case AFTER_SALE_MAIN_WISE_LEFT_TEST:
                    mTestFlag = AFTER_SALE_MAIN_WISE_LEFT;
                    break;
                case AFTER_SALE_MAIN_WISE_RIGHT_TEST:
                    mTestFlag = AFTER_SALE_MAIN_WISE_RIGHT;
                    break;
                default:
                    mTestFlag = -1;
                    break;
            }
        }

        mThreeCaliBt = (Button) findViewById(R.id.color_sensor_3000k);
        mSixCaliBt = (Button) findViewById(R.id.color_sensor_6000k);
        mAFCali = (Button) findViewById(R.id.as_front_rgb_cali);
        mBackAFCali = (Button) findViewById(R.id.as_back_rgb_cali);
        mCaliInfo = (TextView) findViewById(R.id.color_sensor_tip);
        mCaliF = (TableRow) findViewById(R.id.value_f);
        mResultTv = (TextView) findViewById(R.id.result_tv);
        mRAverageTv = (TextView) findViewById(R.id.rgb_aftersale_leak_R_tv);
        mGAverageTv = (TextView) findViewById(R.id.rgb_aftersale_leak_G_tv);
        mBAverageTv = (TextView) findViewById(R.id.rgb_aftersale_leak_B_tv);
        mCAverageTv = (TextView) findViewById(R.id.rgb_aftersale_leak_C_tv);
        mFAverageTv = (TextView) findViewById(R.id.rgb_aftersale_leak_F_tv);
        mChannelCaliLayout = findViewById(R.id.rgb_channel_average_value_layout);

        mThreeCaliBt.setOnClickListener(this);
        mSixCaliBt.setOnClickListener(this);
        mAFCali.setOnClickListener(this);
        mBackAFCali.setOnClickListener(this);

        // The SensorManager is only used to register and unregister the listener in onResume and
        // onPause.
        mSensorManager = (SensorManager) getSystemService(
                Context.SENSOR_SERVICE);
        // This switch has no default case, so flags 0 and -1 leave mRGBSensor null and both
        // calibration buttons disabled in onResume.
        switch (mTestFlag) {
            case FRONT:
            case AFTER_SALE:
                // The front modes use the WiseRGBSensor type when the wise RGB feature is
                // supported, and the plain RGBSensor type otherwise.
                if (!SensorFeatureOptions.isWiseRGBSensorSupport()) {
                    mRGBSensor = ((RGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RGBSensor, true));
                    Log.d(TAG, "sensorType is RGBSensor");
                } else {
                    mRGBSensor = ((WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.WiseRGBSensor, true));
                    Log.d(TAG, "sensorType is WiseRGBSensor");
                }
                break;
            case BACK:
            case BACK_AFTER_SALE:
                // The back modes use SpectrumSensor only when the spectrum sensor is supported and
                // the platform is not QCOM SEE. In every other case they use RearRGBSensor.
                if (!SensorFeatureOptions.isSpectrumSensorSuport()) {
                    mRGBSensor = ((RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true));
                } else if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    mRGBSensor = ((SpectrumSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.SpectrumSensor, true));
                } else {
                    mRGBSensor = ((RearRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(EngineerSensorType.RearRGBSensor, true));
                }
                break;
            case MAIN_WISE_LEFT:
            case AFTER_SALE_MAIN_WISE_LEFT:
                mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.MainWiseRGBSensorLeft, true);
                Log.d(TAG, "sensorType is MainWiseRGBSensorLeft");
                break;
            case MAIN_WISE_RIGHT:
            case AFTER_SALE_MAIN_WISE_RIGHT:
                mRGBSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.MainWiseRGBSensorRight, true);
                Log.d(TAG, "sensorType is MainWiseRGBSensorRight");
                break;
        }
        // AFTER_SALE shows only the front after-sale button. The back and main-wise after-sale
        // modes show only the back button plus the channel values. Every other flag, including
        // non-after-sale main-wise, shows the 3000K/6000K sequence.
        if (mTestFlag == AFTER_SALE) {
            mThreeCaliBt.setVisibility(View.GONE);
            mSixCaliBt.setVisibility(View.GONE);
            mCaliInfo.setVisibility(View.GONE);
            mBackAFCali.setVisibility(View.GONE);
            mChannelCaliLayout.setVisibility(View.GONE);
        } else if (mTestFlag == BACK_AFTER_SALE || mTestFlag == AFTER_SALE_MAIN_WISE_RIGHT
                || mTestFlag == AFTER_SALE_MAIN_WISE_LEFT) {
            mThreeCaliBt.setVisibility(View.GONE);
            mSixCaliBt.setVisibility(View.GONE);
            mCaliInfo.setVisibility(View.GONE);
            mAFCali.setVisibility(View.GONE);

            // The main-wise after-sale modes hide the F channel row and relabel the shared back
            // button for the left or right sensor.
            if (mTestFlag == AFTER_SALE_MAIN_WISE_RIGHT) {
                mCaliF.setVisibility(View.GONE);
                mBackAFCali.setText(R.string.main_right_color_sensor_calibration);
            } else if (mTestFlag == AFTER_SALE_MAIN_WISE_LEFT) {
                mBackAFCali.setText(R.string.main_left_color_sensor_calibration);
                mCaliF.setVisibility(View.GONE);
            }
        } else {
            mAFCali.setVisibility(View.GONE);
            mBackAFCali.setVisibility(View.GONE);
            mChannelCaliLayout.setVisibility(View.GONE);
        }

        // Cached here so that onResume can check that the sensor is present without asking
        // mRGBSensor again.
        if (mRGBSensor != null) {
            mRGBSensorInstance = mRGBSensor.getSensor();
        }
    }

    /**
     * Registers the listener on platforms other than QCOM SEE, resets the button state and, in
     * diagnostic mode, starts the calibration automatically.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture() == false) {
            if(mRGBSensor != null) {
                mSensorManager.registerListener(mRGBSensorEventListener, mRGBSensor.getSensor(), SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
        // Every resume resets the sequence to 3000K enabled and 6000K disabled. The front
        // after-sale button is not touched in this block.
        if (mRGBSensorInstance != null) {
            mThreeCaliBt.setEnabled(true);
            mSixCaliBt.setEnabled(false);
            mBackAFCali.setEnabled(true);
        } else {
            Log.i(TAG, "mRGBSensorInstance : null");
            mThreeCaliBt.setEnabled(false);
            mSixCaliBt.setEnabled(false);
        }
        // The button is disabled before onClick(mAFCali) runs. Because this is in onResume, it
        // runs on each resume while the diagnostic flag is set.
        if (mIsDiagnosticModelTest) {
            mAFCali.setEnabled(false);
            onClick(mAFCali);
        }
    }

    /**
     * Unregisters under the same platform and non-null checks used for registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (SensorFeatureOptions.isQCOMSensorSeeArchitecture() == false) {
            if(mRGBSensor != null) {
                mSensorManager.unregisterListener(mRGBSensorEventListener);
            }
        }
    }

    /**
     * Every button shares this handler. It builds one MSG_CALIBRATE message, and its handling
     * happens asynchronously on mHandler. The clicked button is disabled until the follow-up
     * message re-enables it.
     */
    @Override
    public void onClick(View v) {
        Button button = (Button) v;
        Log.i(TAG, "onclick : " + button.getText().toString());
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CALIBRATE;
        switch (v.getId()) {
            // The 3000K step uses calibration type 0 on both platform branches, and the 6000K step
            // below uses type 1.
            case R.id.color_sensor_3000k:
                mThreeCaliBt.setEnabled(false);
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    msg.obj = Integer.valueOf(0);
                } else {
                    msg.obj = Integer.valueOf(0);
                }
                // The 3000K result comes back as MSG_UPDATE_3000K, which enables the 6000K button
                // on success.
                msg.arg1 = MSG_UPDATE_3000K;
                break;
            case R.id.color_sensor_6000k:
                mSixCaliBt.setEnabled(false);
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    msg.obj = 1;
                } else {
                    msg.obj = 1;
                }
                msg.arg1 = MSG_UPDATE_6000K;
                break;
            case R.id.as_front_rgb_cali:
                mAFCali.setEnabled(false);
                // After-sale calibration sends type MTK_RGB_AFTER_SALE_CALI (5) except on the
                // QCOM SEE architecture, which uses 3. The back button uses the same mapping.
                if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    msg.obj = MTK_RGB_AFTER_SALE_CALI;
                } else {
                    msg.obj = 3;
                }
                // This code also makes the MSG_CALIBRATE case read the version before calibration.
                msg.arg1 = MSG_UPDATE_AFTER_SALE;
                break;
            case R.id.as_back_rgb_cali:
                mBackAFCali.setEnabled(false);
                if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    msg.obj = MTK_RGB_AFTER_SALE_CALI;
                } else {
                    msg.obj = 3;
                }
                // This return code displays the five averaged channel values once the task
                // finishes.
                msg.arg1 = MSG_UPDATE_BACK_AFTER_SALE;
                break;
            default:
                break;
        }
        Log.i(TAG, "send messge msg.what = " + msg.what + ", msg.obj = " + msg.obj);
        // Sent to the handler rather than handled inline, so calibration starts from the handler's
        // MSG_CALIBRATE case.
        mHandler.sendMessage(msg);
    }
}
