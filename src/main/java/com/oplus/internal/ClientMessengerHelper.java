/*
 * Watches one named system service for client handlers, posting their messages when the service's
 * binder dies and again when the service is published. It also sends typed requests to a server
 * Messenger. The constructor stores one SubsysServiceInfo for the name. A down listener causes a
 * death link on the binder; when that fires, the down messages are posted and a background thread
 * waits for the service, posts the up messages and links again. Each down list lock guards that
 * list and its death-link flag, and each up list lock guards its list and ready flag. The static
 * sendMessengerRequest overloads share none of this state.
 */
package com.oplus.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClientMessengerHelper {
    private static final boolean DEBUG = true;
    private static final String TAG = "ClientMessengerHelper";
    /**
     * Keyed by service name. Only the constructor adds an entry, so every other name passed to the
     * public methods is rejected with an error log.
     */
    private HashMap<String, SubsysServiceInfo> mServiceInfoMap;
    /**
     * One recipient instance, bound to the constructor's service name, is linked and unlinked for
     * every death registration.
     */
    private SubsysDeathRecipient mSubsysDeathRecipient;

    /**
     * Runs when the linked service dies: it drops the dead binder, notifies down listeners, then
     * starts waiting for the service to come back.
     */
    private final class SubsysDeathRecipient implements IBinder.DeathRecipient {
        private String mServiceName;

        SubsysDeathRecipient(String serviceName) {
            this.mServiceName = serviceName;
        }

        public void binderDied() {
            ClientMessengerHelper.logd("binderDied for " + this.mServiceName);
            if (!ClientMessengerHelper.this.mServiceInfoMap.containsKey(this.mServiceName)) {
                ClientMessengerHelper.loge("binderDied check service info error");
                return;
            }
            IBinder serviceBinder = ClientMessengerHelper.this.mServiceInfoMap.get(this.mServiceName).getSeviceBinder();
            // If no binder is stored, no listener is notified and no new wait is started.
            if (serviceBinder != null) {
                serviceBinder.unlinkToDeath(ClientMessengerHelper.this.mSubsysDeathRecipient, 0);
                ClientMessengerHelper.this.mServiceInfoMap.get(this.mServiceName).setSeviceBinder(null);
                synchronized (ClientMessengerHelper.this.mServiceInfoMap.get(this.mServiceName).getServiceDownList()) {
                    // Cleared so that the relink made by registerSubsysServiceDown after the
                    // service returns is not skipped.
                    ClientMessengerHelper.this.mServiceInfoMap.get(this.mServiceName).setDeathRecipientRegister(false);
                    for (int i = 0; i < ClientMessengerHelper.this.mServiceInfoMap.get(this.mServiceName).getServiceDownList().size(); i++) {
                        // Message.obtain(Message) copies what and target into a new message, so
                        // the stored template stays in the list and can be sent again after a
                        // later death; a message already handed to a queue cannot be sent a second
                        // time.
                        Message msg = Message.obtain((Message) ClientMessengerHelper.this.mServiceInfoMap.get(this.mServiceName).getServiceDownList().get(i));
                        try {
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Service is gone: wait for it to come back up again.
                synchronized (ClientMessengerHelper.this.mServiceInfoMap.get(this.mServiceName).getServiceUpList()) {
                    // Ready is cleared under the up lock before the wait starts, so a registration
                    // arriving meanwhile is queued for the thread instead of being notified at
                    // once.
                    ClientMessengerHelper.this.mServiceInfoMap.get(this.mServiceName).setSeviceReady(false);
                    ClientMessengerHelper.this.listenServiceUp(this.mServiceName);
                }
            }
        }
    }

    /**
     * The binder is looked up at construction and may be null if the service is not yet published.
     * No death link is made until a down listener registers, and all three flags start false.
     */
    public ClientMessengerHelper(String serviceName) {
        this.mServiceInfoMap = new HashMap();
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            this.mServiceInfoMap.put(serviceName, new SubsysServiceInfo(ServiceManager.getService(serviceName), new ArrayList(), new ArrayList(), false, false, false));
            this.mSubsysDeathRecipient = new SubsysDeathRecipient(serviceName);
        }
    }

    /**
     * Adds a down listener and makes sure the binder is linked for death. Duplicates are found by
     * target handler only: registering handler H with what 1 and then with what 2 keeps only the
     * what-1 message. handler must be non-null, since obtainMessage is called on it.
     */
    public void registerSubsysServiceDownNotification(String serviceName, Handler handler, int what) {
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            loge("registerSubsysServiceDownNotification check service info error");
            return;
        }
        synchronized (this.mServiceInfoMap.get(serviceName).getServiceDownList()) {
            Iterator iterator = this.mServiceInfoMap.get(serviceName).getServiceDownList().iterator();
            while (iterator.hasNext()) {
                if (((Message) iterator.next()).getTarget() == handler) {
                    logd("registerSubsysServiceDownNotification duplicate");
                    return;
                }
            }
            Message msg = handler.obtainMessage(what);
            this.mServiceInfoMap.get(serviceName).getServiceDownList().add(msg);
            // Linking happens while this thread still holds the down list lock;
            // registerSubsysServiceDown takes the same lock again, which Java monitors allow
            // because they are reentrant.
            registerSubsysServiceDown(serviceName);
        }
    }

    /**
     * Removes every message targeting the handler. Once the list is empty the death link is
     * dropped, so no death callback arrives with nobody to notify.
     */
    public void unregisterSubsysServiceDownNotification(String serviceName, Handler handler) {
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            loge("unregisterSubsysServiceDownNotification check service info error");
            return;
        }
        synchronized (this.mServiceInfoMap.get(serviceName).getServiceDownList()) {
            Iterator iterator = this.mServiceInfoMap.get(serviceName).getServiceDownList().iterator();
            while (iterator.hasNext()) {
                if (((Message) iterator.next()).getTarget() == handler) {
                    iterator.remove();
                }
            }
            if (this.mServiceInfoMap.get(serviceName).getServiceDownList().size() == 0 && this.mServiceInfoMap.get(serviceName).isDeathRecipientRegister()) {
                // unregisterDeathRecipient unlinks from a binder freshly fetched from
                // ServiceManager, which also replaces the stored binder.
                unregisterDeathRecipient(serviceName);
                this.mServiceInfoMap.get(serviceName).setDeathRecipientRegister(false);
            }
        }
    }

    /**
     * Adds an up listener. If the service is already marked ready, only this new handler is
     * notified at once. Otherwise a single waiting thread is started, guarded by the up-registered
     * flag, and it later notifies every listener in the list.
     */
    public void registerSubsysServiceUpNotification(String serviceName, Handler handler, int what) {
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            loge("registerSubsysServiceUpNotification check service info error");
            return;
        }
        synchronized (this.mServiceInfoMap.get(serviceName).getServiceUpList()) {
            if (handler == null) {
                loge("registerSubsysServiceUpNotification check parameter error");
                return;
            }
            Iterator iterator = this.mServiceInfoMap.get(serviceName).getServiceUpList().iterator();
            while (iterator.hasNext()) {
                if (((Message) iterator.next()).getTarget() == handler) {
                    logd("registerSubsysServiceUpNotification duplicate");
                    return;
                }
            }
            Message msg = handler.obtainMessage(what);
            this.mServiceInfoMap.get(serviceName).getServiceUpList().add(msg);
            if (this.mServiceInfoMap.get(serviceName).isSeviceReady()) {
                try {
                    // A copy is sent so the stored template stays reusable for later up
                    // notifications.
                    Message.obtain(msg).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (!this.mServiceInfoMap.get(serviceName).isUpRecipientRegister()) {
                listenServiceUp(serviceName);
                this.mServiceInfoMap.get(serviceName).setUpRecipientRegister(true);
            }
        }
    }

    /**
     * Removes the handler's up messages; a null handler is rejected with a log.
     */
    public void unregisterSubsysServiceUpNotification(String serviceName, Handler handler) {
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            loge("unregisterSubsysServiceUpNotification check service info error");
            return;
        }
        synchronized (this.mServiceInfoMap.get(serviceName).getServiceUpList()) {
            if (handler == null) {
                loge("unregisterSubsysServiceUpNotification check parameter error");
                return;
            }
            Iterator iterator = this.mServiceInfoMap.get(serviceName).getServiceUpList().iterator();
            while (iterator.hasNext()) {
                if (((Message) iterator.next()).getTarget() == handler) {
                    iterator.remove();
                }
            }
            if (this.mServiceInfoMap.get(serviceName).getServiceUpList().size() == 0 && this.mServiceInfoMap.get(serviceName).isUpRecipientRegister()) {
                // Clearing the flag lets the next up registration start a new waiting thread.
                this.mServiceInfoMap.get(serviceName).setUpRecipientRegister(false);
            }
        }
    }

    /**
     * Refreshes the stored binder from ServiceManager and links the shared recipient to it. It
     * returns false if the service is not published or linkToDeath throws RemoteException, as it
     * does for a binder that is already dead, so the caller leaves the flag false.
     */
    private boolean registerDeathRecipient(String serviceName) {
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            loge("registerDeathRecipient check service info error");
            return false;
        }
        this.mServiceInfoMap.get(serviceName).setSeviceBinder(ServiceManager.getService(serviceName));
        if (this.mServiceInfoMap.get(serviceName).getSeviceBinder() == null) {
            return false;
        }
        try {
            logd("registerDeathRecipient linkToDeath");
            this.mServiceInfoMap.get(serviceName).getSeviceBinder().linkToDeath(this.mSubsysDeathRecipient, 0);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void unregisterDeathRecipient(String serviceName) {
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            loge("unregisterDeathRecipient check service info error");
            return;
        }
        // Uses a binder fetched again here rather than the stored one, and any exception from
        // unlinking, such as when the recipient was never linked to that binder, is only printed.
        this.mServiceInfoMap.get(serviceName).setSeviceBinder(ServiceManager.getService(serviceName));
        if (this.mServiceInfoMap.get(serviceName).getSeviceBinder() != null) {
            try {
                logd("unregisterDeathRecipient unlinkToDeath");
                this.mServiceInfoMap.get(serviceName).getSeviceBinder().unlinkToDeath(this.mSubsysDeathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is set only when linking succeeds, so a failed attempt is retried on the next call
     * and a successful one is not repeated until the flag is cleared.
     */
    private void registerSubsysServiceDown(String serviceName) {
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            loge("registerSubsysServiceDown check service info error");
            return;
        }
        synchronized (this.mServiceInfoMap.get(serviceName).getServiceDownList()) {
            if (!this.mServiceInfoMap.get(serviceName).isDeathRecipientRegister() && registerDeathRecipient(serviceName)) {
                this.mServiceInfoMap.get(serviceName).setDeathRecipientRegister(true);
            }
        }
    }

    /**
     * Starts a new thread on every call. Callers guard it with the up-registered flag, except
     * binderDied, which starts one after each death.
     */
    private void listenServiceUp(String serviceName) {
        if (!this.mServiceInfoMap.containsKey(serviceName)) {
            loge("listenServiceUp check service info error");
        } else {
            // Blocks in a background thread until the service is published, then notifies listeners.
            new Thread(new Runnable() {
                public void run() {
                    // Blocks only this background thread, not the caller, until ServiceManager
                    // reports the service.
                    ServiceManager.waitForService(serviceName);
                    synchronized (ClientMessengerHelper.this.mServiceInfoMap.get(serviceName).getServiceUpList()) {
                        // Ready is set under the up list lock. A concurrent
                        // registerSubsysServiceUpNotification either sees ready and notifies its
                        // own handler, or is already in the list and is notified here, so each
                        // handler is notified exactly once.
                        ClientMessengerHelper.this.mServiceInfoMap.get(serviceName).setSeviceReady(true);
                        int i = 0;
                        while (true) {
                            if (i >= ClientMessengerHelper.this.mServiceInfoMap.get(serviceName).getServiceUpList().size()) {
                                break;
                            }
                            Message msg = Message.obtain((Message) ClientMessengerHelper.this.mServiceInfoMap.get(serviceName).getServiceUpList().get(i));
                            try {
                                msg.sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                    }
                    // Links to the newly published binder after notifying, outside the up lock.
                    // This runs even when no down listener is registered.
                    ClientMessengerHelper.this.registerSubsysServiceDown(serviceName);
                }
            }).start();
        }
    }

    // Same-typed parameters are stored under numbered keys (keyInt1, keyInt2, ...).
    private static void putParameters(Bundle data, Object... parameter) {
        // i counts positions from 1 and advances even past an unsupported value, so keys follow
        // argument position: (5, 7) gives keyInt1=5 and keyInt2=7. Parcelable values are not
        // handled here and only log an error.
        int i = 1;
        for (Object obj : parameter) {
            if (obj instanceof Boolean) {
                data.putBoolean("keyBoolean" + i, ((Boolean) obj).booleanValue());
            } else if (obj instanceof Byte) {
                data.putByte("keyByte" + i, ((Byte) obj).byteValue());
            } else if (obj instanceof Short) {
                data.putShort("keyShort" + i, ((Short) obj).shortValue());
            } else if (obj instanceof Integer) {
                data.putInt("keyInt" + i, ((Integer) obj).intValue());
            } else if (obj instanceof Long) {
                data.putLong("keyLong" + i, ((Long) obj).longValue());
            } else if (obj instanceof String) {
                data.putString("keyString" + i, (String) obj);
            } else if (obj instanceof boolean[]) {
                data.putBooleanArray("keyBooleanArray" + i, (boolean[]) obj);
            } else if (obj instanceof byte[]) {
                data.putByteArray("keyByteArray" + i, (byte[]) obj);
            } else if (obj instanceof int[]) {
                data.putIntArray("keyIntArray" + i, (int[]) obj);
            } else if (obj instanceof long[]) {
                data.putLongArray("keyLongArray" + i, (long[]) obj);
            } else if (obj instanceof String[]) {
                data.putStringArray("keyStringArray" + i, (String[]) obj);
            } else {
                loge("putParameters with Object... error,not support parameter.");
            }
            i++;
        }
    }

    /**
     * Stores one value under an unnumbered key chosen by its type, so two values of one type would
     * overwrite each other. Callers use it only when the values are of different classes.
     */
    private static void putParameter(Bundle data, Object parameter) {
        if (parameter instanceof Boolean) {
            data.putBoolean("keyBoolean", ((Boolean) parameter).booleanValue());
        } else if (parameter instanceof Byte) {
            data.putByte("keyByte", ((Byte) parameter).byteValue());
        } else if (parameter instanceof Short) {
            data.putShort("keyShort", ((Short) parameter).shortValue());
        } else if (parameter instanceof Integer) {
            data.putInt("keyInt", ((Integer) parameter).intValue());
        } else if (parameter instanceof Long) {
            data.putLong("keyLong", ((Long) parameter).longValue());
        } else if (parameter instanceof String) {
            data.putString("keyString", (String) parameter);
        } else if (parameter instanceof boolean[]) {
            data.putBooleanArray("keyBooleanArray", (boolean[]) parameter);
        } else if (parameter instanceof byte[]) {
            data.putByteArray("keyByteArray", (byte[]) parameter);
        } else if (parameter instanceof int[]) {
            data.putIntArray("keyIntArray", (int[]) parameter);
        } else if (parameter instanceof long[]) {
            data.putLongArray("keyLongArray", (long[]) parameter);
        } else if (parameter instanceof String[]) {
            data.putStringArray("keyStringArray", (String[]) parameter);
        } else if (parameter instanceof Parcelable) {
            data.putParcelable("keyObject", (Parcelable) parameter);
        } else if (parameter instanceof Parcelable[]) {
            data.putParcelableArray("keyObjectArray", (Parcelable[]) parameter);
        } else {
            loge("putParameters with Object error,not support parameter.");
        }
    }

    /**
     * Sends a request with no extra argument.
     */
    public static void sendMessengerRequest(int msg, Message result, int key, int value, Messenger server) {
        sendMessengerRequest(null, msg, result, key, value, server);
    }

    /**
     * The Bundle carries result.what so the server can reply with that code, key as subId, value
     * as slotId, and the optional parameter. replyTo wraps result's target handler, so the answer
     * arrives there, and result must therefore have a target. When server is null nothing is sent,
     * and a RemoteException from send is only printed.
     */
    public static void sendMessengerRequest(Object parameter, int msg, Message result, int key, int value, Messenger server) {
        Handler handler = result.getTarget();
        Messenger replyTo = new Messenger(handler);
        try {
            if (server != null) {
                Bundle data = new Bundle();
                data.putInt("what", result.what);
                data.putInt("subId", key);
                data.putInt("slotId", value);
                if (parameter != null) {
                    if (parameter instanceof Boolean) {
                        data.putBoolean("keyBoolean", ((Boolean) parameter).booleanValue());
                    } else if (parameter instanceof Byte) {
                        data.putByte("keyByte", ((Byte) parameter).byteValue());
                    } else if (parameter instanceof Short) {
                        data.putShort("keyShort", ((Short) parameter).shortValue());
                    } else if (parameter instanceof Integer) {
                        data.putInt("keyInt", ((Integer) parameter).intValue());
                    } else if (parameter instanceof Long) {
                        data.putLong("keyLong", ((Long) parameter).longValue());
                    } else if (parameter instanceof String) {
                        data.putString("keyString", (String) parameter);
                    } else if (parameter instanceof boolean[]) {
                        data.putBooleanArray("keyBooleanArray", (boolean[]) parameter);
                    } else if (parameter instanceof byte[]) {
                        data.putByteArray("keyByteArray", (byte[]) parameter);
                    } else if (parameter instanceof int[]) {
                        data.putIntArray("keyIntArray", (int[]) parameter);
                    } else if (parameter instanceof long[]) {
                        data.putLongArray("keyLongArray", (long[]) parameter);
                    } else if (parameter instanceof String[]) {
                        data.putStringArray("keyStringArray", (String[]) parameter);
                    } else if (parameter instanceof Parcelable && !(parameter instanceof Bundle)) {
                        data.putParcelable("keyObject", (Parcelable) parameter);
                    } else if (parameter instanceof Parcelable[]) {
                        data.putParcelableArray("keyObjectArray", (Parcelable[]) parameter);
                    } else if (parameter instanceof Bundle) {
                        data.putBundle("keyBundle", (Bundle) parameter);
                    } else {
                        loge("sendMessengerRequest error,not support parameter.");
                    }
                }
                // The outgoing what is msg. The server replies through replyTo, not through this
                // message's local target handler.
                Message msgSend = handler.obtainMessage(msg);
                // Binder.getCallingPid gives the remote caller's pid while an incoming binder call
                // is being handled, and this process's own pid otherwise.
                msgSend.arg1 = Binder.getCallingPid();
                msgSend.setData(data);
                msgSend.replyTo = replyTo;
                server.send(msgSend);
                return;
            }
            loge("getServerMessenger with para error.");
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two arguments of one class go through putParameters as numbered keys, so two Strings give
     * keyString1 and keyString2; arguments of different classes get unnumbered keys. Both must be
     * non-null, since getClass is called on them.
     */
    public static void sendMessengerRequest(Object parameter, Object parameter2, int msg, Message result, int key, int value, Messenger server) {
        Handler handler = result.getTarget();
        Messenger replyTo = new Messenger(handler);
        try {
            if (server != null) {
                Bundle data = new Bundle();
                data.putInt("what", result.what);
                data.putInt("subId", key);
                data.putInt("slotId", value);
                if (parameter.getClass().equals(parameter2.getClass())) {
                    putParameters(data, parameter, parameter2);
                } else {
                    putParameter(data, parameter);
                    putParameter(data, parameter2);
                }
                Message msgSend = handler.obtainMessage(msg);
                msgSend.arg1 = Binder.getCallingPid();
                msgSend.setData(data);
                msgSend.replyTo = replyTo;
                server.send(msgSend);
                return;
            }
            loge("getServerMessenger with para2 error.");
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Three arguments of one class become numbered keys, and three of different classes get
     * unnumbered keys. When exactly two share a class, no argument is added, but the request is
     * still sent with only what, subId and slotId.
     */
    public static void sendMessengerRequest(Object parameter, Object parameter2, Object parameter3, int msg, Message result, int key, int value, Messenger server) {
        Handler handler = result.getTarget();
        Messenger replyTo = new Messenger(handler);
        try {
            if (server != null) {
                Bundle data = new Bundle();
                data.putInt("what", result.what);
                data.putInt("subId", key);
                data.putInt("slotId", value);
                if (parameter.getClass().equals(parameter2.getClass()) && parameter.getClass().equals(parameter3.getClass())) {
                    putParameters(data, parameter, parameter2, parameter3);
                } else if (parameter.getClass().equals(parameter2.getClass()) || parameter.getClass().equals(parameter3.getClass()) || parameter2.getClass().equals(parameter3.getClass())) {
                    loge("sendMessengerRequest : can not use the API to sendMessengerRequest");
                } else {
                    putParameter(data, parameter);
                    putParameter(data, parameter2);
                    putParameter(data, parameter3);
                }
                Message msgSend = handler.obtainMessage(msg);
                msgSend.arg1 = Binder.getCallingPid();
                msgSend.setData(data);
                msgSend.replyTo = replyTo;
                server.send(msgSend);
                return;
            }
            loge("getServerMessenger with para3 error.");
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Four arguments are added only when all share one class. Otherwise an error is logged and the
     * request still goes out without them, since this overload has no unnumbered fallback.
     */
    public static void sendMessengerRequest(Object parameter, Object parameter2, Object parameter3, Object parameter4, int msg, Message result, int key, int value, Messenger server) {
        Handler handler = result.getTarget();
        Messenger replyTo = new Messenger(handler);
        try {
            if (server != null) {
                Bundle data = new Bundle();
                data.putInt("what", result.what);
                data.putInt("subId", key);
                data.putInt("slotId", value);
                if (parameter.getClass().equals(parameter2.getClass()) && parameter.getClass().equals(parameter3.getClass()) && parameter.getClass().equals(parameter4.getClass())) {
                    putParameters(data, parameter, parameter2, parameter3, parameter4);
                } else {
                    loge("sendMessengerRequest : can not use the API to sendMessengerRequest");
                }
                Message msgSend = handler.obtainMessage(msg);
                msgSend.arg1 = Binder.getCallingPid();
                msgSend.setData(data);
                msgSend.replyTo = replyTo;
                server.send(msgSend);
                return;
            }
            loge("getServerMessenger with para4 error.");
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same rule for five arguments: five Integers become keyInt1 through keyInt5.
     */
    public static void sendMessengerRequest(Object parameter, Object parameter2, Object parameter3, Object parameter4, Object parameter5, int msg, Message result, int key, int value, Messenger server) {
        Handler handler = result.getTarget();
        Messenger replyTo = new Messenger(handler);
        try {
            if (server != null) {
                Bundle data = new Bundle();
                data.putInt("what", result.what);
                data.putInt("subId", key);
                data.putInt("slotId", value);
                if (parameter.getClass().equals(parameter2.getClass()) && parameter.getClass().equals(parameter3.getClass()) && parameter.getClass().equals(parameter4.getClass()) && parameter.getClass().equals(parameter5.getClass())) {
                    putParameters(data, parameter, parameter2, parameter3, parameter4, parameter5);
                } else {
                    loge("sendMessengerRequest : can not use the API to sendMessengerRequest");
                }
                Message msgSend = handler.obtainMessage(msg);
                msgSend.arg1 = Binder.getCallingPid();
                msgSend.setData(data);
                msgSend.replyTo = replyTo;
                server.send(msgSend);
                return;
            }
            loge("getServerMessenger with para5 error.");
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same rule for seven arguments, giving keys numbered 1 to 7.
     */
    public static void sendMessengerRequest(Object parameter, Object parameter2, Object parameter3, Object parameter4, Object parameter5, Object parameter6, Object parameter7, int msg, Message result, int key, int value, Messenger server) {
        Handler handler = result.getTarget();
        Messenger replyTo = new Messenger(handler);
        try {
            if (server != null) {
                Bundle data = new Bundle();
                data.putInt("what", result.what);
                data.putInt("subId", key);
                data.putInt("slotId", value);
                if (parameter.getClass().equals(parameter2.getClass()) && parameter.getClass().equals(parameter3.getClass()) && parameter.getClass().equals(parameter4.getClass()) && parameter.getClass().equals(parameter5.getClass()) && parameter.getClass().equals(parameter6.getClass()) && parameter.getClass().equals(parameter7.getClass())) {
                    putParameters(data, parameter, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7);
                } else {
                    loge("sendMessengerRequest : can not use the API to sendMessengerRequest");
                }
                Message msgSend = handler.obtainMessage(msg);
                msgSend.arg1 = Binder.getCallingPid();
                msgSend.setData(data);
                msgSend.replyTo = replyTo;
                server.send(msgSend);
                return;
            }
            loge("getServerMessenger with para7 error.");
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    private static void logd(String message) {
        Log.d(TAG, message);
    }

    private static void loge(String message) {
        Log.e(TAG, message);
    }
}
