/*
 * Restarts the aging schedule service after the device boots. On the boot-completed broadcast it
 * briefly wakes the device, rechecks the charge state and dismisses the keyguard. Then, unless an
 * instance of AgingScheduleCoreService is already running, it waits for external storage and
 * starts that service with a boot_launch extra, so the service can tell a boot restart from other
 * starts.
 */
package com.oplus.engineermode.aging.schedule;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.oplus.engineermode.aging.agingcase.foreground.pretest.ChargePlugStateChecker;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.impl.IWindowManagerWrapper;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;

public class AgingBootCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "AgingBootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i(TAG, "ACTION_BOOT_COMPLETED received");
            // The partial wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps the
            // CPU running while the receiver works. acquire(5000L) gives it a timeout, so it is
            // released after five seconds without an explicit release call.
            PowerManager.WakeLock bootReceiverWakeLock =
                    IPowerManagerImpl.newWakeLock(context, (PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
                            "aging");
            bootReceiverWakeLock.acquire(5000L);
            ChargePlugStateChecker.getInstance(context.getApplicationContext()).checkChargeState();
            IWindowManagerWrapper.dismissKeyguard();
            Intent startIntent = new Intent();
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    AgingScheduleCoreService.class.getCanonicalName());
            startIntent.setComponent(componentName);
            // boot_launch set to true is the only extra, and it marks this start as coming from
            // the boot broadcast.
            startIntent.putExtra("boot_launch", true);
            // The running check keeps a repeated boot broadcast from launching a duplicate
            // service. If storage is still unmounted after the 50 polls, the loop ends and the
            // service is started anyway.
            if (!ApplicationUtils.isServiceInstanceRunning(context, componentName)) {
                // wait up to about 5 seconds for external storage before starting the service
                for (int index = 0; index < 50; index++) {
                    if (EngineerEnvironment.isExternalStorageMounted()) {
                        Log.i(TAG, "external storage mounted");
                        break;
                    } else {
                        Log.i(TAG, "external storage not mounted");
                        SystemClock.sleep(100);
                    }
                }
                ComponentName serviceName = context.startService(startIntent);
                if (serviceName.compareTo(componentName) != 0) {
                    Log.e(TAG, "restart aging core service failed");
                }
            } else {
                Log.i(TAG, "aging core service already launched, do nothing to ignore duplicate launch service");
            }
        }
    }
}
