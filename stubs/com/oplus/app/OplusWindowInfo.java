/*
 * Stand-in for the phone's window description (com.oplus.app.OplusWindowInfo), one entry of
 * OplusWindowManager.getAllVisibleWindowInfo(); here a plain holder of the windowing mode.
 */
package com.oplus.app;

public class OplusWindowInfo {
    /** The window's windowing mode; the vendor's floating windows use mode 100. */
    public int windowingMode;

    public OplusWindowInfo() {
    }
}
