/*
 * Stand-in for the vendor's variable refresh rate service (binder "oplus_vrr_service", interface
 * com.oplus.vrr.IOPlusRefreshRate), which the display's adaptive refresh rate (ADFR) follows; here
 * it takes the ADFR/OTI mode notice (transaction 26) and keeps the mode it was given, 0 (ADFR on)
 * at start. Nothing on this machine changes its rate by it.
 */
package com.oplus.vrr;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class RefreshRateService extends Binder {
    public static final String SERVICE_NAME = "oplus_vrr_service";
    private static final String DESCRIPTOR = "com.oplus.vrr.IOPlusRefreshRate";
    private static final int NOTIFY_DISABLE_ADFR_AND_OTI_MODE = 26;

    private volatile int mAdfrMode;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != NOTIFY_DISABLE_ADFR_AND_OTI_MODE) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        mAdfrMode = data.readInt();
        return true;
    }

    /** The ADFR/OTI mode last given: 0 ADFR on, non-zero the mode that disables it. */
    public int getAdfrMode() {
        return mAdfrMode;
    }
}
