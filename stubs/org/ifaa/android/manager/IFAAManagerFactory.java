/*
 * Stand-in for the IFAA framework's manager factory (org.ifaa.android.manager.IFAAManagerFactory),
 * which hands an app the phone's IFAA manager for an authentication type.
 */
package org.ifaa.android.manager;

import android.content.Context;

public class IFAAManagerFactory {
    private static final IFAAManager MANAGER = new IFAAManager();

    public static IFAAManager getIFAAManager(Context context, int authType) {
        return MANAGER;
    }
}
