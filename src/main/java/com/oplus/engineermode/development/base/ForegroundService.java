/*
 * Runs as an Android foreground service that shows a notification while it is alive and does not
 * support binding. onCreate creates a notification channel with the TAG id if none exists and then
 * promotes the service with startForeground. onStartCommand only logs, and onDestroy removes the
 * notification. EXTRA_TITLE and EXTRA_MESSAGE are not read here.
 */
package com.oplus.engineermode.development.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

public class ForegroundService extends Service {

    private static final String TAG = "ForegroundService";

    private static final int NOTIFICATION_ID = 1001;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public ForegroundService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The channel id and name are both "ForegroundService", and the channel is created
            // only when it is missing.
            if (notificationManager.getNotificationChannel(TAG) == null) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Checked again so that startForeground runs only if the channel really exists;
            // otherwise the service runs without being promoted.
            if (notificationManager.getNotificationChannel(TAG) != null) {
                Notification notification = new Notification.Builder(this, TAG)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Foreground Service Started.")
                        .setSmallIcon(android.R.drawable.sym_def_app_icon)
                        .build();
                // Tapping the notification starts this service again. Recent Android versions
                // require the FLAG_IMMUTABLE flag on a PendingIntent.
                notification.contentIntent = PendingIntent.getService(
                        this,
                        0,
                        new Intent(this, ForegroundService.class),
                        PendingIntent.FLAG_IMMUTABLE
                );
                // ID 1001 identifies this notification, so it can later be replaced or removed.
                startForeground(NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // START_NOT_STICKY stops the system from recreating the service after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);
    }
}
