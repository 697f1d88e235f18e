/*
 * Receives the package names that startDetect found missing when a scan ends.
 */
package com.oplus.engineermode.development.base;

import java.util.List;

public interface ScanPrebuiltAppCallback {
    default void onDetectDone(List<String> missingAppList) {
    }
}
