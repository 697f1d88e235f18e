/*
 * Stand-in for the FeliCa framework's adapter extension
 * (com.felicanetworks.felicaextra.FelicaAdapterExtra): its reader/writer and P2P mode switches the
 * phone's NFC reader (the NFC adapter) on and off.
 */
package com.felicanetworks.felicaextra;

import android.nfc.NfcAdapter;

import com.felicanetworks.felica.FelicaAdapter;

public class FelicaAdapterExtra {
    private final FelicaAdapter mAdapter;

    private FelicaAdapterExtra(FelicaAdapter adapter) {
        mAdapter = adapter;
    }

    public static FelicaAdapterExtra get(FelicaAdapter adapter) {
        return new FelicaAdapterExtra(adapter);
    }

    public void setRwP2pMode(boolean on) {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(mAdapter.getContext());
        if (nfc != null) {
            if (on) {
                nfc.enable();
            } else {
                nfc.disable();
            }
        }
    }
}
