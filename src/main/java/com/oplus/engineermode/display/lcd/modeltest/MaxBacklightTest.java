/*
 * Keeps the screen on while a one-second Timer task watches the panel brightness and, when it sits
 * at MAX_BRIGHTNESS, switches the panel into its max-backlight state through the
 * OMMDP_MAX_BACKLIGHT feature. onCreate resolves the brightness ceiling and opens the
 * PeakBrightnessEffectConfig preferences. onStart chooses the main or sub panel and starts the
 * timer. onStop cancels the timer, turns max backlight off and writes the current brightness back.
 * Entry is gated by shouldDo, by window focus, and by optional daily-count and interval limits
 * that come from system properties and persist in preferences as effectCount, effectdate and
 * effecttime.
 */
package com.oplus.engineermode.display.lcd.modeltest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OplusWindowManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.oplus.app.OplusWindowInfo;
import com.oplus.engineermode.R;
import com.oplus.engineermode.core.KeepScreenOnActivity;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayPanelFeatureID;
import com.oplus.engineermode.display.util.BacklightUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.splitscreen.OplusSplitScreenManager;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MaxBacklightTest : stressTest for max brightness
 */
public class MaxBacklightTest extends KeepScreenOnActivity {
    private static final String TAG = "MaxBacklightTest";
    private static final char COMPONENT_NAME_SEPARATOR = ':';
    private static final TextUtils.SimpleStringSplitter sStringColonSplitter =
            new TextUtils.SimpleStringSplitter(COMPONENT_NAME_SEPARATOR);
    private final OplusWindowManager oplusWindowManager = new OplusWindowManager();
    /**
     * used to get the effect date
     */
    private Calendar calendar = null;
    /**
     * PeakBrightnessEffectConfig info
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * modification PeakBrightnessEffectConfig info
     */
    private SharedPreferences.Editor editor = null;
    /**
     * Brightness level treated as full. onCreate replaces it with the panel-reported maximum when
     * that value is positive; otherwise 4094 stays.
     */
    private int MAX_BRIGHTNESS = 4094;
    /**
     * Created in each onStart and cancelled in onStop and onDestroy. A cancelled Timer cannot
     * schedule again, so every start needs a new one.
     */
    private Timer timer;
    /**
     * Whether it is the second screen
     */
    private boolean isSub = false;
    /**
     * True from the moment the max-backlight feature is switched on until it is switched off. The
     * timer task and onStop use it to decide whether a switch-off is needed.
     */
    private boolean enterMaxBacklight = false;
    /**
     * seconds spent in the peak brightness state
     */
    private int count;
    /**
     * default duration time
     */
    private final int MAX_TIME = 120;
    /**
     * duration time
     */
    private final int DURATION_TIME = SystemProperties.getInt("ro.oplus.display.peak.brightness.duration_time", MAX_TIME);
    /**
     * in one days,how effectCount effect peak-brightness
     */
    private final int EFFECT_TIMES_EVERY_DAY = SystemProperties.getInt("ro.oplus.display.peak.brightness.effect_times_every_day", 0);
    /**
     * peak-brightness effectCount in days
     */
    private int effectCount = 0;
    /**
     * stored peak-brightness effect times
     */
    private int peakBrightnessEffectTimes = 0;
    /**
     * last effect days
     */
    private int lastEffectDate = 0;
    /**
     * effect days
     */
    private int effectDate = 0;
    /**
     * current days
     */
    private int currentDate = 0;
    /**
     * value of unset properties and times
     */
    private final long DEFAULT_VALUE = -1;
    /**
     * interval time between effects
     */
    private final long INTERVAL_TIME = SystemProperties.getLong("ro.oplus.display.peak.brightness.effect_interval_time", DEFAULT_VALUE);
    /**
     * last effect time
     */
    private long lastEffectTime = DEFAULT_VALUE;
    /**
     * forbiddenSwitch
     */
    private boolean forbidden = false;
    /**
     * Describes whether this window currently has the input focus.
     */
    private boolean hasFocus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.max_backlight_test);
        int maxBrightness = OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                DisplayPanelFeatureID.OMMDP_LCD_MAX_BRIGHTNESS.getId());
        Log.d(TAG, "maxBrightness is " + maxBrightness);
        if (maxBrightness > 0) {
            MAX_BRIGHTNESS = maxBrightness;
        }
        // This one preferences file keeps the daily count, the last effect date and the last
        // effect time across runs of this activity.
        sharedPreferences = this.getSharedPreferences("PeakBrightnessEffectConfig",
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        calendar = Calendar.getInstance();
        /*
         * effect count
         */
        effectCount = sharedPreferences.getInt("effectCount", 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * True only when none of split-screen mode, display inversion, enabled magnification or a
     * floating window is present. Any one of them keeps the timer task out of peak brightness.
     */
    private boolean shouldDo() {
        boolean inMutilScreen = OplusSplitScreenManager.getInstance().isInSplitScreenMode();
        boolean isDisplayInversionEnabled = false;
        try {
            // getInt without a default throws when the setting was never written, and that case
            // leaves inversion treated as off.
            isDisplayInversionEnabled = Settings.Secure.getInt(getContentResolver(),
                    "accessibility_display_inversion_enabled") == 1;
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, e.getMessage());
        }
        // The returned shortcut type is used as a bit mask that hasMagnificationValuesInSettings
        // tests bit by bit.
        int magnificationShortcutType = PreferredShortcuts.retrieveUserShortcutType(getApplicationContext(),
                "com.android.server.accessibility.MagnificationController",
                1);
        boolean exitOplusAccessibilityMagnification = hasMagnificationValuesInSettings(getApplicationContext(),
                magnificationShortcutType);
        boolean hasFloatingWindow = hasFloatingWindow();
        return !(inMutilScreen || isDisplayInversionEnabled || exitOplusAccessibilityMagnification || hasFloatingWindow);
    }

    @Override
    protected void onStart() {
        super.onStart();
        View view = findViewById(R.id.imageView);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The marker view is sized to a tenth of the screen in each direction, so 1080 x 2400
        // gives 108 x 240.
        params.width = (int) (width * 0.1);
        params.height = (int) (height * 0.1);

        // Sub-panel mode is chosen only when isFold is true for the sub display and the width is
        // within 20 px of 1116, that is 1097 to 1135. Otherwise isSub keeps its previous value.
        if (VisibilityAttrProvider.isFold(DisplayID.SUB_DISPLAY_ID)) {
            isSub = Math.abs(1116 - width) < 20;
        }
        // The stored effect time is loaded only when an interval is configured. Otherwise
        // lastEffectTime stays -1 and the interval check never blocks.
        if (INTERVAL_TIME != DEFAULT_VALUE && sharedPreferences != null) {
            lastEffectTime = sharedPreferences.getLong("effecttime", DEFAULT_VALUE);
        }
        timer = new Timer();
        TimerTask backlightTask = new TimerTask() {
            @Override
            public void run() {
                // once the peak brightness duration has been used up, do nothing until the test stops
                if (forbidden) {
                    return;
                }
                int currentLCDBrightness;
                if (isSub) {
                    currentLCDBrightness = BacklightUtils.getCurrentSubLCDBrightness();
                } else {
                    currentLCDBrightness = BacklightUtils.getCurrentLCDBrightness();
                }
                // With neither an interval nor a daily limit configured, every tick qualifies;
                // otherwise getEffectStatus applies both limits.
                boolean isEffect = (INTERVAL_TIME == DEFAULT_VALUE && EFFECT_TIMES_EVERY_DAY == 0) || getEffectStatus();
                if (currentLCDBrightness == MAX_BRIGHTNESS && isEffect) {
                    // Peak is entered only when the panel already sits at full brightness, the
                    // environment checks pass and this window has focus. The feature value is
                    // written again on every qualifying tick.
                    if (shouldDo() && hasFocus) {
                        // 4097 opens the sub panel max backlight, 1 the main one
                        if (isSub) {
                            OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                                    DisplayPanelFeatureID.OMMDP_MAX_BACKLIGHT.getId(), 4097);
                        } else {
                            OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                                    DisplayPanelFeatureID.OMMDP_MAX_BACKLIGHT.getId(), 1);
                        }
                        enterMaxBacklight = true;
                        // count holds qualifying one-second ticks. With the default DURATION_TIME
                        // of 120, the quit comes on the 121st tick, and forbidden then idles the
                        // task until onStop or onDestroy clears it.
                        count++;
                        // enter the peak brightness state for xx seconds and then quit
                        if (count > DURATION_TIME) {
                            forbidden = true;
                            quitPeakBrightness(currentLCDBrightness);
                        }
                        // effecttime and effectdate are rewritten on each qualifying tick, so the
                        // stored time ends at the last second spent in peak.
                        if (INTERVAL_TIME != DEFAULT_VALUE || EFFECT_TIMES_EVERY_DAY != 0) {
                            saveEffectiveTime();
                        }
                    } else {
                        // Blocked by the environment or by lost focus: peak is left if it was
                        // entered, the count restarts, and MAX_BRIGHTNESS is written to the panel
                        // again.
                        if (enterMaxBacklight) {
                            quitPeakBrightness(currentLCDBrightness);
                        }
                        count = 0;
                        if (isSub) {
                            BacklightUtils.setSubScreenLCDBrightness(MAX_BRIGHTNESS);
                        } else {
                            BacklightUtils.setLCDBrightness(MAX_BRIGHTNESS);
                        }
                    }
                } else {
                    // Brightness is below full or a limit is not met, so peak is turned off if it
                    // was on; quitPeakBrightness also resets count.
                    if (enterMaxBacklight) {
                        quitPeakBrightness(currentLCDBrightness);
                    }
                }
            }
        };
        // The first run comes one second after start and then every second, which is why count
        // measures seconds.
        timer.schedule(backlightTask, 1000, 1000);
    }

    /**
     * determine whether to add peak brightness according to the previous interval time and today's times
     *
     * @return true(can effect) or false(can not effect)
     */
    private boolean getEffectStatus() {
        boolean interval = true;
        boolean times = true;
        // Blocked while no more than INTERVAL_TIME milliseconds have passed since the last effect;
        // with 60000 and an effect 30 s ago, the check fails. A last time of -1 (never recorded)
        // passes.
        if (INTERVAL_TIME != DEFAULT_VALUE && lastEffectTime != DEFAULT_VALUE && (System.currentTimeMillis() - lastEffectTime) <= INTERVAL_TIME) {
            interval = false;
        }
        if (EFFECT_TIMES_EVERY_DAY != 0) {
            if (sharedPreferences != null && calendar != null) {
                peakBrightnessEffectTimes = sharedPreferences.getInt("effectCount", 0);
                lastEffectDate = sharedPreferences.getInt("effectdate", 0);
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The date key is year*10000 + month*100 + day, with Calendar's zero-based month,
                // so it changes only when the calendar day changes. Month index 2 and day 5
                // contribute 205.
                currentDate = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH)
                        * 100 + calendar.get(Calendar.DAY_OF_MONTH);
            }
            // On the same day, entry is allowed while the stored count is below the daily limit.
            // On a new day, the stored count and effectCount reset to 0 and the check passes,
            // provided the editor exists.
            if (currentDate == lastEffectDate) {
                if (peakBrightnessEffectTimes < EFFECT_TIMES_EVERY_DAY) {
                    times = true;
                } else {
                    times = false;
                }
            } else {
                effectCount = 0;
                if (editor != null) {
                    editor.putInt("effectCount", 0);
                    editor.commit();
                    times = true;
                } else {
                    times = false;
                }
            }
        }
        Log.d(TAG, "interval time:" + ((System.currentTimeMillis() - lastEffectTime) / 1000) + " ,peakBrightnessEffectTimes:" + peakBrightnessEffectTimes);
        return interval && times;
    }

    /**
     * to save last effective time and today's effective date
     */
    private void saveEffectiveTime() {
        // Writes only the values whose limits are configured, and commits synchronously each time.
        if (INTERVAL_TIME != DEFAULT_VALUE && editor != null) {
            editor.putLong("effecttime", System.currentTimeMillis());
            editor.commit();
        }
        if (EFFECT_TIMES_EVERY_DAY != 0 && editor != null && calendar != null) {
            // Save the effect date
            calendar.setTimeInMillis(System.currentTimeMillis());
            effectDate = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH)
                    * 100 + calendar.get(Calendar.DAY_OF_MONTH);
            editor.putInt("effectdate", effectDate);
            editor.commit();
        }
    }

    /**
     * quit peak-brightness
     *
     * @param lcdBrightness lcdBrightness
     */
    private void quitPeakBrightness(int lcdBrightness) {
        // Resetting count here means every exit path, the DURATION_TIME timeout included, restarts
        // the duration from zero.
        count = 0;
        // 4096 closes the sub panel max backlight, 0 the main one
        if (isSub) {
            OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                    DisplayPanelFeatureID.OMMDP_MAX_BACKLIGHT.getId(), 4096);
        } else {
            OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                    DisplayPanelFeatureID.OMMDP_MAX_BACKLIGHT.getId(), 0);
        }
        enterMaxBacklight = false;
        // After the peak brightness test, restore the given brightness.
        if (isSub) {
            BacklightUtils.setSubScreenLCDBrightness(lcdBrightness);
        } else {
            BacklightUtils.setLCDBrightness(lcdBrightness);
        }
        // Each exit from peak counts as one use toward the daily limit. With a limit of 2,
        // getEffectStatus refuses the third entry on the same day.
        if (EFFECT_TIMES_EVERY_DAY != 0 && editor != null) {
            editor.putInt("effectCount", ++effectCount);
            editor.commit();
        }
        // Only the in-memory time changes here; the stored effecttime comes from
        // saveEffectiveTime.
        if (INTERVAL_TIME != DEFAULT_VALUE) {
            lastEffectTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // forbidden is cleared so that the next onStart can enter peak again after a run that
        // timed out.
        count = 0;
        forbidden = false;
        // Cancelling stops future ticks, but a tick that is already running may still finish after
        // this point.
        timer.cancel();
        int currentLCDBrightness;
        if (isSub) {
            currentLCDBrightness = BacklightUtils.getCurrentSubLCDBrightness();
        } else {
            currentLCDBrightness = BacklightUtils.getCurrentLCDBrightness();
        }
        // Leaving while still in peak counts as one use, just as in quitPeakBrightness.
        if (EFFECT_TIMES_EVERY_DAY != 0 && editor != null && enterMaxBacklight) {
            editor.putInt("effectCount", ++effectCount);
            editor.commit();
        }
        if (enterMaxBacklight) {
            enterMaxBacklight = false;
            if (isSub) {
                OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                        DisplayPanelFeatureID.OMMDP_MAX_BACKLIGHT.getId(), 4096);
            } else {
                OplusDisplayPanelFeature.setDisplayPanelFeatureValue(
                        DisplayPanelFeatureID.OMMDP_MAX_BACKLIGHT.getId(), 0);
            }
        }
        // The brightness read before peak was turned off is written back to the panel chosen in
        // onStart.
        if (isSub) {
            BacklightUtils.setSubScreenLCDBrightness(currentLCDBrightness);
        } else {
            BacklightUtils.setLCDBrightness(currentLCDBrightness);
        }
    }

    @Override
    protected void onDestroy() {
        count = 0;
        forbidden = false;
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiVisibilityManager.getInstance().hideSystemUiElement(getWindow().getInsetsController(), getWindow().getDecorView(), getContentResolver());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemUiVisibilityManager.getInstance().resetSystemUiElement(getContentResolver());
    }

    /**
     * True when any visible window from OplusWindowManager has windowingMode 100. An exception
     * during the query is logged and counts as no such window.
     */
    private boolean hasFloatingWindow() {
        boolean hasFloatingWindow = false;
        try {
            List<OplusWindowInfo> oplusWindowInfoList = oplusWindowManager.getAllVisibleWindowInfo();
            for (OplusWindowInfo info : oplusWindowInfoList) {
                if (info.windowingMode == 100) {
                    hasFloatingWindow = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return hasFloatingWindow;
    }

    private boolean hasMagnificationValuesInSettings(Context context, int shortcutType) {
        boolean found = false;
        // Each set bit (1, 2, 4) is checked on its own and the results are ORed. Type 5 checks 1
        // and 4, and type 0 returns false without reading any setting.
        if ((shortcutType & 1) == 1) {
            found = hasMagnificationValueInSettings(context, 1);
        }
        if ((shortcutType & 2) == 2) {
            found |= hasMagnificationValueInSettings(context, 2);
        }
        if ((shortcutType & 4) == 4) {
            found |= hasMagnificationValueInSettings(context, 4);
        }
        return found;
    }

    private boolean hasMagnificationValueInSettings(Context context, int type) {
        // A global magnification flag of 1 answers true whatever type is being checked.
        final int magnificationMode = Settings.Secure.getInt(context.getContentResolver(),
                "accessibility_display_magnification_enabled", 0);
        if (magnificationMode == 1) {
            return true;
        }

        // Otherwise the per-type setting is read as a colon-separated component list, and each
        // entry is matched exactly against the magnification controller name.
        String string = Settings.Secure.getString(context.getContentResolver(),
                AccessibilityUtil.convertKeyFromSettings(type));
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        sStringColonSplitter.setString(string);
        while (sStringColonSplitter.hasNext()) {
            String compName = sStringColonSplitter.next();
            if ("com.android.server.accessibility.MagnificationController".equals(compName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The timer task reads this on each tick, so losing focus takes the panel out of peak on
        // the next tick.
        this.hasFocus = hasFocus;
    }
}
