/*
 * Carries the settings of one channel, band or cell lock as plain mutable fields with getters and
 * setters. Three constructors differ only in how many fields they accept. Nothing validates or
 * links the fields, so any combination a caller sets is kept as given. The string form shows seven
 * of the ten fields, leaving out scs, enableGsm1900 and enforce.
 */
package com.oplus.telephony;

public class LockCellAndBandInfo {
    public int enableChannelLock;
    public boolean enforce;
    public int scs;
    public int enableGsm1900;
    public int arfcn;
    public int bandindication;
    public int cellId;
    public int lockMode;
    public int notStoreInNv;
    public int rat;

    /**
     * Two fields differ from Java's zero defaults: enableChannelLock and notStoreInNv start at 1,
     * and everything else starts at 0 or false.
     */
    public LockCellAndBandInfo() {
        this.enableChannelLock = 1;
        this.rat = 0;
        this.bandindication = 0;
        this.arfcn = 0;
        this.cellId = 0;
        this.lockMode = 0;
        this.notStoreInNv = 1;
        this.scs = 0;
        this.enableGsm1900 = 0;
        this.enforce = false;
    }

    /**
     * Arguments map in order to enableChannelLock, rat, bandindication, arfcn, cellId, lockMode
     * and notStoreInNv. scs and enableGsm1900 stay 0 and enforce stays false. Unlike the
     * no-argument form, notStoreInNv takes whatever forceDel is rather than 1.
     */
    public LockCellAndBandInfo(int param, int mRat, int bandId, int channel, int cell, int mode, int forceDel) {
        this.enableChannelLock = param;
        this.rat = mRat;
        this.bandindication = bandId;
        this.arfcn = channel;
        this.cellId = cell;
        this.lockMode = mode;
        this.notStoreInNv = forceDel;
        this.scs = 0;
        this.enableGsm1900 = 0;
        this.enforce = false;
    }

    /**
     * Adds gsmPcs, mScs and mEnforce as the last three arguments, making this the only constructor
     * that sets every field.
     */
    public LockCellAndBandInfo(int param, int mRat, int bandId, int channel, int cell, int mode, int forceDel, int gsmPcs,
            int mScs, boolean mEnforce) {
        this.enableChannelLock = param;
        this.rat = mRat;
        this.bandindication = bandId;
        this.arfcn = channel;
        this.cellId = cell;
        this.lockMode = mode;
        this.notStoreInNv = forceDel;
        this.enableGsm1900 = gsmPcs;
        this.scs = mScs;
        this.enforce = mEnforce;
    }

    /**
     * Values are space-separated in constructor order without labels; a default-built object
     * prints as [1 0 0 0 0 0 1].
     */
    public String toString() {
        return "[" + this.enableChannelLock + " " + this.rat + " " + this.bandindication + " " + this.arfcn + " " + this.cellId + " " + this.lockMode + " " + this.notStoreInNv + "]";
    }

    public int getArfcn() {
        return this.arfcn;
    }

    public int getBandindication() {
        return this.bandindication;
    }

    public int getCellId() {
        return this.cellId;
    }

    public void setArfcn(int channel) {
        this.arfcn = channel;
    }

    public void setBandindication(int bandId) {
        this.bandindication = bandId;
    }

    public void setCellId(int cell) {
        this.cellId = cell;
    }

    public void setLockMode(int mode) {
        this.lockMode = mode;
    }

    public void setNotStoreInNv(int forceDel) {
        this.notStoreInNv = forceDel;
    }

    public int getEnableChannelLock() {
        return this.enableChannelLock;
    }

    public int getLockMode() {
        return this.lockMode;
    }

    public int getNotStoreInNv() {
        return this.notStoreInNv;
    }

    public int getRat() {
        return this.rat;
    }

    public void setEnableChannelLock(int param) {
        this.enableChannelLock = param;
    }

    public void setRat(int mRat) {
        this.rat = mRat;
    }

    public void setEnableGsm1900(int gsmPcs) {
        this.enableGsm1900 = gsmPcs;
    }

    public int getEnableGsm1900() {
        return this.enableGsm1900;
    }

    public void setScs(int mScs) {
        this.scs = mScs;
    }

    public int getScs() {
        return this.scs;
    }

    /**
     * Unlike the other setters this returns a value, which is the argument echoed back and not the
     * previous setting.
     */
    public boolean setEnforce(boolean mEnforce) {
        this.enforce = mEnforce;
        return mEnforce;
    }

    public boolean getEnforce() {
        return this.enforce;
    }
}
