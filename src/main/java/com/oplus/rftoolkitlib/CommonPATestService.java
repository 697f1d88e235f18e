/*
 * Runs PA transmit tests one at a time on a dedicated worker looper. Callers queue a test case and
 * a reply Message under a fresh token, and the EventHandler steps through TX on, an optional timed
 * power read, TX off and finalize, replying with a copy of the result. The request and callback
 * maps are shared between caller threads and the worker and are guarded by lock. start() must run
 * before any request, because requests post to the handler it creates. Termination requests steer
 * the worker toward TX off or finalize and then complete the queued terminate callbacks, and an
 * on-demand TX measurement is served only while a test holds TX on.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTxState;
import com.oplus.rftoolkitlib.enumtype.TestState;
import com.oplus.rftoolkitlib.util.FakeOEMhookRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonPATestService {

    private final String LOG_TAG = "CommonPATestService";

    /**
     * One shared instance, created lazily by getInstance from the first caller's Context.
     */
    private static CommonPATestService _instance = null;
    /**
     * Guards workHandlerThread, both maps, terminatingCallbacks and txMeasureCb, which are touched
     * from caller threads and from the worker thread.
     */
    protected final Object lock = new Object();
    protected final int MAX_TOKEN = 65535;
    protected HandlerThread workHandlerThread = null;
    /**
     * Maps a token to the reply Message of a queued test; an entry is removed when its reply is
     * sent or its test finalizes.
     */
    protected HashMap<Integer, Message> responseCallbackMap = new HashMap<Integer, Message>();
    /**
     * Maps a token to its pending test case; after each finalize the worker picks the next test
     * from here, so it holds every test that has not finished yet.
     */
    protected HashMap<Integer, PATestCase> requestTestMap  = new HashMap<Integer, PATestCase>();
    /**
     * Turns a case duration in seconds into the millisecond delay passed to
     * sendEmptyMessageDelayed.
     */
    protected final int THOUSAND = 1000;
    protected final int MSG_SET_TX_ON_REQ = 1;
    protected final int MSG_SET_TX_ON_DONE = 2;
    protected final int MSG_TEST_TX_POWER_REQ = 3;
    protected final int MSG_TEST_TX_POWER_DONE = 4;
    protected final int MSG_WAKE_WORK_THREAD = 5;
    protected final int MSG_SET_TX_OFF_REQ = 6;
    protected final int MSG_SET_TX_OFF_DONE = 7;
    protected final int MSG_FINALIZE_TEST = 8;
    protected final int MSG_TERMINATE_TEST = 9;
    protected final int MSG_TX_MEASURE_REQUEST = 100;
    protected final int MSG_TX_MEASURE_FINISH = 101;

    /**
     * Reply messages from terminateTest callers; they are sent and cleared together once
     * termination completes.
     */
    protected ArrayList<Message> terminatingCallbacks = new ArrayList<Message>();
    protected int mToken = 0;

    protected Strategy strategy;

    protected Handler mAsyncEventsHandler;
    protected Context mCtxt;
    /**
     * The one pending reply for an on-demand TX measurement; a later requireTxMeasure replaces it,
     * and it is cleared once sent.
     */
    protected Message txMeasureCb;
    protected RfToolkitAgingHelper mRfToolkitAgingHelper;

    /**
     * Tokens cycle through 0..65535: after 65535 the next call yields 0, so a token never equals
     * INVALID_TOKEN (-1). This method synchronizes on the instance, not on lock.
     */
    protected synchronized int getToken() {
        mToken += 1;
        if (mToken > MAX_TOKEN) {
            mToken = 0;
        }
        return mToken;
    }

    /**
     * quitSafely lets messages that are already due run before the looper stops; clearing the
     * field lets a later start() create a new thread.
     */
    public void quit() {
        synchronized(lock) {
            if (workHandlerThread != null) {
                Log.d(LOG_TAG, "quit ...");
                workHandlerThread.quitSafely();
                workHandlerThread = null;
            }
        }
    }

    /**
     * A second call while the thread exists does nothing. The handler is bound to the new thread's
     * looper, so all EventHandler work runs on that thread.
     */
    public void start() {
        synchronized(lock) {
            if (workHandlerThread == null) {
                Log.d(LOG_TAG, "start ...");
                workHandlerThread = new HandlerThread("CommonPATest-thread");
                workHandlerThread.start();
                mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
            }
        }
    }

    /**
     * Called by the worker when a termination ends or when a terminate arrives with nothing under
     * test; each callback is sent once, and the list is then emptied.
     */
    protected void notifyTerminatingDone() {
        synchronized (lock) {
            for (Message cb: terminatingCallbacks) {
                cb.sendToTarget();
            }
            terminatingCallbacks.clear();
        }
    }

    /**
     * Later calls return the existing instance and ignore their Context.
     */
    public static CommonPATestService getInstance(Context ctxt) {
        if (_instance == null) {
            _instance = new CommonPATestService(ctxt);
        }
        return _instance;
    }

    protected CommonPATestService(Context ctxt) {
        mCtxt = ctxt;
        // The aging helper serves the on-demand TX measurement path.
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(mCtxt);
    }

    /**
     * Polls up to 10 times at 20 ms intervals and returns as soon as no message of the given type
     * is queued. After about 200 ms, or on interrupt, it only logs, so the caller goes on either
     * way.
     */
    private void msgChecker(Handler eventHandler, int msg) {
        final int checkInterval = 20;
        final int retries = 10;
        int loops = retries;

        while (loops-- > 0) {
            try {
                if (eventHandler.hasMessages(msg)) {
                    Thread.sleep(checkInterval);
                } else {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "msgChecker exception");
                break;
            }
        }

        Log.d(LOG_TAG, "msgChecker: msg" + msg + " delay exceeds " + (checkInterval * retries) + "ms");
    }

    /**
     * Registers the case and callback under a new token and wakes the worker with that token. If a
     * test is already running, the wake only logs, and the entry waits in requestTestMap until a
     * finalize wakes the worker again. The callback later receives a PATestResult copy in obj.
     */
    public void requireTest(PATestCase item, Message callback) {
        Log.d(LOG_TAG, "requireTest " + item);
        int token = getToken();

        // Gives an earlier wake message up to about 200 ms to be handled before another one is
        // posted.
        msgChecker(mAsyncEventsHandler, MSG_WAKE_WORK_THREAD);

        synchronized(lock) {
            // Both maps are filled before the wake is posted, so the worker finds the entry when
            // it reads the token.
            responseCallbackMap.put(token, callback);
            requestTestMap.put(token, item);
        }

        Message msg = mAsyncEventsHandler.obtainMessage(MSG_WAKE_WORK_THREAD);
        msg.arg1 = token;
        msg.sendToTarget();
    }

    /**
     * Same flow as the two-argument form, but it also overwrites the shared strategy field, which
     * affects every later reader of that field.
     */
    public void requireTest(PATestCase item, Message callback, Strategy strategy) {
        Log.d(LOG_TAG, "requireTest " + item);
        int token = getToken();
        this.strategy = strategy;

        msgChecker(mAsyncEventsHandler, MSG_WAKE_WORK_THREAD);

        synchronized(lock) {
            responseCallbackMap.put(token, callback);
            requestTestMap.put(token, item);
        }

        Message msg = mAsyncEventsHandler.obtainMessage(MSG_WAKE_WORK_THREAD);
        msg.arg1 = token;
        msg.sendToTarget();
    }

    /**
     * The token is only passed as arg1. The stored callback is answered through notifyTxMeasure,
     * with power in arg1 and the error code in arg2.
     */
    public void requireTxMeasure(Message callback) {
        Log.d(LOG_TAG, "requireTxMeasure");
        int token = getToken();

        synchronized (lock) {
            txMeasureCb = callback;
        }

        Message msg = mAsyncEventsHandler.obtainMessage(MSG_TX_MEASURE_REQUEST);
        msg.arg1 = token;
        msg.sendToTarget();
    }

    /**
     * Power is in dB*100, as the worker logs it. An error code of -1 with power 0 is sent when TX
     * is not in WAITING or when the radio returns no data.
     */
    protected void notifyTxMeasure(int errorcode , int power) {
        synchronized(lock) {
            if (txMeasureCb != null) {
                txMeasureCb.arg1 = power;
                txMeasureCb.arg2 = errorcode;
                txMeasureCb.sendToTarget();

                txMeasureCb = null;
            }
        }
    }

    /**
     * The callback is queued and sent when termination completes; MSG_TERMINATE_TEST is posted
     * even when the callback is null.
     */
    public void terminateTest(Message callback) {
        Log.d(LOG_TAG, "finalizeTest ...");

        if (callback != null) {
            synchronized(lock) {
                terminatingCallbacks.add(callback);
            }
        }

        mAsyncEventsHandler.obtainMessage(MSG_TERMINATE_TEST).sendToTarget();
    }

    /**
     * Sends the terminate through FakeOEMhookRequestHelper. Any object the helper attaches as
     * msg.obj is kept as syncRequest and completed by notifySyncRequest when termination ends.
     */
    public void terminateTestsync() {
        FakeOEMhookRequestHelper.sendRequest(mAsyncEventsHandler, MSG_TERMINATE_TEST, null);
    }

    /**
     * Runs on the worker looper. Only current_token is under test at a time. testRes is cleared
     * when the next test switches TX on, so callbacks get a copy of it.
     */
    public class EventHandler extends CommonTestHandler {
        /**
         * Collects the error code and power of the current test; it is reset when TX is switched
         * on.
         */
        protected PATestResult testRes = new PATestResult();

        public EventHandler(Looper loop) {
            super(loop);
        }

        /**
         * Callers add requests from other threads under lock, so the worker reads them under it too.
         */
        protected PATestCase currentCase() {
            synchronized (lock) {
                return requestTestMap.get(current_token);
            }
        }

        /**
         * Normal path: WAKE, TX_ON_REQ, TX_ON_DONE, then after duration seconds TEST_TX_POWER_REQ
         * and TEST_TX_POWER_DONE, then 100 ms later TX_OFF_REQ and TX_OFF_DONE, then FINALIZE,
         * which wakes the worker again if tests remain.
         */
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what + ", arg1 = " + msg.arg1 + ", state=" + state + ", terminating=" + isTerminating);
            switch (msg.what) {
                case MSG_WAKE_WORK_THREAD: {
                    synchronized (lock) {
                        // A test starts only when none is current; otherwise the request stays
                        // queued in the maps.
                        if (current_token == INVALID_TOKEN) {
                            // An INVALID_TOKEN wake comes from finalize and takes whichever entry
                            // the HashMap iterator yields first, so queued tests do not
                            // necessarily run in request order.
                            if (msg.arg1 == INVALID_TOKEN) {
                                Iterator it = requestTestMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<Integer,PATestCase> entry = (Map.Entry<Integer,PATestCase>)it.next();
                                    current_token = entry.getKey();
                                    break;
                                }
                            } else {
                                // A fresh request from requireTest clears any leftover termination
                                // flag so that the new test runs.
                                isTerminating = false;
                                current_token = msg.arg1;
                            }
                            Log.d(LOG_TAG, "update current token to " + current_token + " ," + requestTestMap.get(current_token));
                            // With an empty map the token stays INVALID_TOKEN and nothing is
                            // posted.
                            if (current_token != INVALID_TOKEN) {
                                if (!isTerminating) {
                                    this.sendEmptyMessage(MSG_SET_TX_ON_REQ);
                                } else {
                                    Log.d(LOG_TAG, "terminating the case.");
                                    // While terminating, the chosen case goes straight to finalize
                                    // without TX on; its callback is dropped and the terminate
                                    // callbacks are completed.
                                    this.sendEmptyMessage(MSG_FINALIZE_TEST);
                                }
                            }
                        } else {
                            Log.d(LOG_TAG, "still in test now ... item =" + requestTestMap.get(current_token));
                        }
                    }

                    break;
                }

                case MSG_SET_TX_ON_REQ: {
                    if (!isTerminating) {
                        // Reset before TX on so that the previous test's error code and power are
                        // not carried over; earlier callers already hold copies.
                        testRes.clear();
                        PATestCase item = currentCase();
                        Log.d(LOG_TAG, "start tx on with item = " + item);
                        Message m = this.obtainMessage(MSG_SET_TX_ON_DONE);
                        // The reply comes back as MSG_SET_TX_ON_DONE, whose data bundle carries
                        // "result", with 0 meaning success.
                        STSTimeoutHandler stsHandler = new STSTimeoutHandler(mCtxt);
                        stsHandler.setRfTxInfo(item, RadioTxState.ON.value, m);
                        // State moves to PA_ON as soon as the request is issued, before the radio
                        // replies.
                        transState(TestState.PA_ON);
                    } else {
                        Log.d(LOG_TAG, "terminating the case.");
                        this.sendEmptyMessage(MSG_FINALIZE_TEST);
                    }
                    break;
                }

                case MSG_SET_TX_ON_DONE: {
                    Bundle data = msg.getData();
                    // With no data no follow-up message is posted, and current_token stays set.
                    if (data == null) return;
                    int result = data.getInt("result");
                    testRes.errorCode = result;

                    if (result == 0) {
                        if (!isTerminating) {
                            int d = currentCase().duration;
                            // For example, a duration of 5 schedules the power read 5000 ms later
                            // while TX stays on. A duration of 0 or less replies at once with TX
                            // still on and no power read, and the test stays current in WAITING
                            // until a terminate turns TX off.
                            if ( d > 0) {
                                this.sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ,  d*THOUSAND);
                            } else {
                                synchronized(lock) {
                                    Message writeBack = responseCallbackMap.remove(current_token);
                                    if (writeBack != null) {
                                        writeBack.obj = new PATestResult(testRes);
                                        writeBack.sendToTarget();
                                    }
                                }
                            }

                            // WAITING is the only state in which requireTxMeasure is served and in
                            // which a terminate cancels the pending power read and turns TX off.
                            transState(TestState.WAITING);
                        } else {
                            Log.d(LOG_TAG, "terminating the case.");
                            // A terminate that arrived during TX on switches TX back off before
                            // finalizing.
                            this.sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                        }

                    } else {
                        Log.e(LOG_TAG, "setting tx on is failed!");
                        // On failure TX off is skipped and the test finalizes, replying with the
                        // failing code in errorCode.
                        this.sendEmptyMessage(MSG_FINALIZE_TEST);
                    }
                    break;
                }

                case MSG_TEST_TX_POWER_REQ: {
                    // A terminate in WAITING already removes this message and schedules TX off, so
                    // a read that still arrives while terminating is dropped.
                    if (!isTerminating) {
                        transState(TestState.MEASURING);

                        PATestCase item = currentCase();
                        Log.d(LOG_TAG, "test tx power with item  =" + item);
                        Message mm = this.obtainMessage(MSG_TEST_TX_POWER_DONE);
                        STSTimeoutHandler stsHandler = new STSTimeoutHandler(mCtxt);
                        stsHandler.getTxAdc(item, mm);
                    } else {
                        Log.e(LOG_TAG, "ignore MSG_TEST_TX_POWER_REQ while terminating.");
                    }
                    break;
                }

                case MSG_TEST_TX_POWER_DONE: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }

                    int result = data.getInt("result");
                    if (result == 0) {
                        // Power in dB*100, for example 2350 for 23.5 dB.
                        int power = data.getInt("keyInt");
                        Log.e(LOG_TAG, "Measured power is " + power + "(db*100)");
                        testRes.power = power;
                    } else {
                        testRes.errorCode = result;
                        Log.e(LOG_TAG, "tx measure is failed!");
                    }

                    // TX off follows 100 ms later, whether the read succeeded or failed.
                    sendEmptyMessageDelayed(MSG_SET_TX_OFF_REQ, 100);
                    break;
                }

                case MSG_SET_TX_OFF_REQ: {
                    // Reached both from a normal read and from termination, so it does not check
                    // isTerminating.
                    transState(TestState.PA_OFF);
                    PATestCase item = currentCase();
                    Log.d(LOG_TAG, "set tx off with item  =" + item);
                    Message m = this.obtainMessage(MSG_SET_TX_OFF_DONE);
                    STSTimeoutHandler stsHandler = new STSTimeoutHandler(mCtxt);
                    stsHandler.setRfTxInfo(item, RadioTxState.OFF.value, m);

                    break;
                }

                case MSG_SET_TX_OFF_DONE: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }
                    int result = data.getInt("result");
                    // errorCode is overwritten only when TX off fails, so an earlier error is kept
                    // otherwise.
                    if (result != 0) {
                        testRes.errorCode = result;
                        Log.e(LOG_TAG, "setting tx off is failed!");
                    }

                    // Finalize always follows, whatever the TX-off result.
                    sendEmptyMessage(MSG_FINALIZE_TEST); 
                    break;
                }

                // The entry is removed and the token cleared under lock before any callback runs.
                // While terminating, the test callback is dropped and the terminate callbacks and
                // sync request are completed instead, which ends the termination.
                case MSG_FINALIZE_TEST: {
                    Log.d(LOG_TAG, "The test finishes: " + currentCase() + ", result =" + testRes);
                    Message writeBack;
                    synchronized(lock) {
                        writeBack = responseCallbackMap.remove(current_token);
                        requestTestMap.remove(current_token);
                        current_token = INVALID_TOKEN;
                    }

                    // writeBack is also null when the reply was already sent at TX on for a zero
                    // duration; that case takes the else branch too.
                    if (!isTerminating && writeBack != null) {
                        writeBack.obj = new PATestResult(testRes);
                        writeBack.sendToTarget();
                    } else {
                        notifyTerminatingDone();
                        notifySyncRequest();
                        isTerminating = false;
                    }

                    transState(TestState.INIT);
                    // Any remaining queued test restarts the cycle through an INVALID_TOKEN wake,
                    // which picks one from the map.
                    if (!requestTestMap.isEmpty()) {
                        Message m = this.obtainMessage(MSG_WAKE_WORK_THREAD);
                        m.arg1 = INVALID_TOKEN;
                        m.sendToTarget();
                    }
                    break;
                }

                case MSG_TERMINATE_TEST: {
                    // The flag stays set until a finalize completes the termination or a new
                    // requireTest clears it.
                    isTerminating = true;
                    Log.d(LOG_TAG, "terminate pending test with userobj=" + msg.obj);
                    if (msg.obj != null) {
                        // Keeps the sync request object for notifySyncRequest.
                        syncRequest = msg.obj;
                    }

                    // In WAITING the pending power read is cancelled and TX is turned off, ending
                    // in finalize. In INIT nothing runs, so the callbacks complete now. In PA_ON,
                    // MEASURING or PA_OFF, the reply to the step in flight sees the flag and leads
                    // to TX off or finalize.
                    if (state == TestState.WAITING) {
                        this.removeMessages(MSG_TEST_TX_POWER_REQ);
                        sendEmptyMessage(MSG_SET_TX_OFF_REQ); 
                    } else if (state == TestState.INIT) {
                        notifyTerminatingDone();
                        notifySyncRequest();
                    }
                    break;
                }

                case MSG_TX_MEASURE_REQUEST: {
                    // Only served while a test holds TX on after a successful TX on.
                    if (state != TestState.WAITING) {
                        Log.d(LOG_TAG, "require tx measure not in waiting state!");
                        notifyTxMeasure(-1, 0);
                        break;
                    }

                    PATestCase item = currentCase();
                    Log.d(LOG_TAG, "read tx power with item  =" + item);
                    Message mm = this.obtainMessage(MSG_TX_MEASURE_FINISH);
                    // Read through the aging helper rather than STSTimeoutHandler; the reply
                    // arrives as MSG_TX_MEASURE_FINISH.
                    mRfToolkitAgingHelper.getTxAdc(item, mm);
                    break;
                }

                case MSG_TX_MEASURE_FINISH: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        // An error code of -1 with power 0 signals missing data, the same reply as
                        // the wrong-state case.
                        notifyTxMeasure(-1, 0);
                    } else {
                        int result = data.getInt("result");
                        if (result == 0) {
                            int power = data.getInt("keyInt");
                            Log.e(LOG_TAG, "Measured power is " + power + "(db*100)");
                            notifyTxMeasure(0, power);
                        } else {
                            Log.e(LOG_TAG, "tx measure is failed!");
                            notifyTxMeasure(result, 0);
                        }
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }

}
