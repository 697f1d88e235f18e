/*
 * Immutable holder of three ints, set once by the constructor and read through getters. toString
 * prints them in constructor order: rat 3, arfcn 100 and rssi -70 give "[3 100 -70]".
 */
package com.oplus.telephony;

public class RadioNcellInfo {
    private int mArfcn;
    private int mRat;
    private int mRssi;

    public RadioNcellInfo(int rat, int arfcn, int rssi) {
        this.mRat = rat;
        this.mArfcn = arfcn;
        this.mRssi = rssi;
    }

    public String toString() {
        return "[" + this.mRat + " " + this.mArfcn + " " + this.mRssi + "]";
    }

    public int getArfcn() {
        return this.mArfcn;
    }

    public int getRat() {
        return this.mRat;
    }

    public int getRssi() {
        return this.mRssi;
    }
}
