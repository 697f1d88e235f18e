/*
 * Holds one catalogue entry: an aging item, the name of the class that runs it, and its settings
 * screen name, which may be a fragment class name, a flattened component string or null. Fields
 * are set only in the constructor, with no setters.
 */
package com.oplus.engineermode.aging.agingset;

public class AgingItemTarget {
    private AgingItem mAgingItem;
    private String mHandlerClassName;
    private String mSettingFragmentClassName;

    public AgingItemTarget(AgingItem agingItem, String handlerClassName, String settingFragmentClassName) {
        mAgingItem = agingItem;
        mHandlerClassName = handlerClassName;
        mSettingFragmentClassName = settingFragmentClassName;

    }

    public AgingItem getAgingItem() {
        return mAgingItem;
    }

    public String getHandlerClassName() {
        return mHandlerClassName;
    }

    public String getSettingFragmentClassName() {
        return mSettingFragmentClassName;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null instead of throwing.
        return "AgingItemTarget{" +
                "mAgingItem=" + mAgingItem +
                ", mHandlerClassName='" + mHandlerClassName + '\'' +
                ", mSettingFragmentClassName='" + mSettingFragmentClassName +
                '\'' +
                '}';
    }
}
