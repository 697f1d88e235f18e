package com.oplus.engineermode.wireless.wirelessdiag;

/**
 * communicate base class for the HIDL/AIDL socket helpers
 */
public abstract class HidlSocketBase {
    /**
     * Receives server data, and a notice when the remote service dies. Helpers call it only when a
     * callback is set.
     */
    public interface SocketCallback {
        void callbackToClient(String data);

        void serviceDied();
    }

    /**
     * to connect to server
     *
     * @return true:success;false:fail
     */
    public abstract boolean connectToServer();

    /**
     * to send data to server
     *
     * @param message
     * @return true:success;false:fail
     */
    public abstract boolean sendCommand(String message);

    /**
     * set callback
     *
     * @param callback
     */
    public abstract void setSocketCallback(SocketCallback callback);
}
