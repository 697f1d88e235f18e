package com.oplus.engineermode.display;

import android.view.SurfaceControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceControl;

/**
 * The host's SurfaceFlinger for the built-in display: it reports the display modes a test gives
 * it (none until then, as when no composer answers).
 */
@Implements(value = SurfaceControl.class, isInAndroidSdk = false)
public class HostSurfaceFlinger extends ShadowSurfaceControl {
    private static SurfaceControl.DynamicDisplayInfo sInfo;

    /** The display's modes, each given as {width, height, vsync rate}; ids count from 0. */
    public static void setModes(int activeId, float[]... modes) {
        SurfaceControl.DynamicDisplayInfo info = new SurfaceControl.DynamicDisplayInfo();
        info.supportedDisplayModes = new SurfaceControl.DisplayMode[modes.length];
        for (int i = 0; i < modes.length; i++) {
            SurfaceControl.DisplayMode mode = new SurfaceControl.DisplayMode();
            mode.id = i;
            mode.width = (int) modes[i][0];
            mode.height = (int) modes[i][1];
            mode.vsyncRate = modes[i][2];
            mode.peakRefreshRate = modes[i][2];
            info.supportedDisplayModes[i] = mode;
        }
        info.activeDisplayModeId = activeId;
        sInfo = info;
    }

    @Implementation
    protected static SurfaceControl.DynamicDisplayInfo getDynamicDisplayInfo(long displayId) {
        return sInfo;
    }

    /** No modes again; tests call it first, as Robolectric resets only its own shadows. */
    @Resetter
    public static void reset() {
        sInfo = null;
        ShadowSurfaceControl.reset();
    }
}
