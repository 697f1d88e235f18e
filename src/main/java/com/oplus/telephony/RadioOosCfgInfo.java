/*
 * Mutable configuration holder, not Parcelable, built from an option and optionally an sbpEnable
 * flag. Every other field starts at zero and is filled in groups. setInactiveModeCfg sets the
 * threshold and four inactive timers together, setRecoveryTimerCfg sets the five level timers, and
 * setInactiveModeState sets the state alone. Getters return current values, so a reader sees zeros
 * for any group whose setter has not yet run. Nothing here is synchronized.
 */
package com.oplus.telephony;

public class RadioOosCfgInfo {
    private int mInactiveGmssScanTimer;
    private int mInactiveGmssSleepTimer;
    private int mInactiveModeState;
    private int mInactiveNwselOosTimer;
    private int mInactiveSnifferTimer;
    private int mOosCfgOption;
    private int mRecoveryThreshold;
    private int mRecoveryTimerLv1;
    private int mRecoveryTimerLv2;
    private int mRecoveryTimerLv3;
    private int mRecoveryTimerLv4;
    private int mRecoveryTimerLv5;
    private boolean mSbpEnable;

    /**
     * Leaves mSbpEnable false and every timer, threshold and state at zero.
     */
    public RadioOosCfgInfo(int opt) {
        this.mOosCfgOption = opt;
    }

    public RadioOosCfgInfo(boolean sbpEnable, int opt) {
        this.mSbpEnable = sbpEnable;
        this.mOosCfgOption = opt;
    }

    public String toString() {
        // Covers every field except mInactiveModeState, which is reachable only through its
        // getter.
        return "mSbpEnable = " + this.mSbpEnable + "mOosCfgOption = " + this.mOosCfgOption + "mRecoveryThreshold = " + this.mRecoveryThreshold + "mInactiveNwselOosTimer = " + this.mInactiveNwselOosTimer + "mInactiveSnifferTimer = " + this.mInactiveSnifferTimer + "mInactiveGmssScanTimer = " + this.mInactiveGmssScanTimer + "mInactiveGmssSleepTimer = " + this.mInactiveGmssSleepTimer + "mRecoveryTimerLv1 = " + this.mRecoveryTimerLv1 + "mRecoveryTimerLv2 = " + this.mRecoveryTimerLv2 + "mRecoveryTimerLv3 = " + this.mRecoveryTimerLv3 + "mRecoveryTimerLv4 = " + this.mRecoveryTimerLv4 + "mRecoveryTimerLv5 = " + this.mRecoveryTimerLv5;
    }

    public int getInactiveGmssScanTimer() {
        return this.mInactiveGmssScanTimer;
    }

    public int getInactiveGmssSleepTimer() {
        return this.mInactiveGmssSleepTimer;
    }

    public int getInactiveModeState() {
        return this.mInactiveModeState;
    }

    public int getInactiveNwselOosTimer() {
        return this.mInactiveNwselOosTimer;
    }

    public int getInactiveSnifferTimer() {
        return this.mInactiveSnifferTimer;
    }

    /**
     * Returns mOosCfgOption, which is set by either constructor or by setOption.
     */
    public int getOption() {
        return this.mOosCfgOption;
    }

    public int getRecoveryThreshold() {
        return this.mRecoveryThreshold;
    }

    public int getRecoveryTimerLv1() {
        return this.mRecoveryTimerLv1;
    }

    public int getRecoveryTimerLv2() {
        return this.mRecoveryTimerLv2;
    }

    public int getRecoveryTimerLv3() {
        return this.mRecoveryTimerLv3;
    }

    public int getRecoveryTimerLv4() {
        return this.mRecoveryTimerLv4;
    }

    public int getRecoveryTimerLv5() {
        return this.mRecoveryTimerLv5;
    }

    public boolean getSbpEnable() {
        return this.mSbpEnable;
    }

    /**
     * Overwrites all five values at once. To change just one, pass the others' current values
     * taken from their getters.
     */
    public void setInactiveModeCfg(int recoveryThreshold, int inactiveNwselOosTimer, int inactiveSnifferTimer, int inactiveGmssScanTimer, int inactiveGmssSleepTimer) {
        this.mRecoveryThreshold = recoveryThreshold;
        this.mInactiveNwselOosTimer = inactiveNwselOosTimer;
        this.mInactiveSnifferTimer = inactiveSnifferTimer;
        this.mInactiveGmssScanTimer = inactiveGmssScanTimer;
        this.mInactiveGmssSleepTimer = inactiveGmssSleepTimer;
    }

    public void setInactiveModeState(int state) {
        this.mInactiveModeState = state;
    }

    public void setOption(int opt) {
        this.mOosCfgOption = opt;
    }

    /**
     * The same all-at-once rule applies here: levels 1 to 5 map to the arguments in order, and no
     * setter changes a single level.
     */
    public void setRecoveryTimerCfg(int recoveryTimerlv1, int recoveryTimerlv2, int recoveryTimerlv3, int recoveryTimerlv4, int recoveryTimerlv5) {
        this.mRecoveryTimerLv1 = recoveryTimerlv1;
        this.mRecoveryTimerLv2 = recoveryTimerlv2;
        this.mRecoveryTimerLv3 = recoveryTimerlv3;
        this.mRecoveryTimerLv4 = recoveryTimerlv4;
        this.mRecoveryTimerLv5 = recoveryTimerlv5;
    }

    public void setSbpEnable(boolean sbpEnable) {
        this.mSbpEnable = sbpEnable;
    }
}
