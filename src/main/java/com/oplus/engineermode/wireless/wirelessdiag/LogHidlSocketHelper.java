/*
 * Wraps a HIDL log service behind the base socket API. connectToServer looks up the service by
 * instance name, registers a callback stub that forwards incoming strings to the client callback,
 * and links a death recipient. The service reference is the shared state: connecting sets it, and
 * a failed lookup, a failed send or the service's death clears it. sendCommand reconnects whenever
 * it is null, so callers need not connect first. The client callback is read on each event, so it
 * may be set before or after connecting.
 */
package com.oplus.engineermode.wireless.wirelessdiag;

import android.os.IHwBinder;
import android.os.RemoteException;

import com.oplus.engineermode.utils.Log;

import java.util.NoSuchElementException;

import vendor.mediatek.hardware.log.V1_0.ILog;
import vendor.mediatek.hardware.log.V1_0.ILogCallback;

public class LogHidlSocketHelper extends HidlSocketBase {
    private static final String TAG = "LogHidlSocketHelper";
    /** HIDL service instance name */
    private static final String SERVER_NAME = "ATMWiFiHidlServer";

    /** HIDL service usage */
    private ILog mATMWiFiHIDLService;
    /**
     * Null means incoming messages and death notices are only logged.
     */
    private HidlSocketBase.SocketCallback mSocketCallback;
    /** hwbinder_service death recipient **/
    private HidlDeathRecipient mHidlDeathRecipient = new HidlDeathRecipient();
    /** Logger hwbinder callback */
    private ILogCallback mLogCallback = new ILogCallback.Stub() {
        // Returns true whether or not a client callback is set, after forwarding the message to it
        // when one is.
        @Override
        public boolean callbackToClient(String message) throws RemoteException {
            Log.d(TAG, "callbackToClient data = " + message);
            if (mSocketCallback != null) {
                mSocketCallback.callbackToClient(message);
            }
            return true;
        }
    };

    @Override
    public boolean connectToServer() {
        return LogHIDLConnection(SERVER_NAME);
    }

    @Override
    public boolean sendCommand(String message) {
        // Checked before any connection attempt, so a null or empty command never triggers a
        // reconnect.
        if (message == null || message.isEmpty()) {
            return false;
        }
        // if mATMWiFiHIDLService is null,
        // then reconnect before send message
        if (mATMWiFiHIDLService == null) {
            Log.d(TAG, "Need to reconnected to the server");
            // A failed reconnect is reported as a failed send; the message is not kept for a later
            // attempt.
            if (!connectToServer()) {
                return false;
            }
        }
        return sendCmd(message);
    }

    @Override
    public void setSocketCallback(SocketCallback callback) {
        mSocketCallback = callback;
    }

    /**
     * get hwbinder server
     *
     * @param server hwbinder server name
     * @return true: success;false: fail
     */
    private boolean LogHIDLConnection(String server) {
        // Writes the field directly, so on a null lookup or either exception the field ends null
        // and the next sendCommand retries the whole connect.
        Log.d(TAG, " get hidl" + server);
        try {
            mATMWiFiHIDLService = ILog.getService(server);
            if (mATMWiFiHIDLService == null) {
                Log.d(TAG, " get hidl failed");
                return false;
            }
            // The callback is registered before the death link; if either call throws, the catch
            // clears the proxy so a half-set-up one is not used.
            mATMWiFiHIDLService.setCallback(mLogCallback);
            mATMWiFiHIDLService.linkToDeath(mHidlDeathRecipient, 0);
            Log.d(TAG, "mLogHIDLService.setCallback() done!");
        } catch (RemoteException e) {
            Log.d(TAG, " get hidl exception", e);
            mATMWiFiHIDLService = null;
            return false;
        } catch (NoSuchElementException e) {
            Log.i(TAG, e.getMessage());
            Log.d(TAG, " get hidl exception", e);
            mATMWiFiHIDLService = null;
            return false;
        }
        Log.d(TAG, " get hidl done" + server);
        return true;
    }

    /**
     * send command to server
     *
     * @param message message content
     * @return true: success;false: fail
     */
    private boolean sendCmd(String message) {
        // Local copy keeps a death callback that nulls the field between the check and the call
        // from causing a NullPointerException.
        ILog service = mATMWiFiHIDLService;
        if (service != null) {
            try {
                service.sendToServer(message);
                return true;
            } catch (RemoteException e) {
                Log.i(TAG, e.getMessage());
                Log.d(TAG, " sebd hidl exception" + e.getMessage());
                // Clearing the proxy makes the next sendCommand reconnect.
                mATMWiFiHIDLService = null;
                return false;
            }
        } else {
            Log.d(TAG, "sendCmd mATMWiFiHIDLService is null!");
        }
        return false;
    }

    /**
     * wrapper: hwbinder death recipient
     */
    class HidlDeathRecipient implements IHwBinder.DeathRecipient {
        public HidlDeathRecipient() {
        }

        @Override
        public void serviceDied(long cookie) {
            Log.d(TAG, "serviceDied! cookie = " + cookie);
            // Cleared before notifying the client, so a send made from the client's serviceDied
            // handler reconnects.
            mATMWiFiHIDLService = null;
            if (mSocketCallback != null) {
                mSocketCallback.serviceDied();
            }
        }
    }
}
