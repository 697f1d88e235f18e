/*
 * Stand-in for the phone's power manager extension (android.os.OplusPowerManager), which answers
 * the panel's backlight range (minimum, default, maximum level) and each display's level for a
 * brightness in nits. Here the range is the one the host set, else the power manager's setting
 * range (as an 8-bit panel answers); the levels by nit are the ones the host set for that nit, none
 * at start (null).
 */
package android.os;

import android.app.ActivityThread;

import java.util.HashMap;
import java.util.Map;

public class OplusPowerManager {
    private static final Map<Float, float[]> sLevelsByNit = new HashMap<>();
    private static volatile int[] sRange;

    public OplusPowerManager() {
    }

    public int getMinBrightness() {
        int[] range = sRange;
        return range != null ? range[0] : power().getMinimumScreenBrightnessSetting();
    }

    public int getDefaultBrightness() {
        int[] range = sRange;
        return range != null ? range[1] : power().getDefaultScreenBrightnessSetting();
    }

    public int getMaxBrightness() {
        int[] range = sRange;
        return range != null ? range[2] : power().getMaximumScreenBrightnessSetting();
    }

    /** Each display's level (main display first) for the brightness nit, or null if none set. */
    public float[] getDisplaysBrightnessByNit(float nit) {
        synchronized (sLevelsByNit) {
            float[] levels = sLevelsByNit.get(nit);
            return levels == null ? null : levels.clone();
        }
    }

    private static PowerManager power() {
        return ActivityThread.currentApplication().getSystemService(PowerManager.class);
    }

    /** Sets the panel's backlight range: minimum, default and maximum level. */
    public static void setBrightnessRange(int min, int def, int max) {
        sRange = new int[]{min, def, max};
    }

    /** Sets each display's level for the brightness nit, main display first. */
    public static void setDisplaysBrightnessByNit(float nit, float... levels) {
        synchronized (sLevelsByNit) {
            sLevelsByNit.put(nit, levels.clone());
        }
    }

    /** The host's start: no range and no levels set. */
    public static void reset() {
        sRange = null;
        synchronized (sLevelsByNit) {
            sLevelsByNit.clear();
        }
    }
}
