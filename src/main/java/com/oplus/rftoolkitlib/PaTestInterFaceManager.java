/*
 * Runs a PA test session from a single shared instance. prepare starts the precondition service,
 * and a chain of messages on mHandler then waits in turn for the test cases, the condition check,
 * RF path setup, the PA stamp and the band capabilities before the band list goes to the caller.
 * doTest reads the loop count, the per-case timer, the sleep time and the bands from an Intent,
 * then hands control to a CommonTestSeq, whose results come back as messages on mTestHandler. Each
 * finished case is reported through IPaTestInterface and each finished round produces an
 * intermediate TestReport. The last report passes through finailzeTest, which asks for a modem
 * reboot before delivery. In automatic mode (run) the chain needs no further caller calls and
 * finishes with a precondition recovery before the last report is delivered.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.PaTestException;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WholeTestState;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.BandCapQuery;
import com.oplus.rftoolkitlib.interfaces.ConditionCheckCallback;
import com.oplus.rftoolkitlib.interfaces.IBatteryListener;
import com.oplus.rftoolkitlib.interfaces.IPaTestInterface;
import com.oplus.rftoolkitlib.util.OlcTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaTestInterFaceManager implements BandCapQuery, IBatteryListener, ConditionCheckCallback
{
    /**
     * Intent extra keys read by doTest; when a key is absent, the matching field keeps its current
     * value, and clearTestParam sets the three counters back to 1.
     */
    public static final String PARAMETER_CURRENT_BAND = "currentBand";
    public static final String PARAMETER_SLEEP_TIMER = "sleeptimer";
    public static final String PARAMETER_TEMP_MODE = "TempMode";
    public static final String PARAMETER_TEST_TIMER = "testtimer";
    public static final String PARAMETER_TEST_TIMES = "testtimes";
    /**
     * Finalization progress, guarded by synchronized(this): UNKNOWN until the first final report,
     * FINALIZING while the reboot-done message is pending, and FINALIZED once that message has
     * run; clearTestParam returns it to UNKNOWN.
     */
    private enum TestState
    {
        FINALIZING,
        FINALIZED,
        UNKNOWN
    }
    private static final String TAG = "PaTestInterFaceManager";
    /**
     * Created on the first getInstance call; later calls reuse it even when they pass a different
     * Context.
     */
    protected static PaTestInterFaceManager _instance;
    /**
     * Values written into WholeTestResult.errnum: a test-sequence exception, low battery, and
     * failures on RF techs only, on non-RF techs only, or on both, as chosen by getTestFailCode.
     */
    private static final String ERROR_NO_TESTSEQ = "t05050106";
    private static final String ERROR_NO_LOWBATTERY = "t05050107";
    private static final String ERROR_FAIL_RF_ONLY = "t05050109";
    private static final String ERROR_FAIL_SATEL_ONLY = "t05050110";
    private static final String ERROR_FAIL_RF_SATEL = "t05050111";

    /**
     * The 200x codes are handled by mTestHandler and the 102x codes by mHandler; the CommonTestSeq
     * event codes also arrive on mTestHandler.
     */
    private static final int EVENT_START_NEXT_LOOP = 2001;
    private static final int EVENT_STOP_TEST_QUIT = 2002;
    private static final int EVENT_REBOOT_FOR_FINALIZE_DONE = 2003;
    private static final int EVENT_LOW_BATTERY_EXIT = 2004;
    private static final int EVENT_CASE_READY = 1020;
    private static final int EVENT_CHECK_CONDITION_STATUS = 1021;
    private static final int EVENT_INIT_RF_PATH = 1022;
    private static final int EVENT_STAMP_READY = 1023;
    private static final int EVENT_GET_BAND_CAP_DONE = 1024;

    /**
     * Both handlers use the no-argument Handler constructor, so they are bound to the Looper of
     * the thread that builds the manager and their cases run one at a time.
     * CommonTestSeq.handleMessage sees each message first; when it returns true, the switch below
     * is skipped.
     */
    private final Handler mTestHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            if (commonSeq.handleMessage(msg)) {
            } else {
                switch (msg.what) {
                    case CommonTestSeq.EVENT_REBOOT_BY_RAT:
                        // Message.getData creates an empty Bundle when none was set, so a missing
                        // reboot_status reads as false and also ends the run with
                        // REBOOT_MODEM_ERROR; only a true status lets the test continue.
                        Bundle data = msg.getData();
                        if (data != null && !data.getBoolean("reboot_status")) {
                            handlerExceptionExit(PaTestException.REBOOT_MODEM_ERROR, null);
                            return;
                        }
                        return;
                    case CommonTestSeq.EVENT_COMMON_TEST_DONE:
                        PATestResult patr = (PATestResult) msg.obj;
                        // An errorCode of 10 is treated as final: the case is reported even if
                        // tries remain, and then the whole run stops with TIME_OUT_ERROR. Any
                        // other result reaches the callback only on a pass or on the last try, and
                        // setTxOn follows.
                        if (patr != null && patr.errorCode == 10) {
                            handleTestResult(patr, true);
                            handlerExceptionExit(PaTestException.TIME_OUT_ERROR, null);
                            return;
                        } else if (patr != null) {
                            handleTestResult(patr, commonSeq.isLastTry());
                            commonSeq.setTxOn();
                            return;
                        } else {
                            return;
                        }
                    // mTestHimes counts the rounds that are left. With testtimes=3, rounds 1 and 2
                    // leave 2 and 1, so each sends an intermediate report and schedules
                    // EVENT_START_NEXT_LOOP after mSleepTimer seconds (sleeptimer=5 gives a 5000
                    // ms delay); round 3 leaves 0 and finalizes.
                    case CommonTestSeq.EVENT_SHOW_LOOP_SUMMARY:
                        mTestTimes--;
                        commonSeq.dumpCases();
                        if (mTestTimes > 0) {
                            Log.d(TAG, "This test round finished");
                            handlerTestReportResult(buildTestReport(false, PaTestException.NO_ERROR, null));
                            sendEmptyMessageDelayed(EVENT_START_NEXT_LOOP, mSleepTimer * 1000);
                            return;
                        }
                        Log.d(TAG, "The whole test ends ....");
                        finailzeTest(buildTestReport(true, PaTestException.NO_ERROR, null));
                        return;
                    case CommonTestSeq.EVENT_COMBO_TEST_DONE:
                        ArrayList<PATestResult> patrs = (ArrayList) msg.obj;
                        // Only the first result's errorCode decides the timeout path; the rest of
                        // the list is passed on without that check.
                        if (patrs != null && patrs.get(0).errorCode == 10) {
                            handleComboTestResult(patrs, true);
                            handlerExceptionExit(PaTestException.TIME_OUT_ERROR, null);
                            return;
                        } else if (patrs != null) {
                            handleComboTestResult(patrs, commonSeq.isLastTry());
                            commonSeq.setTxOn();
                            return;
                        } else {
                            return;
                        }
                    // The first round starts only from this event, with startTest(true) setting up
                    // the cases; later rounds come from EVENT_START_NEXT_LOOP.
                    case CommonTestSeq.EVENT_GET_TX_ANTENNA_DONE:
                        Log.d(TAG, "tx antennas are ready and start tests.");
                        startTest(true);
                        return;
                    default:
                        switch (msg.what) {
                            case EVENT_START_NEXT_LOOP:
                                startTest(false);
                                return;
                            // Reached through the message that terminateTest hands to commonSeq; a
                            // voluntary stop is finalized as NO_ERROR, so its whole result is
                            // judged from the cases finished so far.
                            case EVENT_STOP_TEST_QUIT:
                                Log.d(TAG, "user voluntary exit test");
                                finailzeTest(buildTestReport(true, PaTestException.NO_ERROR, null));
                                return;
                            case EVENT_REBOOT_FOR_FINALIZE_DONE:
                                TestReport report = (TestReport) msg.obj;
                                // Called before anything else so that queued reports are released
                                // and any later finalization skips the reboot.
                                notifyFinalizeCallback();
                                // In automatic mode a precondition failure is reported at once and
                                // the session is torn down. Any other report is held in
                                // mLastFailRpt and delivered only when the recover result reaches
                                // mHandler. Manual mode delivers the report immediately and does
                                // not start recovery.
                                if (isAutoTest) {
                                    if (report.exception == PaTestException.PRE_CONDITION_CHECK_FAIL) {
                                        handlerTestReportResult(report);
                                        preCondition.quit();
                                        commonSeq.dispose();
                                        return;
                                    }
                                    mLastFailRpt = report;
                                    recover(testCallback);
                                    return;
                                }
                                handlerTestReportResult(report);
                                return;
                            // Comes from the message that onLowBattery hands to
                            // commonSeq.terminateTest.
                            case EVENT_LOW_BATTERY_EXIT:
                                handlerExceptionExit(PaTestException.LOW_BATTERY_ERROR, null);
                                return;
                            default:
                                return;
                        }
                }
            }
        }
    };

    /**
     * Drives the setup chain: cases ready, precondition check, RF path, stamp, band caps. Each
     * step is given the message for the next step, so the order is fixed. Bare obtainMessage calls
     * inside this handler target mHandler itself.
     */
    private final Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                case EVENT_CASE_READY:
                    // When BYPASS_TEST is defined and the mode allows a bypass, a final passing
                    // report is sent at once, and the precondition check and every test are
                    // skipped.
                    if (mCaseMgr.featureDefined(PAAgingFeature.BYPASS_TEST) && PAAgingFeatureManager.needBypassTestMode(mMode)) {
                        Log.d(TAG, "skip test, BYPASS_TEST is defined");
                        handlerTestReportResult(buildTestReport(true, PaTestException.NO_ERROR, null));
                        return;
                    }
                    Log.d(TAG, "test case has ready, start pre condition check");
                    preCondition.check();
                    return;
                case EVENT_CHECK_CONDITION_STATUS:
                    ConditionDetails cdd = (ConditionDetails) msg.obj;
                    // Going by the branches below, action 0 is handled as a check result and any
                    // other value as a recover result.
                    if (cdd.action == 0) {
                        // Only a final (quit) PASS moves on to RF path setup. A FAIL ends the run
                        // with PRE_CONDITION_CHECK_FAIL even before quit, and any other update is
                        // ignored until the next one arrives.
                        if (cdd.quit && cdd.staus == ConditionCheckStatus.PASS) {
                            mRfToolkitAgingHelper.initRfPath(mHandler.obtainMessage(EVENT_INIT_RF_PATH));
                            return;
                        } else if (cdd.staus == ConditionCheckStatus.FAIL) {
                            Log.e(TAG, "precondition check fail:" + cdd.info);
                            handlerExceptionExit(PaTestException.PRE_CONDITION_CHECK_FAIL, cdd);
                            return;
                        } else {
                            return;
                        }
                    } else if (!cdd.quit && cdd.staus != ConditionCheckStatus.FAIL) {
                        return;
                    } else {
                        Log.d(TAG, "precondition recover done:" + cdd.info);
                        // Automatic mode delivers the report saved at
                        // EVENT_REBOOT_FOR_FINALIZE_DONE; manual mode builds a fresh final report
                        // that carries the recover details.
                        if (isAutoTest) {
                            Log.d(TAG, "auto test not care recover result, report last test result");
                            handlerTestReportResult(mLastFailRpt);
                        } else {
                            handlerTestReportResult(buildTestReport(true, PaTestException.NO_ERROR, cdd));
                        }
                        // The Diagnostic tracker started in prepare is stopped here, after which
                        // the precondition service is stopped and commonSeq disposed, so a new
                        // session needs prepare again.
                        if (PaTestInterFaceManager.mMode == WizardMode.Diagnostic) {
                            OlcTracker.getInstance().quit();
                        }
                        preCondition.quit();
                        commonSeq.dispose();
                        return;
                    }
                case EVENT_INIT_RF_PATH:
                    // The RF path result is only logged; the chain goes on to load the stamp
                    // whatever the result is.
                    Log.d(TAG, "handleMessage set rf path result:" + msg.getData().getInt("result"));
                    stampMgr.tryLoad(obtainMessage(EVENT_STAMP_READY), PaTestInterFaceManager.mMode);
                    return;
                case EVENT_STAMP_READY:
                    Log.d(TAG, "PA stamp is ready.");
                    bandcap.tryLoad(obtainMessage(EVENT_GET_BAND_CAP_DONE));
                    return;
                case EVENT_GET_BAND_CAP_DONE:
                    RftoolkitLog.warn(TAG, "all band caps are ready.");
                    // handleBandResult fills mCurrentBand and passes it to the caller; in
                    // automatic mode doTest follows at once with the Intent saved by run.
                    handleBandResult();
                    if (isAutoTest) {
                        doTest(mTestIntent, testCallback);
                        return;
                    }
                    return;
                default:
                    Log.d(TAG, "handleMessage invalid what event!");
                    return;
            }
        }
    };

    private Context mCtx;
    /**
     * Static, so the mode from the latest getInstance call applies to the shared instance and to
     * every later step.
     */
    private static WizardMode mMode;

    private TemperatureMode mTempMode;
    private Intent mTestIntent;
    /**
     * The bands under test; filled from band caps in handleBandResult or replaced by the
     * currentBand extra, and filtered by getBands.
     */
    private ArrayList<Band> mCurrentBand;
    /**
     * Set by run after prepare; it makes the chain call doTest and recover by itself.
     */
    private boolean isAutoTest;
    /**
     * mTestTimes is decremented after each round; the timer goes to the case setup in startTest,
     * and the sleep time is the delay between rounds in seconds.
     */
    private int mTestTimes;
    private int mTestTimer;
    private int mSleepTimer;
    private PreConditionCheckService preCondition;
    private PAStampManger stampMgr;
    private BandCapService bandcap;
    private RfToolkitAgingHelper mRfToolkitAgingHelper;
    private CommonTestSeq commonSeq;
    private TestCaseManager mCaseMgr;
    private TestState testSt;
    /**
     * Reboot-done messages parked while testSt is FINALIZING.
     */
    private ArrayList<Message> finalizeCallbacks;
    private IPaTestInterface testCallback;
    /**
     * Holds the final report in automatic mode from finalization until the recover result arrives.
     */
    private TestReport mLastFailRpt;

    /**
     * Creates the instance only on the first call, but overwrites the static mode on every call;
     * mCaseMgr.setMode runs only in the constructor.
     */
    public static PaTestInterFaceManager getInstance(Context ctx, WizardMode mode) {
        if (_instance == null) {
            _instance = new PaTestInterFaceManager(ctx, mode);
        }
        mMode = mode;
        return _instance;
    }

    /**
     * Starts with ORDINARY temperature and 1 for each counter; the collaborators are fetched from
     * their own getInstance methods with the same Context.
     */
    protected PaTestInterFaceManager(Context ctx, WizardMode mode) {
        mMode = mode;
        mTempMode = TemperatureMode.ORDINARY;
        mCtx = ctx;
        mTestIntent = new Intent();
        mCurrentBand = new ArrayList<>();
        isAutoTest = false;
        this.mTestTimes = 1;
        this.mTestTimer = 1;
        this.mSleepTimer = 1;
        this.preCondition = PreConditionCheckService.getInstance(this.mCtx);
        this.mCaseMgr = TestCaseManager.getInstance(this.mCtx);
        this.mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(this.mCtx);
        this.stampMgr = PAStampManger.getInstance(this.mCtx);
        this.bandcap = BandCapService.getInstance(this.mCtx);
        this.mCaseMgr.setMode(mMode);
        synchronized (this) {
            this.testSt = TestState.UNKNOWN;
            this.finalizeCallbacks = new ArrayList<>();
        }
    }

    /**
     * Starts a session: it creates a new CommonTestSeq bound to mTestHandler, starts the
     * precondition service and asks the case manager to post EVENT_CASE_READY, which begins the
     * mHandler chain. It must come before doTest and terminateTest, because both use commonSeq.
     */
    public void prepare(IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "prepare");
        // Runs first so that a reused instance starts with an empty band list, no saved report and
        // isAutoTest false.
        clearTestParam();
        this.testCallback = callback;
        if (mMode == WizardMode.Diagnostic) {
            OlcTracker.getInstance().start();
        }
        this.commonSeq = new CommonTestSeq(this.mCtx, mMode, this.mTestHandler);
        this.preCondition.registerCallback(this);
        this.preCondition.start();
        this.preCondition.initTarget(mMode);
        this.mCaseMgr.checkReady(this.mHandler.obtainMessage(EVENT_CASE_READY));
    }

    public void recover(IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "recover");
        this.testCallback = callback;
        this.preCondition.recover();
    }

    /**
     * Applies the Intent extras over the current values; for example, testtimes=3 with no
     * sleeptimer keeps mSleepTimer at 1, and a null Intent keeps everything. The first round
     * starts when mTestHandler receives EVENT_GET_TX_ANTENNA_DONE.
     */
    public void doTest(Intent intent, IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "doTest");
        this.testCallback = callback;
        this.mTestIntent = intent;
        if (intent != null) {
            this.mTempMode = TemperatureMode.getEnum(intent.getIntExtra(PARAMETER_TEMP_MODE, TemperatureMode.ORDINARY.ordinal()));
            this.mTestTimes = intent.getIntExtra(PARAMETER_TEST_TIMES, this.mTestTimes);
            this.mTestTimer = intent.getIntExtra(PARAMETER_TEST_TIMER, this.mTestTimer);
            this.mSleepTimer = intent.getIntExtra(PARAMETER_SLEEP_TIMER, this.mSleepTimer);
            // The band list is replaced only when the extra is present; otherwise the bands
            // gathered in handleBandResult stay.
            if (intent.getParcelableArrayListExtra(PARAMETER_CURRENT_BAND) != null) {
                this.mCurrentBand = intent.getParcelableArrayListExtra(PARAMETER_CURRENT_BAND);
            }
        }
        if (this.mCurrentBand == null) {
            Log.e(TAG, "doTest mCurrentBand is null");
        } else {
            Log.d(TAG, "mTempMode = " + this.mTempMode.name() + ", mTestTimes = " + this.mTestTimes + ", mTestTimer = " + this.mTestTimer + ", mSleepTimer = " + this.mSleepTimer + "mMode" + mMode + ", currentBand= " + this.mCurrentBand.toString());
        }
        this.commonSeq.prepare(this);
    }

    /**
     * isAutoTest is set after prepare because prepare's clearTestParam resets it to false;
     * mTestIntent survives because clearTestParam does not touch it.
     */
    public void run(Intent intent, IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "run");
        this.mTestIntent = intent;
        this.testCallback = callback;
        prepare(callback);
        this.isAutoTest = true;
    }

    /**
     * Hands commonSeq the EVENT_STOP_TEST_QUIT message, whose handling finalizes the run as
     * NO_ERROR.
     */
    public void terminateTest(IPaTestInterface callback) {
        RftoolkitLog.warn(TAG, "terminateTest");
        this.testCallback = callback;
        this.commonSeq.terminateTest(this.mTestHandler.obtainMessage(EVENT_STOP_TEST_QUIT));
    }

    /**
     * Posts each condition update to mHandler so it is handled in order with the other setup steps
     * on that handler's thread.
     */
    public void notifyConditionStat(ConditionDetails detail) {
        this.mHandler.obtainMessage(EVENT_CHECK_CONDITION_STATUS, detail).sendToTarget();
    }

    /**
     * Answers BandCapQuery with a new list of the mCurrentBand entries that have the given tech,
     * in list order; the list is empty when none match.
     */
    public List<Band> getBands(RadioTech tech) {
        List<Band> blst = new ArrayList<>();
        Iterator<Band> it = this.mCurrentBand.iterator();
        while (it.hasNext()) {
            Band b = it.next();
            if (b.getTech() == tech) {
                blst.add(b);
            }
        }
        return blst;
    }

    /**
     * Same stop path as terminateTest, but its message ends the run as LOW_BATTERY_ERROR and the
     * stored callback is kept.
     */
    public void onLowBattery() {
        synchronized (this) {
            Log.e(TAG, "stop test because of low battery.");
            this.commonSeq.terminateTest(this.mTestHandler.obtainMessage(EVENT_LOW_BATTERY_EXIT));
        }
    }

    private void clearTestParam() {
        synchronized (this) {
            this.testSt = TestState.UNKNOWN;
        }
        this.mCurrentBand.clear();
        this.mLastFailRpt = null;
        this.isAutoTest = false;
        this.mTestTimes = 1;
        this.mTestTimer = 1;
        this.mSleepTimer = 1;
    }

    /**
     * Cases and combo cases are set up with mTestTimer only for the first round; later rounds
     * restart the same cases.
     */
    private void startTest(boolean isFirst) {
        if (isFirst) {
            this.commonSeq.setTestCasesDeleg(this, this.mTempMode, this.mTestTimer);
            this.commonSeq.setComboTestCase(this.mTestTimer);
        }
        this.commonSeq.startTest(isFirst);
    }

    /**
     * ERROR_NO_MODEMSTATE counts as a pass when the stamp flags no suspicious band; any other
     * error, or that one with a flagged band, is PRE_CHECK_FAIL with the detail's error number.
     */
    private WholeTestResult getPreCheckFailRes(ConditionDetails detail) {
        WholeTestResult wholeRes = new WholeTestResult();
        if (PreConditionCheckService.ERROR_NO_MODEMSTATE.equals(detail.errorNum) && !this.stampMgr.isSuspiciousBand()) {
            wholeRes.state = WholeTestState.PASS;
            wholeRes.errnum = "";
            wholeRes.summary = "";
        } else {
            wholeRes.state = WholeTestState.PRE_CHECK_FAIL;
            wholeRes.errnum = detail.errorNum;
            wholeRes.summary = wholeRes.getStateStr();
        }
        return wholeRes;
    }

    /**
     * Sorts the cases by final result, then keeps only the FAIL or EXPECTION cases whose band the
     * stamp flags as suspicious. Those two statuses return their filtered lists and any other
     * status returns null. Failing cases on unflagged bands therefore never reach the whole
     * result.
     */
    private List<PATestCase> getTestCase(PATestStatus status) {
        Iterator<PATestCase> iter = this.mCaseMgr.getCaseIter();
        List<PATestCase> carriersLst = new ArrayList<>();
        List<PATestCase> failLst = new ArrayList<>();
        List<PATestCase> suspiciousFailLst = new ArrayList<>();
        List<PATestCase> errorLst = new ArrayList<>();
        List<PATestCase> suspiciousErrorLst = new ArrayList<>();
        List<PATestCase> unknownLst = new ArrayList<>();
        while (iter.hasNext()) {
            PATestCase pTestCase = iter.next();
            switch (pTestCase.getFinalResult()) {
                case PASS:
                    carriersLst.add(pTestCase);
                    break;
                case FAIL:
                    failLst.add(pTestCase);
                    break;
                case EXPECTION:
                    errorLst.add(pTestCase);
                    break;
                case UNKNOWN:
                    unknownLst.add(pTestCase);
                    break;
                default:
                    break;
            }
        }
        Log.d(TAG, "passing=" + carriersLst.size() + ", failed=" + failLst.size() + ", error=" + errorLst.size() + ", unknown=" + unknownLst.size() + ", total=" + this.mCaseMgr.getCaseNumber());
        for (PATestCase pTestCase : failLst) {
            if (this.stampMgr.isSuspiciousBand(pTestCase.getBand())) {
                suspiciousFailLst.add(pTestCase);
                Log.d(TAG, "find failed case " + pTestCase.getBand() + " in stamp.");
            }
        }
        for (PATestCase pTestCase : errorLst) {
            if (this.stampMgr.isSuspiciousBand(pTestCase.getBand())) {
                suspiciousErrorLst.add(pTestCase);
                Log.d(TAG, "find error case " + pTestCase.getBand() + " in stamp.");
            }
        }
        if (status == PATestStatus.FAIL) {
            return suspiciousFailLst;
        }
        if (status == PATestStatus.EXPECTION) {
            return suspiciousErrorLst;
        }
        return null;
    }

    /**
     * The summary is the short names joined by ';', so cases named A and B give "A;B"; state and
     * errnum are left for the caller to set.
     */
    private WholeTestResult getTestFailRes(List<PATestCase> failCases) {
        WholeTestResult res = new WholeTestResult();
        List<String> carriers = new ArrayList<>();
        for (PATestCase pTestCase : failCases) {
            carriers.add(pTestCase.getShortName());
        }
        res.summary = String.join(";", carriers);
        return res;
    }

    /**
     * The first case with a known tech sets RF_ONLY or SATEL_ONLY; the first later case of the
     * other kind turns it into RF_SATEL and stops the scan. For example, LTE then TTS gives
     * RF_SATEL, while LTE then GSM stays RF_ONLY. An empty list, or one with only UNKNOWN techs,
     * gives null.
     */
    private String getTestFailCode(List<PATestCase> failCases) {
        String rfErrCode = null;
        for (PATestCase pTestCase : failCases) {
            if (pTestCase.getTech() == RadioTech.UNKNOWN) {
                continue;
            }
            // Techs outside this list are counted as satellite failures
            RadioTech[] rfTechs = {
                    RadioTech.GSM,
                    RadioTech.CDMA,
                    RadioTech.WCDMA,
                    RadioTech.TDSCDMA,
                    RadioTech.LTE,
                    RadioTech.SUB6,
                    RadioTech.CDMA_1XEVDO,
                    RadioTech.LTE_HIGH,
                    RadioTech.NR5G_HIGH
            };
            boolean isRf = false;
            for (RadioTech rfTech : rfTechs) {
                if (rfTech == pTestCase.getTech()) {
                    isRf = true;
                    break;
                }
            }
            if (rfErrCode == null) {
                if (isRf) {
                    rfErrCode = ERROR_FAIL_RF_ONLY;
                    continue;
                }
                rfErrCode = ERROR_FAIL_SATEL_ONLY;
                continue;
            }
            if (isRf && rfErrCode.equals(ERROR_FAIL_SATEL_ONLY) || !isRf && rfErrCode.equals(ERROR_FAIL_RF_ONLY)) {
                rfErrCode = ERROR_FAIL_RF_SATEL;
                break;
            }
        }
        Log.d(TAG, "getTestFailCode rfErrCode=" + rfErrCode);
        return rfErrCode;
    }

    /**
     * Checks in this order: low battery, a precondition failure that has details, any other
     * exception, then the case results. A precondition failure without details falls into the
     * generic exception branch.
     */
    private WholeTestResult getWholeTestResult(PaTestException exception, ConditionDetails condDt) {
        WholeTestResult wholeRes = new WholeTestResult();
        if (exception == PaTestException.LOW_BATTERY_ERROR) {
            wholeRes.state = WholeTestState.LOWBAT;
            wholeRes.errnum = ERROR_NO_LOWBATTERY;
            wholeRes.summary = "low battery.";
        } else if (exception == PaTestException.PRE_CONDITION_CHECK_FAIL && condDt != null) {
            wholeRes = getPreCheckFailRes(condDt);
        } else if (exception != PaTestException.NO_ERROR) {
            wholeRes.state = WholeTestState.EXCEPTION;
            wholeRes.errnum = ERROR_NO_TESTSEQ;
            wholeRes.summary = "";
        } else {
            // Failures take priority over errors: suspicious failures give FAIL with a fail code,
            // suspicious errors alone give EXCEPTION with no errnum set, and otherwise the run
            // passes, with a note when the case manager holds no cases.
            List<PATestCase> failTestCases = getTestCase(PATestStatus.FAIL);
            List<PATestCase> errorTestCases = getTestCase(PATestStatus.EXPECTION);
            if (failTestCases.size() > 0) {
                wholeRes = getTestFailRes(failTestCases);
                wholeRes.state = WholeTestState.FAIL;
                wholeRes.errnum = getTestFailCode(failTestCases);
            } else if (errorTestCases.size() > 0) {
                wholeRes = getTestFailRes(errorTestCases);
                wholeRes.state = WholeTestState.EXCEPTION;
            } else {
                if (this.mCaseMgr.getCaseNumber() == 0) {
                    wholeRes.summary = "No test cases.";
                }
                wholeRes.state = WholeTestState.PASS;
            }
        }
        return wholeRes;
    }

    /**
     * Only the first report after UNKNOWN reboots the modem. Reports that arrive while the reboot
     * is pending are queued and released by notifyFinalizeCallback. Once FINALIZED, reports go
     * straight to EVENT_REBOOT_FOR_FINALIZE_DONE without another reboot.
     */
    private void finailzeTest(TestReport report) {
        synchronized (this) {
            Message msg = this.mTestHandler.obtainMessage(EVENT_REBOOT_FOR_FINALIZE_DONE, report);
            if (this.testSt == TestState.UNKNOWN) {
                this.testSt = TestState.FINALIZING;
                // A precondition failure skips the reboot and its message is sent straight away,
                // yet the state still moves to FINALIZING until that message runs.
                if (report.exception != PaTestException.PRE_CONDITION_CHECK_FAIL) {
                    RebootModemService.getInstance(this.mCtx).requireReboot(msg, false);
                } else {
                    msg.sendToTarget();
                }
            } else if (this.testSt == TestState.FINALIZING) {
                Log.d(TAG, "already in finalizing ...");
                this.finalizeCallbacks.add(msg);
            } else {
                msg.sendToTarget();
            }
        }
    }

    /**
     * Sets FINALIZED before releasing the queue, so any later finalize call sends directly. Each
     * released message runs EVENT_REBOOT_FOR_FINALIZE_DONE and calls this again, this time with an
     * empty list.
     */
    private void notifyFinalizeCallback() {
        synchronized (this) {
            this.testSt = TestState.FINALIZED;
            Iterator<Message> it = this.finalizeCallbacks.iterator();
            while (it.hasNext()) {
                Message msg = it.next();
                msg.sendToTarget();
            }
            this.finalizeCallbacks.clear();
        }
    }

    /**
     * An exception on the last report gives EXPECTION with the error bands. With no error, any
     * failed or error case gives FAIL but lists only the FAIL bands. An exception on a report that
     * is not the last leaves the default status. Counts come from commonSeq, bands from mCaseMgr.
     */
    private TestReport buildTestReport(boolean isLast, PaTestException exception, ConditionDetails condDt) {
        TestReport report = new TestReport();
        int failTotalNum = this.commonSeq.getCaseNumber(PATestStatus.FAIL);
        int errTotalNum = this.commonSeq.getCaseNumber(PATestStatus.EXPECTION);
        if (exception != PaTestException.NO_ERROR && isLast) {
            report.status = PATestStatus.EXPECTION;
            report.failBands.addAll(this.mCaseMgr.getBands(PATestStatus.EXPECTION));
        } else if (exception == PaTestException.NO_ERROR) {
            if (failTotalNum == 0 && errTotalNum == 0) {
                report.status = PATestStatus.PASS;
            } else {
                report.status = PATestStatus.FAIL;
                report.failBands.addAll(this.mCaseMgr.getBands(PATestStatus.FAIL));
            }
        }
        report.details = condDt;
        report.isLastRound = isLast;
        report.exception = exception;
        report.wholeRes = getWholeTestResult(exception, condDt);
        return report;
    }

    /**
     * Dumps the cases before finalizing; every exception exit is built as the last report.
     */
    private void handlerExceptionExit(PaTestException exception, ConditionDetails condDt) {
        this.commonSeq.dumpCases();
        finailzeTest(buildTestReport(true, exception, condDt));
    }

    /**
     * In Diagnostic mode OlcTracker.require is called before delivery; a null callback or report
     * is only logged.
     */
    private void handlerTestReportResult(TestReport report) {
        if (mMode == WizardMode.Diagnostic) {
            OlcTracker.getInstance().require();
        }
        if (this.testCallback != null && report != null) {
            this.testCallback.notifyComplete(report);
            Log.d(TAG, report.toString());
            return;
        }
        Log.d(TAG, "testCallback is null");
    }

    /**
     * Marks the current case finished with this result. A pass is reported at once, while a
     * failing result is held back from the callback until notify is true, which means the last try
     * or a timeout.
     */
    private void handleTestResult(PATestResult testResult, boolean notify) {
        PATestCase pTestCase = this.commonSeq.caseMgr().finishCurrentCase(testResult);
        if (pTestCase != null && this.testCallback != null) {
            if (pTestCase != null && pTestCase.getResult() != PATestStatus.PASS && mMode == WizardMode.Diagnostic) {
                OlcTracker.getInstance().require();
            }
            if (pTestCase.getResult() != PATestStatus.PASS && !notify) {
                Log.d(TAG, "Test failed, not the last attempt, will be retried");
                return;
            } else {
                this.testCallback.notifyTestCase(pTestCase, testResult);
                return;
            }
        }
        Log.d(TAG, "current test case or testCallback is null");
    }

    /**
     * Same rule as handleTestResult, applied to combo cases and without the Diagnostic tracker
     * call.
     */
    private void handleComboTestResult(ArrayList<PATestResult> testResult, boolean notify) {
        ComboPATestCase cbPATestCase = this.commonSeq.comboMgr().finishCurrentCase(testResult);
        if (cbPATestCase != null && this.testCallback != null) {
            if (cbPATestCase.getTestStatus() != PATestStatus.PASS && !notify) {
                Log.d(TAG, "ComboTest failed, not the last attempt, will be retried");
                return;
            } else {
                this.testCallback.notifyComboTestCase(cbPATestCase, testResult);
                return;
            }
        }
        Log.d(TAG, "current combo test case or testCallback is null");
    }

    /**
     * Appends bands for nine techs in a fixed order (GSM, WCDMA, CDMA, TDSCDMA, LTE, LTE_HIGH,
     * SUB6, NR5G_HIGH, TTS) to the list cleared in prepare; CDMA_1XEVDO is not queried. With no
     * callback nothing is gathered, so getBands sees only bands from the currentBand extra, if
     * any.
     */
    private void handleBandResult() {
        if (this.testCallback != null) {
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.GSM));
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.WCDMA));
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.CDMA));
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.TDSCDMA));
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.LTE));
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.LTE_HIGH));
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.SUB6));
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.NR5G_HIGH));
            this.mCurrentBand.addAll(this.bandcap.getAllBands(RadioTech.TTS));
            this.testCallback.notifyBandCap(this.mCurrentBand);
            return;
        }
        Log.d(TAG, "testCallback is null");
    }
}
