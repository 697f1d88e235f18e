/*
 * Runs a PA aging test on top of CommonPATestService that holds TX at maximum power for repeated
 * delay periods until the test case's duration has passed. start makes the worker thread and
 * installs VccEventHandler, which takes over the TX-on reply and four added message codes and
 * passes every other code to the base handler. Each cycle is a request step that checks the last
 * power change and schedules a delayed step, then a done step that sets power again or ends the
 * case. beginTime and endTime are shared between these steps to measure the elapsed aging time.
 */
package com.oplus.rftoolkitlib;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.TestState;

import java.time.Duration;
import java.time.Instant;

public class VccCommonPATestService extends CommonPATestService {
    private final String LOG_TAG = "VccCommonPATestService";
	
	private static VccCommonPATestService _instance = null;

    /**
     * REQ codes carry the result of a power change; DONE codes fire after the low or high hold
     * delay has run out.
     */
    private final int MSG_SET_TX_LDELAY_REQ = 10;
    private final int MSG_SET_TX_LDELAY_DONE = 11;
    private final int MSG_SET_TX_HDELAY_REQ = 12;
    private final int MSG_SET_TX_HDELAY_DONE = 13;
	/**
	 * beginTime is taken when TX turns on and endTime at the end of each high-power hold; their
	 * difference ends the case.
	 */
	private Instant beginTime, endTime;
	
	@Override
	public void start() {
        synchronized (lock) {
            // The thread and handler are created only once under lock, so a repeated start keeps
            // the running handler.
            if (null == workHandlerThread) {
                Log.d(LOG_TAG, "start ...");
                workHandlerThread = new HandlerThread("VccCommonPATest-thread");
                workHandlerThread.start();
                mAsyncEventsHandler = new VccEventHandler(workHandlerThread.getLooper());
            }
        }
    }
	
	class VccEventHandler extends CommonPATestService.EventHandler {

        public VccEventHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what + ", arg1 = "+ msg.arg1
                    + ", state=" + state + ", terminating=" + isTerminating);
            Message pending;
            switch (msg.what) {
                // Reply to turning TX on: a failure stores its code and sends message 8, a success
                // starts the aging clock and enters the high-power cycle.
                case 2:
                {
                    Bundle data = msg.getData();
                    if (null == data) {
                        return;
                    }
                    int rst = data.getInt("result");
                    testRes.errorCode = rst;
                    if (rst != 0) {
                        Log.e(LOG_TAG, "setting tx on is failed!");
                        sendEmptyMessage(8);
                    } else {
						beginTime = Instant.now();
                        // This message has no bundle, but Message.getData creates an empty one and
                        // Bundle.getInt gives 0 for the missing result, so the request step takes
                        // its success branch.
                        sendEmptyMessage(MSG_SET_TX_HDELAY_REQ);
                    }
                    break;
                }
                case MSG_SET_TX_LDELAY_REQ:
                case MSG_SET_TX_HDELAY_REQ:
                {
                    Bundle data = msg.getData();
                    if (null == data) {
                        return;
                    }
                    int rst = data.getInt("result");
                    testRes.errorCode = rst;
                    if (rst == 0) {
                        if (!(isTerminating)) {
                            // A positive delay schedules the matching DONE step after that many
                            // milliseconds. Zero or less schedules nothing and hands a copy of the
                            // result to the caller waiting on current_token, which ends the cycle.
                            int delay = msg.what == MSG_SET_TX_LDELAY_REQ ? strategy.lDelay : strategy.hDelay;
                            int nxt = msg.what == MSG_SET_TX_LDELAY_REQ ? MSG_SET_TX_LDELAY_DONE : MSG_SET_TX_HDELAY_DONE;
                            if (delay > 0) {
                                sendEmptyMessageDelayed(nxt, delay);
                            } else {
                                synchronized (lock) {
                                    pending = responseCallbackMap.remove(current_token);
                                    if (null != pending) {
                                        pending.obj = new PATestResult(testRes);
                                        pending.sendToTarget();
                                    }
                                }
                            }
                            transState(TestState.WAITING);
                        } else {
                            Log.d(LOG_TAG, "terminating the case.");
                            // A stop request or a failed power change both send message 6 instead
                            // of going on.
                            sendEmptyMessage(6);
                        }
                    } else {
                        Log.e(LOG_TAG, "change tx power failed!");
                        sendEmptyMessage(6);
                    }
                    break;
                }
                case MSG_SET_TX_LDELAY_DONE:
                case MSG_SET_TX_HDELAY_DONE:
                {
                    if (!(isTerminating)) {
                        // Each step makes a fresh STSTimeoutHandler and sends its reply back as
                        // the matching REQ code, which closes the loop.
                        STSTimeoutHandler mBH = new STSTimeoutHandler(mCtxt);
                        PATestCase item = currentCase();
                        if (msg.what == MSG_SET_TX_LDELAY_DONE) {
                            Log.d(LOG_TAG, "change power to min item = " + item);
                            mBH.setRfTxPower(item, item.getMinPowerDbm10(),
                                    obtainMessage(MSG_SET_TX_LDELAY_REQ));
                        } else {
							endTime = Instant.now();
                            // getSeconds truncates, so with a duration of 5, 4.9 s elapsed counts
                            // as 4 and runs one more hold, and message 3 is sent only at 5 s or
                            // later.
                            if (Duration.between(beginTime,endTime).getSeconds() >= item.duration) {
                                Log.d(LOG_TAG, "finish current band vcc pa aging");
                                sendEmptyMessage(3);
                            } else {
                            Log.d(LOG_TAG, "change power to max item = " + item);
                            mBH.setRfTxPower(item,item.getPowerDbm10(),
                                    obtainMessage(MSG_SET_TX_HDELAY_REQ));
                            }
                        }
                    } else {
                        Log.d(LOG_TAG, "terminating the case.");
                        sendEmptyMessage(6);
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

	private VccCommonPATestService(Context context) {
        super(context);
    }
	
	public static VccCommonPATestService getInstance(Context context) {
        if (_instance == null) {
            _instance = new VccCommonPATestService(context);
        }
        return _instance;
    }
	
}
