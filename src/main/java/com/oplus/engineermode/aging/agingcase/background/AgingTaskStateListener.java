/*
 * Callback contract for an aging task's start, pause, resume and stop, with stop carrying a state
 * name.
 */
package com.oplus.engineermode.aging.agingcase.background;

public interface AgingTaskStateListener {
    void onAgingStart();

    void onAgingPause();

    void onAgingResume();

    void onAgingStop(String agingState);
}
