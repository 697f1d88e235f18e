/*
 * Holds one row of the self-test list: the display name, an optional sub name, a tag that
 * PreTestSetting maps to the report name, and the result code, which stays 0 until set. The case
 * writes the result and the adapter reads it.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest;

public class PreTestItem {
    private String mItemName;
    private String mItemSubName;
    private String mItemTag;
    private int mSelfTestResult;

    /**
     * Leaves the sub name and tag null, so the adapter shows the name alone.
     */
    public PreTestItem(String itemName) {
        mItemName = itemName;
    }

    public PreTestItem(String itemName, String subName, String tag) {
        mItemName = itemName;
        mItemSubName = subName;
        mItemTag = tag;
    }

    String getItemName() {
        return mItemName;
    }

    public String getItemSubName() {
        return mItemSubName;
    }

    public String getItemTag() {
        return mItemTag;
    }

    int getSelfTestResult() {
        return mSelfTestResult;
    }

    void setSelfTestResult(int selfTestResult) {
        mSelfTestResult = selfTestResult;
    }

    @Override
    public String toString() {
        return "PreTestItem{" +
                "mItemName='" + mItemName + '\'' +
                ", mItemTag='" + mItemTag + '\'' +
                ", mSelfTestResult=" + mSelfTestResult +
                '}';
    }
}
