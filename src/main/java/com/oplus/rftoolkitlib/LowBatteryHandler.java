/*
 * Tracks whether the device battery is low and notifies registered listeners, through one
 * process-wide instance. The constructor registers a receiver for battery-changed broadcasts. Each
 * broadcast updates a low flag with hysteresis: it is set at or below 5 percent and cleared at or
 * above 10. The flag, the listener list and the instance slot are guarded by the class lock. init
 * must run before getInstance, and after dispose getInstance throws until init is called again.
 */
package com.oplus.rftoolkitlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.IBatteryListener;

import java.util.ArrayList;
import java.util.List;

public class LowBatteryHandler {

  private Context mContext;
  boolean isLowBattery;
  private WizardMode mode;
  private static String TAG = "LowBatteryHandler";
  private static int LOWBATTERYTHRESHOLD = 5;
  private static int NORMALBATTERYTHRESHOLD = 10;
  private List<IBatteryListener> registrants;
  private static LowBatteryHandler sInstance;

  private LowBatteryHandler(Context context) {
    Log.i(TAG, "init()");
    this.mContext = context;
    this.isLowBattery = false;
    this.registrants = new ArrayList<IBatteryListener>();
    this.mode = WizardMode.QtTest;
    this.mContext.registerReceiver(this.mBatteryLevel,
        new IntentFilter("android.intent.action.BATTERY_CHANGED"));
  }

  public static synchronized LowBatteryHandler init(Context context, WizardMode wizardMode) {
    if (sInstance == null) {
      sInstance = new LowBatteryHandler(context);
    }
    // Runs on every init, so a later call switches the mode of the existing instance, and that
    // call's context argument is ignored.
    sInstance.mode = wizardMode;
    return sInstance;
  }

  public void dispose() {
    Log.i(TAG, "dispose()");
    synchronized (LowBatteryHandler.class) {
      this.mContext.unregisterReceiver(this.mBatteryLevel);
      // Clearing the slot lets the next init build a fresh instance, which registers a new
      // receiver.
      sInstance = null;
      this.registrants.clear();
    }
  }

  public boolean getLowBatteryState() {
    synchronized (LowBatteryHandler.class) {
      return this.isLowBattery;
    }
  }

  public void addListener(IBatteryListener batteryListener) {
    synchronized (LowBatteryHandler.class) {
      this.registrants.add(batteryListener);
    }
  }

  public void removeListener(IBatteryListener batteryListener) {
    synchronized (LowBatteryHandler.class) {
      this.registrants.remove(batteryListener);
    }
  }

  public static synchronized LowBatteryHandler getInstance() {
    if (sInstance == null) {
      throw new RuntimeException("LowBatteryHandler: Not initialized");
    }
    return sInstance;
  }

  private BroadcastReceiver mBatteryLevel = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
        // A missing level extra reads as 15, which is at or above 10 and so clears the flag.
        int level = intent.getIntExtra("level", 15);

        boolean batPresent = intent.getBooleanExtra("present", false);
        // Broadcasts that report no battery leave the flag as it was.
        if (!batPresent) {
          return;
        }

        // battery level is not monitored in these modes
        if (mode == WizardMode.CLSS || mode == WizardMode.RSETEST) {
          return;
        }

        synchronized (LowBatteryHandler.class) {
          // Between the thresholds the flag keeps its last value: level 4 sets it, a later 7 keeps
          // it set, and 10 clears it. Each broadcast at or below 5 calls every listener again,
          // inside the class lock.
          if (level <= LowBatteryHandler.LOWBATTERYTHRESHOLD) {
            Log.i(LowBatteryHandler.TAG,
                "low battery event: level=" + level + ", batPresent=" + batPresent);
            LowBatteryHandler.this.isLowBattery = true;
            for (IBatteryListener listener : registrants) {
              listener.onLowBattery();
            }
          } else if (level >= NORMALBATTERYTHRESHOLD) {
            isLowBattery = false;
          }
        }
      }
    }
  };
}
