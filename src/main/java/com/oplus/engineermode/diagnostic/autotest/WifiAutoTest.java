/*
 * Tests Wi-Fi by connecting to a fixed SSID and password: it returns pass once connected, or fail
 * after 10 seconds. onCreate starts a 10-second timer, records whether Wi-Fi was on, registers for
 * network-state broadcasts and starts a handler loop that calls connect and checks again each
 * second. Each broadcast logs the scan results, then either connects again or, when already
 * connected to the SSID, reports pass. onDestroy stops the timer and the loop, disconnects, turns
 * Wi-Fi off if it was off at start and unregisters the receiver.
 */
package com.oplus.engineermode.diagnostic.autotest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.diagnostic.autotest.util.WIFIConnectionManager;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.wifi.base.IWifiManagerImpl;

import java.util.List;

public class WifiAutoTest extends Activity {

    private static final String TAG = "WifiAutoTest";
    private static final int MSG_DETECT_CONNECTION = 1;
    private static final int MSG_LINK = 2;
    /**
     * Total time allowed; SECOND_IN_MILLIS is both the timer tick and the gap between reconnect
     * attempts.
     */
    private static final long TIMEOUT_AUTO_QUIT = 10000;
    private static final long SECOND_IN_MILLIS = 1000;
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;
    /**
     * A timeout is reported as RESULT_CODE_FAIL with the timeout PHENOMENON text, so the caller
     * only ever gets code 1 or 2.
     */
    private static final int RESULT_CODE_TIMEOUT_FAIL = 3;

    private static final String SSID = "OPLUS_SERVICE";
    private static final String PWD = "YOUR_WIFI_PASSWORD";

    private TextView mStatusTV;

    private List<ScanResult> mScanResults;
    /**
     * Static, so it is shared across instances in the process; set in onCreate and read in
     * onDestroy.
     */
    private static boolean sIsOpenWifi;
    private static boolean sIsConnected = false;
    private WIFIConnectionManager mWIFIConnectionManager;

    /**
     * When the time runs out, onFinish reports a timeout, which finishes the activity; the toast
     * is skipped if the activity is already finishing.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(TIMEOUT_AUTO_QUIT, SECOND_IN_MILLIS) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Log.i(TAG, "time's up, auto quit");
            if (!isFinishing()) {
                Toast.makeText(WifiAutoTest.this, "time to quit", Toast.LENGTH_LONG).show();
            }
            setTestResult(RESULT_CODE_TIMEOUT_FAIL);
        }
    };

    private BroadcastReceiver mWIFIStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This literal is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION, the only
            // action registered in onCreate.
            if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                mScanResults = IWifiManagerImpl.getScanResults(getApplicationContext());
                for (int i = 0; i < mScanResults.size(); i++) {
                    Log.e(TAG, "scanResults:----" + mScanResults.get(i).SSID);
                }
                // Each network change either tries again or, once connected to SSID, shows success
                // and finishes with pass.
                if (!mWIFIConnectionManager.isConnected(SSID)) {
                    mWIFIConnectionManager.connect(SSID, PWD);
                } else {
                    mStatusTV.setText("CONECT SUCCESS");
                    setTestResult(RESULT_CODE_PASS);
                }
            }
        }
    };

    /**
     * Two-message loop: DETECT stops once connected and otherwise sends LINK, and LINK connects
     * and sends DETECT a second later. Example: not connected at start gives LINK at 0 s, DETECT
     * at 1 s, LINK again, and so on until connected or the 10 s timer fires. The loop never
     * reports pass itself; that comes from the receiver.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_DETECT_CONNECTION:
                    sIsConnected = mWIFIConnectionManager.isConnected(SSID);
                    if (!sIsConnected) {
                        mHandler.sendEmptyMessage(MSG_LINK);
                    }

                    break;
                case MSG_LINK:
                    mWIFIConnectionManager.connect(SSID, PWD);
                    mHandler.sendEmptyMessageDelayed(MSG_DETECT_CONNECTION, SECOND_IN_MILLIS);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_auto_test);
        mCountDownTimer.start();

        mStatusTV = findViewById(R.id.status);

        mWIFIConnectionManager = WIFIConnectionManager.getInstance(this);
        sIsOpenWifi = mWIFIConnectionManager.isWifiEnabled();
        Log.d(TAG, "sIsOpenWifi : " + sIsOpenWifi);

        registerReceiver(
                mWIFIStateReceiver,
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        mHandler.sendEmptyMessage(MSG_DETECT_CONNECTION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing messages ends the reconnect loop, and cancelling the timer stops onFinish from
        // reporting after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mCountDownTimer.cancel();
        mWIFIConnectionManager.disconnect();
        // Restore the Wi-Fi state found at start
        if (!sIsOpenWifi) {
            Log.d(TAG, "closeWifi");
            mWIFIConnectionManager.closeWifi();
        }
        unregisterReceiver(mWIFIStateReceiver);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("PHENOMENON", this.getResources().getString(R.string.diagnostic_test_backpressed));
        setResult(RESULT_CODE_FAIL, data);
        finish();
    }

    /**
     * Maps the three internal codes to setResult codes 1 or 2, adds PHENOMENON text for each fail
     * kind, and finishes in every case.
     */
    private void setTestResult(int result) {
        if (result == RESULT_CODE_PASS) {
            setResult(RESULT_CODE_PASS);
        } else if (result == RESULT_CODE_FAIL) {
            Intent data = new Intent();
            data.putExtra("PHENOMENON", this.getResources().getString(R.string.diagnostic_test_fail));
            setResult(RESULT_CODE_FAIL, data);
        } else if (result == RESULT_CODE_TIMEOUT_FAIL) {
            Intent data = new Intent();
            data.putExtra("PHENOMENON", this.getResources().getString(R.string.diagnostic_test_timeout));
            setResult(RESULT_CODE_FAIL, data);
        }
        finish();
    }

}
