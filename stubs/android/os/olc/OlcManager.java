/*
 * Stand-in for the phone's online log collection client (android.os.olc.OlcManager), which asks
 * the vendor's log collector to capture logs for an exception; here no log collector runs, so
 * every request fails with a negative code.
 */
package android.os.olc;

public class OlcManager {
    /** The code answered when no log collector service is present. */
    public static final int ERROR_NO_SERVICE = -1;

    private OlcManager() {
    }

    /** Returns 0 or more when the collector took the request, a negative code otherwise. */
    public static int raiseException(ExceptionInfo info) {
        return ERROR_NO_SERVICE;
    }
}
