/*
 * A full-screen page with the status bar hidden that stays open until a local broadcast carrying
 * ACTION_QUIT_PAGE arrives. ScreenColorCalibrationManager starts it for command 609 and sends that
 * broadcast once the command 608 resets are done.
 */
package com.oplus.engineermode.reset.mmi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowInsets;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.engineermode.R;

public class ColorCalibrateActivity extends Activity {
    /**
     * Action string for sending quit message.
     */
    public static final String ACTION_QUIT_PAGE = "com.oplus.engineermode.reset.mmi.ColorCalibrateActivity.quit";
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars());
        setContentView(R.layout.activity_color_calibrate);
        myBroadcastReceiver = new MyBroadcastReceiver();
        // LocalBroadcastManager delivers only inside this process, so the quit intent must be sent
        // by code in the same app, as the manager's sendBroadcast is.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver,
                new IntentFilter(ACTION_QUIT_PAGE));
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset to null make sure the receiver registered in onCreate is
        // unregistered only once.
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action match as a guard before finishing.
            if (ACTION_QUIT_PAGE.equals(intent.getAction())) {
                finish();
            }
        }
    }
}
