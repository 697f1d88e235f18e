package com.oplus.engineermode.sensor.rgb;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.UnderScreenRGBSensor;
import com.oplus.engineermode.sensornew.sensor.WiseRGBSensor;
import com.oplus.engineermode.ui.FloatLinearLayout;

import java.util.Arrays;
import java.util.Locale;

/**
 * Calibration screen for the Wise RGB sensor. It shows solid colors on a float window, waits until
 * the reported brightness matches the requested level, averages five R,G,B,C readings per color
 * and level, and stores them through saveCalibrationData. All progress is driven from sensor
 * events by mCalibrationStage.
 */
public class WiseRGBSensorLeakCalibrate extends Activity implements View.OnClickListener {
    private static final String TAG = "WiseRGBSensorLeakCalibrate";
    /**
     * Same value as 0xFF000000, which is what Color.rgb(0, 0, 0) returns. The equality checks
     * below therefore match black only with full alpha.
     */
    private static final int BLACK = -16777216;

    /**
     * Packed 16-entry arrays in R,G,B,C order for each of the four colors. mCalibrationData holds
     * the starting level, 30Nit the minimum level and 50Nit the middle level. Writes reach index
     * 15, so each needs at least 16 entries.
     */
    private int[] mCalibrationData;
    private int[] mCalibrationData30Nit;
    private int[] mCalibrationData50Nit;
    private int[] mCalibrationDataNit0;
    /**
     * One packed 16-entry array per level on the nine-brightness path. Only entries 12..15 are
     * filled from that level's white readings.
     */
    private int[] mCalibrationDataNit1;
    private int[] mCalibrationDataNit2;
    private int[] mCalibrationDataNit3;
    private int[] mCalibrationDataNit4;
    private int[] mCalibrationDataNit5;
    private int[] mCalibrationDataNit6;
    private int[] mCalibrationDataNit7;
    private int[] mCalibrationDataNit8;

    /**
     * Per-channel sums and then means, indexed by screen color: 0 red, 1 green, 2 blue, 3 white.
     * The nine-brightness path reuses index 3 for every level.
     */
    private int[] mRCalibrationData;
    private int[] mGCalibrationData;
    private int[] mBCalibrationData;
    private int[] mCCalibrationData;

    /**
     * Same layout as the arrays above, filled at mMinBrightness.
     */
    private int[] mRCalibrationData30Nit;
    private int[] mGCalibrationData30Nit;
    private int[] mBCalibrationData30Nit;
    private int[] mCCalibrationData30Nit;

    /**
     * Same layout, filled at mMidBrightness.
     */
    private int[] mRCalibrationData50Nit;
    private int[] mGCalibrationData50Nit;
    private int[] mBCalibrationData50Nit;
    private int[] mCCalibrationData50Nit;

    /**
     * Counts gated events in the current stage. Stage 0 resets it at 3, all other stages at 6.
     */
    private int mSampleCount = 0;
    /**
     * Stage 0 waits on black. The meaning of each later value depends on whether nine brightness
     * levels are supported. A stage advances only after its save succeeds, except at the last
     * level.
     */
    private int mCalibrationStage = 0;
    private int mRedValue = 0;
    private int mGreenValue = 0;
    private int mBlueValue = 0;
    /**
     * Last color read back from a sensor event. It is compared by exact value with Color constants
     * to decide which stage may sample.
     */
    private int mColor = 0;
    /**
     * Must equal the number of summed samples per level, which is 6 events minus the one skipped.
     * Changing the 6 or the > 1 test without this value skews every stored average.
     */
    private static final int BRIGHTNESS_SAMPLE_COUNT = 5;

    /**
     * While true, Wise sensor events leave brightness and color unchanged, so these come only from
     * the light sensor.
     */
    private boolean mIsMainWiseRightLeakCali = false;

    private EngineerSensor mLightSensor;
    private FloatLinearLayout mFloatWindowView;
    private TextView mRawLuxTv;
    private TextView mCalibrationDataTv;
    private int mCurrentLux = 0;
    /**
     * Level last requested for sampling. Events whose reported level differs are dropped.
     */
    private int mSettingBrightness = 0;
    /**
     * Level reported by the light sensor or the Wise sensor, whichever event came last.
     */
    private int mCurrentBrightness = 0;
    private String mCalibrateResult;
    private WiseRGBSensor mWiseRGBSensor;
    private UnderScreenRGBSensor mUnderScreenRGBSensor;
    /**
     * Levels used by the multi-brightness path for the minimum and middle stages. mMaxBrightness
     * is only used as the label of the first result.
     */
    private int mMinBrightness;
    private int mMidBrightness;
    private int mMaxBrightness;
    /**
     * Levels for the nine-brightness path. mBrightness0 is only shown in the result, and
     * mBrightness1..mBrightness8 are requested in stages 2..9.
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

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        // Runs the whole calibration. Each gated Wise sensor event either refreshes the readout,
        // adds one sample, saves a level, or moves to the next stage and color.
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Logged before any filtering, so the log also shows events the stages drop.
            Log.i(TAG, String.format(Locale.US, "%s onSensorChanged : %s", sensorEvent.sensor.getName(),
                    Arrays.toString(sensorEvent.values)));
            int currentR = 0;
            int currentG = 0;
            int currentB = 0;
            int currentC = 0;
            Log.d(TAG, "mSampleCount is " + mSampleCount);
            // Events from the light sensor only update the displayed color and brightness. The
            // calibration stages run only on Wise RGB sensor events.
            if (mLightSensor != null && sensorEvent.sensor.getType() == mLightSensor.getSensorType()) {
                mRedValue = (int) sensorEvent.values[7];
                mGreenValue = (int) sensorEvent.values[8];
                mBlueValue = (int) sensorEvent.values[9];
                // Color.rgb sets alpha to 0xFF and ORs the shifted channels together. For example,
                // rgb(255, 255, 255) gives 0xFFFFFFFF, which equals Color.WHITE. Channel values
                // outside 0..255 spill into their neighbors and would break the
                // Color.RED/GREEN/BLUE/WHITE equality tests.
                mColor = Color.rgb(mRedValue, mGreenValue, mBlueValue);
                Log.i(TAG, String.format(Locale.US, "LightSensor color=%x", mColor));

                //current brightness level reported by the light sensor
                mCurrentBrightness = (int) sensorEvent.values[6];
            }  else if (mWiseRGBSensor != null && sensorEvent.sensor.getType() == mWiseRGBSensor.getSensorType()) {
                // The value layout depends on the sensor variant. Without under-screen support,
                // lux is at 1 and R,G,B,C at 2..5. In the under-screen layout below, lux is at 0
                // and R,G,B,C at 4..7, and color and brightness come only from the light sensor.
                if (!SensorFeatureOptions.isUnderScreenRGBSensorSupport()) {
                    mCurrentLux = (int) sensorEvent.values[1];
                    currentR = (int) sensorEvent.values[2];
                    currentG = (int) sensorEvent.values[3];
                    currentB = (int) sensorEvent.values[4];
                    currentC = (int) sensorEvent.values[5];
                    // When the Wise sensor is not in service and mIsMainWiseRightLeakCali is
                    // false, the same event also carries brightness at 7 and the shown color at
                    // 8..10. Color and brightness are then taken from this event as well.
                    if (!mWiseRGBSensor.isRgbInService() && !mIsMainWiseRightLeakCali) {
                        mCurrentBrightness = (int) sensorEvent.values[7];
                        mRedValue = (int) sensorEvent.values[8];
                        mGreenValue = (int) sensorEvent.values[9];
                        mBlueValue = (int) sensorEvent.values[10];
                        mColor = Color.rgb(mRedValue, mGreenValue, mBlueValue);
                        Log.i(TAG, String.format(Locale.US, "color=%x", mColor));
                    }
                } else {
                    mCurrentLux = (int) sensorEvent.values[0];
                    currentR = (int) sensorEvent.values[4];
                    currentG = (int) sensorEvent.values[5];
                    currentB = (int) sensorEvent.values[6];
                    currentC = (int) sensorEvent.values[7];
                }
                // currentR..currentC are reassigned above, so they cannot be captured by the
                // Runnable. These effectively final copies pin the RGBC values of this event.
                int finalCurrentR = currentR;
                int finalCurrentG = currentG;
                int finalCurrentB = currentB;
                int finalCurrentC = currentC;
                // Text views may only be touched on the UI thread. The other fields in the text
                // are read when the Runnable runs, so they may already belong to a later event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRawLuxTv != null) {
                            mRawLuxTv.setText(String.format(Locale.US,
                                    "%d\n%d/%d\n%d,%d,%d\n%d,%d,%d,%d",
                                    mCurrentLux, mCurrentBrightness,
                                    mSettingBrightness, mRedValue, mGreenValue,
                                    mBlueValue, finalCurrentR, finalCurrentG,
                                    finalCurrentB, finalCurrentC));
                        }
                    }
                });
                // Logged before the level gate, so mismatched levels show up here.
                Log.d(TAG, "mCurrentBrightness is " + mCurrentBrightness +
                        ", mSettingBrightness is "+ mSettingBrightness);

                // Every stage, including stage 0, only runs once the reported level equals the
                // level last requested in mSettingBrightness. Sensors that report
                // isContainMaxBrightnessLevel also pass when the reported level is 8191. Any other
                // event returns here after the readout refresh.
                if (mWiseRGBSensor != null && mWiseRGBSensor.isContainMaxBrightnessLevel()) {
                    if (mCurrentBrightness != mSettingBrightness && mCurrentBrightness != 8191) {
                        return;
                    }
                } else if (mCurrentBrightness != mSettingBrightness) {
                    return;
                }

                // Reached only by events at the requested level.
                Log.d(TAG, "mCalibrationStage is " + mCalibrationStage + ", mCurrentLux is " + mCurrentLux);
                Log.d(TAG, "Color.BLACK == mColor result is " + (BLACK == mColor));
                // Stage 0 waits for the black screen to be up before any color. The float window
                // must be attached, and lux below 10 must be seen on 3 consecutive gated events.
                // One reading of 10 or more resets the count to 0.
                if (BLACK == mColor && mCalibrationStage == 0 && mFloatWindowView != null &&
                        mFloatWindowView.isAttachedToWindow()){
                    // The lux value is a float truncated to int, so a raw 9.9 counts as 9 and
                    // passes.
                    if (mCurrentLux < 10) {
                        //key1.1 start rgb lux pre-process
                        mSampleCount++;
                        if (mSampleCount == 3) {
                            mSampleCount = 0;
                            mCalibrationStage++;
                            // With nine brightness levels, stage 1 measures white. Otherwise the
                            // red, green, blue, white sequence starts.
                            if (mWiseRGBSensor.isSupportNineBrightness()) {
                                switchColorSet(Color.WHITE, Color.BLACK);
                            }else {
                                switchColorSet(Color.RED, Color.GREEN);
                            }
                        }
                    } else {
                        // Only consecutive dark readings count.
                        mSampleCount = 0;
                    }
                    // While the screen is black in stage 0, no later branch runs for this event.
                    return;
                }

                // Nine-brightness path: stage 1 samples white at the current level. Stages 2..9
                // each request mBrightness1..mBrightness8 and sample white there. Level n is saved
                // from mCalibrationDataNitn with index n.
                if (mWiseRGBSensor.isSupportNineBrightness()) {
                    // Stage 1 requests no level. It samples at whatever mSettingBrightness already
                    // holds, and the result is reported next to mBrightness0.
                    if (Color.WHITE == mColor && mCalibrationStage == 1) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            // Each sum holds five int readings. It stays in range only while each
                            // reading is below Integer.MAX_VALUE / 5, which is about 429 million.
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }
                        // Six events make one level. The first comes right after a color or
                        // brightness change and is skipped by the mSampleCount > 1 test, and the
                        // other five are summed. Dividing by BRIGHTNESS_SAMPLE_COUNT then gives
                        // their mean: readings 100, 102, 98, 101 and 99 sum to 500, and 500 / 5 =
                        // 100. Integer division truncates, so a sum of 504 also gives 100.
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                // Packs the four per-color arrays into 16 entries as R,G,B,C
                                // groups: entries 0..3 come from index 0, 4..7 from index 1, 8..11
                                // from index 2 and 12..15 from index 3. Only 12..15 carry this
                                // level's white reading. Entries 0..11 repeat whatever indices
                                // 0..2 hold.
                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit0[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit0[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit0[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit0[i * 4 + 3] = mCCalibrationData[i];
                                }
                                // Must come after the packing above. It zeroes index 3 so the next
                                // brightness level sums from 0 rather than on top of this level's
                                // mean.
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit0, 0);
                            // Index 0 on this path holds the first level. The other indices follow
                            // the level number.
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData1 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit0)));
                                // On a failed save the stage is not advanced. mSampleCount is
                                // already 0 and index 3 already cleared, so the next events
                                // measure this same level again from scratch.
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 2) {
                        // Stage 2 measures mBrightness1 into mCalibrationDataNit1. Each later
                        // stage shifts both by one.
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness1;
                        boolean isSuc;
                        // The target level goes to saveCalibrationData with code 1000, or 1001
                        // when OplusDisplayPanelFeature reports a dual display panel. This call is
                        // repeated on every event that reaches this branch, including each sample
                        // event.
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc= mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc= mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        // nitBri[0] is read back after the call. A failed call or a negative value
                        // drops the event and leaves the stage unchanged, so the next event tries
                        // again.
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness2 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        // Recorded before the match check so the gate at the top accepts events at
                        // this level from now on.
                        mSettingBrightness = mBrightness1;
                        // The first event of a new stage still carries the old level, so it gets
                        // this far, records the new mSettingBrightness and returns here. After
                        // that, the gate above drops events until the panel reports the new level.
                        // Sampling therefore starts only on the first event at the requested
                        // level, and that event is the one the mSampleCount > 1 test skips.
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: "
                                    + mCurrentBrightness);
                            return;
                        }
                        // Counting starts only once the reported level matches the requested one.
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null){
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit1[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit1[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit1[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit1[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit1, 1);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData2 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit1)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 3) {
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness2;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness2 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness2;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit2[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit2[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit2[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit2[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit2, 2);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData3 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit2)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 4) {
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness3;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness4 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness3;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit3[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit3[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit3[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit3[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit3, 3);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData4 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit3)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 5) {
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness4;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness5 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness4;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null
                                && mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null
                                    && mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit4[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit4[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit4[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit4[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit4, 4);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData5 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit4)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 6) {
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness5;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness6 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness5;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null
                                && mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null
                                    && mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit5[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit5[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit5[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit5[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit5, 5);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData6 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit5)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 7) {
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness6;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness7 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness6;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null
                                && mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit6[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit6[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit6[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit6[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit6, 6);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData7 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit6)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 8) {
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness7;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness8 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness7;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null
                                && mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit7[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit7[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit7[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit7[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit7, 7);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData8 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit7)));
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                        }
                    }else if (Color.WHITE == mColor && mCalibrationStage == 9) {
                        int[] nitBri = new int[1];
                        nitBri[0] = mBrightness8;
                        boolean isSuc;
                        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                        } else {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        }
                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to mBrightness9 nit,nitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        mSettingBrightness = mBrightness8;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "nitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null && mGCalibrationData != null &&
                                    mBCalibrationData != null && mCCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);

                                for(int i = 0; i < 4; i++) {
                                    mCalibrationDataNit8[i * 4] = mRCalibrationData[i];
                                    mCalibrationDataNit8[i * 4 + 1] = mGCalibrationData[i];
                                    mCalibrationDataNit8[i * 4 + 2] = mBCalibrationData[i];
                                    mCalibrationDataNit8[i * 4 + 3] = mCCalibrationData[i];
                                }
                                clearCalibrationData();
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationDataNit8, 8);
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData9 fail,data is : %s",
                                        Arrays.toString(mCalibrationDataNit8)));
                            }

                            //last level: show the result whether the save succeeded or not
                            boolean finalIsSaveDataSuc = isSaveDataSuc;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the activity is already finishing, only the overlay is
                                    // removed and no result is shown.
                                    if (isFinishing()) {
                                        removeView();
                                        return;
                                    }
                                    mCalibrationDataTv.setVisibility(View.VISIBLE);
                                    if (finalIsSaveDataSuc) {
                                        mCalibrationDataTv.setTextColor(Color.GREEN);
                                        // Each level shows entries 12..15 of its packed array,
                                        // which are the white R,G,B,C means. The slice runs from
                                        // 12 inclusive to 16 exclusive.
                                        mCalibrateResult = String.format(Locale.US,
                                                "PASS%n nit1 is: %d: " +
                                                        "%s%n nit2 is: %d: %s%n nit3 is: %d: %s%n nit4 " +
                                                        "is: %d: %s%n nit5 is: %d: %s%n nit6 is: %d: %s%n nit7 is: %d: %s%n " +
                                                        "nit8 is: %d: %s%n nit9 is: %d: %s",
                                                mBrightness0,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit0, 12, 16)),
                                                mBrightness1,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit1, 12, 16)),
                                                mBrightness2,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit2, 12, 16)),
                                                mBrightness3,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit3, 12, 16)),
                                                mBrightness4,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit4, 12, 16)),
                                                mBrightness5,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit5, 12, 16)),
                                                mBrightness6,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit6, 12, 16)),
                                                mBrightness7,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit7, 12, 16)),
                                                mBrightness8,
                                                Arrays.toString(Arrays.copyOfRange(mCalibrationDataNit8, 12, 16)));
                                        unregisterWiseRGBSensor();
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit0 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit0)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit1 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit1)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit2 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit2)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit3 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit3)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit4 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit4)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit5 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit5)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit6 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit6)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit7 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit7)));
                                        Log.i(TAG, String.format(Locale.US, "save mCalibrationDataNit8 " +
                                                "is : %s", Arrays.toString(mCalibrationDataNit8)));
                                    } else {
                                        mCalibrationDataTv.setTextColor(Color.RED);
                                        mCalibrateResult = "FAIL\nSave Cali Data Failed";
                                    }
                                    mCalibrationDataTv.setText(mCalibrateResult);
                                    removeView();
                                }
                            });
                            // Stage 10 matches no branch in this path, so later events only
                            // refresh the readout.
                            mCalibrationStage += 1;
                        }
                    }
                } else {
                    // Path without nine levels. Stages 1..4 sample red, green, blue and white into
                    // indices 0..3 at the starting level. With multi-brightness, stages 5..8
                    // repeat this at mMinBrightness into the 30Nit arrays, and stages 9..12 repeat
                    // it at mMidBrightness into the 50Nit arrays.
                    if (Color.RED == mColor && mCalibrationStage == 1) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null &&
                                mSampleCount > 1) {
                            mRCalibrationData[0] = mRCalibrationData[0] + finalCurrentR;
                            mGCalibrationData[0] = mGCalibrationData[0] + finalCurrentG;
                            mBCalibrationData[0] = mBCalibrationData[0] + finalCurrentB;
                            mCCalibrationData[0] = mCCalibrationData[0] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            // Only the red array is null-checked before dividing the other three.
                            // The accumulation above only runs when all four exist.
                            if (mRCalibrationData != null) {
                                mRCalibrationData[0] = mRCalibrationData[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[0] = mGCalibrationData[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[0] = mBCalibrationData[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[0] = mCCalibrationData[0] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            // Red at the starting level is done. The means stay at index 0 until
                            // stage 5 packs them.
                            mCalibrationStage += 1;
                            // The next stage samples only when the screen reports Color.GREEN, so
                            // events that still show red are ignored.
                            switchColorSet(Color.GREEN, Color.BLUE);
                        }
                    } else if (Color.GREEN == mColor && mCalibrationStage == 2) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[1] = mRCalibrationData[1] + finalCurrentR;
                            mGCalibrationData[1] = mGCalibrationData[1] + finalCurrentG;
                            mBCalibrationData[1] = mBCalibrationData[1] + finalCurrentB;
                            mCCalibrationData[1] = mCCalibrationData[1] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null) {
                                mRCalibrationData[1] = mRCalibrationData[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[1] = mGCalibrationData[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[1] = mBCalibrationData[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[1] = mCCalibrationData[1] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            switchColorSet(Color.BLUE, Color.RED);
                        }
                    } else if (Color.BLUE == mColor && mCalibrationStage == 3) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[2] = mRCalibrationData[2] + finalCurrentR;
                            mGCalibrationData[2] = mGCalibrationData[2] + finalCurrentG;
                            mBCalibrationData[2] = mBCalibrationData[2] + finalCurrentB;
                            mCCalibrationData[2] = mCCalibrationData[2] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null) {
                                mRCalibrationData[2] = mRCalibrationData[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[2] = mGCalibrationData[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[2] = mBCalibrationData[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[2] = mCCalibrationData[2] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            // White is the last color at this level. The next stage decides
                            // whether further levels follow.
                            switchColorSet(Color.WHITE, BLACK);
                        }
                    } else if (Color.WHITE == mColor && mCalibrationStage == 4) {
                        mSampleCount++;
                        if (mRCalibrationData != null && mGCalibrationData != null &&
                                mBCalibrationData != null && mCCalibrationData != null
                                && mSampleCount > 1) {
                            mRCalibrationData[3] = mRCalibrationData[3] + finalCurrentR;
                            mGCalibrationData[3] = mGCalibrationData[3] + finalCurrentG;
                            mBCalibrationData[3] = mBCalibrationData[3] + finalCurrentB;
                            mCCalibrationData[3] = mCCalibrationData[3] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData != null) {
                                mRCalibrationData[3] = mRCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData[3] = mGCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData[3] = mBCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData[3] = mCCalibrationData[3] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            // Without multi-brightness the screen stays white, and stage 5 below
                            // saves the result.
                            mCalibrationStage += 1;
                            if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportMultiBrightness() ||
                                    mUnderScreenRGBSensor != null && mUnderScreenRGBSensor.isSupportMultiBrightness()) {
                                switchColorSet(Color.RED, Color.GREEN);
                            }
                        }
                    } else if (mCalibrationStage == 5) {
                        // Stage 5 enters regardless of the shown color. The level request runs on
                        // every event, but sampling happens only while the screen is red.
                        if (mWiseRGBSensor != null && mWiseRGBSensor.isSupportMultiBrightness() ||
                                mUnderScreenRGBSensor != null && mUnderScreenRGBSensor.isSupportMultiBrightness()) {
                            int[] nitBri = new int[1];
                            boolean isSuc;
                            // Off the QCOM SEE architecture, the level is written as
                            // mMinBrightness + 1 and then as mMinBrightness. isSuc and nitBri[0]
                            // reflect only the second call. The QCOM branch picks 1000 or 1001 by
                            // panel type.
                            if(!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                                nitBri[0] = mMinBrightness + 1;
                                isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                                nitBri[0] = mMinBrightness;
                                isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                            } else {
                                nitBri[0] = mMinBrightness;
                                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                                    isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                                } else {
                                    isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                                }
                            }
                            if (!isSuc || nitBri[0] < 0) {
                                Log.d(TAG, "fail to set hw brightness level to 30 nit,min30NitBri[0] is: " + nitBri[0]);
                                return;
                            }

                            // From here the top gate only passes events reported at
                            // mMinBrightness.
                            mSettingBrightness = mMinBrightness;
                            if (nitBri[0] != mCurrentBrightness) {
                                Log.d(TAG, "min30NitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                        mCurrentBrightness);
                                return;
                            }
                            //key1 min brightness level mapped with 30 cd/m2 to caliate
                            //30 red
                            if (Color.RED == mColor) {
                                // Red at the minimum level goes to index 0 of the 30Nit arrays,
                                // and the same six-event averaging applies.
                                mSampleCount++;
                                if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                        mBCalibrationData30Nit != null && mCCalibrationData30Nit != null
                                        && mSampleCount > 1) {
                                    mRCalibrationData30Nit[0] = mRCalibrationData30Nit[0] + finalCurrentR;
                                    mGCalibrationData30Nit[0] = mGCalibrationData30Nit[0] + finalCurrentG;
                                    mBCalibrationData30Nit[0] = mBCalibrationData30Nit[0] + finalCurrentB;
                                    mCCalibrationData30Nit[0] = mCCalibrationData30Nit[0] + finalCurrentC;
                                }
                                if (mSampleCount == 6) {
                                    mSampleCount = 0;
                                if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                        mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                        mRCalibrationData30Nit[0] = mRCalibrationData30Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                        mGCalibrationData30Nit[0] = mGCalibrationData30Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                        mBCalibrationData30Nit[0] = mBCalibrationData30Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                        mCCalibrationData30Nit[0] = mCCalibrationData30Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                    }

                                    // The full-level means from stages 1..4 are packed and saved
                                    // here, at the end of red at the minimum level, not when stage
                                    // 4 ends.
                                    for(int i = 0; i < 4; i++) {
                                        mCalibrationData[i * 4] = mRCalibrationData[i];
                                        mCalibrationData[i * 4 + 1] = mGCalibrationData[i];
                                        mCalibrationData[i * 4 + 2] = mBCalibrationData[i];
                                        mCalibrationData[i * 4 + 3] = mCCalibrationData[i];
                                    }

                                    //set calibration parameter
                                    boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationData, 0);
                                    if (!isSaveDataSuc) {
                                        Log.i(TAG, String.format(Locale.US, "save calibrationData fail,data is : %s",
                                                Arrays.toString(mCalibrationData)));
                                        // A failed save keeps stage 5, so red at the minimum level
                                        // is sampled again.
                                        return;
                                    }

                                    //all be ok,switch to next stage
                                    mCalibrationStage += 1;
                                    switchColorSet(Color.GREEN, Color.BLUE);
                                }
                            }
                        } else {
                            // Without multi-brightness, stage 5 ends the run. The stage 1..4 means
                            // are packed, saved with index 0 on the UI thread, and PASS or FAIL is
                            // shown. The stage is not advanced here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRCalibrationData != null && mGCalibrationData != null && mBCalibrationData != null && mCCalibrationData != null){
                                        for(int i = 0; i < 4; i++) {
                                            mCalibrationData[i * 4] = mRCalibrationData[i];
                                            mCalibrationData[i * 4 + 1] = mGCalibrationData[i];
                                            mCalibrationData[i * 4 + 2] = mBCalibrationData[i];
                                            mCalibrationData[i * 4 + 3] = mCCalibrationData[i];
                                        }
                                        boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationData, 0);
                                        // The save above is attempted even when the activity is
                                        // finishing. Only the result display is skipped.
                                        if (isFinishing()) {
                                            removeView();
                                            return;
                                        }
                                        mCalibrationDataTv.setVisibility(View.VISIBLE);
                                        if (isSaveDataSuc) {
                                            mCalibrationDataTv.setTextColor(Color.GREEN);
                                            mCalibrateResult = String.format(Locale.US,
                                                    "PASS\n%s", Arrays.toString(mCalibrationData));
                                            unregisterWiseRGBSensor();
                                            registerWiseRGBSensor(mWiseRGBSensor, 100000);
                                            unregisterWiseRGBSensor();
                                            Log.i(TAG, String.format(Locale.US, "save calibrationData is : %s",
                                                    Arrays.toString(mCalibrationData)));
                                        } else {
                                            mCalibrationDataTv.setTextColor(Color.RED);
                                            mCalibrateResult = "FAIL\nSave Cali Data Failed";
                                        }
                                        mCalibrationDataTv.setText(mCalibrateResult);
                                    }
                                    removeView();
                                }
                            });
                        }
                    } else if (Color.GREEN == mColor && mCalibrationStage == 6) {
                        mSampleCount++;
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                mBCalibrationData30Nit != null && mCCalibrationData30Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData30Nit[1] = mRCalibrationData30Nit[1] + finalCurrentR;
                            mGCalibrationData30Nit[1] = mGCalibrationData30Nit[1] + finalCurrentG;
                            mBCalibrationData30Nit[1] = mBCalibrationData30Nit[1] + finalCurrentB;
                            mCCalibrationData30Nit[1] = mCCalibrationData30Nit[1] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                    mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                mRCalibrationData30Nit[1] = mRCalibrationData30Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData30Nit[1] = mGCalibrationData30Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData30Nit[1] = mBCalibrationData30Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData30Nit[1] = mCCalibrationData30Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                            }

                            // Blue at the minimum level follows. Later events still showing green
                            // are ignored.
                            mCalibrationStage += 1;
                            switchColorSet(Color.BLUE, Color.RED);
                        }
                    } else if (Color.BLUE == mColor && mCalibrationStage == 7) {
                        mSampleCount++;
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                mBCalibrationData30Nit != null && mCCalibrationData30Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData30Nit[2] = mRCalibrationData30Nit[2] + finalCurrentR;
                            mGCalibrationData30Nit[2] = mGCalibrationData30Nit[2] + finalCurrentG;
                            mBCalibrationData30Nit[2] = mBCalibrationData30Nit[2] + finalCurrentB;
                            mCCalibrationData30Nit[2] = mCCalibrationData30Nit[2] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                    mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                mRCalibrationData30Nit[2] = mRCalibrationData30Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData30Nit[2] = mGCalibrationData30Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData30Nit[2] = mBCalibrationData30Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData30Nit[2] = mCCalibrationData30Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                            }

                            mCalibrationStage += 1;
                            switchColorSet(Color.WHITE, BLACK);
                        }
                    } else if(Color.WHITE == mColor && mCalibrationStage == 8) {
                        mSampleCount++;
                        if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                mBCalibrationData30Nit != null && mCCalibrationData30Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData30Nit[3] = mRCalibrationData30Nit[3] + finalCurrentR;
                            mGCalibrationData30Nit[3] = mGCalibrationData30Nit[3] + finalCurrentG;
                            mBCalibrationData30Nit[3] = mBCalibrationData30Nit[3] + finalCurrentB;
                            mCCalibrationData30Nit[3] = mCCalibrationData30Nit[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData30Nit != null && mGCalibrationData30Nit != null &&
                                    mBCalibrationData30Nit != null && mCCalibrationData30Nit != null) {
                                mRCalibrationData30Nit[3] = mRCalibrationData30Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData30Nit[3] = mGCalibrationData30Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData30Nit[3] = mBCalibrationData30Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData30Nit[3] = mCCalibrationData30Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                            }

                            // Packs the minimum-level means into 16 entries in the same
                            // R,G,B,C-per-color layout as mCalibrationData.
                            for(int i = 0; i < 4; i++) {
                                mCalibrationData30Nit[i * 4] = mRCalibrationData30Nit[i];
                                mCalibrationData30Nit[i * 4 + 1] = mGCalibrationData30Nit[i];
                                mCalibrationData30Nit[i * 4 + 2] = mBCalibrationData30Nit[i];
                                mCalibrationData30Nit[i * 4 + 3] = mCCalibrationData30Nit[i];
                            }

                            //set calibration parameter
                            boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationData30Nit, 1);
                            // A failed save keeps the stage.
                            if (!isSaveDataSuc) {
                                Log.i(TAG, String.format(Locale.US, "save calibrationData30Nit fail,data is : %s",
                                        Arrays.toString(mCalibrationData30Nit)));
                                // A failed save keeps stage 8. mSampleCount is already 0, so the
                                // next events sample white again.
                                return;
                            }

                            //all be ok,switch to next stage
                            mCalibrationStage += 1;
                            //key2 mid brightness level mapped with 50cd/m2
                            switchColorSet(Color.RED, Color.GREEN);
                        }
                    } else if(mCalibrationStage == 9) {
                        // Stage 9 requests mMidBrightness. Off the QCOM SEE architecture the code
                        // is always 1000. On QCOM it is 1001 for dual panels.
                        int[] nitBri = new int[1];
                        nitBri[0] = mMidBrightness;
                        boolean isSuc;
                        if (!SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                            isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                        } else {
                            if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                                isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1001);
                            } else {
                                isSuc = mWiseRGBSensor.saveCalibrationData(nitBri, 1000);
                            }
                        }

                        if (!isSuc || nitBri[0] < 0) {
                            Log.d(TAG, "fail to set hw brightness level to 50 nit,min50NitBri[0] is: " + nitBri[0]);
                            return;
                        }
                        // From here the top gate only passes events reported at mMidBrightness.
                        mSettingBrightness = mMidBrightness;
                        if (nitBri[0] != mCurrentBrightness) {
                            Log.d(TAG, "min50NitBri[0] is: " + nitBri[0] + " ,report brightness level is: " +
                                    mCurrentBrightness);
                            return;
                        }
                        //50 red
                        if (Color.RED == mColor) {
                            mSampleCount++;
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                    mBCalibrationData50Nit != null && mCCalibrationData50Nit != null
                                    && mSampleCount > 1) {
                                mRCalibrationData50Nit[0] = mRCalibrationData50Nit[0] + finalCurrentR;
                                mGCalibrationData50Nit[0] = mGCalibrationData50Nit[0] + finalCurrentG;
                                mBCalibrationData50Nit[0] = mBCalibrationData50Nit[0] + finalCurrentB;
                                mCCalibrationData50Nit[0] = mCCalibrationData50Nit[0] + finalCurrentC;
                            }
                            if (mSampleCount == 6) {
                                mSampleCount = 0;
                                if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                        mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                    mRCalibrationData50Nit[0] = mRCalibrationData50Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                    mGCalibrationData50Nit[0] = mGCalibrationData50Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                    mBCalibrationData50Nit[0] = mBCalibrationData50Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                    mCCalibrationData50Nit[0] = mCCalibrationData50Nit[0] / (BRIGHTNESS_SAMPLE_COUNT);
                                }
                                mCalibrationStage += 1;
                                switchColorSet(Color.GREEN, Color.BLUE);
                            }
                        }
                    } else if(Color.GREEN == mColor && mCalibrationStage == 10) {
                        mSampleCount++;
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                mBCalibrationData50Nit != null && mCCalibrationData50Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData50Nit[1] = mRCalibrationData50Nit[1] + finalCurrentR;
                            mGCalibrationData50Nit[1] = mGCalibrationData50Nit[1] + finalCurrentG;
                            mBCalibrationData50Nit[1] = mBCalibrationData50Nit[1] + finalCurrentB;
                            mCCalibrationData50Nit[1] = mCCalibrationData50Nit[1] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                    mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                mRCalibrationData50Nit[1] = mRCalibrationData50Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData50Nit[1] = mGCalibrationData50Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData50Nit[1] = mBCalibrationData50Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData50Nit[1] = mCCalibrationData50Nit[1] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            // Blue at the middle level follows.
                            switchColorSet(Color.BLUE, Color.RED);
                        }
                    } else if(Color.BLUE == mColor && mCalibrationStage == 11) {
                        mSampleCount++;
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                mBCalibrationData50Nit != null && mCCalibrationData50Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData50Nit[2] = mRCalibrationData50Nit[2] + finalCurrentR;
                            mGCalibrationData50Nit[2] = mGCalibrationData50Nit[2] + finalCurrentG;
                            mBCalibrationData50Nit[2] = mBCalibrationData50Nit[2] + finalCurrentB;
                            mCCalibrationData50Nit[2] = mCCalibrationData50Nit[2] + finalCurrentC;
                        }
                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                    mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                mRCalibrationData50Nit[2] = mRCalibrationData50Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData50Nit[2] = mGCalibrationData50Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData50Nit[2] = mBCalibrationData50Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData50Nit[2] = mCCalibrationData50Nit[2] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            mCalibrationStage += 1;
                            // White at the middle level is the last sampling stage.
                            switchColorSet(Color.WHITE, BLACK);
                        }
                    } else if(Color.WHITE == mColor && mCalibrationStage == 12) {
                        mSampleCount ++;
                        if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                mBCalibrationData50Nit != null && mCCalibrationData50Nit != null
                                && mSampleCount > 1) {
                            mRCalibrationData50Nit[3] = mRCalibrationData50Nit[3] + finalCurrentR;
                            mGCalibrationData50Nit[3] = mGCalibrationData50Nit[3] + finalCurrentG;
                            mBCalibrationData50Nit[3] = mBCalibrationData50Nit[3] + finalCurrentB;
                            mCCalibrationData50Nit[3] = mCCalibrationData50Nit[3] + finalCurrentC;
                        }

                        if (mSampleCount == 6) {
                            mSampleCount = 0;
                            if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                    mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                mRCalibrationData50Nit[3] = mRCalibrationData50Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mGCalibrationData50Nit[3] = mGCalibrationData50Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mBCalibrationData50Nit[3] = mBCalibrationData50Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                                mCCalibrationData50Nit[3] = mCCalibrationData50Nit[3] / (BRIGHTNESS_SAMPLE_COUNT);
                            }
                            // Stage 13 packs and saves the middle-level data. It does not depend
                            // on the screen color.
                            mCalibrationStage += 1;
                        }
                    } else if(mCalibrationStage == 13) {
                        //key3 3 brightness level(max,mid,min) calibrate done,record all the display rgb
                        // calibration parameter
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRCalibrationData50Nit != null && mGCalibrationData50Nit != null &&
                                        mBCalibrationData50Nit != null && mCCalibrationData50Nit != null) {
                                    for(int i = 0; i < 4; i++) {
                                        mCalibrationData50Nit[i * 4] = mRCalibrationData50Nit[i];
                                        mCalibrationData50Nit[i * 4 + 1] = mGCalibrationData50Nit[i];
                                        mCalibrationData50Nit[i * 4 + 2] = mBCalibrationData50Nit[i];
                                        mCalibrationData50Nit[i * 4 + 3] = mCCalibrationData50Nit[i];
                                    }

                                    //set calibration parameter
                                    boolean isSaveDataSuc = mWiseRGBSensor.saveCalibrationData(mCalibrationData50Nit,
                                            2);
                                    // The save above runs even when the activity is finishing.
                                    // Only the result display is skipped.
                                    if (isFinishing()) {
                                        removeView();
                                        return;
                                    }
                                    mCalibrationDataTv.setVisibility(View.VISIBLE);
                                    if (isSaveDataSuc) {
                                        mCalibrationDataTv.setTextColor(Color.GREEN);
                                        // mCalibrationData is labelled with mMaxBrightness,
                                        // mCalibrationData50Nit with mMidBrightness and
                                        // mCalibrationData30Nit with mMinBrightness.
                                        mCalibrateResult = String.format(Locale.US,
                                                "PASS\nMax nit is: %d: " +
                                                        "%s\nMid nit is: %d: %s\nMin nit is: %d: %s",
                                                mMaxBrightness, Arrays.toString(mCalibrationData),
                                                mMidBrightness, Arrays.toString(mCalibrationData50Nit),
                                                mMinBrightness, Arrays.toString(mCalibrationData30Nit));
                                        unregisterWiseRGBSensor();
                                        registerWiseRGBSensor(mWiseRGBSensor, 100000);
                                        unregisterWiseRGBSensor();
                                        Log.i(TAG, String.format(Locale.US, "save calibrationData is : %s",
                                                Arrays.toString(mCalibrationData)));
                                        Log.i(TAG, String.format(Locale.US, "save calibrationData30nit is : %s",
                                                Arrays.toString(mCalibrationData30Nit)));
                                        Log.i(TAG, String.format(Locale.US, "save calibrationData50nit is : %s",
                                                Arrays.toString(mCalibrationData50Nit)));
                                    } else {
                                        mCalibrationDataTv.setTextColor(Color.RED);
                                        mCalibrateResult = "FAIL\nSave Cali Data Failed";
                                    }
                                    mCalibrationDataTv.setText(mCalibrateResult);
                                }
                                removeView();
                            }
                        });
                    }
                }
            }
        }

        // Accuracy changes do not affect staging or sampling.
        @Override
        public void onAccuracyChanged(Sensor sensor,int i){
        }
    };

    /**
     * Resets only the white slot (index 3) of the four per-color arrays. Indices 0..2 keep their
     * values. Callers must have checked all four arrays for null first.
     */
    private void clearCalibrationData() {
        mRCalibrationData[3] = 0;
        mGCalibrationData[3] = 0;
        mBCalibrationData[3] = 0;
        mCCalibrationData[3] = 0;
    }
}
