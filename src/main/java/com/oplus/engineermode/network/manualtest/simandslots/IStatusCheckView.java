/*
 * Callbacks through which the presenter delivers slot-state ints and hot-swap bytes to the screen.
 */
package com.oplus.engineermode.network.manualtest.simandslots;

public interface IStatusCheckView {
    public void updatePhySlotStatus(int[] currentSlotsStatus);
    public void sendMessageToUpdateUserInterface(byte[] datas);
}
