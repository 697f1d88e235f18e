/*
 * Holds one display-schedule row: an LCDAgingImageName and whether it is switched on, with
 * getTitle giving the constant's enum name for display and logging.
 */
package com.oplus.engineermode.aging.setting.activity.lcd;

import com.oplus.engineermode.aging.constant.LCDAgingImageName;

public class LcdDisplayScheduleItem {
    private LCDAgingImageName mTitle;
    private boolean mSwitch;

    public LcdDisplayScheduleItem(LCDAgingImageName title, boolean onOff) {
        this.mTitle = title;
        this.mSwitch = onOff;
    }

    public LCDAgingImageName getImageName() {
        return mTitle;
    }

    public String getTitle() {
        return mTitle.name();
    }

    public boolean isSwitch() {
        return mSwitch;
    }

    /**
     * The only mutable state; the fragment sets it from the row's switch before saving the whole
     * list.
     */
    public void setSwitch(boolean isSwitch) {
        mSwitch = isSwitch;
    }

    @Override
    public String toString() {
        return "LcdDisplayScheduleItem{" +
                "mTitle='" + getTitle() + '\'' +
                ", mSwitch=" + isSwitch() +
                '}';
    }
}
