/*
 * Switches the default display's timing (display mode), refresh rate and color mode by sending raw
 * transactions to the SurfaceFlinger binder, and restores the values captured at init.
 * displayTimingAndColorModeInit must run first. It looks up the SurfaceFlinger service, records
 * the display's color modes and refresh rates with their current values, and copies
 * SurfaceControl's supported display modes and active mode id. All state lives in static fields
 * shared by every caller, so a later init overwrites the defaults the reset methods return to.
 * setRefreshRateByMode rereads the active mode on each call and picks a mode of the same
 * resolution whose rate is close to the request.
 */
package com.oplus.engineermode.display.lcd.base;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.Display;
import android.view.DisplayAddress;
import android.view.DisplayInfo;
import android.view.SurfaceControl;

import com.oplus.engineermode.utils.Log;

import java.util.Arrays;

public class LcdTimingColorModeManager {
    /**
     * Tolerance in Hz for matching a requested rate against a mode's vsync rate; 89.95 matches a
     * 90 Hz mode, while 89.8 does not.
     */
    public static final float RATE_DIFF_MAX = 0.1f;
    private static final String TAG = "LcdTimingColorModeManager";

    private static final String SURFACE_FLINGER = "SurfaceFlinger";
    /* SurfaceFlinger transaction code to set the active config */
    private static final int SURFACE_FLINGER_TRANSACTION_SET_ACITVE_CONFIG = 1035;
    private static final int SURFACE_FLINGER_TRANSACTION_SET_COLOR_MODE = 1023;
    /**
     * Set once by init and reused afterward; setActiveConfig and setColorMode dereference it, so
     * they need init to have run first.
     */
    private static IBinder mSurfaceFlinger;
    /**
     * Starts as an empty array, so the getters return an empty array rather than null before init.
     */
    private static int[] colorModes = new int[0];
    private static int colorModeCount;
    private static int defColorMode;
    private static float[] refreshRates = new float[0];
    /**
     * Used by resetRefreshRate; the value 60 remains if init never reached the display.
     */
    private static float defaultRefreshRate = 60;
    private static int refreshRateCount;

    /**
     * Copy of SurfaceControl's supported modes taken at init; it stays null when dynamic info
     * could not be read.
     */
    private static SurfaceControl.DisplayMode[] mSfDisplayModes;

    private static int defTimingID;
    private static int timingCount;
    private static SurfaceControl.DynamicDisplayInfo dynamicInfo;
    /**
     * A value of 0 means not yet resolved; it is resolved once from the display address and reused
     * afterward.
     */
    private static long physicalDisplayId;

    private static DisplayManager mDisplayManager;
    private static Display mDisplay;

    public static void setActiveConfig(int timingId) {
        // The parcel is recycled in finally, so it goes back to the pool whether or not the
        // transaction throws.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        data.writeInt(timingId);
        Log.d(TAG, "setActiveConfig " + timingId);
        try {
            // Sends the mode id with no reply parcel; failures are only logged, so callers get no
            // sign that the switch did not happen.
            mSurfaceFlinger.transact(SURFACE_FLINGER_TRANSACTION_SET_ACITVE_CONFIG, data, null, 0);
        } catch (RemoteException ex) {
            Log.e(TAG, "Failed to switch display timing", ex);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Failed to switch display timing for wrong argument", ex);
        } finally {
            data.recycle();
        }
    }

    /**
     * Sends the color mode to SurfaceFlinger the way setActiveConfig sends a timing.
     */
    public static void setColorMode(int colorMode) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.ui.ISurfaceComposer");
        data.writeInt(colorMode);
        Log.d(TAG, "setColorMode " + colorMode);
        try {
            // Unlike setActiveConfig, this method catches only RemoteException.
            mSurfaceFlinger.transact(SURFACE_FLINGER_TRANSACTION_SET_COLOR_MODE, data, null, 0);
        } catch (RemoteException ex) {
            Log.e(TAG, "Failed to switch color mode", ex);
        } finally {
            data.recycle();
        }
    }

    /**
     * Back to the timing and color mode that were active at init.
     */
    public static void resetTiming() {
        // defTimingID is the active mode id captured at init, and it is 0 before init.
        setActiveConfig(defTimingID);
    }

    public static void resetColorMode() {
        setColorMode(defColorMode);
    }

    public static int[] getSupportedColorModes() {
        return colorModes;
    }

    public static void setRefreshRateByMode(float rate) {
        // Rereads dynamic info so the active mode reflects any switch made since init.
        initDynamicInfo();
        if (dynamicInfo != null) {
            // get current display mode
            int curModeId = dynamicInfo.activeDisplayModeId;
            // If the active id is not among the init-time modes, an empty DisplayMode comes back,
            // and its zero width and height match no real mode, so nothing is set.
            SurfaceControl.DisplayMode curModeInfo = getSCDisplayModeById(curModeId);
            int curWidth = curModeInfo.width;
            int curHeight = curModeInfo.height;
            Log.d(TAG, "curModeId = " + curModeId + ", width = " + curWidth + ", height = " + curHeight);
            for (SurfaceControl.DisplayMode mode : mSfDisplayModes) {
                // Picks the first mode within RATE_DIFF_MAX of rate at the current resolution,
                // skipping the active one. Example: with the active mode at 60 Hz and 1080 × 2400,
                // a rate of 90 picks the 90 Hz mode of that size; if the active mode already runs
                // at 90 Hz, no call is made.
                if ((Math.abs(mode.vsyncRate - rate) < RATE_DIFF_MAX) && (mode.id != curModeId) && (mode.width == curWidth) && (mode.height == curHeight)) {
                    Log.d(TAG, "Set refresh rate : " + (int) rate + "Hz " + "resolution : " + curWidth + " × " + curHeight);
                    setActiveConfig(mode.id);
                    return;
                }
            }
        }
    }

    private static SurfaceControl.DisplayMode getSCDisplayModeById(int modeId) {
        for (SurfaceControl.DisplayMode mode : mSfDisplayModes) {
            if (modeId == mode.id) {
                return mode;
            }
        }
        return new SurfaceControl.DisplayMode();
    }

    public static void displayTimingAndColorModeInit(Context ctx) {
        if (mSurfaceFlinger == null) {
            mSurfaceFlinger = ServiceManager.getService(SURFACE_FLINGER);
        }
        // The display fields are read again on every init call, so the defaults reflect the
        // display state at the latest init.
        mDisplayManager = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
        if (mDisplayManager != null) {
            mDisplay = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (mDisplay != null) {
                DisplayInfo info = new DisplayInfo();
                // Mode data is gathered only when display info is available; color modes and
                // refresh rates are read either way.
                if (mDisplay.getDisplayInfo(info)) {
                    initSurfaceFlingerSupportModes(info);
                }
                colorModes = mDisplay.getSupportedColorModes();
                colorModeCount = colorModes.length;
                defColorMode = mDisplay.getColorMode();
                refreshRates = mDisplay.getSupportedRefreshRates();
                defaultRefreshRate = mDisplay.getRefreshRate();
                refreshRateCount = refreshRates.length;
                Log.d(TAG, "mDisplay.getUniqueId() = " + mDisplay.getUniqueId() + ", mDisplay.getName() = " + mDisplay.getName());
                Log.d(TAG, "total color mode count = " + colorModeCount + " default color mode = " + defColorMode);
                Log.d(TAG, "total refresh rate count = " + refreshRateCount + " default refresh rate = " + defaultRefreshRate);
                for (int mode : colorModes) {
                    Log.d(TAG, "supported color mode : " + mode);
                }
                for (float rate : refreshRates) {
                    Log.d(TAG, "supported refresh rate : " + rate);
                }
            }
        }
    }

    private static void initDynamicInfo() {
        dynamicInfo = SurfaceControl.getDynamicDisplayInfo(physicalDisplayId);
    }

    private static void initDynamicInfo(DisplayInfo info) {
        // Resolved only once; a non-physical address leaves it at 0, and the lookup below then
        // queries id 0.
        if (physicalDisplayId == 0) {
            if (info.address instanceof DisplayAddress.Physical) {
                DisplayAddress.Physical physical = (DisplayAddress.Physical) info.address;
                physicalDisplayId = physical.getPhysicalDisplayId();
            }
            Log.d(TAG, "physicalDisplayId = " + physicalDisplayId);
        }
        initDynamicInfo();
    }

    private static void initSurfaceFlingerSupportModes(DisplayInfo info) {
        initDynamicInfo(info);
        if (dynamicInfo == null) {
            Log.d(TAG, "initSurfaceFlingerSupportModes dynamicInfo == null");
            return;
        }
        defTimingID = dynamicInfo.activeDisplayModeId;
        // mSfDisplayModes keeps the init-time list, while later rereads of dynamicInfo in
        // setRefreshRateByMode update only the active mode id.
        mSfDisplayModes = Arrays.copyOf(dynamicInfo.supportedDisplayModes, dynamicInfo.supportedDisplayModes.length);
        timingCount = mSfDisplayModes.length;
        Log.d(TAG, "total timing count = " + timingCount + " default timing id = " + defTimingID);
        for (SurfaceControl.DisplayMode mode : mSfDisplayModes) {
            Log.d(TAG, "supported timing :" + mode.id);
        }
    }

    /**
     * Goes back to the refresh rate the display had when init ran.
     */
    public static void resetRefreshRate() {
        // Goes through setRefreshRateByMode, so no switch is sent if the current mode already runs
        // at the default rate.
        setRefreshRateByMode(defaultRefreshRate);
    }

    public static float[] getSupportedRefreshRates() {
        return refreshRates;
    }

    /**
     * The refresh rate the default display had when init ran; init runs first if it has not.
     */
    public static float getDefaultRate(Context ctx) {
        // A null mDisplay means init has not yet found the default display, so init is tried again
        // here.
        if (mDisplay == null) {
            displayTimingAndColorModeInit(ctx);
        }
        return defaultRefreshRate;
    }

    /**
     * @return list of modes available for main display
     */
    public static SurfaceControl.DisplayMode[] getModes() {
        // Returns the stored array itself, which is null before a successful init.
        return mSfDisplayModes;
    }
}
