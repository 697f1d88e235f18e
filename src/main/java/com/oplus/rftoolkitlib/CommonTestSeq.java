/*
 * Runs RF power-amplifier test passes through Handler messages: prepare starts the test services
 * and begins a readiness chain (channels, parameters, combo cases, standalone cases, PA instances,
 * TX antennas), where each step's manager posts the message that handleMessage turns into the next
 * step. startTest then calls setTxOn, which picks the current standalone case before any combo
 * case, requests a modem reboot when determineRebootIfneeded says so, and otherwise runs the case.
 * Events that handleMessage returns false for are left to the owner of the Handler. When no case
 * is left, EVENT_RETRY_IF_NEEDED reruns non-passing cases up to mMAXRETRY times and then posts
 * EVENT_SHOW_LOOP_SUMMARY. underTest and isTerminated are the state these steps share.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.PATestStatus;
import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.BandCapQuery;
import com.oplus.rftoolkitlib.interfaces.IBatteryListener;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;

public class CommonTestSeq {
    private static final String TAG = "CommonTestSeq";
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
    /**
     * Counts retry passes in the current run: startTest resets it, each retry raises it, and
     * isLastTry compares it with mMAXRETRY.
     */
    private int mRetry;
    private int mMAXRETRY;
    private ComboTestCaseManager comboCaseMgr;
    private TestCaseManager casesMgr;
    private PaInstanceaManager paMgr;
    private TxAntennaManager antMgr;
    private ChannelManager chanels;
    private ParamManager params;
    private CommonPATestService commonTest;
    private VccCommonPATestService vccCommonTest;
    private ComboPATestService comboTestServ;
    private LowBatteryHandler mLowBatteryHandler;
    private IBatteryListener lowbatlistener;
    private static final int MAX_RETRY_CUSTOMER = 2;
    private static final int MAX_RETRY_QT = 1;
    private Context mCtx;
    /**
     * Set by the terminate and stop calls and cleared only by prepare, so after a stop setTxOn
     * does nothing until prepare runs again.
     */
    private boolean isTerminated;
    private WizardMode mMode;
    private Handler mHandler;
    private boolean hasRebootIssue;
    private boolean hasTimeout;
    /**
     * Mode and radio tech of the case last chosen by setTxOn; determineRebootIfneeded compares
     * against it and then updates it.
     */
    private UnderTestCase underTest = null;

    public static final int EVENT_CHANNELS_READY = 1000;
    public static final int EVENT_PARAMETERS_READY = 1001;
    public static final int EVENT_TESTCASES_READY = 1002;
    public static final int EVENT_REBOOT_BY_RAT = 1003;
    public static final int EVENT_COMMON_TEST_DONE = 1004;
    public static final int EVENT_RETRY_IF_NEEDED = 1005;
    public static final int EVENT_SHOW_LOOP_SUMMARY = 1006;
    public static final int EVENT_GET_PA_INSTANCE_DONE = 1007;
    public static final int EVENT_COMBO_TEST_DONE = 1008;
    public static final int EVENT_COMBO_TESTCASES_READY = 1009;
    public static final int EVENT_COMMON_STOP_TEST_MID = 1010;
    public static final int EVENT_GET_TX_ANTENNA_DONE = 1011;

    public enum TestCaseMode {
        STANDALONE,
        ENDC,
        UNKNOWN,
    }

    public class UnderTestCase{
        public TestCaseMode mode;
        public RadioTech tech;

        public UnderTestCase() {
            clear();
        }
        public void clear() {
            mode = TestCaseMode.UNKNOWN;
            tech = RadioTech.UNKNOWN;
        }
    }

    public CommonTestSeq(Context ctx, WizardMode md, Handler hdl) {
        mMode = md;
        mHandler = hdl;

        // Retry cap by mode: CustomService, Diagnostic, CLSS and RSETEST get 2, QtTest and Expert
        // get 1, and any other mode keeps 0, which allows no retry pass.
        mMAXRETRY = 0;
        if (mMode == WizardMode.CustomService || mMode == WizardMode.Diagnostic) {
            mMAXRETRY = MAX_RETRY_CUSTOMER;
        } else if (mMode == WizardMode.QtTest || mMode == WizardMode.Expert) {
            mMAXRETRY = MAX_RETRY_QT;
        } else if (mMode == WizardMode.CLSS){
            mMAXRETRY = MAX_RETRY_CUSTOMER;
        } else if (mMode == WizardMode.RSETEST){
            mMAXRETRY = MAX_RETRY_CUSTOMER;
        }

        lowbatlistener = null;
        mCtx = ctx;
        underTest = new UnderTestCase();
        commonTest = CommonPATestService.getInstance(ctx);
        vccCommonTest = VccCommonPATestService.getInstance(ctx);
        casesMgr = TestCaseManager.getInstance(ctx);
        chanels = ChannelManager.getInstance(ctx);
        params = ParamManager.getInstance(ctx);
        mLowBatteryHandler = LowBatteryHandler.init(ctx, mMode);

        paMgr = PaInstanceaManager.getInstance(ctx);
        antMgr = TxAntennaManager.getInstance(ctx);

        comboCaseMgr = ComboTestCaseManager.getInstance(ctx);
        comboTestServ = ComboPATestService.getInstance(ctx);
    }

    /**
     * The services start before the readiness chain begins. A null listener keeps whatever
     * listener was stored before, and the listener is only registered with the battery handler in
     * startTest(true).
     */
    public void prepare(IBatteryListener l) {
        isTerminated = false;
        commonTest.start();
        vccCommonTest.start();
        comboTestServ.start();
        chanels.checkReady(mHandler.obtainMessage(EVENT_CHANNELS_READY));
        if(l != null) {
            lowbatlistener = l;
        }
    }

    public void dispose() {
        commonTest.quit();
        vccCommonTest.quit();
        comboTestServ.quit();
        // Removes the listener that startTest added before the battery handler is disposed.
        if(lowbatlistener != null) {
            mLowBatteryHandler.removeListener(lowbatlistener);
        }
        mLowBatteryHandler.dispose();
    }

    public void terminateTest(Message m) {
        // Dropping queued completion messages stops a result that arrived before the stop from
        // being handled as a finished case.
        mHandler.removeMessages(EVENT_COMMON_TEST_DONE);
        mHandler.removeMessages(EVENT_COMBO_TEST_DONE);
        isTerminated = true;

        // The caller's message rides in obj; once the common service stops and posts
        // EVENT_COMMON_STOP_TEST_MID, handleMessage passes it to the combo service, so the two
        // stops run one after the other.
        Message newM = mHandler.obtainMessage(EVENT_COMMON_STOP_TEST_MID, m);
        commonTest.terminateTest(newM);
    }

    public void terminateTestSync() {
        mHandler.removeMessages(EVENT_COMMON_TEST_DONE);
        mHandler.removeMessages(EVENT_COMBO_TEST_DONE);
        isTerminated = true;

        comboTestServ.terminateTestsync();
        commonTest.terminateTestsync();
        vccCommonTest.terminateTestsync();
    }

    public void setTestCasesDeleg(BandCapQuery bcquery, TemperatureMode mode, int passid){
        casesMgr.setTestCases(chanels, params, bcquery, mMode, mode, passid);// temperature
    }

    public void setTestCasesDeleg(BandCapQuery bcquery, int passid){
        casesMgr.setTestCases(chanels, params, bcquery, mMode, passid);
    }

    public void setComboTestCase(int passid) {
        comboCaseMgr.setTestCases(chanels, params, mMode, passid);
    }

    private int dumpNonPassCases()
    {
        return casesMgr.dumpNonPassCases() + comboCaseMgr.dumpNonPassCases();
    }

    private void clearTestFlagNonPass() {
        casesMgr.clearTestFlagNonPass();
        comboCaseMgr.clearTestFlagNonPass();
    }

    /**
     * Returns true when the modem must reboot before the next case. For a standalone case: on MTK
     * whenever its tech differs from the recorded one, elsewhere only when no tech is recorded;
     * RSETEST never reboots for TTS. For a combo case: reboot when no mode is recorded, and on MTK
     * also when coming from a standalone case. underTest is updated even when a reboot is
     * requested, so the setTxOn after a successful reboot finds a match and runs the case. Example
     * off MTK: cases LTE then NR reboot once, for LTE only.
     */
    private boolean determineRebootIfneeded(PATestCase current, ComboPATestCase combotest)
    {
        boolean reboot = false;
        if(current != null) {
            if(underTest.tech != current.getTech() && IS_MTK_PLATFORM) {
                Log.d(TAG, "The first channel of " + current.getBand() + " reboot modem ...");
                reboot = true;
            } else if(underTest.tech == RadioTech.UNKNOWN && !IS_MTK_PLATFORM) {
                Log.d(TAG, "leave unknown RAT, reboot modem ...");
                reboot = true;
            } else {
                reboot = false;
            }
            if (mMode == WizardMode.RSETEST && current.getTech() == RadioTech.TTS) {
                reboot = false;
                Log.d(TAG, "RSETEST mode not reboot modem RAT = " + current.getTech());
            }
            underTest.mode = TestCaseMode.STANDALONE;
            underTest.tech = current.getTech();
        } else if(combotest != null) {
            if(underTest.mode == TestCaseMode.UNKNOWN) {
                Log.d(TAG, "leave unknown test mode, reboot modem ...");
                reboot = true;
            } else if(underTest.mode != TestCaseMode.ENDC && IS_MTK_PLATFORM) {
                Log.d(TAG, "the first case of ENDC, reboot modem ...");
                reboot = true;
            } else {
                reboot = false;
            }
            underTest.mode = TestCaseMode.ENDC;
        }

        return reboot;
    }

    public boolean handleMessage(Message msg){
        boolean ret = true;
        int event = msg.what;

        switch(event){
            // Each readiness step hands the message for the next step to a manager's checkReady or
            // tryLoad; EVENT_GET_TX_ANTENNA_DONE has no case here and falls to default, returning
            // false.
            case EVENT_CHANNELS_READY:
                RftoolkitLog.warn(TAG, "Channel info is ready.");
                params.checkReady(mHandler.obtainMessage(EVENT_PARAMETERS_READY));
                break;
            case EVENT_PARAMETERS_READY:
                RftoolkitLog.warn(TAG, "Test parameters are ready.");
                comboCaseMgr.checkReady(mHandler.obtainMessage(EVENT_COMBO_TESTCASES_READY));
                break;
            case EVENT_COMBO_TESTCASES_READY:
                RftoolkitLog.warn(TAG, "Combo test cases are ready.");
                casesMgr.checkReady(mHandler.obtainMessage(EVENT_TESTCASES_READY));
                break;
            case EVENT_TESTCASES_READY:
                paMgr.tryLoad(mHandler.obtainMessage(EVENT_GET_PA_INSTANCE_DONE), mMode);
                break;
            case EVENT_GET_PA_INSTANCE_DONE:
                antMgr.tryLoad(mHandler.obtainMessage(EVENT_GET_TX_ANTENNA_DONE));
                break;
            case EVENT_REBOOT_BY_RAT:
                Bundle bundle = msg.getData();
                // A missing bundle counts as a failed reboot. On success setTxOn repeats the case
                // selection; on failure hasRebootIssue is set and false is returned so the caller
                // sees it.
                boolean success  = bundle == null ? false : bundle.getBoolean("reboot_status");
                if(success) setTxOn();
                else {
                    hasRebootIssue = true;
                    ret = false;
                }
                break;
            case EVENT_COMBO_TEST_DONE:
                // Expects a non-empty list; get(0) throws on an empty one.
                ArrayList<PATestResult> rslist = (ArrayList<PATestResult>)msg.obj;
                // only the first result of the combo test is checked; error code 10 means command timeout
                PATestResult firstResult = rslist.get(0);
                if(firstResult.errorCode == 10){
                    hasTimeout = true;
                }
                // no break;
            case EVENT_COMMON_TEST_DONE:
                // After the fall-through from a combo result msg.what is still
                // EVENT_COMBO_TEST_DONE, so the cast of obj to one PATestResult is skipped. Both
                // completions return false, leaving the next step to the caller.
                if(msg.what == EVENT_COMMON_TEST_DONE) {
                    PATestResult rs = (PATestResult) msg.obj;
                    if (rs.errorCode == 10) {
                        hasTimeout = true;
                    }
                }
                ret = false;
                break;
            case EVENT_COMMON_STOP_TEST_MID:
                Message origMsg = (Message)msg.obj;
                Log.d(TAG, "terminate combo test with user callback = " + origMsg);
                comboTestServ.terminateTest(origMsg);

                break;
            case EVENT_RETRY_IF_NEEDED:
            {
                // Sums the non-passing counts of both managers. Example with mMAXRETRY 2: failures
                // after pass one retry with mRetry going 0 to 1, after pass two 1 to 2, and after
                // pass three isLastTry is true, so at most three passes run.
                int count = dumpNonPassCases();
                if(count == 0 || isLastTry()) {//no non-passed case left
                    RftoolkitLog.warn(TAG, "all cases are passing/the last try, go to summary.");
                    mHandler.sendEmptyMessage(EVENT_SHOW_LOOP_SUMMARY);
                }
                else{   // prepare to run test again.
                    RftoolkitLog.warn(TAG, "still non-passing cases, reboot and retry(" + mRetry + "/" + mMAXRETRY + ").");
                    // Only non-passing cases lose their test flag, so findCurrentCase returns just
                    // those; clearing underTest makes the first retried case a fresh start for the
                    // reboot decision.
                    clearTestFlagNonPass();
                    mRetry++;
                    underTest.clear();
                    setTxOn();
                }
            }
            break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Each call does one of four things: requests a reboot, runs one standalone case, queues one
     * combo case, or posts the retry check. Combo cases are only reached once no standalone case
     * is current.
     */
    public void setTxOn(){
        if (!isTerminated) {
            // query test case
            PATestCase current = casesMgr.findCurrentCase();
            ComboPATestCase combocase = comboCaseMgr.findCurrentCase();
            boolean reboot = determineRebootIfneeded(current, combocase);
            if(reboot) {
                Message m = mHandler.obtainMessage(EVENT_REBOOT_BY_RAT);
                RebootModemService.getInstance(mCtx).requireReboot(m);
            } else if (current != null) {
                //run as standalone current case
                Log.d(TAG,"will test:" + current);
                // The case reports back with EVENT_COMMON_TEST_DONE, while the combo service
                // reports back with EVENT_COMBO_TEST_DONE.
                current.run(mHandler.obtainMessage(EVENT_COMMON_TEST_DONE), mCtx);
            } else if(combocase != null) {
                Log.d(TAG,"will test ENDC :" + combocase);
                comboTestServ.requireTest(combocase, mHandler.obtainMessage(EVENT_COMBO_TEST_DONE));
            } else {
                // no more test case, check if any failed case to retry
                mHandler.obtainMessage(EVENT_RETRY_IF_NEEDED).sendToTarget();
            }
        }
        else{
            Log.d(TAG,"already terminated.");
        }
    }

    /**
     * With isfirst the battery listener is registered and underTest cleared; otherwise underTest
     * keeps the last mode and tech, so the next pass may skip its first reboot. The retry count,
     * the timeout and reboot flags and the test flags of both managers are reset on every call,
     * but isTerminated is not.
     */
    public void startTest(boolean isfirst){ // first turn on tx_on of first test case
        if(isfirst) {
            casesMgr.dumpCases();
            if(lowbatlistener != null) {
                mLowBatteryHandler.addListener(lowbatlistener);
            }
            underTest.clear();
        }

        hasTimeout = false;
        hasRebootIssue = false;
        mRetry = 0;
        casesMgr.ClearTestFlag();
        comboCaseMgr.ClearTestFlag();

        setTxOn();
    }

    public int getCaseNumber() {
        return casesMgr.getCaseNumber() + comboCaseMgr.getCaseNumber();
    }

    public int getCaseNumber(PATestStatus matchStatus) {
        return casesMgr.getCaseNumber(matchStatus) + comboCaseMgr.getCaseNumber(matchStatus);
    }

    public void dumpCases(){
        casesMgr.dumpCases();
        comboCaseMgr.dumpCases();
    }

    public boolean islowBattery() {
        return mLowBatteryHandler.getLowBatteryState();
    }

    /**
     * Runs one standalone case outside the sequence: returns false without testing when no channel
     * can be populated, otherwise fills parameters for ORDINARY temperature, sets duration to -1
     * and queues the case on the common service, which replies to m.
     */
    public boolean requirePATestCase(PATestCase combo, Message m) {
        if (!chanels.populateChannel(combo, mMode)){
            return false;
        }

        params.populateParam(combo, TemperatureMode.ORDINARY, mMode, false);
        combo.duration = -1;

        commonTest.requireTest(combo, m);
        return true;
    }

    public void requireTxMeasure(Message m) {
        commonTest.requireTxMeasure(m);
    }

    /**
     * Stops only the common service and drops its queued result; isTerminated stays true until
     * prepare.
     */
    public void stopPATestCase() {
        mHandler.removeMessages(EVENT_COMMON_TEST_DONE);
        isTerminated = true;

        commonTest.terminateTestsync();
    }

    public TestCaseManager caseMgr() {
        return casesMgr;
    }
    public ComboTestCaseManager comboMgr() {
        return comboCaseMgr;
    }

    /**
     * True once mRetry reaches mMAXRETRY; with a cap of 0 the first pass is already the last.
     */
    public boolean isLastTry(){
        return (mRetry >= mMAXRETRY);
    }

    public boolean isRebootIssue(){
        return hasRebootIssue;
    }
    public boolean isTimeout(){
        return hasTimeout;
    }
}
