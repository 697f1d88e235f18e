/*
 * Holds a pre-test item's key name and whether it is enabled. The name is fixed at construction,
 * while the enabled flag can be changed later.
 */
package com.oplus.engineermode.aging.setting.activity.pretest;

public class PreTestItem {

    private String mItemName;
    private boolean mItemEnable;

    public PreTestItem(String itemName, boolean enable) {
        mItemName = itemName;
        mItemEnable = enable;
    }

    public String getItemName() {
        return mItemName;
    }

    public boolean isItemEnable() {
        return mItemEnable;
    }

    /**
     * Changes only this object; nothing here writes the flag back to PreTestSetting.
     */
    public void setItemEnable(boolean itemEnable) {
        mItemEnable = itemEnable;
    }

    @Override
    public String toString() {
        return "PreTestItem{" +
                "mItemName='" + mItemName + '\'' +
                ", mItemEnable=" + mItemEnable +
                '}';
    }
}
