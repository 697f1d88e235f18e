/*
 * Builds refresh-rate command tables for the current display and keeps them in one shared
 * instance. init asks SurfaceControl for the active display mode and the supported modes. It keeps
 * the modes whose width and height match the active one, as a map of mode id to whole-number
 * refresh rate. From that map it derives a SurfaceFlinger command for each rate, the list of
 * rates, and for each rate the minimum-fps values that cmdMap_MiniFps turns into commands. The
 * public instance fields stay null until init has run.
 */
package com.oplus.engineermode.screencomponent.framerate.utils;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.DisplayAddress;
import android.view.DisplayInfo;
import android.view.SurfaceControl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * ScreenTestHelper.
 */
public class ScreenTestHelper {
    /**
     * Timing_FPS_Cmd.
     */
    public static final String Timing_FPS_Cmd =
            "service call SurfaceFlinger 1035 i32 %d";
    /**
     * Each string is the same call with a different last argument; 120 and 90 share one string, as
     * do 60 and 45, so the command alone does not tell those rates apart.
     */
    public static final String Mini_FPS_120 =
            "service call SurfaceFlinger 23006 i32 1 i32 0 i32 0";
    public static final String Mini_FPS_60 =
            "service call SurfaceFlinger 23006 i32 1 i32 0 i32 1";
    public static final String Mini_FPS_40 =
            "service call SurfaceFlinger 23006 i32 1 i32 0 i32 2";
    public static final String Mini_FPS_30 =
            "service call SurfaceFlinger 23006 i32 1 i32 0 i32 3";
    public static final String Mini_FPS_90 =
            "service call SurfaceFlinger 23006 i32 1 i32 0 i32 0";
    public static final String Mini_FPS_45 =
            "service call SurfaceFlinger 23006 i32 1 i32 0 i32 1";

    private static ScreenTestHelper instance;
    /**
     * Keyed by minimum fps; only the six rates put here have entries, so a lookup of any other
     * value, such as 96 or 48, returns null.
     */
    public static HashMap<Integer, String> cmdMap_MiniFps =
            new HashMap<Integer, String>() {
                {
                    put(120, Mini_FPS_120);
                    put(60, Mini_FPS_60);
                    put(40, Mini_FPS_40);
                    put(30, Mini_FPS_30);
                    put(90, Mini_FPS_90);
                    put(45, Mini_FPS_45);
                }
            };
    /**
     * Minimum-fps choices offered for a 120, 90 or 96 Hz timing, assigned in init.
     */
    public static final Integer[] mini_fps_1 = {120, 60, 40, 30};
    public static final Integer[] mini_fps_2 = {90, 45};
    public static final Integer[] mini_fps_3 = {96, 48};
    /**
     * Maps mode id to refresh rate, for the modes that share the active mode's resolution.
     */
    public HashMap<Integer, Integer> mCurrentSupportMode = null;
    public HashMap<Integer, String> cmdMap_TimingFps = null;
    public Integer[] timing_fps_default = null;
    public HashMap<Integer, Integer[]> fpsMap = null;

    private ScreenTestHelper() {

    }

    /**
     * getInstance.
     *
     * @return return instance.
     */
    public static synchronized ScreenTestHelper getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new ScreenTestHelper();
        }
        return instance;
    }

    /**
     * init.
     *
     * @param context     context
     * @param display     display
     * @param displayInfo displayInfo
     */
    public void init(Context context, Display display, DisplayInfo displayInfo) {
        mCurrentSupportMode = initSupportModes(displayInfo);
        cmdMap_TimingFps = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : mCurrentSupportMode.entrySet()) {
            int refreshRate = entry.getValue();
            Log.d(Constant.TAG, "config id:" + entry.getKey()
                    + " ," + "refreshRate:" + refreshRate);
            // Keyed by refresh rate with the mode id inside the command: mode id 2 at 120 Hz gives
            // key 120 with "service call SurfaceFlinger 1035 i32 2". Two modes with the same rate
            // share one key, and the one visited later wins.
            cmdMap_TimingFps.put(refreshRate, String.format(Timing_FPS_Cmd, entry.getKey()));
        }
        // Follows HashMap iteration order rather than sorted order, and holds a rate twice when
        // two modes share it.
        timing_fps_default = mCurrentSupportMode.values().toArray(new Integer[0]);
        fpsMap = new HashMap<>();
        for (Integer refreshRate : mCurrentSupportMode.values()) {
            switch (refreshRate) {
                case 120:
                    fpsMap.put(120, mini_fps_1);
                    break;
                case 90:
                    fpsMap.put(90, mini_fps_2);
                    break;
                case 96:
                    fpsMap.put(96, mini_fps_3);
                    break;
                default:
                    // Any other rate, such as 60, gets the single value -1 instead of a list of
                    // choices.
                    Integer[] miniFps = {-1};
                    fpsMap.put(refreshRate, miniFps);
            }
        }
    }

    /**
     * initSupportModes.
     *
     * @param displayInfo displayInfo
     * @return return
     */
    public HashMap<Integer, Integer> initSupportModes(DisplayInfo displayInfo) {

        // Uses the token for the display's physical id when its address is physical, and the
        // internal display token otherwise.
        SurfaceControl.DynamicDisplayInfo dynamicDisplayInfo =
                SurfaceControl.getDynamicDisplayInfo(
                        displayInfo.address instanceof DisplayAddress.Physical
                            ? SurfaceControl.getPhysicalDisplayToken(
                                ((DisplayAddress.Physical) displayInfo.address).getPhysicalDisplayId())
                            : SurfaceControl.getInternalDisplayToken());


        if (dynamicDisplayInfo == null) {
            Log.d(Constant.TAG, "initSupportModes dynamicDisplayInfo == null");
            // With no display info, init goes on to build empty tables.
            return new HashMap<>();
        } else {
            Log.d(Constant.TAG, "initSupportModes dynamicDisplayInfo.activeDisplayModeId: "
                    + dynamicDisplayInfo.activeDisplayModeId);
            Log.d(Constant.TAG, "initSupportModes dynamicDisplayInfo.supportedDisplayModes: "
                    + Arrays.toString(dynamicDisplayInfo.supportedDisplayModes));
        }
        return getSameResolutionIDMap(dynamicDisplayInfo.activeDisplayModeId,
                dynamicDisplayInfo.supportedDisplayModes);

    }

    /**
     * Finds the active mode by id, then collects every mode with the same width and height. Modes
     * 1 (1080x2400, 60 Hz), 2 (1080x2400, 120 Hz) and 3 (720x1600, 60 Hz) with active id 2 give
     * {1=60, 2=120}. Returns an empty map when no mode has the active id.
     */
    public HashMap<Integer, Integer> getSameResolutionIDMap(int mode,
                                                            SurfaceControl.DisplayMode[] displayModes) {
        HashMap<Integer, Integer> sameResolutionIDMap = new HashMap<>();
        SurfaceControl.DisplayMode currentMode = null;
        for (SurfaceControl.DisplayMode displayMode : displayModes) {
            if (displayMode.id == mode) {
                currentMode = displayMode;
            }
        }
        if (currentMode == null) {
            Log.d(Constant.TAG, "getSameResolutionIDMap currentMode == null");
            return sameResolutionIDMap;
        }
        for (SurfaceControl.DisplayMode displayMode : displayModes) {
            if (displayMode.height == currentMode.height
                    && displayMode.width == currentMode.width) {
                // The cast truncates, so a rate of 59.94 becomes 59.
                int refreshRate = (int) displayMode.refreshRate;
                sameResolutionIDMap.put(displayMode.id, refreshRate);
            }
        }
        Log.d(Constant.TAG, "getSameResolutionIDMap sameResolutionIDMap:"
                + sameResolutionIDMap);
        return sameResolutionIDMap;
    }
}
