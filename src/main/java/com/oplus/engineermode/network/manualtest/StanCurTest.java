/*
 * Runs a standby current test. It forces airplane mode on and location off, waits briefly if
 * either setting changed, then schedules StanCurTestService with an exact wakeup alarm and puts
 * the device to sleep. Twenty seconds later the service reads the battery current and relaunches
 * this activity with the readings in the "result" extra. onNewIntent picks the readings up, and
 * DisplayResult judges the lowest one against 12 mA and saves a PASS or FAIL record.
 */
package com.oplus.engineermode.network.manualtest;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.network.base.AirplaneModeUtils;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Collections;

public class StanCurTest extends Activity {
    private static final String TAG = "StanCurTest";
    private static final int IDLE_REQUEST = 0;
    private static final int DIALOG_WAIT = 1;

    private static final int STAN_CUR_TEST_FLAG = 69;
    private TextView mTV_Result;
    private Button mBT_exit;
    private Button mBT_start;
    private TextView mTV_Decide;
    /**
     * Readings in mA. The list starts empty, startTest sets it to null, and onNewIntent replaces
     * it when results arrive.
     */
    private ArrayList<Integer> mResult = new ArrayList<Integer>();
    private PowerManager mpm;
    private static PendingIntent mIdleIntent;
    private AlarmManager mAlarmManager;

    private ProgressDialog mProgressDialog;
    private boolean mShowDialog = false;
    /**
     * Lets the test start automatically only on the first onResume. When the service relaunches
     * this activity to deliver results, onResume runs again and would otherwise start a new round.
     */
    private boolean mAutoStartTest = true;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.stancurtest);
        mBT_start = (Button) this.findViewById(R.id.current_test_start);
        mBT_exit = (Button) this.findViewById(R.id.current_test_exit);
        mBT_start.setOnClickListener(mBTstartListener);
        mBT_exit.setOnClickListener(mBTexitListener);
        mTV_Result = (TextView) this.findViewById(R.id.current_test_result);
        mTV_Result.setText(R.string.StanCurTest_wait_start);
        mTV_Decide = (TextView) this.findViewById(R.id.current_test_decide);
        mpm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d(TAG, "onNewIntent");
        // The key must match the one the service writes. A missing extra gives null and nothing is
        // shown, while a list that is present needs at least one element because DisplayResult
        // reads index 0.
        mResult = intent.getIntegerArrayListExtra("result");
        if (mResult != null) {
            DisplayResult();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAutoStartTest) {
            adjustPhoneState(true);
            mAutoStartTest = false;
        }
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Cancelling the timer keeps onFinish from dismissing the dialog or calling startTest
        // after the activity is gone. Cancelling the static alarm intent keeps the service from
        // being launched later.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mIdleIntent != null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(mIdleIntent);
        }
        stopService();
    }

    private void stopService() {
        Intent i = new Intent(this, StanCurTestService.class);
        stopService(i);
    }

    /**
     * Sorting ascending puts the minimum at index 0. For example, readings 14, 10 and 13 become
     * 10, 13, 14; the minimum of 10 is not above 12, so the test passes, while a minimum of 13
     * would fail. Either outcome is saved as a manual-test record.
     */
    private void DisplayResult() {
        mpm.wakeUp(SystemClock.uptimeMillis(), 2, PowerManager.wakeReasonToString(2));
        StringBuilder sb = new StringBuilder();
        Collections.sort(mResult);
        for (int i = 0; i < mResult.size(); i++) {
            sb.append(mResult.get(i).toString() + "mA\n");
        }
        sb.append(getString(R.string.StanCurTest_min) + mResult.get(0).toString() + "mA\n");
        mTV_Result.setText(sb.toString());
        if (mResult.get(0) > 12) {
            mTV_Decide.setText(R.string.fail);
            mTV_Decide.setTextColor(Color.RED);
            TestRecord record = new TestRecord(ReserveTestResult.STAN_CUR_TEST);
            record.setEntrance(TestEntrance.MANUAL_TEST);
            record.setTestResult(TestResult.FAIL);
            TestRecordAssistant.saveTestRecord(record);
        } else {
            mTV_Decide.setText(R.string.pass);
            mTV_Decide.setTextColor(Color.GREEN);

            TestRecord record = new TestRecord(ReserveTestResult.STAN_CUR_TEST);
            record.setEntrance(TestEntrance.MANUAL_TEST);
            record.setTestResult(TestResult.PASS);
            TestRecordAssistant.saveTestRecord(record);
        }
    }

    private void startTest() {
        // Drops the readings from any earlier round before a new one starts.
        mResult = null;
        delayStartService();
    }

    private void delayStartService() {
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, StanCurTestService.class);
        // The fixed request code IDLE_REQUEST and FLAG_UPDATE_CURRENT reuse one PendingIntent, so
        // a repeated start replaces the pending alarm instead of adding a second one. onDestroy
        // cancels this same object.
        mIdleIntent = PendingIntent.getService(this, IDLE_REQUEST, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Start the measuring service 20 seconds after the screen goes off
        mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 20 * 1000, mIdleIntent);
        // Because the alarm is a wakeup type, the service still starts even though the device is
        // put to sleep right after scheduling.
        mpm.goToSleep(SystemClock.uptimeMillis());
        Log.e(TAG, "startService");
    }

    private void adjustAirplaneModeState() {
        // Switches airplane mode on only when it is off, and records the change in mShowDialog so
        // that adjustPhoneState waits before starting the test.
        if (!getAirplaneModeState()) {
            setAirplaneModeState(true);
            mShowDialog = true;
            Log.d(TAG, "adjustAirplaneModeState:setAirplaneModeState(true)");
        }
    }

    private boolean getAirplaneModeState() {
        // An unset setting defaults to 0 and counts as off; only a stored value of exactly 1 is
        // treated as on.
        int airplaneMode = Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        boolean enabled = (airplaneMode == 1);
        Log.d(TAG, "getAirplaneMode: " + airplaneMode);
        return enabled;
    }

    private void setAirplaneModeState(boolean enable) {
        AirplaneModeUtils.setAirplaneMode(TAG, this, enable);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_WAIT:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setTitle("Waiting");
                mProgressDialog.setMessage(getString(R.string.StanCurTest_wait_set));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIndeterminate(true);
                return mProgressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    private void adjustGpsState() {
        boolean gpsEnable;
        final ContentResolver resolver = getBaseContext().getContentResolver();
        // Any location mode other than LOCATION_MODE_OFF counts as enabled. It is then forced off
        // and mShowDialog is set, just as in the airplane-mode step.
        gpsEnable = (Settings.Secure.getInt(resolver,
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF);
        Log.d(TAG, "getGpsEnable:" + gpsEnable);
        if (gpsEnable) {
            Settings.Secure.putInt(getBaseContext().getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            mShowDialog = true;
            Log.d(TAG, "enableGps:" + gpsEnable);
        }
    }

    private View.OnClickListener mBTstartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adjustPhoneState(true);
        }
    };

    private View.OnClickListener mBTexitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            Log.e(TAG, "finish");
        }
    };

    /**
     * mShowDialog is reset first so it reflects only the changes made in this call. If either step
     * changed a setting, the wait dialog shows and a 1500 ms CountDownTimer delays startTest.
     * Otherwise the test starts at once when the flag is true. Both callers pass true.
     */
    private void adjustPhoneState(final boolean isStartTestCheck_inner) {
        mShowDialog = false;
        adjustAirplaneModeState();

        adjustGpsState();
        if (mShowDialog) {
            showDialog(DIALOG_WAIT);
            Log.d(TAG, "adjustPhoneState():showDialog");
            final int WAIT_TIME = 1800;
            timer = new CountDownTimer(1500, 1000) {
                public void onTick(long millisUntilFinished) {
                    Log.d(TAG, "WAIT_TIME = " + WAIT_TIME);
                    Log.d(TAG, "millisUntilFinishied = " + millisUntilFinished);
                }

                // Clears the timer field so onDestroy does not cancel an already finished timer,
                // then starts the test only if the caller asked for it.
                public void onFinish() {
                    Log.d(TAG, "millisUntilFinishied finish");
                    mProgressDialog.dismiss();
                    timer.cancel();
                    timer = null;
                    if (isStartTestCheck_inner) {
                        startTest();
                    }
                }
            };
            timer.start();
        } else if (isStartTestCheck_inner) {
            startTest();
        }
    }
}
