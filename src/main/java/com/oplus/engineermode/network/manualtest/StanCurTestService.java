/*
 * Takes one battery current reading each time it is started and hands the readings back to
 * StanCurTest. onStart calls getCurrent, which appends the value from OplusChargerHelper to
 * mResult. returnResult then wakes the screen, relaunches the activity with the list under the
 * "result" extra and stops the service.
 */
package com.oplus.engineermode.network.manualtest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;

public class StanCurTestService extends Service {
    private static final String TAG = "StanCurTestService";
    private PowerManager mPowerManager;
    private int mtestCount = 1;
    private int chargecurrent = 0;
    private ArrayList<Integer> mResult = new ArrayList<Integer>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart");
        getCurrent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Bind nothing");
        return null;
    }

    private void getCurrent() {
        chargecurrent = OplusChargerHelper.getPsyBatteryCurrentNow();
        mResult.add(chargecurrent);
        Log.d(TAG, "getCurrent :" + chargecurrent + "No." + mtestCount);
        returnResult();
    }

    private void returnResult() {
        mPowerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mPowerManager.wakeUp(SystemClock.uptimeMillis(), 2, PowerManager.wakeReasonToString(2));
        Intent intent = new Intent(this,StanCurTest.class);
        intent.putIntegerArrayListExtra("result", mResult);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context, which
        // has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Log.d(TAG, "returnResult()");
        // Because the service stops itself here, the next alarm creates a fresh service whose
        // mResult starts empty again.
        stopSelf();
    }
}
