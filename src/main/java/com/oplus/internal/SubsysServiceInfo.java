/*
 * Holds the per-service state that ClientMessengerHelper reads and changes: the current binder,
 * the down and up listener lists, and flags for the death link, the pending up wait and readiness.
 * Getters return the live lists, which callers also use as locks; the class does no locking of its
 * own.
 */
package com.oplus.internal;

import android.os.IBinder;

import java.util.ArrayList;

public class SubsysServiceInfo {
    /**
     * True while the shared death recipient is linked to the stored binder.
     */
    private boolean mDeathRecipientRegister;
    private IBinder mSeviceBinder = null;
    /**
     * Holds Message templates, one per target handler. The constructor replaces both initial lists
     * with its arguments.
     */
    private ArrayList mServiceDownList = new ArrayList();
    private ArrayList mServiceUpList = new ArrayList();
    private boolean mSeviceReady;
    /**
     * True once a thread waiting for the service to be published has been started for up
     * listeners.
     */
    private boolean mUpRecipientRegister;

    public SubsysServiceInfo(IBinder mSeviceBinder, ArrayList mServiceDownList, ArrayList mServiceUpList, boolean mDeathRecipientRegister, boolean mUpRecipientRegister, boolean mSeviceReady) {
        this.mSeviceBinder = mSeviceBinder;
        this.mServiceDownList = mServiceDownList;
        this.mServiceUpList = mServiceUpList;
        this.mDeathRecipientRegister = mDeathRecipientRegister;
        this.mUpRecipientRegister = mUpRecipientRegister;
        this.mSeviceReady = mSeviceReady;
    }

    /**
     * Copies references only, so both objects then share the same lists and therefore the same
     * lock objects.
     */
    public void copyInfo(SubsysServiceInfo info) {
        this.mSeviceBinder = info.mSeviceBinder;
        this.mServiceDownList = info.mServiceDownList;
        this.mServiceUpList = info.mServiceUpList;
        this.mDeathRecipientRegister = info.mDeathRecipientRegister;
        this.mUpRecipientRegister = info.mUpRecipientRegister;
        this.mSeviceReady = info.mSeviceReady;
    }

    public String toString() {
        return "SubsysServiceInfo{mSeviceBinder=" + this.mSeviceBinder + ", mServiceDownList=" + this.mServiceDownList + ", mServiceUpList=" + this.mServiceUpList + ", mDeathRecipientRegister=" + this.mDeathRecipientRegister + ", mUpRecipientRegister=" + this.mUpRecipientRegister + ", mSeviceReady=" + this.mSeviceReady + '}';
    }

    public ArrayList getServiceDownList() {
        return this.mServiceDownList;
    }

    public ArrayList getServiceUpList() {
        return this.mServiceUpList;
    }

    public IBinder getSeviceBinder() {
        return this.mSeviceBinder;
    }

    public boolean isDeathRecipientRegister() {
        return this.mDeathRecipientRegister;
    }

    public boolean isSeviceReady() {
        return this.mSeviceReady;
    }

    public boolean isUpRecipientRegister() {
        return this.mUpRecipientRegister;
    }

    public void setDeathRecipientRegister(boolean mDeathRecipientRegister) {
        this.mDeathRecipientRegister = mDeathRecipientRegister;
    }

    /**
     * Replacing a list while another thread holds the old one as its lock leaves the two threads
     * synchronizing on different objects.
     */
    public void setServiceDownList(ArrayList mServiceDownList) {
        this.mServiceDownList = mServiceDownList;
    }

    public void setServiceUpList(ArrayList mServiceUpList) {
        this.mServiceUpList = mServiceUpList;
    }

    public void setSeviceBinder(IBinder mSeviceBinder) {
        this.mSeviceBinder = mSeviceBinder;
    }

    public void setSeviceReady(boolean mSeviceReady) {
        this.mSeviceReady = mSeviceReady;
    }

    public void setUpRecipientRegister(boolean mUpRecipientRegister) {
        this.mUpRecipientRegister = mUpRecipientRegister;
    }
}
