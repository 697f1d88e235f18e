/*
 * Runs a bound Android service that relays client requests to a SatelliteZbClient on one worker
 * HandlerThread. Clients bind, get a Messenger over that thread's handler and post EVENT_* codes.
 * Power-on starts PSD and schedules a socket connect three seconds later. The connect loop then
 * retries on its own thread until the radio-on callback sets mSockConnectFlag, and then tells
 * listeners the service is ready. A send-data request blocks the worker on mSingleMsg until
 * ZbCallback hands back a reply, the radio goes off or 15 s pass, and the result is posted to the
 * caller's handler under its rspId.
 */
package com.oplus.rftoolkitlib.commonb;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.oplus.ttsatellite.client.ISatelliteZbClientCallback;
import com.oplus.ttsatellite.client.SatelliteZbClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SatcomRadioProxyService extends Service {

    private static String LOG_TAG = SatcomRadioProxyService.class.getSimpleName();
    private Handler mHandler;
    private HandlerThread mWorkThread;
    private SatelliteZbClient mSatelliteZbClient;
    /**
     * Listeners registered through EVENT_ADD_RADIO_STATE_LISTEN. A copy-on-write list lets
     * ZbCallback and the connect thread iterate a snapshot while the worker thread adds. A
     * listener added twice is called twice.
     */
    private List<SatcomRadioStateChangeListener> mRadioListenerList;
    /**
     * Single request/reply slot and the monitor for the handoff: sendMessage fills reqData and
     * waits on it, and populateResponse fills rspData and wakes it. A non-null reqData marks a
     * request as pending.
     */
    private final SatcomZbMessage mSingleMsg = new SatcomZbMessage(null);
    /**
     * Written by ZbCallback when the radio state changes and read by the connect thread's loop,
     * hence volatile so the loop sees the change.
     */
    private volatile boolean mSockConnectFlag = false;
    private ZbCallback mCallback;
    //wait 3s
    public static final long DELAY_TIME_CONNECT_SOCKET = 3000L;

    /**
     * Pause between connectSocket attempts in the retry loop.
     */
    private static final long CONNECT_SOCKET_SLEEP_TIME_M = 1000L;

    //wait 15s for a reply, as long as the presenter waits for it
    private static final long WAIT_TIME_RESPONSE = 15 * 1000L;

    /**
     * Values of Message.what that SatcomServiceHandler acts on; any other value is ignored.
     */
    public static final int EVENT_POWER_ON = 1001;
    public static final int EVENT_STOP_PSD = 1002;
    public static final int EVENT_ADD_RADIO_STATE_LISTEN = 1003;
    public static final int EVENT_SEND_DATA = 1004;
    public static final int EVENT_CONNECT_SOCKET = 1005;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");

        // Every EVENT_* is handled on this thread, including the blocking sendMessage, so requests
        // run one at a time in arrival order.
        mWorkThread = new HandlerThread("SatcomRadioProxyService-Thread");
        mWorkThread.start();
        mHandler = new SatcomServiceHandler(mWorkThread.getLooper());
        mSatelliteZbClient = new SatelliteZbClient();
        mCallback = new ZbCallback();
        mSatelliteZbClient.setCallback(mCallback);
        mRadioListenerList = new CopyOnWriteArrayList<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        // Each bind gets a new Messenger over the same handler, so every client feeds one queue.
        return new Messenger(mHandler).getBinder();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        // quitSafely lets messages already due finish and drops pending delayed ones, such as a
        // connect still waiting out powerOn's delay.
        mWorkThread.quitSafely();
        super.onDestroy();
    }

    private void powerOn() {
        Log.d(LOG_TAG, "powerOn");
        startPsd();
        // The connect runs on the worker thread DELAY_TIME_CONNECT_SOCKET ms after PSD is started,
        // and it then starts its own retry thread.
        mHandler.sendEmptyMessageDelayed(EVENT_CONNECT_SOCKET, DELAY_TIME_CONNECT_SOCKET);
    }

    private void startPsd() {
        Log.d(LOG_TAG, "startPsd");
        if (mSatelliteZbClient != null) {
            mSatelliteZbClient.startPsd();
        }
    }

    private void stopPsd() {
        Log.d(LOG_TAG, "stopPsd");
        if (mSatelliteZbClient != null) {
            mSatelliteZbClient.stopPsd();
        }
    }

    private void connectSocket() {
        Log.d(LOG_TAG, "connectSocket");
        // The retry loop runs on a separate thread so the worker thread stays free for other
        // requests. It calls connectSocket once a second until onRadiSataChange(true) sets
        // mSockConnectFlag.
        Thread connectSocketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mSockConnectFlag) {
                    if (mSatelliteZbClient != null) {
                        mSatelliteZbClient.connectSocket();
                        try {
                            Thread.sleep(CONNECT_SOCKET_SLEEP_TIME_M);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                Log.d(LOG_TAG, "connect socket success!");
                // onServiceReady is sent only once the flag has been set by the radio-on callback.
                for (SatcomRadioStateChangeListener listener : mRadioListenerList) {
                    listener.onServiceReady();
                }
            }
        });
        connectSocketThread.start();
    }

    /**
     * Sends reqData with type 0x05 and blocks until populateResponse notifies, at most
     * WAIT_TIME_RESPONSE. Returns null when no reply comes in that time, the radio goes off or the
     * send throws.
     */
    private byte[] sendMessage(byte[] reqData) {
        try {
            //hold the lock
            synchronized (mSingleMsg) {
                mSingleMsg.reqData = reqData;
                // Clearing rspData makes a timeout return null rather than the previous reply.
                mSingleMsg.rspData = null;
                //send message
                mSatelliteZbClient.sendData(0x05, reqData.length, reqData);
                try {
                    //wait notify
                    Log.d(LOG_TAG, "sendMessage wait for response");
                    // wait releases the monitor and returns when populateResponse calls notifyAll
                    // or after WAIT_TIME_RESPONSE ms.
                    mSingleMsg.wait(WAIT_TIME_RESPONSE);
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "sendMessage wait response exception {}", e);
                }
                Log.d(LOG_TAG, "sendMessage receive notify");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "sendMessage exception {}", e);
        }
        return mSingleMsg.rspData;
    }

    /**
     * Called with the reply bytes from onReceiveData, or with null when the radio goes off.
     * Clearing reqData makes onReceiveData ignore further data until the next request.
     */
    private void populateResponse(byte[] rspData) {
        synchronized (mSingleMsg) {
            mSingleMsg.rspData = rspData;
            mSingleMsg.reqData = null;
            mSingleMsg.notifyAll();
        }
    }

    private class SatcomServiceHandler extends Handler {

        public SatcomServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "SatcomServiceHandler handleMessage what: " + msg.what);
            switch (msg.what) {
                case EVENT_POWER_ON:
                    Log.d(LOG_TAG, "EVENT_POWER_ON");
                    powerOn();
                    break;
                case EVENT_STOP_PSD:
                    Log.d(LOG_TAG, "EVENT_STOP_PSD");
                    stopPsd();
                    break;
                case EVENT_ADD_RADIO_STATE_LISTEN:
                    Log.d(LOG_TAG, "EVENT_ADD_RADIO_STATE_LISTEN");
                    // msg.obj must hold a SatcomRadioStateChangeListener; a duplicate is added
                    // again.
                    SatcomRadioStateChangeListener listener = (SatcomRadioStateChangeListener)msg.obj;
                    mRadioListenerList.add(listener);
                    break;
                case EVENT_SEND_DATA:
                    Log.d(LOG_TAG, "EVENT_SEND_DATA");
                    // msg.obj must be a SatcomZbUserObj carrying the request bytes, the
                    // Message.what to reply with and the handler to reply to.
                    SatcomZbUserObj obj = (SatcomZbUserObj)msg.obj;
                    byte[] reqData = obj.reqData;
                    Log.d(LOG_TAG, "EVENT_SEND_DATA reqData: {}" + reqData);
                    Handler rspHandle = obj.rspHandle;
                    // Blocks this worker thread for up to 15 s, so events queued later wait behind
                    // it.
                    byte[] rspData = SatcomRadioProxyService.this.sendMessage(reqData);
                    if (rspData == null) {
                        // An empty array tells the caller that no reply came, so the response obj
                        // is never null.
                        rspData = new byte[0];
                    }
                    Log.d(LOG_TAG, "EVENT_SEND_DATA rspData: {}" + rspData);
                    //populate response
                    Message responseMsg = rspHandle.obtainMessage(obj.rspId);
                    responseMsg.obj = rspData;
                    rspHandle.sendMessage(responseMsg);
                    break;
                case EVENT_CONNECT_SOCKET:
                    Log.d(LOG_TAG, "EVENT_CONNECT_SOCKET");
                    connectSocket();
                    break;
                default:
                    break;
            }
        }
    }

    final class ZbCallback implements ISatelliteZbClientCallback {

        /**
         * Builds a log string: bytes 32..126 appear as their characters and all others as '?' plus
         * the signed decimal value. For example, {0x41, 0x0A, 0xFF} gives "A?10?-1".
         */
        private String convertBytesToAscii(byte[] byteArray) {
            StringBuilder asciiString = new StringBuilder();
            for (byte b : byteArray) {
                if (b >= 32 && b <= 126) {
                    asciiString.append((char) b);
                } else {
                    asciiString.append("?").append(b);
                }
            }
            return asciiString.toString();
        }

        @Override
        public void onServiceConnect(boolean state) {
            Log.d(LOG_TAG, "onServiceConnect {}" + state);
            if (state) {
                Log.d(LOG_TAG, "make connectSocket");
            }
        }

        @Override
        public void onRadiSataChange(boolean state) {
            Log.d(LOG_TAG, "onRadiSataChange {}" + state);
            if (state) {
                // Setting the flag ends the connect thread's retry loop.
                mSockConnectFlag = true;
                for (SatcomRadioStateChangeListener listener : mRadioListenerList) {
                    listener.onRadioOn();
                }
            } else {
                mSockConnectFlag = false;
                // Waking a pending sendMessage with null makes it return at once with no reply
                // instead of waiting out the timeout.
                populateResponse(null);
                for (SatcomRadioStateChangeListener listener : mRadioListenerList) {
                    listener.onRadioOff();
                }
            }
        }

        @Override
        public void onReceiveData(int i, int i1, byte[] bytes) {
            Log.d(LOG_TAG, "onReceiveData i:, i1: {}, bytes: {}" + i + i1 + convertBytesToAscii(bytes));
            // Only data arriving while a request is pending is taken as its reply; other data is
            // just logged.
            if (mSingleMsg.reqData != null) {
                populateResponse(bytes);
            }
        }
    }
}
