/*
 * A factory-test screen that reads the eSIM EID, checks it, and can erase all eSIM profiles.
 * onCreate binds the views, registers the reset-result receiver and adjusts the layout for
 * model-test mode, then calls updateEid. updateEid reads the EID on a single background thread and
 * goes back to the UI thread to show the outcome. About one second later mDelayExit reports pass
 * or fail from mCheckEidSucc. cleanAllProfiles requests an erase, and the receiver reports the
 * result. The executor, handler and receiver are released in onDestroy.
 */
package com.oplus.engineermode.esim;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EsimCardTestActivity extends ModelTestItemBaseActivity {
    private static final String TAG = "EsimCardTestActivity";
    private static final String ACTION_EUICC_FACTORY_RESET =
            "com.android.internal.action.EUICC_FACTORY_RESET";
    private static final int REQUEST_CODE = 19999;
    /**
     * Index 1, the second entry in the list returned by getUiccCardsInfo.
     */
    private static final int SLOT_2 = 1;

    private TextView mEsimEidText;
    private TextView mEsimEidResultText;
    private Button mClearButton;
    private RelativeLayout mJudgetmentButtons;
    private Button mPassButton;
    private Button mResetButton;
    private Button mFailButton;
    private Handler mHandler;

    private boolean mIsInModelTest = false;
    /**
     * Written on the UI thread by the EID check, and read by mDelayExit to choose pass or fail.
     */
    private boolean mCheckEidSucc = false;
    /**
     * Having one thread means the EID read and erase requests run one at a time, in the order they
     * were submitted.
     */
    private ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();
    private Runnable mDelayExit = new Runnable() {
        @Override
        public void run() {
            // Outside model or extra test this does nothing, and the screen stays open for manual
            // use.
            if (isInModelTest() || isInExtraTest()) {
                if (mCheckEidSucc) {
                    onTestPassed();
                } else {
                    onTestFailed();
                }
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (ACTION_EUICC_FACTORY_RESET.equals(intent.getAction())) {
                // The erase result arrives as the broadcast's result code: 0 counts as success,
                // and any other code is shown in the toast.
                int embeddedResultCode = getResultCode();
                if (embeddedResultCode == 0) {
                    showToast("eraseSubscriptions Succ!");
                    mClearButton.setBackgroundColor(getResources().getColor(R.color.seagreen));
                } else {
                    showToast("eraseSubscriptions Fail! " + embeddedResultCode);
                    mClearButton.setBackgroundColor(getResources().getColor(R.color.red));
                }
            }
        }
    };

    private View.OnClickListener mClieckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: get id:" + v.getId());
            switch (v.getId()) {
                case R.id.esimClearProfilesButton:
                    cleanAllProfiles();
                    break;
                case R.id.pass:
                    // The result codes 1, 2 and 3 stand for pass, reset and fail, and go back to
                    // the caller.
                    setResult(1);
                    finish();
                    break;
                case R.id.reset:
                    setResult(2);
                    finish();
                    break;
                case R.id.fail:
                    setResult(3);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void showToast(String content) {
        Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        // The toast sits 30% of the display height above the bottom; on a 2400-pixel-tall display
        // that is 2400 * 3 / 10 = 720 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, EngineerDisplayManager.getDisplaySize(this).y * 3 / 10);
        toast.show();
    }

    private void modelTestInit(Intent intent) {
        if (null != intent) {
            String params = intent.getStringExtra("function");
            mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
            Log.d(TAG, "onCreate: function:" + params + ",mIsInModelTest:" + mIsInModelTest);

            if (mIsInModelTest) {
                // In model test the erase button is hidden, and the pass, reset and fail buttons
                // stay; otherwise those judgement buttons are hidden instead.
                mClearButton.setVisibility(View.GONE);
                if ("modeltest".equals(params)) {
                    Log.d(TAG, "modelTestInit: get eid:" + getEid());
                }
            } else {
                mJudgetmentButtons.setVisibility(View.GONE);
            }
        }

        Log.d(TAG, "modelTestInit: " + isInModelTest() + "," + isInExtraTest());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esim_card_test);
        mHandler = new Handler();
        mEsimEidText = (TextView) findViewById(R.id.esimEidText);
        mEsimEidResultText = (TextView) findViewById(R.id.esimEidResult);

        mClearButton = (Button) findViewById(R.id.esimClearProfilesButton);
        mJudgetmentButtons = (RelativeLayout) findViewById(R.id.judgetment_layout);
        mPassButton = (Button) findViewById(R.id.pass);
        // Pass stays hidden until updateEid finds a valid EID.
        mPassButton.setVisibility(View.GONE);
        mResetButton = (Button) findViewById(R.id.reset);
        mFailButton = (Button) findViewById(R.id.fail);

        mClearButton.setOnClickListener(mClieckListener);
        mPassButton.setOnClickListener(mClieckListener);
        mResetButton.setOnClickListener(mClieckListener);
        mFailButton.setOnClickListener(mClieckListener);
        // The receiver is registered before the erase button can be used, so the reset callback
        // always has a listener.
        registerReceiver(mReceiver, new IntentFilter(ACTION_EUICC_FACTORY_RESET));

        // The views must be bound first, because modelTestInit changes their visibility.
        modelTestInit(getIntent());
        updateEid();
    }

    /**
     * May return null when neither source gives an EID.
     */
    private String getEid() {
        EuiccManager euiccManager = (EuiccManager) getSystemService(Context.EUICC_SERVICE);
        TelephonyManager telephonyManager = TelephonyManager.from(this);
        UiccCardInfo uiccCardInfo = null;
        String eid = null;
        if (telephonyManager != null) {
            List<UiccCardInfo> cardsInfo = telephonyManager.getUiccCardsInfo();
            if (cardsInfo != null && cardsInfo.size() > SLOT_2) {
                uiccCardInfo = cardsInfo.get(SLOT_2);
            }
        }
        // The EID from EuiccManager is preferred; the card info at index 1 is only a fallback when
        // it returns null.
        if (euiccManager != null) {
            eid = euiccManager.getEid();
        }
        if (eid == null) {
            Log.d(TAG, "can't not get info from euiccmanager");
            eid = uiccCardInfo != null ? uiccCardInfo.getEid() : null;
            Log.d(TAG, "new eid update = " + eid);
        } else if (uiccCardInfo != null && !uiccCardInfo.isEuicc()) {
            Log.d(TAG, "can not get real eid from cardinfo");
            eid = "";
        }
        return eid;
    }

    private boolean checkEidValid(String eidStr) {
        Log.d(TAG, "checkEidValid: eid:" + eidStr);
        if (TextUtils.isEmpty(eidStr)) {
            Log.e(TAG, "checkEidValid: eid is null");
            return false;
        }
        if (eidStr.length() != 32) {
            Log.e(TAG, "checkEidValid: eid len not 32");
            return false;
        }
        // This test also rejects letters and signs; the length check above only gives a more
        // specific log message.
        if (!eidStr.matches("\\d{32}")) {
            Log.e(TAG, "checkEidValid: eid is not 32 digitals");
            return false;
        }

        // the last two digits of the EID are check digits (98 - n mod 97)
        char[] eidArray = eidStr.toCharArray();
        // The check digits are taken out and replaced with 00 before the remainder is computed, so
        // they do not count toward it.
        char[] checkCharArray = new char[] {eidArray[30], eidArray[31]};
        eidArray[30] = '0';
        eidArray[31] = '0';
        BigInteger eidBigInteger = new BigInteger(String.valueOf(eidArray));
        BigInteger resultBigInteger = eidBigInteger.remainder(new BigInteger("97"));
        int crcResult = Integer.parseInt(String.valueOf(checkCharArray));
        int result = resultBigInteger.intValue();
        // The remainder runs from 0 to 96, so a valid check value runs from 2 to 98. For example,
        // a remainder of 45 requires the last two digits to be 53, and a remainder of 91 requires
        // 07, which parseInt reads as 7.
        int checkResult = 98 - resultBigInteger.intValue();
        Log.d(TAG, "checkEidValid: eidArray:" + String.valueOf(eidArray) + ", crc:" + crcResult
                + ",result:" + result + ", checkcrc:" + checkResult);
        if (crcResult != checkResult) {
            Log.e(TAG, "checkEidValid: crc not match");
            return false;
        }

        return true;
    }

    /**
     * This must run on the UI thread; it marks the check failed and schedules the delayed exit,
     * which then reports fail.
     */
    private void showEidFailed() {
        mEsimEidText.setText("");
        mEsimEidResultText.setText(R.string.esim_eid_fail);
        mEsimEidResultText.setBackgroundColor(getResources().getColor(R.color.red));
        showToast("Eid get failed");
        mCheckEidSucc = false;
        // The one-second delay leaves the result on screen before mDelayExit finishes the test.
        mHandler.postDelayed(mDelayExit, 1000);
    }

    private void updateEid() {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    // getEid runs off the main thread; the views are then touched only inside
                    // runOnUiThread.
                    String eid = getEid();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (checkEidValid(eid)) {
                                mEsimEidText.setText(eid);
                                mEsimEidResultText.setText(R.string.esim_eid_succ);
                                mEsimEidResultText.setBackgroundColor(
                                        getResources().getColor(R.color.seagreen));
                                showToast("Eid get succ");
                                mCheckEidSucc = true;
                                mPassButton.setVisibility(View.VISIBLE);
                                mHandler.postDelayed(mDelayExit, 1000);
                            } else {
                                showEidFailed();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                    Log.e(TAG, "updateEid: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEidFailed();
                        }
                    });
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    private void cleanAllProfiles() {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(ACTION_EUICC_FACTORY_RESET);
                    // Naming the package makes the callback broadcast go to this app, where
                    // mReceiver handles it.
                    intent.setPackage(getPackageName());
                    PendingIntent callbackIntent = PendingIntent.getBroadcast(
                            EsimCardTestActivity.this, REQUEST_CODE, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    EuiccManager euiccManager =
                            (EuiccManager) getSystemService(Context.EUICC_SERVICE);
                    // The erase runs asynchronously; its outcome comes through mReceiver, and only
                    // exceptions thrown by this request are handled below.
                    euiccManager.eraseSubscriptions(callbackIntent);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("eraseSubscriptions Fail!");
                            mClearButton.setBackgroundColor(
                                    getResources().getColor(R.color.red));
                        }
                    });
                }
            }
        }, 0, TimeUnit.SECONDS);
    }

    @Override
    public void onBackPressed() {
        // In extra test, back is ignored, so the screen closes only through the delayed result or
        // the judgement buttons.
        if (isInExtraTest()) {
            return;
        }
        super.onBackPressed();
    }

    @Override protected void onDestroy() {
        // shutdownNow cancels any EID read or erase that has not started yet, and removeCallbacks
        // stops mDelayExit from reporting after the activity is destroyed.
        executor.shutdownNow();
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacks(mDelayExit);
        super.onDestroy();
    }
}
