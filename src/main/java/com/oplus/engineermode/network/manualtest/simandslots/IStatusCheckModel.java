/*
 * Abstracts how slot and SIM status are fetched; each call posts its reply, if any, to the given
 * Handler.
 */
package com.oplus.engineermode.network.manualtest.simandslots;

import android.os.Handler;

public interface IStatusCheckModel {
    void getSimTrayStatus(int slotId, Handler mHandler);

    void getPhySlotState(int phoneId, Handler mHandler);

    void getHotswapStatus(int phoneId, Handler mHandler);
}
