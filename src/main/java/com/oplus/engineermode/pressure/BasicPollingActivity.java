/*
 * Base screen that binds to SensorService on create and registers itself as a SensorListener once
 * the binder arrives, so subclasses can receive onSensorDataRefresh. The callback does nothing
 * here unless a subclass overrides it. The binder field stays null until the connection callback
 * runs. onDestroy removes the listener and then unbinds.
 */
package com.oplus.engineermode.pressure;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.pressure.i2cservice.SensorListener;
import com.oplus.engineermode.pressure.i2cservice.SensorService;

public abstract class BasicPollingActivity extends BasicActivity implements SensorListener {
   private static final String TAG = "BasicPollingActivity";
   /**
    * Public so subclasses can reach the service; it is null before the connection and after
    * onDestroy.
    */
   public SensorService.SensorBinder binder;

   private ServiceConnection connection = new ServiceConnection() {

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         binder = (SensorService.SensorBinder) service;
         binder.getService().addSensorListener(BasicPollingActivity.this);
      }

      // The binder is not cleared here, so after an unexpected disconnect it still refers to the
      // old service until onDestroy.
      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent intent = new Intent(this, SensorService.class);
      bindService(intent, connection, Context.BIND_AUTO_CREATE);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      // the service may not have connected yet
      if (binder != null) {
         binder.getService().removeSensorListener(this);
      }
      binder = null;
      unbindService(connection);
   }

   @Override
   public void onSensorDataRefresh(short[] results) {
   }

   /**
    * Blocks the calling thread for millis milliseconds and treats negative values as zero; an
    * interrupt is logged and the method returns early.
    */
   public void sleep(long millis) {
      try {
         if (millis <= 0) {
            millis = 0;
         }
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         Log.e(TAG, e.getMessage());
      }
   }
}
