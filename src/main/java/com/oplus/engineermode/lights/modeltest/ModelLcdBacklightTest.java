/*
 * An activity for testing the LCD backlight: a seek bar and step buttons preview a brightness
 * level on this window, and the OK or default button writes a level to the system setting.
 * onResume snapshots the current system brightness and mode through restoreBrightness, and onPause
 * writes them back through resetLcdBrightness. The OK and default buttons clear the snapshot
 * first, so a level they write survives the pause. The activity also reads a panel register and an
 * apollo system property chosen by platform. A settings observer closes the activity when the
 * folding-mode setting changes and the display is remapped.
 */
package com.oplus.engineermode.lights.modeltest;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

import java.util.Locale;

public class ModelLcdBacklightTest extends ModelTestItemBaseActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final String TAG = "ModelLcdBacklightTest";
    /**
     * The apollo property key is chosen by ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK: this
     * key when it is true, the next one otherwise.
     */
    private static final String MTK_APOLLO = "persist.vendor.sys.pq.disp.ccorr.silky.brightness";
    private static final String QCOM_APOLLO = "persist.brightness.apollo";

    private static final int LEVEL_TEN = 10;
    /**
     * Sentinel marking an empty brightness or mode snapshot; restoreBrightness fills only fields
     * holding it, and resetLcdBrightness writes back only fields not holding it.
     */
    private static final int INVALID_SETTING_PARAMETER = -1;

    /**
     * Values written to and compared against the apollo property; getApolloState turns them into
     * the labels "OFF" and "ON".
     */
    private static final String OFF = "0";
    private static final String ON = "1";

    private static final int REG_WRITE = 0;
    /**
     * Mode argument for OplusDisplayPanelFeature.getOrSetPanelReg; getReg51Value passes REG_READ.
     */
    private static final int REG_READ = 1;

    private LightsManager mLightsManager;

    private SeekBar mSeekBrightness;
    private TextView mTvInfo;
    private TextView mTvApoSta;
    private TextView mTvReg51;
    private Window mWin;

    private int mLcdBackLightMaximumLevel;
    private int mLcdBackLightMinimumLevel;
    private int mLcdBackLightDefaultLevel;
    /**
     * Absolute backlight level last chosen, equal to seek bar progress plus the minimum level; the
     * OK button commits it.
     */
    private int mDestinyBrightness;

    /**
     * Snapshot of system brightness and brightness mode taken on resume and restored on pause.
     */
    private int mOldBrightness = INVALID_SETTING_PARAMETER;
    private int mOldBrightnessMode = INVALID_SETTING_PARAMETER;

    /**
     * Built in a field initializer, so callbacks run through a Handler on the thread that
     * constructs the activity.
     */
    private final SettingsObserver mSettingsObserver = new SettingsObserver(new Handler());

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWin = getWindow();
        setContentView(R.layout.model_lcd_backlight_test);
        setTitle(R.string.lcd_brightness);

        mLightsManager = new LightsManager(this);
        mLcdBackLightMaximumLevel = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        mLcdBackLightMinimumLevel = mLightsManager.getLcdBacklightMinimumBrightnessLevel();
        mLcdBackLightDefaultLevel = mLightsManager.getLcdBacklightDefaultBrightnessLevel();
        mDestinyBrightness = mLcdBackLightDefaultLevel;

        mSeekBrightness = findViewById(R.id.sb_set_brightness);
        // Progress runs from 0 to max minus min and holds an offset from the minimum: with min 1
        // and max 255, progress 127 means level 128.
        mSeekBrightness.setMax(mLcdBackLightMaximumLevel - mLcdBackLightMinimumLevel);
        mSeekBrightness.setOnSeekBarChangeListener(this);
        mTvInfo = findViewById(R.id.textview_lcd_brightness);
        mTvApoSta = findViewById(R.id.text_apollo_state);
        mTvReg51 = findViewById(R.id.text_reg51_value);

        initResources();

        mSettingsObserver.register();
    }

    private void initResources() {
        Button bTnPass = findViewById(R.id.pass);
        bTnPass.setOnClickListener(this);
        Button bTnReset = findViewById(R.id.reset);
        bTnReset.setOnClickListener(this);
        Button bTnFail = findViewById(R.id.fail);
        bTnFail.setOnClickListener(this);
        Button bTnMore = findViewById(R.id.btn_more);
        bTnMore.setOnClickListener(this);
        Button bTnMores = findViewById(R.id.btn_less);
        bTnMores.setOnClickListener(this);
        Button bTnGetReg51 = findViewById(R.id.btn_get_reg51);
        bTnGetReg51.setOnClickListener(this);
        Button bTnMoreTen = findViewById(R.id.btn_ten_more);
        bTnMoreTen.setOnClickListener(this);
        Button bTnLessTen = findViewById(R.id.btn_ten_less);
        bTnLessTen.setOnClickListener(this);
        Button bTnGetApolloSta = findViewById(R.id.btn_get_apollo_state);
        bTnGetApolloSta.setOnClickListener(this);

        Button bTnOnApollo = findViewById(R.id.btn_open_apollo);
        // The apollo on and off buttons are disabled and get no click listener.
        bTnOnApollo.setEnabled(false);
        Button bTnOffApollo = findViewById(R.id.btn_close_apollo);
        bTnOffApollo.setEnabled(false);

        Button bTnOk = findViewById(R.id.btn_lcd_bright_set_ok);
        bTnOk.setOnClickListener(this);
        Button bTnDef = findViewById(R.id.btn_lcd_bright_set_default);
        bTnDef.setOnClickListener(this);
        // Model-test runs show pass, reset and fail and hide OK; standalone runs do the reverse.
        if (isInModelTest()) {
            bTnOk.setVisibility(View.GONE);
        } else {
            bTnPass.setVisibility(View.GONE);
            bTnReset.setVisibility(View.GONE);
            bTnFail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.btn_more:
                // Each step button sets progress from the current level plus or minus a step;
                // SeekBar clamps to its range, and onProgressChanged then updates
                // mDestinyBrightness. With min 1, max 255 and level 250, plus ten asks for 259 and
                // is clamped to 254, which is level 255.
                mSeekBrightness.setProgress((mDestinyBrightness - mLcdBackLightMinimumLevel) + 1);
                break;
            case R.id.btn_less:
                mSeekBrightness.setProgress((mDestinyBrightness - mLcdBackLightMinimumLevel) - 1);
                break;
            case R.id.btn_ten_more:
                mSeekBrightness.setProgress(
                        (mDestinyBrightness - mLcdBackLightMinimumLevel) + LEVEL_TEN);
                break;
            case R.id.btn_ten_less:
                mSeekBrightness.setProgress(
                        (mDestinyBrightness - mLcdBackLightMinimumLevel) - LEVEL_TEN);
                break;
            case R.id.btn_lcd_bright_set_ok:
                // Clearing the snapshot stops the onPause that follows finish from putting the old
                // brightness back, so the committed level stays.
                mOldBrightness = INVALID_SETTING_PARAMETER;
                mOldBrightnessMode = INVALID_SETTING_PARAMETER;
                setLcdBackLightBrightness(mDestinyBrightness);
                finish();
                break;
            case R.id.btn_lcd_bright_set_default:
                // Clears the snapshot, moves the seek bar to the default offset so the preview and
                // label follow, then commits the default level to the system setting.
                mOldBrightness = INVALID_SETTING_PARAMETER;
                mOldBrightnessMode = INVALID_SETTING_PARAMETER;
                mSeekBrightness.setProgress(mLcdBackLightDefaultLevel - mLcdBackLightMinimumLevel);
                setLcdBackLightBrightness(mLightsManager.getLcdBacklightDefaultBrightnessLevel());
                break;
            case R.id.btn_close_apollo:
                setApolloState(OFF);
                break;
            case R.id.btn_open_apollo:
                setApolloState(ON);
                break;
            case R.id.btn_get_apollo_state:
                getApolloState();
                break;
            case R.id.btn_get_reg51:
                getReg51Value();
                break;
            case R.id.pass:
                // Result codes returned to the caller are 1 for pass, 2 for reset and 3 for fail.
                setResult(1);
                finish();
                break;
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.reset:
                setResult(2);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (seekbar == mSeekBrightness) {
            // The label is skipped when the range is zero; the preview below still runs.
            if ((mLcdBackLightMaximumLevel - mLcdBackLightMinimumLevel) != 0) {
                mTvInfo.setText(
                        String.format(
                                Locale.US, "%s%d", getString(R.string.lcd_bright), (mLcdBackLightMinimumLevel + progress)));
            }
            Log.i(TAG, "onProgressChanged : progress = " + progress);
            // The preview sets only this window's brightness, as the level over the maximum: level
            // 128 with max 255 gives about 0.502. The system setting is unchanged until
            // setLcdBackLightBrightness runs.
            mDestinyBrightness = progress + mLcdBackLightMinimumLevel;
            mLightsManager.setCurrentWindowBrightness(mWin,
                    ((float) (progress + mLcdBackLightMinimumLevel)
                            / (float) mLightsManager.getLcdBacklightMaximumBrightnessLevel()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restoreBrightness must run first so mOldBrightness holds a real level before it feeds
        // the label, the seek bar and the window preview. A level below the minimum gives a
        // negative progress, which SeekBar clamps to 0.
        restoreBrightness();
        mTvInfo.setText(
                String.format(Locale.US, "%s%d", getString(R.string.lcd_bright), mOldBrightness));
        mSeekBrightness.setProgress(mOldBrightness - mLcdBackLightMinimumLevel);
        mLightsManager.setCurrentWindowBrightness(mWin,
                ((float) mOldBrightness / (float) mLightsManager.getLcdBacklightMaximumBrightnessLevel()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Puts back the snapshot taken on resume unless a button already cleared it.
        resetLcdBrightness();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        mSettingsObserver.unregister();
    }

    /**
     * Writes the state to the platform's apollo property; an exception is logged and not rethrown.
     */
    private void setApolloState(String state) {
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            try {
                SystemProperties.set(MTK_APOLLO, state);
                Log.i(TAG, "set MTK apollo state : " + state);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            try {
                SystemProperties.set(QCOM_APOLLO, state);
                Log.i(TAG, "set QCOM apollo state : " + state);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    private void getReg51Value() {
        // Request array handed to the panel register read.
        int[] reg = {0x52, 2, 0, 0};

        OplusDisplayPanelFeature.getOrSetPanelReg(REG_READ, reg);
        // The read's result comes from the display panel feature store as two ints; if it returns
        // null, the label is left as it was.
        int[] regValue = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsIntArray(
                DisplayPanelFeatureID.OMMDP_PANEL_REG.getId(), 2);
        if (regValue == null) {
            return;
        }
        // The shown value is the upper 16 bits of the second int: 0x00FF0000 shifts to 255.
        int panelReg51Value = regValue[1] >> 16;
        mTvReg51.setText(
                String.format(Locale.US, "%s%d", getString(R.string.reg51_value), panelReg51Value));
    }

    private void getApolloState() {
        // Starting from an empty string keeps the comparisons below from failing when the property
        // read throws; any value other than "0" or "1" is shown unchanged.
        String apolloSta = "";
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            try {
                apolloSta = SystemProperties.get(MTK_APOLLO);
                Log.i(TAG, "get MTK apollo state : " + apolloSta);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            try {
                apolloSta = SystemProperties.get(QCOM_APOLLO);
                Log.i(TAG, "get QCOM apollo state : " + apolloSta);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }

        if (apolloSta.equals(ON)) {
            apolloSta = "ON";
        } else if (apolloSta.equals(OFF)) {
            apolloSta = "OFF";
        }

        Log.i(TAG, "apollo state : " + apolloSta);
        mTvApoSta.setText(
                String.format(Locale.US, "%s%s", getString(R.string.apollo_state), apolloSta));
    }

    /**
     * Captures the current system brightness and mode, filling only empty fields so a snapshot
     * already held is kept.
     */
    private void restoreBrightness() {
        Log.i(TAG, "restoreBrightness");
        if (mOldBrightness == INVALID_SETTING_PARAMETER) {
            mOldBrightness = mLightsManager.getLcdBackLightBrightness(this);
        }
        if (mOldBrightnessMode == INVALID_SETTING_PARAMETER) {
            mOldBrightnessMode = LightsManager.getLcdBrightnessMode(this);
        }
    }

    /**
     * Writes each saved value back, then clears it, so a later pause with no new snapshot writes
     * nothing.
     */
    private void resetLcdBrightness() {
        Log.i(TAG, "resetLcdBrightness");
        if (mOldBrightness != INVALID_SETTING_PARAMETER) {
            mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
            mOldBrightness = INVALID_SETTING_PARAMETER;
        }
        if (mOldBrightnessMode != INVALID_SETTING_PARAMETER) {
            LightsManager.setLcdBrightnessMode(this, mOldBrightnessMode);
            mOldBrightnessMode = INVALID_SETTING_PARAMETER;
        }
    }

    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        // Switch to manual mode (0) before applying a fixed brightness
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            LightsManager.setLcdBrightnessMode(this, 0);
        }
        // Unlike the window preview, this changes the system brightness setting, which stays after
        // the activity closes unless a snapshot is restored.
        mLightsManager.setLcdBackLightBrightness(this, brightness);
    }

    /**
     * Watches one Global setting, without descendant URIs, from onCreate until onDestroy.
     */
    private final class SettingsObserver extends ContentObserver {
        private static final String OPLUS_SYSTEM_FOLDING_MODE = "oplus_system_folding_mode";
        private final Uri OPLUS_SYSTEM_FOLDING_MODE_URI =
                Settings.Global.getUriFor(OPLUS_SYSTEM_FOLDING_MODE);

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            getContentResolver().registerContentObserver(OPLUS_SYSTEM_FOLDING_MODE_URI, false,
                    this);
        }

        public void unregister() {
            getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // Only the folding-mode URI is acted on; finishing here still runs onPause, which
            // restores the saved brightness.
            if (OPLUS_SYSTEM_FOLDING_MODE_URI.equals(uri)) {
                if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
                    finish();
                }
            }
        }
    }
}
