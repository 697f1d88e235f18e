package com.oplus.engineermode.aging.monitor;

/**
 * Battery events an aging run listens to. The schedule core service dispatches them to every
 * registered case and background task.
 */
public interface BatteryStatusListener {
    void chargingStatusChanged(boolean isCharging);

    void batteryCapacityCallback(int capacity);

    void batteryTemperatureCallback(int temperature);

    void plugTypeCallback(int plugType);

    void batteryStatusCallback(int batteryStatus);

    void batteryNotifyCodeChanged(int notifyCode);
}
