/*
 * Drives LCD screen tests over MMI commands through a full-screen overlay holding three stacked
 * views. These are painted as one pure color, red/green/blue bands, a generated grey-scale
 * gradient, a bundled image or an image file from external storage. Command 18 first prepares the
 * display (it may launch home, turns off eye protection and resets color-temperature settings) and
 * attaches the overlay. Color commands reuse the attached overlay or attach it on demand, and
 * command 24 removes it. The overlay also closes itself when both volume keys are held together,
 * or ten minutes after it is attached. Other commands put the device to sleep, wake it past the
 * keyguard, or return the main panel's production date.
 */
package com.oplus.engineermode.display.lcd.mmi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.oplus.engineermode.impl.IWindowManagerWrapper;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.ui.FloatLinearLayout;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemUiVisibilityManager;
import com.oplus.engineermode.display.R;
import com.oplus.engineermode.display.lcd.base.GreyScaleImageFactory;
import com.oplus.engineermode.display.lcd.base.LcdCommonUtils;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.EyeProtect;
import com.oplus.engineermode.display.sdk.OplusDisplayFeature;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.util.DisplayUtil;

import java.io.File;

public class LcdColorManager extends CommandExcutor {

    // LCD 纯色命令
    // 黑
    private static final int COLOR_BLACK = 0xFF000000;

    // 白
    private static final int COLOR_WHITE = 0xFFFFFFFF;

    // 纯蓝
    private static final int COLOR_BLUE_FULL = 0xFF0000FF;

    // 纯红
    private static final int COLOR_RED_FULL

            = 0xFFFF0000;

    // 纯绿
    private static final int COLOR_GREEN_FULL = 0xFF00FF00;

    // 中性灰
    private static final int COLOR_GRAY = 0xFF555555;

    /**
     * Display modes passed to doShowLcdColor: MIX shows three bands, PICTURE a vertical grey-scale
     * gradient, PURE a single color, PICTURE_VERTICAL a horizontal grey-scale gradient,
     * PICTURE_FRUIT a bundled drawable.
     */
    private static final int LCD_COLOR_TYEP_MIX = 1;

    private static final int LCD_COLOR_TYEP_PICTURE = 2;

    private static final int LCD_COLOR_TYEP_PURE = 3;

    private static final int LCD_COLOR_TYEP_PICTURE_VERTICAL = 4;
    private static final int LCD_COLOR_TYEP_PICTURE_FRUIT = 5;

    /**
     * Value lockScreen writes to the display-level setting for the current user.
     */
    public static final Float COLOR_TEMPERATURE_LEVEL_DEFAULT = 0.17f;
    /**
     * Keys of the System settings that lockScreen writes.
     */
    private static final String OPLUS_RGB_MODE = "setting_enable_color_temperature_regulation";
    private static final String OPLUS_DISPLAY_LEVEL = "oplus_customize_display_level";

    private static final int PER_SECOND_MILLIS = 1000;
    /**
     * With a 1000 ms tick, the 600000 ms timeout removes the overlay automatically ten minutes
     * after it is attached; the ticks themselves do nothing.
     */
    private static final int TIMEOUT_LCD_TEST_MILLIS = 600000;
    /**
     * Placeholder color for the modes that ignore the color argument.
     */
    private static final int NONE_COLOR_TYPE = 0;
    private static final int RGB_MODE_DEFAULT = 0;
    /**
     * getInt fallback for an absent setting; because it differs from RGB_MODE_DEFAULT, a missing
     * setting ends up written as 0.
     */
    private static final int INVALID_RGB_MODE = -1;

    private static final String TAG = "LcdColorManager";

    private Context mContext;
    /**
     * Set only when addView targets the secondary display; while non-null it selects the overlay
     * window type and the WindowManager used, and it is cleared whenever the overlay is torn down.
     */
    private Context mWindowContext;
    /**
     * Replaced in addView by the manager of whichever context hosts the overlay, so removeView
     * detaches through the same manager that attached it.
     */
    private WindowManager mWindowManager;
    private FloatLinearLayout mFloatingWindowView;
    /**
     * Children of the inflated layout, kept so color commands can repaint them; they are null
     * whenever no overlay is held.
     */
    private View mTopView;
    private View mMiddleView;
    private View mBottomView;
    private CountDownTimer mCountDownTimer;
    /**
     * Record which volume keys are currently held; both being true at once closes the overlay.
     */
    private boolean mVolumeKeyDown = false;
    private boolean mVolumeKeyUp = false;
    private LayoutInflater mLayoutInflater;
    private PowerManager mPowerManager;

    /**
     * Caches system services from the given context; the window manager taken here is only the
     * default and may be swapped in addView.
     */
    public LcdColorManager(Context context) {
        super(context);
        mContext = context;
        mWindowManager
                = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    @SuppressWarnings("checkstyle:MethodLength")
    @Override
    public void handleCommand(MMIRequest request) {
        final MMIResponse response = MMIResponse.fromMMIRequest(request);
        // The response starts as PASS, and only unknown commands and a failed external image
        // change it, so color commands report PASS even if the overlay could not be attached.
        response.setResult(MMICommandResult.PASS);
        response.setCompatibleResponseResult(true);

        switch (request.getMMICmd()) {
            case 23:
                doShowLcdColor(LCD_COLOR_TYEP_PURE, COLOR_BLACK);
                break;
            case 22:
                doShowLcdColor(LCD_COLOR_TYEP_PURE, COLOR_WHITE);
                break;
            case 20:
                doShowLcdColor(LCD_COLOR_TYEP_PURE, COLOR_GREEN_FULL);
                break;
            case 21:
                doShowLcdColor(LCD_COLOR_TYEP_PURE, COLOR_BLUE_FULL);
                break;
            case 19:
                doShowLcdColor(LCD_COLOR_TYEP_PURE, COLOR_RED_FULL);
                break;
            case 3843:
                doShowLcdColor(LCD_COLOR_TYEP_PURE, COLOR_GRAY);
                break;
            case 27:
                // MIX and the picture modes ignore the color argument.
                doShowLcdColor(LCD_COLOR_TYEP_MIX, NONE_COLOR_TYPE);
                break;
            case 29:
                doShowLcdColor(LCD_COLOR_TYEP_PICTURE, NONE_COLOR_TYPE);
                break;
            case 30:
                doShowLcdColor(LCD_COLOR_TYEP_PICTURE_VERTICAL, NONE_COLOR_TYPE);
                break;
            case 3847:
                doShowLcdColor(LCD_COLOR_TYEP_PICTURE_FRUIT, NONE_COLOR_TYPE);
                break;
            case 3844:
                mPowerManager.goToSleep(SystemClock.uptimeMillis());
                break;
            case 3845:
                // The keyguard is dismissed first, then the device is woken with the application
                // wake reason.
                IWindowManagerWrapper.dismissKeyguard();
                mPowerManager
                        .wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                                PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
                break;
            case 24:
                // Command 24 ends the test explicitly; it is harmless when no overlay is held.
                removeView();
                break;
            case 18:
                // Home is launched only when another app is in front and the device does not
                // support dual display panels; a launch failure is logged and the test still goes
                // on.
                if (!DisplayUtil.isHome(mContext)
                        && !OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                    Log.i(TAG, "[DisplayUtil][start home]");
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // NEW_TASK is required to start an activity from a non-activity context;
                        // CLEAR_TASK starts home in a cleared task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivities(new Intent[]{intent}, null);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage());
                    }
                }
                // Display settings are reset before the overlay is attached, so the colors are
                // shown with eye protection off and the color-temperature mode at its default.
                lockScreen();
                addView();
                break;
            // Reports FAIL unless a file whose name begins with lcd_check was found in external
            // storage.
            case 3145729:
                boolean ready = showExternalImage();
                response.setResult(ready ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(ready);
                break;
            case 9:
                // The production date is sent twice: as raw bytes in the compatible data and as
                // the lcd_production_date parameter.
                String productionDate = LcdCommonUtils.getProductionDate(DisplayID.MAIN_DISPLAY_ID);
                response.setCompatibleResponseData(Utils.toByteArray(productionDate));
                response.appendParameter("lcd_production_date", productionDate);
                break;
            default:
                response.setResult(MMICommandResult.NOT_SUPPORT);
                break;
        }

        sendResponse(response);

    }

    private void addView() {
        // On a remapped device that is in fold-mode state and has a secondary display, a window
        // context of the overlay type is built on that display. Otherwise mWindowContext keeps its
        // value, which is null after any teardown, and the default display is used.
        if (EngineerDisplayManager.MultiScreenAdapter.isRemapDisplay()) {
            Display secondaryDisplay = EngineerDisplayManager.MultiScreenAdapter.getSecondaryDisplay(mContext);
            if ((null != secondaryDisplay) && EngineerDisplayManager.MultiScreenAdapter.isFoldModeState(mContext)) {
                DisplayManager dm = mContext.getSystemService(DisplayManager.class);
                Display virtualDisplay = dm.getDisplay(secondaryDisplay.getDisplayId());
                mWindowContext = mContext.createDisplayContext(virtualDisplay)
                        .createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null);
            }
        }

        // Builds only when no overlay is held; a call while one is held does nothing.
        if (mFloatingWindowView == null) {
            if (mWindowContext != null) {
                mFloatingWindowView = new FloatLinearLayout(mWindowContext);
            } else {
                mFloatingWindowView = new FloatLinearLayout(mContext);
            }
            // The layout is always inflated through the inflater from mContext, even when the
            // container is built on the window context.
            View view = mLayoutInflater.inflate(R.layout.lcd_color_test_mmi, null);
            mTopView = view.findViewById(R.id.display_color_top);
            mMiddleView = view.findViewById(R.id.display_color_middle);
            mBottomView = view.findViewById(R.id.display_color_bottom);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mFloatingWindowView.setOrientation(LinearLayout.VERTICAL);
            mFloatingWindowView.addView(view, lp);
            mFloatingWindowView.setBackgroundColor(Color.BLACK);
            mFloatingWindowView.setGravity(Gravity.BOTTOM);
            // Returns true for every key, so no key event passes beyond the overlay while it has
            // focus.
            mFloatingWindowView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.i(TAG, event.toString());
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeKeyDown = true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            mVolumeKeyUp = true;
                        }
                        Log.i(TAG, "onKey [" + keyCode + "]");
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            mVolumeKeyDown = false;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            mVolumeKeyUp = false;
                        }
                    }
                    // Checked after every event: pressing both volume keys in either order closes
                    // the overlay, while releasing one clears its flag first.
                    if (mVolumeKeyDown && mVolumeKeyUp) {
                        removeView();
                    }
                    return true;
                }
            });

            mFloatingWindowView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    Log.i(TAG, "onViewAttachedToWindow");
                    // The status bar is hidden only once the view is attached, when its insets
                    // controller belongs to a window.
                    SystemUiVisibilityManager.getInstance().hideStatusBarElement(
                            v.getWindowInsetsController(), v, false);

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.i(TAG, "onViewDetachedFromWindow");
                }
            });
            // LCD_MMI_TEST_VIEW
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.setTitle("LCD_MMI_TEST_VIEW");
            params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            params.format = PixelFormat.TRANSPARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP | Gravity.START;
            // An overlay drawn on the secondary display uses the application-overlay type that its
            // window context was created with; otherwise a boot-progress system window is used.
            if (mWindowContext != null) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_BOOT_PROGRESS;
            }
            // NOSENSOR keeps the overlay from rotating with the device sensor.
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            try {
                SystemUiVisibilityManager.getInstance().hideSystemUiElement(
                        mFloatingWindowView.getWindowInsetsController(), mFloatingWindowView,
                        mContext.getContentResolver());
                // The manager is taken from the context that owns the target display, so the
                // window lands on that display and removeView later uses the same manager.
                if (mWindowContext != null) {
                    mWindowManager = mWindowContext.getSystemService(WindowManager.class);
                } else {
                    mWindowManager =
                            (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                }
                mWindowManager.addView(mFloatingWindowView, params);
                // The auto-remove timer is started only after addView succeeds; removeView cancels
                // it.
                mCountDownTimer =
                        new CountDownTimer(TIMEOUT_LCD_TEST_MILLIS, PER_SECOND_MILLIS) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                Log.i(TAG, "time's up, auto remove");
                                removeView();
                            }
                        }.start();
            } catch (Exception e) {
                // Any failure clears all view references and the window context, so the next call
                // rebuilds the overlay from scratch.
                Log.i(TAG, e.getMessage());
                mFloatingWindowView = null;
                mTopView = null;
                mMiddleView = null;
                mBottomView = null;
                mWindowContext = null;
            }
        }
    }

    private void removeView() {
        // Does nothing when no overlay is held, so repeated calls from the timer, the key
        // combination or command 24 do no harm.
        if (null != mFloatingWindowView) {
            try {
                if (null != mCountDownTimer) {
                    mCountDownTimer.cancel();
                }
                // Only an attached overlay is detached; one that was built but is not attached is
                // just dropped.
                if (mFloatingWindowView.isAttachedToWindow()) {
                    mWindowManager.removeView(mFloatingWindowView);
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            } finally {
                // In finally, so the system UI is restored, the key flags are cleared and the
                // references are nulled even if detaching throws; the next addView then builds a
                // fresh overlay.
                SystemUiVisibilityManager.getInstance().resetSystemUiElement(mContext.getContentResolver());
                mVolumeKeyDown = false;
                mVolumeKeyUp = false;
                mFloatingWindowView = null;
                mTopView = null;
                mMiddleView = null;
                mBottomView = null;
                mWindowContext = null;
            }
        }
    }

    private boolean showExternalImage() {
        boolean ready = false;

        // Attaches the overlay on demand, so the image can be shown without first sending command
        // 18.
        if (null == mFloatingWindowView || !mFloatingWindowView.isAttachedToWindow()) {
            addView();
        }

        try {
            // Only the top-level entries of the external storage directory are scanned; listFiles
            // returns null when the path is not a readable directory, and the null check then
            // leaves ready false.
            File[] files
                    = EngineerEnvironment.getExternalStorageDirFile().listFiles();
            if (null != files) {
                for (File file : files) {
                    // The first regular file whose name starts with lcd_check wins and the loop
                    // stops; listFiles order is unspecified, so which of several matches is used
                    // is not fixed.
                    if (file.isFile() && file.getName().startsWith("lcd_check")) {
                        Drawable drawable
                                = BitmapDrawable.createFromPath(file.getAbsolutePath());
                        mTopView.setVisibility(View.VISIBLE);
                        mMiddleView.setVisibility(View.GONE);
                        mBottomView.setVisibility(View.GONE);
                        mTopView.setBackground(drawable);
                        ready = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return ready;
    }

    private void doShowLcdColor(int type, int color) {

        // Attaches on demand, so a color command works without command 18; if attaching fails the
        // field stays null and nothing is drawn.
        if (null == mFloatingWindowView || !mFloatingWindowView.isAttachedToWindow()) {
            addView();
        }
        if (null == mFloatingWindowView) {
            return;
        }

        // MIX shows red, green and blue bands from top to bottom; how much of the screen each band
        // takes comes from the layout.
        if (type == LCD_COLOR_TYEP_MIX) {
            mTopView.setVisibility(View.VISIBLE);
            mMiddleView.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            mTopView.setBackgroundColor(COLOR_RED_FULL);
            mMiddleView.setBackgroundColor(COLOR_GREEN_FULL);
            mBottomView.setBackgroundColor(COLOR_BLUE_FULL);
        } else if (type == LCD_COLOR_TYEP_PICTURE) {
            mTopView.setVisibility(View.VISIBLE);
            mMiddleView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            // The gradient bitmap is sized to mContext's display metrics in pixels, so a 1080 x
            // 2400 report gives a 1080 x 2400 image stretched over the top view.
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            Bitmap image = GreyScaleImageFactory.getVerticalGreyScaleImage(metrics.widthPixels, metrics.heightPixels);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), image);
            mTopView.setBackground(bitmapDrawable);
        } else if (type == LCD_COLOR_TYEP_PICTURE_FRUIT) {
            mTopView.setVisibility(View.VISIBLE);
            mMiddleView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            mTopView.setBackgroundResource(R.drawable.img_resource_01);
        } else if (type == LCD_COLOR_TYEP_PICTURE_VERTICAL) {
            mTopView.setVisibility(View.VISIBLE);
            mMiddleView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            DisplayMetrics metricsHorizontal = mContext.getResources().getDisplayMetrics();
            Bitmap imageHorizontal = GreyScaleImageFactory.getHorizontalGreyScaleImage(metricsHorizontal.widthPixels, metricsHorizontal.heightPixels);
            BitmapDrawable bitmapDrawableHorizontal = new BitmapDrawable(mContext.getResources(), imageHorizontal);
            mTopView.setBackground(bitmapDrawableHorizontal);
        } else {
            mTopView.setVisibility(View.VISIBLE);
            mMiddleView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            mTopView.setBackgroundColor(color);
        }

    }

    /**
     * Does not lock the device: it turns off eye protection, writes the default display level for
     * the current user, and resets the color-temperature mode where that is supported.
     */
    private void lockScreen() {
        EyeProtect.setEyeProtectEnable(mContext.getContentResolver(), false);

        Settings.System.putFloatForUser(mContext.getContentResolver(),
                OPLUS_DISPLAY_LEVEL, COLOR_TEMPERATURE_LEVEL_DEFAULT, UserHandle.USER_CURRENT);

        if (OplusDisplayFeature.isDisplayColorTemperatureSupport()) {
            ContentResolver cr = mContext.getContentResolver();
            // The mode is written only when the stored value is not 0; an absent setting reads as
            // -1 and is therefore written as 0.
            int mode = Settings.System.getInt(cr, OPLUS_RGB_MODE, INVALID_RGB_MODE);
            if (mode != RGB_MODE_DEFAULT) {
                Settings.System.putInt(cr, OPLUS_RGB_MODE, RGB_MODE_DEFAULT);
            }
        }
    }
}
