/*
 * Shows a wireless test screen that can appear over the lock screen. onCreate reads the model_test
 * and LAUNCH_MODE extras and, unless launched at boot, turns NFC and location off. onStart binds
 * to WirelessTestAssistant and starts it with this activity's extras. The bound service reference
 * decides whether back is ignored and whether onStop and onDestroy shut the service down. The
 * service can end the activity through its exit callback, and in model test the activity finishes
 * with a result as soon as the binding connects.
 */
package com.oplus.engineermode.wireless;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.impl.KeyguardManagerWrapper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.wireless.wirelesstest.WirelessTestAssistant;

public class WifiAdbHelper extends Activity {
    private static final String TAG = "WifiAdbHelper";

    private LocationManager mLocationManager;
    private LocalServiceConnection mLocalServiceConnection;
    /**
     * Set only in onServiceConnected and cleared only in onServiceDisconnected; unBind leaves it
     * in place, so it can outlive onStop.
     */
    private WirelessTestAssistant mWirelessTestAssistant;
    private boolean mIsInModelTest = false;
    private String mLaunchMode;

    private class LocalServiceConnection implements ServiceConnection {
        public LocalServiceConnection() {
        }

        public void onServiceConnected(ComponentName comName, IBinder binder) {
            Log.i(TAG, "onServiceConnected");
            // The cast works only when the service returns its own LocalBinder type.
            WirelessTestAssistant.LocalBinder mBinder = (WirelessTestAssistant.LocalBinder) binder;
            mWirelessTestAssistant = mBinder.getService();
            ServiceExitCallbackImpl callback = new ServiceExitCallbackImpl();
            // Lets the service finish this activity when it exits; exitWirelessTestAssistant
            // clears it before shutting the service down.
            mWirelessTestAssistant.setServiceExitCallback(callback);
            if (mIsInModelTest) {
                setResult(1);
                finish();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            mWirelessTestAssistant = null;
        }
    }

    private class ServiceExitCallbackImpl implements WirelessTestAssistant.ServiceExitCallback {

        @Override
        public void onServiceExit() {
            Log.i(TAG, "onServiceExit");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If reading the extras throws, the error is logged and the defaults stay: false for model
        // test and null for launch mode.
        try {
            mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
            mLaunchMode = getIntent().getStringExtra("LAUNCH_MODE");

        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        Log.i(TAG, "mIsInModelTest = " + mIsInModelTest + ", mLaunchMode = " + mLaunchMode);


        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        setShowWhenLocked(true);
        setTurnScreenOn(true);

        // A null or any other launch mode counts as not BOOT_LAUNCH, so NFC is disabled if it is
        // on and location mode is set to off; the provider states are only logged.
        if (!"BOOT_LAUNCH".equals(mLaunchMode)) {
            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
                mNfcAdapter.disable(true);
                Log.d(TAG, "*#8020# NFC  change to disable");
            }

            if (null != mLocationManager) {
                Log.d(TAG, "GPS_PROVIDER : " + mLocationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER));
                Log.d(TAG, "NETWORK_PROVIDER : " + mLocationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            }

            Settings.Secure.putInt(getBaseContext().getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWirelessTestAssistant == null) {
            super.onBackPressed();
        } else {
            Log.i(TAG, "ignore back key");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and back are consumed until finish has been called, so they never reach the default
        // handling while the test runs.
        if ((keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_BACK) && !this.isFinishing()) {
            Log.i(TAG, "ignore home/back key");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_BACK) && !this.isFinishing()) {
            Log.i(TAG, "ignore home/back key");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent intent=" + intent.toString());
        // Storing the new intent lets a later onStart copy its extras; the same intent is then
        // redirected to WirelessTestAssistant in this package and sent to the running service.
        setIntent(intent);
        intent.setPackage(getPackageName());
        intent.setClass(getApplicationContext(), WirelessTestAssistant.class);
        startService(intent);
    }

    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
        this.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"),
                "oplus.permission.OPLUS_COMPONENT_SAFE");
        bindService();
        // The connection callback arrives only after onStart returns, so on a first start the
        // reference is null and the else branch starts the service. A reference kept from an
        // earlier binding, with not-exit mode on, reruns onStartCommand with no intent.
        if (mWirelessTestAssistant != null && mWirelessTestAssistant.wifiMMINotExitModeEnabled()) {
            mWirelessTestAssistant.onStartCommand(null, 0, 0);
        } else {
            Log.i(TAG, "wifiMMINotExitModeEnabled: false");
            Intent serviceIntent = new Intent(getApplicationContext(), WirelessTestAssistant.class);
            Log.i(TAG, "intent to WirelessTestAssistant.class");
            serviceIntent.putExtra("LAUNCH_FROM", getPackageName());
            Bundle extras = null;
            try {
                extras = getIntent().getExtras();
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
            if (extras != null) {
                serviceIntent.putExtras(extras);
            }
            Log.i(TAG, "serviceIntent = " + serviceIntent);
            startService(serviceIntent);
            Log.i(TAG, "startService(serviceIntent)");
        }
    }

    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            Log.i(TAG, "powerManager = " + powerManager);
            // Wakes the screen with the current uptime and an application wake reason, then asks
            // for the keyguard to be dismissed.
            int wakeReason = PowerManager.WAKE_REASON_APPLICATION;
            powerManager.wakeUp(SystemClock.uptimeMillis(),
                    wakeReason, PowerManager.wakeReasonToString(wakeReason));
        }

        KeyguardManagerWrapper.requestDismissKeyguard(this);
    }

    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();

        boolean isFoldMode;
        // In fold mode state the service is left running, but the binding is still released.
        isFoldMode = EngineerDisplayManager.MultiScreenAdapter.isFoldModeState(getApplicationContext());
        if (!isFoldMode && mWirelessTestAssistant != null) {
            exitWirelessTestAssistant();
        }
        unBind();
    }

    private void exitWirelessTestAssistant() {
        // Clearing the callback first stops the service's exit from calling finish on this
        // activity again.
        mWirelessTestAssistant.setServiceExitCallback(null);
        Log.i(TAG, "exit in remove view");
        // With not-exit mode on, only the service's view is removed; otherwise the service is
        // exited and stopped, except in model test, where it keeps running.
        if (mWirelessTestAssistant.wifiMMINotExitModeEnabled()) {
            Log.d(TAG, "exit wifiMMINotExitModeEnabled: true, so just remove view");
            mWirelessTestAssistant.removeView();
        } else {
            Log.i(TAG, "exit wifiMMINotExitModeEnabled: false");
            if (!mIsInModelTest) {
                Log.i(TAG, "exit mIsInModelTest: false");
                mWirelessTestAssistant.exitService();
                stopService(new Intent(getApplicationContext(), WirelessTestAssistant.class));
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (mWirelessTestAssistant != null) {
            exitWirelessTestAssistant();
        }
    }

    private void bindService() {
        Log.i(TAG, "bindService");
        mLocalServiceConnection = new LocalServiceConnection();
        bindService(new Intent(this, WirelessTestAssistant.class), mLocalServiceConnection, 1);
    }

    private void unBind() {
        Log.i(TAG, "unBind");
        // Dropping the connection after unbinding makes a repeated unBind do nothing.
        if (mLocalServiceConnection != null) {
            unbindService(mLocalServiceConnection);
            mLocalServiceConnection = null;
        }
    }

}
