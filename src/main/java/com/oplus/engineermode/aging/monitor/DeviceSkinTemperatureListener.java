package com.oplus.engineermode.aging.monitor;

/**
 * Device skin temperature (in tenths of a degree Celsius, as the battery temperature) and thermal
 * status (PowerManager.THERMAL_STATUS_*) events.
 */
public interface DeviceSkinTemperatureListener {
    void deviceSkinTemperatureChanged(int temperature);

    void notifyThermalStatus(int status);
}
