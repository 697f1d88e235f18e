/*
 * Schedules and cancels exact alarms that send a broadcast with a given action to this app's own
 * package. Both methods build the same intent, so cancelAlarm removes the alarm set by setAlarm
 * when it gets the same request code and action.
 */
package com.oplus.engineermode.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmSendBroadcastUtil {

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static void setAlarm(Context context, int requestCode, int deltaTriggerTime, int type,
            String brod) {
        AlarmManager alarm = getAlarmManager(context);
        Intent i = new Intent();
        i.setAction(brod);
        i.setPackage(context.getPackageName());

        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, i,
                PendingIntent.FLAG_IMMUTABLE);

        // The trigger time is deltaTriggerTime added to elapsedRealtime, so type should be an
        // elapsed-realtime alarm type. For example, 5000 fires about five seconds from now, even
        // while idle.
        alarm.setExactAndAllowWhileIdle(type, deltaTriggerTime + SystemClock.elapsedRealtime(), pi);
    }

    public static void cancelAlarm(Context context, int requestCode, String brod) {
        AlarmManager alarm = getAlarmManager(context);
        Intent i = new Intent();
        i.setAction(brod);
        i.setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, i,
                PendingIntent.FLAG_IMMUTABLE);
        alarm.cancel(pi);
    }

}
