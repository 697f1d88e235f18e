/*
 * Stand-in for the FeliCa framework's adapter (com.felicanetworks.felica.FelicaAdapter) on a phone
 * with the Japanese FeliCa chip: the app's handle on the chip, kept with the app's context.
 */
package com.felicanetworks.felica;

import android.content.Context;

public class FelicaAdapter {
    private final Context mContext;

    private FelicaAdapter(Context context) {
        mContext = context;
    }

    public static FelicaAdapter getDefaultAdapter(Context context) {
        return new FelicaAdapter(context.getApplicationContext());
    }

    public Context getContext() {
        return mContext;
    }
}
