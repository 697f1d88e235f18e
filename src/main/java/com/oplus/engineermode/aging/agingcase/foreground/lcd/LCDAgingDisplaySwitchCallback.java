/*
 * Hooks reporting window attach and detach, each image switched, each list switched by index, and
 * repeat completion.
 */
package com.oplus.engineermode.aging.agingcase.foreground.lcd;

import com.oplus.engineermode.aging.constant.LCDAgingImageName;

public interface LCDAgingDisplaySwitchCallback {
    void onViewAttachedToWindow();

    void onViewDetachedFromWindow();

    void onItemSwitchDone(LCDAgingImageName name);

    void onListSwitchDone(int index);

    void onListSwitchRepeatDone();
}
