/*
 * Mutable pair of an int result code and a string payload; until set they stay 0 and null.
 */
package com.oplus.engineermode.security;

public class SoterKeyResult {

    private int mRet;
    private String mData;

    public String getData() {
        return this.mData;
    }

    public int getRet() {
        return this.mRet;
    }

    public void setData(String str) {
        this.mData = str;
    }

    public void setRet(int i) {
        this.mRet = i;
    }

}
