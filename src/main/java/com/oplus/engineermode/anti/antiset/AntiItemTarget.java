/*
 * Pairs an anti item with the name of the class that runs it, the name of its setting screen and
 * an external flag; AntiItemManager builds one per known item, and the four fields have no
 * setters.
 */
package com.oplus.engineermode.anti.antiset;

public class AntiItemTarget {
    private AntiItem mAntiItem;
    private String mHandlerClassName;
    private String mSettingFragmentClassName;
    private boolean mIsExternalItem;

    /**
     * For an external item the setting-screen name is a flattened component string, not a fragment
     * class name.
     */
    public AntiItemTarget(AntiItem antiItem, String handlerCls, String settingFragmentCla, boolean isExternalItem) {
        mAntiItem = antiItem;
        mHandlerClassName = handlerCls;
        mSettingFragmentClassName = settingFragmentCla;
        mIsExternalItem = isExternalItem;
    }

    public boolean isExternalItem() {
        return mIsExternalItem;
    }

    public AntiItem getAntiItem() {
        return mAntiItem;
    }

    public String getHandlerClassName() {
        return mHandlerClassName;
    }

    public String getSettingFragmentClassName() {
        return mSettingFragmentClassName;
    }

    @Override
    public String toString() {
        return "AgingItemTarget{" +
                "mAgingItem=" + mAntiItem +
                ", mHandlerClassName='" + mHandlerClassName + '\'' +
                ", mSettingFragmentClassName='" + mSettingFragmentClassName + '\'' +
                '}';
    }
}
