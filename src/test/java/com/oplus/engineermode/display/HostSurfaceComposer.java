package com.oplus.engineermode.display;

import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Display;

import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.Consumer;

/**
 * The host's SurfaceFlinger binder service ("SurfaceFlinger", PhoneHost.start() registers it): it
 * carries out the debug transactions the app sends (1035 sets the active mode of the built-in
 * display, 1023 its colour mode, 1034 shows or hides the refresh rate overlay). The active mode is
 * the host display's own, so the display and HostSurfaceFlinger report it; a mode the display does
 * not list is refused, as SurfaceFlinger does.
 */
public class HostSurfaceComposer extends Binder {
    private static final String DESCRIPTOR = "android.ui.ISurfaceComposer";

    public int colorMode;
    public boolean refreshRateOverlay;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case 1035:
                data.enforceInterface(DESCRIPTOR);
                setActiveMode(data.readInt());
                return true;
            case 1023:
                data.enforceInterface(DESCRIPTOR);
                colorMode = data.readInt();
                return true;
            case 1034:
                data.enforceInterface(DESCRIPTOR);
                refreshRateOverlay = data.readInt() == 1;
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Makes the listed mode the display's active one; the display's modes are the ones it lists
     * (Robolectric gives the listed modes to the apps only, not to the display's own list).
     */
    public static void setActiveMode(int modeId) {
        Display.Mode[] modes = DisplayManagerGlobal.getInstance()
                .getRealDisplay(Display.DEFAULT_DISPLAY).getSupportedModes();
        for (Display.Mode mode : modes) {
            if (mode.getModeId() == modeId) {
                Consumer<DisplayConfig> change = config -> {
                    config.supportedModes = modes;
                    config.modeId = modeId;
                };
                ReflectionHelpers.callStaticMethod(ShadowDisplayManager.class, "changeDisplay",
                        ClassParameter.from(int.class, Display.DEFAULT_DISPLAY),
                        ClassParameter.from(Consumer.class, change));
            }
        }
    }
}
