package com.oplus.engineermode.qcrilhook;

/**
 * Local copy of the QcRilHook callback interface, bridged through
 * {@link QcRilHookCallbackInvoke}.
 */
public interface IQcRilHookCallback {

    /************ Callback interface that should be overridden. ************/

    /**
     * This is the callback function when qcril hook service is ready to be used.
     */
    void onQcRilHookReady();

    /**
     * This is the callback function when the qcril hook service is disconnected.
     */
    void onQcRilHookDisconnected();
}
