/*
 * Drives modem reboots and test-mode changes from a singleton whose steps run as messages on one
 * HandlerThread. start creates that thread, its EventHandler and a receiver for radio power
 * broadcasts; each public request queues its response Message, then posts its operation to the
 * handler. A reboot asks for a modem restart and waits until every slot's radio reports ready,
 * polling the operation mode after a 30-second timeout. Mode changes then set slot 0's operation
 * mode and, on MTK for REBOOTTEST, power off present SIMs one at a time. All queued responses
 * receive one boolean "reboot_status" when the chain ends.
 */
package com.oplus.rftoolkitlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;

public class RebootModemService {
    /**
     * Read once at class load; it decides which radio values count as ready and which polled mode
     * values count as a finished reset.
     */
    private static final boolean IS_MTK_PLATFORM                        = EngineerRfSystemProperties.isMtkPlatform();
    private final String         LOG_TAG                                = "RebootModemService";
    private static final String  ACTION_RADIO_POWER_STATE_CHANGED       = "org.codeaurora.intent.action.RADIO_POWER_STATE";
    private static final String  EXTRA_STATE                            = "state";

    private static final int     EVENT_WAKE_WORK_THREAD                 = 1;
    private static final int     EVENT_REQUIRE_REBOOT_DONE              = 2;
    private static final int     EVENT_CHECK_MODEM_STATE                = 3;
    private static final int     EVENT_CHECK_MODEM_STATE_DONE           = 4;
    private static final int     EVENT_RADIO_STATE_CHANGE               = 5;
    private static final int     EVENT_RADIO_STATE_TIMEOUT              = 6;
    private static final int     EVENT_SET_MODEM_STATE                  = 7;
    private static final int     EVENT_RECOVER_TESTMODE_MED             = 8;
    private static final int     EVENT_POWER_OFF_SIM_DONE               = 9;

    private static final int     Q_OPERATION_MODE_ONLINE                = 0;
    private static final int     Q_OPERATION_MODE_LPM                   = 1;
    private static final int     Q_OPERATION_MODE_FTM                   = 2;
    private static final int     Q_OPERATION_MODE_OFFLINE               = 3;

    /**
     * Upper bound on state polls after the radio wait times out; at 3 seconds apart, 40 retries
     * add about two minutes beyond the initial 30-second wait.
     */
    private static final int     MAX_CHECK                              = 40;     // max checking state times

    /**
     * Created in start on the worker looper; the receiver and every public request post through
     * it, so start must run before any request.
     */
    private Handler              mAsyncEventsHandler;

    /**
     * Set when an operation begins and cleared only in notifyRebootStatus. While it is true, new
     * wake messages are dropped, but their responses stay queued and are answered when the running
     * operation ends.
     */
    private boolean              inPending;                                       //in reboot changing
    /**
     * Number of state polls made in the current operation; reset on each wake.
     */
    private int                  retry;

    /**
     * Guards the response list and the thread lifecycle; the handler also takes it when it
     * finishes or chains a reboot into test mode.
     */
    private final Object         lock                                   = new Object();

    private static RebootModemService _instance                         = null;
    private Context                   mCtxt                             = null;

    /**
     * Tracks one slot's last reported radio value and whether that slot counts as ready for reboot
     * completion; -1 means nothing has been reported since the last reset.
     */
    class RadioStateMachine {
        int     state;
        boolean ready;

        public RadioStateMachine() {
            this.state = -1;
            this.ready = false;
        }

        /**
         * Repeated values are ignored. 2 clears ready, 1 sets it, and 0 sets it only on MTK; any
         * other value leaves both fields untouched. For example, on a non-MTK device the sequence
         * 2, 0, 1 becomes ready only when 1 arrives.
         */
        public void transfer(int radioST) {
            if (this.state != radioST) {
                Log.i(LOG_TAG, "transfer: old state = " + this.state + ", new state = "
                        + radioST + ", ready = " + this.ready);

                if (radioST == 2) {
                    this.state = radioST;
                    this.ready = false;
                } else if (radioST == 0) {
                    this.state = radioST;
                    if (IS_MTK_PLATFORM) {
                        this.ready = true;
                    } else {
                        this.ready = false;
                    }
                } else if (radioST == 1) {
                    this.state = radioST;
                    this.ready = true;
                }
            }
        }
    };

    /**
     * REBOOTONLY and REBOOTTEST wait for the radio after a restart. REBOOTTEST and ENTERTESTMODE
     * target the expected test mode, while QUITTESTMODE targets ODDI_INIT_ONLINE.
     */
    public enum OperationType {
        REBOOTONLY,
        REBOOTTEST,
        ENTERTESTMODE,
        QUITTESTMODE
    };

    /**
     * One pending operation-mode request: the slot whose manager is used and the mode value to set
     * on it.
     */
    class OperationInfo {
        int slot;
        int mode;

        public OperationInfo(int sl, int md) {
            this.slot = sl;
            this.mode = md;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{ slot: " + this.slot);
            sb.append(", mode: " + this.mode);
            sb.append("}");
            return sb.toString();
        }
    };

    /**
     * Runs every step of an operation on the worker thread. curOp stays fixed for the whole
     * operation, including the chained ENTERTESTMODE step that follows a REBOOTTEST.
     */
    class EventHandler extends Handler {

        OperationType     curOp;
        /**
         * True only while a reboot waits for radio readiness. Whichever path finishes first,
         * broadcast or polling, clears it so the other cannot complete the operation a second
         * time.
         */
        boolean           waitRadio;

        //only slot 0 gets its operation mode set.
        private ArrayList<OperationInfo>  mSubOpMode = new ArrayList<>();
        /**
         * Slots still waiting for SIM power to be turned off, consumed from the front as each
         * reply arrives.
         */
        private ArrayList<Integer>        mSubSimPwr = new ArrayList<>();
        private ArrayList<Boolean>        mSimPresent = null;

        public EventHandler(Looper looper){
            super(looper);
        }

        /**
         * Queries ICC presence for slots 0 and 1 once and caches the result for the life of the
         * instance, so later SIM changes are not seen.
         */
        private void detectSims() {
            if( mSimPresent != null ) return;

            mSimPresent = new ArrayList<Boolean>();
            TelephonyManager tm  = (TelephonyManager)mCtxt.getSystemService(Context.TELEPHONY_SERVICE);
            mSimPresent.add(tm.hasIccCard(0)?true:false);
            mSimPresent.add(tm.hasIccCard(1)?true:false);
        }

        //OperationInfo in mSubOpMode is handled progressively in this routine.
        private void handleOperationMode(int exitResult) {
            Log.e(LOG_TAG, "mSubOpMode = " + mSubOpMode.toString() + ", result = " + exitResult);

            // A result of 1 ends the operation as failed; any other value moves on. If an entry is
            // pending, its mode is sent to that slot's manager and the reply returns as
            // EVENT_RECOVER_TESTMODE_MED. If none is left, the SIM power step starts.
            if (exitResult == 1) {
                notifyRebootStatus(false);
                return;
            }

            if (mSubOpMode.size() > 0) {
                Message msg = this.obtainMessage(EVENT_RECOVER_TESTMODE_MED);
                EngineerRfSTSManager mgr = getSTSMgr(mSubOpMode.get(0).slot);
                if (mgr != null ) {
                    mgr.setOperationMode(mSubOpMode.get(0).mode, msg);
                } else {
                    responseSTSNotSupport(msg);
                }
            }else{
                handleSimPower(exitResult);
            }
        }

        //if handle all, then notify the user.
        private void handleSimPower(int exitResult) {
            Log.e(LOG_TAG, "mSubSimPwr = " + mSubSimPwr.toString() + ", result = " + exitResult);

            // Only 1 counts as failure. The SIM of the slot at the head of the list is powered
            // off, and the reply returns as EVENT_POWER_OFF_SIM_DONE, which removes that slot and
            // calls back here. An empty list means the whole chain succeeded.
            if (exitResult == 1) {
                notifyRebootStatus(false);
                return;
            }

            if (mSubSimPwr.size() > 0) {
                Message msg = this.obtainMessage(EVENT_POWER_OFF_SIM_DONE);
                EngineerRfSTSManager mgr = getSTSMgr(mSubSimPwr.get(0).intValue());
                if (mgr != null ) {
                    mgr.setSimPower(false, msg);
                } else{
                    responseSTSNotSupport(msg);
                }
            }else{
                Log.e(LOG_TAG, "handleSimPower - no subs and notify.");
                notifyRebootStatus(true);
            }
        }

        /**
         * ENTERTESTMODE, QUITTESTMODE and REBOOTTEST each add a single slot-0 entry carrying the
         * given mode; other operations leave the list empty.
         */
        private void prepareSubInfo(int mode) {
            mSubOpMode.clear();
            if( curOp == OperationType.ENTERTESTMODE
                    || curOp == OperationType.QUITTESTMODE
                    || curOp == OperationType.REBOOTTEST ) {
                mSubOpMode.add(new OperationInfo(0, mode));
            }
        }

        private void prepareSubInfo4SimPower() {
            mSubSimPwr.clear();

            // Each insert goes to index 0, so with both SIMs present the list becomes [1, 0] and
            // slot 1 is powered off first. This relies on detectSims having run in the wake step.
            if (curOp == OperationType.REBOOTTEST && IS_MTK_PLATFORM){
                if(mSimPresent.get(0))
                    mSubSimPwr.add(0, 0);
                if(mSimPresent.get(1))
                    mSubSimPwr.add(0, 1);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what);
            int exitResult;
            switch (msg.what) {
                case EVENT_WAKE_WORK_THREAD: {
                    // A busy worker drops the new operation, but the caller's response is already
                    // queued and will receive the running operation's result.
                    if (inPending) {
                        Log.d(LOG_TAG, "still in reboot now ... ");
                        break;
                    }

                    inPending = true;
                    retry = 0;
                    OperationType ot = (OperationType) msg.obj;
                    curOp = ot;
                    waitRadio = (OperationType.REBOOTONLY == ot) || (OperationType.REBOOTTEST == ot);

                    detectSims();

                    //reboot it first
                    if ((OperationType.REBOOTONLY == ot) || (OperationType.REBOOTTEST == ot)) {
                        // Resets every slot tracker so readiness left over from before the restart
                        // cannot satisfy the completion check.
                        for (RadioStateMachine rs : radioStates) {
                            rs.state = -1;
                            rs.ready = false;
                        }
                        Message postMsg = obtainMessage(EVENT_REQUIRE_REBOOT_DONE);
                        // The reboot request's reply returns to this handler as
                        // EVENT_REQUIRE_REBOOT_DONE.
                        STSTimeoutHandler handler = new STSTimeoutHandler(mCtxt, false);
                        handler.requireModemReboot(postMsg);
                    }else {
                        // The operation rides along as obj, but EVENT_SET_MODEM_STATE reads curOp
                        // instead.
                        Message postMsg = obtainMessage(EVENT_SET_MODEM_STATE,ot);
                        postMsg.sendToTarget();
                    }
                }

                break;

                case EVENT_REQUIRE_REBOOT_DONE: {
                    Bundle data = msg.getData();
                    // A nonzero result fails at once. Otherwise a 30-second timer starts, and
                    // broadcasts arriving within that window may finish the operation before it
                    // fires.
                    if (data.getInt("result") != 0) {
                        notifyRebootStatus(false);
                    } else {
                        sendEmptyMessageDelayed(EVENT_RADIO_STATE_TIMEOUT, 30 * 1000);    //wait 30s
                    }
                }
                break;

                case EVENT_RADIO_STATE_CHANGE: {
                    final int slot  = msg.arg1;
                    final int radio = msg.arg2;

                    // Out-of-range slots, including the receiver's -1 default, update nothing but
                    // still run the completion check below.
                    if ((slot >= 0) && (slot < mNumPhones)) {
                        radioStates.get(slot).transfer(radio);
                    }

                    // Completion needs every active slot ready during a reboot wait. Clearing
                    // waitRadio stops later broadcasts from finishing the operation again.
                    if (waitRadio && isRadioStateON() && inPending) {
                        waitRadio = false;

                        if (hasMessages(EVENT_RADIO_STATE_TIMEOUT))
                            removeMessages(EVENT_RADIO_STATE_TIMEOUT);
                        synchronized (lock) {
                            if (curOp == OperationType.REBOOTTEST) {
                                // enter test mode now.
                                Message postMsg = obtainMessage(EVENT_SET_MODEM_STATE, OperationType.ENTERTESTMODE);
                                // The chained step keeps curOp as REBOOTTEST, so on MTK the SIM
                                // power-off also runs after the mode is set.
                                sendMessageDelayed(postMsg, 2000 /*2s*/);
                            } else {
                                notifyRebootStatus(true);
                            }
                        }

                    }
                }
                break;

                case EVENT_RADIO_STATE_TIMEOUT: {
                    // A timeout arriving after the operation has already finished is ignored.
                    if (inPending) {
                        sendEmptyMessage(EVENT_CHECK_MODEM_STATE);
                    }
                }
                break;

                case EVENT_SET_MODEM_STATE: {
                    // Test-type operations target the mode from
                    // RfToolkitUtils.getExpectedTestMode, and QUITTESTMODE returns to
                    // ODDI_INIT_ONLINE. The chain starts with ODDI_NO_ERROR so the first
                    // handleOperationMode call does not fail.
                    exitResult = curOp==OperationType.ENTERTESTMODE||curOp==OperationType.REBOOTTEST? RfToolkitUtils.getExpectedTestMode(mCtxt):RfConstants.ODDI_INIT_ONLINE;
                    prepareSubInfo(exitResult);
                    prepareSubInfo4SimPower();
                    handleOperationMode(RfConstants.ODDI_NO_ERROR);
                }
                break;

                case EVENT_CHECK_MODEM_STATE: {
                    Message postMsg = obtainMessage(EVENT_CHECK_MODEM_STATE_DONE);
                    // The reply returns as EVENT_CHECK_MODEM_STATE_DONE; a failed query is treated
                    // as state -1 there.
                    STSTimeoutHandler handler = new STSTimeoutHandler(mCtxt, false);
                    handler.getOperationMode(postMsg);
                }
                break;

                /**
                 * The response of checking modem state
                 */
                case EVENT_CHECK_MODEM_STATE_DONE: {
                    int radioState         = -1;
                    Bundle data            = msg.getData();
                    if (data.getInt("result") == 0) {
                        radioState = data.getInt("keyInt");
                    } else {
                        radioState = -1;
                    }
                    Log.d(LOG_TAG, "Modem state response, radio State=" + radioState + ", inReboot=" + inPending);
                    // Replies that arrive after completion, or after the broadcast path has
                    // already finished, are only logged.
                    if (!waitRadio || !inPending) break;

                    // On MTK, any successful reading counts as a finished reset; elsewhere only
                    // the values 0 to 3 do. Anything else triggers a recheck 3 seconds later until
                    // retry reaches 40, and then the operation fails.
                    if (IS_MTK_PLATFORM && radioState != -1 ||
                            !IS_MTK_PLATFORM && (radioState == Q_OPERATION_MODE_ONLINE
                            || radioState == Q_OPERATION_MODE_LPM
                            || radioState == Q_OPERATION_MODE_FTM
                            || radioState == Q_OPERATION_MODE_OFFLINE)) { // Reset ok
                        if(inPending){
                            waitRadio = false;
                            synchronized (lock) {
                                if( curOp == OperationType.REBOOTTEST) {
                                    // enter test mode now.
                                    sleep(3000);
                                    Message postMsg = obtainMessage(EVENT_SET_MODEM_STATE, OperationType.ENTERTESTMODE);
                                    postMsg.sendToTarget();
                                } else {
                                    notifyRebootStatus(true);
                                }
                            }
                        }
                    } else if (retry < MAX_CHECK){
                        // recheck the state
                        sendEmptyMessageDelayed(EVENT_CHECK_MODEM_STATE, 3000);
                        retry++;
                    } else {
                        Log.d(LOG_TAG, "exceed max retry, notify error.");
                        notifyRebootStatus(false);
                    }
                }
                break;

                /**
                 * The response of setting the operation mode
                 */
                case EVENT_RECOVER_TESTMODE_MED: {
                    Bundle data = msg.getData();
                    exitResult = data.getInt("result");
                    Log.e(LOG_TAG, "set operation mode with result = " + exitResult);
                    // Clearing the whole list drops the single slot-0 entry, so the next
                    // handleOperationMode call moves to the SIM power step unless the result was
                    // 1.
                    mSubOpMode.clear();
                    handleOperationMode(exitResult);
                }
                break;

                case EVENT_POWER_OFF_SIM_DONE: {
                    Bundle data = msg.getData();
                    exitResult = data.getInt("result");
                    Log.d(LOG_TAG, "set sim power for with result =" + exitResult);
                    // Removes the slot just handled before moving on to the next one.
                    mSubSimPwr.remove(0);
                    handleSimPower(exitResult);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * One tracker per active modem, indexed by slot; mNumPhones fixes its size at construction.
     */
    private ArrayList<RadioStateMachine>    radioStates;
    private HandlerThread                   workHandlerThread = null;
    /**
     * Responses from every request not yet answered; notifyRebootStatus sends all of them and then
     * clears the list.
     */
    private ArrayList<Message>              responseCallbackMap = new ArrayList<Message>();
    /**
     * One manager per active slot, looked up by index in getSTSMgr.
     */
    private ArrayList<EngineerRfSTSManager> stsMgr              = new ArrayList<EngineerRfSTSManager>();
    private int                             mNumPhones;
    private RfToolkitAgingHelper            mRfToolkitAgingHelper;

    /**
     * Resets the pending flag and retry count before the new worker thread starts, so a start
     * after quit begins idle.
     */
    protected void initThread() {

        Log.d(LOG_TAG, "start ...");

        inPending = false;
        retry = 0;

        workHandlerThread = new HandlerThread("rebootModem-thread");
        workHandlerThread.start();
    }

    /**
     * define the broadcast receiver to listen the radio power state
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_RADIO_POWER_STATE_CHANGED.equals(action)) {
                // Missing extras give slot -1 and radio 2, and a radio value of 2 marks a tracker
                // not ready.
                int slot  = intent.getIntExtra("android.telephony.extra.SLOT_INDEX", -1);
                int radio = intent.getIntExtra(EXTRA_STATE, 2);

                Log.i(LOG_TAG, "slot[" + slot + "] radio =" + radio);
                Message postMsg = mAsyncEventsHandler.obtainMessage(EVENT_RADIO_STATE_CHANGE, slot, radio);
                postMsg.sendToTarget();
            }
        }
    };

    /**
     * True only when every active slot is ready; the loop stops at the first slot that is not.
     * With zero active modems it returns true at once.
     */
    private boolean isRadioStateON() {
        boolean ret = false;
        int i;
        for (i = 0; i < mNumPhones; i++) {
            if (radioStates.get(i).ready == false) break;
        }

        return (i >= mNumPhones) ? true : ret;
    }

    private void startListenRadioState() {
        Log.d(LOG_TAG, "start listen ...");
        try {
            final IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(ACTION_RADIO_POWER_STATE_CHANGED);

            // A registration failure is logged and swallowed, leaving reboots to finish through
            // the polling path after the timeout.
            mCtxt.registerReceiver(mBroadcastReceiver, iFilter);

        } catch (Exception ex) {
            Log.e(LOG_TAG, "reg error:" + ex);
        }
    }

    private void stopListenRadioState() {
        Log.d(LOG_TAG, "stop listen ...");

        try {
            mCtxt.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "unreg error:" + ex);
        }
    }

    /**
     * Returns null for a slot outside the manager list; callers then stand in for the reply with
     * responseSTSNotSupport.
     */
    private EngineerRfSTSManager getSTSMgr(int slot){
        EngineerRfSTSManager mgr;
        if(slot >=0 && slot < stsMgr.size()){
            mgr = stsMgr.get(slot);
        }else{
            mgr = null;
        }
        Log.e(LOG_TAG, "sts manager is " + mgr);
        return mgr;
    }

    /**
     * Puts result 2 into the message and sends it, so the chain continues through its normal reply
     * handler. Since only 1 counts as failure there, the step is passed over instead of failing.
     */
    private void responseSTSNotSupport(Message msg){
        if(msg != null){
            msg.getData().putInt("result", 2);
            msg.sendToTarget();
        }
    }

    /**
     * Sizes radioStates and stsMgr from the active modem count, which is read only once, here.
     */
    private RebootModemService(Context act) {
        mCtxt = act;

        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(mCtxt);

        radioStates = new ArrayList<RadioStateMachine>();
        mNumPhones  = ((TelephonyManager) (mCtxt.getSystemService(Context.TELEPHONY_SERVICE)))
                .getActiveModemCount();
        for (int i = 0; i < mNumPhones; i++) {
            radioStates.add(new RadioStateMachine());
            stsMgr.add(EngineerRfSTSManager.getInstanceBySlot(mCtxt, i));
        }
    }

    /**
     * Created lazily on the first call; later calls ignore their context argument.
     */
    public static RebootModemService getInstance(Context ctxt) {
        if(_instance == null) {
            _instance = new RebootModemService(ctxt);
        }
        return _instance;
    }

    /**
     * Unregisters the receiver, then quitSafely lets messages already due run before the looper
     * stops. The handler reference is left in place.
     */
    public void quit() {
        synchronized (lock) {
            if (workHandlerThread != null) {
                Log.d(LOG_TAG, "quit ...");

                stopListenRadioState();
                workHandlerThread.quitSafely();

                workHandlerThread = null;
            }
        }
    }

    /**
     * Does nothing when already started; otherwise it builds the thread, the handler and the
     * receiver in that order, since the receiver posts to the handler.
     */
    public void start() {
        synchronized (lock) {
            if (workHandlerThread == null) {
                initThread();
                mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
                startListenRadioState();
            }
        }
    }

    /**
     * Behaves like requireReboot(response, true): a reboot followed by entering test mode.
     */
    public void requireReboot(Message response) {
        synchronized (lock) {
            responseCallbackMap.add(response);
        }
        Message postMsg = mAsyncEventsHandler.obtainMessage(EVENT_WAKE_WORK_THREAD, OperationType.REBOOTTEST);
        postMsg.sendToTarget();
    }

    /**
     * When testMode is false, this is a plain reboot whose response arrives once every radio is
     * ready.
     */
    public void requireReboot(Message response, boolean testMode) {
        synchronized (lock) {
            responseCallbackMap.add(response);
        }
        OperationType ot = OperationType.REBOOTTEST;
        if (!testMode) ot = OperationType.REBOOTONLY;
        Message postMsg = mAsyncEventsHandler.obtainMessage(EVENT_WAKE_WORK_THREAD, ot);
        postMsg.sendToTarget();
    }

    public void enterTestMode(Message response){
        synchronized (lock) {
            responseCallbackMap.add(response);
        }
        Message postMsg = mAsyncEventsHandler.obtainMessage(EVENT_WAKE_WORK_THREAD, OperationType.ENTERTESTMODE);
        postMsg.sendToTarget();
    }

    /**
     * Leaves test mode by setting slot 0 to ODDI_INIT_ONLINE, without a reboot.
     */
    public void quiteTestMode(Message response) {
        synchronized (lock) {
            responseCallbackMap.add(response);
        }
        Message postMsg = mAsyncEventsHandler.obtainMessage(EVENT_WAKE_WORK_THREAD, OperationType.QUITTESTMODE);
        postMsg.sendToTarget();
    }

    /**
     * Every waiting caller gets the same Bundle instance. Clearing inPending under lock lets the
     * next wake message start a new operation.
     */
    private void notifyRebootStatus(boolean result) {
        Bundle b = new Bundle();
        Boolean bResult = result;
        b.putBoolean("reboot_status", bResult);
        synchronized (lock) {
            for (Message response : responseCallbackMap) {
                response.setData(b);
                response.sendToTarget();
            }
            responseCallbackMap.clear();
            inPending = false;
        }
    }

    /**
     * An interruption is printed and ends the wait early.
     */
    private void sleep(int millSecond) {
        try {
            Thread.sleep(millSecond);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
