/*
 * Stand-in for the phone's device identifier provider (com.android.id.impl.IdProviderImpl), which
 * answers the device's GUID; here the GUID is the one the host set, none at start (null, as a
 * phone whose id service has not made one answers).
 */
package com.android.id.impl;

import android.content.Context;

public class IdProviderImpl {
    private static volatile String sGuid;

    public IdProviderImpl() {
    }

    public String getGUID(Context context) {
        return sGuid;
    }

    /** Sets the device's GUID (null: none). */
    public static void setGUID(String guid) {
        sGuid = guid;
    }
}
