/*
 * Lets a manual tester set the NFC EEPROM RF level to default or to one of four raised or lowered
 * levels, and shows which level is currently applied. Each button press restarts a named system
 * service through SystemServiceWrapper, shows a progress dialog the user cannot cancel, and starts
 * a background thread. That thread rereads a result file once a second until the file reports the
 * matching level or about 60 seconds pass. getNfcEEPROMState maps the file text to an internal
 * code, and initialUI turns that code into button states. initialUI runs from onResume and after
 * each poll that ends without interruption, and only the default path saves a pass or fail test
 * record.
 */
package com.oplus.engineermode.nfc.manualtest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.oplus.engineermode.R;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.util.FileOperationHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.SystemServiceWrapper;

import java.util.Locale;

/**
 * For update nfc eeprom to decrease,increase, default rf.
 */

public class NfcRfParameterUpdate extends Activity implements View.OnClickListener {

    /**
     * One button per target level; initialUI disables whichever button matches the level read from
     * the result file and enables or disables the rest.
     */
    private Button mRfDefaultBtn;
    private Button mRfDecreaseBtn;
    private Button mRfDecreaseMoreBtn;
    private Button mRfIncreaseBtn;
    private Button mRfIncreaseMoreBtn;

    /**
     * Touched only on the UI thread, from onClick, the polling threads' posted Runnables and
     * onDestroy; null means no dialog is showing, which lets onClick avoid stacking a second one.
     */
    private ProgressDialog mUpdateProgressDialog;
    /**
     * Holds the most recently started polling thread so onDestroy can interrupt it; each click on
     * a level button replaces this reference.
     */
    private Thread mMonitorThread;

    private static final String TAG = "NfcRfParameterUpdate";
    /**
     * Expected contents of the result file once its last '_' segment has been cut off; each string
     * matches one button's target level.
     */
    private static final String NFC_EEPROM_SET_TO_DEFAULT_SUCCESS = "write_succ_bank";
    private static final String NFC_EEPROM_DECREASE_SUCCESS = "write_succ_bank_low_litter";
    private static final String NFC_EEPROM_DECREASE_MORE_SUCCESS = "write_succ_bank_low";
    private static final String NFC_EEPROM_INCREASE_SUCCESS = "write_succ_bank_high_litter";
    private static final String NFC_EEPROM_INCREASE_MORE_SUCCESS = "write_succ_bank_high";
    /**
     * This class only reads this file, once per check, and its text decides both the button layout
     * and whether a poll stops before the timeout.
     */
    private static final String NFC_EEPROM_UPDATE_RESULT_PATH =
            "/data/persist_log/oplusreserve/EEProm.txt";
    /**
     * Internal state codes returned by getNfcEEPROMState; they are only compared with one another,
     * never used as numbers, and 0 stands for an empty, missing or unrecognised result.
     */
    private static final int NFC_EEPROM_RF_DEFAULT = 1000;
    private static final int NFC_EEPROM_RF_DECREASE = 1003;
    private static final int NFC_EEPROM_RF_DECREASE_MORE = 1004;
    private static final int NFC_EEPROM_RF_INCREASE = 1001;
    private static final int NFC_EEPROM_RF_INCREASE_MORE = 1002;
    private static final int NFC_EEPROM_RF_INVALID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_rf_para_update);

        // The layout must supply all five ids; every button routes to this activity's onClick,
        // which branches on the view id.
        mRfIncreaseMoreBtn = findViewById(R.id.increase_more_btn);
        mRfIncreaseMoreBtn.setOnClickListener(this);
        mRfIncreaseBtn = findViewById(R.id.increase_btn);
        mRfIncreaseBtn.setOnClickListener(this);
        mRfDefaultBtn = findViewById(R.id.default_btn);
        mRfDefaultBtn.setOnClickListener(this);
        mRfDecreaseBtn = findViewById(R.id.decrease_btn);
        mRfDecreaseBtn.setOnClickListener(this);
        mRfDecreaseMoreBtn = findViewById(R.id.decrease_more_btn);
        mRfDecreaseMoreBtn.setOnClickListener(this);
    }

    /**
     * Get the current Nfc Eeprom state from NFC_EEPROM_UPDATE_RESULT_PATH
     *
     * @return State of nfc eeprom.
     *          NFC_EEPROM_RF_DEFAULT : just set eeprom to default rf.
     *          NFC_EEPROM_RF_DECREASE : just decrease little eeprom rf.
     *          NFC_EEPROM_RF_DECREASE_MORE : decrease more eeprom rf.
     *          NFC_EEPROM_RF_INCREASE : just increase little eeprom rf.
     *          NFC_EEPROM_RF_INCREASE_MORE : increase more eeprom rf.
     *          NFC_EEPROM_RF_INVALID : invalid eeprom state.
     */
    private int getNfcEEPROMState() {
        String nfcEEPROMState = FileOperationHelper.readStringFromFileSilent(TAG,
                NFC_EEPROM_UPDATE_RESULT_PATH);
        // Null or empty text skips the switch and yields NFC_EEPROM_RF_INVALID, so the String
        // switch below never sees null.
        Log.d(TAG, "read from " + NFC_EEPROM_UPDATE_RESULT_PATH + "=" + nfcEEPROMState);
        if (!TextUtils.isEmpty(nfcEEPROMState)) {
            // Drop the trailing "_<suffix>" part of the result
            int suffixIndex = nfcEEPROMState.lastIndexOf('_');
            // Example: for 'write_succ_bank_high_litter_ok' the last underscore sits before 'ok',
            // so the switch sees 'write_succ_bank_high_litter' and the method returns 1001. Text
            // with no underscore is used whole, and then it matches none of the five cases.
            String newnfcEEPROMState = suffixIndex >= 0
                    ? nfcEEPROMState.substring(0, suffixIndex) : nfcEEPROMState;
            Log.d(TAG, "new result=" + newnfcEEPROMState);
            // String switch compares with equals, so the remaining text must match a constant
            // exactly, case included; anything else breaks out to the invalid code.
            switch (newnfcEEPROMState) {
                case NFC_EEPROM_SET_TO_DEFAULT_SUCCESS:
                    return NFC_EEPROM_RF_DEFAULT;
                case NFC_EEPROM_DECREASE_SUCCESS:
                    return NFC_EEPROM_RF_DECREASE;
                case NFC_EEPROM_DECREASE_MORE_SUCCESS:
                    return NFC_EEPROM_RF_DECREASE_MORE;
                case NFC_EEPROM_INCREASE_SUCCESS:
                    return NFC_EEPROM_RF_INCREASE;
                case NFC_EEPROM_INCREASE_MORE_SUCCESS:
                    return NFC_EEPROM_RF_INCREASE_MORE;
                default:
                    break;
            }
        }
        return NFC_EEPROM_RF_INVALID;
    }

    /**
     * If the state is NFC_EEPROM_RF_DEFAULT, it means eeprom just set to default rf.
     *
     * @return Return true if eeprom state is NFC_EEPROM_RF_DEFAULT.
     */
    private boolean isEEPROMSetToDefaultSuccess() {
        // Rereads the file on each call; the default-level poll calls this once per second off the
        // UI thread and once more on the UI thread to pick PASS or FAIL.
        int eepromState = getNfcEEPROMState();
        return (eepromState == NFC_EEPROM_RF_DEFAULT);
    }

    /**
     * If the state is NFC_EEPROM_RF_DECREASE, it means eeprom just decrease little rf.
     *
     * @return Return true if eeprom state is NFC_EEPROM_RF_DECREASE.
     */
    private boolean isEEPROMDecreaseSuccess() {
        // Polling predicate for the decrease button; like the others it does a fresh file read
        // each time it is evaluated.
        int eepromState = getNfcEEPROMState();
        return (eepromState == NFC_EEPROM_RF_DECREASE);
    }

    /**
     * If the state is NFC_EEPROM_RF_DECREASE_MORE, it means eeprom decrease more rf.
     *
     * @return Return true if eeprom state is NFC_EEPROM_RF_DECREASE_MORE.
     */
    private boolean isEEPROMDecreaseMoreSuccess() {
        // Polling predicate for the decrease-more button, reading the file again on each call.
        int eepromState = getNfcEEPROMState();
        return (eepromState == NFC_EEPROM_RF_DECREASE_MORE);
    }

    /**
     * If the state is NFC_EEPROM_RF_INCREASE, it means eeprom just increase little rf.
     *
     * @return Return true if eeprom state is NFC_EEPROM_RF_INCREASE.
     */
    private boolean isEEPROMIncreaseSuccess() {
        // Polling predicate for the increase button, reading the file again on each call.
        int eepromState = getNfcEEPROMState();
        return (eepromState == NFC_EEPROM_RF_INCREASE);
    }

    /**
     * If the state is NFC_EEPROM_RF_INCREASE_MORE, it means eeprom increase more rf.
     *
     * @return Return true if eeprom state is NFC_EEPROM_RF_INCREASE_MORE.
     */
    private boolean isEEPROMIncreaseMoreSuccess() {
        // Polling predicate for the increase-more button, reading the file again on each call.
        int eepromState = getNfcEEPROMState();
        return (eepromState == NFC_EEPROM_RF_INCREASE_MORE);
    }

    private void initialUI() {
        // Every branch sets both the enabled state and the text of all five buttons, so the result
        // never depends on what an earlier call or a click left behind.
        int eepromState = getNfcEEPROMState();
        switch (eepromState) {
            case NFC_EEPROM_RF_DEFAULT:
                mRfDefaultBtn.setEnabled(false);
                // The active level's button is disabled and labelled as its own text followed by
                // the done text in parentheses, in the form 'label(done)'.
                mRfDefaultBtn.setText(String.format(Locale.US, "%s(%s)",
                        getString(R.string.nfc_rf_default),
                        getString(R.string.nfc_rf_update_done)));
                mRfDecreaseBtn.setEnabled(true);
                mRfDecreaseBtn.setText(R.string.nfc_rf_decrease);
                mRfDecreaseMoreBtn.setEnabled(true);
                mRfDecreaseMoreBtn.setText(R.string.nfc_rf_decrease_more);
                mRfIncreaseBtn.setEnabled(true);
                mRfIncreaseBtn.setText(R.string.nfc_rf_increase);
                mRfIncreaseMoreBtn.setEnabled(true);
                mRfIncreaseMoreBtn.setText(R.string.nfc_rf_increase_more);
                break;
            case NFC_EEPROM_RF_DECREASE:
                mRfDefaultBtn.setEnabled(true);
                mRfDefaultBtn.setText(R.string.nfc_rf_default);
                mRfDecreaseBtn.setEnabled(false);
                mRfDecreaseBtn.setText(String.format(Locale.US, "%s(%s)",
                        getString(R.string.nfc_rf_decrease),
                        getString(R.string.nfc_rf_update_done)));
                mRfDecreaseMoreBtn.setEnabled(true);
                mRfDecreaseMoreBtn.setText(R.string.nfc_rf_decrease_more);
                mRfIncreaseBtn.setEnabled(true);
                mRfIncreaseBtn.setText(R.string.nfc_rf_increase);
                mRfIncreaseMoreBtn.setEnabled(true);
                mRfIncreaseMoreBtn.setText(R.string.nfc_rf_increase_more);
                break;
            case NFC_EEPROM_RF_DECREASE_MORE:
                mRfDefaultBtn.setEnabled(true);
                mRfDefaultBtn.setText(R.string.nfc_rf_default);
                mRfDecreaseBtn.setEnabled(true);
                mRfDecreaseBtn.setText(R.string.nfc_rf_decrease);
                mRfDecreaseMoreBtn.setEnabled(false);
                mRfDecreaseMoreBtn.setText(String.format(Locale.US, "%s(%s)",
                        getString(R.string.nfc_rf_decrease_more),
                        getString(R.string.nfc_rf_update_done)));
                mRfIncreaseBtn.setEnabled(true);
                mRfIncreaseBtn.setText(R.string.nfc_rf_increase);
                mRfIncreaseMoreBtn.setEnabled(true);
                mRfIncreaseMoreBtn.setText(R.string.nfc_rf_increase_more);
                break;
            case NFC_EEPROM_RF_INCREASE:
                mRfDefaultBtn.setEnabled(true);
                mRfDefaultBtn.setText(R.string.nfc_rf_default);
                mRfDecreaseBtn.setEnabled(true);
                mRfDecreaseBtn.setText(R.string.nfc_rf_decrease);
                mRfDecreaseMoreBtn.setEnabled(true);
                mRfDecreaseMoreBtn.setText(R.string.nfc_rf_decrease_more);
                mRfIncreaseBtn.setEnabled(false);
                mRfIncreaseBtn.setText(String.format(Locale.US, "%s(%s)",
                        getString(R.string.nfc_rf_increase),
                        getString(R.string.nfc_rf_update_done)));
                mRfIncreaseMoreBtn.setEnabled(true);
                mRfIncreaseMoreBtn.setText(R.string.nfc_rf_increase_more);
                break;
            case NFC_EEPROM_RF_INCREASE_MORE:
                mRfDefaultBtn.setEnabled(true);
                mRfDefaultBtn.setText(R.string.nfc_rf_default);
                mRfDecreaseBtn.setEnabled(true);
                mRfDecreaseBtn.setText(R.string.nfc_rf_decrease);
                mRfDecreaseMoreBtn.setEnabled(true);
                mRfDecreaseMoreBtn.setText(R.string.nfc_rf_decrease_more);
                mRfIncreaseBtn.setEnabled(true);
                mRfIncreaseBtn.setText(R.string.nfc_rf_increase);
                mRfIncreaseMoreBtn.setEnabled(false);
                mRfIncreaseMoreBtn.setText(String.format(Locale.US, "%s(%s)",
                        getString(R.string.nfc_rf_increase_more),
                        getString(R.string.nfc_rf_update_done)));
                break;
            // With no recognised state only the default button can be pressed, so an increase or
            // decrease can be chosen only after the file reports one of the five levels.
            case NFC_EEPROM_RF_INVALID:
            default:
                mRfDefaultBtn.setEnabled(true);
                mRfDefaultBtn.setText(R.string.nfc_rf_default);
                mRfDecreaseBtn.setEnabled(false);
                mRfDecreaseBtn.setText(R.string.nfc_rf_decrease);
                mRfDecreaseMoreBtn.setEnabled(false);
                mRfDecreaseMoreBtn.setText(R.string.nfc_rf_decrease_more);
                mRfIncreaseBtn.setEnabled(false);
                mRfIncreaseBtn.setText(R.string.nfc_rf_increase);
                mRfIncreaseMoreBtn.setEnabled(false);
                mRfIncreaseMoreBtn.setText(R.string.nfc_rf_increase_more);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here makes the buttons match the file each time the screen returns to the
        // foreground, including right after onCreate.
        initialUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from outliving the activity; the null
        // assignment also stops later code from treating it as still shown.
        if (mUpdateProgressDialog != null) {
            mUpdateProgressDialog.dismiss();
            mUpdateProgressDialog = null;
        }

        // The monitor is interrupted and its reference dropped, so it stops polling and posts no
        // update.
        if (mMonitorThread != null) {
            mMonitorThread.interrupt();
            mMonitorThread = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Disabling the pressed button blocks repeated taps until initialUI sets every button
        // again after the poll finishes.
        view.setEnabled(false);

        // An existing dialog is reused and none is created while finishing. The last two show
        // arguments make it indeterminate and not cancelable, so the user waits for the poll.
        if (null == mUpdateProgressDialog && !isFinishing()) {
            mUpdateProgressDialog = ProgressDialog.show(
                    this,
                    getString(R.string.nfc_rf_parameter_updating),
                    getString(R.string.nfc_rf_parameter_updating), true, false);
            Window window = mUpdateProgressDialog.getWindow();
            if (null != window) {
                // Keeps the display on during the wait of up to about 60 seconds so it does not
                // turn off while the update runs.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        switch (view.getId()) {
            case R.id.default_btn:
                // Restart the nfc eeprom service here
                SystemServiceWrapper.restart("nfc_update_eeprom_service");

                // Polls on a background thread so the one-second sleeps and file reads stay off
                // the UI thread.
                mMonitorThread = new Thread() {
                    @Override
                    public void run() {
                        // count grows only after a full one-second sleep, so the loop gives up
                        // after 60 sleeps, roughly 60 seconds plus the time of the file reads.
                        int count = 0;
                        do {
                            try {
                                Thread.sleep(1000);
                                count++;
                            } catch (InterruptedException e) {
                                Log.i(TAG, e.getMessage());
                                // Catching InterruptedException clears the thread's interrupt
                                // flag; calling interrupt() sets it again so the loop condition
                                // and the check below both see it.
                                interrupt();
                            }
                        } while (!isEEPROMSetToDefaultSuccess() && !isInterrupted() && count < 60);

                        // An interrupted poll, such as one stopped by onDestroy, returns without
                        // touching the UI or saving a record.
                        if (isInterrupted()) {
                            return;
                        }

                        // Button and dialog changes must run on the main thread; clearing
                        // mUpdateProgressDialog here also keeps every write to it on that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initialUI();
                                if (null != mUpdateProgressDialog && !isFinishing()) {
                                    mUpdateProgressDialog.dismiss();
                                    mUpdateProgressDialog = null;
                                }
                                // File is read again here rather than reusing the loop's result; a
                                // timeout without the default result saves FAIL, otherwise PASS,
                                // both as manual-test entries.
                                if (isEEPROMSetToDefaultSuccess()) {
                                    TestRecord testRecord = new TestRecord(ReserveTestResult.NFC_RF_PARAMETER_UPDATE_TEST);
                                    testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                    testRecord.setTestResult(TestResult.PASS);
                                    TestRecordAssistant.saveTestRecord(testRecord);
                                } else {
                                    TestRecord testRecord = new TestRecord(ReserveTestResult.NFC_RF_PARAMETER_UPDATE_TEST);
                                    testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                    testRecord.setTestResult(TestResult.FAIL);
                                    TestRecordAssistant.saveTestRecord(testRecord);
                                }
                            }
                        });
                    }
                };

                mMonitorThread.start();
                break;
            case R.id.decrease_btn:
                // Restart the nfc eeprom service here
                SystemServiceWrapper.restart("nfc_update_eeprom_low_litter_service");

                // Same wait pattern as the default branch, ending when the file reports the
                // decrease result; this branch refreshes the buttons and closes the dialog but
                // saves no test record.
                mMonitorThread = new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        do {
                            try {
                                Thread.sleep(1000);
                                count++;
                            } catch (InterruptedException e) {
                                Log.i(TAG, e.getMessage());
                                interrupt();
                            }
                        } while (!isEEPROMDecreaseSuccess() && !isInterrupted() && count < 60);

                        if (isInterrupted()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initialUI();
                                if (null != mUpdateProgressDialog && !isFinishing()) {
                                    mUpdateProgressDialog.dismiss();
                                    mUpdateProgressDialog = null;
                                }
                            }
                        });
                    }
                };

                mMonitorThread.start();
                break;
            case R.id.decrease_more_btn:
                // Restart the nfc eeprom service here
                SystemServiceWrapper.restart("nfc_update_eeprom_low_service");

                // Same wait pattern, ending when the file reports the decrease-more result; no
                // test record is saved on either outcome.
                mMonitorThread = new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        do {
                            try {
                                Thread.sleep(1000);
                                count++;
                            } catch (InterruptedException e) {
                                Log.i(TAG, e.getMessage());
                                interrupt();
                            }
                        } while (!isEEPROMDecreaseMoreSuccess() && !isInterrupted() && count < 60);

                        if (isInterrupted()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initialUI();
                                if (null != mUpdateProgressDialog && !isFinishing()) {
                                    mUpdateProgressDialog.dismiss();
                                    mUpdateProgressDialog = null;
                                }
                            }
                        });
                    }
                };

                mMonitorThread.start();
                break;
            case R.id.increase_btn:
                // Restart the nfc eeprom service here
                SystemServiceWrapper.restart("nfc_update_eeprom_high_litter_service");

                // Same wait pattern, ending when the file reports the increase result; on a
                // timeout initialUI simply shows whatever level the file holds then.
                mMonitorThread = new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        do {
                            try {
                                Thread.sleep(1000);
                                count++;
                            } catch (InterruptedException e) {
                                Log.i(TAG, e.getMessage());
                                interrupt();
                            }
                        } while (!isEEPROMIncreaseSuccess() && !isInterrupted() && count < 60);

                        if (isInterrupted()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initialUI();
                                if (null != mUpdateProgressDialog && !isFinishing()) {
                                    mUpdateProgressDialog.dismiss();
                                    mUpdateProgressDialog = null;
                                }
                            }
                        });
                    }
                };

                mMonitorThread.start();
                break;
            case R.id.increase_more_btn:
                // Restart the nfc eeprom service here
                SystemServiceWrapper.restart("nfc_update_eeprom_high_service");

                // Same wait pattern, ending when the file reports the increase-more result; the UI
                // refresh and dialog dismissal match the other adjustment branches.
                mMonitorThread = new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        do {
                            try {
                                Thread.sleep(1000);
                                count++;
                            } catch (InterruptedException e) {
                                Log.i(TAG, e.getMessage());
                                interrupt();
                            }
                        } while (!isEEPROMIncreaseMoreSuccess() && !isInterrupted() && count < 60);

                        if (isInterrupted()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initialUI();
                                if (null != mUpdateProgressDialog && !isFinishing()) {
                                    mUpdateProgressDialog.dismiss();
                                    mUpdateProgressDialog = null;
                                }
                            }
                        });
                    }
                };

                mMonitorThread.start();
                break;
            default:
                break;
        }
    }
}
