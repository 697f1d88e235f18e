/*
 * Declares a single callback invoked when a PA aging test ends.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pa;

public interface PAAgingTestEndCallback {
    void onPATestEnd();
}
