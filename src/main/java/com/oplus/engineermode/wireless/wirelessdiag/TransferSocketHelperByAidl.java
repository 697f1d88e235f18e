/*
 * AIDL transport for TransferHidlSocketHelper. It looks up a binder by its full service name,
 * wraps it, links a death recipient, and registers a callback stub that forwards strings to the
 * client callback. Two references are kept: the current proxy and the proxy on which the callback
 * was last registered. sendCommand reconnects whenever the proxy is missing or differs from the
 * registered one, so a proxy obtained anew gets the callback before commands go to it. Binder
 * death and failed calls clear the proxy, and the next connect or send repeats the lookup.
 */
package com.oplus.engineermode.wireless.wirelessdiag;

import android.os.IBinder;
import android.os.ServiceManager;

import com.oplus.engineermode.utils.Log;

import java.util.Objects;

import vendor.oplus.hardware.transfer.ITransfer;
import vendor.oplus.hardware.transfer.ITransferCallback;

class TransferSocketHelperByAidl extends TransferHidlSocketHelper.AbstractTransferSocketHelper {
    private static final String TAG = "TransferSocketHelperByAidl";
    /**
     * The part after the slash is the same instance name the HIDL helpers use.
     */
    private static final String TRANSFER_SERVICE_NAME =
            "vendor.oplus.hardware.transfer.ITransfer/ATMWiFiHidlServer";
    private final AidlDeathRecipient mAidlDeathRecipient = new AidlDeathRecipient();
    /**
     * Returns true whether or not a client callback is set.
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
    private ITransfer mTransferService;
    /**
     * Compared by reference with the current proxy to tell whether the callback is registered on
     * it.
     */
    private ITransfer mCallbackRegisteredService;

    TransferSocketHelperByAidl(HidlSocketBase.SocketCallback callback) {
        super(callback);
        // Looking up at construction lets the transport choice rely on available().
        initServiceIfNotExist();
    }

    @Override
    public boolean available() {
        return Objects.nonNull(mTransferService);
    }

    @Override
    public boolean connectToServer() {
        Log.d(TAG, "get aidl");
        // Repeats the lookup only if the proxy was cleared; if it still fails, the method returns
        // false without calling setCallback.
        initServiceIfNotExist();
        if (!available()) {
            Log.d(TAG, "get aidl failed");
            return false;
        }
        try {
            mTransferService.setCallback(mTransferCallback);
            // Recorded only after setCallback succeeds.
            mCallbackRegisteredService = mTransferService;
            Log.d(TAG, "setCallback() done!");
        } catch (Exception e) {
            Log.d(TAG, " get aidl exception: " + e.getMessage());
            mTransferService = null;
            return false;
        }
        Log.d(TAG, " get aidl done");
        return true;
    }

    @Override
    public boolean sendCommand(String message) {
        // Example: right after construction the proxy is set but the registered reference is null,
        // so the first send connects and registers; after binderDied clears the proxy, available()
        // is false, so the next send looks up a new binder and registers on it before sending.
        if (!available() || mCallbackRegisteredService != mTransferService) {
            Log.d(TAG, "Need to reconnected to the server");
            if (!connectToServer()) {
                return false;
            }
        }
        return sendCmd(message);
    }

    private void initServiceIfNotExist() {
        // Returns early when a proxy is held, so repeated connects do not link the death recipient
        // again.
        if (Objects.nonNull(mTransferService)) {
            return;
        }
        try {
            IBinder binder = ServiceManager.getService(TRANSFER_SERVICE_NAME);
            if (Objects.nonNull(binder)) {
                Log.d(TAG, "obtain service success");
                mTransferService = ITransfer.Stub.asInterface(binder);
                // If linking throws, the catch clears the proxy, so available() reports false.
                binder.linkToDeath(mAidlDeathRecipient, 0);
            } else {
                Log.d(TAG, "obtain service failed");
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            mTransferService = null;
        }
    }

    private boolean sendCmd(String message) {
        if (!available()) {
            Log.d(TAG, "sendCmd: service is null!");
            return false;
        }
        try {
            mTransferService.sendToServer(message);
            return true;
        } catch (Exception e) {
            Log.d(TAG, " sebd aidl exception: " + e.getMessage());
            // Clearing the proxy makes the next sendCommand look it up and register again.
            mTransferService = null;
            return false;
        }
    }

    private class AidlDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.e(TAG, "transfer hal died, reset hal proxy!");
            // Only the proxy is cleared; the stale registered reference does not matter because
            // available() is now false.
            mTransferService = null;
            if (Objects.nonNull(mSocketCallback)) {
                mSocketCallback.serviceDied();
            }
        }
    }
}
