package com.oplus.engineermode.utils;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Hides the system UI over a test screen or test overlay: the status and navigation bars (a swipe
 * shows them for a moment) and, for screens whose content is measured, the heads-up notifications
 * that would pop over it. resetSystemUiElement puts the heads-up setting back as it was.
 */
public class SystemUiVisibilityManager {
    private static final String TAG = "SystemUiVisibilityManager";

    /**
     * Global setting: 1 lets notifications pop up over the foreground window, 0 keeps them in the
     * shade.
     */
    private static final String HEADS_UP_NOTIFICATIONS_ENABLED = "heads_up_notifications_enabled";
    private static final int HEADS_UP_OFF = 0;
    private static final int HEADS_UP_ON = 1;
    private static final int SETTING_NOT_SAVED = Integer.MIN_VALUE;

    private static final int LEGACY_HIDE_ALL_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static volatile SystemUiVisibilityManager sInstance;

    /**
     * The heads-up value found before the first hide; SETTING_NOT_SAVED while nothing is to be
     * restored. Repeated hides keep the first saved value.
     */
    private int mSavedHeadsUpSetting = SETTING_NOT_SAVED;

    private SystemUiVisibilityManager() {
    }

    public static SystemUiVisibilityManager getInstance() {
        if (sInstance == null) {
            synchronized (SystemUiVisibilityManager.class) {
                if (sInstance == null) {
                    sInstance = new SystemUiVisibilityManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Hides the bars and the heads-up notifications.
     */
    public void hideSystemUiElement(WindowInsetsController controller, View view,
            ContentResolver resolver) {
        hideSystemUiElement(controller, view, resolver, true);
    }

    /**
     * Hides the status and navigation bars.
     *
     * @param controller        insets controller of the window; when null (a view not yet
     *                          attached) the view's flags are set and apply once it attaches
     * @param view              the window's root view
     * @param resolver          resolver for the heads-up setting
     * @param disableHeadsUp    also keep notifications from popping over the window
     */
    public synchronized void hideSystemUiElement(WindowInsetsController controller, View view,
            ContentResolver resolver, boolean disableHeadsUp) {
        hideBars(controller, view, WindowInsets.Type.statusBars()
                | WindowInsets.Type.navigationBars());
        if (disableHeadsUp && resolver != null) {
            try {
                int current = Settings.Global.getInt(resolver, HEADS_UP_NOTIFICATIONS_ENABLED,
                        HEADS_UP_ON);
                if (mSavedHeadsUpSetting == SETTING_NOT_SAVED) {
                    mSavedHeadsUpSetting = current;
                }
                if (current != HEADS_UP_OFF) {
                    Settings.Global.putInt(resolver, HEADS_UP_NOTIFICATIONS_ENABLED, HEADS_UP_OFF);
                }
            } catch (Exception e) {
                Log.w(TAG, "disable heads up failed: " + e.getMessage());
            }
        }
    }

    /**
     * Hides the status bar.
     *
     * @param hideNavigationBar also hide the navigation bar
     */
    public void hideStatusBarElement(WindowInsetsController controller, View view,
            boolean hideNavigationBar) {
        int types = WindowInsets.Type.statusBars();
        if (hideNavigationBar) {
            types |= WindowInsets.Type.navigationBars();
        }
        hideBars(controller, view, types);
    }

    /**
     * Restores the heads-up setting changed by hideSystemUiElement. The bars come back by
     * themselves once the window leaves the front.
     */
    public synchronized void resetSystemUiElement(ContentResolver resolver) {
        if (mSavedHeadsUpSetting == SETTING_NOT_SAVED || resolver == null) {
            return;
        }
        try {
            Settings.Global.putInt(resolver, HEADS_UP_NOTIFICATIONS_ENABLED, mSavedHeadsUpSetting);
        } catch (Exception e) {
            Log.w(TAG, "restore heads up failed: " + e.getMessage());
        }
        mSavedHeadsUpSetting = SETTING_NOT_SAVED;
    }

    private void hideBars(WindowInsetsController controller, View view, int types) {
        if (controller == null && view != null) {
            controller = view.getWindowInsetsController();
        }
        if (controller != null) {
            controller.setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(types);
        } else if (view != null) {
            int flags = LEGACY_HIDE_ALL_FLAGS;
            if ((types & WindowInsets.Type.navigationBars()) == 0) {
                flags &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
        } else {
            Log.w(TAG, "no window to hide system bars on");
        }
    }
}
