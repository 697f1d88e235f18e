/*
 * A listener with one no-argument callback that is invoked for a low-battery event.
 */
package com.oplus.rftoolkitlib.interfaces;

public interface IBatteryListener {
    void onLowBattery();
}
