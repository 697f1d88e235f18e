/*
 * Receives aging success and failure counts, error codes and icon view attach and detach events.
 */
package com.oplus.engineermode.fingerprint.base;

import android.view.View;

public interface FingerprintAgingCallback {

    void onAgingCountUpdate(int successCount, int failCount);

    void onAgingFailed(int errorCode);

    void onViewAttachedToWindow(View view);

    void onViewDetachedFromWindow(View view);
}
