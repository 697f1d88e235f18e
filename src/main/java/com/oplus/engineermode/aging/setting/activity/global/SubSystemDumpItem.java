/*
 * Holds one subsystem module name and whether its dump is switched on. The title is set once at
 * construction while the checked state can change, and toString prints both for the log in
 * GlobalAgingSettingFragment.
 */
package com.oplus.engineermode.aging.setting.activity.global;

import androidx.annotation.NonNull;

public class SubSystemDumpItem {
    private String mTitle;
    private boolean mSwitch;

    public SubSystemDumpItem(String title, boolean switchCheck) {
        mTitle = title;
        mSwitch = switchCheck;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isSwitch() {
        return mSwitch;
    }

    public void setSwitch(boolean aSwitch) {
        mSwitch = aSwitch;
    }

    @NonNull
    @Override
    public String toString() {
        return "SubSystemDumpItem{"
                + "mTitle='" + mTitle + '\''
                + ", mSwitch=" + mSwitch
                + '}';
    }
}
