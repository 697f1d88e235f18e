/*
 * Receives each BatteryProperties sample that BatteryMonitor takes, on whichever thread took it.
 */
package com.oplus.engineermode.charge.base;

public interface BatteryPropertiesListener {
    /**
     * onBatteryStatusChanged
     *
     * @param batteryProperties properties
     */
    void onBatteryStatusChanged(BatteryProperties batteryProperties);
}
