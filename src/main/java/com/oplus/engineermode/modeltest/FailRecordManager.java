package com.oplus.engineermode.modeltest;

import java.util.ArrayList;

/**
 * Keeps the failed items of one model test run, in the order they failed.
 */
public class FailRecordManager {
    private final ArrayList<String> mFailList = new ArrayList<>();

    public void addFailRecord(String failRecord) {
        mFailList.add(failRecord);
    }

    public void clearFailList() {
        mFailList.clear();
    }

    public ArrayList<String> getFailList() {
        return mFailList;
    }
}
