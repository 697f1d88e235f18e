package com.oplus.engineermode.pressure.i2cservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.oplus.engineermode.pressure.i2c.I2CProxy;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * implements sensor data read from I2C
 */
public class SensorService extends Service {
    public static final int DATA_CALIBRATE = 0;
    public static final int DATA_TEST = 1;
    public static final int DATA_DEMO = 2;
    public static final int F5_MODE = 3;
    private static final String TAG = "pressure-SensorService";
    private volatile boolean stopThread = false;
    private volatile boolean isPolling = false;
    private IBinder binder = new SensorBinder();
    /**
     * Guarded by the service instance lock, which add, remove and notify all take.
     */
    private ArrayList<SensorListener> listeners = new ArrayList<>();
    private I2CProxy i2c = I2CProxy.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * register listener for sensor data refresh
     *
     * @param listener high layer register
     */
    public void addSensorListener(SensorListener listener) {
        synchronized (this) {
            // Null and already-registered listeners are ignored, so each listener gets a sample at
            // most once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * unregister en listener for device sensor data
     *
     * @param listener to unregister
     */
    public void removeSensorListener(SensorListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    /**
     * start or reset polling thread for data reading
     */
    public void startPolling(int debugMode) {
        // No thread is started unless the I2C proxy is open.
        if (i2c.isOpened()) {
            stopPolling();
            startPollingThread(debugMode);
            Log.d(TAG, "Start polling thread.");
        }
    }

    /**
     * stop polling thread for sensor data read
     */
    public void stopPolling() {
        // Blocks the caller, checking every 5 ms, until the polling thread has restored the debug
        // mode and left. It returns at once if no thread is running.
        stopThread = true;
        while (isPolling) {
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        Log.d(TAG, "Stop polling thread.");
    }

    /**
     * notify refresh data to listeners
     *
     * @param args refresh data to listeners
     */
    private synchronized void notifyListenerDataRefresh(short[] args) {
        // Runs on the polling thread while holding the lock. Listeners are notified from a copy,
        // so a callback may add or remove a listener.
        for (SensorListener l : new ArrayList<>(listeners)) {
            l.onSensorDataRefresh(args);
        }
    }

    /**
     * refresh data to listeners
     *
     * @param args refresh data to listeners
     */
    private void dataRefresh(short[] args) {
        notifyListenerDataRefresh(args);
    }

    /**
     * thread delay
     *
     * @param sleep milliseconds
     */
    private void threadSleep(long sleep) {
        try {
            // Thread.sleep rejects negative values, so an overrun pace delay becomes zero.
            sleep = sleep <= 0 ? 0 : sleep;
            Thread.sleep(sleep);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * public thread for sensor data read
     */
    private void startPollingThread(final int debugMode) {
        // The stop flag is cleared before the thread starts, so a stopPolling call made after
        // this point stops the new thread.
        stopThread = false;
        isPolling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The three data modes share one 4 ms loop, F5_MODE uses its own 8 ms loop, and
                // any other mode ends at once.
                switch (debugMode) {
                    case DATA_CALIBRATE:
                    case DATA_TEST:
                    case DATA_DEMO:
                        i2c.setPollingDataDebugMode((byte) 0xf4);
                        while (!stopThread) {
                            int readStatus = i2c.readPollingDataReady();
                            Log.i(TAG, "run-readStatus: "+readStatus);
                            // Below 2, the loop retries after 1 ms. Otherwise readStatus is passed
                            // to getPollingData.
                            if (readStatus >= 2) {
                                long start = System.currentTimeMillis();
                                short[] readData = i2c.getPollingData(readStatus);
                                if (readData != null) {
                                    Log.i(TAG, "run-readData: "+Arrays.toString(readData));
                                    dataRefresh(readData);
                                } else {
                                    Log.i(TAG, "getPollingData is null...");
                                }
                                // The ready state is cleared whether or not getPollingData
                                // returned data.
                                i2c.clearPollingDataReady();
                                // Paces reads at about 4 ms each: a 1 ms read sleeps 3 ms, and a
                                // read of 4 ms or more does not sleep.
                                threadSleep(4 - System.currentTimeMillis() + start);
                            } else {
                                threadSleep(1);
                            }
                        }
                        // The mode is reset and the ready state cleared before isPolling drops, so
                        // stopPolling returns only after this.
                        i2c.setPollingDataDebugMode((byte) 0x00);
                        i2c.clearPollingDataReady();
                        break;
                    case F5_MODE:
                        // The mode is written back to 0x00 and the ready state cleared before 0xf5
                        // is set, so this loop starts from a cleared state.
                        i2c.setPollingDataDebugMode((byte) 0x00);
                        i2c.clearPollingDataReady();
                        i2c.setPollingDataDebugMode((byte) 0xf5);
                        while (!stopThread) {
                            int readStatus = i2c.readPollingDataReady();
                            if (readStatus >= 2) {
                                long start = System.currentTimeMillis();
                                short[] readData = i2c.getPollingData(readStatus);
                                if (readData != null) {
                                    dataRefresh(readData);
                                }
                                i2c.clearPollingDataReady();
                                // This mode paces at about 8 ms per read: a 3 ms read sleeps 5 ms.
                                threadSleep(8 - System.currentTimeMillis() + start);
                            } else {
                                threadSleep(1);
                            }
                        }
                        // As in the data modes, the device is restored before isPolling drops.
                        i2c.setPollingDataDebugMode((byte) 0x00);
                        i2c.clearPollingDataReady();
                        break;
                    default:
                        break;
                }
                isPolling = false;
            }
        }).start();
    }

    /**
     * binder class for host interface
     */
    public class SensorBinder extends Binder {
        /**
         * get service function
         *
         * @return Service
         */
        public SensorService getService() {
            return SensorService.this;
        }
    }
}
