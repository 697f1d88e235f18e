/*
 * Shows whether the APP, LOG and ADB secrecy categories are currently decrypted and whether the
 * RC4 key is imported, by querying the system "secrecy" binder service. onCreate looks up the
 * service, registers a state receiver and links to the binder's death. onResume and every
 * state-change callback both lead to updateDecryptionResult, which reads the three flags and the
 * key state and repaints the four status views. Callbacks arrive on a binder thread, so they only
 * post MSG_APP_SECRECY_STATE_CHANGED to ExHandler on the main looper, which keeps every view
 * update on the UI thread. The three buttons open the employee-login screen, open the auth-token
 * decryption screen, or ask SecrecyServiceHelper to encrypt everything again.
 */
package com.oplus.engineermode.secrecy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.secrecy.ISecrecyService;
import android.secrecy.ISecrecyServiceReceiver;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.utils.ServiceManagerWrapper;

import java.util.Locale;
import java.util.Map;

public class WifiDecryptionActivity extends Activity {
    private static final String TAG = "WifiDecryptionActivity";
    /**
     * The message carries no payload: ExHandler queries the service again rather than reading the
     * map that came with the callback.
     */
    private static final int MSG_APP_SECRECY_STATE_CHANGED = 2;
    private TextView mAppDecryptionTextView;
    private TextView mLogDecryptionTextView;
    private TextView mAdbDecryptionTextView;
    private TextView mRC4KeyStateTextView;
    private boolean mIsEncryptApp;
    private boolean mIsEncryptLog;
    private boolean mIsEncryptAdb;
    /**
     * Localized labels loaded in onCreate and read by updateEncryptView and the key-state view;
     * onCreate always runs before the first onResume, so they are set by the time the first
     * refresh happens.
     */
    private String WIFI_DECRYPTION_SUCESS;
    private String WIFI_DECRYPTION_FAIL;
    private String RC4_KEY_IMPORTED;
    private String RC4_KEY_NOT_IMPORTED;
    /**
     * Null when the lookup failed or after binderDied; each use checks it first, so without a
     * service the status views keep whatever they last showed.
     */
    private ISecrecyService mISecrecyService;
    private ExHandler mHandler;
    private Looper mLooper;
    /**
     * Runs on a binder thread. The map contents are ignored and any non-null map triggers a
     * refresh, posted to the main-thread handler because views must not be touched from this
     * thread.
     */
    private ISecrecyServiceReceiver mSecrecyStateListener = new ISecrecyServiceReceiver.Stub() {

        public void onSecrecyStateChanged(Map secrecyStateMap) {
            if (secrecyStateMap != null) {
                Message msg = mHandler.obtainMessage(MSG_APP_SECRECY_STATE_CHANGED);
                mHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifidecryption);
        // The handler is created before the receiver is registered below, since the service may
        // call the receiver as soon as it is registered and the receiver dereferences mHandler.
        mLooper = getMainLooper();
        mHandler = new ExHandler(mLooper);
        mAppDecryptionTextView = (TextView) findViewById(R.id.app_decryption_result);
        mLogDecryptionTextView = (TextView) findViewById(R.id.log_decryption_result);
        mAdbDecryptionTextView = (TextView) findViewById(R.id.adb_decryption_result);
        mRC4KeyStateTextView = (TextView) findViewById(R.id.rc4_key_state);

        findViewById(R.id.job_num_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(WifiDecryptionActivity.this,
                        EmployeeDecryptionMethodActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.auth_token_decrypt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(WifiDecryptionActivity.this,
                        AuthTokenDecryptionMethodActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.encrypt_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecrecyServiceHelper.doSecrecyEncryptAll(WifiDecryptionActivity.this);
            }
        });

        WIFI_DECRYPTION_SUCESS = getResources().getString(R.string.decryption_sucess);
        WIFI_DECRYPTION_FAIL = getResources().getString(R.string.decryption_fail);
        RC4_KEY_IMPORTED = getResources().getString(R.string.key_imported);
        RC4_KEY_NOT_IMPORTED = getResources().getString(R.string.key_not_imported);

        // If the service is absent, the buttons still work but the status views are never filled
        // in.
        mISecrecyService = ISecrecyService.Stub.asInterface(
                ServiceManagerWrapper.getService("secrecy"));
        if (mISecrecyService != null) {
            try {
                mISecrecyService.registerSecrecyServiceReceiver(mSecrecyStateListener);
                if (mISecrecyService != null) {
                    // Clearing the reference when the service process dies makes later refreshes
                    // and onDestroy skip remote calls on a dead binder.
                    mISecrecyService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            mISecrecyService = null;
                        }
                    }, 0);
                }
            } catch (RemoteException e) {
                // ignored;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up state changes made while one of the decryption
        // screens opened above was in front.
        updateDecryptionResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mISecrecyService != null) {
            try {
                // Unregistering stops the service from calling into an activity that has been
                // destroyed.
                mISecrecyService.unregisterSecrecyServiceReceiver(mSecrecyStateListener);
            } catch (RemoteException e) {
                // ignored;
            }
        }
    }

    /**
     * Reads secrecy state ids 1 (LOG), 2 (APP) and 4 (ADB); true means encrypted. A failed read
     * marks all three as encrypted, and a failed key query shows the key as not imported, so
     * errors show red failure text rather than success.
     */
    private void updateDecryptionResult() {
        // A queued state-change message can still be handled after the activity has started
        // finishing; in that case there is nothing left to update.
        if (isFinishing()) {
            return;
        }

        if (mISecrecyService != null) {
            try {
                mIsEncryptLog = mISecrecyService.getSecrecyState(1);
                mIsEncryptApp = mISecrecyService.getSecrecyState(2);
                mIsEncryptAdb = mISecrecyService.getSecrecyState(4);
            } catch (RemoteException e) {
                mIsEncryptLog = true;
                mIsEncryptApp = true;
                mIsEncryptAdb = true;
            }

            updateEncryptView(mAppDecryptionTextView,
                    "APP", mIsEncryptApp);
            updateEncryptView(mLogDecryptionTextView,
                    "LOG", mIsEncryptLog);
            updateEncryptView(mAdbDecryptionTextView,
                    "ADB", mIsEncryptAdb);

            try {
                if (mISecrecyService.isKeyImported()) {
                    mRC4KeyStateTextView.setText(RC4_KEY_IMPORTED);
                    mRC4KeyStateTextView.setTextColor(Color.GREEN);
                } else {
                    mRC4KeyStateTextView.setText(RC4_KEY_NOT_IMPORTED);
                    mRC4KeyStateTextView.setTextColor(Color.RED);
                }
            } catch (RemoteException e) {
                mRC4KeyStateTextView.setText(RC4_KEY_NOT_IMPORTED);
                mRC4KeyStateTextView.setTextColor(Color.RED);
            }
        }
    }

    /**
     * For example, ("APP", false) shows "APP:" plus the success label in green, and ("APP", true)
     * shows the fail label in red. Locale.US fixes the formatting regardless of the device locale.
     */
    private void updateEncryptView(TextView textView, String titleString, boolean encrypted) {
        if (!encrypted) {
            textView.setText(String.format(Locale.US,
                    "%s:%s", titleString, WIFI_DECRYPTION_SUCESS));
            textView.setTextColor(Color.GREEN);
        } else {
            textView.setText(String.format(Locale.US,
                    "%s:%s", titleString, WIFI_DECRYPTION_FAIL));
            textView.setTextColor(Color.RED);
        }
    }

    /**
     * Dispatches on the looper it is given, the main looper here; unknown message codes fall
     * through to the base Handler.
     */
    class ExHandler extends Handler {
        ExHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_APP_SECRECY_STATE_CHANGED:
                    updateDecryptionResult();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
