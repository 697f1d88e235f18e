/*
 * Runs an NFC diagnostic as an activity: a tag-read test, card-emulation tests routed to SIM1,
 * SIM2 or an embedded secure element, and a final pass or fail result handed back to the caller.
 * The launching intent's "TestMode" extra picks which tests run, and the tests that are not picked
 * are marked passed up front. Checkbox changes start and stop each test, confirm buttons and tag
 * intents post messages, and one main-looper Handler applies every result and refreshes the log.
 * Results go back through setResult with code 1 for pass or 2 for fail, and a ten-second countdown
 * reports failure if nothing finishes first.
 */
package com.oplus.engineermode.diagnostic.autotest;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.nfc.base.FelicaAdapterHelper;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.util.SystemProperties;

/**
 * Implements ReaderCallback only so that it can be passed to enableReaderMode; tags read during
 * the test come through foreground dispatch and onNewIntent instead.
 */
public class NfcAutoTest extends ModelTestItemBaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, NfcAdapter.ReaderCallback {
    private static final String TAG = "NfcAutoTest";
    private static final String OPLUS_ANDROID_BEAM_ENABLED = "oplus_android_beam_enabled";
    private static final String SETTING_STR_SIM1 = "SIM1";
    private static final String SETTING_STR_SIM2 = "SIM2";
    private static final String SETTING_STR_EMBEDDED_SE = "Embedded SE";
    /**
     * 10 * 1000 = 10000 ms. The class name is needed because SECOND_IN_MILLIS is declared further
     * down, and Java rejects a forward reference by simple name inside an initializer.
     */
    private static final long TIMEOUT_AUTO_QUIT = 10 * NfcAutoTest.SECOND_IN_MILLIS;

    // show Log
    private static final int MSG_SHOW_LOG = 0;
    // read pcb
    private static final int MSG_READ_PCB = 1;
    // read timeout
    private static final int MSG_READ_TIMEOUT = 100;
    // timeout value
    private static final int READ_CARD_TIMEOUT = 1500;
    // read label
    private static final int MSG_READ_LABEL_SUCCESS = 4;
    // sim1 simulation
    private static final int MSG_START_SIM1_SIMULATION = 5;
    // sim2 simulation
    private static final int MSG_START_SIM2_SIMULATION = 6;
    /**
     * Posted by the confirm buttons in onClick once the operator sees that emulation works.
     */
    private static final int MSG_SIM1_SIMULATION_SUCCESS = 7;
    private static final int MSG_SIM2_SIMULATION_SUCCESS = 8;
    // embedded se
    private static final int MSG_START_EMBEDDED_SE_TEST = 10;
    private static final int MSG_EMBEDDED_SE_TEST_SUCCESS = 11;

    private static final long SECOND_IN_MILLIS = 1 * 1000;

    /**
     * Delay before MSG_NFC_TEST_PASS is sent once every pass flag is set during a model test.
     */
    private static final int SEND_MESSAGE_DELAY_MILLIS = 500;

    /**
     * Handling this sets the result to 1 and finishes the activity. The eSE and tag-read success
     * paths can both send it.
     */
    private static final int MSG_NFC_TEST_PASS = 9;

    /**
     * Passed as the flags argument to enableReaderMode in the read-timeout cycle.
     */
    private static final int DISABLE_POLLING_FLAGS = 0x1000;

    // RESULT_CODE for auto test
    private static final int RESULT_CODE_PASS = 1;
    /**
     * A result of 2 comes with a "PHENOMENON" extra that says why, either a timeout or a back
     * press.
     */
    private static final int RESULT_CODE_FAIL = 2;

    /**
     * Values written to the Settings.Global key "nfc_hce_on". Starting an emulation test writes 0,
     * and stopping any test writes 1.
     */
    private static final int FLAG_ON = 1;
    private static final int FLAG_OFF = 0;

    /**
     * One pass flag per test. The tail of handleMessage needs all four to be true, so tests that
     * are skipped have their flag set early to make the overall result depend only on the tests
     * that run.
     */
    private boolean mReadTagPass = false;
    private boolean mSim1SimulationPass = false;
    private boolean mSim2SimulationPass = false;
    private boolean mEmbeddedSEPass = false;
    /**
     * Makes the all-pass block at the end of handleMessage run only once, even if more messages
     * arrive later.
     */
    private boolean mAllTestPass = false;
    /**
     * True only when this activity switched NFC on itself. onDestroy uses it to choose between
     * switching NFC off again and switching it back on.
     */
    private boolean mIsNfcDisable = false;

    private CheckBox mReadTagcb, mSim1Simulationcb, mSim2Simulationcb, mEmbeddedSEcb;
    private ScrollView mShowLogsv;
    private TextView mTestLogtv, mPcbtv;
    private Button mSim1Simulationbtn, mSim2Simulationbtn, mEmbeddedSEbtn;

    private LinearLayout mSim1SimulationLayout, mSim2SimulationLayout, mEmbeddedSELayout;

    private StringBuilder mLogStringBuilder;

    private NfcAdapter mNfcAdapter;

    /**
     * The value set here is overwritten in onCreate before initResources or the handler reads it.
     */
    private int mTestMode = NORMAL_TEST;

    private static final int NORMAL_TEST = 1;
    private static final int ONLY_READTAG = 2;
    private static final int ONLY_SIM1SIMULATION = 3;
    private static final int ONLY_SIM2SIMULATION = 4;
    private static final int ONLY_EMBEDDED_SE = 5;

    /**
     * Set while the tag-read test is running so that onResume does not start it a second time. It
     * is cleared only in stopReadTagTest.
     */
    private boolean mReadTagTesting = false;
    /**
     * Records that enableForegroundDispatch succeeded, so disableForegroundDispatch is called only
     * after a matching enable.
     */
    private boolean mNFCAdapterHasBind = false;

    /**
     * Non-null only when Felica is supported and a default Felica adapter was found. When it is
     * set, read/write P2P mode is toggled instead of enabling the NFC adapter.
     */
    private Object mFelicaAdapterExtra = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_auto_test);

        Log.i(TAG, "onCreate");
        // The timer starts before any view or adapter setup, so the ten-second budget covers the
        // whole session.
        mCountDownTimer.start();
        mReadTagcb = (CheckBox) findViewById(R.id.readtag_cb);
        mSim1Simulationcb = (CheckBox) findViewById(R.id.simulation_sim1_cb);
        mSim2Simulationcb = (CheckBox) findViewById(R.id.simulation_sim2_cb);
        mEmbeddedSEcb = (CheckBox) findViewById(R.id.embedded_se_cb);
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
        mSim1Simulationbtn.setOnClickListener(this);
        mSim2Simulationbtn.setOnClickListener(this);
        mEmbeddedSEbtn.setOnClickListener(this);
        mLogStringBuilder = new StringBuilder();
        Log.i(TAG, "getDefaultAdapter ++");
        // Null when the device has no NFC hardware. This null check decides which branch runs
        // below.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        Log.i(TAG, "getDefaultAdapter --");

        if (FelicaAdapterHelper.isSupportFelica()) {
            Object felicaDefaultAdapter = FelicaAdapterHelper.getFelicaDefaultAdapter(this);
            if (felicaDefaultAdapter != null) {
                mFelicaAdapterExtra = FelicaAdapterHelper.getFelicaAdapterExtra(
                        felicaDefaultAdapter);
            }
        }

        // test mode requested by the launching intent
        mTestMode = ONLY_READTAG;
        String extraValue = getIntent().getStringExtra("TestMode");
        if (null != extraValue) {
            if ("readTag".equals(extraValue)) {
                mTestMode = ONLY_READTAG;
            } else if ("sim1Simulation".equals(extraValue)) {
                mTestMode = ONLY_SIM1SIMULATION;
            } else if ("sim2Simulation".equals(extraValue)) {
                mTestMode = ONLY_SIM2SIMULATION;
            } else if ("embeddedSE".equals(extraValue)) {
                mTestMode = ONLY_EMBEDDED_SE;
            }
        }

        // Both SIM rows are hidden on every path here, so initResources never needs to show them.
        mSim1SimulationLayout.setVisibility(View.GONE);
        mSim2SimulationLayout.setVisibility(View.GONE);
        // Without an adapter the message is shown in red and every test row is hidden. Nothing can
        // pass, so the countdown later ends the activity with a failure.
        if (mNfcAdapter == null) {
            Log.e(TAG, "NFC device not available");
            showLog("NFC device not available\n");

            mReadTagcb.setVisibility(View.GONE);
            mSim1SimulationLayout.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);

            mTestLogtv.setTextColor(Color.RED);
            mTestLogtv.setText(mLogStringBuilder.toString());
        } else {
            initResources();
            // The pass/fail judgement area is only shown when running inside a model test.
            if (!isInModelTest()) {
                RelativeLayout judgement = (RelativeLayout) findViewById(R.id.judgetment_layout);
                judgement.setVisibility(View.GONE);
            }
        }
        // Without eSE support the eSE flag is set to passed, so the all-pass check cannot wait on
        // a test that cannot run.
        if (!ProjectFeatureOptions.NFC_ESE_SUPPORTED) {
            mEmbeddedSELayout.setVisibility(View.GONE);
            mEmbeddedSEPass = true;
        }
    }

    /**
     * onTick does nothing. onFinish sets result 2 with the timeout phenomenon and finishes, and
     * shows the toast only if the activity is not already finishing. onDestroy cancels it so it
     * cannot fire after a normal exit.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(
            TIMEOUT_AUTO_QUIT, SECOND_IN_MILLIS) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            Log.i(TAG, "time's up, auto quit");
            if (!NfcAutoTest.this.isFinishing()) {
                Toast.makeText(NfcAutoTest.this,
                        "time to quit",
                        Toast.LENGTH_LONG).show();
            }
            Intent mIntent = new Intent();
            mIntent.putExtra("PHENOMENON",
                    getResources().getString(R.string.diagnostic_test_timeout));
            setResult(RESULT_CODE_FAIL, mIntent);
            NfcAutoTest.this.finish();
        }
    };

    /**
     * Any back press counts as failure: the result is set before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        mIntent.putExtra("PHENOMENON",
                getResources().getString(R.string.diagnostic_test_backpressed));
        setResult(RESULT_CODE_FAIL, mIntent);
        super.onBackPressed();
        finish();
    }

    /**
     * Sets up the buttons and applies the test mode. The PASS button is hidden, so a pass can only
     * come from the handler. Each mode branch hides the rows it does not use and sets their pass
     * flags.
     */
    private void initResources() {
        Button mPassBtn = (Button) findViewById(R.id.pass);
        mPassBtn.setVisibility(View.GONE); // PASS button is hidden.
        mPassBtn.setOnClickListener(this);
        Button mResetBtn = (Button) findViewById(R.id.reset);
        mResetBtn.setOnClickListener(this);
        Button mFailBtn = (Button) findViewById(R.id.fail);
        mFailBtn.setOnClickListener(this);

        // The checkboxes are disabled so the user cannot toggle them. setChecked from the handler
        // still fires onCheckedChanged, which is how tests are started.
        mReadTagcb.setEnabled(false);
        mSim1Simulationcb.setEnabled(false);
        mSim2Simulationcb.setEnabled(false);
        mSim1Simulationbtn.setVisibility(View.INVISIBLE);
        mSim2Simulationbtn.setVisibility(View.INVISIBLE);
        if (mTestMode == ONLY_READTAG) {
            mSim1SimulationLayout.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);
            mSim1SimulationPass = true;
            mSim2SimulationPass = true;
            mEmbeddedSEPass = true;
        } else if (mTestMode == ONLY_SIM1SIMULATION) {
            mReadTagcb.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);
            mSim2SimulationPass = true;
            mReadTagPass = true;
            mEmbeddedSEPass = true;
        } else if (mTestMode == ONLY_SIM2SIMULATION) {
            mReadTagcb.setVisibility(View.GONE);
            mSim1SimulationLayout.setVisibility(View.GONE);
            mEmbeddedSELayout.setVisibility(View.GONE);
            mSim1SimulationPass = true;
            mReadTagPass = true;
            mEmbeddedSEPass = true;
        } else if (mTestMode == ONLY_EMBEDDED_SE) {
            mReadTagcb.setVisibility(View.GONE);
            mSim1SimulationLayout.setVisibility(View.GONE);
            mSim2SimulationLayout.setVisibility(View.GONE);
            mSim1SimulationPass = true;
            mSim2SimulationPass = true;
            mReadTagPass = true;
        }
    }

    /**
     * Appends to the shared log buffer and posts MSG_SHOW_LOG. That case does nothing itself, but
     * the common tail of handleMessage copies the buffer into the TextView and scrolls, so the
     * screen is always updated on the main thread.
     */
    private void showLog(String log) {
        mLogStringBuilder.append(log);
        mNfcHandler.sendEmptyMessage(MSG_SHOW_LOG);
    }

    /**
     * Checking a box starts its test and unchecking it stops the test. While a test runs the other
     * boxes are disabled, and the running box is enabled again so that it can later be unchecked
     * by a success message or by onDestroy.
     */
    @Override
    public void onCheckedChanged(CompoundButton r, boolean checked) {
        switch (r.getId()) {
            case R.id.embedded_se_cb:
                Log.i(TAG, "embedded_se_cb onCheckedChanged : " + checked);
                if (checked) {
                    mEmbeddedSEPass = false;
                    mEmbeddedSEcb.setTextColor(Color.WHITE);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mReadTagcb.setEnabled(false);
                    if (!isInExtraTest()) {
                        mEmbeddedSEbtn.setVisibility(View.VISIBLE);
                    }
                    showLog("ese test, submit for confirm\n");
                    // Emulation setup turns HCE off and sets "nfc_multise_active" to the target
                    // element, here the embedded SE. The stop branch turns HCE back on but does
                    // not change "nfc_multise_active".
                    Settings.Global
                            .putInt(getContentResolver(), "nfc_hce_on", FLAG_OFF);
                    Settings.Global
                            .putString(getContentResolver(), "nfc_multise_active",
                                    SETTING_STR_EMBEDDED_SE);
                    mEmbeddedSEcb.setEnabled(true);
                } else {
                    mEmbeddedSEbtn.setVisibility(View.INVISIBLE);
                    mEmbeddedSEcb.setEnabled(false);
                    showLog("quit!\n");
                    Settings.Global.putInt(getContentResolver(), "nfc_hce_on", FLAG_ON);
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mReadTagcb.setEnabled(true);
                }
                break;

            // Tag-read test. Unlike the emulation tests it shows no confirm button; it passes only
            // when a tag intent reaches onNewIntent.
            case R.id.readtag_cb:
                Log.i(TAG, "readtag_cb onCheckedChanged : " + checked);
                if (checked) {
                    mReadTagPass = false;
                    mReadTagcb.setTextColor(Color.WHITE);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    showLog("start read tag test :");
                    startReadLableTest();
                } else {
                    showLog(" stop read tag test!\n");
                    stopReadTagTest();
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                }
                break;

            case R.id.simulation_sim1_cb:
                Log.i(TAG, "simulation_sim1_cb onCheckedChanged : " + checked);
                if (checked) {
                    mSim1SimulationPass = false;
                    mSim1Simulationcb.setTextColor(Color.WHITE);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mReadTagcb.setEnabled(false);
                    if (!isInExtraTest()) {
                        mSim1Simulationbtn.setVisibility(View.VISIBLE);
                    }
                    showLog("sim1 simulation test, submit for confirm\n");
                    // NFC is switched on only if it is off and Felica is not supported.
                    // mIsNfcDisable records this so onDestroy turns NFC back off.
                    if (mNfcAdapter != null && !mNfcAdapter.isEnabled()
                        && !FelicaAdapterHelper.isSupportFelica()) {
                        mNfcAdapter.enable();
                        mIsNfcDisable = true;
                    }
                    Settings.Global
                            .putInt(getContentResolver(), "nfc_hce_on", FLAG_OFF);
                    Settings.Global
                            .putString(getContentResolver(), "nfc_multise_active",
                                    SETTING_STR_SIM1);
                    mSim1Simulationcb.setEnabled(true);
                } else {
                    mSim1Simulationcb.setEnabled(false);
                    mSim1Simulationbtn.setVisibility(View.INVISIBLE);
                    showLog("quit!\n");
                    Settings.Global.putInt(getContentResolver(), "nfc_hce_on", FLAG_ON);
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mReadTagcb.setEnabled(true);
                }
                break;

            case R.id.simulation_sim2_cb:
                Log.i(TAG, "simulation_sim2_cb onCheckedChanged : " + checked);
                if (checked) {
                    mSim2SimulationPass = false;
                    mSim2Simulationcb.setTextColor(Color.WHITE);
                    mSim1Simulationcb.setEnabled(false);
                    mSim2Simulationcb.setEnabled(false);
                    mEmbeddedSEcb.setEnabled(false);
                    mReadTagcb.setEnabled(false);
                    if (!isInExtraTest()) {
                        mSim2Simulationbtn.setVisibility(View.VISIBLE);
                    }
                    showLog("sim2 simulation test, submit for confirm\n");
                    if (mNfcAdapter != null && !mNfcAdapter.isEnabled()
                        && !FelicaAdapterHelper.isSupportFelica()) {
                        mNfcAdapter.enable();
                        mIsNfcDisable = true;
                    }
                    Settings.Global
                            .putInt(getContentResolver(), "nfc_hce_on", FLAG_OFF);
                    Settings.Global
                            .putString(getContentResolver(), "nfc_multise_active",
                                    SETTING_STR_SIM2);
                    mSim2Simulationcb.setEnabled(true);
                } else {
                    mSim2Simulationbtn.setVisibility(View.INVISIBLE);
                    mSim2Simulationcb.setEnabled(false);
                    showLog("quit!\n");
                    Settings.Global.putInt(getContentResolver(), "nfc_hce_on", FLAG_ON);
                    mSim1Simulationcb.setEnabled(true);
                    mSim2Simulationcb.setEnabled(true);
                    mEmbeddedSEcb.setEnabled(true);
                    mReadTagcb.setEnabled(true);
                }
                break;

            default:
                break;

        }
    }

    /**
     * Writes "0" to persist.sys.nfc_read_label, and onNewIntent writes "1" when a tag arrives.
     * Foreground dispatch is bound first, then NFC is enabled (or Felica read/write P2P mode is
     * turned on if NFC is off), and the first read timeout is scheduled.
     */
    private void startReadLableTest() {
        mReadTagTesting = true;
        SystemProperties.setAsSystemServer("persist.sys.nfc_read_label", "0");
        bindNfcAdapterForeground();
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled()
            && !FelicaAdapterHelper.isSupportFelica()) {
            Log.d(TAG, "Set NFC enalbe");
            mNfcAdapter.enable();
            mIsNfcDisable = true;
        } else if (mFelicaAdapterExtra != null
                && mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            FelicaAdapterHelper.setRwP2pMode(mFelicaAdapterExtra, true);
        }

        setTimeout();
    }

    /**
     * The timeout cycle only runs when an adapter exists and Felica is not supported; otherwise
     * nothing is scheduled and the wait ends only by tag, timer or exit.
     */
    private void setTimeout() {
        if (mNfcAdapter != null && !FelicaAdapterHelper.isSupportFelica()) {
            mNfcHandler.sendEmptyMessageDelayed(MSG_READ_TIMEOUT, READ_CARD_TIMEOUT);
        } else {
            Log.i(TAG, "no nfc");
        }
    }

    /**
     * Undoes startReadLableTest. Felica read/write P2P mode is turned off only while NFC is
     * enabled, and foreground dispatch is released through the bound flag.
     */
    private void stopReadTagTest() {
        if (mFelicaAdapterExtra != null
                && mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            FelicaAdapterHelper.setRwP2pMode(mFelicaAdapterExtra, false);
        }
        unbindNFCAdapter();
        // Like the other tests' stop branches, this leaves nfc_hce_on on.
        Settings.Global.putInt(getContentResolver(), "nfc_hce_on", FLAG_ON);
        mReadTagTesting = false;
    }

    /**
     * All state changes and UI updates happen on the main thread here. After each message the tail
     * checks the four pass flags and re-renders the log.
     */
    private Handler mNfcHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what : " + msg.what);
            switch (msg.what) {
                case MSG_SHOW_LOG:
                    break;
                case MSG_READ_PCB:
                    // Shows the PCB number, enables the read box, enables each emulation box only
                    // if its SIM is present, and then picks the first test to start.
                    mPcbtv.setText(getPCBNumber());
                    mReadTagcb.setEnabled(true);

                    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    if (ProjectFeatureOptions.GEMINI_SUPPORTED) {
                        // Slots 0 and 1 correspond to SIM1 and SIM2. A box stays disabled for an
                        // absent SIM, which makes the chain below skip that test.
                        boolean sim1Exist = (tm.getSimState(0) != TelephonyManager.SIM_STATE_ABSENT);
                        boolean sim2Exist = (tm.getSimState(1) != TelephonyManager.SIM_STATE_ABSENT);
                        Log.i(TAG, "sim1 : " + (sim1Exist ? "exist" : "not exist, "));
                        Log.i(TAG, "sim2 : " + (sim2Exist ? "exist" : "not exist, "));
                        mLogStringBuilder.append("sim1 : " + (sim1Exist ? "exist " : "not exist, "));
                        mLogStringBuilder.append("sim2 : " + (sim2Exist ? "exist" : "not exist") + "\n");
                        mSim1Simulationcb.setEnabled(sim1Exist);
                        mSim2Simulationcb.setEnabled(sim2Exist);
                    } else {
                        // On single-SIM builds the SIM2 row is hidden and marked passed, so only
                        // SIM1's presence matters.
                        boolean sim1Exist = (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT);
                        Log.i(TAG, "sim1 : " + (sim1Exist ? "exist" : "not exist, "));
                        mLogStringBuilder.append("sim1 : " + (sim1Exist ? "exist" : "not exist") + "\n");
                        mSim1Simulationcb.setEnabled(sim1Exist);
                        mSim2SimulationLayout.setVisibility(View.GONE);
                        mSim2SimulationPass = true;
                    }

                    // In a model test the next test is the first one, in the order read tag, SIM1,
                    // SIM2, eSE, that has not passed and whose box is enabled. Example: read tag
                    // passed, SIM1 absent (box disabled), SIM2 present, so
                    // MSG_START_SIM2_SIMULATION is sent.
                    if (isInModelTest()) {
                        if (!mReadTagPass && mReadTagcb.isEnabled()) {
                            mReadTagcb.setChecked(true);
                        } else if (!mSim1SimulationPass && mSim1Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM1_SIMULATION);
                        } else if (!mSim2SimulationPass && mSim2Simulationcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_SIM2_SIMULATION);
                        } else if (!mEmbeddedSEPass && mEmbeddedSEcb.isEnabled()) {
                            mNfcHandler.sendEmptyMessage(MSG_START_EMBEDDED_SE_TEST);
                        }
                    } else if (mTestMode == ONLY_READTAG) {
                        mReadTagcb.setChecked(true);
                    } else if (mTestMode == ONLY_SIM1SIMULATION) {
                        mNfcHandler.sendEmptyMessage(MSG_START_SIM1_SIMULATION);
                    } else if (mTestMode == ONLY_SIM2SIMULATION) {
                        mNfcHandler.sendEmptyMessage(MSG_START_SIM2_SIMULATION);
                    } else if (mTestMode == ONLY_EMBEDDED_SE) {
                        mNfcHandler.sendEmptyMessage(MSG_START_EMBEDDED_SE_TEST);
                    }
                    break;

                case MSG_START_SIM1_SIMULATION:
                    mSim1Simulationcb.setChecked(true);
                    break;
                // Marks SIM1 passed and unchecks the box, which runs the stop branch and turns HCE
                // back on. A model test then moves on to the next test in the same order as above.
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
                        }
                    }
                    break;
                case MSG_START_SIM2_SIMULATION:
                    mSim2Simulationcb.setChecked(true);
                    break;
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
                        }
                    }
                    break;
                case MSG_START_EMBEDDED_SE_TEST:
                    mEmbeddedSEcb.setChecked(true);
                    break;
                // Unlike the SIM cases, this also sends MSG_NFC_TEST_PASS right away, so the
                // activity finishes with a pass after the eSE is confirmed, even if the chain
                // queued another test.
                case MSG_EMBEDDED_SE_TEST_SUCCESS:
                    mLogStringBuilder.append(" pass! ");
                    Toast.makeText(getApplicationContext(), "read success!",
                            Toast.LENGTH_LONG).show();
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
                        }
                    }
                    mNfcHandler.sendEmptyMessage(MSG_NFC_TEST_PASS);
                    break;
                // Cancels the pending read timeout first so reader mode is not cycled after
                // success. If Felica is not supported and NFC is on, NFC is switched off.
                // Unchecking the box then runs stopReadTagTest, and the pass result follows.
                case MSG_READ_LABEL_SUCCESS:
                    mNfcHandler.removeMessages(MSG_READ_TIMEOUT);
                    mLogStringBuilder.append(" pass! ");
                    mReadTagcb.setTextColor(Color.GREEN);
                    mReadTagPass = true;
                    SystemProperties.get("persist.sys.nfc_read_label", "0");
                    if (mNfcAdapter != null && mNfcAdapter.isEnabled()
                        && !FelicaAdapterHelper.isSupportFelica()) {
                        mNfcAdapter.disable(true);
                    }
                    mReadTagcb.setChecked(false);
                    mNfcHandler.sendEmptyMessage(MSG_NFC_TEST_PASS);
                    break;
                case MSG_NFC_TEST_PASS:
                    setResult(RESULT_CODE_PASS);
                    NfcAutoTest.this.finish();
                    break;
                // Turns reader mode on and straight back off, then schedules the next cycle. This
                // repeats every 1500 ms until a tag arrives or onPause, onDestroy or a success
                // removes the message.
                case MSG_READ_TIMEOUT:
                    Log.i(TAG, "nfc card read timeout_1.5s");
                    mNfcHandler.removeMessages(MSG_READ_TIMEOUT);
                    enableReaderMode();
                    disableReaderMode();
                    setTimeout();
                    break;

                default:
                    break;
            }

            // Runs once when every flag is true. Outside a model test it only logs; inside one it
            // finishes with a pass after 500 ms.
            if (!mAllTestPass && mReadTagPass && mSim1SimulationPass
                    && mSim2SimulationPass && mEmbeddedSEPass) {
                mAllTestPass = true;
                mLogStringBuilder.append("all test pass ...\n");
                if (isInModelTest()) {
                    mNfcHandler.sendEmptyMessageDelayed(MSG_NFC_TEST_PASS,
                            SEND_MESSAGE_DELAY_MILLIS);
                }
            }
            // Runs after every message, including MSG_SHOW_LOG, so text appended by showLog or the
            // cases above appears on screen.
            mTestLogtv.setText(mLogStringBuilder.toString());
            scrollToBottom(mShowLogsv, mTestLogtv);
        }
    };

    /**
     * Clears pending messages and the countdown before anything else, so no queued result or
     * timeout failure arrives after teardown. Only the first checked box, in the order listed, is
     * unchecked, which runs its stop branch.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (null != mNfcHandler) {
            mNfcHandler.removeMessages(MSG_READ_TIMEOUT);
        }
        mCountDownTimer.cancel();
        if (mNfcHandler != null) {
            mNfcHandler.removeCallbacksAndMessages(null);
        }

        if (mReadTagcb.isChecked()) {
            mReadTagcb.setChecked(false);
        } else if (mSim1Simulationcb.isChecked()) {
            mSim1Simulationcb.setChecked(false);
        } else if (mSim2Simulationcb.isChecked()) {
            mSim2Simulationcb.setChecked(false);
        } else if (mEmbeddedSEcb.isChecked()) {
            mEmbeddedSEcb.setChecked(false);
        }

        // If this activity turned NFC on, it is switched off and the adapter reference is cleared
        // so the next block is skipped. Example: NFC off at launch, enabled by the test, so it
        // ends off.
        if (mNfcAdapter != null && mIsNfcDisable
            && !FelicaAdapterHelper.isSupportFelica()) {
            mNfcAdapter.disable(true);
            mNfcAdapter = null;
        } else if (mFelicaAdapterExtra != null
                && mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            FelicaAdapterHelper.setRwP2pMode(mFelicaAdapterExtra, false);
        }

        // Example: NFC was on at launch (so mIsNfcDisable is false) and a successful read turned
        // it off, so this switches it back on.
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled() && !mIsNfcDisable) {
            mNfcAdapter.enable();
            mNfcAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * Only the three confirm buttons post messages. The reset and fail buttons registered in
     * initResources reach the default branch and do nothing here.
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        int viewId = v.getId();

        switch (viewId) {
            case R.id.simulation_sim1_btn:
                mNfcHandler.sendEmptyMessage(MSG_SIM1_SIMULATION_SUCCESS);
                break;
            case R.id.simulation_sim2_btn:
                mNfcHandler.sendEmptyMessage(MSG_SIM2_SIMULATION_SUCCESS);
                break;
            case R.id.embedded_se_btn:
                mNfcHandler.sendEmptyMessage(MSG_EMBEDDED_SE_TEST_SUCCESS);
                break;

            default:
                break;

        }
    }

    /**
     * Runs after super.onResume because foreground dispatch can only be enabled while the activity
     * is resumed. The tag-read test starts in every test mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mReadTagTesting) {
            startReadLableTest();
        }
    }

    /**
     * Dispatch must be released before the activity leaves the foreground. mReadTagTesting stays
     * true, so the next onResume does not call startReadLableTest again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != mNfcHandler) {
            mNfcHandler.removeMessages(MSG_READ_TIMEOUT);
        }
        unbindNFCAdapter();
    }

    public String getPCBNumber() {
        return ExternFunction.getPCBNumber();
    }

    /**
     * The PendingIntent targets this activity with SINGLE_TOP, so a tag intent goes to onNewIntent
     * on this instance instead of starting a new one. FLAG_MUTABLE lets the system add tag extras,
     * and the null tech list means only the ACTION_TAG_DISCOVERED filter applies.
     */
    private void bindNfcAdapterForeground() {
        IntentFilter intf = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter[] filters = new IntentFilter[]{intf};
        Intent targetIntent = new Intent(this, NfcAutoTest.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent,
                PendingIntent.FLAG_MUTABLE);

        try {
            if (null != mNfcAdapter) {
                mNfcAdapter.enableForegroundDispatch(this, contentIntent, filters, null);
                mNFCAdapterHasBind = true;
            }
        } catch (IllegalStateException e) {
            Toast.makeText(this, "bindNfcAdapterForeground fail, please try again!", Toast.LENGTH_LONG).show();
            Log.e(TAG, "Foreground dispatch can only be enabled when your activity is resumed");
        }
    }

    /**
     * The flag check stops disableForegroundDispatch from being called after a failed bind or a
     * second time.
     */
    private void unbindNFCAdapter() {
        if (mNFCAdapterHasBind && null != mNfcAdapter) {
            mNfcAdapter.disableForegroundDispatch(NfcAutoTest.this);
            mNFCAdapterHasBind = false;
        }
    }

    /**
     * Any intent with ACTION_TAG_DISCOVERED counts as a successful read. Other actions are
     * ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent action is : " + intent.getAction());
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            SystemProperties.setAsSystemServer("persist.sys.nfc_read_label", "1");
            mNfcHandler.sendEmptyMessage(MSG_READ_LABEL_SUCCESS);
        }

    }

    /**
     * Posting delays the scroll until after the pending layout pass has measured the new text.
     * Example: text 1200 px tall in an 800 px view scrolls to 400; shorter text gives a negative
     * offset, which is clamped to 0.
     */
    private void scrollToBottom(final ScrollView scroll, final View inner) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                int offset = inner.getMeasuredHeight()
                        - scroll.getMeasuredHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * Both reader-mode methods lock on the activity so an enable and a disable cannot interleave.
     */
    private void enableReaderMode() {
        Log.d(TAG, "Enabling reader mode...");
        int flags = DISABLE_POLLING_FLAGS;

        synchronized (this) {
            if (mNfcAdapter != null) {
                mNfcAdapter.enableReaderMode(this, this, flags, null);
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
     * Reader mode would deliver tags here, but the body is empty, so a tag-read pass comes only
     * from onNewIntent.
     */
    @Override
    public void onTagDiscovered(Tag tag) {
    }
}
