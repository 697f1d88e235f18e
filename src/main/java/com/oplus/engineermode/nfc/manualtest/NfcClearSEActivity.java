/*
 * Manual test screen that asks a wallet app's bound service to format its smart cards and then
 * shows and records the outcome. onCreate inflates the views, keeps the clear button disabled and
 * binds the service, and the button is enabled once onServiceConnected hands over the binder. A
 * click disables the button and posts a formatCards request on the main-thread handler. The reply
 * comes back through the callback stub, which posts to the same handler to parse the result code,
 * save a PASS or FAIL test record, pick a message and re-enable the button. onDestroy releases the
 * binding only if one was accepted.
 */
package com.oplus.engineermode.nfc.manualtest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.finshell.wallet.sdk.nfc.service.ISmartcardFormatCallback;
import com.finshell.wallet.sdk.nfc.service.ISmartcardFormatService;
import com.oplus.engineermode.R;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcClearSEActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "NfcClearSEActivity";

    private static final String WALLET_PACKAGE_NAME_NEW = "com.finshell.wallet";
    private static final String ACTION_WALLET_SERVICE = "com.finshell.wallet.sdk.nfc.action.FORMAT_SERVICE";

    /**
     * Both the click path and the binder callback post to this main-looper handler, so the
     * formatCards call and every view update run on the UI thread, even though onFinished arrives
     * on a binder thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While it is null, the posted
     * click runnable does nothing.
     */
    private ISmartcardFormatService mISmartcardFormatService;
    private TextView mOperatorResult;
    private Button mClearBtn;
    /**
     * Holds the return value of bindService. unbind checks it, so unbindService is not called for
     * a connection that was never registered, which would throw IllegalArgumentException.
     */
    private boolean mIsBound;

    /**
     * Binds by action, restricted to the wallet package. If the package is unavailable, no bind is
     * attempted and the button stays disabled, so a format can never be started from this screen.
     */
    private void bindWalletService() {
        Log.i(TAG, "bindWalletService");
        Intent intent = new Intent(ACTION_WALLET_SERVICE);
        if (getPackageManager().isPackageAvailable(WALLET_PACKAGE_NAME_NEW)) {
            Log.i(TAG, "wallet package found : " + WALLET_PACKAGE_NAME_NEW);
            // Setting the package makes the intent explicit, since bindService rejects implicit
            // service intents.
            intent.setPackage(WALLET_PACKAGE_NAME_NEW);
            mIsBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Called from onCreate after findViewById, so the view is normally set by this point.
            if (mOperatorResult != null) {
                mOperatorResult.setTextColor(Color.RED);
                mOperatorResult.setText(R.string.wallet_package_not_found);
            }
            Log.i(TAG, "wallet package not found");
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "onServiceConnected ComponentName = " + componentName);
            // Enabling the button only here means a click cannot run before a service proxy
            // exists.
            mISmartcardFormatService = ISmartcardFormatService.Stub.asInterface(iBinder);
            // The isFinishing check skips view changes once the activity is closing.
            if (mClearBtn != null && !isFinishing()) {
                mClearBtn.setEnabled(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected ComponentName = " + componentName);
            // Dropping the proxy turns later clicks into no-ops until onServiceConnected runs
            // again for the same binding.
            mISmartcardFormatService = null;
            if (mClearBtn != null && !isFinishing()) {
                mClearBtn.setEnabled(false);
            }
        }
    };

    private void unbind() {
        Log.i(TAG, "unbind");
        // The service is only unbound when bindService accepted the binding.
        if (mIsBound) {
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_clear_se_layout);
        mOperatorResult = findViewById(R.id.operator_result_tv);
        mClearBtn = findViewById(R.id.clear_se_btn);
        mClearBtn.setOnClickListener(this);
        // Stays disabled until onServiceConnected enables it.
        mClearBtn.setEnabled(false);
        bindWalletService();
    }

    @Override
    protected void onDestroy() {
        unbind();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (R.id.clear_se_btn == v.getId()) {
            // Disabling before posting blocks a second request while one is pending. It is enabled
            // again by onFinished's posted runnable or by a fresh onServiceConnected.
            mClearBtn.setEnabled(false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mISmartcardFormatService != null) {
                        // The request carries only this app's package name, under the key
                        // "pkgName".
                        Map<String, Object> map = new HashMap<>();
                        map.put("pkgName", NfcClearSEActivity.this.getPackageName());
                        try {
                            // The outcome does not come from this call's return value; it arrives
                            // asynchronously through mISmartcardFormatCallback.
                            mISmartcardFormatService.formatCards(map, mISmartcardFormatCallback);
                        } catch (RemoteException e) {
                            Log.i(TAG, e.getMessage());
                            // A failed binder call is saved as a FAIL manual-test record and shown
                            // with the connect-fail message.
                            TestRecord record = new TestRecord(ReserveTestResult.CLEAR_NFC_SE_DATA);
                            record.setEntrance(TestEntrance.MANUAL_TEST);
                            record.setTestResult(TestResult.FAIL);
                            TestRecordAssistant.saveTestRecord(record);
                            if (mOperatorResult != null) {
                                mOperatorResult.setTextColor(Color.RED);
                                mOperatorResult.setText(R.string.wallet_service_connect_fail);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Callback stub handed to the service. Its methods run on binder threads, not on the UI
     * thread.
     */
    private final ISmartcardFormatCallback mISmartcardFormatCallback = new ISmartcardFormatCallback.Stub() {
        @Override
        public void onProgress(String progressJson) {
            // Progress reports are only logged and never change the screen.
            Log.i(TAG, "progressJson = " + progressJson);
        }

        @Override
        public void onFinished(String resultJson) {
            Log.i(TAG, "resultJson = " + resultJson);
            // Posting moves the record saving and view work onto the main thread.
            mHandler.post(new Runnable() {
            @Override
            public void run() {
            // A null or empty result counts as a failure and goes to the else branch.
            if (!TextUtils.isEmpty(resultJson)) {
                int textId = R.string.nfc_clear_se_code_default;
                try {
                    JSONObject resultJsonObject = new JSONObject(resultJson);
                    // A missing or non-numeric resultCode becomes -1, so it is recorded as FAIL,
                    // shown in red and given the default text. For example, {"resultCode":0} gives
                    // PASS, green and the success text, and {"resultCode":10003} gives FAIL, red
                    // and the 10003 text.
                    int resultCode = resultJsonObject.optInt("resultCode", -1);
                    Log.i(TAG, "resultCode = " + resultCode);
                    if (resultCode == 0) {
                        TestRecord record = new TestRecord(ReserveTestResult.CLEAR_NFC_SE_DATA);
                        record.setEntrance(TestEntrance.MANUAL_TEST);
                        record.setTestResult(TestResult.PASS);
                        TestRecordAssistant.saveTestRecord(record);
                        if (mOperatorResult != null && !isFinishing()) {
                            mOperatorResult.setTextColor(Color.GREEN);
                        }
                    } else {
                        TestRecord record = new TestRecord(ReserveTestResult.CLEAR_NFC_SE_DATA);
                        record.setEntrance(TestEntrance.MANUAL_TEST);
                        record.setTestResult(TestResult.FAIL);
                        TestRecordAssistant.saveTestRecord(record);
                        if (mOperatorResult != null && !isFinishing()) {
                            mOperatorResult.setTextColor(Color.RED);
                        }
                    }
                    // Maps each known code to its message. Any other code, including -1, keeps the
                    // default text set above.
                    switch (resultCode) {
                        case 0:
                            textId = R.string.nfc_clear_se_code_success;
                            break;
                        case 10001:
                            textId = R.string.nfc_clear_se_code_10001;
                            break;
                        case 10002:
                            textId = R.string.nfc_clear_se_code_10002;
                            break;
                        case 10003:
                            textId = R.string.nfc_clear_se_code_10003;
                            break;
                        case 10004:
                            textId = R.string.nfc_clear_se_code_10004;
                            break;
                        case 10005:
                            textId = R.string.nfc_clear_se_code_10005;
                            break;
                        case 10006:
                            textId = R.string.nfc_clear_se_code_10006;
                            break;
                        case 10007:
                            textId = R.string.nfc_clear_se_code_10007;
                            break;
                        case 10008:
                            textId = R.string.nfc_clear_se_code_10008;
                            break;
                        case 10009:
                            textId = R.string.nfc_clear_se_code_10009;
                            break;
                        case 10010:
                            textId = R.string.nfc_clear_se_code_10010;
                            break;
                        case 10081:
                            textId = R.string.nfc_clear_se_code_10081;
                            break;
                        case 10082:
                            textId = R.string.nfc_clear_se_code_10082;
                            break;
                        case 10083:
                            textId = R.string.nfc_clear_se_code_10083;
                            break;
                        case 10099:
                            textId = R.string.nfc_clear_se_code_10099;
                            break;
                        case 10101:
                            textId = R.string.nfc_clear_se_code_10101;
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "exception caught", e);
                }
                if (mOperatorResult != null && !isFinishing()) {
                    mOperatorResult.setText(textId);
                }
            } else {
                // An empty result is saved as a FAIL record and shown with the same connect-fail
                // message used for a RemoteException.
                TestRecord record = new TestRecord(ReserveTestResult.CLEAR_NFC_SE_DATA);
                record.setEntrance(TestEntrance.MANUAL_TEST);
                record.setTestResult(TestResult.FAIL);
                TestRecordAssistant.saveTestRecord(record);
                if (mOperatorResult != null) {
                    mOperatorResult.setTextColor(Color.RED);
                    mOperatorResult.setText(R.string.wallet_service_connect_fail);
                }
            }
            // The button comes back after every finished result, whichever branch ran, so the test
            // can be repeated.
            if (mClearBtn != null && !isFinishing()) {
                mClearBtn.setEnabled(true);
            }
            }
            });
        }
    };
}
