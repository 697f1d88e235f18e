package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.MainWiseRGBSensorRight;
import com.oplus.engineermode.sensornew.sensor.ScreenSn;
import com.oplus.engineermode.sensornew.sensor.UnderScreenRGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.util.DisplayStatusHelper;
import java.util.Locale;

/**
 * This activity calibrates screen light leakage for the RGB sensor chosen by the intent extras. It
 * resolves the brightness levels to test in onCreate and starts sampling on a black overlay when
 * the button is pressed.
 */
public class WiseRGBSensorLeakCalibrate extends Activity implements View.OnClickListener {

    private TextView mLeakCalibrationTipTv;
    private TextView mCalibrationDataTv;
    private EngineerSensor mLightSensor;
    private Button mLeakCalibrationBtn;
    private Handler mSubHandler;
    private HandlerThread mHandlerThread;
    private TextView mScreenSnTv;
    private ScreenSn mScreenSn;
    private WiseRGBSensor mWiseRGBSensor;
    private UnderScreenRGBSensor mUnderScreenRGBSensor;
    private WindowManager mWindowManager;
    /**
     * This counter is reset to 0 at the start of every run.
     */
    private int mSampleCount;
    /**
     * This stage is reset to 0 at the start of every run.
     */
    private int mCalibrationStage;
    /**
     * This field is static and is set only while it is still null.
     */
    private static IBinder mSurfaceFlinger;
    private TextView mSpareScreenSnTv;
    private DisplayStatusHelper mDisplayStatusHelper;
    private LightsManager mLightsManager;
    /**
     * The max, min and mid levels stay 0 unless a sensor capability in onCreate sets them. The max
     * level starts as the backlight maximum.
     */
    private int mMaxBrightness;
    private int mDefaultBrightness;
    private int mMinBrightness;
    private int mMidBrightness;
    /**
     * This flag comes from the MAIN_WISE_RIGHT extra, and the left flag comes from MAIN_WISE_LEFT.
     */
    private boolean mIsMainWiseRight = false;
    private boolean mIsMainWiseLeft = false;

    /**
     * Each of these per-channel buffers holds 8 entries and is reallocated on every click.
     */
    private int[] mRCalibrationData;
    private int[] mGCalibrationData;
    private int[] mBCalibrationData;
    private int[] mCCalibrationData;

    /**
     * Each of these per-channel buffers holds 4 entries.
     */
    private int[] mRCalibrationData30Nit;
    private int[] mGCalibrationData30Nit;
    private int[] mBCalibrationData30Nit;
    private int[] mCCalibrationData30Nit;

    private int[] mRCalibrationData50Nit;
    private int[] mGCalibrationData50Nit;
    private int[] mBCalibrationData50Nit;
    private int[] mCCalibrationData50Nit;

    /**
     * Each of these combined buffers holds 16 entries.
     */
    private int[] mCalibrationData;
    private int[] mCalibrationData30Nit;
    private int[] mCalibrationData50Nit;

    /**
     * There is one 16-entry buffer for each of the nine brightness levels, mBrightness0 to
     * mBrightness8.
     */
    private int[] mCalibrationDataNit0;
    private int[] mCalibrationDataNit1;
    private int[] mCalibrationDataNit2;
    private int[] mCalibrationDataNit3;
    private int[] mCalibrationDataNit4;
    private int[] mCalibrationDataNit5;
    private int[] mCalibrationDataNit6;
    private int[] mCalibrationDataNit7;
    private int[] mCalibrationDataNit8;

    /**
     * These levels are set only on the nine-level path. A value of -1 from a getter triggers the
     * panel-specific fallback.
     */
    private int mBrightness0;
    private int mBrightness1;
    private int mBrightness2;
    private int mBrightness3;
    private int mBrightness4;
    private int mBrightness5;
    private int mBrightness6;
    private int mBrightness7;
    private int mBrightness8;
    /**
     * This is set only when the right main sensor reports that it needs leak calibration. On click
     * it makes the handler switch the display into calibration mode instead of requiring manual
     * brightness mode.
     */
    private boolean mIsMainWiseRightLeakCali = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_temperature_wise_leak_cali);

        // A missing extra reads as false, so a plain launch takes the default sensor path.
        mIsMainWiseLeft = getIntent().getBooleanExtra("MAIN_WISE_LEFT",false);
        mIsMainWiseRight = getIntent().getBooleanExtra("MAIN_WISE_RIGHT",false);
        // The left flag is tested first, so when both extras are true the left sensor is used and
        // the right-side light sensor and leak flag are never set.
        if(mIsMainWiseLeft) {
            setTitle(R.string.main_screen_light_sensor_leak_left_calibration);
            if(SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()) {
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor
                (EngineerSensorType.MainWiseRGBSensorLeft,true);
                Log.d("WiseRGBSensorLeakCalibrate", "MainWiseRGBSensorLeft");
            } else {
                Log.d("WiseRGBSensorLeakCalibrate", "not support MainWiseRGBSensorLeft");
            }
        } else if(mIsMainWiseRight) {
            setTitle(R.string.main_screen_light_sensor_leak_right_calibration);
            if(SensorFeatureOptions.isMainWiseRGBSensorRightSupport()) {
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor
                (EngineerSensorType.MainWiseRGBSensorRight,true);
                // The same sensor type is fetched again as the subclass so that isNoLeakCali can
                // be queried.
                MainWiseRGBSensorRight wiseRGBSensorRight = (MainWiseRGBSensorRight)EngineerSensorManager
                    .getInstance().getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight,true);
                // register the light sensor only when this sensor needs leak calibration
                if (wiseRGBSensorRight != null && !wiseRGBSensorRight.isNoLeakCali()) {
                    // Setting the leak flag here ties the click-time display mode switch to the
                    // light sensor being registered.
                    mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                             EngineerSensorType.LightSensor,true);
                    mIsMainWiseRightLeakCali = true;
                    Log.d("WiseRGBSensorLeakCalibrate", "regiester lightSensor!");
                }
                Log.d("WiseRGBSensorLeakCalibrate", "MainWiseRGBSensorRight");
            } else {
                Log.d("WiseRGBSensorLeakCalibrate", "not support MainWiseRGBSensorRight");
            }

        } else {
            setTitle(R.string.screen_light_sensor_leak_calibration);
            // WiseRGBSensor support is checked before UnderScreenRGBSensor, so a device reporting
            // both uses WiseRGBSensor.
            if (SensorFeatureOptions.isWiseRGBSensorSupport()) {
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.WiseRGBSensor,true);
                Log.d("WiseRGBSensorLeakCalibrate", "sensorType=WiseRGBSensor");

                // The light sensor is fetched only when the RGB sensor reports it is in service.
                // Otherwise mLightSensor stays null.
                if (mWiseRGBSensor != null && mWiseRGBSensor.isRgbInService()) {
                    mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                            EngineerSensorType.LightSensor,true);
                    Log.d("WiseRGBSensorLeakCalibrate", "regiester lightSensor!");
                }
            } else if(SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                // Both fields get the same sensor type here. mUnderScreenRGBSensor is non-null
                // only on this path, and the light sensor is always registered for it.
                mWiseRGBSensor = (WiseRGBSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.UnderScreenRGBSensor,true);
                mLightSensor = (LightSensor) EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.LightSensor,true);
                mUnderScreenRGBSensor = (UnderScreenRGBSensor)EngineerSensorManager.getInstance().getEngineerSensor(
                        EngineerSensorType.UnderScreenRGBSensor,true);
                // set long integration
                Log.i("WiseRGBSensorLeakCalibrate", "open long integration results = "
                        + OplusSensorFeatureHelper.doSensorCalibrate(mWiseRGBSensor.getSensorType(), 0));
                Log.d("WiseRGBSensorLeakCalibrate", "sensorType=UnderScreenRGBSensor");
            } else {
                Log.d("WiseRGBSensorLeakCalibrate", "not support WiseRGBSensor");
            }
        }

        // The binder is held in a static field, so it is looked up once per process and shared by
        // later instances.
        if (mSurfaceFlinger == null) {
            mSurfaceFlinger = ServiceManager.getService("SurfaceFlinger");
        }
        mLeakCalibrationTipTv = (TextView) findViewById(R.id.wise_rgb_leak_calibration_tip_tv);
        mCalibrationDataTv = (TextView) findViewById(R.id.wise_rgb_leak_calibration_data_tv);
        mLeakCalibrationBtn = (Button) findViewById(R.id.wise_rgb_cali_leak_btn);
        mScreenSnTv = (TextView) findViewById(R.id.rgb_screen_sn);
        mSpareScreenSnTv = (TextView) findViewById(R.id.spare_rgb_screen_sn);
        mWindowManager = (WindowManager) getSystemService(
                android.content.Context.WINDOW_SERVICE);
        mDisplayStatusHelper = new DisplayStatusHelper(this);
        // A missing wrapper or missing platform sensor hides the button, so the click handler
        // cannot start a run. onCreate still continues and resolves brightness levels. 0xffff0000
        // is opaque red in ARGB.
        if ((mWiseRGBSensor != null ? mWiseRGBSensor.getSensor() : null) == null) {
            mLeakCalibrationTipTv.setText("SENSOR NULL");
            mLeakCalibrationTipTv.setTextColor(0xffff0000);
            mLeakCalibrationBtn.setVisibility(View.GONE);
        }
        // The serial helper is always created, so the null check on click never fails.
        mScreenSn = new ScreenSn(null);
        mLightsManager = new LightsManager(this);
        // This is the backlight maximum. It is replaced only where a sensor reports that it has
        // its own max level.
        mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mDefaultBrightness = mLightsManager.getLcdBacklightDefaultBrightnessLevel();
        Log.i("WiseRGBSensorLeakCalibrate", "mMaxBrightness = " + mMaxBrightness + ", mDefaultBrightness = " + mDefaultBrightness);
        // Any of three capabilities enables brightness resolution. Without them, all brightness
        // levels except the backlight maximum and default stay 0.
        if ((mWiseRGBSensor!= null && mWiseRGBSensor.isSupportMultiBrightness())
                || (mUnderScreenRGBSensor != null && mUnderScreenRGBSensor.isSupportMultiBrightness())
                || (mWiseRGBSensor!= null && mWiseRGBSensor.isSupportNineBrightness())) {
            // Nine-level support takes precedence over multi-brightness. When it applies,
            // mMinBrightness and mMidBrightness stay 0 and mMaxBrightness keeps the backlight
            // maximum.
            if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportNineBrightness()) {
                mBrightness0 = mWiseRGBSensor.getLeakCali0BrightnessLevel();
                mBrightness1 = mWiseRGBSensor.getLeakCali1BrightnessLevel();
                mBrightness2 = mWiseRGBSensor.getLeakCali2BrightnessLevel();
                mBrightness3 = mWiseRGBSensor.getLeakCali3BrightnessLevel();
                mBrightness4 = mWiseRGBSensor.getLeakCali4BrightnessLevel();
                mBrightness5 = mWiseRGBSensor.getLeakCali5BrightnessLevel();
                mBrightness6 = mWiseRGBSensor.getLeakCali6BrightnessLevel();
                mBrightness7 = mWiseRGBSensor.getLeakCali7BrightnessLevel();
                mBrightness8 = mWiseRGBSensor.getLeakCali8BrightnessLevel();

                // A -1 from any one of the nine generic getters discards all nine and rereads them
                // from the panel-specific getters. If no panel check matches, the values already
                // read, including any -1, are kept.
                if (mBrightness0 == -1 || mBrightness1 == -1 || mBrightness2 == -1 ||
                    mBrightness3 == -1 || mBrightness4 == -1 || mBrightness5 == -1 ||
                    mBrightness6 == -1 || mBrightness7 == -1 || mBrightness8 == -1) {
                    // The right main sensor reads its panel-specific levels from its own subclass
                    // instance rather than from mWiseRGBSensor.
                    if (mIsMainWiseRight) {
                        MainWiseRGBSensorRight wiseRGBSensorRight = (MainWiseRGBSensorRight) EngineerSensorManager.getInstance()
                                .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                        if (wiseRGBSensorRight.isSupportBoeLcdScreen()) {
                            mBrightness0 = wiseRGBSensorRight.getLeakCaliBoeScreen0BrightnessLevel();
                            mBrightness1 = wiseRGBSensorRight.getLeakCaliBoeScreen1BrightnessLevel();
                            mBrightness2 = wiseRGBSensorRight.getLeakCaliBoeScreen2BrightnessLevel();
                            mBrightness3 = wiseRGBSensorRight.getLeakCaliBoeScreen3BrightnessLevel();
                            mBrightness4 = wiseRGBSensorRight.getLeakCaliBoeScreen4BrightnessLevel();
                            mBrightness5 = wiseRGBSensorRight.getLeakCaliBoeScreen5BrightnessLevel();
                            mBrightness6 = wiseRGBSensorRight.getLeakCaliBoeScreen6BrightnessLevel();
                            mBrightness7 = wiseRGBSensorRight.getLeakCaliBoeScreen7BrightnessLevel();
                            mBrightness8 = wiseRGBSensorRight.getLeakCaliBoeScreen8BrightnessLevel();
                        } else if (wiseRGBSensorRight.isSupportSamsungLcdScreen()) {
                            mBrightness0 = wiseRGBSensorRight.getLeakCaliSamsungScreen0BrightnessLevel();
                            mBrightness1 = wiseRGBSensorRight.getLeakCaliSamsungScreen1BrightnessLevel();
                            mBrightness2 = wiseRGBSensorRight.getLeakCaliSamsungScreen2BrightnessLevel();
                            mBrightness3 = wiseRGBSensorRight.getLeakCaliSamsungScreen3BrightnessLevel();
                            mBrightness4 = wiseRGBSensorRight.getLeakCaliSamsungScreen4BrightnessLevel();
                            mBrightness5 = wiseRGBSensorRight.getLeakCaliSamsungScreen5BrightnessLevel();
                            mBrightness6 = wiseRGBSensorRight.getLeakCaliSamsungScreen6BrightnessLevel();
                            mBrightness7 = wiseRGBSensorRight.getLeakCaliSamsungScreen7BrightnessLevel();
                            mBrightness8 = wiseRGBSensorRight.getLeakCaliSamsungScreen8BrightnessLevel();
                        } else if (wiseRGBSensorRight.isSupportTmaLcdScreen()) {
                            mBrightness0 = wiseRGBSensorRight.getLeakCaliTmaScreen0BrightnessLevel();
                            mBrightness1 = wiseRGBSensorRight.getLeakCaliTmaScreen1BrightnessLevel();
                            mBrightness2 = wiseRGBSensorRight.getLeakCaliTmaScreen2BrightnessLevel();
                            mBrightness3 = wiseRGBSensorRight.getLeakCaliTmaScreen3BrightnessLevel();
                            mBrightness4 = wiseRGBSensorRight.getLeakCaliTmaScreen4BrightnessLevel();
                            mBrightness5 = wiseRGBSensorRight.getLeakCaliTmaScreen5BrightnessLevel();
                            mBrightness6 = wiseRGBSensorRight.getLeakCaliTmaScreen6BrightnessLevel();
                            mBrightness7 = wiseRGBSensorRight.getLeakCaliTmaScreen7BrightnessLevel();
                            mBrightness8 = wiseRGBSensorRight.getLeakCaliTmaScreen8BrightnessLevel();
                        } else if (wiseRGBSensorRight.isSupportVsnLcdScreen()) {
                            mBrightness0 = wiseRGBSensorRight.getLeakCaliVsnScreen0BrightnessLevel();
                            mBrightness1 = wiseRGBSensorRight.getLeakCaliVsnScreen1BrightnessLevel();
                            mBrightness2 = wiseRGBSensorRight.getLeakCaliVsnScreen2BrightnessLevel();
                            mBrightness3 = wiseRGBSensorRight.getLeakCaliVsnScreen3BrightnessLevel();
                            mBrightness4 = wiseRGBSensorRight.getLeakCaliVsnScreen4BrightnessLevel();
                            mBrightness5 = wiseRGBSensorRight.getLeakCaliVsnScreen5BrightnessLevel();
                            mBrightness6 = wiseRGBSensorRight.getLeakCaliVsnScreen6BrightnessLevel();
                            mBrightness7 = wiseRGBSensorRight.getLeakCaliVsnScreen7BrightnessLevel();
                            mBrightness8 = wiseRGBSensorRight.getLeakCaliVsnScreen8BrightnessLevel();
                        }
                    } else {
                        // On dual-panel devices only the sub-panel checks are tried, and there is
                        // no fallback for the last panel type listed in the single-panel branch.
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            if (mWiseRGBSensor.isSupportBoeSubLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliBoeScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliBoeScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliBoeScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliBoeScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliBoeScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliBoeScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliBoeScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliBoeScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliBoeScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportSamsungSubLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliSamsungScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliSamsungScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliSamsungScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliSamsungScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliSamsungScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliSamsungScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliSamsungScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliSamsungScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliSamsungScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportTmaSubLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliTmaScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliTmaScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliTmaScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliTmaScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliTmaScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliTmaScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliTmaScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliTmaScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliTmaScreen8BrightnessLevel();
                            }
                        } else {
                            if (mWiseRGBSensor.isSupportBoeLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliBoeScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliBoeScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliBoeScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliBoeScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliBoeScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliBoeScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliBoeScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliBoeScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliBoeScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliSamsungScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliSamsungScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliSamsungScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliSamsungScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliSamsungScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliSamsungScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliSamsungScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliSamsungScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliSamsungScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliTmaScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliTmaScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliTmaScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliTmaScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliTmaScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliTmaScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliTmaScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliTmaScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliTmaScreen8BrightnessLevel();
                            } else if (mWiseRGBSensor.isSupportVsnLcdScreen()) {
                                mBrightness0 = mWiseRGBSensor.getLeakCaliVsnScreen0BrightnessLevel();
                                mBrightness1 = mWiseRGBSensor.getLeakCaliVsnScreen1BrightnessLevel();
                                mBrightness2 = mWiseRGBSensor.getLeakCaliVsnScreen2BrightnessLevel();
                                mBrightness3 = mWiseRGBSensor.getLeakCaliVsnScreen3BrightnessLevel();
                                mBrightness4 = mWiseRGBSensor.getLeakCaliVsnScreen4BrightnessLevel();
                                mBrightness5 = mWiseRGBSensor.getLeakCaliVsnScreen5BrightnessLevel();
                                mBrightness6 = mWiseRGBSensor.getLeakCaliVsnScreen6BrightnessLevel();
                                mBrightness7 = mWiseRGBSensor.getLeakCaliVsnScreen7BrightnessLevel();
                                mBrightness8 = mWiseRGBSensor.getLeakCaliVsnScreen8BrightnessLevel();
                            }
                        }
                    }
                }
            } else if (mWiseRGBSensor != null && SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                mMinBrightness = mWiseRGBSensor.getLeakCaliMinBrightnessLevel();
                mMidBrightness = mWiseRGBSensor.getLeakCaliMidBrightnessLevel();
                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                    mWiseRGBSensor.getLeakCaliMaxBrightnessLevel();
                }

                // Either level being -1 triggers the panel-specific fallback for min, mid and,
                // when supported, max. A max value replaces the backlight maximum read earlier
                // only if isContainMaxBrightnessLevel is true.
                if (mMinBrightness == -1 || mMidBrightness == -1) {
                    if (mIsMainWiseRight) {
                        MainWiseRGBSensorRight wiseRGBSensorRight = (MainWiseRGBSensorRight) EngineerSensorManager.getInstance()
                                .getEngineerSensor(EngineerSensorType.MainWiseRGBSensorRight, true);
                        if (wiseRGBSensorRight.isSupportBoeLcdScreen()) {
                            mMinBrightness = wiseRGBSensorRight.getLeakCaliBoeScreenMinBrightnessLevel();
                            mMidBrightness = wiseRGBSensorRight.getLeakCaliBoeScreenMidBrightnessLevel();
                            if (wiseRGBSensorRight.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = wiseRGBSensorRight.getLeakCaliBoeScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                            mMinBrightness = wiseRGBSensorRight.getLeakCaliSamsungScreenMinBrightnessLevel();
                            mMidBrightness = wiseRGBSensorRight.getLeakCaliSamsungScreenMidBrightnessLevel();
                            if (wiseRGBSensorRight.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = wiseRGBSensorRight.getLeakCaliSamsungScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                            mMinBrightness = wiseRGBSensorRight.getLeakCaliTmaScreenMinBrightnessLevel();
                            mMidBrightness = wiseRGBSensorRight.getLeakCaliTmaScreenMidBrightnessLevel();
                            if (wiseRGBSensorRight.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = wiseRGBSensorRight.getLeakCaliTmaScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportVsnLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMaxBrightnessLevel();
                            }
                        }
                    } else {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            if (mWiseRGBSensor.isSupportBoeSubLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportSamsungSubLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportTmaSubLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMaxBrightnessLevel();
                                }
                            }
                        } else {
                            if (mWiseRGBSensor.isSupportBoeLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMaxBrightnessLevel();
                                }
                            } else if (mWiseRGBSensor.isSupportVsnLcdScreen()) {
                                mMinBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMinBrightnessLevel();
                                mMidBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMidBrightnessLevel();
                                if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                    mMaxBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMaxBrightnessLevel();
                                }
                            }
                        }
                    }
                }

            }  else {
                // This branch is reached when neither the nine-level nor the QCOM path applied.
                // With multi-brightness on the under-screen sensor, min and mid come from the
                // generic getters first and fall back per panel on -1.
                if (mUnderScreenRGBSensor.isSupportMultiBrightness()) {
                    mMinBrightness = mWiseRGBSensor.getLeakCaliMinBrightnessLevel();
                    mMidBrightness = mWiseRGBSensor.getLeakCaliMidBrightnessLevel();
                    if (mUnderScreenRGBSensor.isContainMaxBrightnessLevel()) {
                        mMaxBrightness = mUnderScreenRGBSensor.getLeakCaliMaxBrightnessLevel();
                    }

                    if (mMinBrightness == -1 || mMidBrightness == -1) {
                        if (mWiseRGBSensor.isSupportBoeLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliBoeScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportSamsungLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliSamsungScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportTmaLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliTmaScreenMaxBrightnessLevel();
                            }
                        } else if (mWiseRGBSensor.isSupportVsnLcdScreen()) {
                            mMinBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMinBrightnessLevel();
                            mMidBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMidBrightnessLevel();
                            if (mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                                mMaxBrightness = mWiseRGBSensor.getLeakCaliVsnScreenMaxBrightnessLevel();
                            }
                        }
                    }
                } else {
                    // Without multi-brightness the under-screen sensor's own min and mid are used
                    // as read, with no -1 fallback.
                    mMinBrightness = mUnderScreenRGBSensor.getLeakCaliMinBrightnessLevel();
                    mMidBrightness = mUnderScreenRGBSensor.getLeakCaliMidBrightnessLevel();
                }
            }
            Log.i("WiseRGBSensorLeakCalibrate", "mMinBrightness = " + mMinBrightness + ", mMidBrightness = " + mMidBrightness
                    + ", mMaxBrightness = " + mMaxBrightness);
            // Any -1 still logged here means no panel-specific level was found.
            Log.i("WiseRGBSensorLeakCalibrate", "mBrightness0 = " + mBrightness0 + ", mBrightness1 = " + mBrightness1
                    + ", mBrightness2 = " + mBrightness2 + ", mBrightness3 = " + mBrightness3
                    + ", mBrightness4 = " + mBrightness4 + ", mBrightness5 = " + mBrightness5
                    + ", mBrightness6 = " + mBrightness6 + ", mBrightness7 = " + mBrightness7
                    + ", mBrightness8 = " + mBrightness8);
        }

        mDisplayStatusHelper = new DisplayStatusHelper(this);
        // The handler thread gives mSubHandler a looper off the UI thread.
        mHandlerThread = new HandlerThread("Sensor_MMI");
        mHandlerThread.start();
        mSubHandler = new Handler(mHandlerThread.getLooper());
        // The data view stays hidden until a run produces results.
        mCalibrationDataTv.setVisibility(View.GONE);
        mLeakCalibrationTipTv.setText(R.string.light_sensor_leak_calibration_tip);
        // The main display setting is loaded here so the click handler can verify it later.
        mDisplayStatusHelper.loadDisplaySetting(DisplayID.MAIN_DISPLAY_ID);

        mLeakCalibrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("WiseRGBSensorLeakCalibrate", "leak calibration btn onClick");
                // The button is disabled before any check, so repeated taps cannot start
                // overlapping runs.
                mLeakCalibrationBtn.setEnabled(false);
                if(mWiseRGBSensor != null){
                    // High-speed PWM sensors and the right main sensor with leak calibration put
                    // the display into calibration mode. Every other sensor must already be in
                    // manual brightness mode, or the run is abandoned.
                    if (mWiseRGBSensor.isHightSpeedPwmRGBSensor() || mIsMainWiseRightLeakCali) {
                        // A dual-panel device with neither left nor right extra calibrates on the
                        // sub display. The left and right main sensors always use the main
                        // display.
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()
                                && !mIsMainWiseLeft && !mIsMainWiseRight) {
                            setDisplyWiseRGBCaliMode(true, DisplayID.SUB_DISPLAY_ID);
                            Log.i("WiseRGBSensorLeakCalibrate", "setDisplyWiseRGBCaliMode SUB_DISPLAY_ID");
                        } else {
                            setDisplyWiseRGBCaliMode(true, DisplayID.MAIN_DISPLAY_ID);
                            Log.i("WiseRGBSensorLeakCalibrate", "setDisplyWiseRGBCaliMode MAIN_DISPLAY_ID");
                        }
                    } else if (!mDisplayStatusHelper.verifyDisplaySetting(DisplayID.MAIN_DISPLAY_ID,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)) {
                        Log.e("WiseRGBSensorLeakCalibrate", "display status error, quit calibration");
                        return;
                    }

                    // All buffers are reallocated on every run, so values from a previous run
                    // never carry into the next.
                    mRCalibrationData = new int[8];
                    mGCalibrationData = new int[8];
                    mBCalibrationData = new int[8];
                    mCCalibrationData = new int[8];

                    mRCalibrationData30Nit = new int[4];
                    mGCalibrationData30Nit = new int[4];
                    mBCalibrationData30Nit = new int[4];
                    mCCalibrationData30Nit = new int[4];

                    mRCalibrationData50Nit = new int[4];
                    mGCalibrationData50Nit = new int[4];
                    mBCalibrationData50Nit = new int[4];
                    mCCalibrationData50Nit = new int[4];


                    // The combined and per-level buffers are sized at 16 entries.
                    mCalibrationData = new int[16];
                    mCalibrationData50Nit = new int[16];
                    mCalibrationData30Nit = new int[16];

                    mCalibrationDataNit0 = new int[16];
                    mCalibrationDataNit1 = new int[16];
                    mCalibrationDataNit2 = new int[16];
                    mCalibrationDataNit3 = new int[16];
                    mCalibrationDataNit4 = new int[16];
                    mCalibrationDataNit5 = new int[16];
                    mCalibrationDataNit6 = new int[16];
                    mCalibrationDataNit7 = new int[16];
                    mCalibrationDataNit8 = new int[16];

                    mCalibrationDataTv.setVisibility(View.GONE);
                    // Sample count and stage restart at 0 so each run begins from its first stage.
                    mSampleCount = 0;
                    mCalibrationStage = 0;
                    // set background to black
                    addView(Color.BLACK, WindowManager.LayoutParams.MATCH_PARENT);
                    // Registration comes after the black view is added, so sampling starts with
                    // the screen already black.
                    registerWiseRGBSensor(mWiseRGBSensor, 100000);

                    // Serial binding runs only when the feature is supported. On dual-panel
                    // devices the main display wins if both are on. If neither is on, nothing is
                    // bound and a null state is logged.
                    if (mScreenSn != null && SensorFeatureOptions.isScreenSnSupport()) {
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            DisplayState displayState = null;
                            if (EngineerDisplayManager.isDefaultDisplayOn(WiseRGBSensorLeakCalibrate.this)) {
                                displayState = DisplayState.MAIN_DISPLAY_ON;
                            } else if (EngineerDisplayManager.isSubDisplayOn(WiseRGBSensorLeakCalibrate.this)) {
                                displayState = DisplayState.SUB_DISPLAY_ON;
                            }
                            if (displayState != null) {
                                bindSn(displayState);
                            }
                            Log.d("WiseRGBSensorLeakCalibrate", String.format(Locale.US, "displayState = %s", displayState));
                        } else {
                            // Single-panel devices always bind the main display's serial.
                            bindSn(DisplayState.MAIN_DISPLAY_ON);
                        }
                    } else {
                        // This branch is also reached when the screen serial feature is
                        // unsupported, since mScreenSn is assigned in onCreate.
                        Log.d("WiseRGBSensorLeakCalibrate", "mScreen is null");
                    }
                } else {
                    Log.i("WiseRGBSensorLeakCalibrate", "mWiseRGBSensor is null!");
                }
            }
        });
    }
}
