package com.oplus.engineermode.display;

import android.hardware.display.DisplayManagerGlobal;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Display;

import com.oplus.screenmode.IOplusScreenMode;

/**
 * The phone's screen mode service ("oplusscreenmode", PhoneHost.start() registers it): a request
 * to enter the PS mode on a rate (1 90 Hz, 2 60 Hz, 3 120 Hz; 0 auto holds none) has SurfaceFlinger
 * switch the display to its mode of that rate and size while the request's token holds it; leaving
 * the mode, or the token's death, switches the display back to the mode it had before. A rate the
 * display does not list leaves it as it is.
 */
public class HostScreenMode extends IOplusScreenMode.Stub {
    private static final int[] RATES = {0, 90, 60, 120};
    private IBinder mToken;
    private int mModeBefore;

    @Override
    public synchronized void enterPSModeOnRateWithToken(boolean enter, int rate, IBinder token)
            throws RemoteException {
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(Display.DEFAULT_DISPLAY);
        Display.Mode active = display.getMode();
        for (Display.Mode mode : display.getSupportedModes()) {
            if (enter && rate > 0 && rate < RATES.length && mode.matches(active.getPhysicalWidth(),
                    active.getPhysicalHeight(), RATES[rate])) {
                if (mToken == null) {
                    mModeBefore = active.getModeId();
                }
                mToken = token;
                token.linkToDeath(() -> release(token), 0);
                HostSurfaceComposer.setActiveMode(mode.getModeId());
                return;
            }
        }
        if (!enter) {
            release(mToken);
        }
    }

    private synchronized void release(IBinder token) {
        if (token != null && token == mToken) {
            mToken = null;
            HostSurfaceComposer.setActiveMode(mModeBefore);
        }
    }
}
