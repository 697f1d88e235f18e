/*
 * A callback that receives condition status reports, each one delivered as a ConditionDetails.
 */
package com.oplus.rftoolkitlib.interfaces;

import com.oplus.rftoolkitlib.ConditionDetails;

public interface ConditionCheckCallback {
    public void notifyConditionStat(ConditionDetails details);
}
