/*
 * HIDL transport for TransferHidlSocketHelper. Connecting looks up the transfer service by
 * instance name, registers a forwarding callback stub and links a death recipient. available()
 * always reports true, so this helper is never rejected at selection and leaves the lookup to the
 * first connect or send. The one proxy field is the shared state: a failed lookup, a failed send
 * and the service's death all clear it, and sendCommand reconnects whenever it is null.
 */
package com.oplus.engineermode.wireless.wirelessdiag;

import android.os.IHwBinder;
import android.os.RemoteException;

import com.oplus.engineermode.utils.Log;

import java.util.NoSuchElementException;
import java.util.Objects;

import vendor.oplus.hardware.transfer.V1_0.ITransfer;
import vendor.oplus.hardware.transfer.V1_0.ITransferCallback;

class TransferSocketHelperByHidl extends TransferHidlSocketHelper.AbstractTransferSocketHelper {
    private static final String TAG = "TransferSocketHelperByHidl";
    private static final String SERVER_NAME = "ATMWiFiHidlServer";
    /**
     * Created once and linked again on each reconnect.
     */
    private final HidlDeathRecipient mHidlDeathRecipient = new HidlDeathRecipient();
    /**
     * Returns true whether or not a client callback is set, after forwarding the data to it when
     * one is.
     */
    private final ITransferCallback mTransferCallback = new ITransferCallback.Stub() {
        @Override
        public boolean callbackToClient(String data) {
            Log.d(TAG, "callbackToClient data = " + data);
            if (Objects.nonNull(mSocketCallback)) {
                mSocketCallback.callbackToClient(data);
            }
            return true;
        }
    };
    private ITransfer mAtmWifiHidlService;

    TransferSocketHelperByHidl(HidlSocketBase.SocketCallback callback) {
        super(callback);
    }

    @Override
    public boolean available() {
        return true;
    }

    @Override
    public boolean connectToServer() {
        return LogHIDLConnection(SERVER_NAME);
    }

    @Override
    public boolean sendCommand(String message) {
        // The wrapper rejects null or empty messages before this call, so only reconnection is
        // handled here.
        if (Objects.isNull(mAtmWifiHidlService)) {
            Log.d(TAG, "Need to reconnected to the server");
            if (!connectToServer()) {
                return false;
            }
        }
        return sendCmd(message);
    }

    /**
     * Replaces the proxy on every call, even when one is held; on a null lookup or an exception
     * the field ends null.
     */
    private boolean LogHIDLConnection(String server) {
        Log.d(TAG, " get hidl " + server);
        try {
            mAtmWifiHidlService = ITransfer.getService(server);
            if (Objects.isNull(mAtmWifiHidlService)) {
                Log.d(TAG, " get hidl failed");
                return false;
            }
            mAtmWifiHidlService.setCallback(mTransferCallback);
            mAtmWifiHidlService.linkToDeath(mHidlDeathRecipient, 0);
            Log.d(TAG, "mLogHIDLService.setCallback() done!");
        } catch (RemoteException | NoSuchElementException e) {
            Log.d(TAG, " get hidl exception", e);
            mAtmWifiHidlService = null;
            return false;
        }
        Log.d(TAG, " get hidl done" + server);
        return true;
    }

    private boolean sendCmd(String message) {
        // Local copy keeps a concurrent death callback from nulling the proxy between the check
        // and the call.
        ITransfer service = mAtmWifiHidlService;
        if (Objects.nonNull(service)) {
            try {
                service.sendToServer(message);
                return true;
            } catch (RemoteException e) {
                Log.d(TAG, " sebd hidl exception: " + e.getMessage());
                // Clearing the proxy makes the next sendCommand reconnect.
                mAtmWifiHidlService = null;
                return false;
            }
        } else {
            Log.d(TAG, "sendCmd mATMWiFiHIDLService is null!");
        }
        return false;
    }

    private class HidlDeathRecipient implements IHwBinder.DeathRecipient {
        @Override
        public void serviceDied(long cookie) {
            Log.d(TAG, "serviceDied! cookie = " + cookie);
            // Cleared before notifying the client, so a send made from the client's serviceDied
            // handler reconnects.
            mAtmWifiHidlService = null;
            if (Objects.nonNull(mSocketCallback)) {
                mSocketCallback.serviceDied();
            }
        }
    }
}
