/*
 * Runs the button backlight check: the open and close buttons drive the backlight to full
 * brightness or off through LightsManager. In model test, the background starts red and the pass
 * button stays disabled until both buttons have been pressed. Then the background turns black and
 * pass is enabled. Outside model test and release builds, a 0–255 seekbar sets the level directly,
 * starting from the sysfs value, and an ambient light readout is shown. An extra button toggles
 * the button_light_mode system setting between always-on and auto-timeout. Pass, reset and fail
 * close the screen with result 1, 2 or 3.
 */
package com.oplus.engineermode.lights.modeltest;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

/**
 * 硬件项目检测--按键灯检测类
 */
public class ModelKeyboardBackLight extends Activity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ModelKeyboardBackLight";
    /**
     * Read only to seed the seekbar and level label; writes go through LightsManager, not this
     * node.
     */
    private static final String BUTTON_BACKLIGHT_BRIGHTNESS_PATH =
            "/sys/class/leds/button-backlight/brightness";
    /**
     * Used both as the seekbar maximum and as the level the open button writes, so both reach the
     * same top brightness.
     */
    private static final int BRIGHTNESS_MAX_VALUE = 255;
    private static final String BUTTON_LIGHT_MODE = "button_light_mode";
    /**
     * Values stored in the button_light_mode system setting; MODE_AUTO_TIMEOUT is also the default
     * when the setting is absent.
     */
    private static final int MODE_ALWAYS_ON = 1;
    private static final int MODE_ALWAYS_OFF = 2;
    private static final int MODE_AUTO_TIMEOUT = 3;

    private Button mAlwaysOnButton;
    private TextView mLevelTextView;
    private TextView mAlsTextView;
    private SeekBar mSeekBrightness;
    private LinearLayout mBackLightBackground;
    private Button mPassBtn;

    private RelativeLayout mButtonLayout;

    private SensorEventListener mSensorEventListener;
    private SensorManager mSensorManager;

    /**
     * Both must become true before pass is enabled in model test; the order of presses does not
     * matter.
     */
    private boolean mBackLightOpenPressed = false;
    private boolean mBackLightClosePressed = false;
    private boolean mIsInModelTest = false;
    /**
     * -1 means the setting was never read, which is the case in model test and release builds. It
     * stops the seekbar from switching the mode.
     */
    private int mButtonLightMode = -1;

    private LightsManager mLightsManager;

    /**
     * Description 初始化UI布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.keyboard_backlight);

        mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
        if (!mIsInModelTest) {
            mButtonLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            mButtonLayout.setVisibility(View.GONE);
        }
        // initResources runs before mLightsManager is created. Any seekbar callback fired during
        // it reaches setButtonBackLight while the manager is still null, so the null check skips
        // that write.
        initResources();

        mLightsManager = new LightsManager(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A non-zero level while the mode is not always-on first reuses the always-on click path.
        // That path writes MODE_ALWAYS_ON, so a timeout mode does not turn off the level being
        // tuned.
        if (seekBar == mSeekBrightness) {
            if ((progress != 0)
                    && (mButtonLightMode != -1)
                    && (mButtonLightMode != MODE_ALWAYS_ON)) {
                onClick(mAlwaysOnButton);
            }
            mLevelTextView.setText(getString(R.string.button_backlight_level_info, progress));
            Log.i(TAG, "onProgressChanged : progress = " + progress);
            setButtonBackLight(progress);
        }
    }

    private void setButtonBackLight(int value) {
        if (mLightsManager != null) {
            mLightsManager.setButtonLightOn(value);
        }
    }

    private int getButtonBackLightLevel() {
        // Gives the label and seekbar their starting values from the hardware's current
        // brightness.
        return FileOperationHelper.readIntFromFile(TAG, BUTTON_BACKLIGHT_BRIGHTNESS_PATH, 0);
    }

    private void initResources() {
        mBackLightBackground = (LinearLayout) findViewById(R.id.back_light_bacakground);

        // Red marks the check as not yet done; it turns black once both open and close have been
        // pressed.
        if (mIsInModelTest) {
            mBackLightBackground.setBackgroundColor(Color.RED);
        }

        mAlwaysOnButton = (Button) findViewById(R.id.always_on_btn);
        mAlwaysOnButton.setOnClickListener(this);

        mLevelTextView = (TextView) findViewById(R.id.button_backlight_level_tv);
        mLevelTextView.setText(getString(R.string.button_backlight_level_info,
                 getButtonBackLightLevel()));

        mSeekBrightness = (SeekBar) findViewById(R.id.button_backlight_seekbar);
        mAlsTextView = (TextView) findViewById(R.id.current_als_tv);

        mSeekBrightness.setMax(BRIGHTNESS_MAX_VALUE);
        // The listener is attached before setProgress, so the initial level can go through
        // onProgressChanged. mButtonLightMode is still -1 at that point, so no mode switch
        // happens.
        mSeekBrightness.setOnSeekBarChangeListener(this);
        mSeekBrightness.setProgress(getButtonBackLightLevel());

        // On these builds the manual controls are hidden and no sensor manager is obtained. That
        // keeps onResume and onPause from registering a light sensor listener.
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK
                || mIsInModelTest
                || ProjectFeatureOptions.IS_RELEASE_VERSION) {
            mSeekBrightness.setVisibility(View.GONE);
            mLevelTextView.setVisibility(View.GONE);
            mAlsTextView.setVisibility(View.GONE);
        } else {
            mSensorManager = (SensorManager) getSystemService(this.SENSOR_SERVICE);
            mSensorEventListener = new SensorEventListener() {
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                public void onSensorChanged(SensorEvent event) {
                    // The first value of a light sensor event is the illuminance in lux; it is cut
                    // to an int for display.
                    int sensor = (int) event.values[0];
                    mAlsTextView.setText(getString(R.string.button_backlight_als_info, sensor));
                    Log.i(TAG, "current als = " + sensor);
                }
            };
        }

        Button mBackLightClose = (Button) findViewById(R.id.backlight_close);
        mBackLightClose.setOnClickListener(this);

        Button mBackLightOpen = (Button) findViewById(R.id.backlight_open);
        mBackLightOpen.setOnClickListener(this);

        // The always-on control is hidden in model test and release builds. The setting is then
        // never read, which keeps mButtonLightMode at -1.
        if (mIsInModelTest || ProjectFeatureOptions.IS_RELEASE_VERSION) {
            mAlwaysOnButton.setVisibility(View.GONE);
        } else {
            final ContentResolver contentResolver = this.getContentResolver();
            mButtonLightMode = Settings.System.getInt(contentResolver, BUTTON_LIGHT_MODE,
                    MODE_AUTO_TIMEOUT);
            Log.i(TAG, "mButtonLightMode = " + mButtonLightMode);
            if (mButtonLightMode != MODE_ALWAYS_ON) {
                mAlwaysOnButton.setText(R.string.backlight_always_on_disable);
            } else {
                mAlwaysOnButton.setText(R.string.backlight_always_on_enable);
            }
        }

        setLisentenersForJudgeButtons();

        // With no keyboard light, both press flags are preset. In model test, one open or close
        // press is enough to enable pass.
        if (!ProjectFeatureOptions.KEYBOARDLIGHT_SUPPORTED) {
            mBackLightBackground.setVisibility(View.GONE);
            mBackLightClosePressed = true;
            mBackLightOpenPressed = true;
        }
    }

    protected void onResume() {
        super.onResume();

        // Registers only when the manager was obtained in initResources; SENSOR_DELAY_UI limits
        // how often the text is updated.
        if (mSensorManager != null) {
            mSensorManager.registerListener(
                    mSensorEventListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * Description 初始化Widget
     */
    private void setLisentenersForJudgeButtons() {
        mPassBtn = (Button) findViewById(R.id.pass);
        mPassBtn.setOnClickListener(this);
        // Pass starts disabled; only the open and close handlers enable it, and only in model
        // test.
        mPassBtn.setEnabled(false);

        Button mTestReset = (Button) findViewById(R.id.reset);
        mTestReset.setOnClickListener(this);

        Button mTestFail = (Button) findViewById(R.id.fail);
        mTestFail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlight_open:
                mBackLightOpenPressed = true;
                if (mLightsManager != null) {
                    mLightsManager.setButtonLightOn(BRIGHTNESS_MAX_VALUE);
                }

                // Same check as in the close branch, so whichever button is pressed second unlocks
                // pass.
                if (mIsInModelTest && mBackLightClosePressed && mBackLightOpenPressed) {
                    mBackLightBackground.setBackgroundColor(Color.BLACK);
                    mPassBtn.setEnabled(true);
                }
                break;
            case R.id.backlight_close:
                mBackLightClosePressed = true;
                if (mLightsManager != null) {
                    mLightsManager.setButtonLightOff();
                }

                if (mIsInModelTest && mBackLightClosePressed && mBackLightOpenPressed) {
                    mBackLightBackground.setBackgroundColor(Color.BLACK);
                    mPassBtn.setEnabled(true);
                }
                break;
            case R.id.pass:
                setResult(1);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.always_on_btn:
                final ContentResolver contentResolver = this.getContentResolver();
                // Re-reads the setting instead of trusting mButtonLightMode, so a change made
                // elsewhere is respected. A stored MODE_ALWAYS_OFF counts as not always-on and
                // becomes MODE_ALWAYS_ON.
                final int mode = Settings.System.getInt(contentResolver, BUTTON_LIGHT_MODE,
                        MODE_AUTO_TIMEOUT);
                if (mode != MODE_ALWAYS_ON) {
                    Settings.System.putInt(contentResolver, BUTTON_LIGHT_MODE, MODE_ALWAYS_ON);
                    mButtonLightMode = MODE_ALWAYS_ON;
                    mAlwaysOnButton.setText(R.string.backlight_always_on_enable);
                } else {
                    Settings.System.putInt(contentResolver, BUTTON_LIGHT_MODE, MODE_AUTO_TIMEOUT);
                    mButtonLightMode = MODE_AUTO_TIMEOUT;
                    mAlwaysOnButton.setText(R.string.backlight_always_on_disable);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
