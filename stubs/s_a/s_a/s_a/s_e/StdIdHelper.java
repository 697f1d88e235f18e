/*
 * Stand-in for the standard id SDK's helper path (obfuscated outside SDK, s_a.s_a.s_a.s_e), which
 * asks the vendor's id app for the device and app ids; here the state is kept in plain fields, and
 * the host has no id app, so no id is known.
 */
package s_a.s_a.s_a.s_e;

import android.content.Context;

import java.util.HashMap;

public class StdIdHelper {
    public static Context context;
    public static boolean opAppInstalled;
    public static boolean mcsAppFound;
    public static boolean helperReady;

    private StdIdHelper() {
    }

    public static boolean isAvailable() {
        return helperReady && context != null;
    }

    /** The ids of the scope (bits: APID 1, AUID 2, DUID 4, OUID 8, GUID 16, OUID status 32). */
    public static HashMap<String, String> getIds(int scope) {
        return new HashMap<>();
    }
}
