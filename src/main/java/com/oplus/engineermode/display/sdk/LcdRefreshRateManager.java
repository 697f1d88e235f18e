package com.oplus.engineermode.display.sdk;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.Display;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

import java.util.Locale;

/**
 * Present the class which is used for managing and testing the refresh rate of LCD.
 */
public class LcdRefreshRateManager {
    private static final String TAG = "LcdRefreshRateManager";

    /**
     * Mode codes stored under SCREEN_REFRESH_RATE_KEY. The DISPLAY_REFRESH_RATE_* constants are Hz
     * values compared against display modes; for example, code 3 pairs with 120 Hz.
     */
    public static final int REFRESH_RATE_AUTO = 0;
    public static final int REFRESH_RATE_90HZ = 1;
    public static final int REFRESH_RATE_45HZ = 2;
    public static final int REFRESH_RATE_60HZ = 2;
    public static final int DISPLAY_REFRESH_RATE_45HZ = 45;
    public static final int DISPLAY_REFRESH_RATE_60HZ = 60;
    public static final int DISPLAY_REFRESH_RATE_90HZ = 90;
    public static final int REFRESH_RATE_120HZ = 3;
    public static final int DISPLAY_REFRESH_RATE_120HZ = 120;

    private static final String ADFR_FACTORY_MODE_KEY = "adfr_factory_mode";
    private static final int ADFR_FACTORY_MODE_IN = 1;
    private static final int ADFR_FACTORY_MODE_OUT = 0;
    private static final String SCREEN_REFRESH_RATE_KEY = "oplus_customize_screen_refresh_rate";
    private static final String OPLUS_SCREEN_MODE = "oplusscreenmode";
    private static final String FPS_INTERFACE = "com.oplus.vrr.IOPlusRefreshRate";
    /**
     * Transaction code sent in disableADFRState. It must match the code the receiving service
     * expects.
     */
    private static final int NOTIFY_DISABLE_ADFR_AND_OTI_MODE_NUM = 26;

    /**
     * Check ADFRFactory mode setting is ON or OFF.
     *
     * @param context Context
     * @return true if ADFRFactory mode is ON, false if ADFRFactory mode is OFF
     */
    public static boolean isInADFRFactoryMode(Context context) {
        // Only 1 counts as in factory mode; a missing key reads as out.
        return ADFR_FACTORY_MODE_IN == Settings.System.getInt(context.getContentResolver(),
                ADFR_FACTORY_MODE_KEY, ADFR_FACTORY_MODE_OUT);
    }

    /**
     * Switch ADFRFactory mode setting ON or OFF.
     *
     * @param context Context
     * @param state ADFRFactory mode setting to set
     */
    public static boolean switchADFRFactoryMode(Context context, boolean state) {
        Log.e(TAG, "switchADFRFactoryMode state = " + state);
        // Returns the putInt result, which is false when the value was not stored.
        return state
                ? Settings.System.putInt(context.getContentResolver(),
                ADFR_FACTORY_MODE_KEY, ADFR_FACTORY_MODE_IN)
                : Settings.System.putInt(context.getContentResolver(),
                ADFR_FACTORY_MODE_KEY, ADFR_FACTORY_MODE_OUT);
    }

    public static boolean isDisplayRefreshRate45HZSupport(Context context) {
        return isDisplayRefreshRateSupport(context, DISPLAY_REFRESH_RATE_45HZ);
    }

    public static boolean isDisplayRefreshRate60HZSupport(Context context) {
        return isDisplayRefreshRateSupport(context, DISPLAY_REFRESH_RATE_60HZ);
    }

    public static boolean isDisplayRefreshRate90HZSupport(Context context) {
        return isDisplayRefreshRateSupport(context, DISPLAY_REFRESH_RATE_90HZ);
    }

    public static boolean isDisplayRefreshRate120HZSupport(Context context) {
        return isDisplayRefreshRateSupport(context, DISPLAY_REFRESH_RATE_120HZ);
    }

    public static boolean isDisplayRefreshRateSupport(Context context, int refreshRate) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            // Only display id 0, the default display, is checked.
            Display display = displayManager.getDisplay(0);
            if (display != null) {
                Display.Mode[] modes = display.getSupportedModes();
                if (modes != null) {
                    for (Display.Mode mode : modes) {
                        // Mode rates are floats, so they match within 0.1 Hz rather than by
                        // equality; a mode reporting 120.02 Hz matches 120.
                        if (Math.abs(mode.getRefreshRate() - refreshRate) < 0.1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Query the LCM frequency setting.
     *
     * @param context Context
     * @return the stored rate mode, defaulting to the highest supported one, or 0 if context is null.
     */
    public static int queryLCMFrequencySetting(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return 0;
        }

        // Fallback used only when the key is unset: 120 Hz mode if supported, otherwise 90 Hz,
        // otherwise auto. A stored value always takes precedence.
        int refreshRateType = REFRESH_RATE_AUTO;
        if (isDisplayRefreshRate120HZSupport(context)) {
            refreshRateType = REFRESH_RATE_120HZ;
        } else if (isDisplayRefreshRate90HZSupport(context)) {
            refreshRateType = REFRESH_RATE_90HZ;
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                SCREEN_REFRESH_RATE_KEY, refreshRateType);
    }

    /**
     * Get max lcm refresh rate.
     *
     * @param context Context
     * @return REFRESH_RATE_XXXHZ or 0 otherwise.
     */
    public static int maxLCMFrequencySetting(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return 0;
        }

        int refreshRateType = REFRESH_RATE_AUTO;
        // Same selection as the default in queryLCMFrequencySetting, but the stored setting is
        // never read.
        if (isDisplayRefreshRate120HZSupport(context)) {
            refreshRateType = REFRESH_RATE_120HZ;
        } else if (isDisplayRefreshRate90HZSupport(context)) {
            refreshRateType = REFRESH_RATE_90HZ;
        }
        return refreshRateType;
    }

    /**
     * Update LCM refresh rate settings.
     *
     * @param context Context
     * @param rate the rate can be 0,1,2,3
     *             (which is REFRESH_RATE_AUTO, REFRESH_RATE_90HZ, REFRESH_RATE_45HZ, REFRESH_RATE_120HZ)
     */
    public static void updateLCMFrequencySetting(Context context, int rate) {
        Log.i(TAG, String.format(Locale.US, "updateLCMFrequencySetting rate mode=%d", rate));

        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        // Only the four mode codes are written; anything else returns without touching the
        // setting. REFRESH_RATE_60HZ shares the value 2 and so passes as the same code.
        if (rate != REFRESH_RATE_AUTO && rate != REFRESH_RATE_90HZ
                && rate != REFRESH_RATE_45HZ && rate != REFRESH_RATE_120HZ) {
            Log.e(TAG, "not support rate, do nothing");
            return;
        }
        Settings.Secure.putInt(context.getContentResolver(), SCREEN_REFRESH_RATE_KEY, rate);
    }

    /**
     * Read the LCM refresh rate mode setting.
     *
     * @param context Context
     * @return the stored rate mode, or REFRESH_RATE_AUTO if not set.
     */
    public static int achieveLCMFrequency(Context context) {
        // context must be non-null, because it is dereferenced directly.
        return Settings.Secure.getInt(context.getContentResolver(),
                SCREEN_REFRESH_RATE_KEY, 0);
    }

    /**
     * Set LCM refresh rate settings.
     *
     * @param context Context
     * @param open enable setting refresh rate or not
     * @param rate the rate can be 0,1,2,3
     *             (which is REFRESH_RATE_AUTO, REFRESH_RATE_90HZ, REFRESH_RATE_45HZ, REFRESH_RATE_120HZ)
     */
    public static void setLCMFrequency(Context context, boolean open, int rate) {
        Log.i(TAG, "setLCMFrequency rate = " + rate + ", open = " + open);

        if (context == null) {
            Log.e(TAG, "invalid context");
            return;
        }

        // Only context is checked; rate is passed on as given.
        enterPSModeOnRate(open, rate);
    }

    /**
     * Enter PS mode on rate.
     *
     * @param enter the PS mode need to enter.
     * @param rate the rate need to update.
     */
    public static void enterPSModeOnRate(boolean enter, int rate) {
        // The service is reached by reflecting on the stub class name. A missing service, class or
        // method surfaces only as a logged exception, and the call then does nothing.
        try {
            String name = OPLUS_SCREEN_MODE;
            IBinder binder = ServiceManagerWrapper.getService(name);
            Class<?> clsStub = Class.forName("com.oplus.screenmode.IOplusScreenMode$Stub");
            Object iInterface = clsStub.getMethod("asInterface",
                    new Class<?>[]{IBinder.class}).invoke(null, new Object[]{binder});
            iInterface.getClass().getDeclaredMethod("enterPSModeOnRateWithToken",
                    new Class<?>[]{boolean.class, int.class, IBinder.class})
                    .invoke(iInterface, new Object[]{enter, rate, new Binder()});
            Log.v(TAG, "enterPSModeOnRateWithToken enter:" + enter + " rate:" + rate);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Disable ADFR State.
     *
     * @param disable disable ADFR state.
     */
    public static void disableADFRState(boolean disable) {
        Parcel data = Parcel.obtain();
        try {
            IBinder binder = ServiceManager.getService("oplus_vrr_service");
            if (binder == null) {
                Log.d(TAG, "setADFRState service not found");
                return;
            }
            data.writeInterfaceToken(FPS_INTERFACE);
            // Sends 3 to disable and 0 to re-enable; REFRESH_RATE_AUTO is used here only for its
            // value 0.
            data.writeInt(disable ? 3 : REFRESH_RATE_AUTO);
            // Flag 1 is FLAG_ONEWAY, so no reply is requested and the call does not wait for the
            // service.
            binder.transact(NOTIFY_DISABLE_ADFR_AND_OTI_MODE_NUM, data, null, 1);
            Log.d(TAG, "setADFRState state = " + disable);
        } catch (RemoteException e) {
            Log.d(TAG, "setAdFRState error: " + e.toString());
        } finally {
            data.recycle();
        }
    }

    /**
     * Get current refresh rate.
     *
     * @param context Context
     * @return current refresh rate.
     */
    public static int getCurrentRefreshRate(Context context) {
        // context must be non-null, because it is dereferenced directly.
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            Display display = displayManager.getDisplay(0);
            if (display != null) {
                Log.d(TAG, "mDisplay.getMode().getRefreshRate() = " + display.getMode().getRefreshRate());
                // The cast truncates toward zero, so 59.94 Hz reports as 59; with no display
                // manager or default display the result is 0.
                return (int) display.getMode().getRefreshRate();
            }
        }
        return 0;
    }
}
