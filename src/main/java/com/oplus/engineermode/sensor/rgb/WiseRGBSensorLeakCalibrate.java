package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.ScreenSn;
import com.oplus.engineermode.sensornew.sensor.UnderScreenRGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.util.DisplayStatusHelper;

/**
 * Activity for the leak calibration of the RGB light sensor; it also handles button clicks itself.
 */
public class WiseRGBSensorLeakCalibrate extends Activity implements View.OnClickListener {
    private static final String TAG = "WiseRGBSensorLeakCalibrate";
    private static final String SURFACE_FLINGER = "SurfaceFlinger";
    private static final int SURFACE_FLINGER_TRANSACTION_SET_COLOR_MODE = 1023;
    /**
     * Static, so every instance of this activity shares the same binder reference.
     */
    private static IBinder mSurfaceFlinger;

    private static final String MAIN_WISE_LEFT = "MAIN_WISE_LEFT";
    private static final String MAIN_WISE_RIGHT = "MAIN_WISE_RIGHT";

    private int mSettingBrightness;
    private int mCurrentBrightness;
    private int mDefaultBrightness;
    private int mMinBrightness;
    private int mMidBrightness;
    private int mMaxBrightness;

    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * 30 * 1000 = 30000 ms, the time limit for one calibration run.
     */
    private static final int WSIE_RGB_SENSOR_CALIBRATE_TIMEOUT_MILLIS = 30 * ONE_SECOND_IN_MILLIS;

    private LightsManager mLightsManager;
    private static final String OPLUS_RGB_MODE = "setting_enable_color_temperature_regulation";
    private static final String OPLUS_DISPLAY_LEVEL = "oplus_customize_display_level";
    private static final String OPLUS_CUSTOMIZE_EYEPROTECT_CHANGING_LEVEL =
            "oplus_customize_eye_protect_changing_level";

    private static final float DEFAULT_DISPLAY_LEVEL = 0.17f;
    /**
     * Setting values for the color temperature mode: 1 open, 0 default, -1 invalid.
     */
    private static final int RGB_MODE_OPEN = 1;
    private static final int RGB_MODE_DEFAULT = 0;
    private static final int INVALID_RGB_MODE = -1;

    private static final int HIGHT_SPEED_PWM_RGB_LEAK_CALI_DISPLAY_SEED_VALUE = 102;

    private int mDisplaySeedValue;
    private boolean mIsSensorEventListenerRegistered;
    private int[] mCCalibrationData;
    private int[] mRCalibrationData;
    private int[] mGCalibrationData;
    private int[] mBCalibrationData;

    private int[] mCCalibrationData30Nit;
    private int[] mRCalibrationData30Nit;
    private int[] mGCalibrationData30Nit;
    private int[] mBCalibrationData30Nit;

    private int[] mCCalibrationData50Nit;
    private int[] mRCalibrationData50Nit;
    private int[] mGCalibrationData50Nit;
    private int[] mBCalibrationData50Nit;

    private final Object mLock = new Object();

    private int mRedValue;
    private int mGreenValue;
    private int mBlueValue;
    private int mColor;
    /**
     * 8191 is 2^13 - 1, so brightness values run from 0 to 8191.
     */
    private static final int BRIGHTNESS_MAX = 8191;

    private boolean mBindSnResult;
    private boolean mVolumeKeyDown;
    private boolean mVolumeKeyUp;
    private HandlerThread mHandlerThread;
    private Handler mSubHandler;
    /**
     * Within each brightness level (30, 50 and 500 nit), the per-view slots follow red 0, green 1,
     * blue 2, white 3. This matches WISE_RGB_CALI_VIEW_NUM = 4.
     */
    private static final int BLUE_VIEW_CALI_INDEX_50NIT = 2;
    private static final int BLUE_VIEW_CALI_INDEX_30NIT = 2;
    private static final int BLUE_VIEW_CALI_INDEX_500NIT = 2;

    private static final int GREEN_VIEW_CALI_INDEX_50NIT = 1;
    private static final int GREEN_VIEW_CALI_INDEX_30NIT = 1;
    private static final int GREEN_VIEW_CALI_INDEX_500NIT = 1;

    private static final int RED_VIEW_CALI_INDEX_50NIT = 0;
    private static final int RED_VIEW_CALI_INDEX_30NIT = 0;
    private static final int RED_VIEW_CALI_INDEX_500NIT = 0;

    private static final int WHITE_VIEW_CALI_INDEX_50NIT = 3;
    private static final int WHITE_VIEW_CALI_INDEX_30NIT = 3;
    private static final int WHITE_VIEW_CALI_INDEX_500NIT = 3;
    /**
     * Slot 0 holds the lux threshold match. The per-view slots for the three brightness levels
     * follow it.
     */
    private static final int LUX_THD_MATCH_INDEX = 0;
    /**
     * The min-nit block uses slots 5 to 8, in the same red, green, blue, white order as the
     * max-nit block (1 to 4).
     */
    private static final int MIN_NIT_RED_VIEW_CALI_INDEX = 5;
    private static final int MIN_NIT_GREEN_VIEW_CALI_INDEX = 6;
    private static final int MIN_NIT_BLUE_VIEW_CALI_INDEX = 7;
    private static final int MIN_NIT_WHITE_VIEW_CALI_INDEX = 8;

    private static final int MAX_NIT_RED_VIEW_CALI_INDEX = 1;
    private static final int MAX_NIT_GREEN_VIEW_CALI_INDEX = 2;
    private static final int MAX_NIT_BLUE_VIEW_CALI_INDEX = 3;
    private static final int MAX_NIT_WHITE_VIEW_CALI_INDEX = 4;

    /**
     * The mid-nit block uses slots 9 to 12. The next free slot, 13, is SAVE_3_BRI_CALI_DATA_INDEX,
     * so the three blocks must stay contiguous.
     */
    private static final int MID_NIT_RED_VIEW_CALI_INDEX = 9;
    private static final int MID_NIT_GREEN_VIEW_CALI_INDEX = 10;
    private static final int MID_NIT_BLUE_VIEW_CALI_INDEX = 11;
    private static final int MID_NIT_WHITE_VIEW_CALI_INDEX = 12;
    private static final int SAVE_3_BRI_CALI_DATA_INDEX = 13;
    /**
     * White-view slots for the nine brightness steps run from 1 to 9 with no gap.
     */
    private static final int WHITE_VIEW_CALI_INDEX_NIT_1 = 1;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_2 = 2;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_3 = 3;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_4 = 4;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_5 = 5;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_6 = 6;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_7 = 7;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_8 = 8;
    private static final int WHITE_VIEW_CALI_INDEX_NIT_9 = 9;

    private static final int WISE_RGB_RAW_LUX_MAX = 10;

    private boolean mIsMainWiseLeft = false;
    private boolean mIsMainWiseRight = false;
    private boolean mIsMainWiseRightLeakCali = false;

    private boolean mNeedCaliSn  = false;

    private boolean mLastEyeProtectSwitch;
    private float mLastEyeProtectLevel;
    private float mLastColorTemperature;
    private int mLastSystemRGBValue;

    private ScreenSn mScreenSn;
    private String mCalibrateResult;
    private static final String OPLUS_DISPLAY_WCG_V2_FEATRUE =
            "oplus.software.display.wcg_2.0_support";

    private DisplayStatusHelper mDisplayStatusHelper;
    /**
     * PWM_OPEN and PWM_CLOSE use 1 and 0.
     */
    private static final int PWM_OPEN = 1;
    private static final int PWM_CLOSE = 0;

    private static final int INVALID_SETTING_PARAMETER = -1;
    /**
     * These values are inverted compared with PWM_OPEN/PWM_CLOSE (open is 0 here), so the two
     * pairs must not be swapped.
     */
    private static final int PWM_RGB_OPEN_STATE = 0;
    private static final int PWM_RGB_CLOSE_STATE = 1;

    private TextView mRawLuxTv;
    private TextView mScreenSnTv;
    private TextView mSpareScreenSnTv;
    private FloatLinearLayout mFloatWindowView;
    private WindowManager mWindowManager;

    /**
     * One calibration view each for red, green, blue and white.
     */
    private static final int WISE_RGB_CALI_VIEW_NUM = 4;
    private static final int CALIBRATION_DATA_SAMPLE_AMOUNT = 6;
    private TextView mLeakCalibrationTipTv;
    private Button mLeakCalibrationBtn;
    private EngineerSensor mLightSensor;
    private UnderScreenRGBSensor mUnderScreenRGBSensor;
    private WiseRGBSensor mWiseRGBSensor;
    private int mCurrentLux;

    /**
     * Calibration starts at stage 0.
     */
    private int mCalibrationStage = 0;

    private TextView mCalibrationDataTv;

    private int mCalibrationData[];

    private int mCalibrationData30Nit[];

    private int mCalibrationData50Nit[];

    private int mCalibrationDataNit0[];
    private int mCalibrationDataNit1[];
    private int mCalibrationDataNit2[];
    private int mCalibrationDataNit3[];
    private int mCalibrationDataNit4[];
    private int mCalibrationDataNit5[];
    private int mCalibrationDataNit6[];
    private int mCalibrationDataNit7[];
    private int mCalibrationDataNit8[];
    private int mSampleCount;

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
     * The saved brightness and mode values start at the -1 sentinel, so an unset value can be told
     * apart from a real setting.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;
    private int mOldGlobalHighBrightnessMode = INVALID_SETTING_PARAMETER;

    private CountDownTimer mCountDownTimer;

}
