/*
 * Runs the LCD anti item in two stages on a main-thread handler: a static picture first, then a
 * series of LCDAgingImageName images shown by LCDAgingView. Each stage starts with
 * switchSupportRefreshRate at 60 Hz. Each supported rate is applied and held for that stage's
 * duration, while an unsupported rate passes on to the next one at once, through 90 and 120 Hz.
 * After 120 Hz, MSG_CHECK_NEXT moves the static stage on to the dynamic stage; after the dynamic
 * stage, it reports a pass and finishes. A label shows the stage and current rate and jumps to a
 * random height on each switch.
 */
package com.oplus.engineermode.anti.anticase.lcd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.lcd.LCDAgingView;
import com.oplus.engineermode.aging.constant.LCDAgingImageName;
import com.oplus.engineermode.aging.setting.activity.lcd.LcdDisplayScheduleItem;
import com.oplus.engineermode.anti.anticase.AntiCaseBase;
import com.oplus.engineermode.impl.KeyguardManagerWrapper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;

import java.util.ArrayList;
import java.util.List;

public class LCDAntiCase extends AntiCaseBase {
    private static final String TAG = LCDAntiCase.class.getSimpleName();
    /**
     * The switch messages form the chain 60, 90, 120, then MSG_CHECK_NEXT, which ends the current
     * stage.
     */
    private static final int MSG_CHECK_NEXT = 10000;
    private static final int MSG_SWITCH_TO_60HZ = MSG_CHECK_NEXT + 1;
    private static final int MSG_SWITCH_TO_90HZ = MSG_CHECK_NEXT + 2;
    private static final int MSG_SWITCH_TO_120HZ = MSG_CHECK_NEXT + 3;
    private static final int MSG_MOVE_TEXT_POSITION = MSG_CHECK_NEXT + 4;

    /**
     * Values taken by stage: it starts at STEP_SHOW_STATIC_PICTURE and is incremented once, by
     * MSG_CHECK_NEXT.
     */
    private static final int STEP_SHOW_STATIC_PICTURE = 0;
    private static final int STEP_SHOW_DYNAMIC_PICTURE = 1;
    private FrameLayout rootLayout;
    private TextView tvShowInfo;
    private LCDAgingView mLCDAgingView;
    private ImageView ivStaticPicture;

    /**
     * Hold time per rate in milliseconds, read once in onCreate. A stage on a display that
     * supports all three rates lasts three times this value.
     */
    private int staticRateDuration;
    private int dynamicRateDuration;

    private int stage;
    private List<LcdDisplayScheduleItem> mDisplayOptions;

    /**
     * Bound to the main looper, so every stage and view change runs on the UI thread in message
     * order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_SWITCH_TO_60HZ:
                    switchSupportRefreshRate(LcdRefreshRateManager.REFRESH_RATE_60HZ);
                    break;
                case MSG_SWITCH_TO_90HZ:
                    switchSupportRefreshRate(LcdRefreshRateManager.REFRESH_RATE_90HZ);
                    break;
                case MSG_SWITCH_TO_120HZ:
                    switchSupportRefreshRate(LcdRefreshRateManager.REFRESH_RATE_120HZ);
                    break;
                case MSG_CHECK_NEXT: {
                    // Only the static stage advances; any later MSG_CHECK_NEXT ends the test. A
                    // skipped static stage therefore leads straight into the dynamic one, and if
                    // both are skipped the test passes at once.
                    if (stage == STEP_SHOW_STATIC_PICTURE) {
                        stage++;
                        startNextStep();
                    } else {
                        onAntiPass();
                        finish();
                    }
                    break;
                }
                case MSG_MOVE_TEXT_POSITION: {
                    if (tvShowInfo != null && rootLayout != null) {
                        FrameLayout.LayoutParams params =
                                (FrameLayout.LayoutParams) tvShowInfo.getLayoutParams();
                        // Example: a root height of 2400, a label height of 100 and random 0.5
                        // give a bottom margin of 1150. If the views are not measured yet, the
                        // range is 0 and so is the margin.
                        double random = Math.random();
                        int range = rootLayout.getMeasuredHeight()
                                - tvShowInfo.getMeasuredHeight();
                        params.bottomMargin = (int) (random * range);
                        tvShowInfo.setLayoutParams(params);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anti_lcd_case);
        // The settings hold seconds, so the default of 5 holds each rate for 5000 ms.
        staticRateDuration = LCDAntiItemSetting.getInstance().getStaticWallPaperDuration(
                getAntiItemSetting()) * 1000;
        dynamicRateDuration = LCDAntiItemSetting.getInstance().getDynamicWallPaperDuration(
                getAntiItemSetting()) * 1000;

        Log.d(TAG, "staticRateDuration = " + staticRateDuration);
        Log.d(TAG, "dynamicRateDuration = " + dynamicRateDuration);
        rootLayout = (FrameLayout) findViewById(R.id.rootView);
        tvShowInfo = (TextView) findViewById(R.id.tvShowInfo);

        stage = 0;
        // Either builds the static view or skips ahead through MSG_CHECK_NEXT.
        startNextStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Dismisses the keyguard and hides the system UI each time the activity comes forward;
        // onPause restores them.
        KeyguardManagerWrapper.requestDismissKeyguard(this);
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                getWindow().getInsetsController(),
                getWindow().getDecorView(), getContentResolver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    @Override
    protected void onDestroy() {
        // Clearing all pending messages first breaks the refresh-rate chain, so no switch or pass
        // happens after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.d(TAG, "onDestroy() " + this);
        if (mLCDAgingView != null) {
            mLCDAgingView.setDisplaySwitchAutoMode(false);
        }
    }

    private void startNextStep() {
        Log.d(TAG, "startNextStep()");
        switch (stage) {
            case STEP_SHOW_STATIC_PICTURE:
                addStaticView();
                break;
            case STEP_SHOW_DYNAMIC_PICTURE:
                addDynamicView();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the rate read back from the setting, not the one requested, so after an unsupported
     * switch the label shows the rate still in effect. An unknown code leaves only the prefix.
     */
    private void updateInfo() {
        final String prefix = getString(stage == STEP_SHOW_STATIC_PICTURE
                ? R.string.static_wallpaper
                : R.string.dynamic_wallpaper) + ":";
        int refreshRate = LcdRefreshRateManager.queryLCMFrequencySetting(this);
        // refresh rate setting: 1 = 90Hz, 2 = 60Hz, 3 = 120Hz
        String info = prefix + (refreshRate == 2 ? "60HZ"
                : refreshRate == 1 ? "90HZ"
                : refreshRate == 3 ? "120HZ" : "");

        if (tvShowInfo != null) {
            tvShowInfo.setText(info);
            // Sent only when the label exists, which moves it once per rate switch.
            mHandler.sendEmptyMessage(MSG_MOVE_TEXT_POSITION);
        }
    }

    /**
     * Example with 60 and 120 Hz supported and 5000 ms: 60 Hz is held 5 s, 90 Hz is skipped at
     * once, 120 Hz is held 5 s, and then MSG_CHECK_NEXT arrives.
     */
    private void switchSupportRefreshRate(int rate) {
        Log.d(TAG, "switchSupportRefreshRate:" + rate);
        // The duration depends on the current stage, so one chain serves both stages.
        int rateDuration = stage == STEP_SHOW_STATIC_PICTURE
                ? staticRateDuration : dynamicRateDuration;
        Log.d(TAG, "rateDuration = " + rateDuration);
        switch (rate) {
            case LcdRefreshRateManager.REFRESH_RATE_90HZ:
                if (LcdRefreshRateManager.isDisplayRefreshRate90HZSupport(this)) {
                    Log.d(TAG, "SUPPORT 90HZ");
                    LcdRefreshRateManager.updateLCMFrequencySetting(this, LcdRefreshRateManager.REFRESH_RATE_90HZ);
                    mHandler.sendEmptyMessageDelayed(MSG_SWITCH_TO_120HZ, rateDuration);
                } else {
                    Log.d(TAG, "NOT SUPPORT 90HZ");
                    mHandler.sendEmptyMessage(MSG_SWITCH_TO_120HZ);
                }
                break;
            case LcdRefreshRateManager.REFRESH_RATE_60HZ:
                if (LcdRefreshRateManager.isDisplayRefreshRate60HZSupport(this)) {
                    Log.d(TAG, "SUPPORT 60HZ");
                    LcdRefreshRateManager.updateLCMFrequencySetting(this, LcdRefreshRateManager.REFRESH_RATE_60HZ);
                    mHandler.sendEmptyMessageDelayed(MSG_SWITCH_TO_90HZ, rateDuration);
                } else {
                    Log.d(TAG, "NOT SUPPORT 60HZ");
                    mHandler.sendEmptyMessage(MSG_SWITCH_TO_90HZ);
                }
                break;
            case LcdRefreshRateManager.REFRESH_RATE_120HZ:
                if (LcdRefreshRateManager.isDisplayRefreshRate120HZSupport(this)) {
                    Log.d(TAG, "SUPPORT 120HZ");
                    LcdRefreshRateManager.updateLCMFrequencySetting(this, LcdRefreshRateManager.REFRESH_RATE_120HZ);
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_NEXT, rateDuration);
                } else {
                    Log.d(TAG, "NOT SUPPORT 120HZ");
                    mHandler.sendEmptyMessage(MSG_CHECK_NEXT);
                }
                break;
            default:
                break;
        }

        // Runs after the next message is queued, for supported and unsupported rates alike.
        updateInfo();
    }

    private void addStaticView() {
        Log.d(TAG, "addStaticView()");
        // A disabled stage or a duration of zero or less jumps to MSG_CHECK_NEXT without touching
        // the views.
        if (!LCDAntiItemSetting.getInstance().isStaticWallPaperShow(getAntiItemSetting())
                || staticRateDuration <= 0) {
            Log.d(TAG, "skip static view");
            mHandler.sendEmptyMessage(MSG_CHECK_NEXT);
            return;
        }

        // Removes the dynamic view if one was added, so only one picture view sits in the layout.
        if (mLCDAgingView != null) {
            rootLayout.removeView(mLCDAgingView);
        }

        if (ivStaticPicture == null) {
            ivStaticPicture = new ImageView(LCDAntiCase.this);
        }

        ivStaticPicture.setBackgroundResource(R.drawable.fruit);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the picture behind the existing children, so tvShowInfo stays drawn on
        // top.
        rootLayout.addView(ivStaticPicture, 0, params);
        switchSupportRefreshRate(LcdRefreshRateManager.REFRESH_RATE_60HZ);
    }

    private void addDynamicView() {
        Log.d(TAG, "addDynamicView()");
        if (!LCDAntiItemSetting.getInstance().isDynamicWallPaperShow(getAntiItemSetting())
                || (dynamicRateDuration <= 0)) {
            Log.d(TAG, "skip dynamic view");
            mHandler.sendEmptyMessage(MSG_CHECK_NEXT);
            return;
        }

        if (ivStaticPicture != null) {
            rootLayout.removeView(ivStaticPicture);
        }

        if (mLCDAgingView == null) {
            mLCDAgingView = new LCDAgingView(LCDAntiCase.this);
        }

        // Built once: it holds seven LCDAgingImageName values, each added with true, in the enum's
        // declaration order.
        if (mDisplayOptions == null) {
            mDisplayOptions = new ArrayList<LcdDisplayScheduleItem>();
            LCDAgingImageName[] imageNames = LCDAgingImageName.values();
            for (LCDAgingImageName item : imageNames) {
                if (item == LCDAgingImageName.RED || item == LCDAgingImageName.GREEN
                        || item == LCDAgingImageName.BLUE || item == LCDAgingImageName.BLACK
                        || item == LCDAgingImageName.WHITE
                        || item == LCDAgingImageName.V_GREY_SCALE
                        || item == LCDAgingImageName.L64_GREY) {
                    mDisplayOptions.add(new LcdDisplayScheduleItem(item, true));
                }
            }
        }

        mLCDAgingView.setDisplayScheduleItemList(mDisplayOptions);
        mLCDAgingView.setDisplaySwitchDelay(1);
        // One extra ten-second block is always added, then the count is multiplied by 6. For
        // example, 5000 ms gives (0 + 1) * 6 = 6, and 25000 ms gives (2 + 1) * 6 = 18.
        int repeat = (dynamicRateDuration / 10000) + 1;
        repeat *= 6;
        Log.d(TAG, "repeatTimes = " + repeat);
        mLCDAgingView.setDisplaySwitchRepeatTarget(repeat);
        mLCDAgingView.setDisplaySwitchAutoMode(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(mLCDAgingView, 0, params);
        // Switching is triggered before the refresh-rate chain starts for this stage.
        mLCDAgingView.triggerDisplaySwitch();
        switchSupportRefreshRate(LcdRefreshRateManager.REFRESH_RATE_60HZ);
    }

    @Override
    protected String getAntiItemName() {
        return LCDAntiItemSetting.getInstance().getAntiItemName();
    }
}
