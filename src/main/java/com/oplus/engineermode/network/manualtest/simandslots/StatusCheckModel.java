/*
 * Obtains slot and hot-swap status through the EngineerSTSManager instance for the given phone id,
 * passing Messages taken from the caller's Handler as completion callbacks.
 */
package com.oplus.engineermode.network.manualtest.simandslots;

import android.os.Handler;

import com.oplus.engineermode.network.manualtest.EngineerSTSManager;

public class StatusCheckModel implements IStatusCheckModel {
    /**
     * These what codes match StatusCheckPresenter's EVENT_GET_HOTSWAP_STATUS and
     * EVENT_GET_SLOTS_STATUS_DONE, whose cases read the reply from the Message's data Bundle.
     */
    private static final int EVENT_GET_HOTSWAP_STATUS = 1002;
    private static final int EVENT_GET_SLOTS_STATUS_DONE = 1000;

    @Override
    public void getSimTrayStatus(int phoneId, Handler mHandler) {
        EngineerSTSManager manager = EngineerSTSManager.getInstance(phoneId);
        manager.getSimTrayStatus(mHandler.obtainMessage(EVENT_GET_SLOTS_STATUS_DONE));
    }

    @Override
    public void getPhySlotState(int phoneId, Handler mHandler) {
        EngineerSTSManager manager = EngineerSTSManager.getInstance(phoneId);
        manager.getPhySlotState(mHandler.obtainMessage());
    }

    @Override
    public void getHotswapStatus(int phoneId, Handler mHandler) {
        EngineerSTSManager manager = EngineerSTSManager.getInstance(phoneId);
        manager.getSimHotswapStatus(mHandler.obtainMessage(EVENT_GET_HOTSWAP_STATUS));
    }
}
