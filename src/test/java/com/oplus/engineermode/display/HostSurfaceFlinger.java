package com.oplus.engineermode.display;

import android.hardware.display.DisplayManagerGlobal;
import android.view.Display;
import android.view.SurfaceControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceControl;

/**
 * The host's SurfaceFlinger for the built-in display: it reports the modes the host's display
 * lists and its active one, as on a phone (PhoneHost.start() has the display list its mode; a test
 * gives it others with ShadowDisplayManager.setSupportedModes; the app switches the active one
 * through HostSurfaceComposer).
 */
@Implements(value = SurfaceControl.class, isInAndroidSdk = false)
public class HostSurfaceFlinger extends ShadowSurfaceControl {

    @Implementation
    protected static SurfaceControl.DynamicDisplayInfo getDynamicDisplayInfo(long displayId) {
        Display display = DisplayManagerGlobal.getInstance()
                .getRealDisplay(Display.DEFAULT_DISPLAY);
        Display.Mode[] modes = display.getSupportedModes();
        SurfaceControl.DynamicDisplayInfo info = new SurfaceControl.DynamicDisplayInfo();
        info.supportedDisplayModes = new SurfaceControl.DisplayMode[modes.length];
        for (int i = 0; i < modes.length; i++) {
            Display.Mode displayMode = modes[i];
            SurfaceControl.DisplayMode mode = new SurfaceControl.DisplayMode();
            mode.id = displayMode.getModeId();
            mode.width = displayMode.getPhysicalWidth();
            mode.height = displayMode.getPhysicalHeight();
            mode.vsyncRate = displayMode.getRefreshRate();
            mode.peakRefreshRate = displayMode.getRefreshRate();
            info.supportedDisplayModes[i] = mode;
        }
        info.activeDisplayModeId = display.getMode().getModeId();
        return info;
    }
}
