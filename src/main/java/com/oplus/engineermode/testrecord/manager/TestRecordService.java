/*
 * Started service that, on every start request, clears all provider test records and then queries
 * every test record array through TestRecordAssistant; it does not support binding.
 */
package com.oplus.engineermode.testrecord.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.utils.Log;

/**
 * TestRecordService.
 */
public class TestRecordService extends Service {
    public static final String TAG = "TestRecordService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Clearing runs first, so the query that follows sees the provider after its records are
        // removed.
        TestRecordAssistant.clearAllProviderTestRecord();
        TestRecordAssistant.queryAllTestRecordArray();
        // The system will not recreate the service after killing it unless a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return null;
    }
}
