package com.oplus.engineermode.pressure.i2cservice;

/**
 * define the callback interface
 */
public interface SensorListener {
     /**
      * Called on the service polling thread, and every listener receives the same array.
      */
     void onSensorDataRefresh(short[] args);
}
