/*
 * Runs an NFC factory test screen with a read-tag test, SIM1, SIM2 and embedded SE card-emulation
 * checks, and, where the Felica helper reports support, SPC, antenna frequency and antenna current
 * measurements. Checking a box starts its test and disables the other boxes. The result comes back
 * as a message on mNfcHandler, posted by onNewIntent, by a confirm button, or by a worker thread
 * that calls a vendor manager found by reflection. The handler sets the pass flag, colours and
 * unchecks the box, and in model-test mode starts the next test that has not passed. Once every
 * pass flag is true it latches mAllTestPass and, in model test, finishes with result 1.
 */
package com.oplus.engineermode.nfc.modeltest;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.nfc.base.FelicaAdapterHelper;
import com.oplus.engineermode.nfc.testData.NfcDataValue;
import com.oplus.engineermode.nfc.testData.NfcTestData;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;
import com.quanenix.nfc.VendorNfcAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Method;

/**
 * Implements the checkbox and click listeners for its own views. ReaderCallback is implemented so
 * that enableReaderMode can take this activity as its callback.
 */
public class ModelNfcTest extends ModelTestItemBaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, NfcAdapter.ReaderCallback {

    private static final String TAG = "ModelNfcTest";
    /**
     * Flags passed to enableReaderMode during the read-timeout cycle.
     */
    private static final int DISABLE_POLLING_FLAGS = 0x1000;
    private static final String FREQUENCY_CATEGORYNAME = "NfcFrequencyTest";
    private static final String CURRENT_CATEGORYNAME = "NfcCurrentTest";
    /**
     * Added to the raw current reading before the 100 to 400 range check in oplusCheckNfcCurrent.
     */
    private static final int CURRENT_OFFSET = 20;
    private static final int MSG_SHOW_LOG = 0;
    private static final int MSG_READ_PCB = 1;
    /**
     * The read-tag timeout message is re-posted every READ_CARD_TIMEOUT (4 s) until a tag arrives
     * or the lifecycle removes it.
     */
    private static final int MSG_READ_TIMEOUT = 100;
    private static final int READ_CARD_TIMEOUT = 4 * 1000;
    private static final int MSG_SPC_FELICA_TIMEOUT = 200;
    /**
     * Armed when the SPC or current test starts. It acts only if the SPC box is still checked when
     * it fires, and the SPC success and failure messages remove it.
     */
    private static final int SPC_FELICA_TIMEOUT = 18 * 1000;
    private static final int MSG_SPC_FELICA_FAILED = 300;

    /**
     * Progress messages. The SIM and embedded SE success codes come from the confirm buttons in
     * onClick, and the start codes only check the matching box.
     */
    private static final int MSG_READ_LABEL_SUCCESS = 4;
    private static final int MSG_START_SIM1_SIMULATION = 5;
    private static final int MSG_START_SIM2_SIMULATION = 6;
    private static final int MSG_SIM1_SIMULATION_SUCCESS = 7;
    private static final int MSG_SIM2_SIMULATION_SUCCESS = 8;
    private static final int MSG_NFC_TEST_PASS = 9;
    private static final int MSG_START_EMBEDDED_SE_TEST = 10;
    private static final int MSG_EMBEDDED_SE_TEST_SUCCESS = 11;
    private static final int MSG_SPC_FELICA_SUCCESS = 13;

    /**
     * Frequency and current results posted from worker threads, with the measured value in arg1.
     */
    private static final int MSG_FREQUENCY_PASS = 400;
    private static final int MSG_FREQUENCY_FAIL = 401;
    private static final int MSG_CURRENT_PASS = 402;
    private static final int MSG_CURRENT_FAIL = 403;

    private CheckBox mReadTagcb;
    private CheckBox mSim1Simulationcb;
    private CheckBox mSim2Simulationcb;
    private CheckBox mEmbeddedSEcb;
    private CheckBox mSpcFelicacb;
    private CheckBox mFrequencyCb;
    private CheckBox mCurrentCb;

    private TextView mTestLogtv;
    private TextView mPcbtv;

    private Button mSim1Simulationbtn;
    private Button mSim2Simulationbtn;
    private Button mEmbeddedSEbtn;
    private ScrollView mShowLogsv;

    private LinearLayout mSim1SimulationLayout;
    private LinearLayout mSim2SimulationLayout;
    private LinearLayout mEmbeddedSELayout;

    private NfcAdapter mNfcAdapter;
    // judgment data
    private boolean mReadTagPass = false;
    private boolean mSim1SimulationPass = false;
    private boolean mSim2SimulationPass = false;
    private boolean mEmbeddedSEPass = false;
    private boolean mSpcFelicaPass = false;
    private boolean mFrequencyPass = false;
    private boolean mCurrentPass = false;
    /**
     * Latched the first time all seven flags hold, so the pass-and-finish message is posted at
     * most once.
     */
    private boolean mAllTestPass = false;
    /**
     * Log text built by showLog and the handler. The whole buffer is copied into mTestLogtv after
     * every handled message.
     */
    private StringBuilder mLogStringBuilder;

    /**
     * Used for the first MSG_READ_PCB, for several chain steps between tests, and before finishing
     * on all pass.
     */
    private static final int SEND_MESSAGE_DELAY_MILLIS = 500;

    private NfcTestData mNfcTestData;
    private NfcDataValue mNfcDataValue;
    private static final int FLAG_ON  = 1;
    private static final int FLAG_OFF = 0;
    private static final String SETTING_STR_EMBEDDED_SE = "Embedded SE";
    private static final String SETTING_STR_SIM1 = "SIM1";
    private static final String SETTING_STR_SIM2 = "SIM2";
    /**
     * Inclusive frequency range in MHz, checked against the value derived in
     * oplusCheckNfcFrequency.
     */
    private static final float MIN_NFC_FREQUENCY = 13.0f;
    private static final float MAX_NFC_FREQUENCY = 14.2f;
    /**
     * Inclusive current range, checked after CURRENT_OFFSET has been added.
     */
    private static final int MIN_NFC_CURRENT = 100;
    private static final int MAX_NFC_CURRENT = 400;

    // normal test mode
    private static final int ONLY_READTAG = 2;
    private static final int ONLY_SIM1SIMULATION = 3;
    private static final int ONLY_SIM2SIMULATION = 4;
    private static final int ONLY_EMBEDDED_SE = 5;
    private static final int ONLY_SPC_FELICA = 6;
    private static final int NORMAL_TEST = 1;
    /**
     * Set in onCreate from the TestMode string extra. A missing or unrecognised extra leaves
     * NORMAL_TEST.
     */
    private int mTestMode = NORMAL_TEST;
    /**
     * True only when this screen switched NFC on itself. onDestroy then switches it off again.
     */
    private boolean mIsNfcDisable = false;
    /**
     * True from startReadLableTest until stopReadTagTest. onResume uses it to restart foreground
     * dispatch after a pause.
     */
    private boolean mReadTagTesting = false;
    private boolean mSpcFelicaTesting = false;
    /**
     * Records that enableForegroundDispatch succeeded, so unbindNFCAdapter calls
     * disableForegroundDispatch only after a bind.
     */
    private boolean mNFCAdapterHasBind = false;
    /**
     * mCurrent and mFrequency are written on a worker thread just before the result message is
     * sent. The handler then reads them to save test data.
     */
    private int mCurrent;
    private float mFrequency;

    public static final int NFC_MULTISE_ACTIVE_DEFAULT = 0;
    /**
     * Settings key written with NFC_MULTISE_ACTIVE_DEFAULT (0) each time a card-emulation test
     * starts.
     */
    public static final String NFC_MULTISE_ACTIVE_BYUSER = "nfc_multise_active_by_user";
    public static final int NFC_MULTISE_ACTIVE_BY_USER = 1;
    private static final String OPLUS_ANDROID_BEAM_ENABLED = "oplus_android_beam_enabled";

    /**
     * testNfcByPnscr writes the command to this property, resets the result property to 0 and sets
     * the start flag to 1. It then polls the start flag until it changes.
     */
    private static final String PROPERTY_PNSCR_CMD = "persist.sys.pnscrcmd";
    private static final String PNSCR_NFC_CE_CMD = "pnscr -p ese_3 -s 2 > /data/nfc/pnscr_status."
            + "txt 2>&1";
    private static final String PROPERTY_PNSCR_CMD_RESULT = "persist.sys.pnscrcmd.ret";
    private static final String PROPERTY_PNSCR_START = "persist.sys.nfc_pnscr_start";

    public static final String WALLET_PACKAGE_R = "com.finshell.wallet/";

    /**
     * Static, so the instance found by reflection is shared across activity instances and worker
     * threads. Once it is non-null, oplusNfcFelicaServiceInit never replaces it.
     */
    private static Object mOplusFelicaManager = null;
    /**
     * Set in onCreate only when the helper reports Felica support and returns a manager. The
     * read-tag start, stop and destroy paths switch RW/P2P mode through it.
     */
    private Object mFelicaAdapterExtra = null;

    /**
     * Bound to the main looper, so worker threads and button clicks can post here and every view
     * change happens on the UI thread. Each case updates state, then the shared code after the
     * switch checks for all pass and redraws the log.
     */
    private final Handler mNfcHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what : " + msg.what);
            switch (msg.what) {
                // Changes no state. The message exists so that the shared tail of handleMessage
                // redraws the log after showLog.
                case MSG_SHOW_LOG:
                    break;
                // First message after startup, posted 500 ms after onCreate. It shows the PCB
                // number, enables the boxes and decides the SIM boxes from the SIM state.
                case MSG_READ_PCB:
                    mPcbtv.setText(getPCBNumber());
                    mReadTagcb.setEnabled(true);
                    mSpcFelicacb.setEnabled(true);
                    mFrequencyCb.setEnabled(true);
                    mCurrentCb.setEnabled(true);
                    TelephonyManager telephony = (TelephonyManager)
                            getSystemService(Context.TELEPHONY_SERVICE);
                    // With dual SIM, slot 0 and slot 1 each enable their box only when getSimState
                    // reports a card other than SIM_STATE_ABSENT.
                    if (ProjectFeatureOptions.GEMINI_SUPPORTED) {
                        boolean sim1 = telephony.getSimState(0)
                                != TelephonyManager.SIM_STATE_ABSENT;
                        boolean sim2 = telephony.getSimState(1)
                                != TelephonyManager.SIM_STATE_ABSENT;
                        Log.i(TAG, "sim1 : " + selectOperation(sim1, "exist", "not exist, "));
                        Log.i(TAG, "sim2 : " + selectOperation(sim2, "exist", "not exist, "));
                        mLogStringBuilder.append("sim1 : " + selectOperation(sim1, "exist ",
                                "not exist, "));
                        mLogStringBuilder.append("sim2 : " + selectOperation(sim2, "exist",
                                "not exist") + "\n");
                        mSim1Simulationcb.setEnabled(sim1);
                        mSim2Simulationcb.setEnabled(sim2);
                    } else {
                        // Single SIM: the SIM2 row is hidden and SIM2 is marked passed, so it does
                        // not hold back the all-pass check.
                        boolean sim = telephony.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
                        Log.i(TAG, "sim1 : " + selectOperation(sim, "exist", "not exist, "));
                        mLogStringBuilder.append("sim1 : " + selectOperation(sim, "exist",
                                "not exist") + "\n");
                        mSim1Simulationcb.setEnabled(sim);
                        mSim2SimulationLayout.setVisibility(View.GONE);
                        mSim2SimulationPass = true;
                    }
                    // Model test starts the first enabled test that has not passed, in the order
                    // read tag, SIM1, SIM2, embedded SE, then SPC together with frequency and
                    // current. A single-test launch starts only the test named by mTestMode.
                    if (isInModelTest()) {
                        if (!mReadTagPass && mReadTagcb.isEnabled()) {
                            mReadTagcb.setChecked(true);
                        } else if (!mSim1SimulationPass && mSim1Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM1_SIMULATION);
                        } else if (!mSim2SimulationPass && mSim2Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM2_SIMULATION);
                        } else if (!mEmbeddedSEPass && mEmbeddedSEcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_EMBEDDED_SE_TEST);
                        } else if (!mSpcFelicaPass && mSpcFelicacb.isEnabled()) {
                            // The three boxes are checked in turn and each listener runs in
                            // sequence. A box disabled by the previous start still changes state,
                            // because setChecked is not blocked by the enabled flag.
                            mSpcFelicacb.setChecked(true);
                            mFrequencyCb.setChecked(true);
                            mCurrentCb.setChecked(true);
                        }
                    } else {
                        if (mTestMode == ONLY_READTAG) {
                            mReadTagcb.setChecked(true);
                        } else if (mTestMode == ONLY_SIM1SIMULATION) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM1_SIMULATION);
                        } else if (mTestMode == ONLY_SIM2SIMULATION) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM2_SIMULATION);
                        } else if (mTestMode == ONLY_EMBEDDED_SE) {
                            mNfcHandler.sendEmptyMessage(MSG_START_EMBEDDED_SE_TEST);
                        } else if (mTestMode == ONLY_SPC_FELICA) {
                            mSpcFelicacb.setChecked(true);
                            mFrequencyCb.setChecked(true);
                            mCurrentCb.setChecked(true);
                        }
                    }
                    break;
                // Posted by onNewIntent when a tag intent arrives. Removing the timeout stops the
                // reader-mode cycle.
                case MSG_READ_LABEL_SUCCESS:
                    mNfcHandler.removeMessages(MSG_READ_TIMEOUT);
                    mLogStringBuilder.append(" pass! ");
                    mReadTagcb.setTextColor(Color.GREEN);
                    mReadTagPass = true;

                    // Reads the read-label property. The returned value is not used.
                    SystemProperties.get("persist.sys.nfc_read_label", "0");

                    // On devices without Felica support, NFC is switched off again after a
                    // successful read.
                    if (mNfcAdapter != null && mNfcAdapter.isEnabled() &&
                            !FelicaAdapterHelper.isSupportFelica()) {
                        mNfcAdapter.disable(true);
                    }

                    // Unchecking fires onCheckedChanged, which runs stopReadTagTest and re-enables
                    // the other boxes before the next test is chosen.
                    mReadTagcb.setChecked(false);

                    // Chains to the next test after 500 ms. Read tag is not offered again because
                    // its flag is now true.
                    if (isInModelTest()) {
                        if (!mSim1SimulationPass && mSim1Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessageDelayed(MSG_START_SIM1_SIMULATION,
                                    SEND_MESSAGE_DELAY_MILLIS);
                        } else if (!mSim2SimulationPass && mSim2Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessageDelayed(MSG_START_SIM2_SIMULATION,
                                    SEND_MESSAGE_DELAY_MILLIS);
                        } else if (!mEmbeddedSEPass && mEmbeddedSEcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessageDelayed(MSG_START_EMBEDDED_SE_TEST,
                                    SEND_MESSAGE_DELAY_MILLIS);
                        } else if (!mSpcFelicaPass && mSpcFelicacb.isEnabled()) {
                            mSpcFelicacb.setChecked(true);
                            mFrequencyCb.setChecked(true);
                            mCurrentCb.setChecked(true);
                        }
                    }
                    break;
                // Switches reader mode on and then off, and re-arms the 4 s timeout. This repeats
                // until a tag arrives or onPause or onDestroy removes the message.
                case MSG_READ_TIMEOUT:
                    Log.i(TAG, "nfc card read timeout_4s");
                    mNfcHandler.removeMessages(MSG_READ_TIMEOUT);
                    enableReaderMode();
                    disableReaderMode();
                    setTimeout();
                    break;
                // Checking the box runs the SIM1 branch of onCheckedChanged.
                case MSG_START_SIM1_SIMULATION:
                    mSim1Simulationcb.setChecked(true);
                    break;
                case MSG_START_SIM2_SIMULATION:
                    mSim2Simulationcb.setChecked(true);
                    break;
                // Posted by the SIM1 confirm button. It records the pass, unchecks the box (which
                // runs the listener's quit branch) and picks the next test that has not passed.
                case MSG_SIM1_SIMULATION_SUCCESS:
                    mLogStringBuilder.append(" pass! ");
                    mSim1SimulationPass = true;
                    mSim1Simulationcb.setTextColor(Color.GREEN);
                    mSim1Simulationcb.setChecked(false);

                    if (isInModelTest()) {
                        if (!mReadTagPass && mReadTagcb.isEnabled()) {
                            mReadTagcb.setChecked(true);
                        } else if (!mSim1SimulationPass && mSim1Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM1_SIMULATION);
                        } else if (!mSim2SimulationPass && mSim2Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM2_SIMULATION);
                        } else if (!mEmbeddedSEPass && mEmbeddedSEcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_EMBEDDED_SE_TEST);
                        } else if (!mSpcFelicaPass && mSpcFelicacb.isEnabled()) {
                            mSpcFelicacb.setChecked(true);
                            mFrequencyCb.setChecked(true);
                            mCurrentCb.setChecked(true);
                        }
                    }
                    break;
                // Same as the SIM1 success case, for the SIM2 confirm button.
                case MSG_SIM2_SIMULATION_SUCCESS:
                    mLogStringBuilder.append(" pass! ");
                    mSim2SimulationPass = true;
                    mSim2Simulationcb.setTextColor(Color.GREEN);
                    mSim2Simulationcb.setChecked(false);

                    if (isInModelTest()) {
                        if (!mReadTagPass && mReadTagcb.isEnabled()) {
                            mReadTagcb.setChecked(true);
                        } else if (!mSim1SimulationPass && mSim1Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM1_SIMULATION);
                        } else if (!mSim2SimulationPass && mSim2Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM2_SIMULATION);
                        } else if (!mEmbeddedSEPass && mEmbeddedSEcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_EMBEDDED_SE_TEST);
                        } else if (!mSpcFelicaPass && mSpcFelicacb.isEnabled()) {
                            mSpcFelicacb.setChecked(true);
                            mFrequencyCb.setChecked(true);
                            mCurrentCb.setChecked(true);
                        }
                    }
                    break;
                case MSG_NFC_TEST_PASS:
                    // result code for pass
                    setResult(1);
                    finish();
                    break;
                case MSG_START_EMBEDDED_SE_TEST:
                    mEmbeddedSEcb.setChecked(true);
                    break;
                // Posted by the embedded SE confirm button. It is otherwise handled like the SIM
                // success cases.
                case MSG_EMBEDDED_SE_TEST_SUCCESS:
                    mLogStringBuilder.append(" pass! ");
                    mEmbeddedSEPass = true;
                    mEmbeddedSEcb.setTextColor(Color.GREEN);
                    mEmbeddedSEcb.setChecked(false);

                    if (isInModelTest()) {
                        if (!mReadTagPass && mReadTagcb.isEnabled()) {
                            mReadTagcb.setChecked(true);
                        } else if (!mSim1SimulationPass && mSim1Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM1_SIMULATION);
                        } else if (!mSim2SimulationPass && mSim2Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM2_SIMULATION);
                        } else if (!mEmbeddedSEPass && mEmbeddedSEcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_EMBEDDED_SE_TEST);
                        } else if (!mSpcFelicaPass && mSpcFelicacb.isEnabled()) {
                            // This chain checks current before frequency. The other chains check
                            // frequency first.
                            mSpcFelicacb.setChecked(true);
                            mCurrentCb.setChecked(true);
                            mFrequencyCb.setChecked(true);
                        }
                    }
                    break;
                // Fires 18 s after the SPC or current test starts. While the SPC box is still
                // checked, it saves a manual FAIL record for the SPC test, colours the box red and
                // unchecks it, and the listener then re-enables the other boxes.
                case MSG_SPC_FELICA_TIMEOUT:
                    if (mSpcFelicacb.isChecked()) {
                        TestRecord spcFelicaRecord = new TestRecord(ReserveTestResult.
                                NFC_SPC_FELICA_TEST);
                        spcFelicaRecord.setEntrance(TestEntrance.MANUAL_TEST);
                        spcFelicaRecord.setTestResult(TestResult.FAIL);
                        TestRecordAssistant.saveTestRecord(spcFelicaRecord);

                        Log.i(TAG, "SPC Felica timeout");
                        mLogStringBuilder.append(" SPC Felica timeout!");
                        mNfcHandler.removeMessages(MSG_SPC_FELICA_TIMEOUT);
                        mSpcFelicacb.setTextColor(Color.RED);
                        mSpcFelicacb.setEnabled(true);
                        mSpcFelicacb.setChecked(false);
                        mCurrentCb.setEnabled(true);
                        mFrequencyCb.setChecked(false);
                    }
                    break;
                // Posted by oplusCheckNfcGpFecliaSpc with the raw result in arg1. It cancels the
                // pending timeout and saves a manual FAIL record.
                case MSG_SPC_FELICA_FAILED:
                    mNfcHandler.removeMessages(MSG_SPC_FELICA_TIMEOUT);
                    TestRecord spcFelicaRecord = new TestRecord(ReserveTestResult.
                            NFC_SPC_FELICA_TEST);
                    spcFelicaRecord.setEntrance(TestEntrance.MANUAL_TEST);
                    spcFelicaRecord.setTestResult(TestResult.FAIL);
                    TestRecordAssistant.saveTestRecord(spcFelicaRecord);

                    mLogStringBuilder.append(" failed: " + msg.arg1 + "; ");
                    mSpcFelicacb.setTextColor(Color.RED);
                    mSpcFelicaPass = false;
                    mSpcFelicacb.setEnabled(true);
                    mSpcFelicacb.setChecked(false);
                    break;
                // The timeout is removed in every case, but PASS is saved only if the box is still
                // checked. A success that arrives after the timeout has unchecked the box records
                // nothing. The chain that follows does not reach frequency or current.
                case MSG_SPC_FELICA_SUCCESS:
                    mNfcHandler.removeMessages(MSG_SPC_FELICA_TIMEOUT);
                    if (mSpcFelicacb.isChecked()) {
                        TestRecord spcFelicaPassRecord = new TestRecord(ReserveTestResult.
                                NFC_SPC_FELICA_TEST);
                        spcFelicaPassRecord.setEntrance(TestEntrance.MANUAL_TEST);
                        spcFelicaPassRecord.setTestResult(TestResult.PASS);
                        TestRecordAssistant.saveTestRecord(spcFelicaPassRecord);

                        mLogStringBuilder.append(" pass: " + msg.arg1 + "; ");
                        mSpcFelicacb.setTextColor(Color.GREEN);
                        mSpcFelicaPass = true;
                        mSpcFelicacb.setEnabled(true);
                        mSpcFelicacb.setChecked(false);
                        if (isInModelTest() && !mReadTagPass && mReadTagcb.isEnabled()) {
                            mReadTagcb.setChecked(true);
                        } else if (isInModelTest() && !mSim1SimulationPass && mSim1Simulationcb.
                                isEnabled()) {
                            mNfcHandler.sendEmptyMessageDelayed(MSG_START_SIM1_SIMULATION,
                                    SEND_MESSAGE_DELAY_MILLIS);
                        } else if (isInModelTest() && !mSim2SimulationPass && mSim2Simulationcb.
                                isEnabled()) {
                            mNfcHandler.sendEmptyMessageDelayed(MSG_START_SIM2_SIMULATION,
                                    SEND_MESSAGE_DELAY_MILLIS);
                        } else if (isInModelTest() && !mEmbeddedSEPass && mEmbeddedSEcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessageDelayed(MSG_START_EMBEDDED_SE_TEST,
                                    SEND_MESSAGE_DELAY_MILLIS);
                        }
                    }
                    break;
                // The checked guard drops a result for a run whose box is already unchecked, so
                // only the first result message of a run is saved. For example, mFrequency 13.0 is
                // stored as the text 13.0 and arg1 carries 13000.
                case MSG_FREQUENCY_PASS:
                    if (!mFrequencyCb.isChecked()) {
                        break;
                    }
                    TestDataAssistant.saveTestData(new NfcTestData(FREQUENCY_CATEGORYNAME, true,
                            null, Float.toString(mFrequency)));
                    mLogStringBuilder.append(" pass: " + msg.arg1 + ";  range of values: 13.0 --14.2"
                            + " MHZ");
                    mFrequencyCb.setTextColor(Color.GREEN);
                    mFrequencyPass = true;
                    mFrequencyCb.setEnabled(true);
                    mFrequencyCb.setChecked(false);
                    break;
                // Saves the failed value the same way as the pass case and colours the box red.
                case MSG_FREQUENCY_FAIL:
                    if (!mFrequencyCb.isChecked()) {
                        break;
                    }
                    TestDataAssistant.saveTestData(new NfcTestData(FREQUENCY_CATEGORYNAME, false,
                            null, Float.toString(mFrequency)));
                    mLogStringBuilder.append(" pass: " + msg.arg1 + ";  range of values: 13.0 --14.2"
                            + " MHZ");
                    mFrequencyCb.setTextColor(Color.RED);
                    mFrequencyPass = false;
                    mFrequencyCb.setEnabled(true);
                    mFrequencyCb.setChecked(false);
                    break;
                // Same guard as frequency. The int mCurrent is saved through Float.toString, so
                // 150 is stored as 150.0.
                case MSG_CURRENT_PASS:
                    if (!mCurrentCb.isChecked()) {
                        break;
                    }
                    TestDataAssistant.saveTestData(new NfcTestData(CURRENT_CATEGORYNAME, true,
                            null, Float.toString(mCurrent)));
                    mLogStringBuilder.append(" pass: " + msg.arg1 + ";  range of values: 100 --400"
                            + " MA");
                    mCurrentCb.setTextColor(Color.GREEN);
                    mCurrentPass = true;
                    mCurrentCb.setEnabled(true);
                    mCurrentCb.setChecked(false);
                    break;
                // Saves the failed current value and colours the box red. The range 100 to 400 is
                // inclusive, so 401 lands here.
                case MSG_CURRENT_FAIL:
                    if (!mCurrentCb.isChecked()) {
                        break;
                    }
                    TestDataAssistant.saveTestData(new NfcTestData(CURRENT_CATEGORYNAME, false,
                            null, Float.toString(mCurrent)));
                    mLogStringBuilder.append(" pass: " + msg.arg1 + ";  range of values: 100 --400"
                            + " MA");
                    mCurrentCb.setTextColor(Color.RED);
                    mCurrentPass = false;
                    mCurrentCb.setEnabled(true);
                    mCurrentCb.setChecked(false);
                    break;
            }
            // Runs after every message. A flag preset to true by a single-test mode or by missing
            // hardware counts the same as a passed test.
            if (!mAllTestPass && mReadTagPass && mSim1SimulationPass && mSim2SimulationPass &&
                    mEmbeddedSEPass && mSpcFelicaPass && mCurrentPass && mFrequencyPass) {
                mAllTestPass = true;
                mLogStringBuilder.append("all test pass ...\n");
                if (isInModelTest()) {
                    mNfcHandler.sendEmptyMessageDelayed(MSG_NFC_TEST_PASS,
                            SEND_MESSAGE_DELAY_MILLIS);
                }
            }
            // Redraws the whole log after every message, including MSG_SHOW_LOG, then scrolls to
            // the end.
            mTestLogtv.setText(mLogStringBuilder.toString());
            scrollToBottom(mShowLogsv, mTestLogtv);
        }
    };

    /**
     * Binds views and listeners, gets the NFC adapter and the optional Felica objects, reads the
     * TestMode extra and hides unsupported items. Then it either shows that NFC is unavailable, or
     * prepares the boxes and posts MSG_READ_PCB after 500 ms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_nfc_test);
        Log.i(TAG, "onCreate...");

        mReadTagcb = (CheckBox) findViewById(R.id.readtag_cb);
        mSim1Simulationcb = (CheckBox) findViewById(R.id.simulation_sim1_cb);
        mSim2Simulationcb = (CheckBox) findViewById(R.id.simulation_sim2_cb);
        mEmbeddedSEcb = (CheckBox) findViewById(R.id.embedded_se_cb);
        mSpcFelicacb = (CheckBox) findViewById(R.id.spc_felica_cb);
        mFrequencyCb = (CheckBox) findViewById(R.id.frequency_cb);
        mCurrentCb = (CheckBox) findViewById(R.id.current_cb);
        mTestLogtv = (TextView) findViewById(R.id.test_log_tv);
        mPcbtv = (TextView) findViewById(R.id.pcbshow_tv);
        mSim1Simulationbtn = (Button) findViewById(R.id.simulation_sim1_btn);
        mSim2Simulationbtn = (Button) findViewById(R.id.simulation_sim2_btn);
        mEmbeddedSEbtn = (Button) findViewById(R.id.embedded_se_btn);
        mShowLogsv = (ScrollView) findViewById(R.id.test_log_sv);
        mSim1SimulationLayout = (LinearLayout) findViewById(R.id.simulation_sim1_layout);
        mSim2SimulationLayout = (LinearLayout) findViewById(R.id.simulation_sim2_layout);
        mEmbeddedSELayout = (LinearLayout) findViewById(R.id.embedded_se_layout);

        mReadTagcb.setOnCheckedChangeListener(this);
        mSim1Simulationcb.setOnCheckedChangeListener(this);
        mSim2Simulationcb.setOnCheckedChangeListener(this);
        mEmbeddedSEcb.setOnCheckedChangeListener(this);
        mSpcFelicacb.setOnCheckedChangeListener(this);
        mCurrentCb.setOnCheckedChangeListener(this);
        mFrequencyCb.setOnCheckedChangeListener(this);

        mSim1Simulationbtn.setOnClickListener(this);
        mSim2Simulationbtn.setOnClickListener(this);
        mEmbeddedSEbtn.setOnClickListener(this);

        mLogStringBuilder = new StringBuilder();
        Log.i(TAG, "getDefaultAdapter ++");
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        Log.i(TAG, "getDefaultAdapter --");
        // The adapter extra is looked up only when Felica is supported and a default Felica
        // manager is returned.
        if (FelicaAdapterHelper.isSupportFelica()) {
            Object manager = FelicaAdapterHelper.getFelicaDefaultAdapter(ModelNfcTest.this);
            if (manager != null) {
                mFelicaAdapterExtra = FelicaAdapterHelper.getFelicaAdapterExtra(manager);
            }
        }

        // The service lookup runs early when GP Felica or frequency is supported. The check
        // methods call it again, and the cached static makes those later calls return at once.
        if (FelicaAdapterHelper.isSupportGpFelica() || FelicaAdapterHelper.isSupportFrequency()) {
            Log.i(TAG, "init felica service");
            oplusNfcFelicaServiceInit();
        }

        Intent intent = getIntent();
        String stringTestMode = intent.getStringExtra("TestMode");
        mTestMode = NORMAL_TEST;
        if (stringTestMode != null) {
            switch (stringTestMode) {
                case "readTag":
                    mTestMode = ONLY_READTAG;
                    break;
                case "sim1Simulation":
                    mTestMode = ONLY_SIM1SIMULATION;
                    break;
                case "sim2Simulation":
                    mTestMode = ONLY_SIM2SIMULATION;
                    break;
                case "embeddedSE":
                    mTestMode = ONLY_EMBEDDED_SE;
                    break;
                case "spcFelica":
                    mTestMode = ONLY_SPC_FELICA;
                    break;
                default:
                    break;
            }
        }
        // When frequency is supported, the SPC box is hidden even if GP Felica is also supported.
        if (!FelicaAdapterHelper.isSupportGpFelica()) {
            Log.i(TAG, "device not support GPFelica, no need show spc test");
            mSpcFelicacb.setVisibility(View.INVISIBLE);
        }
        if (!FelicaAdapterHelper.isSupportCurrent()) {
            mCurrentCb.setVisibility(View.INVISIBLE);
        }
        if (!FelicaAdapterHelper.isSupportFrequency()) {
            mFrequencyCb.setVisibility(View.INVISIBLE);
        } else {
            Log.i(TAG, "device  support isSupportFrequency , no need show spc test");
            mSpcFelicacb.setVisibility(View.INVISIBLE);
        }

        // Without an adapter, every mode except ONLY_SIM1SIMULATION shows the error and never
        // posts MSG_READ_PCB, so no test starts. SIM1 mode continues because its listener has a
        // branch that needs no adapter.
        if (mNfcAdapter == null && ONLY_SIM1SIMULATION != mTestMode) {
            Log.e(TAG, "NFC device not available");
            showLog("NFC device not available\n");
            mReadTagcb.setVisibility(View.GONE);
            mSim1SimulationLayout.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);
            mSpcFelicacb.setVisibility(View.GONE);
            mTestLogtv.setTextColor(Color.RED);
            mTestLogtv.setText(mLogStringBuilder.toString());
        } else {
            initResources();
            // The judgement layout with the reset and fail buttons is shown only in model test.
            if (!isInModelTest()) {
                RelativeLayout judgetmentLayout = (RelativeLayout) findViewById(R.id
                        .judgetment_layout);
                judgetmentLayout.setVisibility(View.GONE);
            }
            mNfcHandler.sendEmptyMessageDelayed(MSG_READ_PCB, SEND_MESSAGE_DELAY_MILLIS);
        }
        // Without embedded SE support its row is hidden and its flag is preset, so all pass does
        // not wait on it.
        if (!ProjectFeatureOptions.NFC_ESE_SUPPORTED) {
            Log.i(TAG, "device not support ESE, no need show ESE test");
            mEmbeddedSELayout.setVisibility(View.GONE);
            mEmbeddedSEPass = true;
        }
        // GONE replaces the earlier INVISIBLE, so unsupported boxes take no space.
        if (!FelicaAdapterHelper.isSupportCurrent()) {
            mCurrentCb.setVisibility(View.GONE);
        }
        if (!FelicaAdapterHelper.isSupportFrequency()) {
            mFrequencyCb.setVisibility(View.GONE);
        }

    }

    /**
     * Wires the judgement buttons and disables every box until MSG_READ_PCB enables them. The pass
     * button is hidden, so in model test a pass comes only from the all-pass path. A single-test
     * mode hides the other rows and presets their flags, so all pass depends on the chosen test
     * alone.
     */
    private void initResources() {
        Button mPass = (Button) findViewById(R.id.pass);
        mPass.setVisibility(View.GONE);
        mPass.setOnClickListener(this);
        Button mReset = (Button) findViewById(R.id.reset);
        mReset.setOnClickListener(this);
        Button mFail = (Button) findViewById(R.id.fail);
        mFail.setOnClickListener(this);

        mReadTagcb.setEnabled(false);
        mSim1Simulationcb.setEnabled(false);
        mSim2Simulationcb.setEnabled(false);
        mSim1Simulationbtn.setVisibility(View.INVISIBLE);
        mSim2Simulationbtn.setVisibility(View.INVISIBLE);
        mSpcFelicacb.setEnabled(false);
        mFrequencyCb.setEnabled(false);
        mCurrentCb.setEnabled(false);

        if (mTestMode == ONLY_READTAG) {
            mSim1SimulationLayout.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);
            mSpcFelicacb.setVisibility(View.GONE);
            mCurrentCb.setVisibility(View.GONE);
            mFrequencyCb.setVisibility(View.GONE);
            mSim1SimulationPass = true;
            mSim2SimulationPass = true;
            mEmbeddedSEPass = true;
            mSpcFelicaPass = true;
            mCurrentPass = true;
            mFrequencyPass = true;
        } else if (mTestMode == ONLY_SIM1SIMULATION) {
            mReadTagcb.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);
            mSpcFelicacb.setVisibility(View.GONE);
            mCurrentCb.setVisibility(View.GONE);
            mFrequencyCb.setVisibility(View.GONE);
            mSim2SimulationPass = true;
            mReadTagPass = true;
            mEmbeddedSEPass = true;
            mSpcFelicaPass = true;
            mCurrentPass = true;
            mFrequencyPass = true;
        } else if (mTestMode == ONLY_SIM2SIMULATION) {
            mReadTagcb.setVisibility(View.GONE);
            mSim1SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);
            mSpcFelicacb.setVisibility(View.GONE);
            mCurrentCb.setVisibility(View.GONE);
            mFrequencyCb.setVisibility(View.GONE);
            mSim1SimulationPass = true;
            mReadTagPass = true;
            mEmbeddedSEPass = true;
            mSpcFelicaPass = true;
            mCurrentPass = true;
            mFrequencyPass = true;
        } else if (mTestMode == ONLY_EMBEDDED_SE) {
            mReadTagcb.setVisibility(View.GONE);
            mSim1SimulationLayout.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mSpcFelicacb.setVisibility(View.GONE);
            mCurrentCb.setVisibility(View.GONE);
            mFrequencyCb.setVisibility(View.GONE);
            mSim1SimulationPass = true;
            mSim2SimulationPass = true;
            mReadTagPass = true;
            mSpcFelicaPass = true;
            mCurrentPass = true;
            mFrequencyPass = true;
        } else if (mTestMode == ONLY_SPC_FELICA) {
            mReadTagcb.setVisibility(View.GONE);
            mSim1SimulationLayout.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);
            mSim1SimulationPass = true;
            mSim2SimulationPass = true;
            mReadTagPass = true;
            mEmbeddedSEPass = true;
            mCurrentPass = true;
            mFrequencyPass = true;
        }
    }

    /**
     * Appends to the log buffer and posts MSG_SHOW_LOG, so the text view is redrawn by the
     * handler's shared tail on the UI thread.
     */
    private void showLog(String log) {
        mLogStringBuilder.append(log);
        mNfcHandler.sendEmptyMessage(MSG_SHOW_LOG);
    }

    private String selectOperation(boolean condition, String ifTrue, String ifFalse) {
        return condition ? ifTrue : ifFalse;
    }


    /**
     * Every box follows one pattern. Checking clears its pass flag, sets white text, disables the
     * other boxes and starts the test. Unchecking stops the test and re-enables the others.
     * Programmatic setChecked calls from the handler and from onDestroy also come through here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.readtag_cb:
                Log.i(TAG, "readtag_cb onCheckedChanged : " + isChecked);
                if (isChecked) {
                    mReadTagPass = false;
                    mReadTagcb.setTextColor(Color.WHITE);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mSpcFelicacb.setEnabled(false);
                    mCurrentCb.setEnabled(false);
                    mFrequencyCb.setEnabled(false);
                    showLog("start read tag test :");
                    startReadLableTest();
                } else {
                    showLog(" stop read tag test!\n");
                    stopReadTagTest();
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mSpcFelicacb.setEnabled(true);
                    mCurrentCb.setEnabled(true);
                    mFrequencyCb.setEnabled(true);
                }
                break;

            case R.id.simulation_sim1_cb:
                Log.i(TAG, "simulation_sim1_cb onCheckedChanged : " + isChecked);
                if (isChecked) {
                    mSim1SimulationPass = false;
                    mSim1Simulationcb.setTextColor(Color.WHITE);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mReadTagcb.setEnabled(false);
                    mSpcFelicacb.setEnabled(false);
                    mCurrentCb.setEnabled(false);
                    mFrequencyCb.setEnabled(false);
                    // The confirm button is hidden in extra test.
                    if (!isInExtraTest()) {
                        mSim1Simulationbtn.setVisibility(View.VISIBLE);
                    }
                    // With an adapter, the tester confirms the result with mSim1Simulationbtn,
                    // which posts MSG_SIM1_SIMULATION_SUCCESS.
                    if (mNfcAdapter != null) {
                        showLog("sim1 simulation test, submit for confirm\n");

                        // NFC is switched on only on devices without Felica support, and
                        // mIsNfcDisable remembers this for onDestroy.
                        boolean nfcEnabled = mNfcAdapter.isEnabled();
                        if (!nfcEnabled && !FelicaAdapterHelper.isSupportFelica()) {
                            mNfcAdapter.enable();
                            mIsNfcDisable = true;
                        }

                        // Routes card emulation to SIM1, clears the default payment component and
                        // marks the selection as not made by the user (0).
                        Settings.Global.putString(getContentResolver(), "nfc_multise_active",
                                SETTING_STR_SIM1);
                        Settings.Secure.putString(getContentResolver(), Settings.Secure.
                                NFC_PAYMENT_DEFAULT_COMPONENT, null);
                        Settings.Global.putInt(getContentResolver(), NFC_MULTISE_ACTIVE_BYUSER,
                                NFC_MULTISE_ACTIVE_DEFAULT);

                        // Re-enabled so the tester can uncheck the box to quit.
                        mSim1Simulationcb.setEnabled(true);
                    } else {
                        // no NFC adapter: run the card emulation test directly
                        showLog("sim1 simulation test start\n");
                        // Card emulation runs on a worker thread because
                        // oplusCheckNfcCardEmulation blocks; on the pnscr path it can block for
                        // about 8.8 s. The result comes back through runOnUiThread unless the
                        // activity is finishing.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean isCEPass = oplusCheckNfcCardEmulation();
                                Log.i(TAG, "CardEmulaton test (pnscr hidl) result==: " + isCEPass);

                                if (isCEPass) {
                                    showLog("CardEmulaton test passed!\n");
                                }

                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            showLog("sim1 simulation test time's up\n");
                                            if (!isCEPass) {
                                                showLog("CardEmulaton test failed!\n");
                                            }
                                            // Unchecking leads to the quit branch below. This path
                                            // sets no pass flag.
                                            mSim1Simulationcb.setChecked(false);
                                            mSim1Simulationcb.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        });
                        thread.start();
                    }
                } else {
                    // Quit branch: hides the confirm button and re-enables every box.
                    mSim1Simulationcb.setEnabled(false);
                    mSim1Simulationbtn.setVisibility(View.INVISIBLE);
                    if (mNfcAdapter != null) {
                        showLog("quit!\n");
                    }
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mReadTagcb.setEnabled(true);
                    mSpcFelicacb.setEnabled(true);
                    mCurrentCb.setEnabled(true);
                    mFrequencyCb.setEnabled(true);
                }
                break;

            case R.id.simulation_sim2_cb:
                Log.i(TAG, "simulation_sim2_cb onCheckedChanged : " + isChecked);
                if (isChecked) {
                    mSim2SimulationPass = false;
                    mSim2Simulationcb.setTextColor(Color.WHITE);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mReadTagcb.setEnabled(false);
                    mSpcFelicacb.setEnabled(false);
                    mCurrentCb.setEnabled(false);
                    mFrequencyCb.setEnabled(false);
                    if (!isInExtraTest()) {
                        mSim2Simulationbtn.setVisibility(View.VISIBLE);
                    }
                    showLog("sim2 simulation test, submit for confirm\n");
                    // NFC is switched on only when an adapter exists, NFC is off and Felica is not
                    // supported.
                    if (null != mNfcAdapter && !mNfcAdapter.isEnabled() && !FelicaAdapterHelper.
                            isSupportFelica()) {
                        mNfcAdapter.enable();
                        mIsNfcDisable = true;
                    }
                    // Same routing as SIM1, with SIM2 selected.
                    Settings.Global.putString(getContentResolver(), "nfc_multise_active",
                            SETTING_STR_SIM2);
                    Settings.Secure.putString(getContentResolver(), Settings.Secure.
                            NFC_PAYMENT_DEFAULT_COMPONENT, null);
                    Settings.Global.putInt(getContentResolver(), NFC_MULTISE_ACTIVE_BYUSER,
                            NFC_MULTISE_ACTIVE_DEFAULT);

                    mSim2Simulationcb.setEnabled(true);
                } else {
                    mSim2Simulationbtn.setVisibility(View.INVISIBLE);
                    mSim2Simulationcb.setEnabled(false);
                    showLog("quit!\n");
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mReadTagcb.setEnabled(true);
                    mSpcFelicacb.setEnabled(true);
                    mCurrentCb.setEnabled(true);
                    mFrequencyCb.setEnabled(true);
                }
                break;

            case R.id.embedded_se_cb:
                Log.i(TAG, "embedded_se_cb onCheckedChanged : " + isChecked);
                if (isChecked) {
                    mEmbeddedSEPass = false;
                    mEmbeddedSEcb.setTextColor(Color.WHITE);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mReadTagcb.setEnabled(false);
                    mSpcFelicacb.setEnabled(false);
                    mCurrentCb.setEnabled(false);
                    mFrequencyCb.setEnabled(false);
                    if (!isInExtraTest()) {
                        mEmbeddedSEbtn.setVisibility(View.VISIBLE);
                    }
                    showLog("ese test, submit for confirm\n");
                    // Routes card emulation to the embedded SE and sets the default payment
                    // component to WALLET_PACKAGE_R, while the SIM tests clear it.
                    Settings.Global.putString(getContentResolver(), "nfc_multise_active",
                            SETTING_STR_EMBEDDED_SE);
                    Settings.Secure.putString(getContentResolver(), Settings.Secure.
                            NFC_PAYMENT_DEFAULT_COMPONENT, WALLET_PACKAGE_R);
                    Settings.Global.putInt(getContentResolver(), NFC_MULTISE_ACTIVE_BYUSER,
                            NFC_MULTISE_ACTIVE_DEFAULT);

                    mEmbeddedSEcb.setEnabled(true);
                } else {
                    mEmbeddedSEbtn.setVisibility(View.INVISIBLE);
                    mEmbeddedSEcb.setEnabled(false);
                    showLog("quit!\n");
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mReadTagcb.setEnabled(true);
                    mSpcFelicacb.setEnabled(true);
                    mCurrentCb.setEnabled(true);
                    mFrequencyCb.setEnabled(true);
                }
                break;

            case R.id.spc_felica_cb:
                Log.i(TAG, "spc_felica_cb onCheckedChanged : " + isChecked);
                // The SPC, frequency and current boxes all clear mSpcFelicaPass and whiten all
                // three labels when checked.
                if (isChecked) {
                    mSpcFelicaPass = false;
                    mSpcFelicacb.setTextColor(Color.WHITE);
                    mCurrentCb.setTextColor(Color.WHITE);
                    mFrequencyCb.setTextColor(Color.WHITE);
                    mReadTagcb.setEnabled(false);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mSpcFelicacb.setEnabled(false);
                    mFrequencyCb.setEnabled(false);
                    mCurrentCb.setEnabled(false);

                    showLog("start SPC Felica test :");
                    // The 18 s timeout is armed before the worker starts. The worker's SUCCESS or
                    // FAILED message removes it. If no message comes, for example when no manager
                    // is found, the timeout is the only outcome.
                    mNfcHandler.sendEmptyMessageDelayed(MSG_SPC_FELICA_TIMEOUT, SPC_FELICA_TIMEOUT);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            oplusCheckNfcGpFecliaSpc();
                        }
                    });
                    thread.start();
                } else {
                    showLog("stop SPC Felica test!\n");
                    mReadTagcb.setEnabled(true);
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mCurrentCb.setEnabled(true);
                    mFrequencyCb.setEnabled(true);
                }
                break;

            case R.id.frequency_cb:
                Log.i(TAG, "frequency_cb onCheckedChanged : " + isChecked);
                // No timeout is armed for frequency.
                if (isChecked) {
                    mSpcFelicaPass = false;
                    mSpcFelicacb.setTextColor(Color.WHITE);
                    mCurrentCb.setTextColor(Color.WHITE);
                    mFrequencyCb.setTextColor(Color.WHITE);
                    mReadTagcb.setEnabled(false);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mSpcFelicacb.setEnabled(false);
                    mFrequencyCb.setEnabled(false);
                    mCurrentCb.setEnabled(false);

                    showLog("start frequency_cb test :");
                    // The worker posts MSG_FREQUENCY_PASS only when oplusCheckNfcFrequency returns
                    // true. That method has already posted its own result by then, so the
                    // handler's checked guard ignores the later message.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean isCheckSuccess = oplusCheckNfcFrequency();
                            if (isCheckSuccess) {
                                mNfcHandler.sendEmptyMessage(MSG_FREQUENCY_PASS);
                            }
                        }
                    });
                    thread.start();
                } else {
                    showLog("stop frequency_cb test!\n");
                    mReadTagcb.setEnabled(true);
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mSpcFelicacb.setEnabled(true);
                    mCurrentCb.setEnabled(true);
                }
                break;

            case R.id.current_cb:
                Log.i(TAG, "current_cb onCheckedChanged : " + isChecked);
                if (isChecked) {
                    mSpcFelicaPass = false;
                    mSpcFelicacb.setTextColor(Color.WHITE);
                    mCurrentCb.setTextColor(Color.WHITE);
                    mFrequencyCb.setTextColor(Color.WHITE);
                    mReadTagcb.setEnabled(false);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mSpcFelicacb.setEnabled(false);
                    mFrequencyCb.setEnabled(false);
                    mCurrentCb.setEnabled(false);

                    showLog("start current_cb test :");
                    // Arms the SPC timeout as well, which acts only if the SPC box is checked.
                    mNfcHandler.sendEmptyMessageDelayed(MSG_SPC_FELICA_TIMEOUT, SPC_FELICA_TIMEOUT);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, oplusCheckNfcCurrent has already posted
                            // MSG_CURRENT_PASS. This second message finds the box unchecked and is
                            // dropped.
                            final boolean isCheckSuccess = oplusCheckNfcCurrent();
                            if (isCheckSuccess) {
                                mNfcHandler.sendEmptyMessage(MSG_CURRENT_PASS);
                            }
                        }
                    });
                    thread.start();
                } else {
                    showLog("stop current_cb test!\n");
                    mReadTagcb.setEnabled(true);
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mSpcFelicacb.setEnabled(true);
                    mFrequencyCb.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the read-label property to 0, binds foreground dispatch and makes sure tags can be
     * seen. Without Felica support NFC is switched on; with a Felica adapter extra, RW/P2P mode is
     * switched on while NFC is off. It then arms the 4 s timeout cycle.
     */
    private void startReadLableTest() {
        Log.i(TAG, "startReadLableTest");
        mReadTagTesting = true;
        SystemProperties.setAsSystemServer("persist.sys.nfc_read_label", "0");

        bindNfcAdapterForeground();
        boolean nfcEnabled = mNfcAdapter != null && mNfcAdapter.isEnabled();
        if (null != mNfcAdapter && !nfcEnabled && !FelicaAdapterHelper.isSupportFelica()) {
            mNfcAdapter.enable();
            mIsNfcDisable = true;
        } else if (mFelicaAdapterExtra != null) {
            if (null != mNfcAdapter && !mNfcAdapter.isEnabled()) {
                FelicaAdapterHelper.setRwP2pMode(mFelicaAdapterExtra, true);
            }
        }
        setTimeout();
    }

    private void disableNfc() {
        if (mNfcAdapter != null && !FelicaAdapterHelper.isSupportFelica()) {
            if (mNfcAdapter.isEnabled()) {
                mNfcAdapter.disable(true);
                Log.i(TAG, "disable nfc");
                while (mNfcAdapter.getAdapterState() != NfcAdapter.STATE_OFF) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }
            }
            Log.i(TAG, "nfc is diabled");
        } else {
            Log.i(TAG, "no nfc");
        }
    }

    /**
     * Also acts when the adapter is still turning on. It blocks the calling thread, polling every
     * 200 ms and ignoring interrupts until STATE_OFF. Only the oplusCheck methods call it, and
     * they run on worker threads.
     */
    private void disableNfcForce() {
        if (mNfcAdapter == null) {
            Log.i(TAG, "disableNfcForce: no nfc");
            return;
        }
        boolean nfcEnabled = mNfcAdapter.isEnabled();
        int state = mNfcAdapter.getAdapterState();
        if (nfcEnabled || state == NfcAdapter.STATE_TURNING_ON) {
            Log.i(TAG, "Trying to disable nfc - Force");
            mNfcAdapter.disable(true);
            while (mNfcAdapter.getAdapterState() != NfcAdapter.STATE_OFF) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
        } else {
            Log.i(TAG, "nfc have been disabled!");
        }

    }

    /**
     * Mirror of disableNfcForce: it blocks in 200 ms steps until STATE_ON. The check methods use
     * it to restore NFC when it was on before the measurement.
     */
    private void enableNfcForce() {
        if (mNfcAdapter == null) {
            Log.i(TAG, "enableNfcForce: no nfc");
            return;
        }
        boolean nfcEnabled = mNfcAdapter.isEnabled();
        if (!nfcEnabled) {
            Log.i(TAG, "Trying to enable nfc - Force");
            mNfcAdapter.enable();
            while (mNfcAdapter.getAdapterState() != NfcAdapter.STATE_ON) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
        } else {
            Log.i(TAG, "nfc have been enable Force!");
        }

    }

    /**
     * Only devices with an adapter and without Felica support get the timeout. On Felica devices
     * the read waits without the reader-mode cycle.
     */
    private void setTimeout() {
        if (mNfcAdapter != null && !FelicaAdapterHelper.isSupportFelica()) {
            mNfcHandler.sendEmptyMessageDelayed(MSG_READ_TIMEOUT, READ_CARD_TIMEOUT);
        } else {
            Log.i(TAG, "no nfc");
        }
    }

    /**
     * RW/P2P mode is switched off only while NFC is enabled. Clearing mReadTagTesting stops
     * onResume from restarting the test.
     */
    private void stopReadTagTest() {
        if (mFelicaAdapterExtra != null && mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            FelicaAdapterHelper.setRwP2pMode(mFelicaAdapterExtra, false);
        }
        unbindNFCAdapter();

        mReadTagTesting = false;
    }

    /**
     * Cancels the read timeout, then unchecks the first checked box so its listener cleans up;
     * while one test runs the other boxes are disabled. Then it switches NFC off if this screen
     * switched it on, or otherwise switches RW/P2P mode off on Felica devices.
     */
    @Override
    protected void onDestroy() {
        if (mNfcHandler != null) {
            mNfcHandler.removeMessages(MSG_READ_TIMEOUT);
        }
        Log.i(TAG, "onDestroy...");
        if (mReadTagcb.isChecked()) {
            mReadTagcb.setChecked(false);
        } else if (mSim1Simulationcb.isChecked()) {
            mSim1Simulationcb.setChecked(false);
        } else if (mSim2Simulationcb.isChecked()) {
            mSim2Simulationcb.setChecked(false);
        } else if (mEmbeddedSEcb.isChecked()) {
            mEmbeddedSEcb.setChecked(false);
        }

        if (mNfcAdapter != null && mIsNfcDisable && !FelicaAdapterHelper.isSupportFelica()) {
            mNfcAdapter.disable(true);
            mNfcAdapter = null;
        } else if (mFelicaAdapterExtra != null) {
            if (null != mNfcAdapter && mNfcAdapter.isEnabled()) {
                FelicaAdapterHelper.setRwP2pMode(mFelicaAdapterExtra, false);
            }
        }
        super.onDestroy();
    }

    /**
     * Reset and fail finish with result codes 2 and 3. The three confirm buttons post the matching
     * success message to the handler.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.reset:
                // result code for reset
                setResult(2);
                finish();
                break;

            case R.id.fail:
                // result code for fail
                setResult(3);
                finish();
                break;

            case R.id.embedded_se_btn:
                mNfcHandler.sendEmptyMessage(MSG_EMBEDDED_SE_TEST_SUCCESS);
                break;
            case R.id.simulation_sim1_btn:
                mNfcHandler.sendEmptyMessage(MSG_SIM1_SIMULATION_SUCCESS);
                break;

            case R.id.simulation_sim2_btn:
                mNfcHandler.sendEmptyMessage(MSG_SIM2_SIMULATION_SUCCESS);
                break;
            default:
                break;
        }

    }

    /**
     * onPause drops foreground dispatch, so a read test still waiting with the property at 0 is
     * restarted here. If onNewIntent has already set the property to 1, the test is not restarted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");

        if (mReadTagTesting && SystemProperties.get("persist.sys.nfc_read_label", "0").
                equals("0")) {
            startReadLableTest();
        }
    }

    /**
     * Foreground dispatch is dropped and the timeout cancelled while paused. onResume restores
     * both if a read is still pending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindNFCAdapter();
        Log.d(TAG, "onPause...");
        if (null != mNfcHandler) {
            mNfcHandler.removeMessages(MSG_READ_TIMEOUT);
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {

    }

    /**
     * Shown in the PCB text view by MSG_READ_PCB.
     */
    public String getPCBNumber() {
        return ExternFunction.getPCBNumber();
    }

    /**
     * Asks the system to deliver TAG_DISCOVERED intents to this activity while it is in front.
     * FLAG_ACTIVITY_SINGLE_TOP makes them arrive in onNewIntent of the running instance.
     * FLAG_MUTABLE lets the system add the tag extras. enableForegroundDispatch throws
     * IllegalStateException when the activity is not resumed, and that case shows a toast and
     * leaves mNFCAdapterHasBind false.
     */
    private void bindNfcAdapterForeground() {
        IntentFilter[] intentFilter = new IntentFilter[]{
                    new IntentFilter("android.nfc.action.TAG_DISCOVERED")
        };
        Intent intent = new Intent(this, ModelNfcTest.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_MUTABLE);
        try {
            if (mNfcAdapter != null) {
                mNfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilter, null);
                mNFCAdapterHasBind = true;
            }
        } catch (IllegalStateException e) {
            Toast.makeText(this, "bindNfcAdapterForeground fail, please try again!",
                    Toast.LENGTH_LONG).show();
            Log.e(TAG, "Foreground dispatch can only be enabled when your activity is resumed");
        }
    }

    /**
     * Does nothing unless a bind succeeded, so calls from onPause and stopReadTagTest can overlap.
     */
    private void unbindNFCAdapter() {
        if (mNFCAdapterHasBind && mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
            mNFCAdapterHasBind = false;
        }
    }

    /**
     * A tag intent sets the read-label property to 1, so onResume will not restart the test, and
     * posts the success message.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Log.i(TAG, "onNewIntent action is : " + action);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            SystemProperties.setAsSystemServer("persist.sys.nfc_read_label", "1");
            mNfcHandler.sendEmptyMessage(MSG_READ_LABEL_SUCCESS);
        }
    }

    /**
     * Scroll offset is the content height minus the viewport height, floored at 0. For example, a
     * log 1200 px tall in an 800 px view scrolls to 400, and a 500 px log stays at 0.
     */
    private void scrollToBottom(final ScrollView scroll, final View inner) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll != null && inner != null) {
                    int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
                    if (offset < 0) {
                        offset = 0;
                    }
                    scroll.scrollTo(0, offset);
                }
            }
        });
    }

    /**
     * Works only without an NFC adapter; with one it returns the empty string, which the caller
     * treats as failure. Each loop sleeps 800 ms and reads the start flag. It stops when the flag
     * is no longer 1 or after the read with i at 10, so at most 11 reads or about 8.8 s. It
     * returns the result property, which defaults to 0.
     */
    private String testNfcByPnscr() {
        String val = "";
        if (mNfcAdapter != null) {
            Log.i(TAG, "NFC is on, Don't test nfc by pnscr when SCREEN_LOCK state!!");
            return val;
        }

        SystemProperties.set(PROPERTY_PNSCR_CMD, PNSCR_NFC_CE_CMD);
        Log.i(TAG, "try command - PROPERTY_PNSCR_CMD: " + SystemProperties.get(PROPERTY_PNSCR_CMD,
                "null"));
        SystemProperties.set(PROPERTY_PNSCR_CMD_RESULT, "0");
        SystemProperties.set(PROPERTY_PNSCR_START, "1");
        int i = 0;
        while (true) {
            try {
                Thread.sleep(800);
                val = SystemProperties.get(PROPERTY_PNSCR_START, "1");
                Log.i(TAG, "PROPERTY_PNSCR_START: " + val + " index i= " + i);
            } catch (InterruptedException ex) {
                // keep polling with the last value read
            }
            if (!val.equals("1")) {
                break;
            }
            if (i >= 10) {
                break;
            }
            i++;
        }

        String result = SystemProperties.get(PROPERTY_PNSCR_CMD_RESULT, "0");
        Log.i(TAG, "The test restlt: " + result);
        return result;
    }

    /**
     * Synchronized on the activity, like disableReaderMode. The read-timeout case calls the two
     * back to back.
     */
    private void enableReaderMode() {
        Log.d(TAG, "Enabling reader mode...");
        synchronized (this) {
            if (mNfcAdapter != null) {
                mNfcAdapter.enableReaderMode(this, this, DISABLE_POLLING_FLAGS, null);
            }
        }
    }

    private void disableReaderMode() {
        Log.d(TAG, "Disabling reader mode...");
        synchronized (this) {
            if (mNfcAdapter != null) {
                mNfcAdapter.disableReaderMode(this);
            }
        }
    }

    /**
     * Static and synchronized, so concurrent worker threads perform one lookup at a time.
     * getInstance is static, so the object passed to invoke is ignored. A failure is only logged
     * and leaves the field null, so the next call tries again.
     */
    public static synchronized void oplusNfcFelicaServiceInit() {
        // try the NfcExtns manager first, then fall back to the Felica device manager
        if (mOplusFelicaManager == null) {
            try {
                Class<?> oplusNfcExtnsManagerClass = Class.
                        forName("com.oplus.nfcextns.NfcExtnsManager");
                Object manager = oplusNfcExtnsManagerClass.getMethod("getInstance").
                        invoke(oplusNfcExtnsManagerClass);
                mOplusFelicaManager = manager;
                Log.i(TAG, "oplusNfcExtnsServiceInit OK? " + (mOplusFelicaManager != null));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        if (mOplusFelicaManager == null) {
            try {
                Class<?> oplusFelicadeviceManagerClass = Class.
                        forName("com.oplus.felica.FelicadeviceManager");
                Object manager = oplusFelicadeviceManagerClass.getMethod("getInstance").
                        invoke(oplusFelicadeviceManagerClass);
                mOplusFelicaManager = manager;
                Log.i(TAG, "oplusNfcFelicaServiceInit OK? " + (mOplusFelicaManager != null));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Records whether NFC was on or turning on, forces it off, and reads the result through the
     * reflected method. It posts SUCCESS for a value from -223 to 233 inclusive and FAILED
     * otherwise, with the value in arg1, then switches NFC back on if it was on before. For
     * example, 150 passes and 300 fails. With no manager it returns false and posts nothing.
     */
    private boolean oplusCheckNfcGpFecliaSpc() {
        short res;
        boolean isGood = false;
        oplusNfcFelicaServiceInit();
        if (mOplusFelicaManager == null) {
            Log.e(TAG, "mOplusFelicaManager not available!");
            return false;
        }

        boolean isNfcON = (mNfcAdapter != null) && (mNfcAdapter.isEnabled()
                || (mNfcAdapter.getAdapterState() == NfcAdapter.STATE_TURNING_ON));

        Log.i(TAG, "oplusCheckNfcGpFecliaSpc: isNfcON= " + isNfcON);

        disableNfcForce();
        Message msg = new Message();
        try {
            Method m = mOplusFelicaManager.getClass().getDeclaredMethod("oplusPnscrTestGpFelicaSpc");
            // The reflected method's int result is narrowed to short before the range check.
            res = (short) ((int) m.invoke(mOplusFelicaManager));
            Log.i(TAG, "spc result: " + res);
            if (res < -223 || res > 233) {
                // Do Nothing
            } else {
                isGood = true;
                msg.what = MSG_SPC_FELICA_SUCCESS;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // 0x7FF is sent in arg1, and the run is reported as failed because isGood stays false.
            res = 0x7FF;
        }

        if (!isGood) {
            msg.what = MSG_SPC_FELICA_FAILED;
        }
        msg.arg1 = res;
        mNfcHandler.sendMessage(msg);

        // restore nfc status to ON when test finished
        if (isNfcON) {
            if (mNfcAdapter != null) {
                Log.i(TAG, "restore nfc status to ON");
                enableNfcForce();
            }
        }
        return isGood;
    }

    /**
     * Same on, off and restore pattern as the SPC check. The raw reading plus CURRENT_OFFSET is
     * checked against 100 to 400 inclusive.
     */
    private boolean oplusCheckNfcCurrent() {
        int res = 0;
        boolean isGood = false;

        oplusNfcFelicaServiceInit();
        if (mOplusFelicaManager == null) {
            Log.e(TAG, "mOplusFelicaManager not available!");
            return false;
        }

        boolean isNfcON = (mNfcAdapter != null) && (mNfcAdapter.isEnabled()
                || (mNfcAdapter.getAdapterState() == NfcAdapter.STATE_TURNING_ON));

        disableNfcForce();
        Message msg = new Message();
        try {
            Method m = mOplusFelicaManager.getClass().getDeclaredMethod("oplusPnscrGetCurrent");
            res = (int) m.invoke(mOplusFelicaManager);
            res += CURRENT_OFFSET;
            Log.i(TAG, "Current result: " + res);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // For example, raw 80 gives 100 and passes, while raw 381 gives 401 and fails. If the call
        // throws, res stays 0 and fails.
        if (res < MIN_NFC_CURRENT || res > MAX_NFC_CURRENT) {
            isGood = false;
        } else {
            isGood = true;
        }

        if (!isGood) {
            msg.what = MSG_CURRENT_FAIL;
        } else {
            msg.what = MSG_CURRENT_PASS;
        }

        msg.arg1 = res;
        // mCurrent is set before sendMessage so the handler saves the same value it reports.
        mCurrent = res;
        mNfcHandler.sendMessage(msg);

        // restore nfc status to ON when test finished
        if (isNfcON) {
            if (mNfcAdapter != null) {
                Log.i(TAG, "restore nfc status to ON");
                enableNfcForce();
            }
        }
        return isGood;
    }
    /**
     * Same on, off and restore pattern. How the raw value is read and reported depends on
     * isST21Chip, and the result message is posted here before the method returns.
     */
    private boolean oplusCheckNfcFrequency() {
        float res = 0;
        int st21Res= 0;
        boolean isGood = true;
        oplusNfcFelicaServiceInit();
        if (mOplusFelicaManager == null) {
            Log.e(TAG, "mOplusFelicaManager not available!");
            return false;
        }

        boolean isNfcON = (mNfcAdapter != null) && (mNfcAdapter.isEnabled()
                || (mNfcAdapter.getAdapterState() == NfcAdapter.STATE_TURNING_ON));

        disableNfcForce();
        Message msg = new Message();
        // The chip identifier read here chooses the base added to the scaled frequency reading.
        VendorNfcAdapter vendorNfcAdapter = VendorNfcAdapter.getVendorNfcAdapter();
        String nfcChipSet = vendorNfcAdapter.getNfcc();
        Log.d(TAG, "nfcChipSet = " + nfcChipSet);
        try {
            Method m = mOplusFelicaManager.getClass().getDeclaredMethod("oplusPnscrGetFreq");
            // The raw reading is divided by 40 and added to a base of 12.5 when the chip
            // identifier contains either listed substring, or 12.0 otherwise. For example, raw 40
            // gives 13.5 or 13.0, both passing, and raw 100 gives 15.0 or 14.5, both failing. The
            // return value is true whenever the raw value is positive, even when the range check
            // fails.
            if (!isST21Chip()) {
                res = (float) ((int) m.invoke(mOplusFelicaManager));
                if (res > 0) {
                    isGood = true;
                } else {
                    isGood = false;
                }
                if (nfcChipSet != null && (nfcChipSet.contains("SN220") || nfcChipSet.
                        contains("PN560"))) {
                    res = (float) ((res / 40) + 12.5);
                } else {
                    res = (float) ((res / 40) + 12.0);
                }
                if (res < MIN_NFC_FREQUENCY || res > MAX_NFC_FREQUENCY) {
                    msg.what = MSG_FREQUENCY_FAIL;
                } else {
                    msg.what = MSG_FREQUENCY_PASS;
                }
                Log.i(TAG, "Frequency result: " + res);
            } else {
                Log.d(TAG, "is st21 chip");
                st21Res = (int) m.invoke(mOplusFelicaManager);
                isGood = false;
                Log.i(TAG, "Frequency result: " + st21Res);
                msg.what = MSG_FREQUENCY_PASS;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            isGood = false;
            // An exception reports failure. res and st21Res keep whatever they held, so arg1 may
            // be 0.
            msg.what = MSG_FREQUENCY_FAIL;
        }
        Log.e(TAG, "FREQUENCY msg.what = " + msg.what);
        // The ST21 path sends the raw value in arg1 and stores it divided by 1000, so 13560
        // becomes 13.56. The other path stores the MHz value and sends it scaled by 1000, so 13.0
        // becomes 13000.
        if (isST21Chip()) {
            msg.arg1 = st21Res;
            mFrequency = st21Res / 1000.0f;
        } else {
            msg.arg1 = (int) (res * 1000);
            mFrequency = res;
        }
        mNfcHandler.sendMessage(msg);

        // restore nfc status to ON when test finished
        if (isNfcON) {
            if (mNfcAdapter != null) {
                Log.i(TAG, "restore nfc status to ON");
                enableNfcForce();
            }
        }
        return isGood;
    }

    /**
     * Without a manager it falls back to testNfcByPnscr. Otherwise it forces NFC off, reads a
     * boolean result through reflection and restores NFC if it was on. An exception leaves the
     * result false.
     */
    private boolean oplusCheckNfcCardEmulation() {
        boolean isGood = false;
        oplusNfcFelicaServiceInit();
        if (mOplusFelicaManager == null) {
            Log.e(TAG, "mOplusFelicaManager not available!");

            String result = "";
            try {
                Log.d(TAG, "execute testNfcByPnscr");
                result = testNfcByPnscr();
            } catch (Exception e) {
                Log.e(TAG, "testNfcByPnscr failed");
            }
            // Line breaks are removed, so only an exact 1 counts as a pass. The empty string and
            // the default 0 both fail.
            if (result != null) {
                result = result.replaceAll("\r|\n", "");
            }
            return "1".equals(result);
        }

        boolean isNfcON = (mNfcAdapter != null) && (mNfcAdapter.isEnabled()
                || (mNfcAdapter.getAdapterState() == NfcAdapter.STATE_TURNING_ON));

        Log.i(TAG, "oplusCheckNfcCardEmulation: isNfcON= " + isNfcON);

        disableNfcForce();

        try {
            Method m = mOplusFelicaManager.getClass().getDeclaredMethod(
                    "oplusPnscrTestCardEmulation");
            isGood = (boolean) m.invoke(mOplusFelicaManager);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // restore nfc status to ON when test finished
        if (isNfcON) {
            if (mNfcAdapter != null) {
                Log.i(TAG, "restore nfc status to ON");
                enableNfcForce();
            }
        }
        return isGood;
    }

    /**
     * Decided by whether the device node exists. oplusCheckNfcFrequency calls it twice, once to
     * read the value and once to report it.
     */
    private boolean isST21Chip() {
        File file = new File("/dev/st21nfc");
        return file.exists();
    }

    public String readJsonFile(String path) {
        // A file that cannot be read gives an empty string.
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "readJsonFile failed, e = " + e.getMessage());
            return "";
        }
    }

}
