/*
 * Lifecycle contract for aging runs: init with a callback, start, stop, then deinit.
 */
package com.oplus.engineermode.fingerprint.base;

public interface FingerprintAgingTask {

    void init(FingerprintAgingCallback callback);

    boolean startAging();

    boolean stopAging();

    void deinit();
}
