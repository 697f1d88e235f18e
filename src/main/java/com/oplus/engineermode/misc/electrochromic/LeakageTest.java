/*
 * Runs an electrochromic leakage test on one screen. The user enters a standard voltage and a read
 * interval in minutes. Starting the test parses both values and runs a blocking
 * bleached/coloured/bleached pre-test. It then registers a receiver and two repeating wake-up
 * alarms: one rotates which of three voltage labels is visible every five minutes, the other reads
 * the voltage every interval. Each reading is judged against the standard according to the current
 * colour, shown on screen and appended with a time of day to voltage.csv. A failing reading, a
 * second tap or destroying the activity stops the test, which unregisters the receiver, cancels
 * both alarms and takes one last reading.
 */
package com.oplus.engineermode.misc.electrochromic;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.EngineerEnvironment;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.misc.R;
import com.oplus.engineermode.misc.electrochromic.base.ElectrochromicTask;
import com.oplus.engineermode.misc.sdk.constants.ColorCtrlWriteType;
import com.oplus.engineermode.misc.sdk.utils.ElectrochromicManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class LeakageTest extends Activity {
    private static final String TAG = "LeakageTest";
    private PowerManager.WakeLock mFullWakeLock;
    /**
     * Index (0..2) of the visible voltage label; it is never reset, so a new test continues the
     * rotation where the last one left off.
     */
    private int mPosition = 0;
    private AlarmManager mAlarmManager;
    private EditText mStandardValueEt;
    private EditText mIntervalTimeEt;
    private Button mStartTest;
    private TextView mResultTv;
    private RelativeLayout mSettingLayout;
    private View mContentView;
    /**
     * Pass/fail threshold, compared as an integer with the voltage string returned by
     * OplusMiscHelper.readElectrochromicVoltage().
     */
    private int mStandardValue;
    /**
     * Read interval in minutes, converted to milliseconds only when the read alarm is scheduled.
     */
    private int mIntervalTime;
    private static final int TIME_CHANGE_POSITION = 300000; //5min
    private static final int MIN_OF_MILLIS = 1000 * 60; //1min
    /**
     * True from a successful start until stop; stop depends on it to unregister the receiver
     * exactly once.
     */
    private boolean mIsTesting = false;
    private boolean mVisible = true;
    private static final String ACTION_CHANGE_POSITION = "com.oplus.engineermode.CHANGE_POSITION";
    private static final int ACTION_CHANGE_POSITION_CODE = 1000;
    private static final String ACTION_READ_VOL = "com.oplus.engineermode.READ_VOL";
    private static final int ACTION_READ_VOL_CODE = 1001;
    /**
     * Guards both scheduling and cancelling so the two alarms are set at most once per test and
     * cancelled only if set.
     */
    private boolean mHasDiscontinuousAlarm = false;
    private File mTargetFile;
    private static final String FILE_NAME = "voltage.csv";
    private static final String INFO_TITLE = "TimeStamp,Voltage";
    private static final String GET_FAIL = "GET_FAIL";
    /**
     * Pre-test progress flag: set true on entry and cleared at the first failed step, which also
     * ends the loop early.
     */
    private boolean mIsTestingDone ;

    /**
     * Registered only while a test runs; the two alarm actions map to rotating the label and
     * taking a reading.
     */
    private BroadcastReceiver mPositionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, " Receiver action= " + action);
            switch (action) {
                case ACTION_CHANGE_POSITION:
                    changePosition();
                    break;
                case ACTION_READ_VOL:
                    readVol();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leakage_test);
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mStandardValueEt = findViewById(R.id.misc_electrochromic_voltage_standard);
        mIntervalTimeEt = findViewById(R.id.misc_electrochromic_interval_time);
        mStartTest = findViewById(R.id.misc_start_test);
        mSettingLayout = findViewById(R.id.misc_setting_layout);
        mResultTv = findViewById(R.id.misc_result_of_leakage);
        mIsTesting = false;
        // Held for the activity's whole lifetime and released in onDestroy, so the screen stays on
        // between alarm-driven readings.
        mFullWakeLock = IPowerManagerImpl.newWakeLock(this, PowerManager.FULL_WAKE_LOCK, TAG);
        if (!mFullWakeLock.isHeld()) {
            mFullWakeLock.acquire();
        }
        mStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "on click :" + v.getId() + ", mIsTesting = " + mIsTesting);
                // A tap while a test runs stops it; the button is disabled only while a start is
                // being processed.
                if (v.getId() == R.id.misc_start_test) {
                    if (mIsTesting) {
                        changeTestState();
                        return;
                    }
                    mStartTest.setEnabled(false);
                    changeTestState();
                    mStartTest.setEnabled(true);
                }
            }
        });
        mContentView = findViewById(R.id.misc_info_layout);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CONTENT view onclick");
                toggle();
            }
        });

        // If storage is not mounted, mTargetFile stays null; readVol checks the mount again before
        // writing, so no write is attempted then.
        if (!EngineerEnvironment.isExternalStorageMounted()) {
            Log.e(TAG, "external storage not mounted");
        } else {
            mTargetFile = new File(EngineerEnvironment.getExternalFilesDir("others"), FILE_NAME);
            // The header row is written only when the file is newly created, so later tests append
            // their rows beneath earlier ones.
            if (mTargetFile.exists()) {
                Log.i(TAG, "file exists");
            } else {
                if (!mTargetFile.getParentFile().exists()) {
                    Log.i(TAG, "aging info file init result = "
                            + mTargetFile.getParentFile().mkdirs());
                }
                try {
                    mTargetFile.createNewFile();
                    saveVolInfo(mTargetFile, INFO_TITLE);
                } catch (IOException e) {
                    Log.e(TAG, "IOException:" + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 点亮屏幕并在锁屏上显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 清除点亮屏幕标志位
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFullWakeLock.isHeld()) {
            mFullWakeLock.release();
        }
        // Stopping here unregisters the receiver and cancels the alarms, which would otherwise
        // keep firing after the activity is gone.
        if (mIsTesting) {
            changeTestState();
        }
    }

    /**
     * Tapping the content area hides or shows the settings panel; mVisible must mirror the panel's
     * visibility for the toggle to alternate.
     */
    private void toggle() {
        Log.d(TAG, "mVisible:" + mVisible);
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    private void hide() {
        mSettingLayout.setVisibility(View.INVISIBLE);
        mVisible = false;
    }

    private void show() {
        mSettingLayout.setVisibility(View.VISIBLE);
        mVisible = true;
    }

    /**
     * Returns false with a toast if either field is empty or not an integer, and false without a
     * toast for a negative interval; an interval of 0 is accepted.
     */
    private boolean getData() {
        try {
            mStandardValue = Integer.parseInt(mStandardValueEt.getText().toString().trim());
            mIntervalTime = Integer.parseInt(mIntervalTimeEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            Log.d(TAG, "parse number error:" + e.getMessage());
            Toast.makeText(this, "error happened", Toast.LENGTH_LONG).show();
            return false;
        }
        Log.d(TAG, "mStandardValue:" + mStandardValue + ", mIntervalTime:" + mIntervalTime);
        return mIntervalTime >= 0;
    }

    /**
     * Pass rule: in blue a reading below the standard fails, in red a reading above it fails. For
     * example, with standard 500 in blue, 480 fails and 520 passes. If neither colour is reported,
     * only a failed read counts as a failure.
     */
    private void setData(String vol) {
        boolean result = true;
        if (GET_FAIL.equals(vol)) {
            result = false;
        }

        // a failed read is checked first so that GET_FAIL is never parsed as a number
        if (!result
                || (ElectrochromicManager.isColorBlue() && (Integer.parseInt(vol) < mStandardValue))
                || (ElectrochromicManager.isColorRed() && (Integer.parseInt(vol) > mStandardValue))) {
            mResultTv.setText(getResources()
                    .getString(R.string.fail) + ", VOL:" + vol);
            mResultTv.setTextColor(Color.RED);
            // A failure while testing stops the test, and stopping takes one more reading. Because
            // mIsTesting is already false by then, a second failure only updates the text and does
            // not re-enter stop.
            if (mIsTesting) {
                changeTestState();
            }
            return;
        }
        // On a pass, all three labels get the same text; changePosition alone decides which one is
        // visible.
        TextView statusOne = (TextView) findViewById(R.id.misc_info_one);
        statusOne.setText(getResources().getString(R.string.electrochromic_voltage, vol));
        TextView statusTwo = (TextView) findViewById(R.id.misc_info_two);
        statusTwo.setText(getResources().getString(R.string.electrochromic_voltage, vol));
        TextView statusThree = (TextView) findViewById(R.id.misc_info_three);
        statusThree.setText(getResources().getString(R.string.electrochromic_voltage, vol));
    }

    private void changeTestState() {
        if (mIsTesting) {
            Log.d(TAG, "stop leakage test");
            mIsTesting = false;
            // mIsTesting is cleared before the final readVol below, so a failing final reading
            // cannot call back into this stop branch.
            unregisterReceiver(mPositionChangeReceiver);
            cancelRegDiscontinuousAlarm();
            readVol();
            mStartTest.setText(getResources().getString(R.string.start_test));
            mStartTest.setEnabled(true);
            mSettingLayout.setVisibility(View.VISIBLE);
            mVisible = true;
        } else {
            Log.d(TAG, "start leakage test");
            // The flag and button text switch to "running" before validation; the else branch
            // restores both if input or the pre-test fails.
            mIsTesting = true;
            mStartTest.setText(getResources().getString(R.string.cancel));
            // Short-circuit order: the pre-test runs only when both fields parsed and the interval
            // is non-negative.
            if (getData() && runElectrochromicPreTest()) {
                mSettingLayout.setVisibility(View.INVISIBLE);
                mVisible = false;
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_CHANGE_POSITION);
                filter.addAction(ACTION_READ_VOL);
                // The receiver is registered before the alarms are scheduled, so no broadcast
                // arrives unhandled.
                registerReceiver(mPositionChangeReceiver, filter);
                Log.d(TAG, "register mPositionChangeReceiver done");
                // Both alarms start at the current elapsed time and fire promptly, in addition to
                // the direct readVol and changePosition calls below, so the first reading and
                // rotation can happen twice in quick succession.
                initRegDiscontinuousAlarm();
                readVol();
                changePosition();
            } else {
                mIsTesting = false;
                mResultTv.setText(getResources().getString(R.string.electrochromic_error_happened));
                mStartTest.setText(getResources().getString(R.string.start_test));
                Log.i(TAG, "invalid data, need reset data");
            }
        }
    }

    /**
     * The distinct request codes keep the two PendingIntents separate even though both target this
     * package's broadcasts.
     */
    private void initRegDiscontinuousAlarm() {
        if (!mHasDiscontinuousAlarm) {
            Log.d(TAG, "initRegDiscontinuousAlarm, set change position repeating alarm");
            Intent intent = new Intent(ACTION_CHANGE_POSITION, null);
            intent.setPackage(this.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    ACTION_CHANGE_POSITION_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), (long) TIME_CHANGE_POSITION, pendingIntent);

            Log.d(TAG, "initRegDiscontinuousAlarm, set read vol repeating alarm");
            Intent readVolIntent = new Intent(ACTION_READ_VOL, null);
            readVolIntent.setPackage(this.getPackageName());
            PendingIntent readVolPendingIntent = PendingIntent.getBroadcast(this, ACTION_READ_VOL_CODE,
                    readVolIntent, PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);
            // Period in milliseconds: an interval of 10 minutes gives 10 * 60000 = 600000.
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), mIntervalTime * MIN_OF_MILLIS,
                    readVolPendingIntent);
            mHasDiscontinuousAlarm = true;
        }
    }

    /**
     * Rebuilds PendingIntents with the same action, package and request code as in
     * initRegDiscontinuousAlarm so that cancel matches the scheduled alarms.
     */
    private void cancelRegDiscontinuousAlarm() {
        if (!mHasDiscontinuousAlarm) {
            Log.d(TAG, "hasn't init DiscontinuousAlarm, just return");
        } else {
            Log.d(TAG, "cancelRegDiscontinuousAlarm");
            Intent intent = new Intent(ACTION_CHANGE_POSITION, null);
            intent.setPackage(this.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    ACTION_CHANGE_POSITION_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);
            try {
                mAlarmManager.cancel(pendingIntent);
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException:" + e.getMessage());
            }

            Intent readVolIntent = new Intent(ACTION_READ_VOL, null);
            readVolIntent.setPackage(this.getPackageName());
            PendingIntent readVolPendingIntent = PendingIntent.getBroadcast(this, ACTION_READ_VOL_CODE,
                    readVolIntent, PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);
            try {
                mAlarmManager.cancel(readVolPendingIntent);
            } catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException:" + e.getMessage());
            }
            mHasDiscontinuousAlarm = false;
        }
    }

    private void changePosition() {
        // Advances cyclically 0→1→2→0, for example 2 becomes 3 % 3 = 0; from the initial 0, the
        // first call shows the second label.
        mPosition = ++mPosition % 3;
        Log.d(TAG, "start change position:" + mPosition);
        TextView statusOne = (TextView) findViewById(R.id.misc_info_one);
        TextView statusTwo = (TextView) findViewById(R.id.misc_info_two);
        TextView statusThree = (TextView) findViewById(R.id.misc_info_three);
        // All three labels are hidden first so exactly one is visible after the switch.
        statusOne.setVisibility(View.INVISIBLE);
        statusTwo.setVisibility(View.INVISIBLE);
        statusThree.setVisibility(View.INVISIBLE);
        switch (mPosition) {
            case 0:
                statusOne.setVisibility(View.VISIBLE);
                break;
            case 1:
                statusTwo.setVisibility(View.VISIBLE);
                break;
            case 2:
                statusThree.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * A null or empty read is replaced by GET_FAIL, which setData treats as a failure and which is
     * written to the CSV as is.
     */
    private void readVol() {
        final String vol = OplusMiscHelper.readElectrochromicVoltage();
        String volExact = vol;
        if (TextUtils.isEmpty(volExact)) {
            volExact = GET_FAIL;
        }
        Log.d(TAG, "read vol:" + volExact);
        // setData gets the trimmed value, while the CSV row below uses the untrimmed one.
        setData(volExact.trim());
        if (!EngineerEnvironment.isExternalStorageMounted()) {
            Log.e(TAG, "external storage not mounted");
        } else {
            String timeStamp = getTimeStamp();
            // The padded timestamp is trimmed again here, so a row looks like "14:03:07.125,512".
            saveVolInfo(mTargetFile, String.format(Locale.US, "%s,%s", timeStamp.trim(),
                    volExact));
        }
    }

    /**
     * Appends one line per call and opens and closes the writer each time. Empty info is skipped,
     * and so is a file that canWrite() rejects, which includes one that does not exist.
     */
    private void saveVolInfo(File targetFile, String info) {
        if (TextUtils.isEmpty(info)) {
            Log.e(TAG, "saveVolInfo empty info");
        } else if (!targetFile.canWrite()) {
            Log.e(TAG, "saveVolInfo file can't write");
        } else {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(targetFile, true));
                writer.write(info);
                writer.write("\n");
                writer.flush();
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        //do nothing
                    }
                }
            }
        }
    }

    /**
     * Wall-clock time of day only, without a date. "HH:mm:ss.SSS" is 12 characters, so %-15s adds
     * three trailing spaces.
     */
    private String getTimeStamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        String timeStamp = simpleDateFormat.format(System.currentTimeMillis());
        return String.format(Locale.US,"%-15s", timeStamp);
    }
    /**
     * Runs BLEACHED, COLOURED, BLEACHED in order, waiting for each task's result, and stops at the
     * first null or short result, which makes the result false.
     */
    private boolean runElectrochromicPreTest() {
        mIsTestingDone = true;
        // The result view stays visible after the pre-test and shows either the error text or,
        // later, readings judged by setData.
        mResultTv.setVisibility(View.VISIBLE);
        mResultTv.setText(getResources().getString(R.string.electrochromic_changing));
        final int times = 3;
        String[] valueArr = {"BLEACHED", "COLOURED", "BLEACHED"};
        for (int i = 0; i < times && mIsTestingDone; i++) {
            String[] result = null;
            try {
                // get() blocks the calling thread until each step finishes; here that is the click
                // handler's thread, so the screen waits for all three steps.
                result = new ElectrochromicTask().execute(valueArr[i]).get();
            } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, "electrochromic task error:" + e.getMessage());
            }
            if (result == null || result.length < 2) {
                mIsTestingDone = false;
                mResultTv.setText(
                        getResources().getString(R.string.electrochromic_error_happened));
            }
        }
        // The stop-recharge command is written whether the pre-test succeeded or failed.
        OplusMiscHelper.writeElectrochromicType(ColorCtrlWriteType.STOP_RECHARGE);
        return mIsTestingDone;
    }
}
