/*
 * Stand-in for the Qualcomm RIL hook's callback (com.qualcomm.qcrilhook.QcRilHookCallback), which
 * tells its client that the hook's service is bound or was lost.
 */
package com.qualcomm.qcrilhook;

public interface QcRilHookCallback {
    void onQcRilHookReady();

    void onQcRilHookDisconnected();
}
