/*
 * Runs an ordered list of pre-test condition targets one after another on a private HandlerThread,
 * either checking them or recovering them, and reports each result to a single registered
 * callback. Depending on the mode, the list holds a SIM-absence check, SAR backoff control, modem
 * test mode, an airplane target and an optional GPS target. initTarget builds the list, start
 * creates the thread and its handler, and check or recover then posts the first step; before start
 * there is no handler to post to. Each target id doubles as a message code. The handler runs the
 * matching target and, on PASS, posts the next target's id. SAR control and modem test mode return
 * PENDING and resume when their reply message arrives. A run ends at the first FAIL, at an id with
 * no target, or after the last target, and each end clears isChecking.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.enumtype.PAAgingFeature;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;
import com.oplus.rftoolkitlib.interfaces.ConditionCheckCallback;
import com.oplus.rftoolkitlib.util.EngineerRfSTSManager;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;
import java.util.List;

public class PreConditionCheckService implements ConditionCheck {


    /**
     * lookupErrNumber hands these codes to the callback when a target has no error string of its
     * own.
     */
    protected static final String ERROR_NO_DEFAULT     = "t05050102";
    protected static final String ERROR_NO_SIMPRESENT  = "t05050103";
    public static final String ERROR_NO_MODEMSTATE = "t05050105";

    /**
     * Id of the placeholder target that is reported when the list is empty.
     */
    private static final int INVALID_TARGET_INDEX = 0;
    /**
     * Target ids. They also serve as Message.what values, so they must stay distinct from the
     * EVENT_ codes below.
     */
    protected static final int CHECK_SIM_PRESENT    = 1;
    protected static final int CHECK_MODEM_OFFLINE  = 2;
    protected static final int CHECK_MODEM_LOG      = 3;
    protected static final int CHECK_SAR_CONTROL    = 4;
    protected static final int CHECK_AIRPLANE_MODE = 5;
    protected static final int CHECK_GPS_STATE     = 6;

    /**
     * Reply codes for the asynchronous steps. The handler treats them as completions of
     * pendingTarget.
     */
    private static final int EVENT_SET_OPERATION_MODE_DONE = 100;
    private static final int EVENT_SAR_CONTROL_DONE = 103;

    private static final int SAR_BACKOFF_DISABLE = 1;

    /**
     * Each of these starts a run from the first target, as a check or as a recovery.
     */
    private static final int EVENT_DO_RECOVERY_CONDITIONS = 101;
    private static final int EVENT_DO_CHECK_CONDITIONS = 102;

    private static final String LOG_TAG = "PreConditionCheckService";
    /**
     * Read once when the class loads; it decides where the airplane target sits in the list.
     */
    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();

    protected static PreConditionCheckService _instance = null;
    private final Object lock = new Object();

    private Context mCtxt;
    /**
     * Prevents overlapping runs: check and recover do nothing while it is true. finishcheck or
     * quit clears it.
     */
    private Boolean isChecking = false;
    /**
     * Only one callback is held, and registering another replaces it.
     */
    private ConditionCheckCallback notifier = null;
    // used to execute tasks sequentially, avoid to block ui thread
    private HandlerThread workHandlerThread = null;

    /**
     * Created by start on the work thread's looper. check, recover and the asynchronous replies
     * all post to it.
     */
    private Handler       mAsyncEventsHandler;
    protected List<ConditionTarget>  targets = new ArrayList<>();
    private RfToolkitAgingHelper mRfToolkitAgingHelper;
    /**
     * The target waiting for an asynchronous reply, or -1 when none is waiting. pendingAction is 0
     * for a check and 1 for a recovery, matching msg.arg1.
     */
    private int pendingTarget = -1;
    private int pendingAction;
    private RebootModemService rebootServ;

    protected PreConditionCheckService(Context ctxt) {
        mCtxt = ctxt;
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(mCtxt);
        rebootServ = RebootModemService.getInstance(mCtxt);
    }

    /**
     * The list order is the run order. Example: on a non-MTK device, in a mode other than CLSS or
     * RSETEST and with the GPS feature defined, the order is GPS, SIM, airplane, SAR, modem
     * offline. On MTK the airplane target moves to the end.
     */
    public void initTarget(WizardMode mode) {
        Log.e(LOG_TAG, "init target with mode = " + mode);
        targets.clear();
        if(TestCaseManager.getInstance(mCtxt).featureDefined(PAAgingFeature.SWITCHOFF_GPS)) {
            Log.e(LOG_TAG, "add GPS in pre-conditions");
            targets.add(new GPSConditionTarget(CHECK_GPS_STATE,this, mCtxt));
        }
        if (mode != WizardMode.CLSS
                && mode != WizardMode.RSETEST) {
            targets.add(new ConditionTarget(CHECK_SIM_PRESENT,  this));
        }
        if(!IS_MTK_PLATFORM) {
            targets.add(new AirplaneConditionTarget(CHECK_AIRPLANE_MODE, this, mCtxt, mode));
        }
        targets.add(new ConditionTarget(CHECK_SAR_CONTROL,  this));
        targets.add(new ConditionTarget(CHECK_MODEM_OFFLINE,this));
        if(IS_MTK_PLATFORM) {
            targets.add(new AirplaneConditionTarget(CHECK_AIRPLANE_MODE, this, mCtxt, mode));
        }
    }

    /**
     * Returns the shared instance, which is created with the first context passed; later contexts
     * are ignored.
     */
    public static PreConditionCheckService getInstance (Context ctxt) {
        if (_instance == null) {
            _instance = new PreConditionCheckService(ctxt);
        }
        return _instance;
    }

    /**
     * Also starts the reboot service. The thread and handler are made only while no thread exists,
     * that is, on the first call or after quit.
     */
    public void start() {
        synchronized (lock) {
            rebootServ.start();
            if (workHandlerThread == null) {
                Log.d(LOG_TAG, "start thread ...");
                // start up work thread
                workHandlerThread = new HandlerThread("PreConditionCheck-thread");
                workHandlerThread.start();
                Looper looper = workHandlerThread.getLooper();
                if (looper != null) {
                    mAsyncEventsHandler = new EventHandler(looper);
                } else {
                    Log.e(LOG_TAG, "workThread looper is null!");
                }
            }
        }
    }

    /**
     * quitSafely lets messages that are already due be handled, but it drops delayed ones such as
     * a pending 500 ms check step. isChecking is reset so that a new run can begin after start is
     * called again.
     */
    public void quit() {
        synchronized (lock) {
            // shutdown work thread
            if (workHandlerThread != null) {
                Log.d(LOG_TAG, "quit thread ...");
                workHandlerThread.quitSafely();
                workHandlerThread = null;
                isChecking = false;
            }
            rebootServ.quit();
        }
    }

    /**
     * Ignored while a run is in progress, so a second call neither queues a run nor restarts one.
     */
    public void check() {
        synchronized (lock) {
            if (!isChecking) {
                isChecking = true;
                mAsyncEventsHandler.sendEmptyMessage(EVENT_DO_CHECK_CONDITIONS);
            }
        }
    }

    public void recover() {
        synchronized (lock) {
            if (!isChecking) {
                isChecking = true;
                mAsyncEventsHandler.sendEmptyMessage(EVENT_DO_RECOVERY_CONDITIONS);
            }
        }
    }

    /**
     * Called by the handler whenever a run ends.
     */
    private void finishcheck () {
        synchronized (lock) {
            isChecking = false;
        }
    }

    class EventHandler extends Handler {
        public EventHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            ConditionCheckStatus stat = ConditionCheckStatus.UNKNOWN;

            Log.d(LOG_TAG,"handle message = " + msg.what + ", action =" + msg.arg1 + ", pendingTarget=" + pendingTarget);

            int targetId = -1;
            int action = msg.arg1;
            if (msg.what == EVENT_DO_RECOVERY_CONDITIONS ||
                    msg.what == EVENT_DO_CHECK_CONDITIONS) {
                if (targets.size() > 0) {
                    Message m = obtainMessage(targets.get(0).targetId);
                    // arg1 carries the action through the whole chain: 0 for check, 1 for
                    // recovery.
                    m.arg1 = (msg.what == EVENT_DO_CHECK_CONDITIONS ? 0 : 1);
                    m.sendToTarget();
                } else {
                    Log.e(LOG_TAG,"no precondition targets!");
                    // With no targets, a placeholder is reported as PASS, so the callback still
                    // receives one result, and that result is flagged as the last.
                    ConditionTarget target = new ConditionTarget(INVALID_TARGET_INDEX,PreConditionCheckService.this);
                    notifyCallbacks(target,ConditionCheckStatus.PASS,
                            (msg.what == EVENT_DO_CHECK_CONDITIONS ? 0 : 1));
                    finishcheck();
                }
                return;
            } else if (msg.what == EVENT_SET_OPERATION_MODE_DONE ||
                    msg.what == EVENT_SAR_CONTROL_DONE) {
                Bundle b = msg.getData();
                stat = ConditionCheckStatus.FAIL;

                // A reply with no data or a nonzero result counts as FAIL; only result 0 is PASS.
                if(b != null && b.getInt("result") == 0) {
                    stat = ConditionCheckStatus.PASS;
                }
                ConditionTarget target = findTarget(pendingTarget);
                if (target != null) {
                    Log.d(LOG_TAG,(pendingAction == 0 ? "check  " : "recover ") + target.getTarget() + " return " + stat );
                    // Only a check records its status on the target; a recovery only reports it.
                    if (pendingAction == 0) {
                        target.setCheckStatus(stat);
                    }
                    notifyCallbacks(target,stat,pendingAction);
                } else {
                    Log.e(LOG_TAG," target is null!");
                }
                // The chain resumes from the pending target with its stored action, because the
                // reply message was obtained with only its what set.
                targetId  = pendingTarget;
                action  = pendingAction;
                pendingTarget = -1;
            } else {
                targetId = msg.what;
                ConditionTarget target = findTarget(msg.what);
                if (target != null) {
                    // PENDING means an asynchronous request was sent, and its reply comes back
                    // later as an EVENT_ code. If no target has this id, stat stays UNKNOWN and
                    // the run ends.
                    stat = (msg.arg1 == 0 ? target.docheck() : target.dorecovery());

                    // if it is async event result, don't do notify callback ...
                    if (stat == ConditionCheckStatus.FAIL
                            || stat == ConditionCheckStatus.PASS ) {
                        notifyCallbacks(target,stat,action);
                    }
                }
            }
            // Example with targets [SIM, SAR, modem] in a check run: SIM passes, so SAR is posted
            // 500 ms later and returns PENDING. The handler then waits, and when the SAR reply
            // passes, the modem target is posted. Recovery steps are posted without the delay.
            if (stat == ConditionCheckStatus.PASS) {
                ConditionTarget target = findNextTarget(targetId);
                if (target != null) {
                    Message m = obtainMessage(target.targetId);
                    m.arg1 = action;
                    if (action == 0 ) {
                        sendMessageDelayed(m,500);
                    } else {
                        sendMessage(m);
                    }
                } else {
                    finishcheck();
                }
            } else if (stat != ConditionCheckStatus.PENDING) {
                finishcheck();
            }
        }
    };

    /**
     * Uses the target's own error string when it is non-empty. Otherwise the code is chosen by id,
     * and every id without its own entry gets ERROR_NO_DEFAULT.
     */
    private static String lookupErrNumber(ConditionTarget target) {
        String errNo = null;

        if (target.getErr() != null && target.getErr().length() > 0) {
            errNo = target.getErr();
        } else {
            switch (target.targetId) {
                case CHECK_SIM_PRESENT:
                    errNo = ERROR_NO_SIMPRESENT;
                    break;
                case CHECK_MODEM_OFFLINE:
                    errNo = ERROR_NO_MODEMSTATE;
                    break;
                case INVALID_TARGET_INDEX:
                default:
                    errNo = ERROR_NO_DEFAULT;
                    break;
            }
        }
        return errNo;
    }

    /**
     * Nothing is sent when no callback is registered. desc gives position, total, name and status.
     * For example, the second of four targets passing gives 2/4, then its getTarget() text, a
     * colon and PASS. The placeholder reported for an empty list gives 0/0, because indexOf
     * returns -1.
     */
    private void notifyCallbacks(ConditionTarget target, ConditionCheckStatus stat, int action) {
        if (notifier != null) {
            int cnt = findTargetIndex(target);
            String desc = String.format("%d/%d",cnt, targets.size()) + " " + target.getTarget()
                            + ":" + stat;

            ConditionDetails data = new ConditionDetails(action,
                    stat,
                    desc,
                    target.getTarget(),
                    lookupErrNumber(target));
            // quit is flagged when the reported target is, by identity, the last one in the list,
            // or when the list is empty (the one report of a check with no targets).
            if (targets.isEmpty() || target == targets.get(targets.size() - 1)) {
                data.quit = true;
            }
            notifier.notifyConditionStat(data);
        }
    }

    /**
     * Returns the first target with this id, or null if there is none.
     */
    private ConditionTarget findTarget(int targetId) {
        ConditionTarget target = null;
        for (ConditionTarget t : targets) {
            if (t.targetId == targetId) {
                return t;
            }
        }
        return target;
    }

    /**
     * One-based position, or 0 when the target is not in the list.
     */
    private int findTargetIndex(ConditionTarget target) {
        return (targets != null ? targets.indexOf(target) + 1:0);
    }

    /**
     * Returns null when the id is absent or belongs to the last target; the handler then ends the
     * run.
     */
    private ConditionTarget findNextTarget(int targetId) {
        ConditionTarget target = null;
        for (int i = 0; i < targets.size(); i++) {
            ConditionTarget t = targets.get(i);
            if (t.targetId == targetId && i + 1 < targets.size()) {
                target = targets.get(i + 1);
                break;
            }
        }
        return target;
    }

    @Override
    public ConditionCheckStatus docheck(int targetId) {
        ConditionCheckStatus ret = ConditionCheckStatus.FAIL;
        switch (targetId) {
            case CHECK_MODEM_LOG:
                break;
            case CHECK_SAR_CONTROL:
                EngineerRfSTSManager.getInstance(-1).setSarControlState(SAR_BACKOFF_DISABLE,
                        mAsyncEventsHandler.obtainMessage(EVENT_SAR_CONTROL_DONE));
                pendingTarget = targetId;
                pendingAction = 0;
                ret = ConditionCheckStatus.PENDING;
                break;
            case CHECK_MODEM_OFFLINE:
                rebootServ.enterTestMode(mAsyncEventsHandler.obtainMessage(EVENT_SET_OPERATION_MODE_DONE));
                pendingTarget = targetId;
                pendingAction = 0;
                ret = ConditionCheckStatus.PENDING;
                break;
            case CHECK_SIM_PRESENT:
                TelephonyManager telephonyManager = (TelephonyManager) mCtxt.getSystemService(Context.TELEPHONY_SERVICE);
                boolean mSim1Exists = telephonyManager.hasIccCard(0);
                boolean mSim2Exists = telephonyManager.hasIccCard(1);

                Log.d(LOG_TAG, "mSim1Exists=" + mSim1Exists + ", mSim2Exists="+ mSim2Exists);
                if (mSim1Exists || mSim2Exists) {
                    ret = ConditionCheckStatus.FAIL;
                } else {
                    // no sim card
                    ret = ConditionCheckStatus.PASS;
                }
                break;
        }
        Log.d(LOG_TAG, "docheck  " + getName(targetId) + " return " + ret);
        return ret;
    }

    @Override
    public ConditionCheckStatus dorecovery(int targetId) {
        ConditionCheckStatus ret = ConditionCheckStatus.FAIL;
        switch (targetId) {
            case CHECK_MODEM_LOG:
                break;
            case CHECK_SIM_PRESENT:
                // nothing to do for recovery
                ret = ConditionCheckStatus.PASS;
                break;
            case CHECK_SAR_CONTROL:
                ret = ConditionCheckStatus.PASS;
                break;
            case CHECK_MODEM_OFFLINE:
                rebootServ.quiteTestMode(mAsyncEventsHandler.obtainMessage(EVENT_SET_OPERATION_MODE_DONE));
                pendingTarget = targetId;
                pendingAction = 1;
                ret = ConditionCheckStatus.PENDING;
                break;
        }
        Log.d(LOG_TAG,"dorecovery  " + getName(targetId) + " return " + ret);
        return ret;
    }

    @Override
    public String getName(int targetId) {
        String n = "Unknown";
        switch (targetId) {
            case CHECK_MODEM_LOG:
                n = "Modem Log";
                break;
            case CHECK_SAR_CONTROL:
                n = "SAR";
                break;
            case CHECK_MODEM_OFFLINE:
                n = "Modem status";
                break;
            case CHECK_SIM_PRESENT:
                n = "Sim card";
                break;
        }
        return n;
    }

    public void registerCallback(ConditionCheckCallback cb) {
        notifier = cb;
    }

    /**
     * Clears the callback whatever cb is passed.
     */
    public void unregisterCallback(ConditionCheckCallback cb) {
        notifier = null;
    }
}
