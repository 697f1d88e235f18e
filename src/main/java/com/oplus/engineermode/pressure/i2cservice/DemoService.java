package com.oplus.engineermode.pressure.i2cservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.oplus.engineermode.pressure.i2c.I2CProxy;

import java.util.ArrayList;

/**
 * implements sensor data read from I2C
 */
public class DemoService extends Service {
    public static final int DATA_DISPLAY = 0;
    public static final int DEMO_DISPLAY = 1;
    private static final String TAG = "pressure-SensorService";
    private volatile boolean stopThread = false;
    private volatile boolean isPolling = false;
    private IBinder binder = new SensorBinder();
    /**
     * Guarded by the service instance lock, which add, remove and notify all take.
     */
    private ArrayList<DemoListener> listeners = new ArrayList<>();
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
    public void addDemoListener(DemoListener listener) {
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
    public void removeDemoListener(DemoListener listener) {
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
        // Runs on the polling thread while holding the lock. The loop walks a copy, so a callback
        // may add or remove a listener.
        for (DemoListener l : new ArrayList<>(listeners)) {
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
                // Only modes 0 and 1 poll. Any other mode ends at once and only resets isPolling.
                switch (debugMode) {
                    case 0:
                    case 1:
                        i2c.setDataDebugMode((byte) 0xf4);
                        while (!stopThread) {
                            int readStatus = i2c.readDataReady();
                            // Below 2, the loop retries after 1 ms. Otherwise readStatus is passed
                            // to getData.
                            if (readStatus >= 2) {
                                long start = System.currentTimeMillis();
                                short[] readData = i2c.getData(readStatus);
                                if (readData != null) {
                                    dataRefresh(readData);
                                }
                                // The ready state is cleared whether or not getData returned data.
                                i2c.clearDataReady();
                                // Paces reads at about 4 ms each: a 1 ms read sleeps 3 ms, and a
                                // read of 4 ms or more does not sleep.
                                threadSleep(4 - System.currentTimeMillis() + start);
                            } else {
                                threadSleep(1);
                            }
                        }
                        // The mode is reset and the ready state cleared before isPolling drops, so
                        // stopPolling returns only after this.
                        i2c.setDataDebugMode((byte) 0x00);
                        i2c.clearDataReady();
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
        public DemoService getService() {
            return DemoService.this;
        }
    }
}
