/*
 * Runs an engineering test screen for the device's breath light: four channels, indexed 0 red, 1
 * green, 2 blue and 3 white, driven through LightsManager from colour toggles, per-channel seek
 * bars and three mode toggles (always on, breath, timer blink). On devices that report marquee
 * support, a separate panel is shown instead, and its buttons drive MarqueeBreathManager for
 * steady light, breath, marquee and an open/short diagnosis. When launched as a model test or
 * extra test, the manual controls are hidden and pass, fail and reset buttons return a result code
 * to the caller. Automatic colour sequences run on background threads, coordinated by
 * mAlwaysOnAutoTestRunning and mAutoTestGeneration so that switching modes stops or hands over a
 * running sequence. Lifecycle callbacks reset seek bars and toggles on resume and switch the
 * lights off on stop.
 */
package com.oplus.engineermode.lights.modeltest;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.MarqueeBreathManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Model breath light.
 */

public class ModelBreathLightTest extends ModelTestItemBaseActivity
        implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    private static final String TAG = "ModelBreathLightTest";
    /**
     * Boolean intent extra read once in onCreate; when true, onResume starts at full red, green
     * and blue brightness with always-on lighting already selected.
     */
    private static final String FACTORY_LAUNCH = "FACTORY_LAUNCH";
    /**
     * Produces the label, an integer, then a literal percent sign, because "%%" escapes it; for
     * example, label "Red" and 50 give "Red50%".
     */
    private static final String SEEKBAR_FORMAT = "%s%d%%";
    /**
     * Diagnosis tokens are lower-cased and checked for this substring, so "PASS" and "open:pass"
     * both count as passing.
     */
    private static final String MARQUEE_RESULT = "pass";
    private static final int MINIMUM_HUXILIGHT = 0;
    /**
     * Not final: onCreate overwrites the value 10 with LightsManager's reported maximum, and every
     * seek bar maximum and percentage calculation reads it afterwards. Being static, it is shared
     * by every instance of the screen.
     */
    private static int MAXIMUM_HUXILIGHT = 10;
    /**
     * Recomputed in onCreate as half the maximum, using integer division; a maximum of 255 gives
     * 127. onResume applies it to the colour seek bars outside factory mode.
     */
    private static int DEFUALT_HUXILIGHT = 5;

    /**
     * The mode toggles are kept mutually exclusive by hand: setModeButtonState clears all three,
     * then each listener re-checks its own toggle. updateBreathLightMode reads them in the order
     * always-on, breath, blink.
     */
    private ToggleButton mAlwaysOnTestButton;
    private ToggleButton mBreathTestButton;
    private ToggleButton mBlinkTestButton;
    private Button mAlwaysOnExtraTestButton;
    private CheckBox mAlwaysOnAutoTestCB;
    private TextView mAutoTestTv;
    private RelativeLayout mButtonLayout;
    private LinearLayout mWhiteLayout;

    /**
     * Each colour toggle pairs with a seek bar and an info label for one channel index (red 0,
     * green 1, blue 2, white 3). The single toggle and its seek bar drive all channels at once and
     * are the only colour controls left visible on single-colour devices.
     */
    private ToggleButton mRedLight;
    private SeekBar mSeekRedBrightness;
    private TextView mRedInfoTv;
    private ToggleButton mGreenLight;
    private SeekBar mSeekGreenBrightness;
    private TextView mGreenInfoTv;
    private ToggleButton mBlueLight;
    private SeekBar mSeekBlueBrightness;
    private TextView mBlueInfoTv;
    private ToggleButton mWhiteLight;
    private SeekBar mSeekWhiteBrightness;
    private TextView mWhiteInfoTv;
    private ToggleButton mSingleLight;
    private SeekBar mSeekSingleBrightness;
    private TextView mSingleInfoTv;
    /**
     * Taken from the FACTORY_LAUNCH extra; it picks the seek bar starting values and whether
     * onResume turns always-on lighting on.
     */
    private boolean mIsFactoryMode;
    private LightsManager mLightsManager;
    /**
     * Filled only in extra-test mode; each press of the extra button steps to the next entry,
     * wrapping around.
     */
    private ArrayList<ColorMixed> mExtraTestColorMixeds = new ArrayList<>();
    /**
     * Counts extra-button steps, including the first step made in onResume; the entry shown is
     * this count modulo the list size.
     */
    private int mExtraTestCount = 0;
    /**
     * Set while an automatic sequence owns the lights. While it is true, colour toggles are forced
     * back off and the auto-test checkbox is forced back on, each with a toast. startAutoTest
     * clears it when it finishes.
     */
    private boolean mAlwaysOnAutoTestRunning = false;
    /**
     * Volatile so worker threads see the increment made on the UI thread. Each increment marks
     * every earlier auto-test worker as stale, so that worker stops writing to the lights.
     */
    private volatile int mAutoTestGeneration = 0;


    private LinearLayout mMarquee_root;
    private SeekBar mMarquee_seekbar_brightness;
    private TextView mMarquee_show_brightness;
    /**
     * True only after the marquee "light" button; while it is true, moving the marquee seek bar
     * restarts steady light at the new level. Every other marquee button clears it.
     */
    private boolean mMarqueeSeekbarUpdate;
    private TextView mOpen_result;
    private TextView mShort_result;
    private LinearLayout mRoot;
    /**
     * Owns the marquee effects. Every marquee button calls reset() before starting a new effect,
     * and onPause resets it as well.
     */
    private MarqueeBreathManager mMarqueeBreathManager = new MarqueeBreathManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huxilight);
        setTitle(R.string.huxilight_test);
        // The maximum must be read before any seek bar's setMax below, because they all use
        // MAXIMUM_HUXILIGHT.
        mLightsManager = new LightsManager(this);
        MAXIMUM_HUXILIGHT = LightsManager.getBreathLightMaxBrightness();
        DEFUALT_HUXILIGHT = MAXIMUM_HUXILIGHT / 2;
        Log.i(TAG, "Brightness:Min-" + MINIMUM_HUXILIGHT + " Max-" + MAXIMUM_HUXILIGHT + " Default-" + DEFUALT_HUXILIGHT);
        // Factory mode only changes onResume's starting brightness and initial toggle state; the
        // layout choices below don't depend on it.
        mIsFactoryMode = getIntent().getBooleanExtra(FACTORY_LAUNCH, false);
        Log.i(TAG, "mIsFactoryMode = " + mIsFactoryMode);

        mSingleLight = (ToggleButton) findViewById(R.id.huxi_single_light);
        mSingleLight.setOnCheckedChangeListener(this);
        // Button labels are set in code, so each toggle shows this fixed text rather than a
        // resource string.
        mSingleLight.setText("white");

        mRedLight = (ToggleButton) findViewById(R.id.huxi_red_light);
        mRedLight.setOnCheckedChangeListener(this);
        mRedLight.setText("Red");

        mGreenLight = (ToggleButton) findViewById(R.id.huxi_green_light);
        mGreenLight.setOnCheckedChangeListener(this);
        mGreenLight.setText("Green");

        mBlueLight = (ToggleButton) findViewById(R.id.huxi_blue_light);
        mBlueLight.setOnCheckedChangeListener(this);
        mBlueLight.setText("Blue");

        // The white row, its info label and its seek bar are hidden unless the device reports
        // white light support. fixedView hides them again on single-colour devices.
        mWhiteLayout = (LinearLayout) findViewById(R.id.white_layout);
        mWhiteLayout.setVisibility(DevicesFeatureOptions.isWhiteLightSupport() ?
                View.VISIBLE : View.GONE);

        mWhiteLight = (ToggleButton) findViewById(R.id.huxi_white_light);
        mWhiteLight.setOnCheckedChangeListener(this);
        mWhiteLight.setText("White");

        mSingleInfoTv = (TextView) findViewById(R.id.textview_huxi_single_brightness);
        mRedInfoTv = (TextView) findViewById(R.id.textview_huxi_red_brightness);
        mGreenInfoTv = (TextView) findViewById(R.id.textview_huxi_green_brightness);
        mBlueInfoTv = (TextView) findViewById(R.id.textview_huxi_blue_brightness);
        mWhiteInfoTv = (TextView) findViewById(R.id.textview_huxi_white_brightness);
        mWhiteInfoTv.setVisibility(DevicesFeatureOptions.isWhiteLightSupport() ?
                View.VISIBLE : View.GONE);

        mAutoTestTv = (TextView) findViewById(R.id.textview_alwayson_auto_test);
        mAlwaysOnTestButton = (ToggleButton) findViewById(R.id.alwayson_test);
        mAlwaysOnTestButton.setOnCheckedChangeListener(this);

        mAlwaysOnExtraTestButton = (Button) findViewById(R.id.alwayson_extra_test);
        mAlwaysOnExtraTestButton.setOnClickListener(this);

        mAlwaysOnAutoTestCB = (CheckBox) findViewById(R.id.alwayson_auto_test);
        mAlwaysOnAutoTestCB.setOnCheckedChangeListener(this);

        mBlinkTestButton = (ToggleButton) findViewById(R.id.blink_test);
        mBlinkTestButton.setOnCheckedChangeListener(this);

        mBreathTestButton = (ToggleButton) findViewById(R.id.breath_test);
        mBreathTestButton.setOnCheckedChangeListener(this);

        mSeekRedBrightness = (SeekBar) findViewById(R.id.set_huxi_red_brightness);
        // The progress is set before the listener is attached, so no brightness is sent here.
        // onResume replaces the value with the factory or default level.
        mSeekRedBrightness.setMax(MAXIMUM_HUXILIGHT);
        mSeekRedBrightness.setProgress(5);
        mSeekRedBrightness.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Shows progress as a truncated percentage of the maximum; for example,
                        // with a maximum of 10, progress 5 gives 5 / 10.0 * 100 = 50, shown as
                        // "…50%".
                        mRedInfoTv.setText(String.format(Locale.US, SEEKBAR_FORMAT,
                                getString(R.string.huxi_red_brightness),
                                (int) (progress / (MAXIMUM_HUXILIGHT * 1.0f) * 100)));
                        // Each seek bar change is pushed straight to the hardware for every
                        // checked colour toggle, not only for the channel that moved.
                        resetBreathLightBrightness();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        mSeekGreenBrightness = (SeekBar) findViewById(R.id.set_huxi_green_brightness);
        mSeekGreenBrightness.setMax(MAXIMUM_HUXILIGHT);
        mSeekGreenBrightness.setProgress(5);
        mSeekGreenBrightness.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mGreenInfoTv.setText(String.format(Locale.US, SEEKBAR_FORMAT,
                                getString(R.string.huxi_green_brightness),
                                (int) (progress / (MAXIMUM_HUXILIGHT * 1.0f) * 100)));
                        resetBreathLightBrightness();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        mSeekBlueBrightness = (SeekBar) findViewById(R.id.set_huxi_blue_brightness);
        mSeekBlueBrightness.setMax(MAXIMUM_HUXILIGHT);
        mSeekBlueBrightness.setProgress(5);
        mSeekBlueBrightness.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mBlueInfoTv.setText(String.format(Locale.US, SEEKBAR_FORMAT,
                                getString(R.string.huxi_blue_brightness),
                                (int) (progress / (MAXIMUM_HUXILIGHT * 1.0f) * 100)));
                        resetBreathLightBrightness();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        mSeekWhiteBrightness = (SeekBar) findViewById(R.id.set_huxi_white_brightness);
        mSeekWhiteBrightness.setVisibility(DevicesFeatureOptions.isWhiteLightSupport() ?
                View.VISIBLE : View.GONE);
        mSeekWhiteBrightness.setMax(MAXIMUM_HUXILIGHT);
        mSeekWhiteBrightness.setProgress(5);
        mSeekWhiteBrightness.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mWhiteInfoTv.setText(String.format(Locale.US, SEEKBAR_FORMAT,
                                getString(R.string.huxi_white_brightness_new),
                                (int) (progress / (MAXIMUM_HUXILIGHT * 1.0f) * 100)));
                        resetBreathLightBrightness();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        mSeekSingleBrightness = (SeekBar) findViewById(R.id.set_huxi_single_brightness);
        mSeekSingleBrightness.setMax(MAXIMUM_HUXILIGHT);
        mSeekSingleBrightness.setProgress(5);
        mSeekSingleBrightness.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSingleInfoTv.setText(String.format(Locale.US,
                                SEEKBAR_FORMAT, getString(R.string.huxi_white_brightness),
                                (int) (progress / (MAXIMUM_HUXILIGHT * 1.0f) * 100)));
                        resetBreathLightBrightness();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


        // All marquee controls share onClick, which routes them by view id.
        findViewById(R.id.marquee_light_test).setOnClickListener(this);
        findViewById(R.id.marquee_breath_test).setOnClickListener(this);
        findViewById(R.id.marquee_marquee_test).setOnClickListener(this);
        findViewById(R.id.marquee_close).setOnClickListener(this);
        Button marquee_diagnosis_test = (Button) findViewById(R.id.marquee_diagnosis_test);
        // Keeps the diagnosis button text in its original case instead of the button's default
        // capitals.
        marquee_diagnosis_test.setAllCaps(false);
        marquee_diagnosis_test.setOnClickListener(this);

        mMarquee_seekbar_brightness = (SeekBar) findViewById(R.id.marquee_seekbar_brightness);
        mMarquee_show_brightness = (TextView) findViewById(R.id.marquee_show_brightness);

        mOpen_result = (TextView) findViewById(R.id.open_result);
        mShort_result = (TextView) findViewById(R.id.short_result);

        mRoot = (LinearLayout) findViewById(R.id.root);
        mMarquee_root = (LinearLayout) findViewById(R.id.marquee_root);
        // The starting level is 8% of the maximum, truncated: a maximum of 255 gives 20. The label
        // is set to 8 directly because the listener is attached only afterwards and sees no change
        // here.
        mMarquee_seekbar_brightness.setMax(MAXIMUM_HUXILIGHT);
        mMarquee_seekbar_brightness.setProgress((int) (0.08 * MAXIMUM_HUXILIGHT));
        mMarquee_show_brightness.setText(String.format(Locale.US, SEEKBAR_FORMAT,
                getString(R.string.alwayson_breath_test),
                8));
        mMarquee_seekbar_brightness.setOnSeekBarChangeListener
                (new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The percentage here is computed as progress / maximum * 100, the same
                        // value the colour seek bars compute; progress 20 of 255 gives 7.84, shown
                        // as 7%.
                        mMarquee_show_brightness.setText(String.format(Locale.US, SEEKBAR_FORMAT,
                                getString(R.string.alwayson_breath_test),
                                (int) (progress * 1.0f / MAXIMUM_HUXILIGHT * 100)));
                        // Without this guard, dragging the bar during breath, marquee or diagnosis
                        // would override that effect with steady light.
                        if (mMarqueeSeekbarUpdate) {
                            mMarqueeBreathManager.startLight(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        Log.i(TAG, "[onStartTrackingTouch]");
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Log.i(TAG, "[onStopTrackingTouch]");
                    }
                });
        // On single-colour hardware, only the single toggle, its seek bar and its label remain
        // visible.
        if (LightsManager.isSingleColorSupport()) {
            fixedView();
        }

        // Marquee devices swap the whole standard panel for the marquee panel; the standard
        // controls remain initialised but out of sight.
        if (OplusMiscHelper.isMarqueeSupport()) {
            mRoot.setVisibility(View.GONE);
            mMarquee_root.setVisibility(View.VISIBLE);
        }

        // Model and extra tests hide the seek bars, info labels and breath and blink toggles,
        // leaving only the always-on or extra-step controls plus pass, fail and reset.
        if (isInModelTest() || isInExtraTest()) {
            findViewById(R.id.whitelight).setVisibility(View.GONE);
            mSingleInfoTv.setVisibility(View.GONE);
            mRedInfoTv.setVisibility(View.GONE);
            mGreenInfoTv.setVisibility(View.GONE);
            mBlueInfoTv.setVisibility(View.GONE);
            mWhiteInfoTv.setVisibility(View.GONE);
            mSeekRedBrightness.setVisibility(View.GONE);
            mSeekSingleBrightness.setVisibility(View.GONE);
            mSeekGreenBrightness.setVisibility(View.GONE);
            mSeekBlueBrightness.setVisibility(View.GONE);
            mSeekWhiteBrightness.setVisibility(View.GONE);
            findViewById(R.id.breath_test_tv).setVisibility(View.GONE);
            mBreathTestButton.setVisibility(View.GONE);
            findViewById(R.id.blink_test_tv).setVisibility(View.GONE);
            mBlinkTestButton.setVisibility(View.GONE);
            // The extra test hides auto-test and always-on controls; the operator steps through
            // fixed brightness levels with a single button instead.
            if (isInExtraTest()) {
                mAutoTestTv.setVisibility(View.GONE);
                mAlwaysOnAutoTestCB.setVisibility(View.GONE);
                mAlwaysOnTestButton.setVisibility(View.GONE);
                if (LightsManager.isSingleColorSupport()) {
                    // Multiplying before dividing keeps small maximums from truncating to zero:
                    // with a maximum of 10, *5/10 gives 5 and *2/10 gives 2, while a maximum of
                    // 255 gives 127 and 51. The single-colour list ends with an all-off step.
                    mExtraTestColorMixeds.add(new ColorMixed(MAXIMUM_HUXILIGHT * 5 / 10,
                            MAXIMUM_HUXILIGHT * 5 / 10, MAXIMUM_HUXILIGHT * 5 / 10, MAXIMUM_HUXILIGHT * 5 / 10));
                    mExtraTestColorMixeds.add(new ColorMixed(MAXIMUM_HUXILIGHT * 2 / 10,
                            MAXIMUM_HUXILIGHT * 2 / 10, MAXIMUM_HUXILIGHT * 2 / 10, MAXIMUM_HUXILIGHT * 5 / 10));
                    mExtraTestColorMixeds.add(new ColorMixed(0, 0, 0, 0));
                } else {
                    // Two levels per channel, 50% then 20%, one channel at a time, for eight steps
                    // on multi-colour hardware.
                    mExtraTestColorMixeds.add(new ColorMixed(MAXIMUM_HUXILIGHT * 5 / 10,
                            0, 0, 0));
                    mExtraTestColorMixeds.add(new ColorMixed(MAXIMUM_HUXILIGHT * 2 / 10,
                            0, 0, 0));
                    mExtraTestColorMixeds.add(new ColorMixed(0, MAXIMUM_HUXILIGHT * 5 / 10,
                            0, 0));
                    mExtraTestColorMixeds.add(new ColorMixed(0, MAXIMUM_HUXILIGHT * 2 / 10,
                            0, 0));
                    mExtraTestColorMixeds.add(new ColorMixed(0, 0, MAXIMUM_HUXILIGHT * 5 / 10,
                            0));
                    mExtraTestColorMixeds.add(new ColorMixed(0, 0, MAXIMUM_HUXILIGHT * 2 / 10,
                            0));
                    mExtraTestColorMixeds.add(new ColorMixed(0, 0, 0,
                            MAXIMUM_HUXILIGHT * 5 / 10));
                    mExtraTestColorMixeds.add(new ColorMixed(0, 0, 0,
                            MAXIMUM_HUXILIGHT * 2 / 10));
                }
            } else {
                // The model test keeps the always-on toggle and auto-test checkbox but has no
                // extra step button.
                mAlwaysOnExtraTestButton.setVisibility(View.GONE);
            }
            // The pass, fail and reset buttons are wired only in these two test modes; otherwise
            // their layout is hidden below.
            initResources();
        } else {
            // Outside model and extra tests, the judgement layout containing the pass, fail and
            // reset buttons is hidden.
            mButtonLayout = (RelativeLayout) findViewById(R.id.judgetment_layout);
            mButtonLayout.setVisibility(View.GONE);
            mAlwaysOnExtraTestButton.setVisibility(View.GONE);
        }
    }


    /**
     * Wires the pass, reset and fail buttons to onClick, which returns a result code and closes
     * the screen.
     */
    private void initResources() {
        Button btn_pass = (Button) findViewById(R.id.pass);
        btn_pass.setOnClickListener(this);

        Button btn_reset = (Button) findViewById(R.id.reset);
        btn_reset.setOnClickListener(this);

        Button btn_fail = (Button) findViewById(R.id.fail);
        btn_fail.setOnClickListener(this);
    }

    /**
     * Shows only the single-channel row, label and seek bar, and hides every per-colour control
     * including white.
     */
    private void fixedView() {
        LinearLayout mSingleLayout = (LinearLayout) findViewById(R.id.single_layout);
        LinearLayout mRedLayout = (LinearLayout) findViewById(R.id.red_layout);
        LinearLayout mGreenLayout = (LinearLayout) findViewById(R.id.green_layout);
        LinearLayout mBlueLayout = (LinearLayout) findViewById(R.id.blue_layout);

        mSingleLayout.setVisibility(View.VISIBLE);
        mRedLayout.setVisibility(View.GONE);
        mGreenLayout.setVisibility(View.GONE);
        mBlueLayout.setVisibility(View.GONE);
        mWhiteLayout.setVisibility(View.GONE);

        mSingleInfoTv.setVisibility(View.VISIBLE);
        mRedInfoTv.setVisibility(View.GONE);
        mGreenInfoTv.setVisibility(View.GONE);
        mBlueInfoTv.setVisibility(View.GONE);
        mWhiteInfoTv.setVisibility(View.GONE);

        mSeekSingleBrightness.setVisibility(View.VISIBLE);
        mSeekGreenBrightness.setVisibility(View.GONE);
        mSeekBlueBrightness.setVisibility(View.GONE);
        mSeekWhiteBrightness.setVisibility(View.GONE);
        mSeekRedBrightness.setVisibility(View.GONE);
    }

    /**
     * Handles the judgement buttons, the marquee buttons and the extra-test step button, all by
     * view id.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            // Result codes returned to the caller are 1 for pass, 3 for fail and 2 for reset; each
            // is followed by finish().
            case R.id.pass:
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
            case R.id.marquee_light_test:
                // The flag is set before starting, so later seek bar moves keep adjusting this
                // steady light.
                mMarqueeSeekbarUpdate = true;
                mMarqueeBreathManager.reset();
                mMarqueeBreathManager.startLight(mMarquee_seekbar_brightness.getProgress());
                break;
            case R.id.marquee_breath_test:
                mMarqueeSeekbarUpdate = false;
                mMarqueeBreathManager.reset();
                mMarqueeBreathManager.startBreath();
                break;
            case R.id.marquee_marquee_test:
                mMarqueeSeekbarUpdate = false;
                mMarqueeBreathManager.reset();
                mMarqueeBreathManager.startMarquee();
                break;
            case R.id.marquee_close:
                mMarqueeSeekbarUpdate = false;
                mMarqueeBreathManager.reset();
                break;
            // The diagnosis result is read synchronously here and shown at once; reset() first
            // stops any running effect.
            case R.id.marquee_diagnosis_test:
                mMarqueeSeekbarUpdate = false;
                mMarqueeBreathManager.reset();
                String data = mMarqueeBreathManager.startDiagnosis();
                dealDiagnosisResult(data);
                break;
            case R.id.alwayson_extra_test:
                // Lights the entry at the current count, labels the button with that same entry,
                // then advances. For example, with eight entries the ninth press lights entry 8 %
                // 8 = 0 again.
                switchExtraTest(mExtraTestColorMixeds, mExtraTestCount);
                mAlwaysOnExtraTestButton.setText(mExtraTestColorMixeds
                        .get(mExtraTestCount % mExtraTestColorMixeds.size()).getString());
                mExtraTestCount = mExtraTestCount + 1;
                break;
            default:
                break;
        }
    }


    /**
     * Expects two space-separated tokens, open result first and short result second. Null, empty
     * or single-token input marks both red as failed. For example, "open:pass short:fail" shows
     * the first token in green and the second in red.
     */
    private void dealDiagnosisResult(String data) {
        Log.i(TAG, "[dealDiagnosisResult][result]" + data);
        if (data == null || TextUtils.isEmpty(data) || data.split(" ").length < 2) {
            mOpen_result.setText("open:" + getString(R.string.fail));
            mShort_result.setText("short:" + getString(R.string.fail));
            mOpen_result.setTextColor(Color.RED);
            mShort_result.setTextColor(Color.RED);
            return;
        }
        // Only the first two tokens are shown; any further tokens are ignored.
        String[] result = data.split(" ");
        mOpen_result.setText(result[0]);
        if (result[0].toLowerCase().contains(MARQUEE_RESULT)) {
            mOpen_result.setTextColor(Color.GREEN);
        } else {
            mOpen_result.setTextColor(Color.RED);
        }
        mShort_result.setText(result[1]);
        if (result[1].toLowerCase().contains(MARQUEE_RESULT)) {
            mShort_result.setTextColor(Color.GREEN);
        } else {
            mShort_result.setTextColor(Color.RED);
        }
    }


    /**
     * Restores a known state on every resume: seek bar levels, all toggles off and lights matched
     * to that, before any test mode starts its own lighting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFactoryMode) {
            // Factory mode starts red, green and blue at full brightness and white at zero;
            // otherwise all four start at half the maximum.
            mSeekRedBrightness.setProgress(MAXIMUM_HUXILIGHT);
            mSeekGreenBrightness.setProgress(MAXIMUM_HUXILIGHT);
            mSeekBlueBrightness.setProgress(MAXIMUM_HUXILIGHT);
            mSeekWhiteBrightness.setProgress(MINIMUM_HUXILIGHT);
        } else {
            mSeekRedBrightness.setProgress(DEFUALT_HUXILIGHT);
            mSeekGreenBrightness.setProgress(DEFUALT_HUXILIGHT);
            mSeekBlueBrightness.setProgress(DEFUALT_HUXILIGHT);
            mSeekWhiteBrightness.setProgress(DEFUALT_HUXILIGHT);
        }
        // With every toggle cleared, updateBreathLightMode reaches its last branch and switches
        // all four channels off.
        setModeButtonState(false);
        setColorButtonState(false);
        updateBreathLightMode();

        if (isInModelTest()) {
            // The flag is raised before checking the toggles, so the auto-test checkbox listener
            // rejects the change with a toast instead of starting its own sequence.
            mAlwaysOnAutoTestRunning = true;
            setModeButtonState(false);
            mAlwaysOnTestButton.setChecked(true);
            mAlwaysOnAutoTestCB.setChecked(true);
            // The light writes run off the UI thread so that any sleep in startAutoTest doesn't
            // block it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ColorMixed> colorMixeds = new ArrayList<ColorMixed>();
                    if (DevicesFeatureOptions.isWhiteLightSupport()) {
                        // One fixed mix at levels 3, 10, 3 and 3, with white 0 when white isn't
                        // supported. These are raw levels, not percentages of the maximum.
                        colorMixeds.add(new ColorMixed(3, 10, 3, 3));
                    } else {
                        colorMixeds.add(new ColorMixed(3, 10, 3, 0));
                    }
                    // With a wait of 0, the mix stays lit after the loop ends; only the flag is
                    // cleared, and onPause turns the lights off.
                    startAutoTest(colorMixeds, 0);
                }
            }).start();
        } else if (isInExtraTest()) {
            // The extra test starts from the first entry on each resume; the count then moves to
            // 1, so the next press shows the second entry.
            mExtraTestCount = 0;
            switchExtraTest(mExtraTestColorMixeds, 0);
            mAlwaysOnExtraTestButton.setText(mExtraTestColorMixeds
                    .get(mExtraTestCount % mExtraTestColorMixeds.size()).getString());
            mExtraTestCount = mExtraTestCount + 1;
        } else if (mIsFactoryMode) {
            // Factory launches begin with every colour toggle on and always-on lighting selected.
            setColorButtonState(true);
            mAlwaysOnTestButton.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the model test switches the lights off on pause; other modes leave them to onStop.
        if (isInModelTest()) {
            setModeButtonState(false);
            mLightsManager.setBreathLightOff();
        }
        mMarqueeBreathManager.reset();
    }

    /**
     * Clears every toggle and then reapplies the mode, which switches all four channels off and
     * disables their seek bars.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setColorButtonState(false);
        setModeButtonState(false);
        updateBreathLightMode();
    }

    /**
     * Dispatches every toggle and checkbox change; several branches re-check their own toggle
     * because setModeButtonState clears it too.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.alwayson_auto_test:
                Log.d(TAG, "mAlwaysOnAutoTestCB check");
                // Unchecking the box during a sequence is refused: it is forced back on and a
                // toast is shown.
                if (mAlwaysOnAutoTestRunning) {
                    mAlwaysOnAutoTestCB.setChecked(true);
                    Toast.makeText(this, getString(R.string.dont_switch_mode_auto_testing), Toast.LENGTH_LONG).show();
                    break;
                }
                if (isChecked) {
                    // Clearing all toggles first means the always-on check below always reports a
                    // change and runs its listener, which sees the box checked and starts the
                    // sequence.
                    setColorButtonState(false);
                    setModeButtonState(false);
                    mAlwaysOnTestButton.setChecked(true);
                    // Checking the always-on toggle has already started the auto test.
                    if (mAlwaysOnAutoTestRunning) {
                        break;
                    }
                    mAlwaysOnAutoTestRunning = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<ColorMixed> colorMixeds = new ArrayList<ColorMixed>();
                            // Each step lights one channel at its seek bar's level, with the
                            // values read when the worker runs. For example, progress 5 on red
                            // gives (5, 0, 0, 0).
                            colorMixeds.add(new ColorMixed(mSeekRedBrightness.getProgress(), 0, 0, 0));
                            colorMixeds.add(new ColorMixed(0, mSeekGreenBrightness.getProgress(), 0, 0));
                            colorMixeds.add(new ColorMixed(0, 0, mSeekBlueBrightness.getProgress(), 0));
                            colorMixeds.add(new ColorMixed(0, 0, 0, mSeekWhiteBrightness.getProgress()));
                            // Each colour holds for 3000 ms, so four steps take about 12 seconds
                            // before startAutoTest switches everything off.
                            startAutoTest(colorMixeds, 3000);
                        }
                    }).start();
                }
                break;
            case R.id.alwayson_test:
                Log.d(TAG, "mAlwaysOnTestButton click");
                if (isChecked) {
                    // setModeButtonState also unchecks this toggle, so it is checked again right
                    // after.
                    setModeButtonState(false);
                    mAlwaysOnTestButton.setChecked(true);
                    // With the auto-test box checked, always-on runs the timed colour sequence.
                    // Otherwise it lights the channels whose colour toggles are checked.
                    if (mAlwaysOnAutoTestCB.isChecked()) {
                        mAlwaysOnAutoTestRunning = true;
                        setColorButtonState(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ColorMixed> colorMixeds = new ArrayList<ColorMixed>();
                                colorMixeds.add(new ColorMixed(mSeekRedBrightness.getProgress(), 0, 0, 0));
                                colorMixeds.add(new ColorMixed(0, mSeekGreenBrightness.getProgress(), 0, 0));
                                colorMixeds.add(new ColorMixed(0, 0, mSeekBlueBrightness.getProgress(), 0));
                                colorMixeds.add(new ColorMixed(0, 0, 0, mSeekWhiteBrightness.getProgress()));
                                startAutoTest(colorMixeds, 3000);
                            }
                        }).start();
                    } else {
                        setBreathLightOn();
                    }
                    // On marquee devices, all four channels are also set to 20% of the maximum,
                    // truncated (51 for a maximum of 255). This runs after either path above and
                    // overrides its levels.
                    if (OplusMiscHelper.isMarqueeSupport()) {
                        mLightsManager.setBreathLightOn(0, (int) (LightsManager.getBreathLightMaxBrightness() * 0.2));
                        mLightsManager.setBreathLightOn(1, (int) (LightsManager.getBreathLightMaxBrightness() * 0.2));
                        mLightsManager.setBreathLightOn(2, (int) (LightsManager.getBreathLightMaxBrightness() * 0.2));
                        mLightsManager.setBreathLightOn(3, (int) (LightsManager.getBreathLightMaxBrightness() * 0.2));
                    }
                } else {
                    if (mAlwaysOnAutoTestRunning) {
                        mAlwaysOnAutoTestRunning = false;
                    }
                    // Bumping the generation makes a still-sleeping worker skip its remaining
                    // steps and return without touching the lights or the flag.
                    mAutoTestGeneration++;
                    setBreathLightOff();
                }
                break;
            case R.id.blink_test:
                Log.d(TAG, "mBlinkTestButton click");
                if (isChecked) {
                    // Starting blink or breath cancels a running sequence by clearing the flag and
                    // switching off. The worker skips its remaining steps because it checks the
                    // flag before each one.
                    if (mAlwaysOnAutoTestRunning) {
                        mAlwaysOnAutoTestRunning = false;
                        setBreathLightOff();
                    }
                    setModeButtonState(false);
                    mBlinkTestButton.setChecked(true);
                    // Blink uses the timer-based blink, not the PWM blink methods.
                    setBreathLightTimerBlink();
                } else {
                    setBreathLightOff();
                }
                break;
            case R.id.breath_test:
                Log.d(TAG, "mBreathTestButton");
                if (isChecked) {
                    if (mAlwaysOnAutoTestRunning) {
                        mAlwaysOnAutoTestRunning = false;
                        setBreathLightOff();
                    }
                    setModeButtonState(false);
                    mBreathTestButton.setChecked(true);
                    setBreathLightBreath();
                } else {
                    setBreathLightOff();
                }
                break;
            case R.id.huxi_red_light:
                Log.d(TAG, "onCheckedChanged huxi_red_light, isChecked=" + isChecked);
                // While a sequence runs, colour toggles are forced back off with a toast so the
                // selection can't change underneath it.
                if (mAlwaysOnAutoTestRunning) {
                    mRedLight.setChecked(false);
                    Toast.makeText(this, getString(R.string.dont_switch_color_auto_testing), Toast.LENGTH_LONG).show();
                    break;
                }
                // Reapplies whichever mode toggle is checked, so the new colour selection takes
                // effect in that mode at once.
                updateBreathLightMode();
                break;
            case R.id.huxi_green_light:
                Log.d(TAG, "onCheckedChanged huxi_green_light, isChecked=" + isChecked);
                if (mAlwaysOnAutoTestRunning) {
                    mGreenLight.setChecked(false);
                    Toast.makeText(this, getString(R.string.dont_switch_color_auto_testing), Toast.LENGTH_LONG).show();
                    break;
                }
                updateBreathLightMode();
                break;
            case R.id.huxi_blue_light:
                Log.d(TAG, "onCheckedChanged huxi_blue_light, isChecked=" + isChecked);
                if (mAlwaysOnAutoTestRunning) {
                    mBlueLight.setChecked(false);
                    Toast.makeText(this, getString(R.string.dont_switch_color_auto_testing), Toast.LENGTH_LONG).show();
                    break;
                }
                updateBreathLightMode();
                break;
            case R.id.huxi_white_light:
                Log.d(TAG, "onCheckedChanged huxi_blue_light, isChecked=" + isChecked);
                if (mAlwaysOnAutoTestRunning) {
                    mWhiteLight.setChecked(false);
                    Toast.makeText(this, getString(R.string.dont_switch_color_auto_testing), Toast.LENGTH_LONG).show();
                    break;
                }
                updateBreathLightMode();
                break;
            case R.id.huxi_single_light:
                Log.d(TAG, "onCheckedChanged huxi_single_light, isChecked=" + isChecked);
                if (mAlwaysOnAutoTestRunning) {
                    mSingleLight.setChecked(false);
                    Toast.makeText(this, getString(R.string.dont_switch_color_auto_testing), Toast.LENGTH_LONG).show();
                    break;
                }
                updateBreathLightMode();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a worker thread. It applies each mix to channels 0–2, and to 3 when white is
     * supported, then sleeps waitMs between steps. Each step runs only while the flag is set and
     * the generation hasn't moved. At the end, a timed run switches the lights off if it is still
     * active, and the flag is cleared.
     */
    private void startAutoTest(ArrayList<ColorMixed> colorMixeds, int waitMs) {
        // Snapshot taken at start; any later increment from the UI thread marks this run as stale.
        int generation = mAutoTestGeneration;
        for (ColorMixed colorMixed : colorMixeds) {
            // The loop keeps iterating after a stop but does nothing, so a cancelled run finishes
            // without further writes or sleeps.
            if (mAlwaysOnAutoTestRunning && generation == mAutoTestGeneration) {
                mLightsManager.setBreathLightOn(0, colorMixed.getRed());
                mLightsManager.setBreathLightOn(1, colorMixed.getGreen());
                mLightsManager.setBreathLightOn(2, colorMixed.getBlue());
                if (DevicesFeatureOptions.isWhiteLightSupport()) {
                    mLightsManager.setBreathLightOn(3, colorMixed.getWhite());
                }
                if (waitMs > 0) {
                    SystemClock.sleep(waitMs);
                }
            }
        }
        // A worker from an earlier run leaves the lights and the flag to the newer run.
        if (generation != mAutoTestGeneration) {
            return;
        }
        // Only timed sequences switch off at the end; a wait of 0 leaves the last mix lit.
        if (waitMs > 0 && mAlwaysOnAutoTestRunning) {
            mLightsManager.setBreathLightOff();
        }
        // Otherwise the flag is cleared here, which unlocks the colour toggles and the auto-test
        // checkbox again.
        mAlwaysOnAutoTestRunning = false;
    }

    /**
     * Lights the entry at index modulo the list size; a negative index or an empty list does
     * nothing. For example, index 10 with eight entries lights entry 2.
     */
    private void switchExtraTest(ArrayList<ColorMixed> extraTestColorMixeds, int index) {
        if (index < 0 || extraTestColorMixeds.size() <= 0) {
            return;
        }
        int realIndex = index % extraTestColorMixeds.size();
        ColorMixed colorMixed = extraTestColorMixeds.get(realIndex);
        mLightsManager.setBreathLightOn(0, colorMixed.getRed());
        mLightsManager.setBreathLightOn(1, colorMixed.getGreen());
        mLightsManager.setBreathLightOn(2, colorMixed.getBlue());
        if (DevicesFeatureOptions.isWhiteLightSupport()) {
            mLightsManager.setBreathLightOn(3, colorMixed.getWhite());
        }
    }

    /**
     * An immutable set of four raw channel levels on the same 0–maximum scale as the seek bars.
     */
    private class ColorMixed {
        private int red;
        private int green;
        private int blue;
        private int white;

        public ColorMixed(int red, int green, int blue, int white) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.white = white;
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }

        public int getWhite() {
            return white;
        }

        /**
         * Builds the button label from the non-zero channels, each shown as level * 100 / maximum
         * in integer maths; a maximum of 255 and red 127 give " Red:49% ". White appears only when
         * supported, and an all-zero mix gives an empty label.
         */
        public String getString() {
            String rgbyString = new String();
            if (this.red > 0) {
                rgbyString += " Red:" + this.red * 100 / MAXIMUM_HUXILIGHT + "% ";
            }
            if (this.green > 0) {
                rgbyString += " Green:" + this.green * 100 / MAXIMUM_HUXILIGHT + "% ";
            }
            if (this.blue > 0) {
                rgbyString += " Blue:" + this.blue * 100 / MAXIMUM_HUXILIGHT + "% ";
            }
            if (this.white > 0 && DevicesFeatureOptions.isWhiteLightSupport()) {
                rgbyString += " White:" + this.white * 100 / MAXIMUM_HUXILIGHT + "% ";
            }
            // On single-colour devices the label is replaced by one figure: the sum of all four
            // levels, times 100, divided by the maximum.
            if (LightsManager.isSingleColorSupport()) {
                rgbyString = " light:" + (this.red + this.green + this.blue + this.white) * 100 / MAXIMUM_HUXILIGHT + "% ";
            }
            return rgbyString;
        }
    }

    /**
     * Unchecking fires each changed toggle's listener, so toggles that were on run their off
     * paths, including cancelling the auto test and switching the lights off.
     */
    private void setModeButtonState(boolean bChecked) {
        mAlwaysOnTestButton.setChecked(bChecked);
        mBreathTestButton.setChecked(bChecked);
        mBlinkTestButton.setChecked(bChecked);
    }

    /**
     * Each toggle whose state changes runs its listener, which reapplies the current mode; if a
     * sequence is running, that listener shows a toast instead.
     */
    private void setColorButtonState(boolean bChecked) {
        mRedLight.setChecked(bChecked);
        mGreenLight.setChecked(bChecked);
        mBlueLight.setChecked(bChecked);
        mWhiteLight.setChecked(bChecked);
        mSingleLight.setChecked(bChecked);
    }

    /**
     * Enables or disables the red, green and blue toggles and seek bars together; white and single
     * are not covered.
     */
    @Deprecated
    private void setColorButtonEnabled(boolean bEnabled) {
        mRedLight.setEnabled(bEnabled);
        mSeekRedBrightness.setEnabled(bEnabled);
        mGreenLight.setEnabled(bEnabled);
        mSeekGreenBrightness.setEnabled(bEnabled);
        mBlueLight.setEnabled(bEnabled);
        mSeekBlueBrightness.setEnabled(bEnabled);
    }

    /**
     * Applies the first checked mode, in the order always-on, breath, blink. With none checked,
     * all four channels are switched off.
     */
    private void updateBreathLightMode() {
        if (mAlwaysOnTestButton.isChecked()) {
            setBreathLightOn();
        } else if (mBreathTestButton.isChecked()) {
            setBreathLightBreath();
        } else if (mBlinkTestButton.isChecked()) {
            setBreathLightTimerBlink();
        } else {
            setBreathLightOff();
        }
    }

    /**
     * Pushes the seek bar level of each checked colour toggle to its channel. The single toggle
     * writes its one level to channels 0–2, and to 3 when white is supported, after the per-colour
     * writes.
     */
    private void resetBreathLightBrightness() {
        if (mRedLight.isChecked()) {
            mLightsManager.setBreathLightBrightness(0, mSeekRedBrightness.getProgress());
        }
        if (mGreenLight.isChecked()) {
            mLightsManager.setBreathLightBrightness(1, mSeekGreenBrightness.getProgress());
        }
        if (mBlueLight.isChecked()) {
            mLightsManager.setBreathLightBrightness(2, mSeekBlueBrightness.getProgress());
        }
        if (mWhiteLight.isChecked()) {
            mLightsManager.setBreathLightBrightness(3, mSeekWhiteBrightness.getProgress());
        }
        if (mSingleLight.isChecked()) {
            mLightsManager.setBreathLightBrightness(0, mSeekSingleBrightness.getProgress());
            mLightsManager.setBreathLightBrightness(1, mSeekSingleBrightness.getProgress());
            mLightsManager.setBreathLightBrightness(2, mSeekSingleBrightness.getProgress());
            if (DevicesFeatureOptions.isWhiteLightSupport()) {
                mLightsManager.setBreathLightBrightness(3, mSeekSingleBrightness.getProgress());
            }
        }
    }

    /**
     * Turns each channel on or off to match its toggle, using that channel's seek bar level.
     */
    private void setBreathLightOn() {
        if (mRedLight.isChecked()) {
            setBreathLightOn(0);
        } else {
            setBreathLightOff(0);
        }

        if (mGreenLight.isChecked()) {
            setBreathLightOn(1);
        } else {
            setBreathLightOff(1);
        }

        if (mBlueLight.isChecked()) {
            setBreathLightOn(2);
        } else {
            setBreathLightOff(2);
        }

        if (mWhiteLight.isChecked()) {
            setBreathLightOn(3);
        } else {
            setBreathLightOff(3);
        }

        // The single toggle lights all four channels, using the per-colour seek bar levels because
        // setBreathLightOn(index) reads those. When it is unchecked, single-colour hardware
        // switches all four off.
        if (mSingleLight.isChecked()) {
            setBreathLightOn(0);
            setBreathLightOn(1);
            setBreathLightOn(2);
            setBreathLightOn(3);
        } else {
            if (LightsManager.isSingleColorSupport()) {
                setBreathLightOff(0);
                setBreathLightOff(1);
                setBreathLightOff(2);
                setBreathLightOff(3);
            }
        }
    }


    /**
     * Enables the channel's seek bar and lights it at that bar's current level. Index 3 does
     * nothing unless white is supported, and other indexes are ignored.
     */
    private void setBreathLightOn(int index) {
        switch (index) {
            case 0:
                mSeekRedBrightness.setEnabled(true);
                mLightsManager.setBreathLightOn(index, mSeekRedBrightness.getProgress());
                break;
            case 1:
                mSeekGreenBrightness.setEnabled(true);
                mLightsManager.setBreathLightOn(index, mSeekGreenBrightness.getProgress());
                break;
            case 2:
                mSeekBlueBrightness.setEnabled(true);
                mLightsManager.setBreathLightOn(index, mSeekBlueBrightness.getProgress());
                break;
            case 3:
                if (DevicesFeatureOptions.isWhiteLightSupport()) {
                    mSeekWhiteBrightness.setEnabled(true);
                    mLightsManager.setBreathLightOn(index, mSeekWhiteBrightness.getProgress());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Starts breathing on each checked channel with a second argument of 0, and switches unchecked
     * channels off. The last line then pushes the seek bar levels, so the order of these steps
     * matters.
     */
    private void setBreathLightBreath() {
        if (mRedLight.isChecked()) {
            mSeekRedBrightness.setEnabled(true);
            // The second argument here is fixed at 0; the real level comes from
            // resetBreathLightBrightness at the end.
            mLightsManager.setBreathLightBreath(0, 0);
        } else {
            setBreathLightOff(0);
        }
        if (mGreenLight.isChecked()) {
            mSeekGreenBrightness.setEnabled(true);
            mLightsManager.setBreathLightBreath(1, 0);
        } else {
            setBreathLightOff(1);
        }
        if (mBlueLight.isChecked()) {
            mSeekBlueBrightness.setEnabled(true);
            mLightsManager.setBreathLightBreath(2, 0);
        } else {
            setBreathLightOff(2);
        }
        if (mWhiteLight.isChecked()) {
            mSeekWhiteBrightness.setEnabled(true);
            mLightsManager.setBreathLightBreath(3, 0);
        } else {
            setBreathLightOff(3);
        }

        // The single toggle sets all four channels breathing; when it is unchecked, single-colour
        // hardware switches them off.
        if (mSingleLight.isChecked()) {
            mSeekSingleBrightness.setEnabled(true);
            mLightsManager.setBreathLightBreath(0, 0);
            mLightsManager.setBreathLightBreath(1, 0);
            mLightsManager.setBreathLightBreath(2, 0);
            mLightsManager.setBreathLightBreath(3, 0);
        } else {
            if (LightsManager.isSingleColorSupport()) {
                setBreathLightOff(0);
                setBreathLightOff(1);
                setBreathLightOff(2);
                setBreathLightOff(3);
            }
        }
        resetBreathLightBrightness();
    }

    /**
     * Per-channel breath for channels 0–2 only, passing the seek bar level as the second argument;
     * other indexes are ignored.
     */
    @Deprecated
    private void setBreathLightBreath(int index) {
        switch (index) {
            case 0:
                mSeekRedBrightness.setEnabled(true);
                mLightsManager.setBreathLightBreath(index, mSeekRedBrightness.getProgress());
                break;
            case 1:
                mSeekGreenBrightness.setEnabled(true);
                mLightsManager.setBreathLightBreath(index, mSeekGreenBrightness.getProgress());
                break;
            case 2:
                mSeekBlueBrightness.setEnabled(true);
                mLightsManager.setBreathLightBreath(index, mSeekBlueBrightness.getProgress());
                break;
            default:
                break;
        }
    }

    /**
     * PWM blink for red, green and blue only, started with 0 and then given seek bar levels by
     * resetBreathLightBrightness.
     */
    @Deprecated
    private void setBreathLightBlink() {
        if (mRedLight.isChecked()) {
            mSeekRedBrightness.setEnabled(true);
            mLightsManager.setBreathLightPwmBlink(0, 0);
        } else {
            setBreathLightOff(0);
        }
        if (mGreenLight.isChecked()) {
            mSeekGreenBrightness.setEnabled(true);
            mLightsManager.setBreathLightPwmBlink(1, 0);
        } else {
            setBreathLightOff(1);
        }
        if (mBlueLight.isChecked()) {
            mSeekBlueBrightness.setEnabled(true);
            mLightsManager.setBreathLightPwmBlink(2, 0);
        } else {
            setBreathLightOff(2);
        }

        resetBreathLightBrightness();
    }

    /**
     * Per-channel PWM blink for channels 0–2, passing the seek bar level directly; other indexes
     * do nothing.
     */
    @Deprecated
    private void setBreathLightBlink(int index) {
        switch (index) {
            case 0:
                mSeekRedBrightness.setEnabled(true);
                mLightsManager.setBreathLightPwmBlink(index, mSeekRedBrightness.getProgress());
                break;
            case 1:
                mSeekGreenBrightness.setEnabled(true);
                mLightsManager.setBreathLightPwmBlink(index, mSeekGreenBrightness.getProgress());
                break;
            case 2:
                mSeekBlueBrightness.setEnabled(true);
                mLightsManager.setBreathLightPwmBlink(index, mSeekBlueBrightness.getProgress());
                break;
            default:
                break;
        }
    }

    /**
     * Timer blink for each checked channel with a second argument of 0, then brightness from the
     * seek bars, the same order as setBreathLightBreath.
     */
    private void setBreathLightTimerBlink() {
        if (mRedLight.isChecked()) {
            mSeekRedBrightness.setEnabled(true);
            mLightsManager.setBreathLightTimerBlink(0, 0);
        } else {
            setBreathLightOff(0);
        }
        if (mGreenLight.isChecked()) {
            mSeekGreenBrightness.setEnabled(true);
            mLightsManager.setBreathLightTimerBlink(1, 0);
        } else {
            setBreathLightOff(1);
        }
        if (mBlueLight.isChecked()) {
            mSeekBlueBrightness.setEnabled(true);
            mLightsManager.setBreathLightTimerBlink(2, 0);
        } else {
            setBreathLightOff(2);
        }
        if (mWhiteLight.isChecked()) {
            mSeekWhiteBrightness.setEnabled(true);
            mLightsManager.setBreathLightTimerBlink(3, 0);
        } else {
            setBreathLightOff(3);
        }

        // Unlike breath, the single toggle here drives and switches off only channels 0–2; channel
        // 3 is left as the white toggle set it.
        if (mSingleLight.isChecked()) {
            mSeekSingleBrightness.setEnabled(true);
            mLightsManager.setBreathLightTimerBlink(0, 0);
            mLightsManager.setBreathLightTimerBlink(1, 0);
            mLightsManager.setBreathLightTimerBlink(2, 0);
        } else {
            if (LightsManager.isSingleColorSupport()) {
                setBreathLightOff(0);
                setBreathLightOff(1);
                setBreathLightOff(2);
            }
        }
        resetBreathLightBrightness();
    }

    /**
     * Per-channel timer blink for channels 0–2 with the seek bar level as the second argument.
     */
    @Deprecated
    private void setBreathLightTimerBlink(int index) {
        switch (index) {
            case 0:
                mSeekRedBrightness.setEnabled(true);
                mLightsManager.setBreathLightTimerBlink(index, mSeekRedBrightness.getProgress());
                break;
            case 1:
                mSeekGreenBrightness.setEnabled(true);
                mLightsManager.setBreathLightTimerBlink(index, mSeekGreenBrightness.getProgress());
                break;
            case 2:
                mSeekBlueBrightness.setEnabled(true);
                mLightsManager.setBreathLightTimerBlink(index, mSeekBlueBrightness.getProgress());
                break;
            default:
                break;
        }
    }

    /**
     * Switches all four channels off and disables their seek bars; the single seek bar is left as
     * it is.
     */
    private void setBreathLightOff() {
        setBreathLightOff(0);
        setBreathLightOff(1);
        setBreathLightOff(2);
        setBreathLightOff(3);
    }

    /**
     * Disables the matching seek bar for indexes 0–3, then switches the channel off in
     * LightsManager for any index.
     */
    private void setBreathLightOff(int index) {
        switch (index) {
            case 0:
                mSeekRedBrightness.setEnabled(false);
                break;
            case 1:
                mSeekGreenBrightness.setEnabled(false);
                break;
            case 2:
                mSeekBlueBrightness.setEnabled(false);
                break;
            case 3:
                mSeekWhiteBrightness.setEnabled(false);
                break;
            default:
                break;
        }
        // This call is made even for an index outside 0–3, with no seek bar change.
        mLightsManager.setBreathLightOff(index);
    }


}
