/*
 * Stand-in for the phone's fingerprint engineering info
 * (android.hardware.fingerprint.EngineeringInfo), the values a sensor reports to
 * OplusFingerprintManager.FingerprintExtraInfoCallback, keyed by item number; the app reads it by
 * reflection. Here a plain map.
 */
package android.hardware.fingerprint;

import java.util.HashMap;

public class EngineeringInfo {
    private final HashMap<Integer, String> mEngineeringInfoMap = new HashMap<>();

    public EngineeringInfo() {
    }

    public HashMap<Integer, String> getEngineeringInfoMap() {
        return mEngineeringInfoMap;
    }
}
