/*
 * Callbacks from the proxy service: socket ready, radio on, radio off.
 */
package com.oplus.rftoolkitlib.commonb;

public interface SatcomRadioStateChangeListener {
    void onServiceReady();
    void onRadioOn();
    void onRadioOff();
}
