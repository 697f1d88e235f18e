/*
 * Wraps asynchronous RfToolkitAgingHelper calls in a twenty second deadline and passes either the
 * helper's reply or an error result to a Message supplied by the caller. Each request method
 * stores the caller's Message and gives the helper a reply Message aimed at a private
 * worker-thread handler. It then queues a delayed timeout on that same handler. Whichever of reply
 * or timeout is handled first is forwarded to the caller and quits the worker thread, so an
 * instance serves one request.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class STSTimeoutHandler {
    private final String LOG_TAG = "STSTimeoutHandler";

    /**
     * sendEmptyMessageDelayed takes milliseconds, so 20000 makes the timeout fire twenty seconds
     * after it is queued.
     */
    private final int STS_API_TIMEOUT = 20000;
    
    private RfToolkitAgingHelper mRfToolkitAgingHelper;     

    private static final int EVENT_STS_RESPONSE = 1;
    private static final int EVENT_STS_TIMEOUT = 2;
    private Handler mEventsHandler;
    /**
     * Holds the caller's Message for the current request, and each request method overwrites it.
     * When it is null, neither the reply nor the timeout result is forwarded.
     */
    private Message userMsg;

    private HandlerThread workHandlerThread;

    /**
     * This is the value written under "result" on timeout. The one-argument constructor sets it to
     * 10, and the two-argument constructor sets it to 1, or to 10 when isTest is true.
     */
    private int errorcode;

    public STSTimeoutHandler(Context context) {
        Log.d(LOG_TAG, "start ...");
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(context);
        workHandlerThread = new HandlerThread("STSTimeoutHandler-thread");
        workHandlerThread.start();
        // getLooper needs the thread already started, and EventHandler then runs all reply and
        // timeout handling on that thread.
        mEventsHandler = new EventHandler(workHandlerThread.getLooper());
        userMsg = null;
        errorcode = 10;
    }

    public STSTimeoutHandler(Context context, boolean isTest) {
        Log.d(LOG_TAG, "start ...");
        mRfToolkitAgingHelper = RfToolkitAgingHelper.getInstance(context);
        workHandlerThread = new HandlerThread("STSTimeoutHandler-thread");
        workHandlerThread.start();
        mEventsHandler = new EventHandler(workHandlerThread.getLooper());
        userMsg = null;
		errorcode = 1;
		if (isTest){
			errorcode = 10;
		}
    }

    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_STS_RESPONSE:
                if (userMsg != null) {
                    // The helper's Bundle replaces the caller Message's data as a whole, so the
                    // caller sees whatever keys the reply carried.
                    userMsg.setData(msg.getData());
                    userMsg.sendToTarget();
                }
                quitHandler();
                break;
            case EVENT_STS_TIMEOUT:
                Log.e(LOG_TAG, "STS response timeout!");
                // return error to upper layer
                if (userMsg != null) {
                    // The result is added to the caller Message's existing Bundle, so any keys it
                    // already held are kept.
                    userMsg.getData().putInt("result", errorcode);
                    userMsg.sendToTarget();
                }
                // Stop the Thread
                quitHandler();
                break;
            default:
                break;
            }
        }
    }

    private void quitHandler() {
        Log.d(LOG_TAG, "quit ...");
        // Clearing both kinds means a reply handled first cancels the pending timeout, and a
        // timeout handled first discards a reply already queued.
        mEventsHandler.removeMessages(EVENT_STS_RESPONSE);
        mEventsHandler.removeMessages(EVENT_STS_TIMEOUT);
        // quitSafely stops the looper once messages already due have been handled.
        workHandlerThread.quitSafely();
        workHandlerThread = null;
    }

    public void getTxAdc(PATestCase testCase, Message userMsg) {
        this.userMsg = userMsg;
        // The timeout is queued only after the helper call returns, so the twenty second window
        // starts then. Every request method below follows this same order.
        mRfToolkitAgingHelper.getTxAdc(testCase, mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    public void setRfTxInfo(PATestCase testCase, int pwr, Message userMsg) {
        this.userMsg = userMsg;
        mRfToolkitAgingHelper.setRfTxInfo(testCase, pwr, mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    public void requireModemReboot(Message userMsg) {
        this.userMsg = userMsg;
        mRfToolkitAgingHelper.requireModemReboot(mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    public void getOperationMode(Message userMsg) {
        this.userMsg = userMsg;
        mRfToolkitAgingHelper.getOperationMode(mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    public void setRfTxPower(PATestCase testCase, int pwr, Message userMsg) {
        this.userMsg = userMsg;
        mRfToolkitAgingHelper.setRfTxPower(testCase, pwr, mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }

    public void setAsdivFixPosition(int chain, int antennaId, Message userMsg) {
        this.userMsg = userMsg;
        mRfToolkitAgingHelper.setAsdivFixPosition(chain, antennaId, mEventsHandler.obtainMessage(EVENT_STS_RESPONSE));
        mEventsHandler.sendEmptyMessageDelayed(EVENT_STS_TIMEOUT, STS_API_TIMEOUT);
    }
}
