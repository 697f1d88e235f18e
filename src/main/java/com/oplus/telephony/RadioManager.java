/*
 * Client-side wrapper for a system service looked up under SERVICE_NAME, offering three ways to
 * call it. Synchronous getters and setters, mostly for SIM lock data, fetch the binder interface
 * anew on each call. They turn a missing service or a RemoteException into a fixed value such as
 * -1, 0, false or null. Asynchronous commands pass a numeric command code, the caller's reply
 * Message and this instance's mSubId and mSlotId to the helper, together with the service's
 * Messenger. Event registration sends command 2001 or 2002 with a numeric regId and the caller's
 * Handler set as replyTo.
 */
package com.oplus.telephony;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.oplus.internal.ClientMessengerHelper;
import com.valsaro.echolocate.DlCarrierLog;
import com.valsaro.echolocate.NetworkLog;
import com.valsaro.echolocate.RrcLog;
import com.valsaro.echolocate.SettingsLog;
import com.valsaro.echolocate.UiLog;
import com.valsaro.echolocate.UlCarrierLog;

import java.util.List;
import java.util.Map;

/**
 * Instances differ only in the subscription and slot ids they put on each request. Every call
 * looks the service up again, so an instance never keeps a binder reference from an earlier
 * lookup.
 */
public class RadioManager {
    /******************************* Const *****************************************/
    public static final String SERVICE_NAME = "ISubsysRadio";
    private static final String LOG_TAG = "RadioManager";
    public static final String RADIO_MANAGER_RESULT = "result";

    public static final int    TEST_MODE_SMART_5G = 1;

    /**
     * Status codes numbered 0 to 11. No method in this class compares against them; the
     * synchronous SIM lock calls return the separate SIMLOCK_RESULT values instead.
     */
    public static final int RADIO_MANAGER_RESULT_OK                       = 0;
    public static final int RADIO_MANAGER_RESULT_ERROR                    = 1;
    public static final int RADIO_MANAGER_RESULT_NOT_SUPPORT              = 2;
    public static final int RADIO_MANAGER_RESULT_EFS_FILE_NOT_FOUND       = 3;
    public static final int RADIO_MANAGER_RESULT_NO_PERMISSION            = 4;
    public static final int RADIO_MANAGER_RESULT_SVC_NOT_AVAILABLE        = 5;
    public static final int RADIO_MANAGER_RESULT_SIM_ABSENT               = 6;
    public static final int RADIO_MANAGER_RESULT_SIM_ERROR                = 7;
    public static final int RADIO_MANAGER_RESULT_SIM_NO_ELEMENT           = 8;
    public static final int RADIO_MANAGER_RESULT_SIM_INVALID_STATE        = 9;
    public static final int RADIO_MANAGER_RESULT_TIMEOUT                  = 10;
    public static final int RADIO_MANAGER_RESULT_INTERNAL_ERROR           = 11;

    public static final int SIMLOCK_RESULT_OK    = 0;/*OK*/
    /**
     * Returned by the synchronous SIM lock setters when the service is not registered or the
     * binder call throws. Because it is the constant -1, the byte getters can also assign it: the
     * value narrows to (byte) -1 without a cast.
     */
    public static final int SIMLOCK_RESULT_ERROR = -1;/*Error*/

    /**
     * Event numbers 0 to 7 for the sarEvent argument. setSarEvent and getSarEvent forward any int
     * unchanged, so nothing here checks that the value lies in this range.
     */
    public static final int SAR_EVENT_TEST_CARD    = 0;
    public static final int SAR_EVENT_HEAD_NEAR    = 1;
    public static final int SAR_EVENT_5G_WIFI      = 2;
    public static final int SAR_EVENT_2P4G_WIFI    = 3;
    public static final int SAR_EVENT_SWTP_OTA     = 4;
    public static final int SAR_EVENT_HOTSPOT      = 5;
    public static final int SAR_EVENT_BLUETOOTH    = 6;
    public static final int SAR_EVENT_FCC_ROMING   = 7;

    /**
     * Base keys for bundle entries. The hand-built requests append a 1-based index by string
     * concatenation, so PARAMETER_KEY_INT + 3 becomes "keyInt3" and PARAMETER_KEY_INT_ARRAY + 2
     * becomes "keyIntArray2". Whatever reads the bundle has to use the same spelled-out keys.
     */
    public static final String PARAMETER_KEY_BOOLEAN       = "keyBoolean";
    public static final String PARAMETER_KEY_INT           = "keyInt";
    public static final String PARAMETER_KEY_SHORT         = "keyShort";
    public static final String PARAMETER_KEY_LONG          = "keyLong";
    public static final String PARAMETER_KEY_BYTE          = "keyByte";
    public static final String PARAMETER_KEY_STRING        = "keyString";
    public static final String PARAMETER_KEY_BUNDLE        = "keyBundle";
    public static final String PARAMETER_KEY_OBJECT        = "keyObject";
    public static final String PARAMETER_KEY_BYTE_ARRAY    = "keyByteArray";
    public static final String PARAMETER_KEY_INT_ARRAY     = "keyIntArray";
    public static final String PARAMETER_KEY_SHORT_ARRAY   = "keyShortArray";
    public static final String PARAMETER_KEY_LONG_ARRAY    = "keyLongArray";
    public static final String PARAMETER_KEY_STRING_ARRAY  = "keyStringArray";
    public static final String PARAMETER_KEY_ARRAY_OBJECT  = "keyObjectArray";
    public static final String PARAMETER_KEY_ARRAY_LIST_OBJECT  = "keyObjectArrayList";
    public static final String PARAMETER_KEY_BOOLEAN_ARRAY = "keyBooleanArray";

    /**
     * Keys shared by the hand-built bundles: the caller's reply what, the instance's two ids and,
     * for event registration, the event number.
     */
    public static final String RADIO_CLIENT_MSG_WHAT                = "what";
    public static final String PARAMETER_KEY_SUBID                  = "subId";
    public static final String PARAMETER_KEY_SLOTID                 = "slotId";
    public static final String PARAMETER_KEY_REGID                  = "regId";

    /* network type for UI*/
    public static final int UI_RAT_WCDMA       = 0;
    public static final int UI_RAT_TDSCDMA     = 1;
    public static final int UI_RAT_LTE         = 2;
    public static final int UI_RAT_GSM         = 3;
    public static final int UI_RAT_CDMA        = 4;
    public static final int UI_RAT_LTE_HB      = 5;
    public static final int UI_RAT_NR5G        = 6;
    public static final int UI_RAT_NR5G_HB     = 7;
    /**
     * Sentinel that lies outside the 0 to 7 range used by the other UI network types.
     */
    public static final int UI_RAT_UNKONW      = -1;

    /*****************************Private obj *************************************/
    private static RadioManager sInstance;
    /**
     * Per-instance helper used only for the service up and down notifications. Sending requests
     * goes through the helper class's static sendMessengerRequest instead.
     */
    private ClientMessengerHelper mClientMessengerHelper;
    /**
     * Subscription id put on every request. It is -1 when the instance came from getInstance
     * without a subId or from createForSlotId.
     */
    private int mSubId;
    /**
     * Slot id put on every request. Only the three-argument constructor assigns it; instances
     * built by the other constructors send Java's default of 0.
     */
    private int mSlotId;
    /**
     * Stored exactly as given and may be null, because several factories pass null.
     */
    private Context mContext;

    /******************** Constructor *****************************************/
    private RadioManager(Context context) {
        // Delegates with subId -1 and leaves mSlotId at its default of 0.
        this (context, -1);
    }

    private RadioManager(Context context, int subId) {
        mContext = context;
        mSubId = subId;
        // Each instance builds its own helper bound to SERVICE_NAME.
        mClientMessengerHelper = new ClientMessengerHelper(SERVICE_NAME);
    }

    private RadioManager(Context context, int subId, int slotId) {
        mContext = context;
        mSubId = subId;
        mSlotId = slotId;
        mClientMessengerHelper = new ClientMessengerHelper(SERVICE_NAME);
    }

    /******************** Static methods ***************************************/
    public static RadioManager createForSubscriptionId(int subId) {
        // Passes a null Context, so mContext of the returned instance is null.
        return createForSubscriptionId(null, subId);
    }

    public static RadioManager createForSubscriptionId(Context context, int subId) {
        // Returns a new instance on every call; unlike getInstance, nothing is cached.
        return new RadioManager(context, subId);
    }

    public static RadioManager createForSlotId(Context context, int slotId) {
        // Uses -1 as subId, so requests carry the slot id as their only real identifier. A new
        // instance is created on each call.
        return new RadioManager(context, -1, slotId);
    }

    public static RadioManager getInstance() {
        return getInstance(null);
    }

    public static RadioManager getInstance(Context context) {
        // Locking on the class object means only one instance is ever created, even when threads
        // race. All three getInstance variants share this lock and the single field.
        synchronized (RadioManager.class) {
            if (sInstance == null)
                sInstance = new RadioManager(context);
            return sInstance;
        }
    }

    public static RadioManager getInstance(Context contex, int subId) {
        synchronized (RadioManager.class) {
            // The subId is used only if this call is the one that creates the singleton. If
            // getInstance(context) ran first, the shared instance keeps subId -1 and this argument
            // has no effect.
            if (sInstance == null)
                sInstance = new RadioManager(contex, subId);
            return sInstance;
        }
    }

    private ISubsysRadio getRadioService() {
        // Looked up on every call with no caching. A service registered again under the same name
        // is therefore found, and the result is null whenever nothing is registered.
        return ISubsysRadio.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
    }

    private Messenger getServerMessenger() {
        ISubsysRadio mSubsysRadioService = getRadioService();
        if (null != mSubsysRadioService) {
            try {
                // Wraps the service's IBinder in a new Messenger each time. Null comes back both
                // when the service is missing and when getMessenger throws, and callers treat the
                // two cases the same way.
                return new Messenger(mSubsysRadioService.getMessenger());
            } catch (RemoteException e) {
                // Prints the trace and then falls through to return null, so a service that fails
                // during the call looks the same to callers as one that is absent.
                e.printStackTrace();
            }
        } else Log.d(LOG_TAG, "getServerMessenger radioService is null");
        return null;
    }

    /**
     * The four notification methods only forward target, what and SERVICE_NAME to this instance's
     * helper; how the helper stores the Handler is up to the helper.
     */
    public void registerSubsysServiceDownNotification(Handler target, int what) {
        mClientMessengerHelper.registerSubsysServiceDownNotification(SERVICE_NAME, target, what);
    }

    public void unregisterSubsysServiceDownNotification(Handler target) {
        mClientMessengerHelper.unregisterSubsysServiceDownNotification(SERVICE_NAME, target);
    }

    public void registerSubsysServiceUpNotification(Handler target, int what) {
        mClientMessengerHelper.registerSubsysServiceUpNotification(SERVICE_NAME, target, what);
    }

    public void unregisterSubsysServiceUpNotification(Handler target) {
        mClientMessengerHelper.unregisterSubsysServiceUpNotification(SERVICE_NAME, target);
    }

    /**
     * Base of the overload family. Each variant forwards up to seven argument values, the command
     * code, the caller's reply Message, this instance's ids and a freshly looked-up server
     * Messenger, which is null when the service cannot be reached. Primitive arguments reach these
     * Object parameters autoboxed, so a byte arrives as Byte, a long as Long and a boolean as
     * Boolean.
     */
    private void sendMessengerRequest(int what, Message result) {
        ClientMessengerHelper.sendMessengerRequest(null, what, result, mSubId,mSlotId,
                getServerMessenger());
    }

    private void sendMessengerRequest(Object value, int what, Message result) {
        ClientMessengerHelper.sendMessengerRequest(value, what, result, mSubId,mSlotId,
                getServerMessenger());
    }

    private void sendMessengerRequest(Object value1, Object value2, int what, Message result) {
        ClientMessengerHelper.sendMessengerRequest(value1, value2, what, result, mSubId,mSlotId,
                getServerMessenger());
    }

    private void sendMessengerRequest(Object value1, Object value2, Object value3, int what,
            Message result) {
        ClientMessengerHelper.sendMessengerRequest(value1, value2, value3, what, result, mSubId,
                mSlotId, getServerMessenger());
    }

    private void sendMessengerRequest(Object value1, Object value2, Object value3, Object value4,
            int what, Message result) {
        ClientMessengerHelper.sendMessengerRequest(value1, value2, value3, value4, what, result,
                mSubId, mSlotId, getServerMessenger());
    }

    private void sendMessengerRequest(Object value1, Object value2, Object value3, Object value4,
            Object value5,
            int what, Message result) {
        ClientMessengerHelper.sendMessengerRequest(value1, value2, value3, value4, value5, what,
                result, mSubId, mSlotId, getServerMessenger());
    }

    /**
     * Seven-value form; its only caller in this class is lockCellAndBand.
     */
    private void sendMessengerRequest(Object value1, Object value2, Object value3, Object value4,
            Object value5,
            Object value6, Object value7,
            int what, Message result) {
        ClientMessengerHelper.sendMessengerRequest(value1, value2, value3, value4, value5, value6,
                value7, what, result, mSubId, mSlotId, getServerMessenger());
    }

    /*----------------- CyberSense   -----------------*/
    public void registerCyberSenseDataChanged(Handler target, int what) {
        // Events 14 and 15 are the two CyberSense registrations. The regId is the only field in
        // the request that tells them apart.
        registerRadioEvent(14, target, what);
    }
    public void unregisterCyberSenseDataChanged(Handler target) {
        unregisterRadioEvent(14,
                target);
    }
    public void registerCyberSenseEventChanged(Handler target, int what) {
        registerRadioEvent(15,
                target, what);
    }
    public void unregisterCyberSenseEventChanged(Handler target) {
        unregisterRadioEvent(15,
                target);
    }

    /***************************** SIM Method  *****************************/
    public int updateSimlockBlob(byte[] blob) {
        int ret = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return SIMLOCK_RESULT_ERROR;
            }
            ret = mSubsysRadioService.updateSimlockBlob(blob);
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    /**
     * Same pattern as updateSimlockBlob, but calling a different binder method. Its asynchronous
     * twin uses command 2005.
     */
    public int updateKddiSimlockBlob(byte[] blob) {
        int ret = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return SIMLOCK_RESULT_ERROR;
            }
            ret = mSubsysRadioService.updateKddiSimlockBlob(blob);
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    /**
     * Same pattern again; the asynchronous twin uses command 2006.
     */
    public int unlockSimlock(byte[] blob) {
        int ret = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return SIMLOCK_RESULT_ERROR;
            }
            ret = mSubsysRadioService.unlockSimlock(blob);
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    /**
     * Sends command 2001 straight to the service's Messenger. The bundle carries the caller's
     * what, both ids and regId, and replyTo wraps target so the service holds a Messenger that
     * leads back to that Handler. If the service is missing or send throws, nothing is delivered
     * and the caller is not told.
     */
    private void registerRadioEvent(int regId, Handler target, int what) {
        // Built before the service lookup, so a null target throws NullPointerException here,
        // before anything is sent.
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_SLOTID, mSlotId);
                bundle.putInt(PARAMETER_KEY_REGID, regId);
                // 2001: client register-notify request
                Message message = target.
                        obtainMessage(2001);
                // Binder.getCallingPid returns this process's own pid unless the call runs while
                // an incoming binder transaction is being handled, in which case it returns that
                // caller's pid.
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                // obtainMessage set target as the message's own target, but the message travels
                // through mServerMessenger. What matters to the receiver is code 2001, the data
                // and this replyTo.
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "getServerMessenger error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of registerRadioEvent using command 2002. No what is put in the bundle, so the
     * request identifies the registration only by regId, the two ids and the replyTo Messenger
     * wrapping the same Handler.
     */
    private void unregisterRadioEvent(int regId, Handler target) {
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_SLOTID, mSlotId);
                bundle.putInt(PARAMETER_KEY_REGID, regId);
                // 2002: client unregister-notify request
                Message message = target.
                        obtainMessage(2002);
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "getServerMessenger error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // SIM Lock Start
    public byte getSimlockOperatorId() {
        // Starts at -1, so a missing service returns (byte) -1. The catch assigns
        // SIMLOCK_RESULT_ERROR, which is also -1, so the two failure cases produce the same value.
        byte ret = -1;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.getSimlockOperatorId();
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    public byte getDeviceLockStatus() {
        byte ret = -1;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.getDeviceLockStatus();
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    public byte getSimlockFeeState() {
        byte ret = -1;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.getSimlockFeeState();
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    public int setSimlockFeeState(byte state) {
        int ret = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.setSimlockFeeState(state);
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    public byte getSimlockDelayLockState() {
        byte ret = -1;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.getSimlockDelayLockState();
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    /**
     * Sends the slotId argument, not mSlotId. The asynchronous getSimlockUnlockState(Message) has
     * no slot parameter and relies only on the instance's ids.
     */
    public byte getSimlockUnlockState(int slotId) {
        byte ret = -1;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.getSimlockUnlockState(slotId);
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    public byte getSimlockFeature() {
        byte ret = -1;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.getSimlockFeature();
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    /**
     * Returns a long; on failure the int constant widens to -1L.
     */
    public long getSimlockFactoryResetTime() {
        long ret = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.getSimlockFactoryResetTime();
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    public int setSimlockFactoryResetTime(long resetTime) {
        int ret = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.setSimlockFactoryResetTime(resetTime);
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    public long getSimlockActivateTime() {
        long ret = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.getSimlockActivateTime();
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    public int setSimlockActivateTime(long activateTime) {
        int ret = SIMLOCK_RESULT_ERROR;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return ret;
            }
            ret = mSubsysRadioService.setSimlockActivateTime(activateTime);
        } catch (RemoteException e) {
            ret = SIMLOCK_RESULT_ERROR;
        }
        return ret;
    }

    /**
     * Returns null both when the service is missing and when the binder call throws, because the
     * empty catch leaves b at null.
     */
    public byte[] getSimlockVersion() {
        byte[] b = null;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return b;
            }
            b = mSubsysRadioService.getSimlockVersion();
        } catch (RemoteException e) {
        }
        return b;
    }

    public byte[] getSimlockLockmark() {
        byte[] result = null;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return result;
            }
            result = mSubsysRadioService.getSimlockLockmark();
        } catch (RemoteException e) {
            result = null;
        }
        return result;
    }

    public byte[] getDeviceLockinfo() {
        byte[] result = null;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return result;
            }
            result = mSubsysRadioService.getDeviceLockinfo();
        } catch (RemoteException e) {
            result = null;
        }
        return result;
    }

    /**
     * Returns -1 on either kind of failure. The slotId argument goes to the service unchanged.
     */
    public int getSimlockSimState(int slotId) {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return -1;
            }
            return mSubsysRadioService.getSimlockSimState(slotId);
        } catch (RemoteException e) {
        }
        return -1;
    }

    /**
     * Same -1-on-failure rule as getSimlockSimState. The getters down to getSimlockIsRegionVietnam
     * follow it too, so -1 never comes from this code as a real value.
     */
    public int getSimlockLockType() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return -1;
            }
            return mSubsysRadioService.getSimlockLockType();
        } catch (RemoteException e) {
        }
        return -1;
    }

    public int getSimlockComboType() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return -1;
            }
            return mSubsysRadioService.getSimlockComboType();
        } catch (RemoteException e) {
        }
        return -1;
    }

    public int getSimlockMaxRetry() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return -1;
            }
            return mSubsysRadioService.getSimlockMaxRetry();
        } catch (RemoteException e) {
        }
        return -1;
    }

    public int getSimlockCurrentRetry() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return -1;
            }
            return mSubsysRadioService.getSimlockCurrentRetry();
        } catch (RemoteException e) {
        }
        return -1;
    }

    public int getSimlockIsRegionVietnam() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return -1;
            }
            return mSubsysRadioService.getSimlockIsRegionVietnam();
        } catch (RemoteException e) {
        }
        return -1;
    }

    /**
     * Void call. A missing service or a RemoteException is dropped silently, so the caller cannot
     * learn whether the time was stored.
     */
    public void setSimlockAccumulatedTime(long time) {
        try {
            ISubsysRadio mService = getRadioService();
            if (null == mService) {
                return;
            }
            mService.setSimlockAccumulatedTime(time);
        } catch (RemoteException e) {
        }
    }

    /**
     * Returns 0 on failure, which cannot be told apart from an empty mask returned by the service.
     * The mask is set asynchronously by setTestModeMask.
     */
    public long getTestModeMask() {
        try {
            ISubsysRadio mService = getRadioService();
            if (null == mService) {
                return 0;
            }
            return mService.getTestModeMask();
        } catch (RemoteException e) {
        }
        return 0;
    }

    // SIM Lock End
    public boolean isSimlockEnabled() {
        // False on failure, which is also the answer for a disabled lock, so callers cannot tell
        // the two apart.
        boolean ret = false;
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return false;
            }
            ret = mSubsysRadioService.isSimlockEnabled();
        } catch (RemoteException e) {
            ret = false;
        }
        return ret;
    }

    /*********************************** Register ************************************/
    public void registerSimlockStateChanged(Handler handler, int what) {
        // Event numbers used in this class are 0, 5, 8 to 19 and 21 to 26, each with one register
        // and one unregister method; 1 to 4, 6, 7 and 20 appear nowhere. A new event needs a
        // number that is not already taken.
        registerRadioEvent(0, handler, what);
    }

    public void unregisterSimlockStateChanged(Handler handler) {
        unregisterRadioEvent(0, handler);
    }

    public void registerNrIconTypeChanged(Handler target, int what) {
        registerRadioEvent(5, target, what);
    }

    public void unregisterNrIconTypeChanged(Handler target) {
        unregisterRadioEvent(5, target);
    }

    public void registerLteCaInfoChanged(Handler target, int what) {
        registerRadioEvent(8, target, what);
    }

    public void unregisterLteCaInfoChanged(Handler target) {
        unregisterRadioEvent(8, target);
    }

    public void registerNr5gDrxChanged(Handler target, int what) {
        registerRadioEvent(9, target, what);
    }

    public void unregisterNr5gDrxChanged(Handler target) {
        unregisterRadioEvent(9, target);
    }

    public void registerNr5gFreqTypeChanged(Handler target, int what) {
        registerRadioEvent(10, target, what);
    }

    public void unregisterNr5gFreqTypeChanged(Handler target) {
        unregisterRadioEvent(10, target);
    }

    public void registerLteRegDomainChanged(Handler target, int what) {
        registerRadioEvent(11, target, what);
    }

    public void unregisterLteRegDomainChanged(Handler target) {
        unregisterRadioEvent(11, target);
    }

    public void registerImsRtpStateNotification(Handler target, int what) {
        registerRadioEvent(12, target, what);
    }

    public void unregisterImsRtpStateNotification(Handler target) {
        unregisterRadioEvent(12, target);
    }

    public void registerImsMessageNotification(Handler target, int what) {
        registerRadioEvent(13, target, what);
    }

    public void unregisterImsMessageNotification(Handler target) {
        unregisterRadioEvent(13, target);
    }

    public void registerForNrCapNotify(Handler target, int what) {
        registerRadioEvent(17, target, what);
    }

    public void unregisterForNrCapNotify(Handler target) {
        unregisterRadioEvent(17, target);
    }

    public void registerForNonddsNullPagingNotify(Handler target, int what) {
        registerRadioEvent(18, target, what);
    }
    public void unregisterForNonddsNullPagingNotify(Handler target) {
        unregisterRadioEvent(18, target);
    }

    public void registerForCssnfNumNotify(Handler target, int what) {
        registerRadioEvent(19, target, what);
    }
    public void unregisterForCssnfNumNotify(Handler target) {
        unregisterRadioEvent(19, target);
    }

    /**
     * Event 21. The Nec commands 2213 to 2215 near the end of the class configure and query the
     * same feature area.
     */
    public void registerForNecIndNotify(Handler target, int what) {
        registerRadioEvent(21, target, what);
    }
    public void unregisterForNecIndNotify(Handler target) {
        unregisterRadioEvent(21, target);
    }
    public void registerSimOverdueChanged(Handler target, int what) {
        registerRadioEvent(22, target, what);
    }

    public void unregisterSimOverdueChanged(Handler target, int what) {
        unregisterRadioEvent(22, target);
    }

    /**
     * Logs on entry and then registers event 16; otherwise the same as the other registrations.
     */
    public void registerModemDumpTypeMessage(Handler handler, int what) {
        Log.d(LOG_TAG, "registerModemDumpTypeMessage enter");
        registerRadioEvent(16, handler, what);
    }

    public void unregisterModemDumpTypeMessage(Handler handler) {
        Log.d(LOG_TAG, "unregisterModemDumpTypeMessage enter");
        unregisterRadioEvent(16, handler);
    }

    public void registerMsimSubModeChanged(Handler handler, int what) {
        Log.d(LOG_TAG, "registerMsimSubModeChanged enter");
        registerRadioEvent(24, handler, what);
    }

    public void unregisterMsimSubModeChanged(Handler target) {
        Log.d(LOG_TAG, "unregisterMsimSubModeChanged enter");
        unregisterRadioEvent(24, target);
    }

    /**
     * Events 25 and 26. The QoS setters and getter at the end of the class use commands 2248 to
     * 2250.
     */
    public void registerForQosPeriodIndNotify(Handler target, int what) {
        registerRadioEvent(25, target, what);
    }

    public void unregisterForQosPeriodIndNotify(Handler target, int what) {
        unregisterRadioEvent(25, target);
    }

    public void registerForQosEventIndNotify(Handler target, int what) {
        registerRadioEvent(26, target, what);
    }

    public void unregisterForQosEventIndNotify(Handler target, int what) {
        unregisterRadioEvent(26, target);
    }

    public void setTestModeMask(long testModeMask, Message result) {
        // Asynchronous setter using command 2003; the long arrives at the helper as a Long. The
        // synchronous getTestModeMask reads the mask through the binder interface instead.
        sendMessengerRequest(testModeMask, 2003, result);
    }

    /*********************************** Commands *******************************************/
    public void getPreferNrMode(Message result) {
        // Command codes run from 2003 to 2250 with gaps and are not in source order. Each method
        // here is a thin wrapper, so the code number is the only link to the matching handler and
        // must stay unique within the class.
        sendMessengerRequest(2101, result);
    }

    public void setAutoAnswerStatus(boolean status, Message result) {
        // The boolean reaches the helper as a Boolean.
        sendMessengerRequest(status, 2107, result);
    }

    public void getAutoAnswerStatus(Message result) {
        sendMessengerRequest(2108, result);
    }

    public void setPreferNrMode(byte mode, Message result) {
        // mode is declared byte and boxed as Byte. A call site passing an int literal needs an
        // explicit cast, because Java does not narrow constants when matching method arguments.
        sendMessengerRequest(mode, 2102, result);
    }

    public void updateSimlockBlob(byte[] blob, Message result) {
        // Asynchronous twin of updateSimlockBlob(byte[]). Nothing is returned; only result is
        // handed on, together with the blob and command 2004.
        sendMessengerRequest(blob, 2004, result);
    }

    public void updateKddiSimlockBlob(byte[] blob, Message result) {
        sendMessengerRequest(blob, 2005, result);
    }

    public void unlockSimlock(byte[] blob, Message result) {
        sendMessengerRequest(blob, 2006, result);
    }

    public void getSimlockOperatorId(Message result) {
        sendMessengerRequest(2007, result);
    }

    public void getSimlockUnlockState(Message result) {
        sendMessengerRequest(2008, result);
    }

    public void getDeviceLockStatus(Message result) {
        sendMessengerRequest(2009, result);
    }

    public void getSimlockFeeState(Message result) {
        sendMessengerRequest(2010, result);
    }

    public void setSimlockFeeState(byte state, Message result) {
        sendMessengerRequest(state, 2011, result);
    }

    public void getSimlockLockmark(Message result) {
        sendMessengerRequest(2012, result);
    }

    public void getDeviceLockinfo(Message result) {
        sendMessengerRequest(2013, result);
    }

    public void getSimlockDelayLockState(Message result) {
        sendMessengerRequest(2014, result);
    }

    public void getSimlockFeature(Message result) {
        sendMessengerRequest(2015, result);
    }

    public void getSimlockFactoryResetTime(Message result) {
        sendMessengerRequest(2016, result);
    }

    public void setSimlockFactoryResetTime(long factoryRestTime, Message result) {
        // factoryRestTime arrives at the helper as a Long.
        sendMessengerRequest(factoryRestTime,
                2017, result);
    }

    public void getSimlockActivateTime(Message result) {
        sendMessengerRequest(2018, result);
    }

    public void setSimlockActivateTime(long activateTime, Message result) {
        sendMessengerRequest(activateTime, 2019, result);
    }

    public void getSimlockVersion(Message result) {
        sendMessengerRequest(2020, result);
    }

    public void setFiveGSaNsaMode(int mode, Message response) {
        sendMessengerRequest(mode, 2028, response);
    }

    public void getFiveGSaNsaMode(Message response) {
        sendMessengerRequest(2029, response);
    }

    public void setBandMode(int rat, Message response) {
        sendMessengerRequest(rat, 2030, response);
    }

    public void getAvailableBandModes(Message response) {
        sendMessengerRequest(2031, response);
    }

    public void setGpioStatus(int gpio, byte status, Message response) {
        sendMessengerRequest(gpio, status, 2032, response);
    }

    public void readNv(int Item, byte action, Message response) {
        // Item and action are boxed as Integer and Byte and passed in that order.
        sendMessengerRequest(Item, action, 2033, response);
    }

    public void readNv(int Item, Message response) {
        // Convenience form that fills action with (byte) -1 and sends the same command 2033.
        readNv(Item, (byte) -1, response);
    }

    public void writeNv(int Item, byte[] Data, Message response) {
        // Shares its argument shape with readNv, but uses code 2034 and sends the raw bytes as the
        // second value.
        sendMessengerRequest(Item, Data, 2034, response);
    }

    public void setCarrierOmacpFqdn(String fqdn, Message response) {
        sendMessengerRequest(fqdn, 2035, response);
    }

    public void readEfsItem(int Item, Message response) {
        sendMessengerRequest(Item, 2036, response);
    }

    public void writeEfsItem(int Item, byte[] Data, Message response) {
        sendMessengerRequest(Item, Data, 2037, response);
    }

    public void deleteEfsItem(int Item, Message response) {
        sendMessengerRequest(Item, 2038, response);
    }

    public void getServingCellInfo(Message response) {
        sendMessengerRequest(2039, response);
    }

    public void setAsdivFixPosition(int ant0Position, int ant1Position, Message result) {
        // Sends two antenna positions as the first and second values with code 2040.
        // getAsdivFixPosition reads back one antenna with 2041.
        sendMessengerRequest(ant0Position, ant1Position,
                2040, result);
    }

    public void getAsdivFixPosition(int ant, Message result) {
        sendMessengerRequest(ant, 2041, result);
    }

    public void getAsdivStates(int type, Message result) {
        sendMessengerRequest(type, 2104, result);
    }

    public void setAclState(byte state, Message result) {
        sendMessengerRequest(state, 2042, result);
    }

    public void getNrSupport(Message result) {
        sendMessengerRequest(2043, result);
    }

    public void setGsmPclPwr(int band, int level, Message result) {
        sendMessengerRequest(band, level, 2044, result);
    }

    public void getGsmPclPwr(int band, Message result) {
        sendMessengerRequest(band, 2045, result);
    }

    public void getOperationMode(Message result) {
        sendMessengerRequest(2047, result);
    }

    public void restoreNvBackup(Message result) {
        sendMessengerRequest(2048, result);
    }

    public void backupNvBackup(Message result) {
        sendMessengerRequest(2049, result);
    }

    public void getNvBackupStat(byte stat, Message result) {
        sendMessengerRequest(stat, 2050, result);
    }

    public void setNvRestoreState(byte state, Message result) {
        sendMessengerRequest(state, 2173, result);
    }

    public void restoreNvBackupAllowed(Message result) {
        sendMessengerRequest(2051, result);
    }

    public void setSarEvent(int sarEvent, boolean on, Message result) {
        // on is boxed as Boolean and follows sarEvent; getSarEvent sends only the event number,
        // with code 2165.
        sendMessengerRequest(sarEvent, on, 2081, result);
    }

    public void getSarEvent(int sarEvent, Message result) {
        sendMessengerRequest(sarEvent, 2165, result);
    }

    /**
     * Builds its bundle by hand. Nine int fields go under keyInt1 to keyInt9 in the order
     * radioTech, band, bandwidth, ulChannel, dlChannel, dbm, ant, subband, paIndex. result must
     * have a target Handler: both the reply Messenger and the outgoing message are built from it,
     * and a null target throws NullPointerException.
     */
    public void getTxAdc(RfTxAdcInfo rfTxAdcInfo, Message result) {
         Handler target = result.getTarget();
         Messenger mMessenger = new Messenger(target);
         try {
             Messenger mServerMessenger = getServerMessenger();
             if (null != mServerMessenger) {
                 Bundle bundle = new Bundle();
                 // The caller's what travels in the bundle, while the outgoing message's what
                 // field holds command code 2053, so the receiver gets both.
                 bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                 bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                 bundle.putInt(PARAMETER_KEY_SLOTID, mSlotId);
                 bundle.putInt(PARAMETER_KEY_INT + 1, rfTxAdcInfo.radioTech);
                 bundle.putInt(PARAMETER_KEY_INT + 2, rfTxAdcInfo.band);
                 bundle.putInt(PARAMETER_KEY_INT + 3, rfTxAdcInfo.bandwidth);
                 bundle.putInt(PARAMETER_KEY_INT + 4, rfTxAdcInfo.ulChannel);
                 bundle.putInt(PARAMETER_KEY_INT + 5, rfTxAdcInfo.dlChannel);
                 bundle.putInt(PARAMETER_KEY_INT + 6, rfTxAdcInfo.dbm);
                 bundle.putInt(PARAMETER_KEY_INT + 7, rfTxAdcInfo.ant);
                 bundle.putInt(PARAMETER_KEY_INT + 8, rfTxAdcInfo.subband);
                 bundle.putInt(PARAMETER_KEY_INT + 9, rfTxAdcInfo.paIndex);
                 Message message = target.obtainMessage(
                         2053);
                 message.arg1 = Binder.getCallingPid();
                 message.setData(bundle);
                 message.replyTo = mMessenger;
                 mServerMessenger.send(message);
             } else Log.e(LOG_TAG, "getServerMessenger error");
         } catch (RemoteException e) {
             // On a missing service messenger or a failed send, result is never dispatched, so a
             // caller waiting on its handler gets no reply.
             e.printStackTrace();
         }
    }

    public void getBand(int rat, Message result) {
        sendMessengerRequest(rat, 2054, result);
    }

    public void getAntId(int ant, int rateId, Message result) {
        sendMessengerRequest(ant, rateId, 2055, result);
    }

    public void testQlinkBler(int etfsSamples, Message result) {
        sendMessengerRequest(etfsSamples, 2056, result);
    }

    public void testQlinkPing(int etfsSamples, Message result) {
        sendMessengerRequest(etfsSamples, 2057, result);
    }

    public void testQlinkSlaveId(int ptp, Message result) {
        sendMessengerRequest(ptp, 2058, result);
    }

    public void setOperationMode(int mode, Message result) {
        sendMessengerRequest(mode, 2059, result);
    }

    /**
     * Hand-built request with sixteen ints under keyInt1 to keyInt16, using command 2060. The
     * index is the key, so putting a new field in the middle renumbers every later field as the
     * receiver sees it.
     */
    public void setRfTxInfo(SubsysRadioTxInfo info, Message result) {
        Handler target = result.getTarget();
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_SLOTID, mSlotId);
                bundle.putInt(PARAMETER_KEY_INT + 1, info.radioTech);
                bundle.putInt(PARAMETER_KEY_INT + 2, info.band);
                bundle.putInt(PARAMETER_KEY_INT + 3, info.bandwidth);
                bundle.putInt(PARAMETER_KEY_INT + 4, info.ulChannel);
                bundle.putInt(PARAMETER_KEY_INT + 5, info.dlChannel);
                bundle.putInt(PARAMETER_KEY_INT + 6, info.dbm);
                bundle.putInt(PARAMETER_KEY_INT + 7, info.onOff);
                bundle.putInt(PARAMETER_KEY_INT + 8, info.ant);
                bundle.putInt(PARAMETER_KEY_INT + 9, info.startRb);
                bundle.putInt(PARAMETER_KEY_INT + 10, info.rbNumber);
                bundle.putInt(PARAMETER_KEY_INT + 11, info.subband);//set subband
                bundle.putInt(PARAMETER_KEY_INT + 12, info.paIndex);//set paIndex
                bundle.putInt(PARAMETER_KEY_INT + 13, info.dutycycle);//set dutyCycle
                bundle.putInt(PARAMETER_KEY_INT + 14, info.waveform);//set waveform
                bundle.putInt(PARAMETER_KEY_INT + 15, info.modulation);//set modulation
                bundle.putInt(PARAMETER_KEY_INT + 16, info.scs);//set scs
                Message message = target.obtainMessage(2060);
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "getServerMessenger error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nineteen ints under command 2061. onOff, techType, band and rfMode take keyInt1 to keyInt4,
     * and the three register addresses take keyInt5 to keyInt7. Then come four range values per
     * address: addr0 uses keyInt8 to keyInt11, addr1 keyInt12 to keyInt15 and addr2 keyInt16 to
     * keyInt19.
     */
    public void configPaIcqData(RfCfgPaInfo info, Message result) {
        Handler target = result.getTarget();
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_SLOTID, mSlotId);
                bundle.putInt(PARAMETER_KEY_INT + 1, info.onOff);
                bundle.putInt(PARAMETER_KEY_INT + 2, info.techType);
                bundle.putInt(PARAMETER_KEY_INT + 3, info.band);
                bundle.putInt(PARAMETER_KEY_INT + 4, info.rfMode);
                bundle.putInt(PARAMETER_KEY_INT + 5, info.regAddr0);
                bundle.putInt(PARAMETER_KEY_INT + 6, info.regAddr1);
                bundle.putInt(PARAMETER_KEY_INT + 7, info.regAddr2);
                bundle.putInt(PARAMETER_KEY_INT + 8, info.addr0Range0);
                bundle.putInt(PARAMETER_KEY_INT + 9, info.addr0Range1);
                bundle.putInt(PARAMETER_KEY_INT + 10, info.addr0Range2);
                bundle.putInt(PARAMETER_KEY_INT + 11, info.addr0Range3);
                bundle.putInt(PARAMETER_KEY_INT + 12, info.addr1Range0);
                bundle.putInt(PARAMETER_KEY_INT + 13, info.addr1Range1);
                bundle.putInt(PARAMETER_KEY_INT + 14, info.addr1Range2);
                bundle.putInt(PARAMETER_KEY_INT + 15, info.addr1Range3);
                bundle.putInt(PARAMETER_KEY_INT + 16, info.addr2Range0);
                bundle.putInt(PARAMETER_KEY_INT + 17, info.addr2Range1);
                bundle.putInt(PARAMETER_KEY_INT + 18, info.addr2Range2);
                bundle.putInt(PARAMETER_KEY_INT + 19, info.addr2Range3);
                Message message = target.obtainMessage(
                        2061);
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "getServerMessenger error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void triggerModemCrash(Message result) {
        sendMessengerRequest(2062, result);
    }

    public void setRfDebugMask(int mode, Message result) {
        sendMessengerRequest(mode, 2063, result);
    }

    public void setRxChainsNumber(int index, Message result) {
        sendMessengerRequest(index, 2064, result);
    }

    /**
     * Mixes two key families. The byte array goes under the bare "keyByteArray" with no index,
     * while magic and sub take keyInt1 and keyInt2. Bundle accepts a null array and stores it as
     * given. Command 2065.
     */
    public void sendDciSyncReqAndRsp(byte[] data, int magic, int sub, Message result) {
        Handler target = result.getTarget();
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_SLOTID, mSlotId);
                bundle.putByteArray(PARAMETER_KEY_BYTE_ARRAY, data);
                bundle.putInt(PARAMETER_KEY_INT+1, magic);
                bundle.putInt(PARAMETER_KEY_INT+2, sub);
                Message message = target.obtainMessage(
                        2065);
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "getServerMessenger error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getBandsTxNum(int startBand, int endBand, int rat, Message result) {
        // Three ints in the order startBand, endBand, rat, with code 2066.
        sendMessengerRequest(startBand, endBand, rat,
                2066, result);
    }

    /**
     * Two ints go under keyInt1 and keyInt2, and three int arrays under keyIntArray1 to
     * keyIntArray3 in the order initBand, startWorkBand, stopWorkBand. Nothing here compares the
     * array lengths. Command 2067.
     */
    public void configGsmTimingData(int mode, int flag, int[] initBand, int[] startWorkBand,
            int[] stopWorkBand, Message result) {
        Handler target = result.getTarget();
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_SLOTID, mSlotId);
                bundle.putInt(PARAMETER_KEY_INT + 1, mode);
                bundle.putInt(PARAMETER_KEY_INT + 2, flag);
                bundle.putIntArray(PARAMETER_KEY_INT_ARRAY + 1, initBand);
                bundle.putIntArray(PARAMETER_KEY_INT_ARRAY + 2, startWorkBand);
                bundle.putIntArray(PARAMETER_KEY_INT_ARRAY + 3, stopWorkBand);
                Message message = target.obtainMessage(
                        2067);
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "getServerMessenger error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setCalibrationState(int calState, Message result) {
        sendMessengerRequest(calState, 2068, result);
    }

    public void initRfPath(Message result) {
        sendMessengerRequest(2069, result);
    }

    public void lockCellAndBand(int action, int type, int location, int earfcn, int psc,
            int band, int conncount, Message result) {
        // Seven values in the order action, type, location, earfcn, psc, band, conncount.
        // unlockCellAndBand (2080) sends only a type, and unlockAllCellAndBand (2176) sends
        // nothing.
        sendMessengerRequest(action, type, location, earfcn, psc, band, conncount,
                2079, result);
    }

    public void unlockCellAndBand(int type, Message result) {
        sendMessengerRequest(type, 2080, result);
    }

    public void unlockAllCellAndBand(Message result) {
        sendMessengerRequest(2176, result);
    }

    public void setTasForceIdxByRat(int phone, int voiceIdx,
                                        int dataIdx, int smartIdx, Message result) {
        // Four ints with phone first, followed by the voice, data and smart indices, under code
        // 2082.
        sendMessengerRequest(phone, voiceIdx, dataIdx, smartIdx,
                2082, result);
    }

    public void setMaxTxPower(int maxTx1, int maxTx2, int thermal,
                                       Message result) {
        // Three ints, maxTx1, maxTx2 and thermal, under code 2083.
        sendMessengerRequest(maxTx1, maxTx2, thermal, 2083,
                result);
    }

    public void initPaAgingTest(int extAtten, Message result) {
        sendMessengerRequest(extAtten, 2084, result);
    }

    public void requireModemReboot(Message result) {
        sendMessengerRequest(2085, result);
    }

    public void setFilterArfcn(short request, Message result) {
        // request is a short and arrives boxed as Short; clearFilterArfcn uses the next code,
        // 2087.
        sendMessengerRequest(request, 2086, result);
    }

    public void clearFilterArfcn(Message result) {
        sendMessengerRequest(2087, result);
    }

    public void setSarState(int feature, int level, Message result) {
        // SAR commands 2070 to 2075 pair setters and getters for control state, DSI state and
        // region code. setRtSarMode, getSarSnsData and getSarEvent use 2163 to 2165.
        sendMessengerRequest(feature, level, 2070, result);
    }

    public void setSarControlState(int state, Message result) {
        sendMessengerRequest(state, 2071, result);
    }

    public void setSarDsiState(int state, Message result) {
        sendMessengerRequest(state, 2072, result);
    }

    public void getSarDsiState(Message result) {
        sendMessengerRequest(2073, result);
    }

    public void setSarRegionCode(int region, Message result) {
        sendMessengerRequest(region, 2074, result);
    }

    public void getSarRegionCode(Message result) {
        sendMessengerRequest(2075, result);
    }

    public void setRtSarMode(int mode, Message result) {
        sendMessengerRequest(mode, 2163, result);
    }

    public void getSarSnsData(Message result) {
        sendMessengerRequest(2164, result);
    }

    public void getNr5gBler(Message result) {
        sendMessengerRequest(2076, result);
    }

    public void setDiagnoseConfig(int type, int[] param, Message result) {
        // type comes first and the int array second, under code 2077.
        sendMessengerRequest(type, param, 2077, result);
    }

    public void registerNr5gStatsEvent(byte enable, Message result) {
        // This is a command (2078) carrying a byte flag, not an event registration through
        // registerRadioEvent.
        sendMessengerRequest(enable, 2078, result);
    }

    public void setAntForceStateByRat(int rat, int antId, Message result) {
        sendMessengerRequest(rat, antId, 2088,
                result);
    }

    public void getAntForceStateByRat(int rat, Message result) {
        sendMessengerRequest(rat, 2089, result);
    }

    public void setAntMaxPower(byte maxPower, Message result) {
        sendMessengerRequest(maxPower, 2090, result);
    }

    public void getPhySlotState(Message result) {
        sendMessengerRequest(2091, result);
    }

    public void setRxChainConfig(byte rxConfig, Message result) {
        sendMessengerRequest(rxConfig, 2092, result);
    }

    public void cleanRxChainConfig(Message result) {
        sendMessengerRequest(2093, result);
    }

    public void getTxRxInfo(int rat, Message result) {
        sendMessengerRequest(rat, 2094, result);
    }

    public void connectSarSensor(Message result) {
        sendMessengerRequest(2095, result);
    }

    public void disconnectSarSensor(Message result) {
        sendMessengerRequest(2096, result);
    }

    public void setSarSensorChannel(int channel, Message result) {
        sendMessengerRequest(channel, 2097, result);
    }

    public void getSimTrayStatus(Message result) {
        sendMessengerRequest(2098, result);
    }

    public void getGpioStatus(int type, Message result) {
        sendMessengerRequest(type, 2099, result);
    }

    public void setUimPowerStatus(byte status, Message result) {
        sendMessengerRequest(status, 2100, result);
    }

    public void getSimCardType(Message result) {
        sendMessengerRequest(2103, result);
    }

    public void setSimPath(int subId, Message result) {
        // The subId argument is sent as a value in its own right, separate from the instance's
        // mSubId, which the helper also receives.
        sendMessengerRequest(subId, 2105, result);
    }

    public void getSimPath(Message result) {
        sendMessengerRequest(2106, result);
    }

    public void setBarCell(int[] result, Message response) {
        // Here the int array is the parameter named result and is sent as the value with 2109,
        // while the reply Message is named response.
        sendMessengerRequest(result, 2109, response);
    }

    public void setCapability(byte capability, Message response) {
        sendMessengerRequest(capability, 2110, response);
    }

    public void getCapability(Message response) {
        sendMessengerRequest(2111, response);
    }

    public void setNrBandPrefer(int mode, byte[] bands, Message response) {
        sendMessengerRequest(mode, bands, 2112, response);
    }

   public void getNrBandPrefer(Message response) {
       // Two overloads with different codes: this one sends 2113 with no value, the rat overload
       // below sends 2169.
       sendMessengerRequest(2113, response);
    }

    public void getNrBandPrefer(int rat, Message response) {
        sendMessengerRequest(rat, 2169, response);
    }

    public void setRxDiversity(int rat, byte drxEnable, Message response) {
        sendMessengerRequest(rat, drxEnable, 2114, response);
    }

    /**
     * Synchronous read of a list of log objects. Null can mean a missing service, a
     * RemoteException or a null returned by the service.
     */
    public List<DlCarrierLog> getEchoLocateDlCarrierLog() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return null;
            }
            return mSubsysRadioService.getEchoLocateDlCarrierLog();
        } catch (RemoteException e) {
            return null;
        }
    }

    public void setWfcMDN(String mdn, Message response) {
        sendMessengerRequest(mdn, 2212, response);
    }

    // SIM Lock Start
    public void getSimlockFuseStatus(Message result) {
        // SIM lock queries on codes 2124 to 2127. They exist only in asynchronous form; this class
        // has no synchronous binder counterparts for them.
        sendMessengerRequest(2124, result);
    }

    public void getSimlockRsuMode(Message result) {
        sendMessengerRequest(2125, result);
    }

    public void getSimlockLockStatus(Message result) {
        sendMessengerRequest(2126, result);
    }

    public void getSimlockCategoryData(Message result) {
        sendMessengerRequest(2127, result);
    }

    public List<UlCarrierLog> getEchoLocateUlCarrierLog() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return null;
            }
            return mSubsysRadioService.getEchoLocateUlCarrierLog();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Same null-on-failure rule as the list readers around it; the returned object comes straight
     * from the binder call.
     */
    public RrcLog getRrcLog() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return null;
            }
            return mSubsysRadioService.getRrcLog();
        } catch (RemoteException e) {
            return null;
        }
    }

    public NetworkLog getEchoLocateNetworkLog() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return null;
            }
            return mSubsysRadioService.getEchoLocateNetworkLog();
        } catch (RemoteException e) {
            return null;
        }
    }

    public SettingsLog getEchoLocateSettingsLog() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return null;
            }
            return mSubsysRadioService.getEchoLocateSettingsLog();
        } catch (RemoteException e) {
            return null;
        }
    }

    public UiLog getEchoLocateUiLog() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return null;
            }
            return mSubsysRadioService.getEchoLocateUiLog();
        } catch (RemoteException e) {
            return null;
        }
    }

    public void getLtePowerClass(Message response) {
        sendMessengerRequest(2115, response);
    }

    public void getCABandCombo(int threshold, Message response) {
        // Only the threshold is sent, with 2116. setCABandCombo adds an enable flag and item bytes
        // under 2117.
        sendMessengerRequest(threshold, 2116, response);
    }

    public void getNasSysInfo(Message response) {
        sendMessengerRequest(2141, response);
    }

    public void setCABandCombo(int threshold, byte enable, byte[] item, Message response) {
        // Three values: threshold as Integer, enable as Byte and the item bytes, in that order.
        sendMessengerRequest(threshold, enable, item,
                2117, response);
    }

    public void getSystemSelectionPreference(Message response) {
        sendMessengerRequest(2118,
                response);
    }

    public void getRfBandInfo(Message response) {
        sendMessengerRequest(2120, response);
    }

    public void getVoiceConfig(Message response) {
        sendMessengerRequest(2142, response);
    }

    public void getCallInfo(Message response) {
        sendMessengerRequest(2143, response);
    }

    public void setUltimateFiveGExperienceMode(byte mode, Message result) {
        // Byte mode under command 2159. The nearby NR controls enableEndc, deprioritizeNr and
        // setOosLpmCfg use 2160 to 2162.
        sendMessengerRequest(mode, 2159,
                result);
    }

    public void enableEndc(byte state, Message response) {
        sendMessengerRequest(state, 2160, response);
    }

    public void deprioritizeNr(byte reset, Message response) {
        sendMessengerRequest(reset, 2161, response);
    }

    public void setOosLpmCfg(byte[] blob, Message response) {
        sendMessengerRequest(blob, 2162,
                response);
    }

    public void setVoiceRoaming(byte flag, byte strategy, Message result) {
        // Two bytes, flag then strategy, boxed as Byte, under command 2144.
        sendMessengerRequest(flag, strategy, 2144, result);
    }

    public void getNr5gFullVoiceSupport(Message response) {
        sendMessengerRequest(2145,
                response);
    }

    public void setNr5gFullVoiceSupport(byte support, Message result) {
        sendMessengerRequest(support, 2146, result);
    }

    public void setRatAcqOrder(int mode, Message response) {
        sendMessengerRequest(mode, 2147, response);
    }

    public void resetModemConfig(Message response) {
        sendMessengerRequest(2207, response);
    }

    public void setPdcDeactivate(int apnType, Message response) {
        sendMessengerRequest(apnType, 2154, response);
    }

    public void setPdcActivate(int apnType, Message response) {
        sendMessengerRequest(apnType, 2155, response);
    }

    public void getImsPolMgrApn(Message response) {
        sendMessengerRequest(2156, response);
    }

    public void getImsProfileList(Message response) {
        sendMessengerRequest(2157, response);
    }

    public void getImsProfileApn(byte profile, Message response) {
        sendMessengerRequest(profile, 2158, response);
    }

    /**
     * Returns false for a missing service or a RemoteException, the same as a real false answer.
     * The slotId argument is sent, not mSlotId.
     */
    public boolean isImsUssdEnabled(int slotId) {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return false;
            }
            return mSubsysRadioService.isImsUssdEnabled(slotId);
        } catch (RemoteException e) {
            return false;
        }
    }

    public void getModemHeapList(Message response) {
        sendMessengerRequest(2148, response);
    }

    /**
     * The heap name is sent as a String value with 2149; getModemHeapList (2148) takes nothing.
     */
    public void getModemHeapInfo(String name, Message response) {
        sendMessengerRequest(name, 2149, response);
    }

    public void setMotionConfig(int[] mode, Message response) {
        sendMessengerRequest(mode, 2150, response);
    }

    public void getMotionState(Message response) {
        sendMessengerRequest(2151, response);
    }

    public void getDiagPktVersionMismatchDb(Message response) {
        sendMessengerRequest(2166,
                response);
    }

    public void getNrServingCellInfo(Message response) {
        sendMessengerRequest(2167, response);
    }

    public void getModemBasebandVersion(Message response) {
        sendMessengerRequest(2168, response);
    }

    public void setComboRfTxInfo(SubsysRadioTxInfo[] info, Message result) {
        // Sends the whole SubsysRadioTxInfo array as one value through the generic path, whereas
        // setRfTxInfo and setRfTxPower flatten a single entry into indexed ints.
        sendMessengerRequest(info, 2170, result);
    }

    public void configCollectionDataPolicy(int[] policy, Message result) {
        sendMessengerRequest(policy,
                2171, result);
    }

    public void getModemdumpType(byte modemdumpType, Message response) {
        sendMessengerRequest(2174, response);
    }

    public void getRRCStatus(Message result) {
        sendMessengerRequest(2175, result);
    }

    public void setCaStatus(int phoneId, boolean caStatus, Message result) {
        // phoneId as Integer and caStatus as Boolean under 2177. getCaStatus sends only phoneId
        // with 2178.
        sendMessengerRequest(phoneId, caStatus, 2177, result);
    }

    public void getCaStatus(int phoneId, Message result) {
        sendMessengerRequest(phoneId, 2178, result);
    }

    public void deactiveDataControl(Message response) {
        sendMessengerRequest(2179, response);
    }

    public void setServiceMode(int mode, Message result) {
        // Service, centric and radio modes each use a setter and getter on consecutive codes from
        // 2180 to 2185.
        sendMessengerRequest(mode, 2180, result);
    }

    public void getServiceMode(Message result) {
        sendMessengerRequest(2181, result);
    }

    public void setCentricMode(int mode, Message result) {
        sendMessengerRequest(mode, 2182, result);
    }

    public void getCentricMode(Message result) {
        sendMessengerRequest(2183, result);
    }

    public void setRadioMode(int id, Message result) {
        sendMessengerRequest(id, 2184, result);
    }

    public void getRadioMode(Message result) {
        sendMessengerRequest(2185, result);
    }

    public void setGCFState(int rat, Message result) {
        sendMessengerRequest(rat, 2186, result);
    }

    public void getGCFState(Message result) {
        sendMessengerRequest(2187, result);
    }

    public void setBandPrefer(int geo, byte[] list, Message result) {
        // geo comes first and the band list second, under 2188. getBandPrefer sends just geo with
        // 2189.
        sendMessengerRequest(geo, list, 2188, result);
    }

    public void getBandPrefer(int geo, Message result) {
        sendMessengerRequest(geo, 2189, result);
    }

    public void clearStoredFrequency(int rat, Message result) {
        sendMessengerRequest(rat, 2190, result);
    }

    public void getVolteState(Message result) {
        sendMessengerRequest(2191, result);
    }

    public void setVolteState(boolean enable, Message result) {
        sendMessengerRequest(enable, 2192, result);
    }

    /**
     * Null when the service is missing, when the call throws, or when the service itself returns
     * null.
     */
    public String getCarrierConfigVersion() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return null;
            }
            return mSubsysRadioService.getCarrierConfigVersion();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Null on failure; otherwise the map exactly as the binder interface returns it.
     */
    public Map<String, String> getCarrierSa5gBandConfig() {
        try {
            ISubsysRadio mSubsysRadioService = getRadioService();
            if (null == mSubsysRadioService) {
                return null;
            }
            return mSubsysRadioService.getCarrierSa5gBandConfig();
        } catch (RemoteException e) {
            return null;
        }
    }

    public void setDeviceIdleMode(byte mode, Message response) {
        // The four mode setters from here down take a byte boxed as Byte and use the consecutive
        // codes 2194 to 2197.
        sendMessengerRequest(mode, 2194, response);
    }

    public void setDeviceDeepSleep(byte mode, Message response) {
        sendMessengerRequest(mode, 2195, response);
    }

    public void setGameSpaceMode(byte mode, Message response) {
        sendMessengerRequest(mode, 2196, response);
    }

    public void setIgnorePsPaging(byte mode, Message response) {
        sendMessengerRequest(mode, 2197, response);
    }

    public void getEfsSpaceInfo(Message response) {
        sendMessengerRequest(2198, response);
    }

    public void getSimHotswapStatus(Message response) {
        sendMessengerRequest(2199, response);
    }

    public void getRfBandwidthInfo(Message response) {
        sendMessengerRequest(2200, response);
    }

    public void setMipiOscFreqHopState(int rat, int state, Message response) {
        // rat then state, under 2211.
        sendMessengerRequest(rat, state, 2211,
                response);
    }

    public void setFastDormancyTimer(int timerValue, int screenStatus, Message result) {
        // timerValue then screenStatus, under 2201. The other fast-dormancy commands use 2202 to
        // 2204 and send no values.
        sendMessengerRequest(timerValue, screenStatus,
                2201, result);
    }

    public void sendFastDormancy(Message result) {
        sendMessengerRequest(2202, result);
    }

    public void queryFastDormancyMode(Message result) {
        sendMessengerRequest(2203, result);
    }

    public void queryLegacyFastDormancyMode(Message result) {
        sendMessengerRequest(2204, result);
    }

    public void setPSConformanceMode(int rat, int flag, Message result) {
        // rat then flag, under 2205.
        sendMessengerRequest(rat, flag,
                2205, result);
    }
    public void setMdmFeature(byte[] feature, Message result) {
        // The feature bytes are sent as one value under 2206.
        sendMessengerRequest(feature,
                2206, result);
    }

    public void setHSTConfig(int primary, int secondary, int reason, Message result) {
        // Three ints, primary, secondary and reason, under 2208.
        sendMessengerRequest(primary, secondary, reason, 2208,
                result);
    }

    public void triggerNetworkSearch(Message result) {
        sendMessengerRequest(2209, result);
    }

    public void readSingleSimArray(Message result) {
        sendMessengerRequest(2210, result);
    }

    public void setNecReportPeriod(long endIntervalTime, Message result) {
        // The long arrives as Long under 2213; setQosReportPeriod follows the same shape with
        // 2248.
        sendMessengerRequest(endIntervalTime, 2213,
                result);
    }

    public void setNecConfig(int command, byte[] data, byte typeIndication, Message result) {
        // Values go to the helper in the order command, data, typeIndication. setQosConfig puts
        // typeIndication first, so the two cannot share one call site unchanged.
        sendMessengerRequest(command, data, typeIndication, 2214,
                result);
    }

    public void getNecData(int sim, byte[] data, Message result) {
        // sim as Integer and the data bytes, under 2215.
        sendMessengerRequest(sim, data, 2215, result);
    }

    public void getCalibrationStatus(Message result) {
        sendMessengerRequest(2217, result);
    }

    public void trigerMbnUpdate(int failCause, Message result) {
        sendMessengerRequest(failCause, 2218, result);
    }

    public void getModemRadioLinkInfo(int index, Message result) {
        sendMessengerRequest(index, 2219, result);
    }

    public void setSyncWithAp(int config, Message result) {
        sendMessengerRequest(config, 2220, result);
    }

    /**
     * Hand-built with flag, period and type under keyInt1 to keyInt3 and command 2221. When no
     * service messenger is found, the log line names this method.
     */
    public void setBarCellOpt(int flag, int period, int type, Message result) {
        Handler target = result.getTarget();
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_SLOTID, mSlotId);
                bundle.putInt(PARAMETER_KEY_INT + 1, flag);
                bundle.putInt(PARAMETER_KEY_INT + 2, period);
                bundle.putInt(PARAMETER_KEY_INT + 3, type);
                Message message = target.obtainMessage(
                        2221);
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "setBarCellOpt error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getTxAntenna(int rat, int value, int source, int rb, Message result) {
        // Four ints, rat, value, source and rb, under code 2222.
        sendMessengerRequest(rat, value, source, rb, 2222,
                result);
    }

    public void getHwid(Message result) {
        sendMessengerRequest(2223, result);
    }

    /**
     * Uses the same sixteen keys and order as setRfTxInfo but command 2224. The bundle has a subId
     * entry and no slotId entry.
     */
    public void setRfTxPower(SubsysRadioTxInfo info, Message result) {
        Handler target = result.getTarget();
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_INT + 1, info.radioTech);
                bundle.putInt(PARAMETER_KEY_INT + 2, info.band);
                bundle.putInt(PARAMETER_KEY_INT + 3, info.bandwidth);
                bundle.putInt(PARAMETER_KEY_INT + 4, info.ulChannel);
                bundle.putInt(PARAMETER_KEY_INT + 5, info.dlChannel);
                bundle.putInt(PARAMETER_KEY_INT + 6, info.dbm);
                bundle.putInt(PARAMETER_KEY_INT + 7, info.onOff);
                bundle.putInt(PARAMETER_KEY_INT + 8, info.ant);
                bundle.putInt(PARAMETER_KEY_INT + 9, info.startRb);
                bundle.putInt(PARAMETER_KEY_INT + 10, info.rbNumber);
                bundle.putInt(PARAMETER_KEY_INT + 11, info.subband);
                bundle.putInt(PARAMETER_KEY_INT + 12, info.paIndex);
                bundle.putInt(PARAMETER_KEY_INT + 13, info.dutycycle);
                bundle.putInt(PARAMETER_KEY_INT + 14, info.waveform);
                bundle.putInt(PARAMETER_KEY_INT + 15, info.modulation);
                bundle.putInt(PARAMETER_KEY_INT + 16, info.scs);
                Message message = target.obtainMessage(
                        2224);
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "setRfTxPower error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void performPlmnUnblock(RadioPlmnBlockInfo plmnInfo, Message result) {
        // Unblock uses 2225 and block uses 2226; both send the RadioPlmnBlockInfo object as a
        // single value.
        sendMessengerRequest(plmnInfo, 2225, result);
    }

    public void performPlmnBlock(RadioPlmnBlockInfo plmnBlockInfo, Message result) {
        sendMessengerRequest(plmnBlockInfo, 2226, result);
    }

    public void setSidoIndConfig(int[] config, Message result) {
        sendMessengerRequest(config, 2230, result);
    }

    public void registerSidoInd(Handler target, int what) {
        // Event 23. setSidoIndConfig sends its configuration separately as command 2230.
        registerRadioEvent(23, target, what);
    }

    public void unregisterSidoInd(Handler target) {
        unregisterRadioEvent(23, target);
    }

    public void performLteAcqScanDuringLte(byte mode, Message result) {
        // The byte mode is concatenated as its decimal value in the log before 2231 is sent.
        Log.d(LOG_TAG, "performLteAcqScanDuringLte "+mode);
        sendMessengerRequest(mode, 2231, result);
    }

    public void setSaPriority(boolean bEnable, boolean bForceCampOnlyLte, Message result) {
        // Two Booleans, bEnable then bForceCampOnlyLte, under 2227.
        sendMessengerRequest(bEnable, bForceCampOnlyLte,
                2227, result);
    }

    public void triggerElevRevovery(Message result) {
        sendMessengerRequest(2228, result);
    }

    /**
     * Ten ints under keyInt1 to keyInt10 in the order cgType, uaiType, op, uaiDl, uaiUl, delay,
     * prohibitTimer, uaiCount, uaiGap, joinGap, with command 2229. Like setRfTxPower, it puts
     * subId but no slotId.
     */
    public void setPowerSavingState(RadioPowerSavingInfo info, Message result) {
        Log.d(LOG_TAG, "setPowerSavingState");
        Handler target = result.getTarget();
        Messenger mMessenger = new Messenger(target);
        try {
            Messenger mServerMessenger = getServerMessenger();
            if (null != mServerMessenger) {
                Bundle bundle = new Bundle();
                bundle.putInt(RADIO_CLIENT_MSG_WHAT, result.what);
                bundle.putInt(PARAMETER_KEY_SUBID, mSubId);
                bundle.putInt(PARAMETER_KEY_INT + 1, info.cgType);
                bundle.putInt(PARAMETER_KEY_INT + 2, info.uaiType);
                bundle.putInt(PARAMETER_KEY_INT + 3, info.op);
                bundle.putInt(PARAMETER_KEY_INT + 4, info.uaiDl);
                bundle.putInt(PARAMETER_KEY_INT + 5, info.uaiUl);
                bundle.putInt(PARAMETER_KEY_INT + 6, info.delay);
                bundle.putInt(PARAMETER_KEY_INT + 7, info.prohibitTimer);
                bundle.putInt(PARAMETER_KEY_INT + 8, info.uaiCount);
                bundle.putInt(PARAMETER_KEY_INT + 9, info.uaiGap);
                bundle.putInt(PARAMETER_KEY_INT + 10, info.joinGap);
                Message message = target.obtainMessage(
                        2229);
                message.arg1 = Binder.getCallingPid();
                message.setData(bundle);
                message.replyTo = mMessenger;
                mServerMessenger.send(message);
            } else Log.e(LOG_TAG, "setRfTxPower error");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setSimPower(boolean bEnable, Message result) {
        sendMessengerRequest(bEnable, 2232, result);
    }

    public void setDataStallParam(QmsDataStallParam dataStallParam, Message result) {
        // The whole parameter object is one value under 2239.
        sendMessengerRequest(dataStallParam, 2239, result);
    }

    public void setNfList(int nfList, QmsNfList qmsList, Message result) {
        // The int then the QmsNfList object, under 2240; getNfList reads with 2241.
        sendMessengerRequest(nfList, qmsList, 2240, result);
    }

    public void getNfList(Message result) {
        sendMessengerRequest(2241, result);
    }

    public void setL2nrSelection(boolean bEnable, Message result) {
        sendMessengerRequest(bEnable, 2242, result);
    }

    public void setLteDubiousCell(int pci, QmsDubCellInfo[] dubciousCells, Message result) {
        // The pci int then the cell array, under 2243.
        sendMessengerRequest(pci, dubciousCells, 2243,
                result);
    }

    public void setNrDubiousCell(int pcidReservedNum, int[] pciReserved,
            QmsDubCellInfo[] dubciousCells, Message result) {
        // Three values, the count, the reserved pci array and the cell array, under 2244. The
        // count is sent as given; nothing checks it against pciReserved.length.
        sendMessengerRequest(pcidReservedNum, pciReserved, dubciousCells,
                2244, result);
    }

    public void performLteAcqScan(Message result) {
        Log.d(LOG_TAG, "performLteAcqScan enter");
        sendMessengerRequest(2233, result);
    }

    public void plmnRatSelection(RadioPlmnRatInfo plmnRatInfo, int[] ratArray, Message result) {
        Log.d(LOG_TAG, "plmnRatSelection enter");
        // The info object then the rat array, under 2234.
        sendMessengerRequest(plmnRatInfo, ratArray, 2234,
                result);
    }

    public void setImsRegTimer(int timerDuration, Message result) {
        Log.d(LOG_TAG, "setImsRegTimer enter");
        sendMessengerRequest(timerDuration, 2235, result);
    }

    public void performBgSearch(int mode, int flag, Message result) {
        // mode then flag, under 2236.
        sendMessengerRequest(mode, flag, 2236, result);
    }

    public void clearForbiddenTai(RadioForbiddenTaiInfo tai, Message result) {
        Log.d(LOG_TAG, "clearForbiddenTai enter");
        // The tai object is sent as one value under 2237.
        sendMessengerRequest(tai, 2237, result);
    }

    public void setMsimSubModePref(int msimMode, Message result) {
        Log.d(LOG_TAG, "setMsimSubModePref enter");
        // Multi-SIM mode preference under 2245. getMsimSubModeState reads with 2246, and event 24
        // covers changes.
        sendMessengerRequest(msimMode, 2245, result);
    }

    public void getMsimSubModeState(Message result) {
        Log.d(LOG_TAG, "getMsimSubModeState enter");
        sendMessengerRequest(2246, result);
    }

    public void setSimTag(byte value, Message result) {
        Log.d(LOG_TAG, "setSimTag enter");
        sendMessengerRequest(value, 2247, result);
    }

    public void setQosReportPeriod(long endIntervalTime, Message result) {
        // endIntervalTime arrives as Long under 2248.
        sendMessengerRequest(endIntervalTime, 2248,
                result);
    }

    public void setQosConfig(byte typeIndication, byte[] data, Message result) {
        // typeIndication as Byte first, then the data bytes, under 2249.
        sendMessengerRequest(typeIndication, data, 2249,
                result);
    }

    public void getQosData(int sim, Message result) {
        // sim as Integer under 2250, the highest command code in this class.
        sendMessengerRequest(sim, 2250, result);
    }

}
