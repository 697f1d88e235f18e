/*
 * Mutable holder pairing an int return code with a string payload; until set, the code reads 0 and
 * the payload null.
 */
package com.oplus.engineermode.security.sdk;

public class SoterKeyResult {
    private String mData;
    private int mRet;

    public void setRet(int ret) {
        this.mRet = ret;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public int getRet() {
        return this.mRet;
    }

    public String getData() {
        return this.mData;
    }
}
