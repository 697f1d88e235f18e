/*
 * Shows a list of delays, and when one is picked, arranges for the device to power back on after
 * that delay and then shuts it down. onPreferenceChange chooses one of two paths. On MTK boards,
 * or when the unified power-off alarm property reads "true", an AlarmManager alarm is set to fire
 * a broadcast to this app. Otherwise a broadcast with the absolute trigger time goes to the
 * Qualcomm power-off alarm package. Both paths end with the same shutdown request.
 */
package com.oplus.engineermode.manualtest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.util.ProjectFeatureOptions;

/**
 * List preference that schedules a power-off alarm with the chosen delay and shuts the device down.
 */
public class RTCTestListPreference extends ListPreference implements
        Preference.OnPreferenceChangeListener {
    private static final String TAG = "RTCTestListPreference";
    private static final String QCOM_POWEROFF_ALARM_PACKAGE_NAME = "com.qualcomm.qti.poweroffalarm";
    private static final String ACTION_SET_POWEROFF_ALARM =
            "org.codeaurora.poweroffalarm.action.SET_ALARM";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_TYPE = "type";

    private static final int PRE_SCHEDULE_POWER_OFF_ALARM = 7;
    private static final int BOOT_UP_TIME_TYPE = 1;

    private final Context mContext;

    /**
     * RTCTestListPreference Constructor
     *
     * @param context Context
     */
    public RTCTestListPreference(Context context) {
        this(context, null);
    }

    /**
     * RTCTestListPreference Constructor
     *
     * @param context Context
     * @param attributes AttributeSet
     */
    public RTCTestListPreference(Context context, AttributeSet attributes) {
        super(context, attributes);
        mContext = context;
        // The preference listens to its own changes, so picking an entry triggers the alarm and
        // shutdown at once.
        setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // This is read on every change, but only the non-MTK branch uses it. An unset property
        // gives "", which selects the Qualcomm broadcast path.
        String isPowerOffAlarm =
                SystemProperties.getAsSystemServer("persist.sys.unified_poweroffalarm",
                        "");
        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            Log.i(TAG, "is MTK platform");
            // The entry value must be a decimal string of milliseconds, because it is added to the
            // current wall-clock time. For example, "60000" sets the wake-up one minute from now;
            // Long.parseLong throws for anything else.
            setPowerOffAlarm(Long.parseLong((String) newValue));
        } else {
            Log.i(TAG, "is Qcom platform platform, isPowerOffAlarm =" + isPowerOffAlarm);
            if (isPowerOffAlarm.equals("true")) {
                setPowerOffAlarm(Long.parseLong((String) newValue));
            } else {
                setQcomPowerOffAlarm(Long.parseLong((String) newValue));
            }
        }
        // Returning false keeps the picked value from being stored, so each pick acts only as a
        // one-off command.
        return false;
    }

    private void setPowerOffAlarm(long delay) {
        Log.i(TAG, "setPowerOffAlarm delay=" + delay);
        AlarmManager alarmManager = (AlarmManager) mContext
                .getSystemService(android.content.Context.ALARM_SERVICE);

        Intent intent = new Intent("com.oplus.engineermode.ACTION_WAKEUP_TRIGERED");
        // Limiting the intent to this app's package means only this app's receivers get the
        // broadcast.
        intent.setPackage(mContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(mContext, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The alarm is set before shutdown is requested, so it is already registered when the
        // device goes down.
        alarmManager.setExact(PRE_SCHEDULE_POWER_OFF_ALARM,
                System.currentTimeMillis() + delay, pendingIntent);
        shutdown();
    }

    private void shutdown() {
        final Intent shutdownIntent =
                new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
        // Requests the shutdown without a confirmation prompt.
        shutdownIntent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        shutdownIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(shutdownIntent);
    }

    private void setQcomPowerOffAlarm(long delay) {
        Log.i(TAG, "setQcomPowerOffAlarm delay=" + delay);
        Intent mPowerOffAlarmIntent = new Intent();
        mPowerOffAlarmIntent.setAction(ACTION_SET_POWEROFF_ALARM);
        // The receiver gets an absolute epoch time in milliseconds, not the delay itself.
        mPowerOffAlarmIntent.putExtra(EXTRA_TIME, System.currentTimeMillis() + delay);
        mPowerOffAlarmIntent.putExtra(EXTRA_TYPE, BOOT_UP_TIME_TYPE);
        mPowerOffAlarmIntent.setPackage(QCOM_POWEROFF_ALARM_PACKAGE_NAME);
        mPowerOffAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.sendBroadcast(mPowerOffAlarmIntent);

        shutdown();
    }
}
