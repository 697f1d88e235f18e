/*
 * Stand-in for the phone's vendor telephony manager (android.telephony.OplusTelephonyManager),
 * which passes vendor events to the modem; here there is no modem, so no event gets an answer.
 */
package android.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.Locale;

public class OplusTelephonyManager {
    private static OplusTelephonyManager sInstance;

    private OplusTelephonyManager() {
    }

    public static synchronized OplusTelephonyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OplusTelephonyManager();
        }
        return sInstance;
    }

    private static String boardPlatform() {
        return SystemProperties.get("ro.board.platform", "").toLowerCase(Locale.US);
    }

    /** A MediaTek board names its platform "mt...". */
    public static boolean isMTKPlatform() {
        return boardPlatform().startsWith("mt");
    }

    /** Any other named board platform is a Qualcomm one; an unnamed platform is neither. */
    public static boolean isQcomPlatform() {
        String platform = boardPlatform();
        return !TextUtils.isEmpty(platform) && !platform.startsWith("mt");
    }

    /**
     * Sends an event to the modem of the given slot and returns its answer. No modem answers
     * here, so the result is null.
     */
    public Bundle requestForTelephonyEvent(int slotId, int eventId, Bundle data) {
        return null;
    }
}
