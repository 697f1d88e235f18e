/*
 * A per-subscription condition check: it can run the check, try a recovery, and report its name,
 * and both actions return a ConditionCheckStatus.
 */
package com.oplus.rftoolkitlib.interfaces;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;

public interface ConditionCheck {
    ConditionCheckStatus docheck(int subId);

    ConditionCheckStatus dorecovery(int subId);

    String getName(int subId);
}
