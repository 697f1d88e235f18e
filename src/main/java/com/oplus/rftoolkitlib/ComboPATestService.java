/*
 * Runs combo PA transmit tests one at a time on a worker thread, as a message-driven state
 * machine. requireTest files a request and its reply Message under a token, then wakes the worker.
 * The worker switches TX on for the combo, waits the combo's duration, measures TX power band by
 * band, switches TX off and sends the collected results to the reply Message. The request maps and
 * terminating callbacks are shared with caller threads and guarded by lock. start must run before
 * any request or terminate call, because it creates the handler they post to.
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

public class ComboPATestService {
    private static final String LOG_TAG="ComboPATestService";
    private static ComboPATestService instance = null;
    /**
     * Tokens run 1 to 65535 and then wrap to 0, so they never equal -1, which the worker uses for
     * both "no request" and "pick any pending request".
     */
    private static final int MAX_TOKEN = 0xffff;
    private static final int THOUSAND = 1000;
    private static final int MSG_SET_TX_ON_REQ = 1;
    private static final int MSG_SET_TX_ON_DONE = 2;
    private static final int MSG_TEST_TX_POWER_REQ = 3;
    private static final int MSG_TEST_TX_POWER_DONE = 4;
    private static final int MSG_WAKE_WORK_THREAD = 5;
    private static final int MSG_SET_TX_OFF_REQ = 6;
    private static final int MSG_SET_TX_OFF_DONE = 7;
    private static final int MSG_FINALIZE_TEST = 8;
    private static final int MSG_TERMINATE_TEST = 9;

    private RfToolkitAgingHelper mRfToolkitAgingHelper;

    private final Object lock = new Object();
    private Context mCtxt;
    private Handler mAsyncEventsHandler;
    private int mToken = 0;

    private HandlerThread workHandlerThread = null;

    /**
     * Both maps share one token key, and an entry leaves them only in MSG_FINALIZE_TEST.
     */
    private HashMap<Integer, Message> responseCallbackMap = new HashMap<>();

    private HashMap<Integer, ComboPATestCase> requestTestMap = new HashMap<>();

    /**
     * Reply Messages from terminateTest; each is sent once when termination completes, then the
     * list is cleared.
     */
    private ArrayList<Message> terminatingCallbacks = new ArrayList<>();

    private synchronized int getToken() {
        if (++mToken > MAX_TOKEN) {
            mToken = 0;
        }
        return mToken;
    }

    private ComboPATestService(Context context) {
        mCtxt = context;
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(context);
    }

    /**
     * quitSafely lets messages that are already due run but drops delayed ones, such as a
     * scheduled power measurement. mAsyncEventsHandler still points at the old looper, so posts
     * made before the next start are lost.
     */
    public void quit() {
        synchronized (lock) {
            if (workHandlerThread != null) {
                Log.d(LOG_TAG, "quit ...");
                workHandlerThread.quitSafely();
                workHandlerThread = null;
            }
        }
    }

    /**
     * Only the first call after construction or quit creates the thread and handler; repeated
     * calls do nothing.
     */
    public void start() {
        synchronized (lock) {
            if (workHandlerThread == null) {
                Log.d(LOG_TAG, "start ...");
                workHandlerThread = new HandlerThread("CommonPATest-thread");
                workHandlerThread.start();
                mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
            }
        }

    }

    public static ComboPATestService getInstance(Context context) {
        if (instance == null) {
              instance = new ComboPATestService(context);
        }
        return instance;
    }

    /**
     * The map entries are written before the wake is sent, so the worker finds the request when it
     * handles the wake. If a test is already running, the request waits in the maps until the
     * current one finalizes.
     */
    public void requireTest(ComboPATestCase t, Message m) {
        Log.d(LOG_TAG, "requireTest " + t);
        int tok = getToken();
        synchronized (lock) {
            responseCallbackMap.put(tok, m);
            requestTestMap.put(tok, t);
        }
        Message wakeMsg = mAsyncEventsHandler.obtainMessage(MSG_WAKE_WORK_THREAD);
        wakeMsg.arg1 = tok;
        wakeMsg.sendToTarget();
    }

    /**
     * m, if given, is sent once termination finishes on the worker thread.
     */
    public void terminateTest(Message m) {
        Log.d(LOG_TAG, "finalizeTest ...");
        if (m!= null) {
            synchronized (lock) {
                terminatingCallbacks.add(m);
            }
        }
        Message fn = mAsyncEventsHandler.obtainMessage(MSG_TERMINATE_TEST);
        fn.sendToTarget();
    }

    /**
     * Uses the same MSG_TERMINATE_TEST; on the worker, any non-null msg.obj becomes syncRequest
     * and is answered through notifySyncRequest when termination completes.
     */
    public void terminateTestsync() {
        FakeOEMhookRequestHelper.sendRequest(mAsyncEventsHandler, MSG_TERMINATE_TEST, null);
    }

    private void notifyTerminatingDone() {
        synchronized (lock) {
            for (Message m: terminatingCallbacks) {
                m.sendToTarget();
            }
            terminatingCallbacks.clear();
        }
    }

    class EventHandler extends CommonTestHandler {
        /**
         * Holds one result per band of the running combo, indexed by curComboIndex and rebuilt by
         * initResult when TX is switched on.
         */
        private ArrayList<PATestResult> testRes = new ArrayList<>();
        private int curComboIndex = 0;
        public EventHandler(Looper l) {
            super(l);
        }

        private void initResult(int n) {
            testRes.clear();
            curComboIndex = 0;
            for (int i = 0; i < n; ++i) {
                testRes.add(new PATestResult());
            }
        }

        /**
         * Callers add requests from other threads under lock, so the worker reads them under it too.
         */
        private ComboPATestCase currentCase() {
            synchronized (lock) {
                return requestTestMap.get(current_token);
            }
        }

        /**
         * Overwrites every band's error code with val but leaves any measured power in place.
         */
        private void setResult(int val) {
            for (PATestResult pr: testRes) {
                pr.errorCode = val;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what + ", arg1 = " + msg.arg1 + ", state="+ state);
            switch(msg.what) {
                // arg1 is either a token from requireTest or -1 from MSG_FINALIZE_TEST. A token
                // wake clears isTerminating and starts that request. A -1 wake takes whichever
                // entry the HashMap iterates first, not necessarily the oldest, and leaves
                // isTerminating as it is, so requests picked up after a terminate are finalized
                // without running. With no pending entry the worker stays idle.
                case MSG_WAKE_WORK_THREAD:
                    synchronized (lock) {
                        if (current_token == -1) {
                            if(msg.arg1 == -1) {
                                Iterator iter = requestTestMap.entrySet().iterator();
                                if (iter.hasNext()) {
                                    Map.Entry<Integer, ComboPATestCase> entry = (Map.Entry<Integer, ComboPATestCase>) iter.next();
                                    current_token = entry.getKey();
                                }
                            } else {
                                isTerminating = false;
                                current_token = msg.arg1;
                            }
                            Log.d(LOG_TAG, "update current token to " + current_token + " ," + requestTestMap.get(current_token));
                            if (current_token != -1) {
                                if (!isTerminating) {
                                    sendEmptyMessage(MSG_SET_TX_ON_REQ);
                                } else {
                                    Log.d(LOG_TAG, "terminating the case.");
                                    sendEmptyMessage(MSG_FINALIZE_TEST);
                                }
                            }
                        } else {
                            // The woken request stays in the maps and is picked up by the -1 wake
                            // after finalize.
                            Log.d(LOG_TAG, "still in test now ... item =" + requestTestMap.get(current_token));
                        }
                    }
                    break;
                // Switches TX on for all bands in one call, then sizes testRes to the band count
                // and resets curComboIndex.
                case MSG_SET_TX_ON_REQ:
                    if (!isTerminating) {
                        ComboPATestCase item = currentCase();
                        Log.d(LOG_TAG, "start tx on with item = " + item);
                        Message m2 = obtainMessage(MSG_SET_TX_ON_DONE);
                        mRfToolkitAgingHelper.setComboRfTxInfo(item, RadioTxState.ON.value, m2);
                        transState(TestState.PA_ON);
                        initResult(item.getBandCount());
                    } else {
                        Log.d(LOG_TAG, "terminating the case.");
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    }
                    break;
                case MSG_SET_TX_ON_DONE:
                    Bundle data = msg.getData();
                    if (data == null) {
                        //nothing we can do here if we failed to get the result from the oem hook
                        return;
                    }
                    int result = data.getInt("result");
                    setResult(result);
                    // A failed TX on copies its code to every band and ends the test without a
                    // TX-off step.
                    if (result != 0) {
                        Log.e(LOG_TAG, "setting tx on is failed!");
                        // finish this test
                        sendEmptyMessage(MSG_FINALIZE_TEST);
                    } else {
                        // The duration is taken in seconds: a duration of 5 delays the first
                        // measurement by 5 * THOUSAND = 5000 ms. If termination arrived while TX
                        // was switching on, TX is switched off at once instead.
                        if (!isTerminating) {
                            // wait and do next
                            sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ, currentCase().getDuration()* THOUSAND );
                            transState(TestState.WAITING);
                        } else {
                            Log.d(LOG_TAG, "terminating the case.");
                            sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                        }
                    }
                    break;
                // Measures one band per visit. Once curComboIndex reaches the band count, TX off
                // is scheduled 100 ms later. The request is ignored while terminating, because
                // MSG_TERMINATE_TEST has already removed pending requests and sent TX off.
                case MSG_TEST_TX_POWER_REQ:
                    if (!isTerminating) {
                        ComboPATestCase item = currentCase();
                        if (curComboIndex < item.getBandCount()) {
                            Log.d(LOG_TAG, "test tx power with item  =" + item + ", curComboIndex=" + curComboIndex + ", testRes size=" + testRes.size());
                            transState(TestState.MEASURING);
                            Message m2 = this.obtainMessage(MSG_TEST_TX_POWER_DONE);
                            mRfToolkitAgingHelper.getComboTxAdc(item.combo.get(curComboIndex), m2);
                        } else {
                            //execute tx off here.
                            curComboIndex = 0;
                            sendEmptyMessageDelayed(MSG_SET_TX_OFF_REQ, 100);
                        }
                    } else {
                        Log.e(LOG_TAG, "ignore MSG_TEST_TX_POWER_REQ while terminating.");
                    }
                    break;
                case MSG_TEST_TX_POWER_DONE:
                    data = msg.getData();
                    if (data == null) {
                        //nothing we can do here if we failed to get the result from the oem hook
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }
                    result = data.getInt("result");
                    // Only a zero result stores the power from keyInt, which the log reports in
                    // db*100. A failed band keeps its error code, and the next band is still
                    // measured.
                    testRes.get(curComboIndex).errorCode = result;
                    if (testRes.get(curComboIndex).errorCode == 0) {
                        int power = data.getInt("keyInt");
                        Log.e(LOG_TAG, "Measured power is " + power + "(db*100)");
                        testRes.get(curComboIndex).power = power;
                    } else {
                        Log.e(LOG_TAG, "tx measure is failed!");
                    }
                    // A reply that arrives after termination still advances the index, and the
                    // request it schedules is then ignored.
                    curComboIndex++;
                    sendEmptyMessageDelayed(MSG_TEST_TX_POWER_REQ, 100);
                    break;
                // This step is reached after all bands are measured, after a successful TX on
                // during termination, or directly from MSG_TERMINATE_TEST.
                case MSG_SET_TX_OFF_REQ:
                    transState(TestState.PA_OFF);
                    ComboPATestCase offItem = currentCase();
                    Log.d(LOG_TAG, "set tx off with item  =" + offItem);
                    Message m2 = obtainMessage(MSG_SET_TX_OFF_DONE);
                    mRfToolkitAgingHelper.setComboRfTxInfo(offItem, RadioTxState.OFF.value, m2);
                    break;
                case MSG_SET_TX_OFF_DONE:
                    data = msg.getData();
                    if (data == null) {
                        //nothing we can do here if we failed to get the result from the oem hook
                        Log.e(LOG_TAG, "fatal error: no data from radio!");
                        return;
                    }
                    result = data.getInt("result");
                    // A TX-off failure overwrites every band's error code, even for bands that
                    // measured successfully; the test finalizes either way.
                    if (result != 0) {
                        setResult(result);
                        Log.e(LOG_TAG, "setting tx off is failed!");
                    }
                    sendEmptyMessage(MSG_FINALIZE_TEST);
                    break;
                case MSG_FINALIZE_TEST:
                    Log.d(LOG_TAG, "The test finishes: " + currentCase() + ", result =" + testRes);
                    Message callback;
                    // The entries are removed and the token cleared under lock, the same lock
                    // requireTest uses to add them.
                    synchronized (lock) {
                        callback = responseCallbackMap.remove(current_token);
                        requestTestMap.remove(current_token);
                        current_token = -1;
                    }
                    // While terminating, the request's own callback is dropped and only the
                    // terminate callers and syncRequest are told. A null callback also takes the
                    // else branch.
                    if (!isTerminating && callback != null) {
                        // The receiver gets a copy of the handler's testRes list, which initResult
                        // clears when the next test starts.
                        callback.obj = new ArrayList<>(testRes);
                        callback.sendToTarget();
                    } else {
                        notifyTerminatingDone();
                        notifySyncRequest();
                    }
                    transState(TestState.INIT);
                    // A -1 wake makes the worker pick the next pending request, if there is one.
                    Message m = obtainMessage(MSG_WAKE_WORK_THREAD);
                    m.arg1 = -1;
                    m.sendToTarget();
                    break;
                case MSG_TERMINATE_TEST:
                    isTerminating = true;
                    Log.d(LOG_TAG, "terminate pending test with userobj=" + msg.obj);
                    if (msg.obj != null) {
                        syncRequest = msg.obj;
                    }
                    // In PA_ON and PA_OFF nothing is sent here, because the pending TX reply sees
                    // isTerminating and finishes the shutdown. In INIT the callers are told at
                    // once.
                    if (state == TestState.WAITING || state == TestState.MEASURING) {
                        removeMessages(MSG_TEST_TX_POWER_REQ);
                        sendEmptyMessage(MSG_SET_TX_OFF_REQ);
                    } else if (state == TestState.INIT) {
                        notifyTerminatingDone();
                        notifySyncRequest();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
