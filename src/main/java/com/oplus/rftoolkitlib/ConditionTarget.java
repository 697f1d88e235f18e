/*
 * Binds a target id to a ConditionCheck and remembers the last final status (PASS or FAIL) from a
 * check, so that recovery only runs for targets whose check passed.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;
import com.oplus.rftoolkitlib.interfaces.ConditionCheck;

public class ConditionTarget {
    public int targetId;
    public ConditionCheck checker;
    protected ConditionCheckStatus statusCheck;

    public ConditionTarget(int id, ConditionCheck ck) {
        targetId = id;
        checker = ck;
        statusCheck = ConditionCheckStatus.FAIL;
    }

    private static boolean isFinalStatus(ConditionCheckStatus sta) {
        if(sta == ConditionCheckStatus.FAIL || sta == ConditionCheckStatus.PASS) {
            return true;
        }

        return false;
    }

    /**
     * Resets to FAIL before checking, so a status other than PASS or FAIL is still returned but
     * leaves FAIL stored, and a later dorecovery skips this target.
     */
    public ConditionCheckStatus docheck(){
        statusCheck = ConditionCheckStatus.FAIL;
        ConditionCheckStatus sta = checker.docheck(targetId);
        if(isFinalStatus(sta)) {
            statusCheck = sta;
        }

        return sta;
    }

    /**
     * Unless the last check passed, returns the stored status without calling the checker.
     */
    public ConditionCheckStatus dorecovery(){
        if(statusCheck != ConditionCheckStatus.PASS) {
            return statusCheck;
        }

        return checker.dorecovery(targetId);
    }

    public String getTarget(){
        return checker.getName(targetId);
    }

    /**
     * Statuses other than PASS or FAIL are ignored.
     */
    public void setCheckStatus(ConditionCheckStatus sta) {
        if(isFinalStatus(sta)) {
            statusCheck = sta;
        }
    }

    public String getErr(){
        return "";
    }
}
