/*
 * Callbacks for the screen turning on and off.
 */
package com.oplus.engineermode.aging.monitor;

public interface ScreenOnOffListener {
    void onScreenOn();

    void onScreenOff();
}
