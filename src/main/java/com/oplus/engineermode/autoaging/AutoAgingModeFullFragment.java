/*
 * Shows a preference screen whose start item launches the aging schedule service, after checking
 * for rapid repeated clicks and for microphone or camera privacy. When the item is tapped, the
 * newest aging history entry is split on dashes into date and time fields. If that entry falls in
 * the current hour and under two minutes ago, a countdown dialog delays the restart by 120
 * seconds; otherwise the service starts at once. The dialog's cancel button and the timer's finish
 * callback share the countdown timer field.
 */
package com.oplus.engineermode.autoaging;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.schedule.AgingScheduleCoreService;
import com.oplus.engineermode.aging.schedule.AgingScheduleManager;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.impl.SensorPrivacyManagerImpl;
import com.oplus.engineermode.utils.ApplicationUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;

import java.util.Calendar;
import java.util.List;

public class AutoAgingModeFullFragment extends EngineerFragmentCompat {
    private static final String TAG = "AutoAgingModeTwoFragment";
    /**
     * Wait before a repeated run starts; the dialog also shows it in seconds, so it is 120 at
     * first.
     */
    private static final long START_AGING_DELAY_MILLIS = 120L * 1000; // 120s
    private static final long PER_SECOND_MILLIS = 1000;
    private static final int TWO_MINUTES = 2;
    /**
     * Minimum gap in milliseconds between accepted clicks; closer clicks are swallowed and return
     * true.
     */
    private static final int COUNT_DOWN_BETWEEN_TWO_CLICK = 500;
    private List<String> mHistoryRecordList;
    /**
     * Replaced each time the dialog opens; the cancel button stops it, so onFinish never starts
     * aging.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Zero at first, so the first click is always past the debounce gap.
     */
    private long mLastPreferenceClickTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.autoaging_full_mode, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // Elapsed realtime is monotonic, so changing the wall clock cannot break the debounce.
        long currentTimeMillis = SystemClock.elapsedRealtime();
        if (currentTimeMillis - mLastPreferenceClickTime > COUNT_DOWN_BETWEEN_TWO_CLICK) {
            mLastPreferenceClickTime = currentTimeMillis;
            // The privacy checks come before the key check, so while either privacy is on, every
            // preference click is blocked, not just the start item.
            if (SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(mContext)) {
                Log.d(TAG, "mic privacy enabled");
                SensorPrivacyManagerImpl.showMicrophoneUserDialog(mContext);
                return true;
            }

            if (SensorPrivacyManagerImpl.isCameraPrivacyEnabled(mContext)) {
                Log.d(TAG, "camera privacy enabled");
                SensorPrivacyManagerImpl.showCameraUserDialog(mContext);
                return true;
            }

            if ("aging_2_start".equals(key)) {
                mHistoryRecordList = AgingScheduleManager.getInstance().getHistoryRecordList();
                if (mHistoryRecordList.isEmpty()) {
                    startAging2();
                } else {
                    // Fields 0 to 4 are year, month, day, hour and minute. With fields 3 and 4 at
                    // 14 and 30, a tap at 14:31 gives 1, which is under 2, so the dialog shows. A
                    // tap at 14:32 gives 2 and starts at once. The month gets +1 because Calendar
                    // months count from zero.
                    String[] timeRecord = mHistoryRecordList.get(mHistoryRecordList.size() - 1).split("-");
                    Calendar now = Calendar.getInstance();
                    if ((now.get(Calendar.YEAR) == Integer.parseInt(timeRecord[0]))
                            && ((now.get(Calendar.MONTH) + 1) == Integer.parseInt(timeRecord[1]))
                            && (now.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(timeRecord[2]))
                            && (now.get(Calendar.HOUR_OF_DAY) == Integer.parseInt(timeRecord[3]))
                            && (now.get(Calendar.MINUTE) - Integer.parseInt(timeRecord[4])) < TWO_MINUTES) {
                        showContinuousAgingDialog(mContext);
                    } else {
                        startAging2();
                    }
                }
                return true;
            }
            return super.onPreferenceTreeClick(preference);
        } else {
            Log.i(TAG, "double click too fast");
            return true;
        }

    }

    private void showContinuousAgingDialog(Context context) {
        AlertDialog.Builder builder;
        // Looks up a platform dialog theme by reflection; a null result falls back to the default
        // theme.
        Object object = ReflectionHelper.getDeclaredField(null,
                "com.oplus.internal.R$style", "Theme_Dialog_Alert");
        if (object != null) {
            builder = new AlertDialog.Builder(context, (Integer) object);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // Back and outside taps cannot close the dialog, so only the cancel button or the timer
        // ends it.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "showContinuousAgingDialog : onClick");
                        // Without this the timer would still finish and restart aging after the
                        // dialog was dismissed.
                        mCountDownTimer.cancel();
                    }
                });
        builder.setMessage(context.getString(R.string.continuous_aging_message, START_AGING_DELAY_MILLIS / 1000));
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (null != window) {
            // These flags let the dialog show over the lock screen and above other windows during
            // aging.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
        // Ticks once a second with the remaining seconds; when it finishes, it closes the dialog
        // and starts aging.
        mCountDownTimer = new CountDownTimer(START_AGING_DELAY_MILLIS, PER_SECOND_MILLIS) {
            @Override
            public void onFinish() {
                dialog.dismiss();
                startAging2();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String msg = context.getString(R.string.continuous_aging_message, millisUntilFinished / 1000);
                // Skips message updates once the dialog is no longer showing.
                if (dialog.isShowing()) {
                    dialog.setMessage(msg);
                }
            }
        };
        mCountDownTimer.start();
    }

    private void startAging2() {
        Log.i(TAG, "AgingScheduleCoreService.class.getCanonicalName() = "
                + AgingScheduleCoreService.class.getCanonicalName());
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                AgingScheduleCoreService.class.getCanonicalName());
        intent.setComponent(componentName);
        // Marks this start as a manual launch for the service.
        intent.putExtra("manual_launch", true);
        // Stops any running instance first, so the start that follows creates the service again
        // instead of only sending the intent to the live one.
        if (ApplicationUtils.isServiceInstanceRunning(mContext, componentName)) {
            mContext.stopService(intent);
        }
        mContext.startService(intent);
    }

}
