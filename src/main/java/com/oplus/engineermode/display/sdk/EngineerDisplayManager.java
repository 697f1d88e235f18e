package com.oplus.engineermode.display.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.utils.Log;

import java.util.Objects;

/**
 * Display facts the tests need: which panel is on, the display sizes, and switching between the
 * main (inner) and sub (outer) panel on fold and dual-panel devices.
 * <p>
 * The panel in use is the global setting "oplus_system_folding_mode", which the system updates
 * when the device is folded or unfolded and which tests watch for that change. Its value is the
 * ordinal of the DisplayState in use: 0 main display on (unfolded), 1 sub display on (folded),
 * 2 both on. A device without it has only its main display on.
 */
public class EngineerDisplayManager {
    private static final String TAG = "EngineerDisplayManager";

    private static final String OPLUS_SYSTEM_FOLDING_MODE = "oplus_system_folding_mode";
    private static final String FEATURE_HARDWARE_TYPE_FOLD = "oplus.hardware.type.fold";
    private static final String DISPLAY_CATEGORY_ALL_INCLUDING_DISABLED =
            "android.hardware.display.category.ALL_INCLUDING_DISABLED";
    private static final int FOLDING_MODE_NOT_SAVED = Integer.MIN_VALUE;

    /**
     * The folding mode found before the first switch, put back by RESET_DISPLAY_STATE.
     */
    private static int sSavedFoldingMode = FOLDING_MODE_NOT_SAVED;

    /**
     * @return the display state in use; MAIN_DISPLAY_ON when the setting is missing or unknown.
     */
    public static DisplayState getDisplayStateSetting(Context context) {
        int mode = Settings.Global.getInt(context.getContentResolver(), OPLUS_SYSTEM_FOLDING_MODE,
                DisplayState.MAIN_DISPLAY_ON.ordinal());
        if (mode >= 0 && mode < DisplayState.RESET_DISPLAY_STATE.ordinal()) {
            return DisplayState.values()[mode];
        }
        return DisplayState.MAIN_DISPLAY_ON;
    }

    /**
     * Switches to the given panel state. The first switch remembers the state found, and
     * RESET_DISPLAY_STATE goes back to it.
     */
    public static synchronized void switchDisplayState(Context context, DisplayState state) {
        Log.i(TAG, "switchDisplayState " + state);
        if (state == null) {
            return;
        }
        if (state == DisplayState.RESET_DISPLAY_STATE) {
            if (sSavedFoldingMode != FOLDING_MODE_NOT_SAVED) {
                Settings.Global.putInt(context.getContentResolver(), OPLUS_SYSTEM_FOLDING_MODE,
                        sSavedFoldingMode);
                sSavedFoldingMode = FOLDING_MODE_NOT_SAVED;
            }
            return;
        }
        if (sSavedFoldingMode == FOLDING_MODE_NOT_SAVED) {
            sSavedFoldingMode = getDisplayStateSetting(context).ordinal();
        }
        Settings.Global.putInt(context.getContentResolver(), OPLUS_SYSTEM_FOLDING_MODE,
                state.ordinal());
    }

    public static boolean isDefaultDisplayOn(Context context) {
        DisplayState state = getDisplayStateSetting(context);
        return state == DisplayState.MAIN_DISPLAY_ON || state == DisplayState.BOTH_DISPLAY_ON;
    }

    public static boolean isSubDisplayOn(Context context) {
        DisplayState state = getDisplayStateSetting(context);
        return state == DisplayState.SUB_DISPLAY_ON || state == DisplayState.BOTH_DISPLAY_ON;
    }

    /**
     * @return true when the panel of that id is on; false for an unknown id.
     */
    public static boolean isDisplayOn(Context context, DisplayID displayID) {
        if (displayID == DisplayID.MAIN_DISPLAY_ID) {
            return isDefaultDisplayOn(context);
        } else if (displayID == DisplayID.SUB_DISPLAY_ID) {
            return isSubDisplayOn(context);
        }
        return false;
    }

    /**
     * @return the full size of the default display in its current mode and rotation, in pixels.
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        Display display = MultiScreenAdapter.getDefaultDisplay(context);
        if (display != null) {
            display.getRealSize(size);
        }
        return size;
    }

    /**
     * @return the panel's native resolution (the largest mode of the default display) in its
     *         natural portrait orientation, or null when it cannot be read.
     */
    public static Point getPhysicalDisplaySize(Context context) {
        Display display = MultiScreenAdapter.getDefaultDisplay(context);
        if (display == null) {
            return null;
        }
        Display.Mode[] modes = display.getSupportedModes();
        if (modes == null || modes.length == 0) {
            return null;
        }
        int width = 0;
        int height = 0;
        for (Display.Mode mode : modes) {
            if ((long) mode.getPhysicalWidth() * mode.getPhysicalHeight()
                    > (long) width * height) {
                width = mode.getPhysicalWidth();
                height = mode.getPhysicalHeight();
            }
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new Point(Math.min(width, height), Math.max(width, height));
    }

    /**
     * Ratio between the panel's native width and the display's current width: values given in
     * native panel pixels are divided by it to place them at the current resolution. 1 when
     * either size is unknown.
     */
    public static float getDisplayTransferRatio(Context context) {
        Point physical = getPhysicalDisplaySize(context);
        Point current = getDisplaySize(context);
        int currentWidth = Math.min(current.x, current.y);
        if (physical == null || physical.x <= 0 || currentWidth <= 0) {
            return 1.0f;
        }
        return (float) physical.x / currentWidth;
    }

    /**
     * Shows content on the secondary display of a device whose second panel is its own logical
     * display (a "remapped" display). A subclass builds its views in showToSecondaryDisplay.
     */
    public abstract static class MultiScreenAdapter {

        protected MultiScreenAdapter() {
        }

        public abstract void showToSecondaryDisplay();

        public abstract void updateSecondaryDisplay();

        public abstract void hideToSecondaryDisplay();

        /**
         * Suffix for the log tag of the adapter, telling its lines from the main screen's.
         */
        protected String getSubTagSuffix() {
            return "[" + getClass().getSimpleName() + "@secondary]";
        }

        /**
         * Inflates the layout and adds it as an overlay window on the secondary display.
         *
         * @return the view added, or null when there is no secondary display or adding failed
         */
        protected View addViewToSecondaryDisplay(Context context, int layoutResId,
                WindowManager.LayoutParams layoutParams) {
            Display display = getSecondaryDisplay(context);
            if (display == null) {
                Log.w(TAG, "no secondary display");
                return null;
            }
            try {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                Context windowContext = context.createDisplayContext(display)
                        .createWindowContext(layoutParams.type, null);
                View view = LayoutInflater.from(windowContext).inflate(layoutResId, null);
                WindowManager windowManager = windowContext.getSystemService(WindowManager.class);
                windowManager.addView(view, layoutParams);
                return view;
            } catch (RuntimeException e) {
                Log.e(TAG, "addViewToSecondaryDisplay failed: " + e.getMessage());
            }
            return null;
        }

        /**
         * Removes a view added by addViewToSecondaryDisplay.
         */
        protected void removeViewFromSecondaryDisplay(Context context, View view) {
            if (view == null) {
                return;
            }
            try {
                WindowManager windowManager =
                        view.getContext().getSystemService(WindowManager.class);
                if (windowManager == null) {
                    windowManager = context.getSystemService(WindowManager.class);
                }
                windowManager.removeViewImmediate(view);
            } catch (RuntimeException e) {
                Log.e(TAG, "removeViewFromSecondaryDisplay failed: " + e.getMessage());
            }
        }

        /**
         * @return true when the device has a secondary display of its own next to the default
         *         one (the second panel remapped to a separate logical display).
         */
        public static boolean isRemapDisplay() {
            Context context = ActivityThread.currentApplication();
            return context != null && getSecondaryDisplay(context) != null;
        }

        /**
         * @return true on a foldable device.
         */
        public static boolean isFoldingScreenDevice() {
            return OplusFeatureConfigManager.hasFeature(FEATURE_HARDWARE_TYPE_FOLD);
        }

        /**
         * @return true while the device is folded, so its sub display is the one in use.
         */
        public static boolean isFoldModeState(Context context) {
            return getDisplayStateSetting(context) == DisplayState.SUB_DISPLAY_ON;
        }

        public static Display getDefaultDisplay(Context context) {
            DisplayManager displayManager = context.getSystemService(DisplayManager.class);
            return displayManager == null ? null
                    : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }

        /**
         * @return the non-default display named like the default one (the second built-in
         *         panel), disabled ones included; null when there is none.
         */
        public static Display getSecondaryDisplay(Context context) {
            DisplayManager displayManager = context.getSystemService(DisplayManager.class);
            if (displayManager == null) {
                return null;
            }
            Display defaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (defaultDisplay == null) {
                return null;
            }
            for (Display display : displayManager.getDisplays(
                    DISPLAY_CATEGORY_ALL_INCLUDING_DISABLED)) {
                if (display.getDisplayId() != Display.DEFAULT_DISPLAY
                        && Objects.equals(display.getName(), defaultDisplay.getName())) {
                    return display;
                }
            }
            return null;
        }
    }
}
