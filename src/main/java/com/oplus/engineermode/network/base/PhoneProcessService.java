/*
 * Bound service that reads both IMEIs for a client and replies over Messenger. A client binds,
 * sends MSG_GET_IMEI with replyTo set, and the handler fetches slot 0's IMEI, then slot 1's when
 * GEMINI_SUPPORTED, before sending MSG_GET_IMEI_FEEDBACK with a Bundle holding the two-element
 * array under "imeiArr". MTK boards query through OEM RIL AT strings on the default Phone and
 * parse the quoted value out of the reply; other boards call getDeviceIdentity by reflection on
 * each slot's CommandsInterface. onCreate fills mPhone, mCi0 and mCi1, which the requests then
 * rely on, and all handling runs on the main looper.
 */
package com.oplus.engineermode.network.base;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.util.ProjectFeatureOptions;

/**
 * The type Phone process service
 */
public class PhoneProcessService extends Service {
    /**
     * Default Phone, used only by the MTK AT command path; sendATCommand does nothing while it is
     * null.
     */
    private Phone mPhone = null;
    private Messenger mGetImeiCallback = null;
    /**
     * Per-slot command interfaces for the non-MTK path, set in onCreate; mCi1 is only set when
     * GEMINI_SUPPORTED and slot 1 has a Phone.
     */
    private CommandsInterface mCi0;
    private CommandsInterface mCi1;
    /**
     * Result slots 0 and 1, reused across requests; on single-SIM builds slot 1 gets a copy of the
     * slot 0 value.
     */
    private String[] mImeiArray = new String[2];
    /**
     * Failed slot-0 queries are retried up to this many times, each IMEI_RETRY_INTERVAL ms (300)
     * after the failure, so at most 10 extra attempts per request.
     */
    private static final int IMEI_RETRY_MAX = 10;
    private int mImeiRetryTimes = 0;
    private static final int IMEI_RETRY_INTERVAL = 300;

    /**
     * MSG_GET_IMEI comes from clients, the DONE codes carry AsyncResult replies from the radio,
     * and MSG_GET_IMEI_FEEDBACK is the code of the reply sent back to the client.
     */
    public static final int MSG_GET_IMEI = 1004;
    public static final int MSG_GET_IMEI1_DONE = 1005;
    public static final int MSG_GET_IMEI2_DONE = 1006;
    public static final int MSG_GET_IMEI_FEEDBACK = 1007;
    public static final int MSG_GET_IMEI1_RETRY = 1008;

    private static final String TAG = "PhoneProcessService";

    /**
     * Runs every step on the main looper, so the fields it touches are only changed on one thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what = " + msg.what);
            switch (msg.what) {
                case MSG_GET_IMEI:
                    // Resets the retry budget per request and remembers the requester; a later
                    // request replaces the reply target of an earlier one still in flight.
                    mImeiRetryTimes = 0;
                    mGetImeiCallback = msg.replyTo;
                    if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                        sendImeiATCommand(0, MSG_GET_IMEI1_DONE);
                    } else {
                        ReflectionHelper.callDeclaredMethod(mCi0,"com.android.internal.telephony.CommandsInterface",
                                "getDeviceIdentity", new Class[]{Message.class},
                                new Object[]{mHandler.obtainMessage(MSG_GET_IMEI1_DONE)});
                    }
                    break;
                case MSG_GET_IMEI1_DONE:
                    AsyncResult ar1 = (AsyncResult) msg.obj;
                    if (ar1.exception == null) {
                        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                            // On MTK the result is the raw AT response lines, from which
                            // parseImeiResponse pulls the quoted value.
                            String[] rawData = (String[]) ar1.result;
                            String imei1 = parseImeiResponse(rawData);
                            mImeiArray[0] = imei1;
                            // Without a second SIM slot the reply goes out right away with the
                            // same IMEI in both entries.
                            if (!ProjectFeatureOptions.GEMINI_SUPPORTED){
                                mImeiArray[1] = imei1;

                                try {
                                    // The message is taken from the local handler only as a
                                    // container; it is delivered to the client's Messenger, not to
                                    // mHandler.
                                    Message feedback =
                                            mHandler.obtainMessage(MSG_GET_IMEI_FEEDBACK);
                                    Bundle imeiBundle = new Bundle();
                                    imeiBundle.putStringArray("imeiArr", mImeiArray);
                                    feedback.obj = imeiBundle;
                                    mGetImeiCallback.send(feedback);
                                } catch (RemoteException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                            } else {
                                sendImeiATCommand(1, MSG_GET_IMEI2_DONE);
                            }
                        } else {
                            // On other boards getDeviceIdentity returns an array whose first
                            // element is used as the IMEI.
                            String[] imeiGot = (String[]) ar1.result;
                            mImeiArray[0] = imeiGot[0];
                            if (ProjectFeatureOptions.GEMINI_SUPPORTED) {
                                ReflectionHelper.callDeclaredMethod(mCi1,
                                        "com.android.internal.telephony.CommandsInterface",
                                        "getDeviceIdentity", new Class[]{Message.class},
                                        new Object[]{mHandler.obtainMessage(MSG_GET_IMEI2_DONE)});
                            } else {
                                mImeiArray[1] = imeiGot[0];

                                try {
                                    Message feedback =
                                            mHandler.obtainMessage(MSG_GET_IMEI_FEEDBACK);
                                    Bundle imeiBundle = new Bundle();
                                    imeiBundle.putStringArray("imeiArr", mImeiArray);
                                    feedback.obj = imeiBundle;
                                    mGetImeiCallback.send(feedback);
                                } catch (RemoteException e) {
                                    Log.i(TAG, e.getMessage());
                                }
                            }
                        }
                    } else {
                        // Only slot 0 failures are retried; the retry re-issues the same query,
                        // whose reply comes back to MSG_GET_IMEI1_DONE.
                        Log.e(TAG, "MSG_GET_IMEI1_DONE exception !!");
                        mHandler.sendEmptyMessageDelayed(MSG_GET_IMEI1_RETRY, IMEI_RETRY_INTERVAL);
                    }
                    break;
                case MSG_GET_IMEI1_RETRY:
                    // Once the budget of 10 is spent the request is dropped and the client gets no
                    // feedback.
                    if (mImeiRetryTimes < IMEI_RETRY_MAX) {
                        mImeiRetryTimes++;
                        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                            sendImeiATCommand(0, MSG_GET_IMEI1_DONE);
                        } else {
                            ReflectionHelper.callDeclaredMethod(mCi0,
                                    "com.android.internal.telephony.CommandsInterface",
                                    "getDeviceIdentity", new Class[]{Message.class},
                                    new Object[]{mHandler.obtainMessage(MSG_GET_IMEI1_DONE)});
                        }
                    }

                    break;
                case MSG_GET_IMEI2_DONE:
                    AsyncResult ar2 = (AsyncResult) msg.obj;
                    // Slot 1 failures are logged without a retry and without a reply to the
                    // client.
                    if (ar2.exception == null) {
                        if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                            String[] rawData = (String[]) ar2.result;
                            String imei2 = parseImeiResponse(rawData);
                            mImeiArray[1] = imei2;
                        } else {
                            String[] imeiGot = (String[]) ar2.result;
                            mImeiArray[1] = imeiGot[0];
                            Log.i(TAG, "imei2 = " + mImeiArray[1]);
                        }

                        try {
                            Message feedback = mHandler.obtainMessage(MSG_GET_IMEI_FEEDBACK);
                            Bundle imeiBundle = new Bundle();
                            imeiBundle.putStringArray("imeiArr", mImeiArray);
                            feedback.obj = imeiBundle;
                            mGetImeiCallback.send(feedback);
                        } catch (RemoteException e) {
                            Log.i(TAG, e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "MSG_GET_IMEI2_DONE exception !!");
                    }
                default:
                    break;
            }
        }
    };

    public PhoneProcessService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Each bind wraps the same handler, so all clients share its state.
        Messenger messenger = new Messenger(mHandler);
        return messenger.getBinder();
    }

    private void sendATCommand(String[] atCmd, int msg) {
        if (mPhone != null) {
            Log.e(TAG, "invokeATCmd.." + atCmd[0]);
            // A positive msg attaches a reply message so the result returns to the handler; zero
            // or less sends the command with no reply.
            if (msg > 0) {
                ReflectionHelper.callDeclaredMethod(mPhone, mPhone.getClass().getName(),
                        "invokeOemRilRequestStrings", new Class[]{String[].class, Message.class},
                        new Object[]{atCmd, mHandler.obtainMessage(msg)});
            } else {
                ReflectionHelper.callDeclaredMethod(mPhone, mPhone.getClass().getName(),
                        "invokeOemRilRequestStrings", new Class[]{String[].class, Message.class},
                        new Object[]{atCmd, null});
            }
        }
    }

    private void sendImeiATCommand(int simid, int msg) {
        String[] imeiCmd = new String[2];
        // Slot 1 selects the second command; 0 and any other value use the slot-0 command. The
        // second array element is passed along with the command unchanged.
        if (simid == 0) {
            imeiCmd[0] = "AT+EGMR=0,7";
        } else if (simid == 1) {
            imeiCmd[0] = "AT+EGMR=0,10";
        } else {
            imeiCmd[0] = "AT+EGMR=0,7";
        }
        imeiCmd[1] = "+EGMR:";
        sendATCommand(imeiCmd, msg);
    }

    /**
     * Returns the text between the first pair of double quotes in the first line, e.g. +EGMR:
     * "12345" splits on the quote into [+EGMR: , 12345] and gives 12345; a null or empty array, or
     * a line with no quote, gives an empty string.
     */
    private String parseImeiResponse(String[] rawData) {
        String imei = "";
        if (rawData != null && rawData.length > 0) {
            String[] tmpArray = rawData[0].split("\"");
            if (tmpArray.length > 1) {
                imei = tmpArray[1];
            }
        } else {
            Log.e(TAG, "rawData is invalid!");
        }

        return imei;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mPhone = PhoneFactory.getDefaultPhone();

        // A slot with no Phone leaves its interface null.
        if (ProjectFeatureOptions.GEMINI_SUPPORTED) {
            Phone phone1 = PhoneFactory.getPhone(0);
            Phone phone2 = PhoneFactory.getPhone(1);
            if (phone1 != null) {
                mCi0 = phone1.mCi;
            }
            if (phone2 != null) {
                mCi1 = phone2.mCi;
            }
        } else {
            Phone phone = PhoneFactory.getPhone(0);
            if (phone != null) {
                mCi0 = phone.mCi;
            }
        }
    }
}
