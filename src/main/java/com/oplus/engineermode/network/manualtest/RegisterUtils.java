/*
 * Maps a SIM slot to its first subscription id, returning Integer.MAX_VALUE rather than -1 when
 * there is none.
 */
package com.oplus.engineermode.network.manualtest;

import android.telephony.SubscriptionManager;

public class RegisterUtils {
    public static int getSubId(int slotId){
        int[] subIdTemp = SubscriptionManager.getSubId(slotId);
        if (subIdTemp != null && subIdTemp.length > 0) {
            return subIdTemp[0];
        } else {
            return Integer.MAX_VALUE;
        }
    }
}
