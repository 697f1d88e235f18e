/*
 * Stand-in for the phone's NFC vendor adapter (com.quanenix.nfc.VendorNfcAdapter of the NFC
 * service): the NFC controller's chip name and the secure element's CPLC. This machine has no NFC
 * controller, so it names no chip, and the CPLC stays unset until a host sets it.
 */
package com.quanenix.nfc;

public class VendorNfcAdapter {
    private static final VendorNfcAdapter INSTANCE = new VendorNfcAdapter();

    private String mNfcc;
    private String mCplc;

    public static VendorNfcAdapter getVendorNfcAdapter() {
        return INSTANCE;
    }

    public String getNfcc() {
        return mNfcc;
    }

    public String getCplc() {
        return mCplc;
    }

    public void setCplc(String cplc) {
        mCplc = cplc;
    }
}
