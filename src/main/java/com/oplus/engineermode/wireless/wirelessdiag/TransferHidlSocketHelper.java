/*
 * Picks an AIDL or a HIDL transport on first use and forwards connect and send to it. initInstance
 * tries the AIDL helper first, whose constructor looks up its service, and falls back to the HIDL
 * helper when that lookup yields nothing. The choice is kept for the object's lifetime. The
 * callback is handed to the helper when it is created, so setSocketCallback must be called before
 * the first connectToServer or sendCommand; later calls only change the stored field.
 */
package com.oplus.engineermode.wireless.wirelessdiag;

import com.oplus.engineermode.utils.Log;

import java.util.Objects;

public class TransferHidlSocketHelper extends HidlSocketBase {
    private static final String TAG = "TransferHidlSocketHelper";
    /**
     * Null until the first connect or send; once set it is never replaced.
     */
    private AbstractTransferSocketHelper mInstance;
    private HidlSocketBase.SocketCallback mCallback;

    abstract static class AbstractTransferSocketHelper {
        protected final HidlSocketBase.SocketCallback mSocketCallback;

        AbstractTransferSocketHelper(HidlSocketBase.SocketCallback callback) {
            mSocketCallback = callback;
        }

        abstract boolean available();

        abstract boolean connectToServer();

        abstract boolean sendCommand(String message);
    }

    public TransferHidlSocketHelper() {
        Log.d(TAG, "onCreate");
    }

    @Override
    public boolean connectToServer() {
        initInstanceIfNotExist();
        return mInstance.connectToServer();
    }

    @Override
    public boolean sendCommand(String message) {
        // Checked before the helper is created, so an invalid message causes no service lookup.
        if (Objects.isNull(message) || message.isEmpty()) {
            Log.d(TAG, "message is null");
            return false;
        }
        initInstanceIfNotExist();
        return mInstance.sendCommand(message);
    }

    @Override
    public void setSocketCallback(HidlSocketBase.SocketCallback callback) {
        mCallback = callback;
    }

    private void initInstanceIfNotExist() {
        if (Objects.isNull(mInstance)) {
            initInstance();
        }
    }

    private void initInstance() {
        // Constructing this helper performs the service-manager lookup at once, which is what
        // available() reports on.
        AbstractTransferSocketHelper transfer = new TransferSocketHelperByAidl(mCallback);
        if (transfer.available()) {
            Log.d(TAG, "by aidl");
            mInstance = transfer;
        } else {
            Log.d(TAG, "by hidl");
            // This helper's available() is always true, so it is used without a check and looks up
            // its service lazily.
            mInstance = new TransferSocketHelperByHidl(mCallback);
        }
    }
}
