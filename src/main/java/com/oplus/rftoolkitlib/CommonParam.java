package com.oplus.rftoolkitlib;

/**
 * A parameter value read from the rftoolkit param xml: ParamManager sets its default as text,
 * and PATestCase reads it as text or as a number.
 */
public class CommonParam {
    private String mDefault;

    public CommonParam() {
    }

    public String getDefault() {
        return mDefault;
    }

    public void setDefault(String value) {
        mDefault = value;
    }

    public int getIntDefault() {
        return Integer.parseInt(mDefault.trim());
    }
}
