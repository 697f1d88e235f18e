/*
 * Holds the result of one condition check or recovery step: its status, a key text, the failing
 * target's name and error number, the action (DO_CHECK or DO_RECOVERY) and a quit flag that starts
 * false.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ConditionCheckStatus;

public class ConditionDetails {
    public static final int DO_CHECK = 0;
    public static final int DO_RECOVERY = 1;
    public ConditionCheckStatus staus;
    public String info;
    public boolean quit;
    public int action;
    public String targetName;
    public String errorNum;

    public ConditionDetails(int currentAction, ConditionCheckStatus retsta, String key,String errTarget,String errNum){
        staus =retsta;
        info = key;
        quit=false;
        action = currentAction;
        targetName =  errTarget;
        errorNum = errNum;
    }

    /**
     * targetName is left out of this text.
     */
    public String toString(){
        return "ConditionDetails {" + info + ", " + "status=" + staus + ", " + "quit=" + quit +", " +"error no=" +errorNum +", "+"action="+action + " }";
    }
}
